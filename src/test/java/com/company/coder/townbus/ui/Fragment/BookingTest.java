/*
 * Tests booking through the fragments of BookingActivity: the route list, the bus list for a
 * route, the confirmation and the bus location map. Before each test, atNoon moves the default
 * time zone so that local time is about noon, signs in, and seeds two routes, three trips, two
 * vehicles and today's reserved seats; restoreZone puts the zone back afterwards. routes() builds
 * the activity and returns its laid-out rows, and buses() opens the first route, optionally after
 * picking a day tab. screen() and list() look up whichever fragment is in the container now, so
 * they follow each navigation step.
 */
package com.company.coder.townbus.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.AppTest;
import com.company.coder.townbus.R;
import com.company.coder.townbus.activity.BookingActivity;
import com.company.coder.townbus.activity.MyTicketsActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Booking: routes, buses, confirmation and the bus's location. */
public class BookingTest extends AppTest {

    /**
     * Captured when the test object is built, before atNoon changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private BookingActivity booking;

    @Before
    public void atNoon() {
        // A zone where it is now 12 o'clock, so a bus leaving at 01:00 has departed today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // 12 minus the UTC hour is the offset that puts local time at noon: at 09 UTC this gives
        // "GMT+3", at 20 UTC "GMT-8". %+d always prints the sign, and the range from -11 to +12
        // stays within valid GMT offsets.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        signedIn("Ali");
        // r1 costs 50 and r2 costs 80; the searches below match on the origin text.
        put("routes/r1", map("pushKey", "r1", "origin", "Saddar, Rawalpindi", "destination", "Faizabad, Islamabad", "via", "Murree Road", "fare", 50));
        put("routes/r2", map("pushKey", "r2", "origin", "Bahria Town, Rawalpindi", "destination", "Blue Area, Islamabad", "via", "Expressway", "fare", 80));
        // t1 and t2 run on r1 and t3 on r2, so r1's bus list has two rows; t2's 01:00 start is
        // already past at local noon.
        put("trips/t1", map("pushKey", "t1", "routeId", "r1", "vehicleId", "v1", "startTime", "13:30", "endTime", "14:15"));
        put("trips/t2", map("pushKey", "t2", "routeId", "r1", "vehicleId", "v2", "startTime", "01:00", "endTime", "01:45"));
        put("trips/t3", map("pushKey", "t3", "routeId", "r2", "vehicleId", "v1", "startTime", "15:00", "endTime", "15:40"));
        // v1 has 40 seats and v2 has 30; trackerId 7 is the busLocations key the location test
        // writes to.
        put("vehicles/v1", map("mPlateNumber", "RLA-123", "totalSeats", 40, "trackerId", 7));
        put("vehicles/v2", map("mPlateNumber", "ICT-456", "totalSeats", 30, "trackerId", 8));
        // Keyed by today's local date as today() formats it. t1 on v1 has 40 - 10 = 30 seats left,
        // and t2 on v2 has 30 - 30 = 0, so it is fully booked.
        put("bookings/" + today() + "/t1/reservedSeats", 10);
        put("bookings/" + today() + "/t2/reservedSeats", 30);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String today() {
        // Day, full month name and year in the default locale; called after the zone change, so it
        // is the date in the noon zone.
        return new SimpleDateFormat("dd MMMM yyyy").format(new Date());
    }

    private Fragment screen() {
        return booking.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private RecyclerView list() {
        // The route and bus fragments use the same recycler id, so this serves both.
        return screen().getView().findViewById(R.id.user_routes_recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<View> routes() {
        booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        idle();
        return rows(list());
    }

    /** Opens the buses of route r1 on the day tab given, or today when none. */
    private List<View> buses(int dayTab) {
        List<View> routes = routes();
        // 0 means staying on today's tab.
        if (dayTab != 0) screen().getView().findViewById(dayTab).performClick();
        // The first row is r1, whose origin the main test checks.
        routes.get(0).performClick();
        idle();
        assertTrue(screen() instanceof SelectBusFragment);
        return rows(list());
    }

    @Test
    public void routesThenBusesWithSeatsLeftThenTwoSeatsAreBooked() {
        List<View> routes = routes();
        assertEquals(2, routes.size());
        assertEquals("Saddar, Rawalpindi", text(routes.get(0), R.id.origin_textView));

        List<View> buses = buses(0);
        // Only r1's trips t1 and t2; t3 belongs to r2.
        assertEquals(2, buses.size());
        View bus = busLeavingAt(buses, "13:30");
        // 40 seats less 10 reserved.
        assertEquals("30", text(bus, R.id.remaining_seat_textView));
        assertEquals("RLA-123", text(bus, R.id.plateNumber_textView));

        bus.findViewById(R.id.booking_cardView).performClick();
        idle();
        View confirmation = screen().getView();
        assertEquals("Saddar, Rawalpindi", text(confirmation, R.id.origin_textView));
        assertEquals("30", text(confirmation, R.id.remaining_seat_textView));
        ((EditText) confirmation.findViewById(R.id.seats_edittext)).setText("2");
        // 2 seats times r1's fare of 50.
        assertEquals("100", text(confirmation, R.id.total_fare_textView));
        confirmation.findViewById(R.id.confirm_button).performClick();
        idle();

        // Only one ticket exists, so the first value under tickets is it.
        Map<?, ?> ticket = (Map<?, ?>) ((Map<?, ?>) read("tickets")).values().iterator().next();
        assertEquals(PHONE, ticket.get("userUid"));
        // The database returns whole numbers as Long.
        assertEquals(2L, ticket.get("numberOfSeats"));
        assertEquals(100L, ticket.get("ticketFare"));
        assertEquals("v1", ticket.get("vehicleUid"));
        assertEquals(true, ticket.get("valid"));
        // 10 already reserved plus the 2 just booked.
        assertEquals(12L, read("bookings/" + today() + "/t1/reservedSeats"));
        assertEquals(MyTicketsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static View busLeavingAt(List<View> buses, String time) {
        for (View bus : buses) if (text(bus, R.id.start_time_textView).equals(time)) return bus;
        return null;
    }

    @Test
    public void seatsOutOfRangeAreRefused() {
        busLeavingAt(buses(0), "13:30").findViewById(R.id.booking_cardView).performClick();
        idle();
        View confirmation = screen().getView();
        // 0 is below the minimum and 31 is one more than the 30 seats left.
        for (String seats : new String[]{"0", "31"}) {
            ((EditText) confirmation.findViewById(R.id.seats_edittext)).setText(seats);
            confirmation.findViewById(R.id.confirm_button).performClick();
            idle();
            assertEquals("Choose from 1 to 30 seats.", toast());
        }
        // No ticket may be written for either refused count.
        assertEquals(null, read("tickets"));
    }

    @Test
    public void aDepartedBusIsRefusedTodayButNotOnALaterDay() {
        // At local noon the 01:00 bus has already left today.
        busLeavingAt(buses(0), "01:00").findViewById(R.id.booking_cardView).performClick();
        idle();
        assertEquals("This bus departed as per its schedule, please select the next Bus.", toast());
        assertTrue(screen() instanceof SelectBusFragment);

        // On the tomorrow tab the same bus is accepted and the confirmation opens.
        busLeavingAt(buses(R.id.tomorrow_textView), "01:00").findViewById(R.id.booking_cardView).performClick();
        idle();
        assertTrue(screen() instanceof BookingConfirmationFragment);
    }

    @Test
    public void aBusWithNoSeatsLeftShowsFullyBookedAndItsRowIsRestoredForTheNext() {
        buses(0);
        SelectBusFragment buses = (SelectBusFragment) screen();
        // A 1:00 filter leaves only t2, which has 0 seats left.
        buses.onTimeSet(null, 1, 0, 0);
        View full = rows(list()).get(0);
        assertEquals("Fully Booked", text(full, R.id.remaining_seat_textView));
        assertEquals(View.GONE, full.findViewById(R.id.seat_label).getVisibility());

        // Filtering to 13:30 shows t1, whose row must have its seat label and black text back.
        buses.onTimeSet(null, 13, 30, 0);
        View free = rows(list()).get(0);
        assertEquals("30", text(free, R.id.remaining_seat_textView));
        assertEquals(View.VISIBLE, free.findViewById(R.id.seat_label).getVisibility());
        assertEquals(app().getColor(R.color.black),
                ((TextView) free.findViewById(R.id.remaining_seat_textView)).getCurrentTextColor());
    }

    @Test
    public void searchAndDayTabsBeforeTheListsHaveLoadedDoNothing() {
        routes().get(0).performClick();
        // Cut before the looper runs, so the bus list has not loaded when the time filter is
        // applied, and it must still show no rows.
        offline();
        idle();
        SelectBusFragment buses = (SelectBusFragment) screen();
        buses.onTimeSet(null, 13, 30, 0);
        assertEquals(0, rows(list()).size());

        // Still offline, so the route list stays unloaded; the day tabs and search must leave it
        // empty.
        booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        idle();
        View routes = screen().getView();
        routes.findViewById(R.id.today_textView).performClick();
        routes.findViewById(R.id.tomorrow_textView).performClick();
        ((EditText) routes.findViewById(R.id.search_edittext)).setText("bahria");
        assertEquals(0, rows(list()).size());
    }

    @Test
    public void busesFilterByDepartureTimeAndRoutesByOrigin() {
        buses(0);
        SelectBusFragment buses = (SelectBusFragment) screen();
        // Tapping the search field on the bus list opens a time picker tagged "Time" instead of
        // taking typed text.
        buses.getView().findViewById(R.id.search_edittext).performClick();
        idle();
        assertNotNull(booking.getSupportFragmentManager().findFragmentByTag("Time"));
        // 13:30 leaves only t1.
        buses.onTimeSet(null, 13, 30, 0);
        assertEquals(1, rows(list()).size());
        assertEquals("13:30", text(rows(list()).get(0), R.id.start_time_textView));

        // Back returns to the route list.
        booking.onBackPressed();
        idle();
        ((EditText) screen().getView().findViewById(R.id.search_edittext)).setText("bahria");
        // The lowercase query "bahria" still matches r2's origin, and nothing else.
        List<View> routes = rows(list());
        assertEquals(1, routes.size());
        assertEquals("Bahria Town, Rawalpindi", text(routes.get(0), R.id.origin_textView));
    }

    @Test
    public void theBusLocationShowsTheDecodedRouteAndFollowsTheTracker() {
        // One path for r1 whose encoded points decode to the same three points RulesTest checks.
        put("routePaths/r1", map("paths", List.of(map("points", "_p~iF~ps|U_ulLnnqC_mqNvxq`@"))));
        // Key 7 is the trackerId of v1, the vehicle of t1.
        put("busLocations/7", map("latitude", 33.6, "longitude", 73.05));
        // Granted before the map opens, so the fragment may use the location.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        busLeavingAt(buses(0), "13:30").findViewById(R.id.location_textView).performClick();
        idle();

        BusLocationFragment location = (BusLocationFragment) screen();
        assertEquals(3, location.routePoints.length);
        assertEquals(new LatLng(38.5, -120.2), location.routePoints[0]);
        assertEquals(new LatLng(33.6, 73.05), location.busPosition);
        // Writing a new position while the map is open must move busPosition after the looper
        // runs.
        put("busLocations/7", map("latitude", 33.7, "longitude", 73.1));
        idle();
        assertEquals(new LatLng(33.7, 73.1), location.busPosition);
    }
}
