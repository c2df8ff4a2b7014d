/*
 * Adds one throwable to another's suppressed list through Throwable.addSuppressed, found by
 * reflection, and supplies a random generator. The lookup runs once, when the nested holder class
 * is first touched by suppress, and the method is kept in a static field. If no matching method
 * exists, suppress does nothing. Any failure, including the null checks, is rethrown unchanged.
 */
package app.suppress;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableSuppressor {
    /**
     * Adds {@code exception} to the suppressed exceptions of {@code cause} when
     * {@code Throwable.addSuppressed} is available.
     */
    public void suppress(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // Reading this field triggers the holder's static initialiser on first use.
            Method addSuppressedMethod = MethodCache.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only tells the compiler this path ends. An
            // exception from invoke passes through as is, without unwrapping.
            throw rethrow(thrown);
        }
    }

    public Random defaultPlatformRandom() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type variable is unchecked and erased, so the original throwable, checked
        // or not, is thrown unchanged.
        throw (T) thrown;
    }

    // Looks up the suppression methods of Throwable once by reflection.
    private static final class MethodCache {
        public static final MethodCache SHARED = new MethodCache();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();

            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            int length = throwableMethods.length;

            Method foundAddSuppressed = null;
            for (int i = 0; i < length; ++i) {
                Method throwableMethod = throwableMethods[i];
                if (Intrinsics.areEqual(throwableMethod.getName(), "addSuppressed")) {
                    Class<?>[] methodParameters = throwableMethod.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(methodParameters, "it.parameterTypes");
                    // Only the overload taking exactly one Throwable is accepted; singleOrNull
                    // gives null for zero or several parameters.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(methodParameters), Throwable.class)) {
                        foundAddSuppressed = throwableMethod;
                        break;
                    }
                }
            }
            addSuppressedMethod = foundAddSuppressed;

            Method foundGetSuppressed = null;
            // Takes the first public method named getSuppressed, without checking its parameters.
            for (Method throwableMethod : throwableMethods) {
                if (Intrinsics.areEqual(throwableMethod.getName(), "getSuppressed")) {
                    foundGetSuppressed = throwableMethod;
                    break;
                }
            }
            getSuppressedMethod = foundGetSuppressed;
        }
    }
}
