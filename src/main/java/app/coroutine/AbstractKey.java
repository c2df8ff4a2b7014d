package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Key for context elements whose type is a subtype of the elements of a base key.
 */
public abstract class AbstractKey implements CoroutineContext.Key<CoroutineContext.Element> {
    private final Function1<? super CoroutineContext.Element, ? extends CoroutineContext.Element> safeCast;
    /**
     * The root of the base key if that is itself an {@link AbstractKey}, otherwise the base key.
     */
    private final CoroutineContext.Key<?> rootKey;

    public AbstractKey(CoroutineContext.Key<?> baseKey,
            Function1<? super CoroutineContext.Element, ? extends CoroutineContext.Element> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Flattening to the root gives every key in a chain the same root. For example, C based on
        // B, which is based on A, ends with C.rootKey == A, so matches needs only one comparison.
        this.rootKey = (baseKey instanceof AbstractKey) ? ((AbstractKey) baseKey).rootKey : baseKey;
    }

    /**
     * Returns true if {@code key} is this key or its root key.
     */
    public final boolean matches(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // This compares by reference, not equals, so only the identical key object matches.
        return key == this || rootKey == key;
    }

    /**
     * Applies the safe cast to {@code element}.
     */
    public final CoroutineContext.Element castElement(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return safeCast.invoke(element);
    }

}
