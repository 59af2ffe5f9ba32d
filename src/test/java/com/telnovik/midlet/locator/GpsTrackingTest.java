/*
 * Feeds four fixes to the tracker. The first fix brings the map forward and starts the trip. The
 * fourth fix is the mean of the last three, with a direction, a speed and an altitude derived from
 * them, and it is the same object the trip holds.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Fixes from the GPS, averaged, with speed and bearing derived, handed to the map. */
public class GpsTrackingTest
{
    @Test
    public void fixesAreAveragedOverThreeGiveSpeedAndBearingAndTheFirstStartsTheTrip() throws Exception
    {
        Handset.boot(Handset.track("51.5000 -0.1200 30 5", "51.5010 -0.1190 31 5",
            "51.5020 -0.1180 32 5", "51.5030 -0.1170 33 5"));
        Locator locator = Handset.behindCheck();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        LocationTracker tracker = (LocationTracker) Handset.get(locator, "tracker");
        // Until a fix arrives, the splash stays current.
        assertSame(Handset.get(locator, "splash"), Handset.current(locator));

        Handset.waitFor("the first fix", 5000, () -> tracker.getCurrentPosition() != null);
        long first = System.currentTimeMillis();
        assertSame(map, Handset.current(locator));
        GpsTripData trip = GpsTripData.getInstance();
        assertTrue(trip.hasStartPosition());
        // The first fix is used as it is, so it is still 51.5.
        assertTrue(Math.abs(trip.getCurrentPosition().getEncodedLatitude() - FixedMath.parse("51.5")) < FixedMath.parse("0.00001"));

        // The fourth fix: the mean of the last three, 51.501, 51.502 and 51.503.
        Handset.waitFor("the fourth fix", 12000,
            () -> tracker.getCurrentPosition().getEncodedLatitude() > FixedMath.parse("51.5015"));
        // From the first fix to the fourth there are three gaps of 2.5 s, which is 7.5 s.
        assertTrue("a reading every 2.5 s", System.currentTimeMillis() - first > 7000);
        GeoPosition smoothed = tracker.getCurrentPosition();
        assertTrue(Math.abs(smoothed.getEncodedLatitude() - FixedMath.parse("51.502")) < FixedMath.parse("0.00001"));
        // The mean of -0.119, -0.118 and -0.117.
        assertTrue(Math.abs(smoothed.getEncodedLongitude() - FixedMath.parse("-0.118")) < FixedMath.parse("0.00001"));
        assertSame(smoothed, trip.getCurrentPosition());
        // Equal steps north and east give 45.
        assertEquals(45, smoothed.getTravelDirection());
        assertTrue(smoothed.getEncodedSpeed() > 0);
        assertEquals(30 + 3, smoothed.getAltitude());
        assertTrue(trip.getDistance() > 0);
    }
}
