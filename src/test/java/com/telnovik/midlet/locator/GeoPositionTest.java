/*
 * Unit tests of GeoPosition distance, bearing, speed and raw-reading conversion, and of
 * FixedMath's arcs and rounding. Positions are built from longitude and latitude strings, and
 * distances are compared in degrees.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Distance and bearing, flat for near positions and great-circle for far ones. */
public class GeoPositionTest
{
    /**
     * The arguments run longitude first, then latitude, as GeoPosition takes them.
     */
    static GeoPosition at(String longitude, String latitude)
    {
        return new GeoPosition(FixedMath.parse(longitude), FixedMath.parse(latitude));
    }

    /**
     * The tolerance is 0.001 degree, in FixedMath encoding.
     */
    static void assertDegrees(String expected, long actual)
    {
        assertEquals(FixedMath.parse(expected), actual, FixedMath.parse("0.001"));
    }

    @Test
    public void nearPositionsUseTheFlatRuleWithLongitudeShrunkByLatitude()
    {
        GeoPosition here = at("10", "60");
        assertDegrees("0.01", here.distanceTo(at("10", "60.01")));
        // At latitude 60, cos is 0.5, so 0.01 degree of longitude counts as 0.005.
        assertDegrees("0.005", here.distanceTo(at("10.01", "60")));
        assertEquals(0, here.bearingTo(at("10", "60.01")));
        assertEquals(90, here.bearingTo(at("10.01", "60")));
        assertEquals(180, here.bearingTo(at("10", "59.99")));
        assertEquals(270, here.bearingTo(at("9.99", "60")));
        assertEquals(45, here.bearingTo(at("10.01", "60.01")));
    }

    @Test
    public void farPositionsUseTheGreatCircle()
    {
        GeoPosition london = at("-0.1278", "51.5074");
        // Distances are degrees of arc along the great circle.
        assertDegrees("50.0942", london.distanceTo(at("-74.006", "40.7128")));
        assertEquals(288, london.bearingTo(at("-74.006", "40.7128")));
        assertDegrees("3.0897", london.distanceTo(at("2.3522", "48.8566")));
        assertEquals(148, london.bearingTo(at("2.3522", "48.8566")));
    }

    @Test
    public void arcsAndRoundingInFixedPoint()
    {
        // The arc results are allowed 1000 encoded units of error.
        long quarter = FixedMath.pi / 2;
        assertEquals(quarter, FixedMath.acos(0), 1000);
        assertEquals(0, FixedMath.acos(FixedMath.fromInt(1)), 1000);
        assertEquals(FixedMath.pi, FixedMath.acos(-FixedMath.fromInt(1)), 1000);
        assertEquals(quarter, FixedMath.asin(FixedMath.fromInt(1)), 1000);
        assertEquals(FixedMath.fromInt(2), FixedMath.roundHalfUp(FixedMath.fromInt(2)));
        // A half rounds upward, so 2.5 becomes 3.
        assertEquals(FixedMath.fromInt(3), FixedMath.roundHalfUp(FixedMath.parse("2.5")));
    }

    @Test
    public void aPositionWithoutCoordinatesHasNoDistanceOrBearing()
    {
        // Integer.MIN_VALUE in both coordinates marks a position with no fix. Distance and bearing
        // return MIN_VALUE whichever side it is on.
        GeoPosition none = new GeoPosition((long) Integer.MIN_VALUE, (long) Integer.MIN_VALUE);
        assertFalse(none.hasLatLon());
        assertEquals(Integer.MIN_VALUE, at("0", "0").distanceTo(none));
        assertEquals(Integer.MIN_VALUE, none.bearingTo(at("0", "0")));
    }

    @Test
    public void speedIsDegreesPerHourAndRawReadingsAreScaled()
    {
        GeoPosition start = at("0", "51");
        GeoPosition later = at("0", "51.01");
        // 0.01 degree in 1,800,000 ms, which is half an hour, gives 0.02 degrees an hour.
        later.setTimeStamp(start.getTimeStamp() + 1800000);
        assertDegrees("0.02", later.speedFrom(start));
        // setSpeed keeps the raw 30 for getSpeed, while getEncodedSpeed gives 0.4342 degrees an
        // hour.
        later.setSpeed(30);
        assertEquals(30, later.getSpeed());
        assertDegrees("0.4342", later.getEncodedSpeed());

        GeoPosition raw = at("-0.5", "51.5");
        raw.setTravelDirection(45000);
        raw.setLatLonAccuracy(7);
        // The copy constructor turns the raw reading into encoded degrees. The raw direction of
        // 45000 comes back as 45.
        GeoPosition fix = new GeoPosition(raw);
        // The raw latitude is 6,000,000 per degree, so 51.5 is 51 × 6,000,000 + 3,000,000.
        assertEquals(51 * 6000000 + 3000000, raw.getLatitude());
        assertDegrees("51.5", fix.getEncodedLatitude());
        assertDegrees("-0.5", fix.getEncodedLongitude());
        assertEquals(45, fix.getTravelDirection());
        assertEquals(7, fix.getLatLonAccuracy());
        assertFalse(fix.hasSpeed());
        assertFalse(fix.hasAltitude());
        assertEquals("100", GeoPosition.positionFlags);
    }
}
