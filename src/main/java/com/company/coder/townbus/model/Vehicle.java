package com.company.coder.townbus.model;

/**
 * A bus. trackerId keys the live position its tracker writes to the database.
 */
public class Vehicle {

    private String mPlateNumber;
    private int totalSeats;
    private long trackerId;

    public String getmPlateNumber() {
        return mPlateNumber;
    }

    public int getTotalSeats() {
        return totalSeats;
    }

    public long getTrackerId() {
        return trackerId;
    }
}
