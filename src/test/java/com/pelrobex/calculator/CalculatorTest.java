/*
 * Runs MainActivity under Robolectric and drives it only through its keys, taps, long presses and
 * sensor events, checking the expression line, the live result line and the memory preview.
 * Settings are written as strings to default SharedPreferences before each start, the same store
 * prefs() reads back afterwards. Tests cover arithmetic, functions, memory, caret editing,
 * copying, result formats, shake, recreation and key feedback.
 */
package com.pelrobex.calculator;

import static com.pelrobex.calculator.MainActivityTest.press;
import static com.pelrobex.calculator.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import calc.display.RaiseScaleSpan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

/** The main screen's jobs, run from its keypad. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /** Counts key clicks, which Robolectric's audio manager does not record. */
    @Implements(AudioManager.class)
    public static class ClickCountingAudioManager extends ShadowAudioManager {
        /**
         * Static because Robolectric creates the shadow instance; the test reads and resets the
         * count through the class.
         */
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            // Only key clicks count; other sound effects are ignored.
            if (effectType == AudioManager.FX_KEY_CLICK) clicks++;
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores the settings given as key, value pairs (as the settings screen does) and starts. */
    static ActivityController<MainActivity> start(String... settings) {
        SharedPreferences.Editor editor = prefs().edit().putString("tutorialShowed", "1");
        // settings must hold an even number of strings, each key followed by its value.
        for (int i = 0; i < settings.length; i += 2) editor.putString(settings[i], settings[i + 1]);
        editor.commit();
        // Each call builds a new activity on the current prefs, so one test can start twice with
        // different settings.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static String expression(MainActivity a) {
        return text(a, R.id.textViewExpression);
    }

    static String result(MainActivity a) {
        return text(a, R.id.display);
    }

    /** Places the caret in the expression line shown (the multi-line one by default) and taps it. */
    static void tapAt(MainActivity a, int position) {
        // The position counts characters of the shown text, spaces and grouping commas included:
        // in "12 + 34" position 1 falls between 1 and 2.
        EditText line = a.findViewById(R.id.textViewInput);
        line.setSelection(position);
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: arithmetic

    @Test
    public void keypadComputesWithPrecedenceSignAndPoint() {
        MainActivity a = start().get();
        // The ac key after 1.5 makes it -1.5; times binds tighter, so -1.5 + 2 x 3 is -1.5 + 6 =
        // 4.5.
        press(a, R.id.button_one, R.id.decimalPoint, R.id.button_five, R.id.button_ac, R.id.buttonKeyPlus,
                R.id.button_two, R.id.buttonKeyTimes, R.id.button_three);
        assertEquals("-1.5 + 2 x 3", expression(a));
        assertEquals("4.5", result(a));
        // Equals moves the result into the expression line and empties the result line.
        press(a, R.id.buttonKeyEquals);
        assertEquals("4.5", expression(a));
        assertEquals("", result(a));
    }

    @Test
    public void divisionByZeroAndOutOfRangeShowTheErrorTexts() {
        MainActivity a = start().get();
        // 1 / 0 gives the general error, 999! is too large and gets the infinity text, and inverse
        // sine of 2 is outside its domain with its own text.
        press(a, R.id.button_one, R.id.buttonKeyDivide, R.id.button_zero);
        assertEquals(a.getString(R.string.error), result(a));
        press(a, R.id.buttonKeyClear, R.id.button_nine, R.id.button_nine, R.id.button_nine, R.id.id_btn_fact);
        assertEquals(a.getString(R.string.errRsltInf), result(a));
        press(a, R.id.buttonKeyClear, R.id.id_btn_inv_sin, R.id.button_two);
        assertEquals(a.getString(R.string.error_universe), result(a));
    }

    @Test
    public void inputOf500CharactersIsRefusedWithItsDialog() {
        MainActivity a = start().get();
        while (expression(a).length() < 500) press(a, R.id.button_nine);
        String full = expression(a);
        // One more digit leaves the text unchanged and opens the too-long dialog.
        press(a, R.id.button_eight);
        assertEquals(full, expression(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.input_too_long), shadowOf(dialog).getMessage().toString());
    }

    // Job 2: functions

    @Test
    public void degRadKeySwitchesTheAngleModeAndShowsIt() {
        ActivityController<MainActivity> controller = start();
        MainActivity a = controller.get();
        // The key shows RAD at first and DEG once pressed.
        assertEquals("RAD", text(a, R.id.id_btn_deg));
        press(a, R.id.id_btn_deg, R.id.id_btn_sin, R.id.button_three, R.id.button_zero);
        assertEquals("DEG", text(a, R.id.id_btn_deg));
        // sin 30 in degrees gives 0.5, and the mode label by the display shows DEG as well.
        assertEquals("0.5", result(a));
        assertEquals("DEG", text(a, R.id.txt_degrad));
        // the key still shows the stored mode after the screen is built again
        a = controller.recreate().get();
        assertEquals("DEG", text(a, R.id.id_btn_deg));
        press(a, R.id.id_btn_deg, R.id.buttonKeyClear, R.id.id_btn_inv_cos, R.id.button_zero);
        assertEquals("RAD", text(a, R.id.id_btn_deg));
        // Back in radians, arccos 0 gives pi / 2, shown here to twelve decimals.
        assertEquals("1.570796326795", result(a));
    }

    @Test
    public void functionKeysGiveTheirValues() {
        MainActivity a = start().get();
        // Each row runs after a clear, and the matching expected string is the live result: 3² +
        // 2³ = 17, 2^10 = 1,024 with a grouping comma, the rad key on 16 plus the cube root of 27
        // gives 7, 200 + 10% is 220, and in the last row the unclosed parenthesis still gives 2 x
        // 7 = 14.
        int[][] keys = {
                {R.id.id_btn_inv_tan, R.id.button_one},
                {R.id.id_btn_sinh, R.id.button_one},
                {R.id.id_btn_inv_cosh, R.id.button_one},
                {R.id.id_btn_ln, R.id.button_one},
                {R.id.id_btn_log, R.id.button_one, R.id.button_zero, R.id.button_zero},
                {R.id.button_three, R.id.id_btn_square, R.id.buttonKeyPlus, R.id.button_two, R.id.id_btn_cube},
                {R.id.button_two, R.id.id_btn_xy, R.id.button_one, R.id.button_zero},
                {R.id.id_btn_rad, R.id.button_one, R.id.button_six, R.id.buttonKeyPlus, R.id.id_btn_cube_root,
                        R.id.button_two, R.id.button_seven},
                {R.id.id_btn_reciprocal, R.id.button_four},
                {R.id.button_five, R.id.id_btn_fact},
                {R.id.id_btn_ten_pow, R.id.button_three},
                {R.id.button_two, R.id.button_zero, R.id.button_zero, R.id.buttonKeyPlus, R.id.button_one,
                        R.id.button_zero, R.id.id_btn_percent},
                {R.id.button_two, R.id.id_btn_pi, R.id.buttonKeyMinus, R.id.id_btn_e},
                {R.id.id_btn_paren_open, R.id.button_two, R.id.buttonKeyPlus, R.id.button_three,
                        R.id.id_btn_paren_close, R.id.buttonKeyTimes, R.id.button_four},
                {R.id.button_two, R.id.buttonKeyTimes, R.id.id_btn_paren_open, R.id.button_three,
                        R.id.buttonKeyPlus, R.id.button_four},
        };
        // Inverse cosh 1 and ln 1 give 0, log 100 gives 2, 1/4 gives 0.25, 5! gives 120, and 2 x
        // pi - e gives 3.5649...
        String[] expected = {"0.785398163397", "1.175201193643801", "0", "0", "2", "17", "1,024", "7", "0.25",
                "120", "1,000", "220", "3.564903478720541", "20", "14"};
        for (int i = 0; i < keys.length; i++) {
            press(a, R.id.buttonKeyClear);
            press(a, keys[i]);
            // The expression is the failure message, so a failing row names itself.
            assertEquals(expression(a), expected[i], result(a));
        }
    }

    @Test
    public void powerTakenAfterAParenthesisedExponentChains() {
        MainActivity a = start().get();
        // 2 ^ (3) ^ 2 gives 64, so the chain groups from the left: (2³)² = 8² rather than 2⁹ =
        // 512.
        press(a, R.id.button_two, R.id.id_btn_xy, R.id.id_btn_paren_open, R.id.button_three,
                R.id.id_btn_paren_close, R.id.id_btn_xy, R.id.button_two);
        assertEquals("64", result(a));
    }

    // Job 3: memory

    @Test
    public void memoryKeysAddSubtractRecallAndClear() {
        MainActivity a = start().get();
        // M+ of 5 then M- of 2 leaves 3 in memory, shown in the preview as M 3.
        press(a, R.id.button_five, R.id.id_btn_mplus, R.id.buttonKeyClear, R.id.button_two, R.id.id_btn_mminus);
        assertEquals("M 3", text(a, R.id.history_preview));
        // MR puts the memory value in as an operand: 2 + 3 = 5.
        press(a, R.id.buttonKeyPlus, R.id.id_btn_mr);
        assertEquals("2 + 3", expression(a));
        assertEquals("5", result(a));
        // MC empties the memory and its preview.
        press(a, R.id.id_btn_mc);
        assertEquals("", text(a, R.id.history_preview));
    }

    // Job 4: editing

    @Test
    public void tapPlacesTheCursorForKeysDeleteAndClear() {
        MainActivity a = start().get();
        press(a, R.id.button_one, R.id.button_two, R.id.buttonKeyPlus, R.id.button_three, R.id.button_four);
        // With the caret after the 1, the 5 goes between 1 and 2, giving 152 + 34.
        tapAt(a, 1);
        press(a, R.id.button_five);
        assertEquals("152 + 34", expression(a));
        // Delete removes the character before the caret: first the 5, then the 1.
        press(a, R.id.buttonKeyDel, R.id.buttonKeyDel);
        assertEquals("2 + 34", expression(a));
        // Clear resets the expression to 0 and empties the result, wherever the caret is.
        press(a, R.id.buttonKeyClear);
        assertEquals("0", expression(a));
        assertEquals("", result(a));
    }

    @Test
    public void keysTypedBeforeAPostfixFunctionKeepTheImplicitProducts() {
        MainActivity a = start().get();
        // 3² + y with "+" deleted is 3²y; pi typed in front makes pi x 3² x y
        int[][] tails = {{R.id.button_five}, {R.id.id_btn_pi},
                {R.id.id_btn_paren_open, R.id.button_two, R.id.id_btn_paren_close}};
        String[] expected = {"141.3716694115407", "88.82643960980423", "56.548667764616276"};
        for (int i = 0; i < tails.length; i++) {
            // Builds 3² + tail; the taps below then remove the plus and put pi in front.
            press(a, R.id.buttonKeyClear, R.id.button_three, R.id.id_btn_square, R.id.buttonKeyPlus);
            press(a, tails[i]);
            // In "3² + " position 4 lies just after the plus, so delete removes it.
            tapAt(a, 4);
            press(a, R.id.buttonKeyDel);
            // Caret at the very start, so pi goes in front of everything.
            tapAt(a, 0);
            press(a, R.id.id_btn_pi);
            // Expected values: pi x 9 x 5 = 141.37..., pi x 9 x pi = 88.83..., pi x 9 x 2 =
            // 56.55...
            assertEquals(expected[i], result(a));
        }
    }

    @Test
    public void storedResultOver1000IsEditedByItsDigits() {
        MainActivity a = start().get();
        // 10000 / 3 and equals puts 3,333.3333333333335 in the expression; M+ keeps it for the
        // cases below.
        press(a, R.id.button_one, R.id.button_zero, R.id.button_zero, R.id.button_zero, R.id.button_zero,
                R.id.buttonKeyDivide, R.id.button_three, R.id.buttonKeyEquals, R.id.id_btn_mplus);
        assertEquals("3,333.3333333333335", expression(a));
        // Delete edits the stored value like typed text, dropping its last digit.
        press(a, R.id.buttonKeyDel);
        assertEquals("3,333.333333333333", expression(a));
        press(a, R.id.buttonKeyClear, R.id.id_btn_mr);
        // Position 2 is after "3,", so a digit lands in front of 333: 35,333.3333333333335.
        tapAt(a, 2);
        press(a, R.id.button_five);
        assertEquals("35,333.3333333333335", expression(a));
        press(a, R.id.buttonKeyClear, R.id.id_btn_mr);
        tapAt(a, 2);
        // An operator there splits the number, and its grouping comma goes: 3 + 333.333...
        press(a, R.id.buttonKeyPlus);
        assertEquals("3 + 333.3333333333335", expression(a));
        press(a, R.id.buttonKeyClear, R.id.id_btn_mr);
        tapAt(a, 2);
        // The square applies to the 3 before the caret and the rest multiplies it: 9 x 333.333...
        // = 3,000.0000000000014.
        press(a, R.id.id_btn_square);
        assertEquals("3,000.0000000000014", result(a));
        press(a, R.id.buttonKeyClear, R.id.button_two, R.id.buttonKeyPlus, R.id.id_btn_mr);
        // In "2 + 3,333..." position 4 is after the space and before the 3, so 7 gives 73,333...
        tapAt(a, 4);
        press(a, R.id.button_seven);
        assertEquals("2 + 73,333.3333333333335", expression(a));
        press(a, R.id.buttonKeyClear, R.id.button_two, R.id.buttonKeyPlus, R.id.id_btn_mr);
        tapAt(a, 4);
        // Delete right after " + " removes the operator with its spaces, joining 2 to the stored
        // digits as 23,333.3333333333335.
        press(a, R.id.buttonKeyDel);
        assertEquals("23,333.3333333333335", expression(a));
    }

    @Test
    public void splitBeforeATrailingPointKeepsThePoint() {
        MainActivity a = start().get();
        press(a, R.id.button_one, R.id.button_two, R.id.decimalPoint);
        tapAt(a, 2);
        // The split happens before the trailing point, which stays at the end after 5, so 12 + 5.
        // gives 17.
        press(a, R.id.buttonKeyPlus, R.id.button_five);
        assertEquals("12 + 5.", expression(a));
        assertEquals("17", result(a));
        press(a, R.id.buttonKeyClear, R.id.button_one, R.id.button_two, R.id.decimalPoint);
        tapAt(a, 2);
        // The same split with sin gives 12 x sin 5 in radians, the default mode, so 12 x
        // -0.9589... = -11.507...
        press(a, R.id.id_btn_sin, R.id.button_five);
        assertEquals("-11.507091295956", result(a));
    }

    // Job 5: copy

    @Test
    public void longPressOnALineCopiesItsText() {
        MainActivity a = start().get();
        press(a, R.id.button_four, R.id.buttonKeyTimes, R.id.button_two);
        // A long press on the expression line opens a popup whose item with id 1 copies the text.
        a.findViewById(R.id.textViewInput).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        // The listener is called directly with that item, as if the user had picked it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4 x 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Job 6: result formats

    @Test
    public void resultFormatsFollowTheSettings() {
        // With these settings results keep two decimals and swap separators, so the decimal key
        // shows a comma and 12344 / 3 = 4114.666... shows as 4.114,67.
        MainActivity a = start("decimalNumber", "2", "numberFormat", "1", "errorFormat", "1").get();
        assertEquals(",", text(a, R.id.decimalPoint));
        press(a, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four, R.id.button_four,
                R.id.buttonKeyDivide, R.id.button_three);
        assertEquals("4.114,67", result(a));
        int[] power = {R.id.buttonKeyClear, R.id.button_one, R.id.button_zero, R.id.id_btn_xy, R.id.button_two,
                R.id.button_zero};
        press(a, power);
        // errorFormat 1 writes 10^20 in E form, 1,0E20.
        assertEquals("1,0E20", result(a));
        a = start("decimalNumber", "0", "numberFormat", "0", "errorFormat", "0").get();
        press(a, power);
        // The other settings give the x10 form, with the exponent digits following the 10 in the
        // text.
        assertEquals("1.0x1020", result(a));
    }

    // Job 7: shake

    static void shake(MainActivity a) {
        SensorManager manager = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 10; i++) {
            // Readings alternate between rest at (0, 0, 9) and a jolt at (10, 10, 9), so each
            // event differs sharply from the one before.
            float v = i % 2 == 0 ? 0f : 10f;
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {v, v, 9f}).build());
        }
    }

    @Test
    public void shakeChangesTheStyleOnlyWhenOn() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer before the starts so shake() can find a default one.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity a = start("shakeonoff", "0").get();
        shake(a);
        // With shake off no style is stored; with it on, the shake stores style 41.
        assertNull(prefs().getString("calcBckStyle", null));
        a = start("shakeonoff", "1").get();
        shake(a);
        assertEquals("41", prefs().getString("calcBckStyle", null));
    }

    // Job 8: recreation and display lines

    @Test
    public void recreationKeepsExpressionResultMemoryAndDisplayLines() {
        ActivityController<MainActivity> controller = start("displayLines", "1");
        MainActivity a = controller.get();
        // displayLines 1 shows the main scroll view and hides the auxiliary one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainScreenScrollView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.auxScreenScrollView).getVisibility());
        // Leaves 7 in memory and 7 + 2 typed; after recreation expression, result, preview and
        // layout remain, and MR still gives 7 + 2 x 7 = 21.
        press(a, R.id.button_seven, R.id.id_btn_mplus, R.id.buttonKeyPlus, R.id.button_two);
        a = controller.recreate().get();
        assertEquals("7 + 2", expression(a));
        assertEquals("9", result(a));
        assertEquals("M 7", text(a, R.id.history_preview));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainScreenScrollView).getVisibility());
        press(a, R.id.buttonKeyTimes, R.id.id_btn_mr);
        assertEquals("21", result(a));
    }

    @Test
    public void recreationShowsAnErrorAsItWasAndANumberInExponentForm() {
        ActivityController<MainActivity> controller = start();
        press(controller.get(), R.id.button_one, R.id.buttonKeyDivide, R.id.button_zero);
        // After recreation the error text is shown again as it was.
        assertEquals(controller.get().getString(R.string.error), result(controller.recreate().get()));
        press(controller.get(), R.id.buttonKeyClear, R.id.button_two, R.id.button_five, R.id.id_btn_fact);
        MainActivity a = controller.recreate().get();
        // 25! is about 1.55 x 10^25, so after recreation it shows in exponent form.
        assertEquals("1.551121004333x1025", result(a));
        Spanned shown = (Spanned) ((TextView) a.findViewById(R.id.display)).getText();
        // The raised span starts at 17, the length of "1.551121004333x10", so it covers the
        // exponent 25.
        assertEquals(17, shown.getSpanStart(shown.getSpans(0, shown.length(), RaiseScaleSpan.class)[0]));
    }

    // Job 9: key feedback

    @Test
    @Config(shadows = ClickCountingAudioManager.class)
    public void keysClickAndVibrateOnlyWhenOn() {
        // The counter is static, so it is reset before counting.
        ClickCountingAudioManager.clicks = 0;
        MainActivity a = start("settingsSound", "1", "vibrationonoff", "1").get();
        press(a, R.id.button_one);
        assertEquals(1, ClickCountingAudioManager.clicks);
        Vibrator vibrator = (Vibrator) a.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // With sound and vibration on, one press plays one click and vibrates for 40 ms.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        a = start("settingsSound", "0", "vibrationonoff", "0").get();
        // The vibrator comes from the application context, so it is cancelled to leave only the
        // second press to check.
        vibrator.cancel();
        press(a, R.id.button_two);
        // With both off the count stays at 1 and nothing vibrates.
        assertEquals(1, ClickCountingAudioManager.clicks);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
