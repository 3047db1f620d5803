/*
 * Tests phone sign-in through AuthActivity. sendCode grants SEND_SMS, opens the screen, types a
 * number, taps send and returns the text of the last SMS recorded by the shadow SmsManager. codeIn
 * pulls the code out of that text, and enterCode types it into the pin field. The tests then check
 * which fragment is shown, which activity starts, what the database and device store hold, and
 * which toast appears. The auth field is set only by sendCode, so it must run before screen,
 * enterCode or any direct view lookup. settleSmsConsent lets the SMS consent request report within
 * the test that started it.
 */
package com.company.coder.townbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.company.coder.townbus.activity.AuthActivity;
import com.company.coder.townbus.activity.HomeActivity;
import com.company.coder.townbus.ui.Fragment.UserDetailFragment;
import com.company.coder.townbus.ui.Fragment.VerificationCodeFragment;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.SharedPref;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.poovam.pinedittextfield.LinePinField;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

public class SignInTest extends AppTest {

    /**
     * Set by sendCode and read by screen, enterCode and the tests.
     */
    private AuthActivity auth;

    /** Lets the SMS consent request, which fails without Play services, report within this test. */
    @After
    public void settleSmsConsent() throws InterruptedException {
        // Waits in real time, not looper time, and then idles so whatever the request posted to
        // the main looper runs now.
        Thread.sleep(500);
        idle();
    }

    private Fragment screen() {
        // The fragment in the container shows which step of sign-in is on screen.
        return auth.getSupportFragmentManager().findFragmentById(R.id.user_activity_container);
    }

    /** Opens sign-in, types the number and sends the code; returns the SMS text. */
    private String sendCode(String number) {
        // Granted before the activity starts, so sending is already permitted when the button is
        // tapped.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        idle();
        ((EditText) auth.findViewById(R.id.mobile_number_edittext)).setText(number);
        auth.findViewById(R.id.send_code_button).performClick();
        idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Null when nothing was sent, as for an empty or malformed number.
        return sms == null ? null : sms.getText();
    }

    private void enterCode(String code) {
        ((LinePinField) auth.findViewById(R.id.lineField)).setText(code);
        idle();
    }

    private static String codeIn(String sms) {
        // Keeps every digit in the message: "Your code is 4821" gives "4821", but any other digit
        // in the text would be joined to the code.
        return sms.replaceAll("\\D", "");
    }

    @Test
    public void existingUserEntersTheTextedCodeAndReachesHome() {
        signedIn("Ali");
        FirebaseAuth.getInstance().signOut();
        // The account and its record exist, but the device is signed out with its stored data
        // cleared, so the user has to be loaded from the record.
        SharedPref.clearAllData(app());
        String sms = sendCode(PHONE);
        // The SMS goes to the entered number.
        assertEquals(PHONE, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(screen() instanceof VerificationCodeFragment);

        enterCode(codeIn(sms));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Ali", SharedPref.getCurrentUser(app()).getName());
    }

    @Test
    public void anAccountWithNoUserRecordIsToldSoAndNotLeftWaiting() {
        signedIn("Ali");
        FirebaseAuth.getInstance().signOut();
        // Deletes every user record while the auth account remains.
        put("users", null);
        enterCode(codeIn(sendCode(PHONE)));
        // The dialog must be closed, not left open, after the lookup finds no record.
        assertFalse(WaitDialog.isOpen());
        assertEquals("No profile was found for this number.", toast());
        assertNull(nextStarted());
    }

    @Test
    public void onlyTheSmsRetrieversBroadcastOpensTheConsentScreen() {
        sendCode(PHONE);
        // A consent intent aimed at HomeActivity makes its start easy to recognise.
        Intent consent = new Intent(app(), HomeActivity.class);
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        // Sent with no permission, so the receiver must ignore it.
        app().sendBroadcast(retrieved);
        idle();
        assertNull("a sender without the SMS retriever's permission is ignored", nextStarted());
        // Sent with the SMS retriever's permission, so the receiver starts the consent intent it
        // carries.
        app().sendBroadcast(retrieved, SmsRetriever.SEND_PERMISSION);
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newUserGivesANameAndIsSavedUnderThePhone() {
        // A random number with no record, so sign-in treats the user as new and asks for a name.
        String phone = freshPhone();
        enterCode(codeIn(sendCode(phone)));
        assertTrue(screen() instanceof UserDetailFragment);

        ((EditText) auth.findViewById(R.id.name_edittext)).setText("Sara");
        auth.findViewById(R.id.sign_up_button).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The database returns the record as a map keyed by field name.
        Map<?, ?> record = (Map<?, ?>) read("users/" + phone);
        assertEquals("Sara", record.get("name"));
        assertEquals(phone, record.get("phoneNumber"));
        assertEquals(phone, SharedPref.getCurrentUser(app()).getPhoneNumber());
    }

    @Test
    public void wrongCodeIsRefused() {
        String code = codeIn(sendCode(PHONE));
        // Types a code that surely differs from the one sent: 2222 if the sent code is 1111,
        // otherwise 1111.
        enterCode(code.equals("1111") ? "2222" : "1111");
        assertEquals("Wrong verification Code entered", toast());
        assertTrue(screen() instanceof VerificationCodeFragment);
        assertNull(nextStarted());
    }

    @Test
    public void emptyOrMalformedNumberSendsNothing() {
        // An empty number sends no SMS and prompts for the number.
        assertNull(sendCode(""));
        assertTrue(toast().startsWith("Enter your mobile number"));
        ((EditText) auth.findViewById(R.id.mobile_number_edittext)).setText("03001234567");
        auth.findViewById(R.id.send_code_button).performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void emptyNameIsRefused() {
        String phone = freshPhone();
        enterCode(codeIn(sendCode(phone)));
        // Taps sign up with the name field left empty.
        auth.findViewById(R.id.sign_up_button).performClick();
        idle();
        assertEquals("Name field should not be empty.", toast());
        // Null means no record was written for the number.
        assertNull(read("users/" + phone));
    }
}
