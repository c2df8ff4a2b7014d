/*
 * Empty strategy with no members of its own; it only implements the interface.
 */
package stacktrace;

public class DefaultStackTraceStrategy implements StackTraceStrategy {
}
