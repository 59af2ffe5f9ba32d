package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;

import javax.microedition.lcdui.Font;

/**
 * Motorola coordinate format
 */
public class MotorolaFormat extends CoordinateFormat {

    //
    // Statics
    //
    private static final String widthSample = "000000000";
    // Motorola format is in 100,000ths of a minute, so the scale factor is
    // 60 (minutes per degree) * 10^5 (for 100,000ths) = 6000000.
    private static final long scale = FixedMath.fromInt(6000000L);

    //
    // Singleton
    //
    private static MotorolaFormat instance;

    protected MotorolaFormat() {
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static MotorolaFormat getInstance() {
        if (MotorolaFormat.instance == null) {
            MotorolaFormat.instance = new MotorolaFormat();
        }

        return MotorolaFormat.instance;
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public String getName() {
        return "Motorola";
    }

    /**
     * Get the longitude label
     */
    public String getLongitudeLabel() {
        return "Longitude (100,000ths of a minute)";
    }

    /**
     * Get the latitude label
     */
    public String getLatitudeLabel() {
        return "Latitude (100,000ths of a minute)";
    }

    /**
     * Get the width needed to display an ordinate
     */
    public int measureWidth(Font font) {
        return font.stringWidth(MotorolaFormat.widthSample);
    }

    /**
     * Format a coordinate for display
     */
    public String format(long coordinate) {
        // Storage holds fixed-point degrees, so 1.5 degrees times 6,000,000 gives 9,000,000. Even
        // 180 degrees (1,080,000,000) fits in an int.
        return Integer.toString((int)FixedMath.roundToInt(
                FixedMath.multiply(coordinate, MotorolaFormat.scale)));
    }

    /**
     * Parse a coordinate
     */
    public long parse(String coordinate) {
        // Only a plain signed integer is accepted; hemisphere letters or spaces make parseInt
        // throw NumberFormatException.
        return toStorage(Integer.parseInt(coordinate));
    }

    /**
     * Convert a value in format units to storage format.
     */
    public long toStorage(long coordinate) {
        // Inverse of format: 9,000,000 / 6,000,000 = 1.5 degrees.
        return FixedMath.divide(FixedMath.fromInt(coordinate),
                MotorolaFormat.scale);
    }

    /**
     * Convert a value from storage format to format units.
     */
    public long fromStorage(long coordinate) {
        return FixedMath.roundToInt(FixedMath.multiply(coordinate,
                MotorolaFormat.scale));
    }

}
