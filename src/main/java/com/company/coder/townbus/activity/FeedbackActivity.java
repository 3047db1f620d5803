/*
 * Collects free-text feedback and writes it to the feedback node. Each record holds a generated
 * key, the text, today's date and the cached user's phone number. Submission is wired up only if
 * the device is online when the screen opens.
 */
package com.company.coder.townbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Feedback;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.NetworkUtil;
import com.company.coder.townbus.utils.SharedPref;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        TextView titleTxt = findViewById(R.id.title_textView);
        ImageView searchImg = findViewById(R.id.search_imageView);
        ImageView backImg = findViewById(R.id.back_imageView);
        MaterialEditText feedbackEdt = findViewById(R.id.feedback_edittext);
        Button submitBtn = findViewById(R.id.submit_Button);

        // Connectivity is checked only once here; when offline, the submit button gets no
        // listener, so tapping it does nothing for as long as this screen lives.
        if (NetworkUtil.isConnected(this)) {
            onClick(feedbackEdt, submitBtn);
        } else {
            MyToast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
        }

        titleTxt.setText("Feedback");
        searchImg.setVisibility(View.INVISIBLE);
        backImg.setOnClickListener(v -> onBackPressed());

    }

    private void onClick(MaterialEditText feedbackEdt, Button submitBtn) {

        submitBtn.setOnClickListener(v -> {
            // Only an exactly empty field is rejected; text made of spaces passes.
            if (feedbackEdt.getText().toString().equals("")) {
                MyToast.makeText(this, "Feedback field should not be empty.", Toast.LENGTH_LONG, "red");
                return;
            }

            Date date = Calendar.getInstance().getTime();
            // Day, abbreviated month and four-digit year, using the device's default locale for
            // the month name.
            String strDate = new SimpleDateFormat("dd MMM yyyy").format(date);
            String feedbackDetails = String.valueOf(feedbackEdt.getText());

            // push() generates the key locally, and the same key is both the record's id and its
            // child path, so the two always match.
            String feedbackId = Constants.feedbackRef.push().getKey();
            String phoneNumber = SharedPref.getCurrentUser(this).getPhoneNumber();
            Feedback feedback = new Feedback(feedbackId, feedbackDetails, strDate, phoneNumber);
            Constants.feedbackRef.child(feedbackId).setValue(feedback);

            MyToast.makeText(this, "We are Thankful for your Feedback.", Toast.LENGTH_SHORT, "green");

            // The write is not awaited; the screen closes right after starting it.
            finish();
        });
    }
}
