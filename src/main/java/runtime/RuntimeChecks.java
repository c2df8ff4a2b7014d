package runtime;

/**
 * Null checks and a null-safe equality test.
 */
public final class RuntimeChecks {

    private RuntimeChecks() {
    }

    /**
     * Throws NullPointerException naming the parameter when {@code value} is null.
     */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * Throws IllegalStateException naming the expression when {@code value} is null.
     */
    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    /**
     * True when both are null or {@code first.equals(second)}.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
