// Stand-in for the immutable list the Play Billing library bundles, under the name the app uses:
// n(e) gives an unmodifiable list of that one element.
package R0;

import java.util.AbstractList;

public final class c_2<E> extends AbstractList<E> {
    private final E element;

    private c_2(E element) {
        this.element = element;
    }

    public static <E> c_2<E> n(E element) {
        return new c_2<>(element);
    }

    @Override
    public E get(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: 1");
        }
        return element;
    }

    @Override
    public int size() {
        return 1;
    }
}
