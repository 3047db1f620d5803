/*
 * Robolectric tests of the profile, feedback and support screens, built on helpers inherited from
 * AppTest. Each test drives a real activity through clicks and typing. It then checks what was
 * stored in the database and, where relevant, on the device, as well as the toast or intent the
 * user would see.
 */
package com.company.coder.townbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.company.coder.townbus.activity.FeedbackActivity;
import com.company.coder.townbus.activity.ProfileActivity;
import com.company.coder.townbus.activity.SupportActivity;
import com.company.coder.townbus.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** Profile, feedback and support. */
public class AccountTest extends AppTest {

    @Test
    public void profileEditsOfNameAndEmailAreSavedInTheDatabaseAndOnTheDevice() {
        signedIn("Ali");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        edit(profile, R.id.edit_name_image, R.id.user_name_edittext, "Ali Khan");
        edit(profile, R.id.edit_email_image, R.id.email_address_editText, "ali@mail.example");

        // The record is read back from users/<PHONE> as a map, so the test checks the database and
        // not just the screen.
        Map<?, ?> record = (Map<?, ?>) read("users/" + PHONE);
        assertEquals("Ali Khan", record.get("name"));
        assertEquals("ali@mail.example", record.get("email"));
        // The device copy must carry the same edits, because screens read the current user from
        // SharedPref.
        assertEquals("Ali Khan", SharedPref.getCurrentUser(app()).getName());
        assertEquals("ali@mail.example", SharedPref.getCurrentUser(app()).getEmail());
    }

    /**
     * Taps the icon, types the value and taps the icon again, relying on the second tap to save.
     * It idles after each tap so that asynchronous work can settle.
     */
    private static void edit(ProfileActivity profile, int icon, int field, String value) {
        profile.findViewById(icon).performClick();
        idleFor(1000);
        ((EditText) profile.findViewById(field)).setText(value);
        profile.findViewById(icon).performClick();
        idleFor(1000);
    }

    @Test
    public void feedbackIsSavedWithTheDateAndThePhone() {
        signedIn("Ali");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("Clean buses");
        feedback.findViewById(R.id.submit_Button).performClick();

        // Takes the only child under feedback, whatever push key it received.
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) read("feedback")).values().iterator().next();
        assertEquals("Clean buses", saved.get("content"));
        // Keys are matched exactly as written, including the capital letters in UserUid.
        assertEquals(PHONE, saved.get("UserUid"));
        // The timestamp must be today's date in dd MMM yyyy form, formatted in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), saved.get("timestamp"));
        assertEquals("We are Thankful for your Feedback.", toast());
        // A successful submit also finishes the activity.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        signedIn("Ali");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.submit_Button).performClick();
        assertEquals("Feedback field should not be empty.", toast());
        // An empty field must leave the feedback node absent, not just unchanged.
        assertNull(read("feedback"));
    }

    @Test
    public void supportListsTheContactsAndATapCallsOne() {
        // Seeds two contacts so that the list's order and the second item can be checked.
        put("support/s1", map("JobTitle", "Manager", "ContactNo", "+92511111111", "EmailAddress", "m@bus.example"));
        put("support/s2", map("JobTitle", "Helpline", "ContactNo", "+92512222222", "EmailAddress", "h@bus.example"));
        // With CALL_PHONE granted, a tap is expected to place the call directly as ACTION_CALL.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Idling lets the database read for the support contacts deliver before the list is
        // inspected.
        idle();

        ListView list = support.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's items are the job titles, and index 1 is the second seeded contact, s2.
        assertEquals("Helpline", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI unchanged, plus sign included.
        assertEquals("tel:+92512222222", call.getDataString());
    }
}
