/*
 * Runs a language picker screen and returns the chosen language to whatever started it as a
 * numeric code string. onCreate inflates activity_menu and sets a bundled font on devices below
 * API 26. For Arabic, Farsi or Hebrew locales it right-aligns the eight language buttons, then
 * colours the buttons and reads the sound and vibration preferences. Tapping a language goes
 * through menuClicked, which stores the code in selectedValue, plays feedback and finishes with
 * RESULT_OK. playFeedback reads soundSetting and vibrationSetting and creates the AudioManager and
 * Vibrator on demand, so the settings loaded at the end of onCreate decide what each tap produces.
 */
package com.pelrobex.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

public class MenuActivity extends Activity {

    /**
     * Code string sent back as the "MenuActivityResult" extra; onCreate clears it to "" and
     * menuClicked fills it.
     */
    public String selectedValue = "";
    /**
     * 1 turns on the key-click sound; any other value keeps playFeedback silent. Loaded from the
     * "settingsSound" preference.
     */
    public Integer soundSetting = 0;
    /**
     * 1 turns on a 40 ms vibration on each tap. Starts at 1 and is replaced in onCreate by the
     * "vibrationonoff" preference, whose default is also "1".
     */
    private Integer vibrationSetting = 1;

    private AudioManager audioManager;
    private Vibrator vibrator;

    // ************************************************************************
    // Method to initialize audio manager
    // ************************************************************************
    private void initAudioManager()
    {
        try
        {
            // Drops any old handle first, so a failed lookup below leaves the field null rather
            // than stale, and playFeedback then skips the sound.
            if (audioManager != null)   audioManager = null;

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

            // Looked up from the application context, so the handle does not depend on this
            // activity's window.
            vibrator = (Vibrator) this.getApplicationContext().getSystemService(VIBRATOR_SERVICE);

            if (vibrator != null)
            {
                // A device without vibration hardware keeps the field null. With vibration
                // enabled, every playFeedback call then repeats this lookup and still vibrates
                // nothing.
                if (!vibrator.hasVibrator())    vibrator = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    // Setup fonts
    // ************************************************************************
    private void applyTypefaces()
    {
        try
        {
            // On API 26 and later nothing is changed here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                //Font
                Typeface face;

            	// If the font or any of these views can't be found, the exception stops the
            	// remaining assignments and those buttons keep their default typeface.
            	face = ResourcesCompat.
                        getFont(getApplicationContext(), R.font.dejavusanscondensedsubset);
                ((TextView) findViewById(R.id.backbutton)).setTypeface(face);
                ((Button) findViewById(R.id.language_english)).setTypeface(face);
                ((Button) findViewById(R.id.language_german)).setTypeface(face);
                ((Button) findViewById(R.id.language_farsi)).setTypeface(face);
                ((Button) findViewById(R.id.language_french)).setTypeface(face);
                ((Button) findViewById(R.id.language_hebrew)).setTypeface(face);
                ((Button) findViewById(R.id.language_arabic)).setTypeface(face);
                ((Button) findViewById(R.id.language_greek)).setTypeface(face);
                ((Button) findViewById(R.id.language_spanish)).setTypeface(face);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // ************************************************************************
    // Method to play sound and vibrate after each touch
    // ************************************************************************
    public void playFeedback()
    {
        try
        {
            if  (soundSetting == 1)
            {
                if (audioManager == null)   initAudioManager();

                // FX_KEY_CLICK at volume 1.0f.
                if (audioManager != null)   audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
            }

            // A separate try, so a vibration failure is only printed and has no effect on the
            // click sound already played.
            try
            {
                if  (vibrationSetting == 1)
                {
                    if (vibrator == null)   initVibrator();

                    if (vibrator != null)
                    {
                        // VibrationEffect exists only from API 26 (O); older devices use the plain
                        // millisecond overload below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // Stops any pulse still running from an earlier tap, so fast repeated
                            // taps each start a fresh 40 ms pulse.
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
    // Back clicked
    // ************************************************************************
    public void goBack(View v)
    {
        try
        {
            playFeedback();

            // Runs the default back handling, which finishes the screen without setting a result.
            super.onBackPressed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            // Repeats the back action so the screen still tries to close after an exception.
            super.onBackPressed();
        }
    }


    // ************************************************************************
    //
    //
    // Menu selection
    //
    //
    // ************************************************************************
    public void menuClicked(View view)
    {
        try
        {
            int id = view.getId();

            // Maps each language button to its code, for example language_greek gives "5". Any
            // other view id leaves selectedValue unchanged, empty after onCreate, yet still falls
            // through to return RESULT_OK with that value.
            if (id == R.id.language_english)
            {
                selectedValue = "1";
                playFeedback();
            }
            else if (id == R.id.language_french)
            {
                selectedValue = "2";
                playFeedback();
            }
            else if (id == R.id.language_arabic)
            {
                selectedValue = "3";
                playFeedback();
            }
            else if (id == R.id.language_greek)
            {
                selectedValue = "5";
                playFeedback();
            }
            else if (id == R.id.language_spanish)
            {
                selectedValue = "6";
                playFeedback();
            }
            else if (id == R.id.language_german)
            {
                selectedValue = "7";
                playFeedback();
            }
            else if (id == R.id.language_farsi)
            {
                selectedValue = "8";
                playFeedback();
            }
            else if (id == R.id.language_hebrew)
            {
                selectedValue = "9";
                playFeedback();
            }

            Intent i = new Intent();
            // The caller reads the chosen code from this extra.
            i.putExtra("MenuActivityResult", selectedValue);
            setResult(RESULT_OK, i);

            // The result must be set before finish so the caller receives it.
            finish();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        // Must follow setContentView, because it looks up views in the inflated layout.
        applyTypefaces();


        try
        {
            // "iw" is the language code Java's Locale reports for Hebrew, alongside "ar" and "fa"
            // below.
            String current_l = Locale.getDefault().getLanguage();

            // Right-aligns the button text for these languages. The empty catch below ignores any
            // failure, so the buttons then keep their layout gravity.
            if (current_l.equals("ar") || current_l.equals("fa") || current_l.equals("iw"))
            {
                ((TextView)findViewById(R.id.language_english)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_german)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_farsi)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_french)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_hebrew)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_arabic)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_greek)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                ((TextView)findViewById(R.id.language_spanish)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
        }
        catch (Exception ex)
        {

        }



        ((TextView)findViewById(R.id.backbutton)).setText("< " + getString(R.string.back_button));




        //set color for touch pad
        try
        {
            ((TextView)findViewById(R.id.backbutton)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));

            ((TextView)findViewById(R.id.language_english)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_german)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_farsi)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_french)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_hebrew)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_arabic)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_greek)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
            ((TextView)findViewById(R.id.language_spanish)).setBackgroundColor(getResources().getColor(R.color.calc_touch_background_color));
        }
        catch (Exception ex)
        {
            // A failure here leaves the remaining buttons with their layout background.
            ex.printStackTrace();
        }


        // Starts each visit with no selection, so only a tap in this session sets the returned
        // code.
        selectedValue = "";


        //read settings - sound and haptic feedback
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The preference is stored as a string, for example "1" parses to 1. A non-numeric value
        // would throw NumberFormatException here, outside any try.
        soundSetting = Integer.valueOf(sp.getString("settingsSound", "0"));
        // Creating the handle now means the first playFeedback finds it ready instead of fetching
        // it during a tap.
        if  (soundSetting == 1) initAudioManager();

        vibrationSetting = Integer.valueOf(sp.getString("vibrationonoff", "1"));
        // With vibrationSetting 0 the Vibrator is never fetched, and playFeedback skips that
        // branch entirely.
        if (vibrationSetting == 1)  initVibrator();


    }
}
