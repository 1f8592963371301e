package coroutines;

import I2.m_2;
import I2.n_2;

import K2.d_2;

import M2.g_2;

import R2.p_2;

import b3.C_2;

public abstract class CoroutineInvoker {
    public static final void runBlockSafely(p_2 block, Object receiver, d_2 completion) {
        d_2 secureCompletion = g_2.a(completion);
        Object result;
        try {
            K2.g_2 context = completion.getContext();
            Object newState = C_2.c(context, null);
            try {
                result = ((p_2) S2.p_2.a(block, 2)).h(receiver, secureCompletion);
            } finally {
                // Restored in finally so the context state is undone even when the block throws.
                C_2.a(context, newState);
            }
        } catch (Throwable error) {
            // A failure resumes completion once and returns, so the result check below is skipped.
            m_2.a_2 companion2 = m_2.a;
            secureCompletion.e(m_2.a(n_2.a(error)));
            return;
        }
        // When the result equals L2.b_2.c(), completion is not resumed here.
        if (result != L2.b_2.c()) {
            m_2.a_2 companion = m_2.a;
            secureCompletion.e(m_2.a(result));
        }
    }
}
