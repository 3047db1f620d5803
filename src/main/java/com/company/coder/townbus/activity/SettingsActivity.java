/*
 * Shows the settings screen on the shared title bar. It sets the title, hides the search icon and
 * makes the back icon behave like the system back press.
 */
package com.company.coder.townbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.company.coder.townbus.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView titleTxt = findViewById(R.id.title_textView);
        ImageView searchImg = findViewById(R.id.search_imageView);
        ImageView backImg = findViewById(R.id.back_imageView);

        titleTxt.setText("Settings");
        // INVISIBLE hides the icon but keeps its space in the bar.
        searchImg.setVisibility(View.INVISIBLE);
        backImg.setOnClickListener(v -> onBackPressed());
    }
}
