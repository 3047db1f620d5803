/*
 * Runs phone-number sign-in on top of Firebase email/password accounts. It starts on
 * MobileNumberFragment, whose callback calls signIn with the number. signIn turns the number into
 * a derived email and a fixed password and tries to sign in. On success, fetchUser loads the
 * profile stored under that number, caches it in SharedPref and opens HomeActivity. If no account
 * exists, the flow moves to UserDetailFragment, and signUp then creates the account and the
 * profile from the phoneNumber that signIn kept.
 */
package com.company.coder.townbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.User;
import com.company.coder.townbus.ui.Fragment.MobileNumberFragment;
import com.company.coder.townbus.ui.Fragment.UserDetailFragment;
import com.company.coder.townbus.ui.Fragment.VerificationCodeFragment;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.SharedPref;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class AuthActivity extends AppCompatActivity implements MobileNumberFragment.MobileNumberFragmentCallback, VerificationCodeFragment.VerificationCodeFragmentCallback, UserDetailFragment.OnFragmentInteractionListener {

    private String TAG = "Debugger/" + getClass().getName();
    /**
     * Static handle to the live activity; onDestroy clears it only if it still points at this
     * instance, so a newer instance that was created first is not wiped.
     */
    private static AuthActivity mInstance;

    public static synchronized AuthActivity getInstance() {
        return mInstance;
    }

    /**
     * Set by signIn and read later by fetchUser and signUp, so signIn must run before either of
     * them.
     */
    private String phoneNumber;

    private FirebaseAuth mAuth;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mInstance = this;

        addFragment(MobileNumberFragment.newInstance());

        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }

    private void addFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        // The first fragment is tagged and pushed onto the back stack, so the stack count is 1
        // while it is the only screen; onBackPressed relies on that count.
        ft.add(R.id.user_activity_container, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commit();
    }

    @Override
    public void onBackPressed() {
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backStack: " + backStack);

        // A count of 1 means only the first screen is left; popping it would leave the container
        // empty, so the activity closes instead.
        if (backStack == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        ft.replace(R.id.user_activity_container, fragment).addToBackStack(fragment.getClass().getName()).commit();

    }

    private void fetchUser() {
        DatabaseReference databaseReference = Constants.userRef.child(phoneNumber);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    User curUser = snapshot.getValue(User.class);

                    // Rebuilds the stored user through the four-argument constructor, from name,
                    // phone, email and password only, before caching it in SharedPref.
                    User user = new User(
                            curUser.getName(),
                            curUser.getPhoneNumber(),
                            curUser.getEmail(),
                            curUser.getPassword()
                    );
                    SharedPref.setCurrentUser(AuthActivity.this, user);

                    // Home opens before the dialog closes and this activity finishes, so pressing
                    // back from Home does not return to sign-in.
                    startActivity(new Intent(AuthActivity.this, HomeActivity.class));
                    WaitDialog.close();

                    finish();

                } else {
                    WaitDialog.close();
                    MyToast.makeText(AuthActivity.this, "No profile was found for this number.", Toast.LENGTH_LONG, "red");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                WaitDialog.close();
                MyToast.makeText(AuthActivity.this, error.getMessage(), Toast.LENGTH_LONG, "red");
            }
        });
    }

    @Override
    public void signIn(String phone) {
        this.phoneNumber = phone;

        WaitDialog.show("Loading", this);

        // Every + is removed, so +92300 gives 92300, which is wrapped in the fixed user prefix and
        // domain; paired with a fixed password, the phone number acts as an email account.
        String newUserName = phone.replace("+", "");
        String newUserEmail = "user" + newUserName + "@users.example";
        String newUserPassword = "12345678";

        mAuth.signInWithEmailAndPassword(newUserEmail, newUserPassword)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        fetchUser();
                    } else {

                        WaitDialog.close();
                        // String.valueOf turns a null message into the text null, so the contains
                        // check below cannot throw on it.
                        String message = String.valueOf(task.getException().getMessage());

                        // user does not exist
                        if (message.contains("no user record")) {
                            // Matching the error text is what separates a number with no account
                            // from other failures; such a number goes to UserDetailFragment
                            // instead of a toast.
                            replaceFragment(new UserDetailFragment());
                        } else {
                            MyToast.makeText(this, message, Toast.LENGTH_LONG, "red");
                        }
                    }
                });
    }

    @Override
    public void signUp(String name) {
        WaitDialog.show("Creating Profile...", this);

        // Derives the same email and password from the phoneNumber kept by signIn, so a later
        // signIn with this number matches the new account.
        String newUserName = phoneNumber.replace("+", "");
        String newUserEmail = "user" + newUserName + "@users.example";
        String newUserPassword = "12345678";

        mAuth.createUserWithEmailAndPassword(newUserEmail, newUserPassword)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        User newUser = new User(name, phoneNumber, newUserEmail, null, null, newUserPassword);
                        // The profile is keyed by the raw phone number, the same key fetchUser
                        // reads; the write is not awaited before Home opens.
                        Constants.userRef.child(phoneNumber).setValue(newUser);
                        SharedPref.setCurrentUser(this, newUser);

                        startActivity(new Intent(this, HomeActivity.class));
                        WaitDialog.close();
                        finish();
                    } else {
                        WaitDialog.close();
                        MyToast.makeText(this,task.getException().getMessage(), Toast.LENGTH_LONG,"red");
                    }
                });
    }
}
