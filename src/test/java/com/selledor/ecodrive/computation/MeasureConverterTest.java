/*
 * Checks MeasureConverter.convert, which takes a region code, a value and a measure type, for
 * known conversions, for inputs it leaves unchanged and for a null region.
 */
package com.selledor.ecodrive.computation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MeasureConverterTest {

    @Test
    public void convertsByRegionAndType() {
        // Worked values: 16.09 km gives 10 miles, 3.785 L gives one US gallon, 4.546 L gives one
        // UK gallon, 0.906 gives 2 for UK mass, and 10 km/L gives about 23.52 US mpg.
        assertEquals(10.0, MeasureConverter.convert("US", 16.09, MeasureConverter.DISTANCE), 1e-9);
        assertEquals(1.0, MeasureConverter.convert("US", 3.785, MeasureConverter.VOLUME), 1e-9);
        assertEquals(1.0, MeasureConverter.convert("UK", 4.546, MeasureConverter.VOLUME), 1e-9);
        assertEquals(2.0, MeasureConverter.convert("UK", 0.906, MeasureConverter.MASS), 1e-9);
        assertEquals(23.523927905531385, MeasureConverter.convert("US", 10, MeasureConverter.EFFICIENCY), 1e-9);
        // km/L to imperial mpg: 10 km/L is 28.25 mpg (UK gallon / mile)
        assertEquals(28.253573648228714, MeasureConverter.convert("UK", 10, MeasureConverter.EFFICIENCY), 1e-9);
    }

    @Test
    public void otherRegionOrTypeLeavesTheValue() {
        // The region match is case-sensitive: lowercase "us" is left unchanged, just like an
        // unknown region or the unknown type 42.
        assertEquals(16.09, MeasureConverter.convert("IT", 16.09, MeasureConverter.DISTANCE), 0);
        assertEquals(16.09, MeasureConverter.convert("us", 16.09, MeasureConverter.DISTANCE), 0);
        assertEquals(16.09, MeasureConverter.convert("US", 16.09, 42), 0);
    }

    @Test(expected = NullPointerException.class)
    public void nullRegionThrows() {
        // A null region throws instead of falling through to the unchanged value.
        MeasureConverter.convert(null, 1, MeasureConverter.DISTANCE);
    }
}
