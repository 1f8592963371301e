/*
 * Minimum and maximum helpers for int and long values, each a single comparison.
 */
package ranges;

abstract class MathBase  extends MathBaseSupport {

    public static int minOf(int a, int b) {
        return a > b ? b : a;
    }

    public static int maxOf(int a, int b) {
        return a < b ? b : a;
    }

    public static long minOf(long a, long b) {
        return a > b ? b : a;
    }
}
