/*
 * Boots with four fixes and sets a destination. Once the averaged fourth fix has landed, the test
 * reads the label and value of each DisplayField on the map's data panel. It also checks that the
 * compass and the destination arrow have a direction and a heading, and that the duration field
 * changes as time passes.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data screen's fields, compass and destination arrow, redrawn every 0.5 s. */
public class DataScreenTest
{
    @Test
    public void dataScreenShowsPositionTripAndDestinationFigures() throws Exception
    {
        // Each line gives latitude, longitude, altitude and accuracy. Each step goes 0.001 north
        // and 0.001 east, which gives the 045° heading.
        Handset.boot(Handset.track("51.5000 -0.1200 30 5", "51.5010 -0.1190 31 5",
            "51.5020 -0.1180 32 5", "51.5030 -0.1170 33 5"));
        Locator locator = Handset.behindCheck();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        LocationTracker tracker = (LocationTracker) Handset.get(locator, "tracker");
        // Waypoint takes the longitude before the latitude.
        GpsTripData.getInstance().setDestination(
            new Waypoint("Pub", FixedMath.parse("-0.10"), FixedMath.parse("51.52"), "Beer"));
        // Only the fourth fix, the mean of 51.501, 51.502 and 51.503, passes 51.5015.
        Handset.waitFor("the fourth fix", 15000, () -> tracker.getCurrentPosition() != null
            && tracker.getCurrentPosition().getEncodedLatitude() > FixedMath.parse("51.5015"));
        assertEquals(Handset.get(map, "dataPanel"), map.getRoot());

        assertEquals("N", DisplayField.northSouth.getLabel());
        // 51.502° is 51° plus 0.502·60 = 30.12', and 0.12' is 7.2", so the value reads 51° 30' 07.
        assertTrue(DisplayField.northSouth.getValue(), DisplayField.northSouth.getValue().startsWith("51\u00b0 30' 07."));
        assertEquals("W", DisplayField.eastWest.getLabel());
        // 0.118° is 0.118·60 = 7.08', and 0.08' is 4.8", so the value reads 0° 07' 04.
        assertTrue(DisplayField.eastWest.getValue(), DisplayField.eastWest.getValue().startsWith("0\u00b0 07' 04."));
        assertEquals("5m", DisplayField.accuracy.getValue());
        assertTrue(DisplayField.speed.getValue().matches("[1-9][0-9]*mph"));
        assertEquals("045\u00b0", DisplayField.heading.getValue());
        assertTrue(DisplayField.trip.getValue().matches("0\\.[0-9]+mi"));
        assertTrue(DisplayField.direct.getValue().matches("0\\.[0-9]+mi"));
        assertTrue(DisplayField.averageSpeed.getValue().matches("[0-9]+mph"));

        assertEquals("Pub", DisplayField.destination.getLabel());
        assertTrue(DisplayField.distanceToDest.getValue().matches("1\\.[0-9]+mi"));
        assertEquals("045\u00b0", DisplayField.bearing.getValue());
        // The bearing and the heading are both 045°, so all of the speed counts toward the
        // destination.
        assertEquals(DisplayField.speed.getValue(), DisplayField.velocityMadeGood.getValue());
        assertTrue(DisplayField.enRouteTime.getValue().matches("00:0[0-9]:[0-5][0-9]"));
        assertTrue(DisplayField.arrivalTime.getValue().matches("[0-2][0-9]:[0-5][0-9]"));
        assertEquals(true, Handset.get(Handset.get(map, "compass"), "hasDirection"));
        assertEquals(true, Handset.get(Handset.get(map, "destinationArrow"), "hasHeading"));

        String duration = DisplayField.duration.getValue();
        assertTrue(duration, duration.matches("00:00:[0-5][0-9]"));
        // The lambda compares against the value read just above. Waiting 1.5 s leaves room for
        // several redraws.
        Handset.waitFor("the duration to be redrawn", 1500, () -> !duration.equals(DisplayField.duration.getValue()));
    }
}
