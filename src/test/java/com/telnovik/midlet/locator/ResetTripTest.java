/*
 * Boots on a four-fix track and waits for the current latitude to pass 51.5009, by which time a
 * distance has built up. It then chooses Reset Trip through the tab menu by keys. The distance
 * must be zero, the start position the latest fix, and the data screen must show 0.00mi. After the
 * next fix, the travelled and straight distances must agree.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Reset Trip restarts the trip from the latest fix. */
public class ResetTripTest
{
    @Test
    public void resetTripStartsAgainFromTheLatestFix() throws Exception
    {
        Handset.boot(Handset.track("51.500 -0.12", "51.501 -0.12", "51.502 -0.12", "51.503 -0.12"));
        Locator locator = Handset.behindCheck();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        GpsTripData trip = GpsTripData.getInstance();
        // FixedMath.parse gives the same fixed-point encoding as getEncodedLatitude, so the two
        // compare directly; past 51.5009 means at least the second fix has arrived.
        Handset.waitFor("three fixes", 10000, () -> trip.hasCurrentPosition()
            && trip.getCurrentPosition().getEncodedLatitude() > FixedMath.parse("51.5009"));
        assertTrue(trip.getDistance() > 0);

        // GAME_A, RIGHT twice, DOWN and FIRE is the key path to Reset Trip.
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE);
        GeoPosition latest = trip.getCurrentPosition();
        assertEquals(0, trip.getDistance());
        // The start is the very GeoPosition object that was current at reset, not a copy.
        assertSame(latest, Handset.get(trip, "startPosition"));
        assertEquals("0.00mi", DisplayField.trip.getValue());

        Handset.waitFor("the next fix", 5000, () -> trip.getCurrentPosition() != latest);
        assertTrue(trip.getDistance() > 0);
        // With one leg from the reset point, the travelled distance and the straight-line distance
        // must be equal.
        assertEquals(trip.getDistance(), trip.getStraightDistance());
    }
}
