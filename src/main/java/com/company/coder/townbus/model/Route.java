/*
 * Holds one route as read from the database. It carries a key, the origin and destination place
 * names, a via text and a whole-number fare, and all of them are read-only.
 */
package com.company.coder.townbus.model;

/**
 * A bus route. Origins and destinations read like "Saddar, Rawalpindi".
 */
public class Route {

    private String pushKey;
    private String origin;
    private String destination;
    private String via;
    private int fare;

    public String getPushKey() {
        return pushKey;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getVia() {
        return via;
    }

    public int getFare() {
        return fare;
    }
}
