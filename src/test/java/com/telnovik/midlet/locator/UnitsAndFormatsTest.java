/*
 * Checks CoordinateFormat both ways: degrees-minutes-seconds, decimal and Motorola raw formatting
 * and parsing, with hemisphere letters or a minus sign and rejected inputs. It also checks each
 * Unit's conversion of one degree of arc to major and minor units and back, the unit symbols, and
 * toPlainInt. Fixed-point results are compared within CLOSE or a looser tolerance.
 */
package com.telnovik.midlet.locator;

import com.telnovik.midlet.FixedMath;
import com.telnovik.midlet.locator.units.CoordinateFormat;
import com.telnovik.midlet.locator.units.Unit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** Coordinate formats and distance units, both ways. */
public class UnitsAndFormatsTest
{
    /**
     * Tolerance, in fixed-point encoding, for parsed and round-tripped values.
     */
    static final long CLOSE = FixedMath.parse("0.0001");

    /**
     * Passes only when parse throws an Exception. fail throws an AssertionError, which is an
     * Error, so the catch does not swallow it.
     */
    static void assertFails(CoordinateFormat format, String text)
    {
        try
        {
            format.parse(text);
            fail(text);
        }
        catch (Exception expected)
        {
            // Not a coordinate in that format.
        }
    }

    @Test
    public void degreesMinutesSeconds() throws Exception
    {
        CoordinateFormat dms = CoordinateFormat.DMS;
        // 51.5° is 51° and 0.5 × 60 = 30 minutes, so seconds are zero.
        assertEquals("51\u00b0 30' 00.000\"", dms.format(FixedMath.parse("51.5")));
        // 0.875 × 60 = 52.5, which gives 52' and 0.5 × 60 = 30"; the minus sign becomes S.
        assertEquals("S 33\u00b0 52' 30.000\"", dms.formatLatitude(FixedMath.parse("-33.875")));
        assertEquals(FixedMath.parse("51.5"), dms.parse("N 51 30 00"), CLOSE);
        // 7' 30" is 7.5 / 60 = 0.125°, and W makes it negative.
        assertEquals(FixedMath.parse("-0.125"), dms.parse("W 0 07 30"), CLOSE);
        // A leading minus works without a hemisphere letter: 30' gives -0.5.
        assertEquals(FixedMath.parse("-0.5"), dms.parse("-0 30"), CLOSE);
        // 0.025" / 3600 ≈ 0.00000694°.
        assertEquals(FixedMath.parse("1.00000694"), dms.parse("1 0 0.025"), CLOSE);
        assertFails(dms, "W 0 07 30 E");
    }

    @Test
    public void decimalDegrees() throws Exception
    {
        CoordinateFormat decimal = CoordinateFormat.DECIMAL;
        // 51.1234567 shows as 51.12345, so the digits are cut, not rounded up to 51.12346.
        assertEquals("51.12345", decimal.format(FixedMath.parse("51.1234567")));
        assertEquals("W 0.50000", decimal.formatLongitude(FixedMath.parse("-0.5")));
        assertEquals(FixedMath.parse("-0.125"), decimal.parse("W 0.125"), CLOSE);
        // A bare integer and text with two hemisphere letters are both rejected.
        assertFails(decimal, "12");
        assertFails(decimal, "S 12.5 N");
        // forName on a format's own name gives back the same constant.
        assertSame(decimal, CoordinateFormat.forName(decimal.getName()));
    }

    @Test
    public void motorolaRawUnitsAreHundredThousandthsOfAMinute() throws Exception
    {
        CoordinateFormat raw = CoordinateFormat.MOTOROLA;
        // 309000000 / 100000 = 3090 minutes, and 3090 / 60 = 51.5°.
        assertEquals(FixedMath.parse("51.5"), raw.toStorage(309000000), CLOSE);
        // -0.5° is -30 minutes, which is -3000000 hundred-thousandths.
        assertEquals(-3000000, raw.fromStorage(FixedMath.parse("-0.5")));
        assertEquals("309000000", raw.format(FixedMath.parse("51.5")));
        assertFails(raw, "N 51");
    }

    @Test
    public void unitsConvertDegreesOfArc()
    {
        long degree = FixedMath.fromInt(1);
        // Per degree: 69.0909 mi and 121600 yards (69.0909 × 1760); 111.191 km and 111191.04 m; 60
        // nm and 600 minor units, a tenth of a mile each.
        String[][] expected = { { "Statute", "69.0909", "121600", "mi" }, { "Metric", "111.191", "111191.04", "km" },
            { "Nautical", "60", "600", "nm" } };
        for (String[] row : expected)
        {
            Unit unit = Unit.forName(row[0]);
            assertEquals(row[0], FixedMath.parse(row[1]), unit.toMajor(degree), FixedMath.parse("0.001"));
            assertEquals(row[0], FixedMath.parse(row[2]), unit.toMinor(degree), FixedMath.parse("0.1"));
            assertEquals(row[0], degree, unit.fromMajor(unit.toMajor(degree)), CLOSE);
            assertEquals(row[0], degree, unit.fromMinor(unit.toMinor(degree)), CLOSE);
            assertEquals(row[3], unit.getSymbol());
        }
        // Statute turns 100 into 328, about × 3.28, while metric keeps 100.
        assertEquals(328, Unit.STATUTE.toPlainInt(100));
        assertEquals(100, Unit.METRIC.toPlainInt(100));
    }
}
