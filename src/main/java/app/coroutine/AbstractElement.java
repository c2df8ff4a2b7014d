package app.coroutine;

import functions.BinaryFunction;
import runtime.RuntimeChecks;

/**
 * Base class for a context element that carries its own key; the remaining
 * context operations are delegated to the element defaults.
 */
public abstract class AbstractElement implements KeyedContext.Element {
    private final KeyedContext.Key key;

    /**
     * A null key is rejected here, and getKey always returns this same key.
     */
    public AbstractElement(KeyedContext.Key key) {
        RuntimeChecks.checkParameterNotNull(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, BinaryFunction operation) {
        return (R) KeyedContext.Element.Defaults.fold(this, initial, operation);
    }

    @Override
    public <E extends KeyedContext.Element> E get(KeyedContext.Key key) {
        // The cast to E is unchecked because of erasure, so a wrong E fails with
        // ClassCastException where the caller uses the result, not here.
        return (E) KeyedContext.Element.Defaults.get(this, key);
    }

	@Override
	public KeyedContext.Key getKey() {
        return key;
    }

    @Override
    public KeyedContext minusKey(KeyedContext.Key key) {
        return KeyedContext.Element.Defaults.minusKey(this, key);
    }

    public KeyedContext plus(KeyedContext context) {
        return KeyedContext.Element.Defaults.plus(this, context);
    }

}
