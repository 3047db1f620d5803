/*
 * Holds one booked ticket: who owns it, the trip it belongs to and what was paid.
 * BookingConfirmationFragment builds it with the full constructor and writes it under its own push
 * key. The empty constructor is the no-argument form the database mapper needs to rebuild a ticket
 * when reading it.
 */
package com.company.coder.townbus.model;

import java.io.Serializable;

/**
 * A booked ticket. userUid is the owner's phone number. Serializable, as it travels in Bundles.
 */
public class Ticket implements Serializable {

    /**
     * The ticket's own database key, which is also the node name it is written under.
     */
    private String uid;
    private String userUid;
    private String origin;
    private String destination;
    private String routeId;
    private String vehicleUid;
    /**
     * The same date string is used as the first key under bookings, so both must be in the same
     * form.
     */
    private String travelDate;
    private String startTime;
    private String endTime;
    private int numberOfSeats;
    /**
     * The total paid for all seats, which is seats times the per-seat fare; for example, 3 seats
     * at 50 gives 150.
     */
    private int ticketFare;
    /**
     * Set at booking to the device's current time in milliseconds, as text.
     */
    private String bookingNumber;
    /**
     * Every booking made in BookingConfirmationFragment sets this to true.
     */
    private boolean valid;

    public Ticket() {
    }

    public Ticket(String uid, String userUid, String origin, String destination, String routeId,
                  String vehicleUid, String travelDate, String startTime, String endTime,
                  int numberOfSeats, int ticketFare, String bookingNumber, boolean valid) {
        this.uid = uid;
        this.userUid = userUid;
        this.origin = origin;
        this.destination = destination;
        this.routeId = routeId;
        this.vehicleUid = vehicleUid;
        this.travelDate = travelDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.numberOfSeats = numberOfSeats;
        this.ticketFare = ticketFare;
        this.bookingNumber = bookingNumber;
        this.valid = valid;
    }

    public String getUid() {
        return uid;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getVehicleUid() {
        return vehicleUid;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public int getTicketFare() {
        return ticketFare;
    }

    public String getBookingNumber() {
        return bookingNumber;
    }

    public boolean isValid() {
        return valid;
    }
}
