package coroutines;

import I2.m_2;
import I2.n_2;
import I2.s_2;

import K2.d_2;

import R2.l_2;
import R2.p_2;

import b3.i_2;

/**
 * Each public method starts work and, if that start throws, passes the failure to completion
 * before rethrowing it to the caller.
 */
public abstract class CoroutineStarter {
    // Resumes the completion with the failure, then rethrows it.
    private static final void resumeWithException(d_2 completion, Throwable exception) {
        m_2.a_2 companion = m_2.a;
        completion.e(m_2.a(n_2.a(exception)));
        throw rethrow(exception);
    }

    public static final void startCoroutine(d_2 continuation, d_2 completion) {
        try {
            i_2.c(L2.b_2.b(continuation), m_2.a(s_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineCancellable(final p_2 block, final Object receiver, final d_2 completion, final l_2 onCancellation) {
        try {
            i_2.b(L2.b_2.b(L2.b_2.a(block, receiver, completion)), m_2.a(s_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Default-argument bridge: bit 4 of the mask leaves onCancellation unset.
    public static void startCoroutineCancellable(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        // Only the value 4 in mask is checked; other bits and marker are ignored.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged; the return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
