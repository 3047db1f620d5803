/*
 * Runs the app once instead of testing it. It takes the launch intent the package manager builds
 * from the manifest, creates that launcher activity with the intent, advances the main looper
 * three seconds and prints which activity started next, or "nothing". It does not extend AppTest,
 * so no backend is emptied first.
 */
package com.company.coder.townbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command: launches the manifest's launcher activity as a launcher does, lets the
 * splash delay pass and prints the screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Launched: " + launcher.getName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Three seconds is longer than the 2100 ms by which LaunchTest sees the splash open its
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }
}
