/*
 * Tests the home screen: it shows the signed-in user's name and phone, each of its six cards
 * starts its own activity, logging out clears both the stored and the auth user and opens sign-in,
 * and the settings screen closes on back. home() signs "Ali" in before building the activity, so
 * the screen reads an existing user.
 */
package com.company.coder.townbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.company.coder.townbus.activity.AuthActivity;
import com.company.coder.townbus.activity.BookingActivity;
import com.company.coder.townbus.activity.FeedbackActivity;
import com.company.coder.townbus.activity.HomeActivity;
import com.company.coder.townbus.activity.MyTicketsActivity;
import com.company.coder.townbus.activity.ProfileActivity;
import com.company.coder.townbus.activity.SettingsActivity;
import com.company.coder.townbus.activity.SupportActivity;
import com.company.coder.townbus.utils.SharedPref;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    private HomeActivity home() {
        signedIn("Ali");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    @Test
    public void showsTheUserAndEachCardStartsItsScreen() {
        HomeActivity home = home();
        assertEquals("Ali", ((TextView) home.findViewById(R.id.user_name_textView)).getText().toString());
        assertEquals(PHONE, ((TextView) home.findViewById(R.id.user_contact_textView)).getText().toString());

        // cards and screens are parallel arrays: clicking cards[i] must start screens[i].
        int[] cards = {R.id.booking_cardView, R.id.my_tickets_cardView, R.id.support_cardView,
                R.id.profile_cardView, R.id.feedback_cardView, R.id.settings_cardView};
        Class<?>[] screens = {BookingActivity.class, MyTicketsActivity.class, SupportActivity.class,
                ProfileActivity.class, FeedbackActivity.class, SettingsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            // nextStarted pops the queue, so each click is checked against only the start it
            // caused.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logOutReturnsToSignInWithTheStoredUserCleared() {
        HomeActivity home = home();
        // Runs a second home screen through its full lifecycle before logging out in the first;
        // the assertion after the log-out start checks that it adds no sign-in start of its own.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        home.findViewById(R.id.log_out_textView).performClick();
        // Lets the log-out work queued on the main looper finish before the results are checked.
        idle();
        assertEquals(AuthActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull("a closed home screen opens no second sign-in", nextStarted());
        assertTrue(home.isFinishing());
        assertNull(SharedPref.getCurrentUser(app()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void settingsOpensTitledAndBackReturns() {
        // Built without signing in; the settings screen needs no user.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.title_textView)).getText().toString());
        settings.findViewById(R.id.back_imageView).performClick();
        assertTrue(settings.isFinishing());
    }
}
