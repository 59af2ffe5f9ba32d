/*
 * Calls DisplayField's formatters directly, on a phone booted once for the class. Durations are
 * written into enRouteTime. Arrival sets a destination 1 degree north and a fix at latitude 50
 * with a given speed and direction, then reads both fields.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The forms of durations and arrival times on the data screen. */
public class DisplayFieldTest
{
    @BeforeClass
    public static void boot()
    {
        Handset.boot(null);
    }

    static String duration(String hours)
    {
        // Takes hours in FixedMath and writes the text into the given field.
        DisplayField.formatDuration(FixedMath.parse(hours), DisplayField.enRouteTime);
        return DisplayField.enRouteTime.getValue();
    }

    @Test
    public void durationsShowClockTimeBelowADayAndDaysAndHoursAbove()
    {
        assertEquals("01:30:00", duration("1.5"));
        // 0.015625 hours is 56.25 s, which shows truncated as 00:00:56.
        assertEquals("00:00:56", duration("0.015625"));
        // 27 hours is 1 day and 3 hours, with "dy" singular for one day. 49 hours gives "1hr".
        assertEquals("1dy,3hrs", duration("27"));
        assertEquals("2dys,1hr", duration("49"));
        assertEquals("2dys,0hrs", duration("48"));
        // A negative duration shows dashes.
        assertEquals("-----", duration("-1"));
    }

    /** Heading due north at the given speed, in degrees an hour, to a destination 1 degree north. */
    static String arrival(String speed, int travelDirection)
    {
        GpsTripData trip = GpsTripData.getInstance();
        trip.setDestination(new Waypoint("North", 0, FixedMath.fromInt(51), null));
        GeoPosition position = new GeoPosition(0, FixedMath.fromInt(50));
        position.setEncodedSpeed(FixedMath.parse(speed));
        position.setTravelDirection(travelDirection);
        // The trip must take the position before updateFromTrip reads it.
        trip.updatePosition(position);
        DisplayField.updateFromTrip(trip);
        return DisplayField.arrivalTime.getValue();
    }

    @Test
    public void arrivalShowsTheTimeTheWeekdayOrTheDate()
    {
        assertTrue(arrival("10", 0).matches("[0-2][0-9]:[0-5][0-9]"));
        // 1 degree at 10 degrees an hour takes 0.1 h, which is 6 minutes.
        assertEquals("00:06:00", DisplayField.enRouteTime.getValue());
        assertTrue(arrival("0.01", 0).matches("(Sun|Mon|Tue|Wed|Thu|Fri|Sat),[0-9]{1,2}(am|pm)"));
        // At 0.01 degrees an hour the trip takes 100 h, which is 4 days and 4 hours, so the
        // arrival shows a weekday and an hour.
        assertEquals("4dys,4hrs", DisplayField.enRouteTime.getValue());
        // 1000 hours is beyond a week, so a full date is shown.
        assertTrue(arrival("0.001", 0).matches("[0-9]{1,2}/[0-9]{1,2}/20[0-9]{2}"));
        // Heading 180 points away from the destination, so no arrival or en-route time is given.
        assertEquals("-----", arrival("10", 180));
        assertEquals("-----", DisplayField.enRouteTime.getValue());
    }
}
