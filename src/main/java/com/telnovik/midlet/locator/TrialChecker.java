package com.telnovik.midlet.locator;

import javax.microedition.io.Connector;

/**
 * Trial period expiration monitor. The trial starts with the first
 * execution and its start time is kept in the record store; once the
 * trial has expired the stored value is set to -1 so it stays expired.
 */
public class TrialChecker
{
    /**
     * The result starts as true, so a failure before the record is read reports the trial as
     * expired. A failure during the rewrite keeps the result already computed.
     */
    public static boolean isTrialExpired()
    {
        long nowMs = System.currentTimeMillis(); /* now */
        long trialStartMs = -1;                  /* unknown */
        boolean trialExpired = true;             /* disabled by default */

        /* Check for expiration */
        try
        {
            RecordDatabase storedStartMs = new RecordDatabase(STORE_NAME, Connector.READ);
            
            if (storedStartMs.hasMoreRecords())
            {
                trialStartMs = Long.parseLong(storedStartMs.readRecord()[0]);
                // A negative stored value counts as expired. Storing -1 afterwards keeps it
                // expired even if the clock is set back.
                trialExpired = (nowMs > trialStartMs + TRIAL_PERIOD_MS
                                || trialStartMs < 0);
                if (trialExpired)
                    trialStartMs = -1;
            }
            else
            {
                /* First installation */
                trialStartMs = nowMs;
                trialExpired = false;
            }
            
            storedStartMs.close();
            
            /* Update storage */
            storedStartMs = new RecordDatabase(STORE_NAME, Connector.WRITE);
            String recordContents[] = { Long.toString(trialStartMs) };
            storedStartMs.writeRecord(recordContents);
            storedStartMs.close();
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
                
        return trialExpired;
    }

    /**
     * 5 days x 24 h x 3600 s x 1000 ms = 432000000.
     */
    private static final long TRIAL_PERIOD_MS = 432000000L; /* 5 days */
    private static final String STORE_NAME = "Track";
}
