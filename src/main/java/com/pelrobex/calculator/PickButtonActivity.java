/*
 * Lets the user pick one calculator function (memory keys, brackets or an advanced math key) from
 * a grid and send that choice back to the caller. The caller supplies the current value and name
 * as Intent extras, and onCreate highlights the matching frame. Each tap in buttonSelected moves
 * the highlight and updates the selected value. onOKButtonValue then writes the value and name
 * into the same Intent and finishes with RESULT_OK. Sound and vibration settings are read from the
 * default shared preferences, and playFeedback creates the AudioManager and Vibrator on first use.
 * The screen works only in portrait; in landscape it closes at once without showing a layout.
 */
package com.pelrobex.calculator;

import calc.display.LowerScaleSpan;
import calc.display.RaiseScaleSpan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

public class PickButtonActivity extends Activity {

    /**
     * 1 plays a key click on each tap; any other value is silent. It is loaded in onCreate from
     * the "settingsSound" string preference, which defaults to "0".
     */
    public Integer soundSetting = 0;
    /**
     * Token of the selected function, such as "XY" or "MemRecall". onCreate replaces it with the
     * caller's extra, buttonSelected changes it on each recognised tap, and returnResult sends it
     * back.
     */
    private String currentButtonValue = "0";
    /**
     * Taken from the caller's extra in onCreate and returned unchanged by returnResult, because
     * taps change only the value.
     */
    private String currentButtonName = "0";
    /**
     * 1 gives a short vibration on each tap. It is loaded from the "vibrationonoff" string
     * preference, which defaults to "1".
     */
    private Integer vibrationSetting = 1;
    /**
     * Null until initAudioManager succeeds; playFeedback checks for null before every use.
     */
    private AudioManager audioManager;
    /**
     * Null until obtained, and also null when the device reports no vibrator hardware, so a single
     * null check covers both cases.
     */
    private Vibrator vibrator;


    // ************************************************************************
    // Method to close activity
    // ************************************************************************
    private void closeActivity()
    {
        try
        {
            // Finishes the activity the same way the back key does, so any result set earlier with
            // setResult reaches the caller. A failure here is only logged.
            super.onBackPressed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    // Method to initialize audio manager
    // ************************************************************************
    private void initAudioManager()
    {
        try
        {
            if (audioManager != null)   audioManager = null;

            // Uses the application context so the service reference is not tied to this activity.
            // If the lookup throws, the field stays null and playFeedback skips the click.
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    // Method to initialize vibrator
    // ************************************************************************
    private void initVibrator()
    {
        try
        {
            if (vibrator != null)   vibrator = null;

            // If this lookup fails, the field stays null, so playFeedback calls this method again
            // on each tap while vibration is enabled.
            vibrator = (Vibrator) this.getApplicationContext().getSystemService(VIBRATOR_SERVICE);

            if (vibrator != null)
            {
                // Drops the service when hasVibrator is false, so later code sees null and never
                // tries to vibrate.
                if (!vibrator.hasVibrator())    vibrator = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    // Method to return result for calculation
    // ************************************************************************
    private void returnResult()
    {
        try
        {
            // Reuses the launching Intent as the result, so the caller gets back its own extras
            // with the two keys below overwritten by the current selection.
            Intent receivedIntent = getIntent();

            // With no Intent, no result is set, and the caller receives Android's default
            // RESULT_CANCELED when the activity closes.
            if (receivedIntent != null)
            {
                receivedIntent.putExtra("currentButtonValue", currentButtonValue);
                receivedIntent.putExtra("currentButtonName", currentButtonName);

                setResult(Activity.RESULT_OK, receivedIntent);
            }

            // Closes the activity on both the normal path and the failure path, so pressing OK
            // always ends this screen.
            closeActivity();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            closeActivity();
        }
    }

    // ************************************************************************
    // Setup fonts
    // ************************************************************************
    private void applyTypefaces()
    {
        try
        {
            // Applies the bundled font only below API 26 (O); on O and above the buttons keep the
            // typeface they already have.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                //Font
                Typeface face;

            	// Any missing view makes a cast or call throw, which the outer catch logs; the
            	// buttons after that point then keep their old typeface. This lookup needs
            	// setContentView to have run first.
            	face = ResourcesCompat.
                        getFont(getApplicationContext(), R.font.dejavusanscondensedsubset);
                ((Button) findViewById(R.id.btnMenuMemRecall)).setTypeface(face);
                ((Button) findViewById(R.id.btnMenuClearAll)).setTypeface(face);
                ((Button) findViewById(R.id.btnMenuMemPlus)).setTypeface(face);
                ((Button) findViewById(R.id.btnMenuMemMinus)).setTypeface(face);
                ((Button) findViewById(R.id.btnLeftBracketCU)).setTypeface(face);
                ((Button) findViewById(R.id.btnRightBracketCU)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedRAD)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedRAD3)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedPercentage)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedPOWXY)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedX2)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedX3)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedOneperX)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedxfact)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvanced10power)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedDEGRAD)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedLN)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedLOG10)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedPI)).setTypeface(face);
                ((Button) findViewById(R.id.btnMathAdvancedE)).setTypeface(face);
                ((Button) findViewById(R.id.btnPickOK)).setTypeface(face);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    //
    //
    //
    // Button clicked
    //
    //
    //
    // ************************************************************************
    public void buttonSelected(View v)
    {
        try
        {
            // Gives feedback before the id is matched, so even a tap on a view this method does
            // not recognise clicks and vibrates.
            playFeedback();


            // An empty string means the view id matched no known button; the selection and the
            // highlights are then left as they are.
            String newButtonValue = "";

            int id = v.getId();
            // Maps each button id to the token returned to the caller; for example, a tap on
            // btnMathAdvancedPOWXY gives "XY". Adding a button means updating this chain, the
            // reset list, the highlight chain below and the highlight chain in onCreate together.
            if (id == R.id.btnMenuMemRecall)
                newButtonValue = "MemRecall";
            else if (id == R.id.btnMenuMemPlus)
                newButtonValue = "MemPlus";
            else if (id == R.id.btnLeftBracketCU)
                newButtonValue = "POpened";
            else if (id == R.id.btnRightBracketCU)
                newButtonValue = "PClosed";
            else if (id == R.id.btnMathAdvancedRAD)
                newButtonValue = "RAD";
            else if (id == R.id.btnMenuClearAll)
                newButtonValue = "MemClear";
            else if (id == R.id.btnMenuMemMinus)
                newButtonValue = "MemMinus";
            else if (id == R.id.btnMathAdvancedPercentage)
                newButtonValue = "Percentage";
            else if (id == R.id.btnMathAdvancedPOWXY)
                newButtonValue = "XY";
            else if (id == R.id.btnMathAdvancedX2)
                newButtonValue = "X2";
            else if (id == R.id.btnMathAdvancedRAD3)
                newButtonValue = "RAD3";
            else if (id == R.id.btnMathAdvancedOneperX)
                newButtonValue = "OnePerX";
            else if (id == R.id.btnMathAdvancedxfact)
                newButtonValue = "Xfact";
            else if (id == R.id.btnMathAdvancedLN)
                newButtonValue = "LN";
            else if (id == R.id.btnMathAdvancedLOG10)
                newButtonValue = "LOG10";
            else if (id == R.id.btnMathAdvancedX3)
                newButtonValue = "X3";
            else if (id == R.id.btnMathAdvanced10power)
                newButtonValue = "10X";
            else if (id == R.id.btnMathAdvancedPI)
                newButtonValue = "PI";
            else if (id == R.id.btnMathAdvancedE)
                newButtonValue = "E";
            else if (id == R.id.btnMathAdvancedDEGRAD)
                newButtonValue = "DEGRAD";


            // Only a recognised id changes state; the new token is kept in memory and nothing is
            // sent back until OK is pressed.
            if (!newButtonValue.isEmpty())
            {
                // All twenty frames (the views around the buttons, not the buttons themselves) are
                // reset to the unselected drawable first. Then the frame whose token matches is
                // set to the selected drawable, so at most one frame stays highlighted.
                currentButtonValue = newButtonValue;


                //reset all buttons
                findViewById(R.id.frameMenuMemRecall).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMenuMemPlus).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameLeftBracket).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameRightBracket).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedRAD).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMenuClearAll).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMenuMemMinus).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedPercentage).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedPOWXY).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedX2).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedRAD3).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedOneperX).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedxfact).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedLN).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedLOG10).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedX3).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvanced10power).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedPI).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedE).setBackgroundResource(R.drawable.pick_button_background_unselected);
                findViewById(R.id.frameMathAdvancedDEGRAD).setBackgroundResource(R.drawable.pick_button_background_unselected);

                //highlight selected button
                if (currentButtonValue.equals("MemRecall"))
                    findViewById(R.id.frameMenuMemRecall).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("MemPlus"))
                    findViewById(R.id.frameMenuMemPlus).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("POpened"))
                    findViewById(R.id.frameLeftBracket).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("PClosed"))
                    findViewById(R.id.frameRightBracket).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("RAD"))
                    findViewById(R.id.frameMathAdvancedRAD).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("MemClear"))
                    findViewById(R.id.frameMenuClearAll).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("MemMinus"))
                    findViewById(R.id.frameMenuMemMinus).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("Percentage"))
                    findViewById(R.id.frameMathAdvancedPercentage).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("XY"))
                    findViewById(R.id.frameMathAdvancedPOWXY).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("X2"))
                    findViewById(R.id.frameMathAdvancedX2).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("RAD3"))
                    findViewById(R.id.frameMathAdvancedRAD3).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("OnePerX"))
                    findViewById(R.id.frameMathAdvancedOneperX).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("Xfact"))
                    findViewById(R.id.frameMathAdvancedxfact).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("LN"))
                    findViewById(R.id.frameMathAdvancedLN).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("LOG10"))
                    findViewById(R.id.frameMathAdvancedLOG10).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("X3"))
                    findViewById(R.id.frameMathAdvancedX3).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("10X"))
                    findViewById(R.id.frameMathAdvanced10power).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("PI"))
                    findViewById(R.id.frameMathAdvancedPI).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("E"))
                    findViewById(R.id.frameMathAdvancedE).setBackgroundResource(R.drawable.pick_button_background_selected);
                else if (currentButtonValue.equals("DEGRAD"))
                    findViewById(R.id.frameMathAdvancedDEGRAD).setBackgroundResource(R.drawable.pick_button_background_selected);
            }
        }
        catch (Exception ex)
        {
            // If any of the highlight or lookup steps throw, the error is logged and the screen
            // closes without setting a new result.
            ex.printStackTrace();

            // Calls closeActivity, which behaves like back; no result is set on this path, so the
            // caller receives the default result.
            closeActivity();
        }
    }

    // ************************************************************************
    // Method to play sound and vibrate after each touch
    // ************************************************************************
    public void playFeedback()
    {
        try
        {
            // Plays sound only when the setting is exactly 1. The AudioManager is created here if
            // onCreate did not create it, for example because the setting changed at run time
            // through the public field.
            if  (soundSetting == 1)
            {
                if (audioManager == null)   initAudioManager();

                // Plays the system key-click effect at full relative volume (1.0f).
                if (audioManager != null)   audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
            }

            // The inner try keeps a vibration failure from reaching the outer catch. Because sound
            // runs first, a failure while playing sound skips vibration for that tap.
            try
            {
                if  (vibrationSetting == 1)
                {
                    if (vibrator == null)   initVibrator();

                    if (vibrator != null)
                    {
                        // API 26 and above use a 40 ms one-shot VibrationEffect at the default
                        // amplitude; older releases use vibrate(40). Both branches cancel any
                        // running vibration first, so fast repeated taps do not overlap pulses.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            vibrator.cancel();
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                        else
                        {
                            vibrator.cancel();
                            vibrator.vibrate(40);
                        }
                    }
                }
            }
            catch (Exception ex_vibration)
            {
                ex_vibration.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    // Activity startup
    // ************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Orientation is decided first: an initial guess from the display size, then a correction
        // from the resource Configuration.
        super.onCreate(savedInstanceState);

        //check orientation - this screen can work only in portrait (1 = portrait, 2 = landscape)
        int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        // Treats the display as landscape only when its width is greater than its height. For
        // example, 1080x2340 stays portrait and 2340x1080 becomes landscape; a square display
        // stays portrait.
        if (getApplicationContext().getResources().getDisplayMetrics().widthPixels > getApplicationContext().getResources().getDisplayMetrics().heightPixels)   currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

        try
        {
            // When the configuration's orientation disagrees with the pixel guess, the
            // configuration wins. When it is neither portrait nor landscape (undefined), the pixel
            // guess stays.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        //exit if in landscape
        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT)    super.onBackPressed();
        else
        {
            // Reached only in portrait. In landscape the branch above finishes the activity right
            // after creation, with no layout loaded and no result set.
            setContentView(R.layout.dialog_buttons_list);

            // Must come after setContentView, because applyTypefaces looks up views in this
            // layout.
            applyTypefaces();


            try
            {
                //read settings - sound and haptic feedback
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The preferences are stored as strings and parsed here, so "1" becomes 1. A value
                // that is not a number throws NumberFormatException, which the catch below handles
                // by closing the screen.
                soundSetting = Integer.valueOf(sp.getString("settingsSound", "0"));
                // Creates the AudioManager up front when sound is on, so the first tap does not
                // have to create it.
                if  (soundSetting == 1) initAudioManager();

                vibrationSetting = Integer.valueOf(sp.getString("vibrationonoff", "1"));
                // Creates the Vibrator up front when vibration is on; initVibrator leaves it null
                // on devices without vibrator hardware.
                if (vibrationSetting == 1)  initVibrator();



                // Styles one character of each label by finding its first occurrence with indexOf
                // and spanning [index, index+1). For example, with the digit at index 1, the span
                // covers index 1 only.
                String newtext = getString(R.string.math_advancedrad3);
                Spannable word = new SpannableString(newtext);
                // If the character is missing from the string, indexOf returns -1 and setSpan
                // throws IndexOutOfBoundsException. The catch below then closes the screen, and
                // the remaining labels and the highlight are not set.
                word.setSpan(new RaiseScaleSpan(0.5f, 0.7f), newtext.indexOf("3"), newtext.indexOf("3") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.btnMathAdvancedRAD3)).setText(word);

                newtext = getString(R.string.math_advancedx2);
                word = new SpannableString(newtext);
                word.setSpan(new RaiseScaleSpan(0.5f, 0.7f), newtext.indexOf("2"), newtext.indexOf("2") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.btnMathAdvancedX2)).setText(word);

                newtext = getString(R.string.math_advancedx3);
                word = new SpannableString(newtext);
                word.setSpan(new RaiseScaleSpan(0.5f, 0.7f), newtext.indexOf("3"), newtext.indexOf("3") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.btnMathAdvancedX3)).setText(word);

                newtext = getString(R.string.math_advanced_xy);
                word = new SpannableString(newtext);
                // Here the styled character is the first "y" in the label text, not a digit.
                word.setSpan(new RaiseScaleSpan(0.5f, 0.7f), newtext.indexOf("y"), newtext.indexOf("y") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.btnMathAdvancedPOWXY)).setText(word);

                newtext = getString(R.string.math_advanced_10x);
                word = new SpannableString(newtext);
                // Here the styled character is the first "x" in the label text.
                word.setSpan(new RaiseScaleSpan(0.5f, 0.7f), newtext.indexOf("x"), newtext.indexOf("x") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.btnMathAdvanced10power)).setText(word);

                newtext = getString(R.string.math_advancedlog10);
                word = new SpannableString(newtext);
                // Unlike the labels above, this span covers two characters, from the first "10" up
                // to indexOf+2, and uses LowerScaleSpan instead of RaiseScaleSpan.
                word.setSpan(new LowerScaleSpan(0.6f), newtext.indexOf("10"), newtext.indexOf("10") + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.btnMathAdvancedLOG10)).setText(word);



                //read current value
                Intent receivedIntent = getIntent();
                // The extras replace the "0" defaults of both fields, even when they are missing
                // from the Intent.
                if (receivedIntent != null)
                {
                    // getStringExtra returns null when the key is absent; the equals call below
                    // then throws, and the catch closes the screen. So the caller must always pass
                    // currentButtonValue.
                    currentButtonValue = receivedIntent.getStringExtra("currentButtonValue");
                    // The name is only stored here and returned by returnResult; it plays no part
                    // in highlighting.
                    currentButtonName = receivedIntent.getStringExtra("currentButtonName");

                    //selected button
                    if (currentButtonValue.equals("MemRecall"))
                        findViewById(R.id.frameMenuMemRecall).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("MemPlus"))
                        findViewById(R.id.frameMenuMemPlus).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("POpened"))
                        findViewById(R.id.frameLeftBracket).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("PClosed"))
                        findViewById(R.id.frameRightBracket).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("RAD"))
                        findViewById(R.id.frameMathAdvancedRAD).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("MemClear"))
                        findViewById(R.id.frameMenuClearAll).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("MemMinus"))
                        findViewById(R.id.frameMenuMemMinus).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("Percentage"))
                        findViewById(R.id.frameMathAdvancedPercentage).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("XY"))
                        findViewById(R.id.frameMathAdvancedPOWXY).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("X2"))
                        findViewById(R.id.frameMathAdvancedX2).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("RAD3"))
                        findViewById(R.id.frameMathAdvancedRAD3).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("OnePerX"))
                        findViewById(R.id.frameMathAdvancedOneperX).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("Xfact"))
                        findViewById(R.id.frameMathAdvancedxfact).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("LN"))
                        findViewById(R.id.frameMathAdvancedLN).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("LOG10"))
                        findViewById(R.id.frameMathAdvancedLOG10).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("X3"))
                        findViewById(R.id.frameMathAdvancedX3).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("10X"))
                        findViewById(R.id.frameMathAdvanced10power).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("PI"))
                        findViewById(R.id.frameMathAdvancedPI).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("E"))
                        findViewById(R.id.frameMathAdvancedE).setBackgroundResource(R.drawable.pick_button_background_selected);
                    else if (currentButtonValue.equals("DEGRAD"))
                        findViewById(R.id.frameMathAdvancedDEGRAD).setBackgroundResource(R.drawable.pick_button_background_selected);
                }
            }
            catch (Exception ex)
            {
                // A failure anywhere in this setup, including a bad preference, a missing label
                // character or a missing extra, is logged here before the screen closes.
                ex.printStackTrace();

                // Closes the screen as back does, without setting a result.
                closeActivity();
            }
        }
    }

    // ************************************************************************
    // Close button clicked - OK
    // ************************************************************************
    public void onOKButtonValue(View view)
    {
        try
        {
            // OK gives the same click and vibration as the other buttons before returning the
            // result.
            playFeedback();

            // Returns the current selection; if no tap happened, this is the value received from
            // the caller, unchanged.
            returnResult();
        }
        catch (Exception ex)
        {
            // returnResult and playFeedback catch their own errors, so this catch covers only
            // failures outside them.
            ex.printStackTrace();
        }
    }
}
