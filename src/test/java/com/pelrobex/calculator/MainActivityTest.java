/*
 * Launches the calculator through the package's launcher intent and types a sum on the keypad,
 * checking the live result and what "=" does to the two display lines. press and text are shared
 * helpers that the other screen tests import.
 */
package com.pelrobex.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks each key in order and drains the main looper after every click, so work a key posts
     * is done before the next key and before any assertion.
     */
    static void press(MainActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartsAndKeypadAdds() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrobex.calculator");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Keys 1, 2, +, 3 enter 12 + 3, and the result line already shows 15 before "=" is
        // pressed.
        press(activity, R.id.button_one, R.id.button_two, R.id.buttonKeyPlus, R.id.button_three);
        assertEquals("15", text(activity, R.id.display));
        // "=" moves the result into the expression line and clears the result line
        press(activity, R.id.buttonKeyEquals);
        assertEquals("15", text(activity, R.id.textViewExpression));
        assertEquals("", text(activity, R.id.display));
    }
}
