/*
 * Starts on a three-fix track and checks that the PrevPos store holds a date written during this
 * run. It then sets a new waypoint as destination, waits for a distance and destroys the app.
 * Clearing both singletons' instance fields stands in for the next run, whose fresh GpsTripData
 * must bring back the destination name, the distance, the start position with its timestamp and
 * the previous position. The stored date still counts as fresh.
 */
package com.telnovik.midlet.locator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Trip data and the previous-position date are kept across runs. */
public class PersistenceTest
{
    @Test
    public void tripAndPreviousPositionDateSurviveARestart() throws Exception
    {
        Handset.boot(Handset.track("51.500 -0.12", "51.501 -0.12", "51.502 -0.12"));
        long started = System.currentTimeMillis();
        Locator locator = Handset.behindCheck();
        // Reading the store directly checks what was written, not what LocationTracker holds in
        // memory.
        RecordDatabase prevPos = new RecordDatabase("PrevPos", RecordDatabase.MODE_READ);
        long date = Long.parseLong(prevPos.readRecord()[0]);
        prevPos.close();
        assertTrue(date >= started && date <= System.currentTimeMillis());

        Handset.newWaypoint(locator, "Inn", "W 0 07 00", "N 51 31 00");
        WaypointList.getInstance().setSelectedIndex(0, true);
        locator.commandAction(WaypointList.GOTO_COMMAND, WaypointList.getInstance());
        GpsTripData trip = GpsTripData.getInstance();
        Handset.waitFor("two fixes", 8000, () -> trip.getDistance() > 0);
        // destroyApp is the last step before the simulated restart, so whatever the next run reads
        // back must already be in the stores by now.
        locator.destroyApp(false);

        // The next run.
        Handset.set(trip, "instance", null);
        // With both instance fields cleared, the next getInstance calls must build new objects
        // from the stores instead of returning this run's objects.
        Handset.set(WaypointList.getInstance(), "instance", null);
        GpsTripData next = GpsTripData.getInstance();
        assertNotSame(trip, next);
        // Since next is a distinct object, each matching value from here on has come back through
        // storage.
        assertEquals("Inn", next.getDestinationName());
        assertEquals(trip.getDistance(), next.getDistance(), 2);
        GeoPosition start = (GeoPosition) Handset.get(trip, "startPosition");
        assertEquals(start, Handset.get(next, "startPosition"));
        // The start position's timestamp is checked on its own, in addition to the position
        // comparison above.
        assertEquals(start.getTimeStamp(), ((GeoPosition) Handset.get(next, "startPosition")).getTimeStamp());
        assertEquals(Handset.get(trip, "previousPosition"), Handset.get(next, "previousPosition"));
        assertFalse("the date is fresh", LocationTracker.checkPreviousPosition());
    }
}
