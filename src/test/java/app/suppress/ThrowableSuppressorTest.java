/*
 * Checks that ThrowableSuppressor attaches one throwable to another's suppressed list. It also
 * checks that a null second argument fails with Kotlin's non-null parameter message, not a wrapped
 * exception.
 */
package app.suppress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import org.junit.Test;

public class ThrowableSuppressorTest {

    @Test
    public void suppressAddsSecondToFirstsSuppressed() {
        Throwable cause = new IllegalStateException();
        Throwable exception = new IOException();
        new ThrowableSuppressor().suppress(cause, exception);
        // The suppressed array holds exactly the one added exception.
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
    }

    @Test
    public void nullExceptionIsRethrownUnwrapped() {
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> new ThrowableSuppressor().suppress(new IOException(), null));
        assertEquals("Parameter specified as non-null is null: method app.suppress.ThrowableSuppressor.suppress,"
                + " parameter exception", e.getMessage());
    }
}
