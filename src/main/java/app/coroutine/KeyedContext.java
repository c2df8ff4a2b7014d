package app.coroutine;

import functions.BinaryFunction;

/**
 * A set of elements, each found by its key.
 */
public interface KeyedContext {

    /**
     * Applies {@code operation} to the accumulated value and each element in turn, left to right.
     */
    <R> R fold(R initial, BinaryFunction operation);

    /**
     * Returns the element for {@code key}, or null.
     */
    <E extends KeyedContext.Element> E get(KeyedContext.Key key);

    /**
     * Returns this context without the element for {@code key}.
     */
    KeyedContext minusKey(KeyedContext.Key key);

    interface Key {
    }

    /**
     * A context that holds just itself.
     */
    interface Element extends KeyedContext {
        KeyedContext.Key getKey();

        final class Defaults {

            private Defaults() {
            }

            public static Object fold(KeyedContext.Element element, Object initial, BinaryFunction operation) {
                return operation.invoke(initial, element);
            }

            /**
             * An {@link AbstractKey} finds an element keyed by itself or by its root key, through its
             * safe cast; any other key only finds an element with that same key object.
             */
            public static KeyedContext.Element get(KeyedContext.Element element, KeyedContext.Key key) {
                if (key instanceof AbstractKey) {
                    AbstractKey abstractKey = (AbstractKey) key;
                    return abstractKey.matches(element.getKey()) ? abstractKey.castElement(element) : null;
                }
                return element.getKey() == key ? element : null;
            }

            public static KeyedContext minusKey(KeyedContext.Element element, KeyedContext.Key key) {
                return get(element, key) != null ? EmptyContext.EMPTY : element;
            }

            /**
             * Adds the elements of {@code context} to {@code element}; an added element replaces one
             * with the same key.
             */
            public static KeyedContext plus(KeyedContext.Element element, KeyedContext context) {
                if (context == EmptyContext.EMPTY) {
                    return element;
                }
                return context.<KeyedContext>fold(element, (acc, added) -> {
                    KeyedContext.Element addedElement = (KeyedContext.Element) added;
                    KeyedContext rest = ((KeyedContext) acc).minusKey(addedElement.getKey());
                    return rest == EmptyContext.EMPTY ? addedElement : new Combined(rest, addedElement);
                });
            }

            /**
             * The context {@code left} followed by {@code element}.
             */
            private static final class Combined implements KeyedContext {
                private final KeyedContext left;
                private final KeyedContext.Element element;

                Combined(KeyedContext left, KeyedContext.Element element) {
                    this.left = left;
                    this.element = element;
                }

                @Override
                public <R> R fold(R initial, BinaryFunction operation) {
                    return (R) operation.invoke(left.fold(initial, operation), element);
                }

                @Override
                public <E extends KeyedContext.Element> E get(KeyedContext.Key key) {
                    E found = element.get(key);
                    return found != null ? found : left.get(key);
                }

                @Override
                public KeyedContext minusKey(KeyedContext.Key key) {
                    if (element.get(key) != null) {
                        return left;
                    }
                    KeyedContext rest = left.minusKey(key);
                    if (rest == left) {
                        return this;
                    }
                    return rest == EmptyContext.EMPTY ? element : new Combined(rest, element);
                }
            }
        }
    }
}
