/*
 * Checks, on a 411×891 dp portrait xxhdpi screen with native graphics so text is really measured,
 * that display lines and key labels are not cut off and that theme tile names have enough
 * contrast. start opens MainActivity with a chosen display-line count and frames lets layout and
 * animations settle. tree flattens a hierarchy so every view can be visited, and assertWhole and
 * luminance are the checks applied to what it finds.
 */
package com.pelrobex.calculator;

import static com.pelrobex.calculator.MainActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the screens show on a phone-sized display, with text measured as drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ScreenLayoutTest {

    /**
     * Advances the main looper clock by 100 ms ten times, one second in all, so delayed posts and
     * timed animations finish before anything is measured.
     */
    static void frames() {
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The display-line count is a string handed to CalculatorTest.start under the key
     * "displayLines"; the tests pass "1" and "5".
     */
    static MainActivity start(String displayLines) {
        MainActivity a = CalculatorTest.start("displayLines", displayLines).get();
        frames();
        return a;
    }

    /** The view and every view under it. */
    static List<View> tree(View view) {
        // Depth-first, parent before children: a group holding two leaves yields the group, then
        // the first leaf with its subtree, then the second.
        List<View> views = new ArrayList<>(Collections.singletonList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(tree(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** The text's lines fit inside the view, and the view inside its window. */
    static void assertWhole(TextView view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.isShown() && view.getHeight() > 0);
        // at[1] is the top edge in window coordinates, so the view must start at or below the
        // window top and end at or above the root view's bottom.
        assertTrue(at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
        // Height of all laid-out text lines plus compound padding; if it exceeds the view height
        // some line is clipped, and the message names the text and both heights.
        int textHeight = view.getLayout().getHeight() + view.getTotalPaddingTop() + view.getTotalPaddingBottom();
        assertTrue(view.getText() + ": " + textHeight + " > " + view.getHeight(), textHeight <= view.getHeight());
    }

    @Test
    public void expressionShowsWholeWhileTypingAndAfterEqualsWithInfoAndResultLines() {
        for (String lines : new String[] {"1", "5"}) {
            MainActivity a = start(lines);
            // With one display line the expression sits in textViewExpression, with five in
            // textViewInput, so the same checks cover both layouts.
            TextView expression = a.findViewById(lines.equals("1") ? R.id.textViewExpression : R.id.textViewInput);
            press(a, R.id.button_nine, R.id.buttonKeyTimes, R.id.button_eight);
            frames();
            assertWhole(expression);
            assertWhole(a.findViewById(R.id.display));
            press(a, R.id.buttonKeyEquals, R.id.id_btn_mplus);
            frames();
            assertEquals("72", expression.getText().toString());
            assertWhole(expression);
            assertWhole(a.findViewById(R.id.history_preview));
            assertWhole(a.findViewById(R.id.txt_degrad));
        }
    }

    @Test
    public void everyKeyLabelTakesOneLine() {
        for (View view : tree(start("1").findViewById(R.id.main_layout))) {
            if (view instanceof Button) assertEquals(((Button) view).getText().toString(), 1, ((Button) view).getLineCount());
        }
    }

    static double luminance(int color) {
        double l = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] parts = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = parts[i] / 255.0;
            // Each channel is linearised (values up to 0.03928 scale linearly, larger ones follow
            // the 2.4 power curve) and weighted, so white gives 0.2126 + 0.7152 + 0.0722 = 1 and
            // black gives 0.
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    @Test
    public void everyStyleNameReadsAtThreeToOneOnItsTile() {
        Activity themes = Robolectric.buildActivity(ThemesColorsActivity.class).setup().get();
        int tiles = 0;
        for (View view : tree(themes.findViewById(android.R.id.content))) {
            // a style tile: a clickable text on a colour
            if (!(view instanceof TextView) || view instanceof Button || !view.isClickable()
                    || !(view.getBackground() instanceof ColorDrawable)) continue;
            TextView tile = (TextView) view;
            double text = luminance(tile.getCurrentTextColor());
            double back = luminance(((ColorDrawable) tile.getBackground()).getColor());
            // The ratio is at least 1 whichever colour is lighter; white on black gives (1 + 0.05)
            // / (0 + 0.05) = 21.
            double contrast = (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05);
            assertTrue(tile.getText() + ": " + contrast, contrast >= 3);
            tiles++;
        }
        // Exactly 32 tiles must pass the filter, so the test cannot pass by matching no tiles or
        // silently dropping some.
        assertEquals(32, tiles);
    }
}
