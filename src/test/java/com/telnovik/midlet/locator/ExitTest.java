/*
 * Reaches the map with one fix and adds a waypoint, then opens Exit from the menu twice: No first,
 * then Yes. After that it reads back the first record of the three stores that Yes saves.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Exit asks Yes or No; Yes saves waypoints, preferences and trip, and ends the MIDlet. */
public class ExitTest
{
    /**
     * Opens the store read-only, splits the first record into fields and closes the store.
     */
    static String[] record(String store) throws Exception
    {
        RecordDatabase db = new RecordDatabase(store, RecordDatabase.MODE_READ);
        String[] fields = db.readRecord();
        db.close();
        return fields;
    }

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception
    {
        Locator locator = Handset.onMap();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        Handset.newWaypoint(locator, "Home", "W 0 07 00", "N 51 30 00");
        locator.commandAction(WaypointList.DONE_COMMAND, WaypointList.getInstance());

        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertNotNull(Handset.dialog(map));
        // Two DOWNs reach No. A MIDlet context that is still present means the MIDlet has not
        // ended.
        Handset.keys(locator, map, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertNull("No keeps the MIDlet", Handset.dialog(map));
        assertNotNull(MIDletBridge.getMIDletContext(locator));

        Handset.keys(locator, map, Canvas.GAME_A, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertNotNull(Handset.dialog(map));
        // One DOWN reaches Yes. A null context means the MIDlet has been destroyed.
        Handset.keys(locator, map, Canvas.DOWN, Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(locator));

        assertEquals("Home", record("Waypoints")[0]);
        assertEquals("CoordDisplay", record("Preferences")[0]);
        String[] trip = record("GPSData");
        assertEquals("StartPos", trip[0]);
        // The second field parses back into the start position, which is the one fix at longitude
        // -0.12.
        long longitude = new GeoPosition(trip[1]).getEncodedLongitude();
        assertTrue(Math.abs(longitude - FixedMath.parse("-0.12")) < FixedMath.parse("0.00001"));
    }
}
