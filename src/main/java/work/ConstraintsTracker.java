/*
 * Combines seven controllers for battery, storage and network conditions into one tracker. replace
 * gives every controller the same work specs, and each controller reports back through this
 * object. A met report reaches the callback only for specs that no controller still constrains,
 * while unmet reports pass straight through. All public methods share one lock. Java monitors are
 * reentrant, so onConstraintMet can call isConstrained while holding it.
 */
package work;

import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Logger;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks various constraints, and notifies {@link ConstraintsCallback} when the constraints
 * of the work specs applied via {@link #replace(Iterable)} become met or unmet.
 */
public class ConstraintsTracker
        implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final ConstraintsCallback callback;
    private final ConstraintController[] constraintControllers;
    private final Object lock;

    public ConstraintsTracker(
            @NonNull Context context,
            @NonNull TaskExecutor taskExecutor,
            @Nullable ConstraintsCallback callback) {
        // Keeps the application context so the controllers do not hold on to a shorter-lived
        // context such as an activity.
        context = context.getApplicationContext();
        this.callback = callback;
        // isConstrained stops at the first controller that matches, so this order only decides
        // which controller's name is logged.
        constraintControllers = new ConstraintController[]{
                new BatteryChargingController(context, taskExecutor),
                new BatteryNotLowController(context, taskExecutor),
                new StorageNotLowController(context, taskExecutor),
                new NetworkConnectedController(context, taskExecutor),
                new NetworkUnmeteredController(context, taskExecutor),
                new NetworkNotRoamingController(context, taskExecutor),
                new NetworkMeteredController(context, taskExecutor)
        };
        this.lock = new Object();
    }

    /**
     * One controller's constraint being met does not mean the others agree, so each id is
     * rechecked against every controller. A spec that now has a network but still needs charging
     * is dropped. The callback can receive an empty list.
     */
    @Override
    public void onConstraintMet(@NonNull List workSpecIds) {
        synchronized (lock) {
            List metWorkSpecIds = new ArrayList();
            for (String workSpecId : (List<String>) workSpecIds) {
                if (isConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    metWorkSpecIds.add(workSpecId);
                }
            }
            if (callback != null) {
                callback.onConstraintsMet(metWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintNotMet(@NonNull List unmetWorkSpecIds) {
        synchronized (lock) {
            if (callback != null) {
                callback.onConstraintsUnmet(unmetWorkSpecIds);
            }
        }
    }

    /**
     * @return {@code true} If all the constraints are met for the given spec
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isConstrained(@NonNull String workSpecId) {
        // Returns false at the first controller that still constrains the spec, and true when none
        // does.
        synchronized (lock) {
            for (ConstraintController controller : constraintControllers) {
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replace the tracked specs.
     */
    public void replace(@NonNull Iterable workSpecs) {
        // Callbacks are detached from every controller before any spec list changes and reattached
        // only after all have changed. No controller can then report into this tracker, whose met
        // check consults every controller, while only some hold the new specs.
        synchronized (lock) {
            for (ConstraintController constraintController : constraintControllers) {
                constraintController.setCallback(null);
            }
            for (ConstraintController constraintController : constraintControllers) {
                constraintController.replace(workSpecs);
            }
            for (ConstraintController constraintController : constraintControllers) {
                constraintController.setCallback(this);
            }
        }
    }

    /**
     * Resets the state of the {@link ConstraintsTracker}.
     */
    public void reset() {
        // Resetting under the same lock keeps a reset from interleaving with replace or a
        // forwarded callback.
        synchronized (lock) {
            for (ConstraintController constraintController : constraintControllers) {
                constraintController.reset();
            }
        }
    }
}
