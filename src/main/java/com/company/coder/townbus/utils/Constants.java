package com.company.coder.townbus.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The log tag and the database nodes the app reads and writes.
 */
public class Constants {

    public static final String TAG = "TownBus";

    private static final FirebaseDatabase database = FirebaseDatabase.getInstance();

    /** Users by phone number. */
    public static final DatabaseReference userRef = database.getReference("users");
    public static final DatabaseReference routesRef = database.getReference("routes");
    /** The stored routing response of each route, by route id. */
    public static final DatabaseReference routePathRef = database.getReference("routePaths");
    public static final DatabaseReference tripRef = database.getReference("trips");
    public static final DatabaseReference vehicleRef = database.getReference("vehicles");
    /** bookings/<travelDate>/<tripKey>/reservedSeats */
    public static final DatabaseReference bookingRef = database.getReference("bookings");
    public static final DatabaseReference ticketRef = database.getReference("tickets");
    public static final DatabaseReference feedbackRef = database.getReference("feedback");
    public static final DatabaseReference supportRef = database.getReference("support");
    /** Bus positions by trackerId, written by the buses' trackers. */
    public static final DatabaseReference busLocationRef = database.getReference("busLocations");
    public static final DatabaseReference serverTimeRef = database.getReference("serverTime");
}
