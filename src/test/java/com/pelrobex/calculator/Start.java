/*
 * Drives the calculator from the command line: main hands the keys to a JUnit run of this class
 * through a system property, and run starts the activity, clicks each key found by find, then
 * reads two text views through text. After setup and after each click the main looper is drained
 * so that posted callbacks finish before the next step.
 */
package com.pelrobex.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: starts the launcher activity in Robolectric, presses the keys named on the
 * command line (a key's text, or its view id name) and prints the expression and result lines.
 * The window gets the focus after setup, as on a phone, and the screens the app starts are named.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The keys travel in a system property because JUnitCore creates the test class itself and
        // passes it no arguments.
        System.setProperty("start.keys", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup()
                .windowFocusChanged(true).get();
        // Runs callbacks posted to the main looper during setup before the started screens are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> screens = new ArrayList<>();
        // Each call removes one recorded intent, so the loop drains them all; a short name such as
        // ".Settings" loses its leading dot.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            screens.add(started.getComponent().getShortClassName().replaceFirst("^\\.", ""));
        }
        if (!screens.isEmpty()) System.out.println("started:    " + String.join(", ", screens));
        for (String key : System.getProperty("start.keys", "").trim().split("\\s+")) {
            // With no arguments the split gives one empty string, which is skipped.
            if (key.isEmpty()) continue;
            View view = find(activity.getWindow().getDecorView(), key);
            if (view == null) throw new IllegalArgumentException("no key " + key);
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("expression: " + text(activity, R.id.textViewExpression));
        System.out.println("result:     " + text(activity, R.id.display));
    }

    static View find(View view, String key) {
        // A button matches by its text only if it has a click listener; otherwise the search goes
        // on to the id check and the children.
        if (view instanceof Button && ((Button) view).getText().toString().equals(key)
                && view.hasOnClickListeners()) return view;
        // Ids whose top byte is 0x7f belong to the app's own package, so only those are looked up
        // by entry name, such as "display".
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f
                && view.getResources().getResourceEntryName(view.getId()).equals(key)) return view;
        // Searches depth first, children in order, so the first match wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
