/*
 * Stand-in for the phone's location API (com.motorola.location), which a GPS phone supplies and
 * no registry serves. Only the members that Locator calls; not packed into the MIDlet's JAR.
 */
package com.motorola.location;

/**
 * Receives the readings that a PositionSource delivers.
 */
public interface PositionListener
{
    void newPosition(AggregatePosition position);
}
