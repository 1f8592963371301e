/*
 * Pins down how IntRange and Progression behave. Ranges are closed at both ends, and a range whose
 * first value is above its last is empty but still prints its bounds. Empty ranges compare equal
 * to each other. A progression steps from first toward last, and its last value is the final one
 * the step actually reaches.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeTest {

    @Test
    public void iteratesEveryValueFromFirstToLast() {
        List<Integer> values = new ArrayList<>();
        // Iteration yields boxed values, hence the Object loop variable and the cast.
        for (Object value : new IntRange(1, 4)) {
            values.add((Integer) value);
        }
        assertEquals(Arrays.asList(1, 2, 3, 4), values);
    }

    @Test
    public void emptyRangeIteratesNothing() {
        // First above last means empty: hasNext is false and next throws.
        Iterator iterator = new IntRange(1, 0).iterator();
        assertFalse(iterator.hasNext());
        assertThrows(NoSuchElementException.class, iterator::next);
    }

    @Test
    public void iteratorThrowsAfterTheLastValue() {
        // A one-value range yields 7 once and is then exhausted.
        Iterator iterator = new IntRange(7, 7).iterator();
        assertEquals(7, iterator.next());
        assertThrows(NoSuchElementException.class, iterator::next);
    }

    @Test
    public void containsOnlyValuesBetweenInclusiveBounds() {
        IntRange range = new IntRange(2, 5);
        assertTrue(range.contains(2));
        assertTrue(range.contains(5));
        assertFalse(range.contains(1));
        assertFalse(range.contains(6));
        assertFalse(new IntRange(5, 2).contains(3));
    }

    @Test
    public void emptyRangesAreEqualWithHashCodeMinusOne() {
        // Any two empty ranges are equal whatever their bounds and both hash to -1; a non-empty
        // range hashes as 31 * first + last, here 31 * 2 + 5 = 67.
        assertEquals(new IntRange(1, 0), new IntRange(5, 2));
        assertEquals(-1, new IntRange(5, 2).hashCode());
        assertEquals(new IntRange(2, 5), new IntRange(2, 5));
        assertEquals(31 * 2 + 5, new IntRange(2, 5).hashCode());
        assertNotEquals(new IntRange(2, 5), new IntRange(2, 6));
    }

    @Test
    public void toStringPrintsBoundsEvenWhenEmpty() {
        assertEquals("1..0", new IntRange(1, 0).toString());
    }

    @Test
    public void progressionRefusesZeroStep() {
        // A zero step could never advance, so construction throws; the empty braces make an
        // anonymous subclass to reach the constructor.
        assertThrows(IllegalArgumentException.class, () -> new Progression(1, 4, 0) {});
    }

    @Test
    public void progressionLastIsOnTheStep() {
        // From 1 in steps of 4 the values are 1, 5 and 9; the next one, 13, passes 10, so last is
        // 9 and not the given 10.
        Progression progression = new Progression(1, 10, 4) {};
        assertEquals(9, progression.getLast());
        List<Integer> values = new ArrayList<>();
        for (Object value : progression) {
            values.add((Integer) value);
        }
        assertEquals(Arrays.asList(1, 5, 9), values);
    }

    @Test
    public void mathMinAndMax() {
        // The int and long overloads return the smaller or the larger argument.
        assertEquals(2, MathKt.minOf(2, 7));
        assertEquals(7, MathKt.maxOf(2, 7));
        assertEquals(-3L, MathKt.minOf(4L, -3L));
    }
}
