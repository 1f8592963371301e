/*
 * Checks the Java-callable coroutine starters against Kotlin's coroutine intrinsics, with no
 * dispatcher involved. Blocks are plain two-argument functions of a receiver and a continuation,
 * and a Recorder completion collects every result it is resumed with. Kotlin's Result reaches Java
 * as a bare Object, a success being the value itself, so failureOf gets a failure's Throwable by
 * letting throwOnFailure rethrow it.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineStartTest {

    /** A completion that records every result it is resumed with. */
    static class Recorder implements Continuation<Object> {
        /**
         * Results in resume order; a list, so a second resume would show up as a second entry.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            // An empty context has no interceptor, so nothing moves a resume onto another thread.
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    /**
     * Ignores its continuation and returns at once, so it never suspends: "world" gives "hello
     * world".
     */
    private static final Function2<Object, Object, Object> GREET = (receiver, continuation) -> "hello " + receiver;

    private static Throwable failureOf(Object result) {
        // A success makes throwOnFailure return normally, so assertThrows fails the test; a
        // failure yields the very Throwable it holds.
        return assertThrows(Throwable.class, () -> ResultKt.throwOnFailure(result));
    }

    @Test
    public void runBlockSafelyResumesWithTheBlockResult() {
        Recorder completion = new Recorder();
        CoroutineInvoker.runBlockSafely(GREET, "world", completion);
        assertEquals(Collections.singletonList("hello world"), completion.results);
    }

    @Test
    public void runBlockSafelyResumesWithTheFailureWhenTheBlockThrows() {
        IllegalStateException boom = new IllegalStateException("boom");
        Recorder completion = new Recorder();
        CoroutineInvoker.runBlockSafely((receiver, continuation) -> { throw boom; }, "world", completion);
        assertEquals(1, completion.results.size());
        assertSame(boom, failureOf(completion.results.get(0)));
    }

    @Test
    public void runBlockSafelyDoesNotResumeWhenTheBlockSuspends() {
        Recorder completion = new Recorder();
        // Returning the COROUTINE_SUSPENDED marker means the block resumes later by itself, so the
        // starter must leave the completion untouched.
        CoroutineInvoker.runBlockSafely((receiver, continuation) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), "world", completion);
        assertTrue(completion.results.isEmpty());
    }

    @Test
    public void startCoroutineCancellableResumesWithTheResultOrTheBlockFailure() {
        Recorder completion = new Recorder();
        // With null as the last argument the block still runs inline and completes.
        CoroutineStarter.startCoroutineCancellable(GREET, "world", completion, null);
        assertEquals(Collections.singletonList("hello world"), completion.results);

        IllegalStateException boom = new IllegalStateException("boom");
        Recorder failed = new Recorder();
        CoroutineStarter.startCoroutineCancellable((receiver, continuation) -> { throw boom; }, "world", failed, null);
        assertEquals(1, failed.results.size());
        assertSame(boom, failureOf(failed.results.get(0)));
    }

    @Test
    public void startCoroutineResumesTheCreatedCoroutine() {
        Recorder completion = new Recorder();
        // createCoroutineUnintercepted wraps block and receiver in a continuation that has not run
        // yet; startCoroutine resumes it, and its result flows on to completion.
        Continuation created = IntrinsicsKt.createCoroutineUnintercepted(GREET, "world", completion);
        CoroutineStarter.startCoroutine(created, completion);
        assertEquals(Collections.singletonList("hello world"), completion.results);
    }

    @Test
    public void startCoroutinePassesAFailedStartToCompletionAndRethrowsIt() {
        IllegalStateException boom = new IllegalStateException("boom");
        // A coroutine whose resume throws, showing that a failed start reaches completion as a
        // failed Result and is also thrown to the caller.
        Continuation<Object> broken = new Recorder() {
            @Override
            public void resumeWith(Object result) {
                throw boom;
            }
        };
        Recorder completion = new Recorder();
        assertSame(boom, assertThrows(IllegalStateException.class, () -> CoroutineStarter.startCoroutine(broken, completion)));
        assertEquals(1, completion.results.size());
        assertSame(boom, failureOf(completion.results.get(0)));
    }
}
