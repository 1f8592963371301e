/*
 * Drives ConstraintsTracker with real battery broadcasts under Robolectric and records what it
 * reports to its callback. Each report adds a copy of the given ID list to met or unmet, so the
 * two lists keep the order and content of every report. The task executor runs all work on the
 * calling thread, so a report has already been recorded once the main looper is idled after a
 * broadcast.
 */
package work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintsTrackerTest {

    /** Runs every task at once on the calling thread. */
    private static final class InlineTaskExecutor implements TaskExecutor {
        /**
         * A shared executor that runs each task on the thread that submits it.
         */
        private final Executor inline = Runnable::run;

        @Override
        public void postToMainThread(Runnable runnable) {
            runnable.run();
        }

        @Override
        public Executor getMainThreadExecutor() {
            return inline;
        }

        @Override
        public void executeOnBackgroundThread(Runnable runnable) {
            runnable.run();
        }

        @Override
        public SerialExecutor getBackgroundExecutor() {
            // Each call returns a new SerialExecutor over the inline executor, so background work
            // still runs at once on the caller.
            return new SerialExecutor(inline);
        }
    }

    private final List<List> met = new ArrayList<>();
    private final List<List> unmet = new ArrayList<>();

    private final ConstraintsCallback callback = new ConstraintsCallback() {
        @Override
        public void onConstraintsMet(List workSpecId) {
            // The copy keeps the list's contents as they were at the time of the call.
            met.add(new ArrayList(workSpecId));
        }

        @Override
        public void onConstraintsUnmet(List workSpecId) {
            unmet.add(new ArrayList(workSpecId));
        }
    };

    /**
     * Every spec requires charging, and the flag adds the battery-not-low constraint, so "b"
     * depends on two controllers and "a" on one.
     */
    private static WorkSpec spec(String id, boolean requiresBatteryNotLow) {
        WorkSpec spec = new WorkSpec(id, "work.Worker");
        spec.constraints = new Constraints.Builder()
                .setRequiresCharging(true)
                .setRequiresBatteryNotLow(requiresBatteryNotLow)
                .build();
        return spec;
    }

    @Test
    public void chargingChangesReachTheCallbackAsMetOrUnmet() {
        Context context = RuntimeEnvironment.getApplication();
        // Unplugged and at 5%: not charging, and the battery is low.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sent sticky so the controllers can read the current battery state when they start.
        context.sendStickyBroadcast(battery);

        ConstraintsTracker tracker = new ConstraintsTracker(context, new InlineTaskExecutor(), callback);
        // "free" has no constraints, so no controller tracks it.
        tracker.replace(Arrays.asList(spec("a", false), spec("b", true), new WorkSpec("free", "work.Worker")));
        // After replace, each controller that tracks work reports it unmet: the charging
        // controller for a and b, then the battery-not-low controller for b alone; nothing is met
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Collections.singletonList("b")), unmet);
        assertEquals(Collections.emptyList(), met);

        // On API 23+ the 2.7.1 tracker listens for ACTION_CHARGING / ACTION_DISCHARGING. Charging
        // meets "a"; "b" is still held back by the low battery.
        context.sendBroadcast(new Intent(BatteryManager.ACTION_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Collections.singletonList("a")), met);

        // Unplugging forwards the charging controller's whole list as unmet.
        unmet.clear();
        context.sendBroadcast(new Intent(BatteryManager.ACTION_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Arrays.asList("a", "b")), unmet);
    }
}
