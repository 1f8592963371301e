package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends Progression {
    /**
     * 1..0 has first > last, which is the form isEmpty treats as empty.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    /**
     * Checks if the range contains the specified [value].
     */
    public boolean contains(int value) {
        // Both bounds are inclusive, and an empty range contains nothing because no value fits
        // between them.
        return (getFirst() <= value && value <= getLast());
    }

    /**
     * Checks whether the range is empty.
     *
     * @return `true` if the range contains no elements, `false` otherwise.
     */
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, e.g. 1..0 equals 5..2.
            return (isEmpty() && ((IntRange) other).isEmpty()) ||
                    (getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Empty ranges share -1 so hashCode agrees with equals. For example, 2..5 hashes to 31*2+5
        // = 67.
        return isEmpty() ? -1 : (31 * getFirst() + getLast());
    }

    @Override
    public String toString() {
        // Prints the bounds even when the range is empty, e.g. "1..0".
        return getFirst() + ".." + getLast();
    }

    public static final IntRangeCompanion Companion = new IntRangeCompanion(null);

    public static final class IntRangeCompanion {
        public IntRangeCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private IntRangeCompanion() {}

    }
}
