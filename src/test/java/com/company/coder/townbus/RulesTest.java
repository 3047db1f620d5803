/*
 * Checks rules shared across screens. The polyline decoder must turn a known encoded string into
 * three points. A wait dialog left open on the booking or tickets screen must close within 15
 * seconds with a slow-connection toast. The four screens that load from the network must show the
 * no-internet text when offline and leave no wait dialog open.
 */
package com.company.coder.townbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.company.coder.townbus.activity.BookingActivity;
import com.company.coder.townbus.activity.FeedbackActivity;
import com.company.coder.townbus.activity.MyTicketsActivity;
import com.company.coder.townbus.activity.SupportActivity;
import com.company.coder.townbus.routes.DecodePoly;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class RulesTest extends AppTest {

    @Test
    public void decodePolyDecodesAKnownPolyline() {
        // Each point is a latitude and longitude pair encoded in the string; decoding must return
        // them in order.
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                DecodePoly.decodePolyLine("_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
    }

    @Test
    public void aLoadStillWaitingIsClosedAsASlowConnection() {
        signedIn("Ali");
        for (Class<? extends Activity> screen : Arrays.asList(BookingActivity.class, MyTicketsActivity.class)) {
            // Reset so a toast from the previous screen is not read as this one's.
            ShadowToast.reset();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            idle();
            // Opening the dialog directly stands in for a load that never answers.
            WaitDialog.show("Loading", activity);
            // 15000 ms of main looper time; the dialog must be closed by its end.
            idleFor(15000);
            assertFalse(screen.getSimpleName(), WaitDialog.isOpen());
            assertEquals("Slow internet connection, please try later. ", toast());
        }
    }

    @Test
    public void screensThatNeedTheNetworkSaySoOffline() {
        signedIn("Ali");
        // Cut before any screen is built, so each screen finds no network from its first start.
        offline();
        // Read from resources so the expected text follows the app's string.
        String noInternet = app().getString(R.string.no_internet);
        for (Class<? extends Activity> screen : Arrays.asList(FeedbackActivity.class, SupportActivity.class,
                BookingActivity.class, MyTicketsActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            idle();
            assertEquals(screen.getSimpleName(), noInternet, toast());
            assertFalse(screen.getSimpleName(), WaitDialog.isOpen());
        }
    }
}
