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

    static void frames() {
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static MainActivity start(String displayLines) {
        CalculatorTest.prefs().edit().putString("displayLines", displayLines).commit();
        MainActivity a = CalculatorTest.start().get();
        frames();
        return a;
    }

    /** The text's lines fit inside the view, and the view inside its window. */
    static void assertWhole(TextView view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.isShown() && view.getHeight() > 0);
        assertTrue(at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
        int textHeight = view.getLayout().getHeight() + view.getTotalPaddingTop() + view.getTotalPaddingBottom();
        assertTrue(view.getText() + ": " + textHeight + " > " + view.getHeight(), textHeight <= view.getHeight());
    }

    @Test
    public void expressionShowsWholeWhileTypingAndAfterEqualsWithInfoAndResultLines() {
        for (String lines : new String[] {"1", "5"}) {
            MainActivity a = start(lines);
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

    static void assertOneLine(View view) {
        if (view instanceof Button) {
            Button key = (Button) view;
            assertEquals(key.getText().toString(), 1, key.getLineCount());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertOneLine(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void everyKeyLabelTakesOneLine() {
        assertOneLine(start("1").findViewById(R.id.main_layout));
    }

    static double luminance(int color) {
        double l = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] parts = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = parts[i] / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** Counts the style tiles (clickable texts on a colour) under view whose name reads at 3:1. */
    static int readableTiles(View view) {
        if (view instanceof ViewGroup) {
            int tiles = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles += readableTiles(((ViewGroup) view).getChildAt(i));
            return tiles;
        }
        if (!(view instanceof TextView) || view instanceof Button || !view.isClickable()
                || !(view.getBackground() instanceof ColorDrawable)) return 0;
        TextView tile = (TextView) view;
        double text = luminance(tile.getCurrentTextColor());
        double back = luminance(((ColorDrawable) tile.getBackground()).getColor());
        double contrast = (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05);
        assertTrue(tile.getText() + ": " + contrast, contrast >= 3);
        return 1;
    }

    @Test
    public void everyStyleNameReadsAtThreeToOneOnItsTile() {
        Activity themes = Robolectric.buildActivity(ThemesColorsActivity.class).setup().get();
        assertEquals(32, readableTiles(themes.findViewById(android.R.id.content)));
    }
}
