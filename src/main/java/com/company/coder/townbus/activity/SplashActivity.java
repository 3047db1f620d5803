/*
 * Splash screen that asks for missing runtime permissions and turns on Firebase Realtime Database
 * disk persistence once per process. After a delay it routes to HomeActivity if a Firebase user is
 * signed in, or to AuthActivity otherwise. The routing runs in an auth state listener that is
 * attached only when the delayed runnable fires, 2000 ms after onCreate or onRestart. onStop
 * removes both the pending runnable and the listener. Both branches call finish, so the splash
 * screen is not left on the back stack.
 */
package com.company.coder.townbus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.company.coder.townbus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_TIME_OUT = 1500;
    private static String TAG = "splash_screen_tag";
    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener stateListener;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCOUNTS = 111;
    List<String> listPermissionsNeeded;
    private static boolean persistenceEnabled = false;
    /**
     * Created with the activity on the main thread, so the runnable posted through it also runs on
     * the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * The lambda reads mAuth and stateListener when it runs, not when it is created. They are
     * assigned later in onCreate but before the delayed post can fire.
     */
    private final Runnable listenForAuthState = () -> mAuth.addAuthStateListener(stateListener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkAndRequestPermissions();

        // Firebase accepts setPersistenceEnabled only before the database instance is first used.
        // The flag lasts as long as the process, so each process start makes the call once.
        if (!persistenceEnabled){
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            persistenceEnabled = true;
        }

       handler.postDelayed(listenForAuthState,2000) ;
        mAuth = FirebaseAuth.getInstance();
        // Firebase calls an auth state listener once when it is registered, so routing happens as
        // soon as the delayed runnable attaches it.
        stateListener = firebaseAuth -> {
            if (firebaseAuth.getCurrentUser() != null) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            } else {
                startActivity(new Intent(SplashActivity.this, AuthActivity.class));
                finish();
            }
        };
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener and the pending delay stops them from starting another activity
        // after this one is stopped; onRestart posts the delay again.
        handler.removeCallbacks(listenForAuthState);
        mAuth.removeAuthStateListener(stateListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(listenForAuthState, 2000);
    }

    /**
     * Checks six permissions, collects those not yet granted, and asks for them all in one system
     * request. Returns true only when none are missing. The request does not block: the 2000 ms
     * routing timer keeps running while the system dialog is shown.
     */
    private boolean checkAndRequestPermissions() {
        int permissionWRITEEXTERNALSTORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionREADEXTERNALSTORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionINTERNET = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int permissionACCESSFINELOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionACCESSCOARSELOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCALLPHONE = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);


        listPermissionsNeeded = new ArrayList<>();

        if (permissionWRITEEXTERNALSTORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionREADEXTERNALSTORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionINTERNET != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }

        if (permissionACCESSFINELOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionACCESSCOARSELOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permissionCALLPHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ACCOUNTS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCOUNTS: {
                for (String perms : permissions) {
                    Log.d("Perm", perms);
                }
                // Only the first result is checked, so denying a later permission in the list
                // shows no toast. An empty result array, which the system returns when the request
                // is cancelled, does show it.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied. Denying permission may cause it no longer function intended.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

}
