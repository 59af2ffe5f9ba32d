/*
 * Builds a 240×272 TrackCanvas directly and feeds it fixes made by fix, north of a fixed start. A
 * fix is kept on the track only after more than 10 s and 10 m. Zooming out and back in and tapping
 * must leave the projection's centre latitude on the user. Taps and key pans made before any fix
 * must still let the map centre on the first fix.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.Unit;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The track keeps a fix only after more than 10 s and 10 m; zooming and tapping keep the view
 * centred, and a tap or key pan before the first fix leaves it to centre on that fix.
 */
public class TrackCanvasTest
{
    @BeforeClass
    public static void boot()
    {
        Handset.boot(null);
    }

    /**
     * Puts the position at longitude -0.12 and latitude 51.5 plus metresNorth, converted from
     * metres to encoded degrees by Unit.METRIC.fromMinor; the timestamp is seconds × 1000 ms.
     */
    static GeoPosition fix(long seconds, String metresNorth)
    {
        long north = Unit.METRIC.fromMinor(FixedMath.parse(metresNorth));
        GeoPosition position = new GeoPosition(FixedMath.parse("-0.12"), FixedMath.parse("51.5") + north);
        position.setTimeStamp(seconds * 1000);
        return position;
    }

    @Test
    public void trackPointsNeedTimeAndDistance() throws Exception
    {
        TrackCanvas map = new TrackCanvas(0, 0, 240, 272);
        // Trace: 0 s at 0 m is kept as the first point; 11 s at 5 m is too close; 12 s at 30 m
        // passes both limits; 15 s at 60 m is only 3 s after the 12 s point. That gives two
        // points, the last at 12000 ms.
        map.addPosition(fix(0, "0"));
        map.addPosition(fix(11, "5"));
        map.addPosition(fix(12, "30"));
        map.addPosition(fix(15, "60"));
        Vector track = (Vector) Handset.get(map, "trackPoints");
        assertEquals(2, track.size());
        assertEquals(12000, ((GeoPosition) track.lastElement()).getTimeStamp());
    }

    @Test
    public void zoomingOutAndInOrTappingKeepsTheCentre() throws Exception
    {
        TrackCanvas map = new TrackCanvas(0, 0, 240, 272);
        GeoPosition user = fix(0, "0");
        map.addPosition(user);
        // Three steps out, then three back in, return to the starting scale.
        for (int i = 0; i < 3; i++)
            map.zoom(-1);
        for (int i = 0; i < 3; i++)
            map.zoom(1);
        // Two pointer events at one spot, as a tap, must not move the centre.
        map.onPointer(120, 100, 1);
        map.onPointer(120, 100, 2);
        assertEquals(user.getEncodedLatitude(), ((BoundingBox) Handset.get(map, "projection")).getCenterLatitude());
    }

    @Test
    public void aTapOrKeyPanBeforeTheFirstFixLeavesTheMapToCentreOnIt() throws Exception
    {
        TrackCanvas map = new TrackCanvas(0, 0, 240, 272);
        // With no fix yet, the taps and LEFT key events must not fix the view in place.
        map.onPointer(120, 100, 1);
        map.onPointer(120, 100, 2);
        map.onKey(Canvas.LEFT, 4);
        map.onKey(Canvas.LEFT, 5);
        GeoPosition user = fix(0, "0");
        map.addPosition(user);
        assertEquals(user.getEncodedLatitude(), ((BoundingBox) Handset.get(map, "projection")).getCenterLatitude());
    }
}
