/*
 * Empty package-private abstract base class, with no members or behavior.
 */
package ranges;

abstract class MathBaseSupport {
}
