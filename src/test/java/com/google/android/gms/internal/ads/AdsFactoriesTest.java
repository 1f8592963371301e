/*
 * Plain JUnit checks of ad factory classes. O00 wraps its value in an L10 using the supplied
 * executor. Each zzb call on o00 builds a new m00 holding Fr.a. Oo0 hands parsing to the function
 * it was given.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

public class AdsFactoriesTest {

    @Test
    public void factoriesBuildTheirValuesAndOo0DelegatesToItsPo0() throws Exception {
        // V3 defaults to true, so O00 wraps an L10 with W3's default as the timeout.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            // The first supplier yields null; only the executor supplier is checked here.
            oh0 wrapped = (oh0) new O00(() -> null, () -> executor).zzb();
            L10 timed = (L10) wrapped.value;
            assertTrue(timed.delegate instanceof D00);
            assertEquals(((Integer) of.W3.defaultValue).longValue(), timed.timeout);
            assertSame(executor, timed.executor);
        } finally {
            executor.shutdownNow();
        }

        o00 agents = new o00(() -> null);
        m00 first = (m00) agents.zzb();
        m00 second = (m00) agents.zzb();
        // Each zzb call builds a new m00, yet both share the same Fr.a.
        assertNotSame(first, second);
        assertSame(Fr.a, first.agent);
        assertSame(Fr.a, second.agent);

        ip0 out = new ip0() {};
        Ok0 in = new Ok0() {};
        // The function maps only in to out, so getting out back proves a delegated to it.
        Oo0 parser = new Oo0(Object.class, Object.class, input -> input == in ? out : null);
        assertSame(out, parser.a(in));
    }
}
