/*
 * Writes a start time six days back into the "Track" store, then starts a Locator. The test checks
 * that no main screen is built and that the splash stays current while a new Label scrolls left
 * across it. Tapping the exit button ends the MIDlet and stops the scrolling.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.geom.IntRect;
import com.telnovik.midlet.gui.Label;
import com.telnovik.midlet.gui.MainCanvas;
import com.telnovik.midlet.gui.ToggleButton;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A trial started six days ago. */
public class ExpiredTrialTest
{
    @Test
    public void expiredTrialScrollsALineOverTheSplashAndItsExitButtonEndsTheMidlet() throws Exception
    {
        Handset.boot(null);
        RecordDatabase store = new RecordDatabase("Track", RecordDatabase.MODE_WRITE);
        // 6 × 86,400,000 ms is six days.
        store.writeRecord(new String[] { Long.toString(System.currentTimeMillis() - 6 * 86400000L) });
        store.close();

        Exception[] thrown = new Exception[1];
        Locator locator = Handset.start(thrown);
        // behindCheck instead expects start to end in a NumberFormatException.
        assertNull("no copy-protection check is reached", thrown[0]);
        assertNull(Handset.get(locator, "mainScreen"));
        MainCanvas splash = (MainCanvas) Handset.current(locator);
        assertSame(Handset.get(locator, "splash"), splash);

        Vector children = (Vector) Handset.get(splash.getRoot(), "children");
        int before = children.size();
        // The lambda reads the live Vector, so it sees the Label when it is added.
        Handset.waitFor("the line", 2000, () -> children.size() == before + 1);
        Label line = (Label) children.lastElement();
        int x = line.getX();
        Handset.waitFor("the line to scroll", 2000, () -> line.getX() < x - 5);

        IntRect exit = ((ToggleButton) Handset.get(locator, "exitButton")).getRect();
        // A tap at the centre of the exit button's rectangle.
        Handset.tap(locator, exit.centerX(), exit.centerY());
        Handset.waitFor("the MIDlet to end", 2000, () -> MIDletBridge.getMIDletContext(locator) == null);
        int stopped = line.getX();
        // If the line still moved after the MIDlet ended, 300 ms would change its x.
        Thread.sleep(300);
        assertTrue("the line stops with the MIDlet", line.getX() == stopped);
    }
}
