/*
 * Public forwarders: each minOf and maxOf call delegates to MathBase's method of the same
 * signature.
 */
package ranges;

public abstract class MathKt extends MathBase {

    public static int minOf(int a, int b) {
        return MathBase.minOf(a, b);
    }

    public static int maxOf(int a, int b) {
        return MathBase.maxOf(a, b);
    }

    public static long minOf(long a, long b) {
        return MathBase.minOf(a, b);
    }
}
