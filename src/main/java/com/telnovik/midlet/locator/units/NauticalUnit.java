/*
 * Maps fixed-point storage values, read as degrees of arc, to nautical miles and cables using
 * per-degree factors of 60 and 600, and divides by the same factors to convert back; small
 * dimensions stay in metres.
 */
package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;

/**
 * Nautical Units
 */
public class NauticalUnit extends Unit {

    //
    // Statics
    //
    private static final long nauticalMilesPerDegree = FixedMath.parse("60.0");
    /**
     * Ten cables per nautical mile, so toMinor returns ten times what toMajor returns for the same
     * input.
     */
    private static final long cablesPerDegree = FixedMath.parse("600.0");

    //
    // Singleton
    //
    private static NauticalUnit instance;

    protected NauticalUnit() {
    }

    public static NauticalUnit getInstance() {
        if (NauticalUnit.instance == null) {
            NauticalUnit.instance = new NauticalUnit();
        }

        return NauticalUnit.instance;
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public String getName() {
        return "Nautical";
    }

    /**
     * Get the symbol
     */
    public String getSymbol() {
        return "nm";
    }

    /**
     * Get the fine symbol
     */
    public String getFineSymbol() {
        return "cb";
    }

    /**
     * Get the speed symbol
     */
    public String getSpeedSymbol() {
        return "kts";
    }

    /**
     * Get the small dimension symbol
     */
    public String getSmallSymbol() {
        return "m";
    }

    public long toMajor(long units) {
        // Example: 0.25 in storage gives 0.25 × 60 = 15 nm, and toMinor on the same value gives
        // 150 cb.
        return FixedMath.multiply(units,
                NauticalUnit.nauticalMilesPerDegree);
    }

    public long toMinor(long units) {
        return FixedMath.multiply(units,
                NauticalUnit.cablesPerDegree);
    }

    public int toPlainInt(int meters) {
        // getSmallSymbol reports metres, so the metre count is returned unchanged.
        return meters;
    }

    public long fromMajor(long units) {
        return FixedMath.divide(units,
                NauticalUnit.nauticalMilesPerDegree);
    }

    public long fromMinor(long units) {
        // Divides by the cable factor, so 150 cb comes back as 0.25 in storage.
        return FixedMath.divide(units,
                NauticalUnit.cablesPerDegree);
    }

}
