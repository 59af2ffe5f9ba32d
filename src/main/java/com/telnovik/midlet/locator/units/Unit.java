package com.telnovik.midlet.locator.units;

import java.util.Hashtable;

/**
 * Base class for measurement units
 */
public abstract class Unit {

    //
    // Units
    //
    public final static MetricUnit METRIC = MetricUnit.getInstance();
    public final static StatuteUnit STATUTE = StatuteUnit.getInstance();
    public final static NauticalUnit NAUTICAL = NauticalUnit.getInstance();

    /**
     * Built from the singletons declared above, so those fields must stay above this one; static
     * initializers run in textual order. This array sets the display order, which differs from the
     * map below.
     */
    private static final String[] names = new String[] {
        Unit.STATUTE.getName(), Unit.METRIC.getName(), Unit.NAUTICAL.getName()
    };

    private static Hashtable byName = new Hashtable();

    static {
        Unit.byName.put(Unit.METRIC.getName(), Unit.METRIC);
        Unit.byName.put(Unit.STATUTE.getName(), Unit.STATUTE);
        Unit.byName.put(Unit.NAUTICAL.getName(), Unit.NAUTICAL);
    }

    /**
     * Get the unit names
     */
    public static String[] getNames() {
        // The shared array itself is returned, so changes made by a caller are seen by every later
        // caller.
        return Unit.names;
    }

    /**
     * Get Unit by name
     */
    public static Unit forName(String name) {
        // Returns null for a name not registered below; a null name throws NullPointerException
        // from Hashtable.
        return (Unit)Unit.byName.get(name);
    }

    /**
     * Get the unique name
     */
    public abstract String getName();

    /**
     * Get the symbol
     */
    public abstract String getSymbol();

    /**
     * Get the fine symbol
     */
    public abstract String getFineSymbol();

    /**
     * Get the speed symbol
     */
    public abstract String getSpeedSymbol();

    /**
     * Get the small dimension symbol
     */
    public abstract String getSmallSymbol();

    /**
     * Convert a value from storage format to the major unit.
     */
    public abstract long toMajor(long units);

    /**
     * Convert a value from storage format to the minor unit.
     */
    public abstract long toMinor(long units);

    /**
     * Convert a small plain value in meters to the small dimension unit.
     */
    public abstract int toPlainInt(int units);

    /**
     * Convert a value in the major unit to storage format.
     */
    public abstract long fromMajor(long units);

    /**
     * Convert a value in the minor unit to storage format.
     */
    public abstract long fromMinor(long units);

}
