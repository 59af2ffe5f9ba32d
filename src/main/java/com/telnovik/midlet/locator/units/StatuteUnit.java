/*
 * Converts fixed-point storage values, read as degrees of arc, to statute miles and yards using
 * per-degree factors and back by division, and turns small metre values into whole feet.
 */
package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;

/**
 * Statute units
 */
public class StatuteUnit extends Unit {

    //
    // Statics
    //
    private static final long milesPerDegree = FixedMath.parse("69.090912");
    /**
     * Equals milesPerDegree × 1760 yards per mile, which keeps toMinor consistent with toMajor.
     */
    private static final long yardsPerDegree = FixedMath.parse("121600.00512");
    /**
     * Feet per metre, used only by toPlainInt.
     */
    private static final long feetPerMeter = FixedMath.parse("3.2808399");

    //
    // Singleton
    //
    private static StatuteUnit instance;

    protected StatuteUnit() {
    }

    public static StatuteUnit getInstance() {
        if (StatuteUnit.instance == null) {
            StatuteUnit.instance = new StatuteUnit();
        }

        return StatuteUnit.instance;
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public String getName() {
        return "Statute";
    }

    /**
     * Get the symbol
     */
    public String getSymbol() {
        return "mi";
    }

    /**
     * Get the fine symbol
     */
    public String getFineSymbol() {
        return "yds";
    }

    /**
     * Get the speed symbol
     */
    public String getSpeedSymbol() {
        return "mph";
    }

    /**
     * Get the small dimension symbol
     */
    public String getSmallSymbol() {
        return "ft";
    }

    public long toMajor(long units) {
        // Example: one degree in storage gives 69.090912 mi, and toMinor on the same value gives
        // 121600.00512 yd.
        return FixedMath.multiply(units,
                StatuteUnit.milesPerDegree);
    }

    public long toMinor(long units) {
        return FixedMath.multiply(units,
                StatuteUnit.yardsPerDegree);
    }

    public int toPlainInt(int meters) {
        // Moves the int into fixed point, multiplies by feetPerMeter, then converts back with
        // roundToInt; 100 m becomes 328.08399 before that conversion, so no fractional feet are
        // returned.
        return (int)FixedMath.roundToInt(FixedMath.multiply(
                FixedMath.fromInt(meters), StatuteUnit.feetPerMeter));
    }

    public long fromMajor(long units) {
        return FixedMath.divide(units,
                StatuteUnit.milesPerDegree);
    }

    public long fromMinor(long units) {
        // Reverses toMinor, so 121600.00512 yd gives one degree in storage.
        return FixedMath.divide(units,
                StatuteUnit.yardsPerDegree);
    }

}
