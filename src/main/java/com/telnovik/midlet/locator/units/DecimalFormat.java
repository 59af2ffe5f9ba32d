package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Decimal coordinate format
 */
public class DecimalFormat extends CoordinateFormat {

    //
    // Statics
    //
    private final static String sampleText = "000.00000";

    //
    // Singleton
    //
    private static DecimalFormat instance;

    protected DecimalFormat() {
    }

    public static DecimalFormat getInstance() {
        if (DecimalFormat.instance == null) {
            DecimalFormat.instance = new DecimalFormat();
        }

        return DecimalFormat.instance;
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public String getName() {
        return "Decimal degrees";
    }

    /**
     * Get the longitude label
     */
    public String getLongitudeLabel() {
        return "Longitude";
    }

    /**
     * Get the width needed to display an ordinate
     */
    public int measureWidth(Font font) {
        // Sized for three whole digits and five decimals.
        return font.stringWidth(DecimalFormat.sampleText);
    }

    /**
     * Get the latitude label
     */
    public String getLatitudeLabel() {
        return "Latitude";
    }

    /**
     * Format a coordinate for display
     */
    public String format(long coordinate) {
        String text = FixedMath.format(coordinate);
        // Cuts to five decimals rather than rounding: "12.3456789" becomes "12.34567". The
        // formatted text must hold a point followed by at least five digits.
        return text.substring(0, text.indexOf(".") + 6);
    }

    /**
     * Parse a coordinate
     */
    public long parse(String coordinate) throws Exception {
        Vector numerics = splitNumbers(coordinate);
        // Exactly a whole part and a fraction are required, so "12" alone or "12 30 15" throws.
        if (numerics.size() != 2) {
            throw new Exception ("Bad ordinate format");
        }
        // Any non-number separator acts as the point: "12 5" and "12,5" both give 12.5. A '-'
        // stays with the whole part.
        long value = FixedMath.parse(((String)numerics.elementAt(0)) +
                "." + ((String)numerics.elementAt(1)));

        // Only uppercase W or S negate. A leading '-' as well negates twice.
        if (coordinate.indexOf(WEST) >= 0 ||
                coordinate.indexOf(SOUTH) >= 0) {
            // Cannot be both
            if (coordinate.indexOf(EAST) >= 0 ||
                    coordinate.indexOf(NORTH) >= 0) {
                throw new Exception("Ambiguous hemisphere");
            }
            value = -value;
        }

        return value;
    }

    /**
     * Convert a value in format units to storage format.
     */
    public long toStorage(long coordinate) {
        // Decimal degrees are the storage format, so values pass through unchanged.
        return coordinate;
    }

    /**
     * Convert a value from storage format to format units.
     */
    public long fromStorage(long coordinate) {
        return coordinate;
    }

}
