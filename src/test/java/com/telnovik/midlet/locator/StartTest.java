/*
 * Boots with an empty record store and starts the app, capturing the exception that stops
 * start-up. It checks that the exception's trace passes through checkAppProperty and that no main
 * screen was built. The splash canvas must be current and carry a label reading "v1.0.0 (trial)",
 * and the Track store must now hold one record with a time from this run.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.Label;
import com.telnovik.midlet.gui.MainCanvas;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The first start on an empty record store. */
public class StartTest
{
    @Test
    public void firstStartShowsSplashKeepsTrialStartAndStopsAtCopyProtection() throws Exception
    {
        Handset.boot(null);
        long before = System.currentTimeMillis();
        // A one-element array lets Handset.start hand back the exception thrown during start-up.
        Exception[] thrown = new Exception[1];
        Locator locator = Handset.start(thrown);

        boolean atCheck = false;
        // Every frame is scanned, not just the top one, so the check holds however deep below
        // checkAppProperty the throw happens.
        for (StackTraceElement frame : thrown[0].getStackTrace())
            atCheck |= frame.getMethodName().equals("checkAppProperty");
        assertTrue("stopped at the copy-protection check", atCheck);
        assertNull(Handset.get(locator, "mainScreen"));

        MainCanvas splash = (MainCanvas) Handset.current(locator);
        assertSame(Handset.get(locator, "splash"), splash);
        // Reads the splash root's children vector directly, since the version label is found by
        // type and text, not by a field.
        Vector children = (Vector) Handset.get(splash.getRoot(), "children");
        boolean labelled = false;
        for (int i = 0; i < children.size(); i++)
            labelled |= children.elementAt(i) instanceof Label
                && "v1.0.0 (trial)".equals(((Label) children.elementAt(i)).getText());
        assertTrue("version label", labelled);

        RecordDatabase track = new RecordDatabase("Track", RecordDatabase.MODE_READ);
        long firstRun = Long.parseLong(track.readRecord()[0]);
        assertTrue(firstRun >= before && firstRun <= System.currentTimeMillis());
        // Exactly one record is kept: the first-run time.
        assertEquals(false, track.hasMoreRecords());
    }
}
