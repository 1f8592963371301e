/*
 * Starts coroutines through their intercepted continuation, so the first step runs through the
 * context's dispatcher and is resumed with Unit. If starting throws, the completion is first
 * resumed with the failure, and the same throwable is then rethrown to the caller. The
 * six-argument overload is the default-argument form of startCoroutineCancellable.
 */
package coroutines;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    // Resumes the completion with the failure, then rethrows it.
    private static final void resumeWithException(Continuation completion, Throwable exception) {
        completion.resumeWith(ResultKt.createFailure(exception));
        throw rethrow(exception);
    }

    /**
     * The continuation must already be a created coroutine; it is resumed with Unit and no
     * cancellation handler.
     */
    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(continuation), Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineCancellable(final Function2 block, final Object receiver, final Continuation completion, final Function1 onCancellation) {
        try {
            // createCoroutineUnintercepted builds the coroutine from block and receiver without
            // running it. intercepted wraps it so that resumeCancellableWith dispatches it with
            // onCancellation, which may be null.
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)), Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Default-argument bridge: bit 4 of the mask leaves onCancellation unset.
    public static void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Example: mask 4 discards any passed onCancellation, while mask 0 keeps it; marker is
        // never read.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as-is, checked
        // exceptions included. The RuntimeException return type lets callers write "throw
        // rethrow(e)".
        throw (T) thrown;
    }
}
