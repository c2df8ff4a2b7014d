/*
 * Checks the context types in this package against the Kotlin coroutine-context contract: lookup
 * by key, folding, removing and adding elements, and matching a derived key to its base key. Tests
 * build elements through small helpers and read their order back with fold. They compare by
 * identity, so each helper call must give a fresh object. The last test pins the exact message of
 * the null-key failure.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class CoroutineContextTest {
    /**
     * A and B are two separate key objects, and the tests rely on them never matching each other.
     */
    static final CoroutineContext.Key<AbstractElement> A = new CoroutineContext.Key<AbstractElement>() {};
    static final CoroutineContext.Key<AbstractElement> B = new CoroutineContext.Key<AbstractElement>() {};

    /**
     * Sub lets the safe-cast tests tell a subtype element apart from a plain element under the
     * same key.
     */
    static class Sub extends AbstractElement {
        Sub(CoroutineContext.Key<?> key) {
            super(key);
        }
    }

    /**
     * The empty anonymous body gives a new instance on each call, so a and a2 under the same key
     * stay distinguishable by assertSame.
     */
    static AbstractElement element(CoroutineContext.Key<?> key) {
        return new AbstractElement(key) {};
    }

    static List<Object> elements(CoroutineContext context) {
        // Fold hands each element to the lambda in context order, and the lambda adds it to the
        // same list it returns.
        return context.fold(new ArrayList<>(), (list, e) -> {
            list.add(e);
            return list;
        });
    }

    @Test
    public void elementIsFoundByItsKeyOnly() {
        AbstractElement a = element(A);
        assertSame(a, a.get(A));
        assertNull(a.get(B));
    }

    @Test
    public void emptyContextFindsNothingAndFoldsToInitial() {
        assertNull(EmptyContext.EMPTY.get(A));
        assertEquals("initial", EmptyContext.EMPTY.fold("initial", (acc, e) -> "folded"));
    }

    @Test
    public void minusKeyRemovesOnlyThatKey() {
        AbstractElement a = element(A);
        AbstractElement b = element(B);
        // Removing the only key gives Kotlin's own EmptyCoroutineContext.INSTANCE, not
        // EmptyContext.EMPTY.
        assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(A));
        assertSame(a, a.minusKey(B));
        assertSame(b, a.plus(b).minusKey(A));
        assertSame(a, a.plus(b).minusKey(B));
    }

    @Test
    public void plusAddsInOrderAndReplacesSameKey() {
        AbstractElement a = element(A);
        AbstractElement b = element(B);
        AbstractElement a2 = element(A);
        // Adding the empty context leaves the element itself, not a copy.
        assertSame(a, a.plus(EmptyContext.EMPTY));

        CoroutineContext ab = a.plus(b);
        assertSame(a, ab.get(A));
        assertSame(b, ab.get(B));
        assertEquals(Arrays.asList(a, b), elements(ab));

        // Under the same key the newer element wins, so a.plus(a2) is just a2.
        assertSame(a2, a.plus(a2));
        // the added element replaces the old one and goes to the end
        assertEquals(Arrays.asList(b, a2), elements(a.plus(b.plus(a2))));
    }

    @Test
    public void abstractKeyMatchesItselfAndItsBaseKey() {
        // The lambda is the safe cast: it keeps only Sub elements and returns null for any other.
        AbstractKey sub = new AbstractKey(A, e -> e instanceof Sub ? e : null) {};
        // subOfSub names sub as its base, so it reaches A through two levels.
        AbstractKey subOfSub = new AbstractKey(sub, e -> e) {};
        assertTrue(sub.matches(sub));
        assertTrue(sub.matches(A));
        assertFalse(sub.matches(B));
        assertTrue(subOfSub.matches(A));

        // an element under the base key is found through the safe cast
        Sub s = new Sub(A);
        assertSame(s, sub.castElement(s));
        assertNull(sub.castElement(element(A)));
    }

    @Test
    public void nullKeyFailsNamingTheParameter() {
        // The message follows Kotlin's non-null parameter check, naming the class, method and
        // parameter.
        NullPointerException e = assertThrows(NullPointerException.class, () -> EmptyContext.EMPTY.get(null));
        assertEquals("Parameter specified as non-null is null: method app.coroutine.EmptyContext.get, parameter key",
                e.getMessage());
    }
}
