/*
 * Holds one booking as three package-visible String fields, trip id, travel date and reserved
 * seats, each with a getter and setter; reservedSeats is text here, while Trip keeps it as an int.
 */
package com.company.coder.townbus.model;

public class Booking {

    String tripId;

    String travelDate;

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    String reservedSeats;


    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getReservedSeats() {
        return reservedSeats;
    }

    public void setReservedSeats(String reservedSeats) {
        this.reservedSeats = reservedSeats;
    }
}
