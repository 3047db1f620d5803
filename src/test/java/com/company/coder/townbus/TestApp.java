package com.company.coder.townbus;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The host's part under Robolectric, which starts no manifest content provider: what
 * FirebaseInitProvider does on a device.
 */
public class TestApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
    }
}
