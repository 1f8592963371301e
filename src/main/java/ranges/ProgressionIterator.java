/*
 * Walks from first toward end by step and returns end as the final value before hasNext turns
 * false.
 */
package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of int values, advancing by the step on each call.
 */
public final class ProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean nextAvailable;
    private int next;

    public ProgressionIterator(int first, int end, int step) {
        this.step = step;
        this.end = end;
        // An empty progression is detected up front. With first 5, end 3 and step 1 there is
        // nothing to return, and next is parked at end.
        this.nextAvailable = (step > 0) ? first <= end : first >= end;
        this.next = this.nextAvailable ? first : end;
    }

    @Override
    public boolean hasNext() {
        return this.nextAvailable;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Iteration stops only on reaching end exactly, so end must be reachable from first in
        // whole steps. Progression ensures this by computing its last element.
        if (value == this.end) {
            if (!this.nextAvailable) throw new NoSuchElementException();
            this.nextAvailable = false;
        } else {
            this.next += this.step;
        }
        return value;
    }
}
