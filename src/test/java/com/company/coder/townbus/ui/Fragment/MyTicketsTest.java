/*
 * Drives MyTicketsActivity under Robolectric after seeding one vehicle and four tickets through
 * put: three booked with PHONE and one, valid, with another number. Each test reads the list rows,
 * or opens a ticket's details by clicking a row, and then checks the shown text, the QR bitmap,
 * the share chooser intent, the toast after a failed save, or the switch to the bus location
 * screen. Recreation and back presses go through the shared controller, so a test that recreates
 * the activity must take tickets from it again.
 */
package com.company.coder.townbus.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.AppTest;
import com.company.coder.townbus.R;
import com.company.coder.townbus.activity.MyTicketsActivity;
import com.company.coder.townbus.model.Ticket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import java.util.List;

/** The user's tickets, their details, sharing and tracking. */
public class MyTicketsTest extends AppTest {

    /**
     * Kept so that a test can recreate the same activity; tickets must then be reassigned from
     * controller.get().
     */
    private ActivityController<MyTicketsActivity> controller;
    private MyTicketsActivity tickets;

    @Before
    public void threeTickets() {
        signedIn("Ali");
        put("vehicles/v1", map("mPlateNumber", "RLA-123", "totalSeats", 40, "trackerId", 7));
        // Booking order sets the list order, since push keys grow with each call and rows come
        // newest first: row 0 is the last booking (Saddar, valid), row 1 is Bahria Town and row 2
        // is this invalid one, shown as Consumed.
        book(PHONE, "Saddar, Rawalpindi", false);
        // This ticket is on another number and is expected to stay out of the list, so three of
        // the four tickets are shown.
        book("+923339999999", "Saddar, Rawalpindi", true);
        book(PHONE, "Bahria Town, Rawalpindi", true);
        book(PHONE, "Saddar, Rawalpindi", true);
        controller = Robolectric.buildActivity(MyTicketsActivity.class).setup();
        tickets = controller.get();
        // Required before rows are read, because the database delivers listener data through posts
        // to the main looper.
        idle();
    }

    private static void book(String phone, String origin, boolean valid) {
        // One push key names both the database node and the Ticket's own id. With
        // FirebaseDatabase.newPushKey's 12-character keys, "B" + key.length() is "B12".
        String key = com.company.coder.townbus.utils.Constants.ticketRef.push().getKey();
        put("tickets/" + key, new Ticket(key, phone, origin, "Faizabad, Islamabad", "r1", "v1", "17 December 2026",
                "13:30", "14:15", 2, 100, "B" + key.length(), valid));
    }

    private Fragment screen() {
        return tickets.getSupportFragmentManager().findFragmentById(R.id.container_myTicket);
    }

    private List<View> rows() {
        return rows((RecyclerView) tickets.findViewById(R.id.my_tickets_recyclerView));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Row indexes follow the newest-first order, so details(0) opens a valid ticket and details(2)
     * opens the consumed one.
     */
    private View details(int row) {
        rows().get(row).performClick();
        idle();
        return screen().getView();
    }

    @Test
    public void theUsersTicketsAreListedNewestFirst() {
        List<View> rows = rows();
        assertEquals(3, rows.size());
        // Each place is cut at its comma, so "Saddar, Rawalpindi" and "Faizabad, Islamabad" give
        // "Saddar --- Faizabad".
        assertEquals("Saddar --- Faizabad", text(rows.get(0), R.id.routeName_txt));
        assertEquals("status: Valid", text(rows.get(0), R.id.ticket_status_txt));
        assertEquals("Bahria Town --- Faizabad", text(rows.get(1), R.id.routeName_txt));
        assertEquals("status: Consumed", text(rows.get(2), R.id.ticket_status_txt));
    }

    @Test
    public void rotationKeepsTheOpenDetailsOverOneList() {
        details(0);
        // recreate() returns a new activity instance, so the field has to be refreshed before
        // screen() is used again.
        tickets = controller.recreate().get();
        idle();
        assertTrue(screen() instanceof MyTicketDetailsFragment);
        tickets.onBackPressed();
        idle();
        // Exactly one fragment after back shows that recreation did not stack a second list over
        // the first.
        assertEquals(1, tickets.getSupportFragmentManager().getFragments().size());
        assertEquals(3, rows().size());
    }

    @Test
    public void searchOpenedAndClosedBeforeTheTicketsHaveLoaded() {
        // The tickets never load here, so search is toggled on an empty list, and the back icon
        // must close search without finishing the activity.
        offline();
        tickets = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        tickets.findViewById(R.id.search_imageView).performClick();
        // The clock is advanced between clicks so that delayed work started by one click has run
        // before the next.
        idleFor(1000);
        tickets.findViewById(R.id.back_imageView).performClick();
        idleFor(1000);
        assertEquals(0, rows().size());
        assertFalse(tickets.isFinishing());
    }

    @Test
    public void searchByOrigin() {
        ((EditText) tickets.findViewById(R.id.search_edittext)).setText("bahria");
        List<View> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("Bahria Town --- Faizabad", text(rows.get(0), R.id.routeName_txt));
    }

    @Test
    public void aValidTicketsDetailsShowItsQrCodeAndAConsumedOneNone() {
        View valid = details(0);
        assertEquals("Valid", text(valid, R.id.status_textView));
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) valid.findViewById(R.id.qr_code_imageView)).getDrawable();
        // QRCodeWriter keeps the requested dimension when that dimension is at least the code's
        // own size, so a width of 100 checks the size the app asks for.
        assertEquals(100, qr.getBitmap().getWidth());

        tickets.onBackPressed();
        idle();
        View consumed = details(2);
        assertEquals("Consumed", text(consumed, R.id.status_textView));
        // A consumed ticket gets no QR image at all, not a blank one.
        assertEquals(null, ((ImageView) consumed.findViewById(R.id.qr_code_imageView)).getDrawable());
    }

    @Test
    public void shareStartsAChooser() {
        // Storage permission is granted up front because the share path writes the screenshot to
        // external storage.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details(0).findViewById(R.id.share_imageView).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // A non-null stream shows that the saved image was attached to the share intent.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aScreenshotThatCannotBeSavedIsNotShared() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View details = details(0);
        // A folder holds the screenshot's file name, so the file cannot be written.
        new File(Environment.getExternalStorageDirectory(), text(details, R.id.booking_number_textView) + ".jpg").mkdirs();
        details.findViewById(R.id.share_imageView).performClick();
        // No chooser may start, and the failure must be reported by a toast.
        assertNull(nextStarted());
        assertEquals("Could not save the ticket's image.", toast());
    }

    @Test
    public void trackMyBusOpensTheBusLocation() {
        // Location permission is granted first so that tracking can open the bus location screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        details(0).findViewById(R.id.track_my_bus_textView).performClick();
        idle();
        assertTrue(screen() instanceof BusLocationFragment);
    }
}
