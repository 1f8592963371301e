package ranges;

import kotlin.collections.IntIterator;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A progression of int values from a first to a last element with a non-zero step.
 * It is an [Iterable] that can be used to build iterators over the progression.
 */
public abstract class Progression implements Iterable {
    private final int first;
    private final int last;
    private final int step;

    public Progression(int start, int endInclusive, int step) {
        // A zero step would never advance, and Integer.MIN_VALUE is refused because its negation
        // overflows back to itself.
        if (step == 0) throw new IllegalArgumentException("Step must be non-zero.");
        if (step == Integer.MIN_VALUE) throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");

        this.first = start;
        // getLast() returns this computed value, not the endInclusive argument as passed in.
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    /**
     * Returns the first element in the progression.
     */
    public final int getFirst() { return first; }

    /**
     * Returns the last element in the progression.
     */
    public final int getLast() { return last; }

    public static final ProgressionCompanion Companion = new ProgressionCompanion(null);

    @Override
    public IntIterator iterator() {
        // Each call builds a new iterator, so the progression can be traversed any number of
        // times.
        return new ProgressionIterator(first, last, step);
    }

    public static final class ProgressionCompanion {
        public ProgressionCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private ProgressionCompanion() {}

    }
}
