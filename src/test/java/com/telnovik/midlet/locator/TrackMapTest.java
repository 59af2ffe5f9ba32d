/*
 * Boots on an eight-fix track heading west, adds a "Car" waypoint and switches to the track map by
 * keys. In screenshots the centre pixel must blink in the user colour, the waypoint icon must fill
 * 16 × 16 pixels, and the scale bar must read 1mi. Drags and arrow keys then move the centre
 * longitude: the map keeps following after a short drag, stops after a long one, and keys stop
 * panning after FIRE. The zoom buttons must become unselectable at both ends of the scale.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.gui.ToggleButton;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The track map. */
public class TrackMapTest
{
    /**
     * Pixel colours the test looks for: USER at the map centre, CAR counted for the waypoint's
     * icon.
     */
    static final int USER = 0x0000ff;
    static final int CAR = 0x785028;

    Locator locator;
    TrackCanvas view;

    /**
     * Reads the projection's centre longitude and wraps the checked exception, so it can be used
     * inside waitFor lambdas.
     */
    long center()
    {
        try
        {
            return ((BoundingBox) Handset.get(view, "projection")).getCenterLongitude();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Press, move, release, with 200 ms pauses between them so each arrives as a separate event.
     */
    void drag(int fromX, int toX, int y) throws Exception
    {
        Handset.press(locator, fromX, y);
        Thread.sleep(200);
        Handset.drag(locator, toX, y);
        Thread.sleep(200);
        Handset.release(locator, toX, y);
    }

    /**
     * Counts how many pixels match the colour exactly.
     */
    static int count(int[] pixels, int colour)
    {
        int n = 0;
        for (int pixel : pixels)
            n += pixel == colour ? 1 : 0;
        return n;
    }

    @Test
    public void mapShowsUserAndWaypointsZoomsPansAndFollows() throws Exception
    {
        String[] fixes = new String[8];
        // All eight fixes sit at latitude 51.5, with longitude going from -0.1200 to -0.1207, so
        // each one moves the user west.
        for (int i = 0; i < fixes.length; i++)
            fixes[i] = "51.5000 -0.120" + i;
        Handset.boot(Handset.track(fixes));
        locator = Handset.behindCheck();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        view = (TrackCanvas) Handset.get(map, "mapView");
        LocationTracker tracker = (LocationTracker) Handset.get(locator, "tracker");
        Handset.newWaypoint(locator, "Car", "W 0 06 50", "N 51 30 01");
        Handset.waitFor("the first fix", 5000, () -> tracker.getCurrentPosition() != null);
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE);
        assertSame(Handset.get(map, "mapPanel"), map.getRoot());

        // The user blinks at the centre of the map; the waypoint's icon is drawn.
        int middle = (24 + view.getHeight() / 2) * 240 + 120;
        int[] shot = Handset.screenshot(locator);
        boolean shown = false, hidden = false;
        // Eight shots 200 ms apart, about 1.6 s; the centre pixel must be the user colour in some
        // and not in others.
        for (int i = 0; i < 8; i++, Thread.sleep(200))
        {
            int[] next = Handset.screenshot(locator);
            shown |= next[middle] == USER;
            hidden |= next[middle] != USER;
        }
        assertTrue("the user icon blinks at the centre", shown && hidden);
        // The first shot must hold exactly 256 CAR pixels.
        assertEquals(16 * 16, count(shot, CAR));
        assertEquals("1mi", Handset.get(Handset.get(view, "scaleBar"), "label"));

        // A short drag pans and recentres, and the map still follows the user.
        long before = center();
        drag(120, 60, 150);
        // Dragging from x 120 to 60 moves the view east, so the centre longitude rises.
        assertTrue(center() > before);
        long panned = center();
        // A later fix must move the centre again, which shows the map still follows the user.
        Handset.waitFor("the map to follow", 4000, () -> center() != panned);

        // The arrow keys pan by 10 pixels; FIRE leaves pan mode, and then they don't.
        long keyed = center();
        Handset.keys(locator, map, Canvas.RIGHT);
        // RIGHT moves the centre west, so the longitude falls.
        Handset.waitFor("the key pan", 1000, () -> center() < keyed);
        Handset.keys(locator, map, Canvas.FIRE);
        long idle = center();
        Handset.keys(locator, map, Canvas.RIGHT);
        assertEquals(idle, center());

        // A long drag leaves the user out of view: the map stops following.
        drag(230, 10, 150);
        long away = center();
        Thread.sleep(3000);
        assertEquals(away, center());

        // Zooming in is disabled at the finest scale, zooming out near the poles.
        ToggleButton in = (ToggleButton) Handset.get(map, "zoomInButton");
        ToggleButton out = (ToggleButton) Handset.get(map, "zoomOutButton");
        int taps = 0;
        // Taps zoom-in until it is disabled, capped at 30 taps so the test ends even if it never
        // is.
        for (; in.isSelectable() && taps < 30; taps++)
            tap(in);
        assertTrue(taps > 5 && taps < 30);
        assertTrue(((String) Handset.get(Handset.get(view, "scaleBar"), "label")).endsWith("yds"));
        Object finest = Handset.get(view, "scale");
        tap(in);
        // One more tap at the finest scale must leave the scale unchanged.
        assertEquals(finest, Handset.get(view, "scale"));
        // Same for zoom-out, capped at 60 taps.
        for (taps = 0; out.isSelectable() && taps < 60; taps++)
            tap(out);
        assertTrue(taps > 10 && taps < 60);
        assertTrue(in.isSelectable());
        assertFalse(out.isSelectable());
    }

    /**
     * Taps the button's centre, shifted down by the same 24 pixels used for the screenshot index.
     */
    void tap(ToggleButton button) throws Exception
    {
        IntRect rect = button.getRect();
        Handset.tap(locator, rect.centerX(), 24 + rect.centerY());
    }
}
