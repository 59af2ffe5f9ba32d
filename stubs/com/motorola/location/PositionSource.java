/*
 * Stand-in for the phone's location API (com.motorola.location), which a GPS phone supplies and
 * no registry serves. Only the members that Locator calls; not packed into the MIDlet's JAR.
 */
package com.motorola.location;

/**
 * The GPS, as Connector.open("location://") returns it. Each generatePosition call asks for one
 * reading, which is delivered later to the added listeners.
 */
public interface PositionSource extends javax.microedition.io.Connection
{
    void addPositionListener(PositionListener listener);

    void removePositionListener(PositionListener listener);

    void generatePosition(int interval, int samples, int timeout);

    /** 1 while the last reading had no fix, else 0. */
    int getStatus();

    void close();
}
