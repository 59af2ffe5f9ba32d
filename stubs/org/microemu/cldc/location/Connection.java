/*
 * Stand-in for the phone's GPS behind location://. MicroEmulator opens a URL scheme X through the
 * class org.microemu.cldc.X.Connection; this one feeds the readings of a track file named by the
 * system property location.track. Not packed into the MIDlet's JAR.
 */
package org.microemu.cldc.location;

import com.motorola.location.AggregatePosition;
import com.motorola.location.PositionListener;
import com.motorola.location.PositionSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.ClosedConnection;

/**
 * Each line of the track file is one reading: latitude and longitude in decimal degrees, then
 * optionally altitude and accuracy in metres; the line "nofix" is a reading without a fix.
 */
public class Connection implements ClosedConnection, PositionSource
{
    public static final String TRACK_PROPERTY = "location.track";

    private static final String NO_FIX = "nofix";
    private static final long DELIVERY_DELAY_MS = 50;

    private final Vector listeners = new Vector();
    private BufferedReader track;
    private Timer deliveries;
    private int status = 0;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        String file = System.getProperty(TRACK_PROPERTY);
        if (file == null)
            throw new ConnectionNotFoundException("No track file named by " + TRACK_PROPERTY);
        Connection source = new Connection();
        source.track = new BufferedReader(new FileReader(file));
        source.deliveries = new Timer(true);
        return source;
    }

    public void addPositionListener(PositionListener listener)
    {
        listeners.addElement(listener);
    }

    public void removePositionListener(PositionListener listener)
    {
        listeners.removeElement(listener);
    }

    /** Hands the next line to the listeners a moment later, on the delivery thread. */
    public synchronized void generatePosition(int interval, int samples, int timeout)
    {
        final String line;
        try
        {
            line = track == null ? null : track.readLine();
        }
        catch (IOException e)
        {
            return;
        }
        if (line == null)
            return;
        deliveries.schedule(new TimerTask()
        {
            public void run()
            {
                deliver(new Reading(line.trim()));
            }
        }, DELIVERY_DELAY_MS);
    }

    private void deliver(Reading reading)
    {
        status = reading.hasLatLon() ? 0 : 1;
        Object[] targets;
        synchronized (listeners)
        {
            targets = new Object[listeners.size()];
            listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++)
            ((PositionListener) targets[i]).newPosition(reading);
    }

    public int getStatus()
    {
        return status;
    }

    public synchronized void close()
    {
        listeners.removeAllElements();
        if (deliveries != null)
            deliveries.cancel();
        try
        {
            if (track != null)
                track.close();
        }
        catch (IOException e)
        {
            // Nothing more to read either way.
        }
        track = null;
    }

    /** One line of the track file, with raw coordinates in 100,000ths of a minute. */
    static class Reading implements AggregatePosition
    {
        private static final double RAW_PER_DEGREE = 60 * 100000.0;
        private static final int MISSING = Integer.MIN_VALUE;

        private int latitude = MISSING;
        private int longitude = MISSING;
        private int altitude = MISSING;
        private int accuracy = MISSING;

        Reading(String line)
        {
            if (line.equalsIgnoreCase(NO_FIX))
                return;
            String[] fields = line.split("[,\\s]+");
            latitude = (int) Math.round(Double.parseDouble(fields[0]) * RAW_PER_DEGREE);
            longitude = (int) Math.round(Double.parseDouble(fields[1]) * RAW_PER_DEGREE);
            if (fields.length > 2)
                altitude = (int) Math.round(Double.parseDouble(fields[2]));
            if (fields.length > 3)
                accuracy = (int) Math.round(Double.parseDouble(fields[3]));
        }

        public boolean hasLatLon() { return latitude != MISSING && longitude != MISSING; }
        public int getLatitude() { return latitude; }
        public int getLongitude() { return longitude; }
        public int getLatLonAccuracy() { return accuracy; }
        public boolean hasAltitude() { return altitude != MISSING; }
        public int getAltitude() { return altitude; }
        public boolean hasSpeed() { return false; }
        public int getSpeed() { return MISSING; }
        public boolean hasTravelDirection() { return false; }
        public int getTravelDirection() { return MISSING; }
        public boolean hasPointingDirection() { return false; }
        public int getPointingDirection() { return MISSING; }
    }
}
