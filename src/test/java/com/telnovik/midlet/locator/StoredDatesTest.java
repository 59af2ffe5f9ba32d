/*
 * Writes dates straight into the Track and PrevPos stores and calls TrialChecker.isTrialExpired
 * and LocationTracker.checkPreviousPosition to check a five-day rule. A date four days old passes
 * and is left alone. A date six days old makes the check report true and rewrites the stored date
 * as -1, and later calls keep reporting true.
 */
package com.telnovik.midlet.locator;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The trial's expiry and the previous position's staleness: both five days from a stored date. */
public class StoredDatesTest
{
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    @BeforeClass
    public static void boot()
    {
        Handset.boot(null);
    }

    /**
     * Replaces the named store's content with one row of one field, the date in decimal text.
     */
    static void store(String name, long date) throws Exception
    {
        RecordDatabase db = new RecordDatabase(name, RecordDatabase.MODE_WRITE);
        db.writeRecord(new String[] { Long.toString(date) });
        db.close();
    }

    /**
     * Reads the first field of the first row back as a long.
     */
    static long stored(String name) throws Exception
    {
        RecordDatabase db = new RecordDatabase(name, RecordDatabase.MODE_READ);
        long date = Long.parseLong(db.readRecord()[0]);
        db.close();
        return date;
    }

    @Test
    public void trialRunsFiveDaysFromTheFirstRunAndStaysExpired() throws Exception
    {
        assertFalse(TrialChecker.isTrialExpired());
        // The date recorded by the first call must stay the same on the next call.
        long first = stored("Track");
        assertFalse(TrialChecker.isTrialExpired());
        assertEquals(first, stored("Track"));

        store("Track", System.currentTimeMillis() - 4 * DAY);
        assertFalse(TrialChecker.isTrialExpired());
        store("Track", System.currentTimeMillis() - 6 * DAY);
        assertTrue(TrialChecker.isTrialExpired());
        // The date is replaced by -1 once expiry is found.
        assertEquals(-1, stored("Track"));
        assertTrue("a clock set back doesn't revive it", TrialChecker.isTrialExpired());
    }

    @Test
    public void previousPositionIsStaleAfterFiveDaysAndStaysStale() throws Exception
    {
        long before = System.currentTimeMillis();
        // With no stored date, the check writes the current time and reports the position as
        // fresh.
        assertFalse(LocationTracker.checkPreviousPosition());
        assertTrue(stored("PrevPos") >= before);

        long recent = System.currentTimeMillis() - 4 * DAY;
        store("PrevPos", recent);
        assertFalse(LocationTracker.checkPreviousPosition());
        // A fresh date is left as it was, not refreshed to now.
        assertEquals(recent, stored("PrevPos"));

        store("PrevPos", System.currentTimeMillis() - 6 * DAY);
        assertTrue(LocationTracker.checkPreviousPosition());
        assertEquals(-1, stored("PrevPos"));
        assertTrue(LocationTracker.checkPreviousPosition());
    }
}
