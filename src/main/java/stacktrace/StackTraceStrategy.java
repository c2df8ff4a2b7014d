package stacktrace;

/**
 * How stack traces are handled; {@link DefaultStackTraceStrategy} is the only one.
 */
public interface StackTraceStrategy {
}
