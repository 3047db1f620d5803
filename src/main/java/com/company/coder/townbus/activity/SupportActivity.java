/*
 * Lists support contacts fetched from Firebase and places a phone call to the one tapped. onCreate
 * shows a wait dialog and, when online, asks FirebaseUtil for the contacts. The results come back
 * through supportContactResult, which builds parallel lists of job titles and numbers, shows the
 * titles and closes the dialog. A tap uses the row position to index the number list and starts an
 * ACTION_CALL intent, asking for CALL_PHONE first if it is not granted.
 */
package com.company.coder.townbus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Support;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.FirebaseUtil;
import com.company.coder.townbus.utils.NetworkUtil;

import java.util.ArrayList;

public class SupportActivity extends AppCompatActivity implements FirebaseUtil.SupportFirebaseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // The wait dialog stays open until supportContactResult closes it, or offline at once.
        WaitDialog.show("Loading...", SupportActivity.this);
        // The activity implements FirebaseUtil.SupportFirebaseListener, whose supportContactResult
        // receives the fetched list.
        FirebaseUtil firebaseUtil = new FirebaseUtil(this);
        TextView titleTextView = findViewById(R.id.title_textView);
        ImageView searchImageView = findViewById(R.id.search_imageView);
        ImageView back_imageView = findViewById(R.id.back_imageView);

        //check network connection and request data from db
        if (NetworkUtil.isConnected(this))
            firebaseUtil.requestSupportContacts();
        else {
            WaitDialog.close();
            MyToast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
        }

        searchImageView.setVisibility(View.INVISIBLE);
        titleTextView.setText("Call Support Now");
        back_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void supportContactResult(ArrayList<Support> supportList) {
        // Both lists are filled in the same loop, so index i in each comes from the same Support.
        // For example, supportList [A, B] gives jobTitle [A title, B title] and contactList [A
        // number, B number], and tapping row 1 dials B's number.
        ArrayList<String> contactList = new ArrayList<>();
        ArrayList<String> jobTitle= new ArrayList<>();
        for (Support support : supportList) {
            contactList.add(support.getContactNo());
            jobTitle.add(support.getJobTitle());
        }

        final ListView listview = findViewById(R.id.listview);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, jobTitle);
        listview.setAdapter(arrayAdapter);
        // The dialog opened in onCreate is closed only once the list is on screen.
        WaitDialog.close();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Connectivity is checked again at tap time, because the network may have dropped
                // since the list loaded.
                if (NetworkUtil.isConnected(SupportActivity.this))
                callSupportNow(i, contactList);
                else
                    MyToast.makeText(SupportActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
            }
        });
    }

    /**
     * Builds a tel: URI from the number at position. Without CALL_PHONE it requests the permission
     * with code 88 and returns without dialing, so the user has to tap the row again after
     * granting.
     */
    private void callSupportNow(int position, ArrayList<String> contactList) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactList.get(position)));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 88);
            return;
        }
        startActivity(callIntent);

    }
}
