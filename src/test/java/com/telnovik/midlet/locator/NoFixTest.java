/*
 * Boots the handset on a track of one fix followed by ten "nofix" readings and waits for that
 * first fix, when the tracker's timeout is 2000. It then waits for the map's dialog to show "Poor
 * GPS Coverage" more than 20 s later, with the timeout now 120000 and the update interval 500.
 * Finally DOWN then FIRE must close the dialog without leaving an arrival alert.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.Label;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Over 20 s without a fix brings up "Poor GPS Coverage"; OK closes it. */
public class NoFixTest
{
    @Test
    public void twentySecondsWithoutAFixBringUpPoorCoverage() throws Exception
    {
        // Eleven readings: one real fix, then ten that give none, so the no-fix stretch follows a
        // known position.
        String[] lines = new String[11];
        lines[0] = "51.5 -0.12";
        for (int i = 1; i < lines.length; i++)
            lines[i] = "nofix";
        Handset.boot(Handset.track(lines));
        Locator locator = Handset.behindCheck();
        MapScreen map = (MapScreen) Handset.get(locator, "mainScreen");
        LocationTracker tracker = (LocationTracker) Handset.get(locator, "tracker");
        Handset.waitFor("the fix", 5000, () -> tracker.getCurrentPosition() != null);
        // The later 20 s check counts from the moment the fix is seen, not from boot.
        long fixed = System.currentTimeMillis();
        assertEquals(2000, tracker.getTimeout());

        Handset.waitFor("the coverage dialog", 35000, () -> Handset.dialog(map) != null);
        assertTrue(System.currentTimeMillis() - fixed > 20000);
        assertEquals("Poor GPS Coverage", ((Label) Handset.get(Handset.dialog(map), "message")).getText());
        assertEquals(120000, tracker.getTimeout());
        assertEquals(500, tracker.getUpdateInterval());

        Thread.sleep(3000); // the last reading is in
        // DOWN then FIRE is the key path the test uses to press OK on the dialog.
        Handset.keys(locator, map, Canvas.DOWN, Canvas.FIRE);
        assertNull(Handset.dialog(map));
        assertNull(Handset.get(map, "arrivalAlert"));
    }
}
