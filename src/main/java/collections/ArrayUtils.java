package collections;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Returns the only element, or null when the array does not have exactly one.
     */
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
