/*
 * Stand-in for the phone's location API (com.motorola.location), which a GPS phone supplies and
 * no registry serves. Only the members that Locator calls; not packed into the MIDlet's JAR.
 */
package com.motorola.location;

/**
 * One GPS reading. Coordinates are in 100,000ths of a minute; a missing value reports itself
 * missing through its has...() method and reads as Integer.MIN_VALUE.
 */
public interface AggregatePosition
{
    boolean hasLatLon();

    int getLatitude();

    int getLongitude();

    int getLatLonAccuracy();

    boolean hasAltitude();

    int getAltitude();

    boolean hasSpeed();

    int getSpeed();

    boolean hasTravelDirection();

    int getTravelDirection();

    boolean hasPointingDirection();

    int getPointingDirection();
}
