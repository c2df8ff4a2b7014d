/*
 * Tests the secondary screens by launching each one the way MainActivity does. The helpers check
 * the started intent's class and request code and build that screen from the intent. After a click
 * they pass the closed screen's result code and data back to the caller's onActivityResult.
 * Several tests then read the main screen to see settings, key order, colours and history
 * restored. History checks poll HistoryStore because saving runs off the main thread, and list
 * rows are read after populateItems creates their views.
 */
package com.pelrobex.calculator;

import static com.pelrobex.calculator.MainActivityTest.press;
import static com.pelrobex.calculator.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import calc.display.HistoryStore;
import calc.display.RaiseScaleSpan;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

/** The menu, settings, key order, themes, history and tutorial screens, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static SharedPreferences prefs() {
        // The preferences MainActivity and the other screens read and write.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity start() {
        // commit is synchronous, so setup() skips the tutorial.
        prefs().edit().putString("tutorialShowed", "1").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        // Idling after the click runs posted work, such as result handling, before the next check.
        a.findViewById(id).performClick();
        idle();
    }

    static String label(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The screen `from` started last for a result, checked for its class and request code. */
    static Intent started(Activity from, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Taking the intent from both Robolectric queues keeps them in step, so the next call sees
        // the following start.
        assertEquals(next.intent, shadowOf(from).getNextStartedActivity());
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // setup() runs create, start and resume with the caller's intent, as Android would.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return a;
    }

    /** Hands what the closed `screen` set as its result back to `caller`, as Android does. */
    static void back(Activity caller, Intent intent, Activity screen) {
        assertTrue(screen.isFinishing());
        // The screen's result code and data reach the caller's onActivityResult.
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Opens the menu from the main screen and taps one of its entries. */
    static void menu(MainActivity main, int entry) {
        click(main, R.id.menu_button);
        // The menu is always started with request code 14.
        Intent intent = started(main, MenuActivity.class, 14);
        MenuActivity menu = open(intent, MenuActivity.class);
        click(menu, entry);
        // Back on the main screen, the chosen entry's action has already run, so the caller checks
        // what it started.
        back(main, intent, menu);
    }

    @Test
    public void menuEntriesAreCarriedOut() {
        MainActivity main = start();
        menu(main, R.id.language_english);
        // These three entries start settings (1), themes (71) and history (2) for a result.
        started(main, CustomSettingsActivity.class, 1);
        menu(main, R.id.language_german);
        started(main, ThemesColorsActivity.class, 71);
        menu(main, R.id.language_farsi);
        started(main, ListActivityGreenCalc.class, 2);

        menu(main, R.id.language_arabic);
        // This entry wraps an ACTION_SEND in a chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(main, R.id.language_greek);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.example.calculator", rate.getDataString());
        menu(main, R.id.language_spanish);
        assertEquals("market://search?q=pub:SampleDeveloper", shadowOf(main).getNextStartedActivity().getDataString());

        menu(main, R.id.language_hebrew);
        // This entry shows an alert whose message contains "0 / 4".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("0 / 4"));
        // Reset so the last entry's check finds no leftover dialog.
        ShadowAlertDialog.reset();

        menu(main, R.id.backbutton);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The backbutton entry starts nothing and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsAreStoredAndAppliedOnReturn() {
        MainActivity main = start();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        Typeface font = ((TextView) main.findViewById(R.id.textViewExpression)).getTypeface();
        press(main, R.id.button_one, R.id.buttonKeyDivide, R.id.button_three);
        // By default 1/3 shows 15 decimals, and key presses vibrate.
        assertEquals("0.333333333333333", text(main, R.id.display));
        assertTrue(shadowOf(vibrator).isVibrating());

        menu(main, R.id.language_english);
        Intent intent = started(main, CustomSettingsActivity.class, 1);
        CustomSettingsActivity settings = open(intent, CustomSettingsActivity.class);
        // Each radio click stores its setting at once, as the asserts before leaving the screen
        // show.
        for (int id : new int[] {R.id.radioSound, R.id.radioVibration, R.id.radioAnimations, R.id.radioFontMonoSpace,
                R.id.radioNLines1, R.id.radioNDec2, R.id.radioSciForm, R.id.radioErrFormSci}) {
            click(settings, id);
        }
        assertEquals("3", label(settings.findViewById(R.id.radioNDec2)));
        assertEquals("1", prefs().getString("settingsSound", ""));
        assertEquals("0", prefs().getString("animationsonoff", ""));
        click(settings, R.id.button_go_back);
        back(main, intent, settings);
        // Lets work delayed up to 100 ms after the return run before the display is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // three decimals (the radio's label), "," as the decimal mark, E for the exponent
        assertEquals("0,333", text(main, R.id.display));
        assertEquals(",", text(main, R.id.decimalPoint));
        press(main, R.id.buttonKeyClear, R.id.button_two, R.id.button_five, R.id.id_btn_fact);
        // 25! overflows the display, so the sci-error format shows it with an E exponent.
        assertTrue(text(main, R.id.display).endsWith("E25"));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, main.soundEnabled);
        assertEquals(0, main.animationsEnabled.intValue());
        // The monospace choice replaces the expression font.
        assertNotSame(font, ((TextView) main.findViewById(R.id.textViewExpression)).getTypeface());
        // one display line: the single-line scroller is shown, the multi-line one hidden
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainScreenScrollView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.auxScreenScrollView).getVisibility());
    }

    @Test
    public void keyOrderIsSwappedStoredShownAndReset() {
        MainActivity main = start();
        menu(main, R.id.language_english);
        Intent intent = started(main, CustomSettingsActivity.class, 1);
        CustomSettingsActivity settings = open(intent, CustomSettingsActivity.class);
        click(settings, R.id.buMemRecall);
        // Picking for a key passes that key's current value and uses request code 12888.
        Intent pickIntent = started(settings, PickButtonActivity.class, 12888);
        assertEquals("MemRecall", pickIntent.getStringExtra("currentButtonValue"));
        PickButtonActivity pick = open(pickIntent, PickButtonActivity.class);
        click(pick, R.id.btnMathAdvancedPI);
        click(pick, R.id.btnPickOK);
        back(settings, pickIntent, pick);
        // Picking PI for MemRecall swaps both keys: each stores the other's value.
        assertEquals("PI", prefs().getString("boMemRecallST", ""));
        assertEquals("MemRecall", prefs().getString("boPIST", ""));
        assertEquals("π", label(settings.findViewById(R.id.buMemRecall)));
        assertEquals("MR", label(settings.findViewById(R.id.buPI)));
        click(settings, R.id.button_go_back);
        back(main, intent, settings);
        assertEquals("π", text(main, R.id.id_btn_mr));
        assertEquals("MR", text(main, R.id.id_btn_pi));
        press(main, R.id.id_btn_mr);
        // The key in MR's place now enters π.
        assertEquals("π", text(main, R.id.textViewExpression));

        menu(main, R.id.language_english);
        intent = started(main, CustomSettingsActivity.class, 1);
        settings = open(intent, CustomSettingsActivity.class);
        // The reset restores the original key order once the main screen reloads it.
        click(settings, R.id.bu_resetButOrder);
        click(settings, R.id.button_go_back);
        back(main, intent, settings);
        assertEquals("MR", text(main, R.id.id_btn_mr));
        assertEquals("π", text(main, R.id.id_btn_pi));
    }

    @Test
    public void themeGroupColoursAndShakeAreAppliedOnReturn() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer present, MainActivity registers one shake listener at start.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = start();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        menu(main, R.id.language_german);
        Intent intent = started(main, ThemesColorsActivity.class, 71);
        ThemesColorsActivity themes = open(intent, ThemesColorsActivity.class);
        // The default style sets the keys' background and forbids circle 4.
        click(themes, R.id.imageDefaultStyle);
        // per group: its swatch, request code, the circle picked; the style forbids circle 4
        int[][] groups = {{R.id.imageTv5, 125, R.id.pickcolorC2}, {R.id.imageTv7, 126, R.id.pickcolorC3},
                {R.id.imageTv8, 127, R.id.pickcolorC5}, {R.id.imageTv6, 128, R.id.pickcolorC6},
                {R.id.imageTv9, 129, R.id.pickcolorC7}};
        for (int[] group : groups) {
            click(themes, group[0]);
            Intent pickIntent = started(themes, PickColorActivity.class, group[1]);
            // Each colour picker is told that circle 4 is unavailable.
            assertEquals("4", pickIntent.getStringExtra("unavailableColor"));
            PickColorActivity pick = open(pickIntent, PickColorActivity.class);
            click(pick, group[2]);
            // Tapping the forbidden circle after a valid one leaves the valid choice in place, as
            // the colours checked below show.
            click(pick, R.id.pickcolorC4);
            click(pick, R.id.pickcolorOK);
            back(themes, pickIntent, pick);
        }
        // The shake toggle turns shake off, so no sensor listener remains after the return.
        click(themes, R.id.rdSh);
        // settingText closes the themes screen with its result.
        click(themes, R.id.settingText);
        back(main, intent, themes);

        // The default style's key background survives the group colour changes.
        assertEquals(main.getColor(R.color.keys_style0), ((ColorDrawable) main.findViewById(R.id.button_zero).getBackground()).getColor());
        // Circles 2, 3, 5, 6 and 7 come back as violet, blue, cyan, green and lime, in group
        // order.
        int[][] shown = {{R.id.textViewExpression, R.color.palette_violet}, {R.id.button_zero, R.color.palette_blue},
                {R.id.buttonKeyDivide, R.color.palette_cyan}, {R.id.buttonKeyClear, R.color.palette_green},
                {R.id.id_btn_rad, R.color.palette_lime}};
        for (int[] view : shown) {
            assertEquals(main.getColor(view[1]), ((TextView) main.findViewById(view[0])).getCurrentTextColor());
        }
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    static CharSequence row(ListView list, int position) {
        // populateItems creates the row views, so getChildAt can reach the position.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position).findViewById(R.id.history_row_expression)).getText();
    }

    /** Waits for the worker thread that saves each "=" into the history. */
    static void awaitHistory(int entries) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart. If the count never arrives it just returns, and the
        // test's later counts fail.
        for (int i = 0; i < 300; i++) {
            // A new store and cursor each round sees rows committed by the worker, and
            // try-with-resources closes the cursor.
            try (Cursor rows = new HistoryStore(RuntimeEnvironment.getApplication()).getHistory()) {
                if (rows.getCount() >= entries) return;
            }
            Thread.sleep(10);
        }
    }

    /** Opens the history screen from the main screen's history button. */
    static ListView history(MainActivity main, Intent[] intent, ListActivityGreenCalc[] screen) {
        click(main, R.id.history_button);
        intent[0] = started(main, ListActivityGreenCalc.class, 2);
        screen[0] = open(intent[0], ListActivityGreenCalc.class);
        ListView list = screen[0].findViewById(R.id.dialogHistory);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void historyStoresListsRestoresDeletesAndClears() throws Exception {
        MainActivity main = start();
        Intent[] intent = new Intent[1];
        ListActivityGreenCalc[] screen = new ListActivityGreenCalc[1];
        // The history starts empty in each test's fresh application.
        assertEquals(0, count(history(main, intent, screen)));

        press(main, R.id.button_five, R.id.id_btn_square, R.id.buttonKeyEquals);
        awaitHistory(1);
        press(main, R.id.button_one, R.id.buttonKeyPlus, R.id.button_two, R.id.buttonKeyEquals);
        awaitHistory(2);
        press(main, R.id.button_three, R.id.buttonKeyPlus, R.id.button_four, R.id.buttonKeyEquals);
        awaitHistory(3);

        ListView list = history(main, intent, screen);
        assertEquals(3, count(list));
        // Rows come newest first, so row 0 is the last "=".
        assertEquals("3 + 4 = 7", row(list, 0).toString());
        // 5^2 shows as "52 = 25" with the 2 raised
        Spanned square = (Spanned) row(list, 2);
        assertEquals("52 = 25", square.toString());
        // The span starts at index 1, on the exponent 2.
        assertEquals(1, square.getSpanStart(square.getSpans(0, square.length(), RaiseScaleSpan.class)[0]));
        // Tapping the "1 + 2 = 3" row closes history and restores its expression and result.
        shadowOf(list).performItemClick(1);
        back(main, intent[0], screen[0]);
        assertEquals("1 + 2", text(main, R.id.textViewExpression));
        assertEquals("3", text(main, R.id.display));

        // With animations off, delete removes the row and reloads at once.
        prefs().edit().putString("animationsonoff", "0").commit();
        list = history(main, intent, screen);
        list.getChildAt(0).findViewById(R.id.history_row_delete).performClick();
        assertEquals(2, count(list));
        assertEquals("1 + 2 = 3", row(list, 0).toString());

        prefs().edit().putString("animationsonoff", "1").commit();
        list = history(main, intent, screen);
        list.getChildAt(0).findViewById(R.id.history_row_delete).performClick();
        // With animations on, the row first animates and the count holds until the main looper
        // idles.
        assertNotNull(list.getChildAt(0).getAnimation());
        assertEquals(2, count(list));
        idle(); // the 120 ms collapse runs, then the list reloads
        assertEquals(1, count(list));

        // dialogBtnYes asks for confirmation, and the alert's positive button clears every entry.
        click(screen[0], R.id.dialogBtnYes);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count(screen[0].findViewById(R.id.dialogHistory)));
        // Reopening reads the store anew, so the cleared table is confirmed.
        assertEquals(0, count(history(main, intent, screen)));
    }

    @Test
    public void historyRowsFollowNumberAndExponentFormat() throws Exception {
        MainActivity main = start();
        press(main, R.id.button_two, R.id.button_five, R.id.id_btn_fact, R.id.buttonKeyEquals);
        awaitHistory(1);
        Intent[] intent = new Intent[1];
        ListActivityGreenCalc[] screen = new ListActivityGreenCalc[1];
        Spanned x10 = (Spanned) row(history(main, intent, screen), 0);
        // By default the exponent is written as "x10" followed by a raised "25".
        assertTrue(x10.toString(), x10.toString().startsWith("25! = 1.55") && x10.toString().endsWith("x1025"));
        // The raise span starts two characters from the end, on the "25".
        assertEquals(x10.length() - 2, x10.getSpanStart(x10.getSpans(0, x10.length(), RaiseScaleSpan.class)[0]));

        // The saved row is formatted when shown, so switching to comma and E format changes the
        // same entry on reopen.
        prefs().edit().putString("numberFormat", "1").putString("errorFormat", "1").commit();
        String e = row(history(main, intent, screen), 0).toString();
        assertTrue(e, e.startsWith("25! = 1,55") && e.endsWith("E25"));
    }

    @Test
    public void tutorialOpensOnFirstPortraitStartStepsThroughAndStaysShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No tutorialShowed value, so gaining focus in portrait starts the tutorial with request
        // code 35.
        controller.windowFocusChanged(true);
        idle();
        MainActivity main = controller.get();
        Intent intent = started(main, TutorialactActivity.class, 35);
        ActivityController<TutorialactActivity> tutorialController = Robolectric.buildActivity(TutorialactActivity.class, intent).setup();
        // the steps' finger animations repeat endlessly: frames run only when the clock moves
        ShadowChoreographer.setPaused(true);
        tutorialController.windowFocusChanged(true);
        TutorialactActivity tutorial = tutorialController.get();
        // Six steps, each shown in order. The screen stays open until the sixth click.
        for (int step : new int[] {R.string.step_1, R.string.step_2, R.string.step_3, R.string.step_4, R.string.step_5, R.string.step_6}) {
            assertEquals(main.getString(step), label(tutorial.findViewById(R.id.tutorial_instructiontv)));
            assertFalse(tutorial.isFinishing());
            click(tutorial, R.id.tutorial_mainbttn);
        }
        // Finishing the tutorial marks it shown.
        assertEquals("1", prefs().getString("tutorialShowed", ""));
        back(main, intent, tutorial);
        // Unpausing restores frame timing for tests that run later.
        ShadowChoreographer.setPaused(false);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onWindowFocusChanged(true);
        idle();
        // The stored flag keeps a later start from opening the tutorial again.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
