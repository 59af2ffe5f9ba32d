/*
 * Exercises RecordDatabase directly: a write-mode session writes rows and close ends it, and a
 * read-mode session returns the rows in order. Fields holding letters, commas or empty strings,
 * and null fields, must read back unchanged. Reopening for write must replace earlier content,
 * every row must keep one field count, and a database opened for reading must refuse writes.
 */
package com.telnovik.midlet.locator;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The record store rules that every kept setting rests on. */
public class RecordDatabaseTest
{
    @BeforeClass
    public static void boot()
    {
        // No track is needed; these tests use only the record stores.
        Handset.boot(null);
    }

    /**
     * Writes one row, closes, reopens for reading and asserts that this row is the only one, so
     * any leftover or extra row fails the caller.
     */
    static String[] roundTrip(String store, String[] fields) throws Exception
    {
        RecordDatabase db = new RecordDatabase(store, RecordDatabase.MODE_WRITE);
        db.writeRecord(fields);
        db.close();
        db = new RecordDatabase(store, RecordDatabase.MODE_READ);
        String[] read = db.readRecord();
        assertFalse(db.hasMoreRecords());
        db.close();
        return read;
    }

    @Test
    public void fieldsHoldingTheSeparatorAndNullsComeBackWhole() throws Exception
    {
        assertArrayEquals(new String[] { "Distance", "12.5" }, roundTrip("t1", new String[] { "Distance", "12.5" }));
        // 'A' and 'B' occur in the fields, so 'C' separates them.
        String[] awkward = { "ABBA", "A,B", "" };
        // A copy is written, so the expected array stays intact even if writeRecord alters what it
        // is given.
        assertArrayEquals(awkward, roundTrip("t2", awkward.clone()));
        // A null field reads back as null, not as an empty string.
        assertArrayEquals(new String[] { "Home", null }, roundTrip("t3", new String[] { "Home", null }));
    }

    @Test
    public void writingReplacesTheStoreAndKeepsOneFieldCount() throws Exception
    {
        // Seeds t4 with a row, so the next write session shows that writing replaces the old
        // content rather than appending to it.
        roundTrip("t4", new String[] { "old", "1" });
        RecordDatabase db = new RecordDatabase("t4", RecordDatabase.MODE_WRITE);
        db.writeRecord(new String[] { "a", "1" });
        db.writeRecord(new String[] { "b", "2" });
        try
        {
            // A one-field row after two-field rows is rejected with this exact message.
            db.writeRecord(new String[] { "c" });
            fail("a row with another field count");
        }
        catch (Exception expected)
        {
            assertEquals("Inconsistent number of fields", expected.getMessage());
        }
        db.close();

        // Only the two good rows are in the store; the rejected one was never added.
        db = new RecordDatabase("t4", RecordDatabase.MODE_READ);
        assertArrayEquals(new String[] { "a", "1" }, db.readRecord());
        assertArrayEquals(new String[] { "b", "2" }, db.readRecord());
        assertFalse(db.hasMoreRecords());
        try
        {
            db.writeRecord(new String[] { "c", "3" });
            fail("written while open for reading");
        }
        catch (Exception expected)
        {
            // Read mode refuses writes.
        }
        db.close();
    }
}
