/*
 * On the map, a key path brings up the gpsParametersButton area. A tap there does nothing on its
 * own, but while FIRE is held it opens GpsParametersForm with its current values. Applying new
 * values returns to the map and sets the tracker's interval, sample count and timeout.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.gui.Widget;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** FIRE held and a tap at the map's bottom left open the GPS parameters. */
public class GpsParametersTest
{
    @Test
    public void fireAndTapOpenTheParametersWhichApplyToTheTracker() throws Exception
    {
        Locator locator = Handset.onMap();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        LocationTracker tracker = (LocationTracker) Handset.get(locator, "tracker");
        Handset.keys(locator, map, Canvas.GAME_A, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE);
        IntRect area = ((Widget) Handset.get(map, "gpsParametersButton")).getRect();
        int x = area.centerX();
        // The button's rectangle is relative to the root, so the root's y is added to get the
        // screen y.
        int y = map.getRoot().getY() + area.centerY();

        // MicroEmulator reports FIRE until the key event after its release.
        Handset.keys(locator, map, Canvas.LEFT);
        Handset.tap(locator, x, y);
        assertSame("a tap alone does nothing", map, Handset.current(locator));

        // The key is pressed and not released, so FIRE is held during the tap.
        Handset.holdKey(locator, map, Canvas.FIRE, true);
        Handset.tap(locator, x, y);
        Handset.holdKey(locator, map, Canvas.FIRE, false);
        GpsParametersForm form = (GpsParametersForm) Handset.current(locator);
        assertEquals("Flags: 001", form.getTitle());
        assertEquals("500", form.accuracyField.getString());
        assertEquals("0", form.ageField.getString());
        assertEquals("2000", form.timeoutField.getString());

        form.accuracyField.setString("1000");
        form.ageField.setString("3");
        form.timeoutField.setString("5000");
        // Apply maps accuracy to the update interval, age to the sample count and timeout to the
        // timeout, as the asserts below show.
        locator.commandAction(GpsParametersForm.applyCommand, form);
        assertSame(map, Handset.current(locator));
        assertEquals(1000, tracker.getUpdateInterval());
        assertEquals(3, tracker.getSampleCount());
        assertEquals(5000, tracker.getTimeout());
    }
}
