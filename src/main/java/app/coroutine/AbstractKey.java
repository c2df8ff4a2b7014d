package app.coroutine;

import functions.UnaryFunction;
import runtime.RuntimeChecks;

/**
 * Key for context elements whose type is a subtype of the elements of a base key.
 */
public abstract class AbstractKey implements KeyedContext.Key {
    private final UnaryFunction safeCast;
    /**
     * The root of the base key if that is itself an {@link AbstractKey}, otherwise the base key.
     */
    private final KeyedContext.Key rootKey;

    public AbstractKey(KeyedContext.Key baseKey, UnaryFunction safeCast) {
        RuntimeChecks.checkParameterNotNull(baseKey, "baseKey");
        RuntimeChecks.checkParameterNotNull(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Flattening to the root gives every key in a chain the same root. For example, C based on
        // B, which is based on A, ends with C.rootKey == A, so matches needs only one comparison.
        this.rootKey = (baseKey instanceof AbstractKey) ? ((AbstractKey) baseKey).rootKey : baseKey;
    }

    /**
     * Returns true if {@code key} is this key or its root key.
     */
    public final boolean matches(KeyedContext.Key key) {
        RuntimeChecks.checkParameterNotNull(key, "key");
        // This compares by reference, not equals, so only the identical key object matches.
        return key == this || rootKey == key;
    }

    /**
     * Applies the safe cast to {@code element}.
     */
    public final KeyedContext.Element castElement(KeyedContext.Element element) {
        RuntimeChecks.checkParameterNotNull(element, "element");
        return (KeyedContext.Element) safeCast.invoke(element);
    }

}
