/*
 * Runs a suspending two-argument block directly on the caller's thread, under the completion's
 * coroutine context, and passes its outcome to the completion. The thread context is installed
 * around the call and restored in finally. A thrown error resumes the completion with a failure,
 * and a returned value resumes it with that value.
 */
package coroutines;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineInvoker {
    public static final void runBlockSafely(Function2 block, Object receiver, Continuation completion) {
        // The block receives this probe-wrapped continuation, and the same object is resumed, so
        // debug probes track the coroutine.
        Continuation secureCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The returned oldState must be handed back unchanged to restoreThreadContext.
            Object oldState = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, secureCompletion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldState);
            }
        } catch (Throwable error) {
            secureCompletion.resumeWith(ResultKt.createFailure(error));
            return;
        }
        // When the result equals IntrinsicsKt.getCOROUTINE_SUSPENDED(), completion is not resumed here.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            secureCompletion.resumeWith(result);
        }
    }
}
