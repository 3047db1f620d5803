/*
 * Main menu for a signed-in user, built from the profile cached in SharedPref. It routes each card
 * tap to its screen, uploads the messaging token to SharedPref and to the user's fcmToken node,
 * and watches auth state. When Firebase reports no user, either at start or after log-out, it
 * returns to AuthActivity.
 */
package com.company.coder.townbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.User;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.SharedPref;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "Debug/ " + getClass().getName();

    private User user;
    private TextView userNameTxt;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener authStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The cached user must be loaded here, before the views are filled and before the token
        // upload, which keys its write by this user's phone number.
        user = SharedPref.getCurrentUser(this);

        userNameTxt = findViewById(R.id.user_name_textView);
        TextView userPhoneTxt = findViewById(R.id.user_contact_textView);

        CardView bookingCard = findViewById(R.id.booking_cardView);
        CardView myticketCard = findViewById(R.id.my_tickets_cardView);
        CardView supportCard = findViewById(R.id.support_cardView);
        CardView profileCard = findViewById(R.id.profile_cardView);
        CardView feedbackCard = findViewById(R.id.feedback_cardView);
        CardView settingsCard = findViewById(R.id.settings_cardView);

        TextView logOutTxt = findViewById(R.id.log_out_textView);

        userNameTxt.setText(user.getName());
        userPhoneTxt.setText(user.getPhoneNumber());

        userNameTxt.setOnClickListener(this);
        userPhoneTxt.setOnClickListener(this);
        bookingCard.setOnClickListener(this);
        myticketCard.setOnClickListener(this);
        supportCard.setOnClickListener(this);
        profileCard.setOnClickListener(this);
        feedbackCard.setOnClickListener(this);
        settingsCard.setOnClickListener(this);
        logOutTxt.setOnClickListener(this);

        getFirebaseInstanceId();
        sendRegistrationToServer();

        mAuth = FirebaseAuth.getInstance();
        // Firebase calls this listener when it is registered and on every sign-in change; with no
        // signed-in user it opens AuthActivity and finishes, which is also how log-out leaves this
        // screen.
        mAuth.addAuthStateListener(authStateListener = firebaseAuth -> {
            if (firebaseAuth.getCurrentUser() == null) {
                startActivity(new Intent(HomeActivity.this, AuthActivity.class));
                finish();
            }
        });
    }

    private void sendRegistrationToServer() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token request is dropped silently and is not retried here.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();

                    //save token in shared pref
                    SharedPref.setFCMToken(HomeActivity.this, token);

                    //save token in firebase
                    Constants.userRef.child(user.getPhoneNumber()).child("fcmToken").setValue(token);
                });
    }

    private void getFirebaseInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId();
    }

    @Override
    public void onClick(View v) {
        // The name, the phone number and the profile card all open ProfileActivity.
        switch (v.getId()) {

            case R.id.user_name_textView:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case R.id.user_contact_textView:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case R.id.booking_cardView:
                startActivity(new Intent(this, BookingActivity.class));
                break;

            case R.id.my_tickets_cardView:
                startActivity(new Intent(this, MyTicketsActivity.class));
                break;

            case R.id.support_cardView:
                startActivity(new Intent(this, SupportActivity.class));
                break;

            case R.id.profile_cardView:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case R.id.feedback_cardView:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;

            case R.id.settings_cardView:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.log_out_textView:
                // No navigation happens here: signOut fires the auth listener, which opens
                // AuthActivity and finishes this activity.
                mAuth.signOut();
                SharedPref.clearAllData(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read from SharedPref so that a name saved while another screen was on top shows on
        // return.
        User curUser = SharedPref.getCurrentUser(this);
        userNameTxt.setText(curUser.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the listener cannot start activities after
        // this one is destroyed.
        mAuth.removeAuthStateListener(authStateListener);
    }
}
