package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Abstract coordinate format
 */
public abstract class CoordinateFormat {

    //
    // Statics
    //
    protected final static char EAST = 'E';
    protected final static char WEST = 'W';
    protected final static char NORTH = 'N';
    protected final static char SOUTH = 'S';

    /**
     * The names array and map below read these fields, so they must stay declared first.
     */
    public final static DecimalFormat DECIMAL = DecimalFormat.getInstance();
    public final static DmsFormat DMS = DmsFormat.getInstance();
    public final static MotorolaFormat MOTOROLA = MotorolaFormat.getInstance();

    /**
     * Motorola is neither listed nor registered, so forName returns null for its name.
     */
    private static final String[] names = new String[] {
        CoordinateFormat.DMS.getName(), CoordinateFormat.DECIMAL.getName()
    };

    private static Hashtable byName = new Hashtable();

    static {
        CoordinateFormat.byName.put(CoordinateFormat.DECIMAL.getName(),
                CoordinateFormat.DECIMAL);
        CoordinateFormat.byName.put(CoordinateFormat.DMS.getName(),
                CoordinateFormat.DMS);
    }

    /**
     * Get the format names
     */
    public static String[] getNames() {
        return CoordinateFormat.names;
    }

    /**
     * Get format by name
     */
    public static CoordinateFormat forName(String name) {
        return (CoordinateFormat)CoordinateFormat.byName.get(name);
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public abstract String getName();

    /**
     * Get the longitude label
     */
    public abstract String getLongitudeLabel();

    /**
     * Get the latitude label
     */
    public abstract String getLatitudeLabel();

    /**
     * Measure the required display area
     */
    public abstract int measureWidth(Font font);

    /**
     * Format a longitude for display
     */
    public String formatLongitude(long coordinate) {
        // Zero gets E. format always receives a non-negative value, with the hemisphere given by
        // the letter.
        String sign = (coordinate < 0) ? "W" : "E";
        return sign + " " + format(FixedMath.abs(coordinate));
    }

    /**
     * Format a latitude for display
     */
    public String formatLatitude(long coordinate) {
        // Zero gets N.
        String sign = (coordinate < 0) ? "S" : "N";
        return sign + " " + format(FixedMath.abs(coordinate));
    }

    /**
     * Format a coordinate for display
     */
    public abstract String format(long coordinate);

    /**
     * Parse a coordinate
     */
    public abstract long parse(String coordinate) throws Exception;

    /**
     * Extract the numeric fields from a string. Numbers include the
     * character '-'.
     */
    protected Vector splitNumbers(String value) {
        Vector numerics = new Vector();
        int l = value.length();
        boolean inNumber = false;
        boolean charIsNumeric;
        int startPos = 0;

        // The loop runs one step past the end so that a number running to the end of the string is
        // still added. For example "12 30.5W" gives "12", "30", "5".
        for (int ix = 0; ix <= l; ++ix) {
            // The ix < l check stops charAt from reading past the end on that extra step.
            charIsNumeric = ix < l && isNumberChar(value.charAt(ix));
            if (inNumber) {
                if (!charIsNumeric) {
                    inNumber = false;
                    numerics.addElement(value.substring(startPos, ix));
                }
            } else if (charIsNumeric) {
                inNumber = true;
                startPos = ix;
            }
        }

        return numerics;
    }

    /**
     * Check if this is a number character
     */
    protected boolean isNumberChar(char ch) {
        // '-' counts as part of a number, so "12-30" stays one field; '.' and ',' split fields.
        return Character.isDigit(ch) || ch == '-';
    }

    /**
     * Convert a value in format units to storage format.
     */
    public abstract long toStorage(long coordinate);

    /**
     * Convert a value from storage format to format units.
     */
    public abstract long fromStorage(long coordinate);

}
