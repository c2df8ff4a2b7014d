/*
 * Singleton context with no elements: fold returns the initial value unchanged, get finds nothing
 * for any key, and removing any key returns the same instance.
 */
package app.coroutine;

import functions.BinaryFunction;
import runtime.RuntimeChecks;

import java.io.Serializable;

/**
 * Context that holds no elements.
 */
public final class EmptyContext implements KeyedContext, Serializable {
    public static final EmptyContext EMPTY = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public Object fold(Object initial, BinaryFunction operation) {
        // The operation is null-checked even though it is never called.
        RuntimeChecks.checkParameterNotNull(operation, "operation");
        return initial;
    }

    @Override
    public KeyedContext.Element get(KeyedContext.Key key) {
        RuntimeChecks.checkParameterNotNull(key, "key");
        return null;
    }

    @Override
    public KeyedContext minusKey(KeyedContext.Key key) {
        RuntimeChecks.checkParameterNotNull(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        // Every call yields 0, which suits the single shared instance.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
