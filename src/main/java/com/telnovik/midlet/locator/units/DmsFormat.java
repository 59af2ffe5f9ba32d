package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.GeoUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * DMS Coordinate Format
 */
public class DmsFormat extends CoordinateFormat {

    //
    // Statics
    //
    private final static String sampleText = "000\u00B0 00\' 00.000\"";

    //
    // Singleton
    //
    private static DmsFormat instance;

    protected DmsFormat() {
    }

    public static DmsFormat getInstance() {
        if (DmsFormat.instance == null) {
            DmsFormat.instance = new DmsFormat();
        }

        return DmsFormat.instance;
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public String getName() {
        return "Deg, Min, Sec";
    }

    /**
     * Get the longitude label
     */
    public String getLongitudeLabel() {
        return "Longitude [dd mm ss]";
    }

    /**
     * Get the latitude label
     */
    public String getLatitudeLabel() {
        return "Latitude [dd mm ss]";
    }

    /**
     * Get the width needed to display an ordinate
     */
    public int measureWidth(Font font) {
        // Sized for three-digit degrees, the widest value expected.
        return font.stringWidth(DmsFormat.sampleText);
    }

    /**
     * Format a coordinate for display
     */
    public String format(long coordinate) {
        String text = "";

        // The sign is taken before the absolute value is used. formatLongitude and formatLatitude
        // pass a non-negative value, so no '-' appears through them.
        String sign = (coordinate < 0) ? "-" : "";
        coordinate = FixedMath.abs(coordinate);
        long coord = FixedMath.roundHalfDown(coordinate);
        text = sign +
                Integer.toString((int)FixedMath.roundToInt(coord)) + "\u00B0 ";

        // The max with zero keeps the remainder non-negative if the rounded whole part came out
        // above the value. 12.5 degrees gives 12° and 0.5 × 60 = 30 minutes.
        coordinate = FixedMath.multiply(FixedMath.max(coordinate - coord, 0),
                FixedMath.fromInt(60));
        coord = FixedMath.roundHalfDown(FixedMath.roundAtDigits(coordinate, 2));
        text += GeoUtils.padLeft(Integer.toString(
                (int)FixedMath.roundToInt(coord)), 2) + "\' ";

        coordinate = FixedMath.multiply(FixedMath.max(coordinate - coord, 0),
                FixedMath.fromInt(60));
        coord = FixedMath.roundHalfDown(FixedMath.roundAtDigits(coordinate, 3));
        text += GeoUtils.padLeft(Integer.toString(
                (int)FixedMath.roundToInt(coord)), 2) + ".";

        // The fraction of a second is shown as thousandths: 0.25 s becomes 250, padded to three
        // digits.
        coordinate = FixedMath.multiply(FixedMath.max(coordinate - coord, 0),
                FixedMath.fromInt(1000));
        FixedMath.roundHalfDown(coordinate);
        text += GeoUtils.padLeft(Integer.toString(
                (int)FixedMath.roundToInt(coordinate)), 3) + "\"";

        return text;
    }

    /**
     * Parse a coordinate
     */
    public long parse(String coordinate) throws Exception {
        // Empty input yields no fields and parses as 0.
        long value = 0;
        String numeric1 = null;

        // First, extract numbers and signs
        Vector numerics = splitNumbers(coordinate);

        // Compose the value from the magnitudes of all fields
        int count = numerics.size();
        // Fields are degrees, minutes, seconds, then thousandths of a second; '.' is a separator,
        // so "30.250" becomes 30 and 250.
        if (count > 0) {
            numeric1 = (String)numerics.elementAt(0);
            long degrees = FixedMath.parse(numeric1);
            value += FixedMath.abs(degrees);
        }
        if (count > 1) {
            value += FixedMath.divide(
                    FixedMath.parse((String)numerics.elementAt(1)),
                    FixedMath.fromInt(60L));
        }
        if (count > 2) {
            value += FixedMath.divide(
                    FixedMath.parse((String)numerics.elementAt(2)),
                    FixedMath.fromInt(60L * 60L));
        }
        // 250 / 3,600,000 degree is 0.25 s.
        if (count > 3) {
            value += FixedMath.divide(
                    FixedMath.parse((String)numerics.elementAt(3)),
                    FixedMath.fromInt(60L * 60L * 1000L));
        }

        // Make the whole value negative if the degrees carry a sign
        if (numeric1 != null) {
            // The sign is read from the text, not the parsed value, so "-0 30" still gives -0.5.
            if (numeric1.charAt(0) == '-') {
                value = -value;
            }
        }

        // Apply sign if it is a hemisphere value
        if (coordinate.indexOf(WEST) >= 0 ||
                coordinate.indexOf(SOUTH) >= 0) {
            // Cannot be both
            if (coordinate.indexOf(EAST) >= 0 ||
                    coordinate.indexOf(NORTH) >= 0) {
                throw new Exception("Ambiguous hemisphere");
            }
            // Only uppercase W or S count. A leading '-' together with W or S negates twice.
            value = -value;
        }

        return value;
    }

    /**
     * Convert a value in format units to storage format.
     */
    public long toStorage(long coordinate) {
        // Storage already holds degrees, so no conversion is needed.
        return coordinate;
    }

    /**
     * Convert a value from storage format to format units.
     */
    public long fromStorage(long coordinate) {
        return coordinate;
    }

}
