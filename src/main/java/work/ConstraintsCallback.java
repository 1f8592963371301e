package work;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reports the metadata constraint changes.
 */
public interface ConstraintsCallback {
    /**
     * Constraints have been met for the list of specs.
     *
     * @param workSpecIds Work specs whose constraints are met.
     */
    void onConstraintsMet(@NonNull List workSpecIds);

    /**
     * Constraints have not been met for the list of specs.
     *
     * @param workSpecIds Work specs whose constraints are not met.
     */
    void onConstraintsUnmet(@NonNull List workSpecIds);
}
