/*
 * Keeps a fixed set of labelled screen fields as shared static instances and rewrites their text
 * from trip data. updateFromTrip is the entry point: it checks which parts of the trip are known
 * and calls the current-position, trip and destination updaters. Each updater reads the distance
 * unit from AppPreferences and passes raw fixed-point values to small formatters, which write
 * strings into the shared fields. A field whose source data is missing keeps its previous text.
 * updateFromTrip is synchronized on the class, while getLabel and getValue are read without
 * locking.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.telnovik.midlet.locator.units.Unit;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a field on the screen, with a label and value.
 */
public class DisplayField
{
    /**
     * Private, so the only instances are the static fields declared at the end; the label starts
     * from the given caption and the value stays null until an update writes it.
     */
    private DisplayField(String s)
    { label = s; }
    
    public void setLabel(String s)
    { label = s; }

    public String getLabel()
    { return label; }

    public void setValue(String s)
    { value = s; }
    
    public String getValue()
    { return value; }

    /**
     * Updates all displayed fields based on the latest trip data.
     * @param trip Current trip data.
     */
    public static synchronized void updateFromTrip(GpsTripData trip)
    {
        // The three groups are updated independently; a group whose data is absent is skipped, not
        // cleared, so its fields keep whatever they last showed.
        if (trip.hasCurrentPosition())
            updateCurrentFields(trip);
        if (trip.hasStartPosition())
            updateTripFields(trip);
        if (trip.hasDestination())
            updateDestinationFields(trip);
    }

    private static void updateCurrentFields(GpsTripData trip)
    {
        // The unit is read again on every update, so a changed preference takes effect on the next
        // call with no extra wiring.
        Unit units = AppPreferences.getInstance().getDistanceUnit();
        GeoPosition pos = trip.getCurrentPosition();

        updateCoordinates(pos);

        updateAltitudeText(pos, units);
        updateAccuracy(pos, units);

        // Speed and heading are optional in a position; when one is missing its field keeps its
        // previous value.
        if (pos.hasSpeed())
            formatWhole(pos.getEncodedSpeed(), units, speed);
        if (pos.hasTravelDirection())
            formatHeading(pos.getTravelDirection(), heading);
    }

    private static void updateTripFields(GpsTripData trip)
    {
        Unit units = AppPreferences.getInstance().getDistanceUnit();
        // Distances go through formatTruncated and speeds through formatWhole, so trip and direct
        // show at most four characters plus the unit symbol, while average speed shows only the
        // integer part.
        formatTruncated(trip.getDistance(), units, DisplayField.trip);
        formatTruncated(trip.getStraightDistance(), units, DisplayField.direct);
        formatWhole(trip.getAverageSpeed(), units, DisplayField.averageSpeed);
    }

    /**
     * Updates all destination-related fields.
     * @param trip Current trip data.
     */
    private static void updateDestinationFields(GpsTripData trip)
    {
        Unit units = AppPreferences.getInstance().getDistanceUnit();
        // The destination's name goes into the label of the destination field, not its value.
        destination.setLabel(trip.getDestinationName());
        formatTruncated(trip.getDistanceToDestination(), units,
                DisplayField.distanceToDest);
        formatHeading(trip.getBearing(), DisplayField.bearing);
        formatWhole(trip.getSpeed(), units, DisplayField.velocityMadeGood);
        // A negative time to destination makes formatDuration show EMPTY_VALUE.
        formatDuration(trip.getTimeToDestination(), enRouteTime);
        formatArrivalTime(trip.getArrivalTime());
    }

    private static void updateCoordinates(GeoPosition pos)
    {
        String s;
        CoordinateFormat coords =
                AppPreferences.getInstance().getCoordFormat();
        
        // The hemisphere goes into the label and the formatter only sees the magnitude, so a
        // negative longitude shows as its absolute value with label W; zero counts as E. Latitude
        // works the same way with S and N.
        long lon = pos.getEncodedLongitude();
        s = coords.format(FixedMath.abs(lon));
        eastWest.setValue(s);
        eastWest.setLabel(lon < 0 ? "W" : "E");

        long lat = pos.getEncodedLatitude();
        s = coords.format(FixedMath.abs(lat));
        northSouth.setValue(s);
        northSouth.setLabel(lat < 0 ? "S" : "N");
    }
    
    private static void updateAltitudeText(GeoPosition pos, Unit units)
    {
        String s;
        
        if (pos.hasAltitude())
        {
            // Altitude is converted by the unit and shown as a whole number followed by the unit's
            // small symbol; without altitude the field shows EMPTY_VALUE.
            int n = units.toPlainInt(pos.getAltitude());
            s = Integer.toString(n) + units.getSmallSymbol();
        }
        else
            s = EMPTY_VALUE;

        altitude.setValue(s);
    }

    private static void updateAccuracy(GeoPosition pos, Unit units)
    {
        int n;
        String s;
        
        // Accuracy is shown in metres with an m suffix whatever unit is selected; the units
        // argument is not read here.
        n = pos.getLatLonAccuracy();
        s = Integer.toString(n) + "m";
        accuracy.setValue(s);
    }

    private static void formatTruncated(long distance, Unit units, DisplayField field)
    {
        // Keeps the first four characters of the formatted major-unit value and drops a trailing
        // dot. If the text is 12.345 it becomes 12.3, and 123.45 becomes 123. A value with five or
        // more integer digits keeps only its first four.
        String v = FixedMath.format(units.toMajor(distance));
        v = v.substring(0, Math.min(4, v.length()));
        if (v.endsWith("."))
            v = v.substring(0, v.length()-1);
        v += units.getSymbol();
        field.setValue(v);
    }
    
    private static void formatWhole(long speed, Unit units, DisplayField field)
    {
        String s;
        int i;
        s = FixedMath.format(units.toMajor(speed));
        // Cuts the text at the first dot, so 57.8 shows as 57: the value is truncated, not
        // rounded. Text with no dot, or with the dot at index 0, is kept whole.
        i = s.indexOf(".");
        if (i > 0)
            s = s.substring(0, i);
        s += units.getSpeedSymbol();
        field.setValue(s);
    }
    
    private static void formatHeading(int heading, DisplayField field)
    {
        String s;
        
        // The integer is padded to three characters with padLeft and followed by a degree sign, so
        // headings line up in width.
        s = Integer.toString(heading);
        s = GeoUtils.padLeft(s, 3);
        s += "\u00b0";
        field.setValue(s);
    }
    
    public static void formatDuration(long duration, DisplayField field)
    {
        String v;
        
        // The duration is in hours; a negative one shows EMPTY_VALUE.
        if (duration >= 0)
        {
            // Splits fixed-point hours into days, hours, minutes and seconds with roundHalfDown;
            // each later part is taken from what is left after the earlier parts are subtracted.
            // For 2.25 hours, days is 0, hours 2, minutes 15 and seconds 0.
            final long days = FixedMath.roundHalfDown(
                            FixedMath.divide(duration, HOURS_PER_DAY));
            duration -= FixedMath.multiply(days, HOURS_PER_DAY);
            final long hours = FixedMath.roundHalfDown(duration);
            final long minutes = FixedMath.roundHalfDown(
                            FixedMath.multiply(duration - hours, MINUTES_PER_HOUR));
            final long seconds = FixedMath.roundHalfDown(
                            FixedMath.multiply(duration - hours -
                            FixedMath.divide(minutes, MINUTES_PER_HOUR),
                            SECONDS_PER_HOUR));

            final int d = (int)FixedMath.roundToInt(days);
            final int h = (int)FixedMath.roundToInt(hours);
            final int m = (int)FixedMath.roundToInt(minutes);
            final int s = (int)FixedMath.roundToInt(seconds);

            // From one day up only days and hours are shown, for example 1dy,2hrs for 26.25 hours.
            // Below one day the output is h:m:s, with each part padded to two characters.
            if (d > 0)
            {
                v = Integer.toString(d) + (d > 1 ? "dys" : "dy");
                v += "," + Integer.toString(h) + (h != 1 ? "hrs" : "hr");
            }
            else
            {
                v = GeoUtils.padLeft(Integer.toString(h), 2) + ":";
                v += GeoUtils.padLeft(Integer.toString(m), 2) + ":";
                v += GeoUtils.padLeft(Integer.toString(s), 2);
            }
        }
        else
        {
            v = EMPTY_VALUE;
        }

        field.setValue(v);
    }

    private static void formatArrivalTime(long timestamp)
    {
        String v;
        int h, m, amPm;
        
        // A timestamp of zero or less means no arrival time is known and shows EMPTY_VALUE.
        if (timestamp > 0)
        {
            Calendar t = Calendar.getInstance();
            t.setTime(new Date(timestamp));
            // Whole days from now, truncated toward zero. A time in the past or less than 24 hours
            // ahead counts as 0 and shows the clock time; 1 to 6 days shows the weekday; 7 or more
            // shows the date.
            final int daysFromNow = (int)((timestamp - System.currentTimeMillis()) / DAY_MS);
            if (daysFromNow < 1)
            {
                /* Today - show time */
                h = t.get(Calendar.HOUR_OF_DAY);
                m = t.get(Calendar.MINUTE);
                v = GeoUtils.padLeft(Integer.toString(h), 2) + ":";
                v += GeoUtils.padLeft(Integer.toString(m), 2);
            }
            else if (daysFromNow < 7)
            {
                /* This week - show day name */
                int d = t.get(Calendar.DAY_OF_WEEK) - 1;
                h = t.get(Calendar.HOUR);
                amPm = t.get(Calendar.AM_PM);
                // DAY_OF_WEEK counts from Sunday as 1, so after the subtraction d indexes
                // DAY_NAMES directly. The hour is the 12-hour HOUR field with am when AM_PM is 0,
                // so Tuesday 15:00 shows Tue,3pm.
                v = DAY_NAMES[d] + "," + h + (amPm == 0 ? "am" : "pm");
            }
            else
            {
                /* Any other day - absolute date */
                int day = t.get(Calendar.DAY_OF_MONTH);
                // MONTH is zero-based, hence the +1; the date is printed as day/month/year with no
                // padding.
                int month = t.get(Calendar.MONTH) + 1;
                int year = t.get(Calendar.YEAR);
                v = day + "/" + month + "/" + year;
            }
        }
        else
            v = EMPTY_VALUE;
        
        arrivalTime.setValue(v);
    }
    
    private String label;
    private String value;
    /**
     * Shared instances read by the display widgets. The strings are initial captions; eastWest,
     * northSouth and destination have their labels replaced on each update.
     */
    public static final DisplayField eastWest = new DisplayField("EW");
    public static final DisplayField northSouth = new DisplayField("NS");
    public static final DisplayField altitude = new DisplayField("ALT");
    public static final DisplayField speed = new DisplayField("SPD");
    public static final DisplayField heading = new DisplayField("HDG");
    public static final DisplayField accuracy = new DisplayField("ACC");

    public static final DisplayField trip = new DisplayField("Trip");
    public static final DisplayField direct = new DisplayField("Direct");
    public static final DisplayField averageSpeed = new DisplayField("Av. Spd");
    public static final DisplayField duration = new DisplayField("Duration");
    
    public static final DisplayField destination = new DisplayField("Destination");
    public static final DisplayField distanceToDest = new DisplayField("DST");
    public static final DisplayField bearing = new DisplayField("BRG");
    public static final DisplayField velocityMadeGood = new DisplayField("VMG");
    public static final DisplayField enRouteTime = new DisplayField("ETE");
    public static final DisplayField arrivalTime = new DisplayField("ETA");

    /**
     * 24 in fixed point, used to turn hours into days; exact, unlike 1/24.
     */
    private static final long HOURS_PER_DAY = FixedMath.fromInt(24);
    /**
     * Fixed-point factors used by formatDuration to turn fractions of an hour into minutes and
     * seconds.
     */
    private static final long MINUTES_PER_HOUR = FixedMath.parse("60");
    private static final long SECONDS_PER_HOUR = FixedMath.parse("3600");
    /**
     * Milliseconds in one day, used to count whole days until arrival.
     */
    private static final long DAY_MS = 86400000;
    private static final String[] DAY_NAMES =
            new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    /**
     * Shown wherever a value is unknown or negative.
     */
    private static final String EMPTY_VALUE = "-----";
}
