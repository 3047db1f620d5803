/*
 * Holds one scheduled trip: its push key, route and vehicle ids, start and end times as strings,
 * and a reserved seat count. It is Serializable over plain String and int fields, and
 * reservedSeats is the only field with a setter; TripAdapter subtracts it from the vehicle's total
 * seats.
 */
package com.company.coder.townbus.model;

import java.io.Serializable;

public class Trip implements Serializable {

    private String pushKey;
    private String routeId;
    private String vehicleId;
    private String startTime;
    private String endTime;
    private int reservedSeats;

    public void setReservedSeats(int reservedSeats) {
        this.reservedSeats = reservedSeats;
    }

    public Trip() {
    }

    public String getPushKey() {
        return pushKey;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getReservedSeats() {
        return reservedSeats;
    }


}
