/*
 * Shows the stored current user's phone, name and email, and lets the name and email be edited in
 * place. Each edit icon toggles a pair of views. The first tap fades the text view out and the
 * edit field in. The second tap fades back, copies the field's text into the text view, writes it
 * under the user's phone-number child of Constants.userRef, and saves the updated User to
 * SharedPref. The two boolean flags record which state each pair is in, and replaceViews runs the
 * fade sequence and swaps the icon.
 */
package com.company.coder.townbus.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.User;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.SharedPref;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView editNameImage,editEmailImage;
    TextView nameTextView, emailTextView, phoneTextView;
    EditText nameEdittext,emailEdittext;
    User user;
    /**
     * Each flag is true while its edit field is showing; onClick reads it to decide whether a tap
     * opens the edit or commits it, then flips it.
     */
    boolean isNameVisible = false, isEmailVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        TextView titleTextView = findViewById(R.id.title_textView);
        ImageView searchImageView = findViewById(R.id.search_imageView);
        ImageView back_imageView = findViewById(R.id.back_imageView);
        editNameImage = findViewById(R.id.edit_name_image);
        editEmailImage = findViewById(R.id.edit_email_image);
        nameTextView = findViewById(R.id.user_name_textView);
        emailTextView = findViewById(R.id.email_address_textView);
        phoneTextView = findViewById(R.id.phone_textView);
        nameEdittext = findViewById(R.id.user_name_edittext);

        emailEdittext = findViewById(R.id.email_address_editText);
        // The user is read once here and kept in this field; each later save changes this same
        // object and writes it back, so name and email edits build up in one stored User.
        user = SharedPref.getCurrentUser(this);
        Log.d(Constants.TAG, "user name" + user.getName());
        phoneTextView.setText(user.getPhoneNumber());
        emailTextView.setText(user.getEmail());
        // The edit fields are prefilled with the same values as the text views, so opening an edit
        // starts from the current text.
        nameEdittext.setText(user.getName());
        nameTextView.setText(user.getName());
        emailEdittext.setText(user.getEmail());


        back_imageView.setOnClickListener(this);
        editEmailImage.setOnClickListener(this);
        editNameImage.setOnClickListener(this);
        titleTextView.setText("Profile");
        searchImageView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                onBackPressed();
                break;
            case R.id.edit_email_image:
                if (!isEmailVisible) {
                    // The cast holds because this branch is reached only from the edit icons,
                    // which are ImageViews.
                    replaceViews(emailTextView, emailEdittext, R.drawable.ic_check_circle_black_24dp, (ImageView) view);
                    // Selecting all the text means typing replaces the old value instead of
                    // appending to it.
                    emailEdittext.selectAll();
                    isEmailVisible = true;
                } else {
                    replaceViews(emailEdittext, emailTextView, R.drawable.ic_edit_black_24dp, (ImageView) view);
                    // The text view is updated first, and the database, the User object and
                    // SharedPref are then all filled from it, so all three get the same string.
                    emailTextView.setText(emailEdittext.getText().toString());
                    // The record is keyed by phone number, read fresh from SharedPref; this screen
                    // never edits the phone number, so the key stays stable across edits.
                    Constants.userRef.child(SharedPref.getCurrentUser(this)
                            .getPhoneNumber()).child("email").setValue(String.valueOf(emailTextView.getText()));
                    user.setEmail(emailTextView.getText().toString());
                    SharedPref.setCurrentUser(ProfileActivity.this, user);
                    isEmailVisible = false;
                }
                break;

            case R.id.edit_name_image:
                if (!isNameVisible) {
                    replaceViews(nameTextView, nameEdittext, R.drawable.ic_check_circle_black_24dp, (ImageView) view);
                    nameEdittext.selectAll();
                    isNameVisible = true;
                } else {
                    replaceViews(nameEdittext, nameTextView, R.drawable.ic_edit_black_24dp, (ImageView) view);
                    // Same commit order as the email branch: text view, then the "name" child in
                    // the database, then the cached User and SharedPref.
                    nameTextView.setText(nameEdittext.getText().toString());

                    Constants.userRef.child(SharedPref.getCurrentUser(this)
                            .getPhoneNumber()).child("name").setValue(String.valueOf(nameTextView.getText()));

                    user.setName(nameTextView.getText().toString());
                    SharedPref.setCurrentUser(ProfileActivity.this, user);
                    isNameVisible = false;
                }
                break;
        }
    }

    /**
     * Fades viewToHide to alpha 0 over 200 ms and marks it GONE, then fades viewToShow to alpha 1
     * over 200 ms and marks it VISIBLE. The icon is set to resDrawable only after both steps, so a
     * full swap takes about 400 ms.
     */
    private void replaceViews(View viewToHide, View viewToShow, int resDrawable, ImageView imageView) {
        viewToHide.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewToHide.setVisibility(View.GONE);
                // Starting the second fade inside the first one's end callback makes the two fades
                // run one after the other instead of overlapping.
                viewToShow.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        viewToShow.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(getResources().getDrawable(resDrawable));
                    }
                });
            }
        });
    }
}
