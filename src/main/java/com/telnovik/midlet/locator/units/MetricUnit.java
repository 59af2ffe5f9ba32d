/*
 * Converts fixed-point storage values, which the per-degree factors treat as degrees of arc, to
 * and from kilometres and metres by multiplying or dividing, and passes small metre values through
 * unchanged.
 */
package com.telnovik.midlet.locator.units;

import com.telnovik.midlet.FixedMath;

/**
 * Metric Units
 */
public class MetricUnit extends Unit {

    //
    // Statics
    //
    private static final long kmPerDegree = FixedMath.parse("111.19104");
    /**
     * Exactly 1000 times kmPerDegree, so toMinor and toMajor of the same value differ by a factor
     * of 1000.
     */
    private static final long metersPerDegree = FixedMath.parse("111191.04");

    //
    // Singleton
    //
    private static MetricUnit instance;

    protected MetricUnit() {
    }

    public static MetricUnit getInstance() {
        if (MetricUnit.instance == null) {
            MetricUnit.instance = new MetricUnit();
        }

        return MetricUnit.instance;
    }

    //
    // Instance
    //

    /**
     * Get the unique name
     */
    public String getName() {
        return "Metric";
    }

    /**
     * Get the symbol
     */
    public String getSymbol() {
        return "km";
    }

    /**
     * Get the fine symbol
     */
    public String getFineSymbol() {
        return "m";
    }

    /**
     * Get the speed symbol
     */
    public String getSpeedSymbol() {
        return "kph";
    }

    /**
     * Get the small dimension symbol
     */
    public String getSmallSymbol() {
        return "m";
    }

    public long toMajor(long units) {
        // Example: a storage value of 0.5 gives 0.5 × 111.19104 = 55.59552 km; fromMajor divides
        // by the same factor to get 0.5 back.
        return FixedMath.multiply(units, MetricUnit.kmPerDegree);
    }

    public long toMinor(long units) {
        return FixedMath.multiply(units, MetricUnit.metersPerDegree);
    }

    public int toPlainInt(int meters) {
        // Metres are already the small unit here, so the value is returned as it is.
        return meters;
    }

    public long fromMajor(long units) {
        return FixedMath.divide(units, MetricUnit.kmPerDegree);
    }

    public long fromMinor(long units) {
        return FixedMath.divide(units, MetricUnit.metersPerDegree);
    }

}
