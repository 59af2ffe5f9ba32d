/*
 * Boots with no GPS track, so opening location fails. Locator then shows an alert, turns on demo
 * mode and targets "Hotel". The test checks the first demo fix against the route's start, then
 * times the second fix and checks its latitude.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With no GPS to open, an "URL Error" alert, then the built-in route every 4 s. */
public class DemoModeTest
{
    @Test
    public void withoutLocationTheDemoRouteReplaysFromTheHotel() throws Exception
    {
        Handset.boot(null);
        Locator locator = Handset.behindCheck();
        LocationTracker tracker = (LocationTracker) Handset.get(locator, "tracker");

        Alert alert = (Alert) Handset.current(locator);
        assertTrue(alert.getString(), alert.getString().startsWith("URL Error: location://"));
        assertTrue(Locator.demoMode);
        GpsTripData trip = GpsTripData.getInstance();
        assertEquals("Hotel", trip.getDestinationName());

        Handset.waitFor("the first demo fix", 6000, () -> tracker.getCurrentPosition() != null);
        long first = System.currentTimeMillis();
        long firstLongitude = tracker.getCurrentPosition().getEncodedLongitude();
        // The tolerance of 10 is in FixedMath's encoded units.
        assertTrue(Math.abs(FixedMath.parse("-0.721831535063") - firstLongitude) < 10);
        assertEquals("Hotel", DisplayField.destination.getLabel());
        String dst = DisplayField.distanceToDest.getValue();
        // Strips the two-character unit, such as the "mi" on the data screen, before the number is
        // parsed.
        assertTrue("DST to Hotel at the start: " + dst,
            FixedMath.parse(dst.substring(0, dst.length() - 2)) < FixedMath.parse("0.01"));

        Handset.waitFor("the second demo fix", 6000,
            () -> tracker.getCurrentPosition().getEncodedLongitude() != firstLongitude);
        // Both ends are taken from 100 ms polls, so the window is kept wide at 3 to 5 s.
        long period = System.currentTimeMillis() - first;
        assertTrue("every 4 s: " + period, period > 3000 && period < 5000);
        // The mean of the route's first two points.
        long mean = (FixedMath.parse("51.519820883583") + FixedMath.parse("51.520022123046")) / 2;
        // The second demo fix is compared with the mean of the route's first two points.
        assertTrue(Math.abs(mean - tracker.getCurrentPosition().getEncodedLatitude()) < 10);
    }
}
