/*
 * Base for the Robolectric tests. Before each test it deletes the whole database, signs out,
 * closes the wait dialog, runs the main looper and then drains every queued activity start, so no
 * test sees what an earlier one left behind. Subclasses use the static helpers to seed data (put,
 * map, signedIn), move the main looper (idle, idleFor), cut the network (offline) and inspect
 * results (toast, nextStarted, read, rows). Helpers that trigger database or auth work idle before
 * returning, so callbacks posted to the main looper have run by the time the caller continues.
 */
package com.company.coder.townbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.model.User;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.SharedPref;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Shared steps of the app's tests: empty backends, a signed-in user, the main looper, the
 * database and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Fixed number used by signedIn; tests that need an unregistered number use freshPhone
     * instead.
     */
    public static final String PHONE = "+923001234567";

    @Before
    public void emptyBackends() {
        // Setting the root to null removes every record written by an earlier test.
        FirebaseDatabase.getInstance().getReference("/").setValue(null);
        FirebaseAuth.getInstance().signOut();
        WaitDialog.close();
        // Lets the queued sign-out, deletion and dialog work run before the loop below pops every
        // pending started intent.
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** A number that no account in this process has yet. */
    public static String freshPhone() {
        // nextInt gives 0 to 9,999,999, padded to seven digits: 42 becomes "+923330000042".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "+92333%07d", new Random().nextInt(10_000_000));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the user up and in, stores the record and the user on the device. */
    public static void signedIn(String name) {
        String email = "user" + PHONE.replace("+", "") + "@users.example";
        // Neither auth call is awaited here; the idle at the end gives their results a chance to
        // be processed on the main looper.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "12345678");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "12345678");
        User user = new User(name, PHONE, email, "12345678");
        // The record is keyed by the phone number, matching how tests later read "users/" plus a
        // number.
        Constants.userRef.child(PHONE).setValue(user);
        SharedPref.setCurrentUser(app(), user);
        idle();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis, running each delayed task that falls
        // due, such as the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void offline() {
        // Null active network info makes the connectivity manager report no network to screens
        // that check it.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset.
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted() {
        // Each call removes the oldest started intent from the queue, so two calls return two
        // different starts; null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void put(String path, Object value) {
        // A null value deletes the node at path.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    public static Object read(String path) {
        // One-element array used as a holder, because the anonymous listener can only capture an
        // effectively final local.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Without this idle the listener has not run and null is returned; the value also stays
        // null when the path is empty or the read is cancelled.
        idle();
        return value[0];
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments as key, value pairs: map("a", 1, "b", 2) gives {a=1, b=2} in
        // insertion order. An odd count throws ArrayIndexOutOfBoundsException, and a non-String
        // key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Lays the list out and returns its rows. */
    public static List<View> rows(RecyclerView recyclerView) {
        // A RecyclerView creates row views only when measured and laid out; a fixed 1080 by 5000
        // pixel box gives room for the short lists used in these tests.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        // Only the rows that were laid out are children, in their order on screen.
        for (int i = 0; i < recyclerView.getChildCount(); i++) rows.add(recyclerView.getChildAt(i));
        return rows;
    }
}
