/*
 * Shows fourteen color circles, lets the user pick one and returns the choice to the caller as a
 * string code in the "currentColor" extra. onCreate reads the sound and vibration preferences,
 * then takes the current and blocked codes from the launching intent and outlines the matching
 * circle. A circle tap goes through colorSelected, which plays click and vibration feedback,
 * stores the code in selectedColor and moves the outline. The OK button calls onOKColor, which
 * returns selectedColor with RESULT_OK and finishes. Failures in onCreate, colorSelected and
 * returnResult are printed and close the screen.
 */
package com.pelrobex.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

public class PickColorActivity extends Activity
{
	/**
	 * A value of 1 turns on the key-click sound in playFeedback, and any other value leaves it
	 * off; onCreate loads it from the "settingsSound" preference, which defaults to "0".
	 */
	public Integer soundEnabled = 0;
	/**
	 * Code of the chosen circle, which is what gets returned. onCreate replaces it with the
	 * intent's "currentColor" extra, and an unknown code falls back to "0".
	 */
	private String selectedColor = "0";
	/**
	 * Code the caller marks as not selectable, so colorSelected ignores a tap whose code equals
	 * it. onCreate replaces it from the intent, and a missing extra leaves it null, which equals
	 * no code.
	 */
	private String unavailableColor = "-1"; //(-1 = all colors available)
	/**
	 * A value of 1 turns on the 40 ms tap vibration; it is read from the "vibrationonoff"
	 * preference, which defaults to "1".
	 */
	private Integer vibrationEnabled = 1;
	private AudioManager audioManager;
	private Vibrator vibrator;

    /**
     * Finishes the screen through the default back handling. When setResult has not been called
     * first, the caller receives RESULT_CANCELED.
     */
    private void goBack()
    {
        try
        {
            super.onBackPressed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the audio service from the application context. playFeedback calls this again
     * whenever the field is still null, so a failed first lookup is retried on the next tap.
     */
    private void initAudioManager()
    {
        try
        {
            if ( audioManager != null )
            {
                audioManager = null;
            }
            audioManager = (AudioManager)getApplicationContext().getSystemService(AUDIO_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Leaves vibrator null when the device has no vibrator hardware, so the null check in
     * playFeedback skips vibration. A null vibrator is looked up again on every tap.
     */
    private void initVibrator()
    {
        try
        {
            if ( vibrator != null )
            {
                vibrator = null;
            }
            vibrator = (Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);

            if ( vibrator != null )
            {
                if ( !vibrator.hasVibrator() )
                {
                    vibrator = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes selectedColor into the launching intent and hands that same intent back as the
     * RESULT_OK data, then finishes. If the intent is null, the screen still closes, but without a
     * result.
     */
    private void returnResult()
    {
        try
        {
            Intent intent = getIntent();
            if ( intent != null )
            {
                intent.putExtra("currentColor", selectedColor);
                setResult(RESULT_OK, intent);
            }
            goBack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            goBack();
        }
    }
    /**
     * The font is set in code only below Android O, and only on the OK button.
     */
    private void applyTypeface()
    {
        try
        {
            if ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
            {
                Typeface typeFace = ResourcesCompat.getFont( getApplicationContext(), R.font.quicksand_regular);
                Button buttonTV = findViewById(R.id.pickcolorOK);
                buttonTV.setTypeface(typeFace);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Click handler for every circle. The switch maps circle ids to codes and skips "9" and "13":
	 * C0–C8 give "0"–"8", C9–C11 give "10"–"12", and C12 and C13 give "14" and "15".
	 */
	public void colorSelected(View v)
	{
		try
		{
			playFeedback();
			
			String colorValue = "";
			switch ( v.getId() )
			{
				case R.id.pickcolorC0: colorValue = "0"; break;
				case R.id.pickcolorC1: colorValue = "1"; break;
				case R.id.pickcolorC2: colorValue = "2"; break;
				case R.id.pickcolorC3: colorValue = "3"; break;
				case R.id.pickcolorC4: colorValue = "4"; break;
				case R.id.pickcolorC5: colorValue = "5"; break;
				case R.id.pickcolorC6: colorValue = "6"; break;
				case R.id.pickcolorC7: colorValue = "7"; break;
				case R.id.pickcolorC8: colorValue = "8"; break;
				case R.id.pickcolorC9: colorValue = "10"; break;
				case R.id.pickcolorC10: colorValue = "11"; break;
				case R.id.pickcolorC11: colorValue = "12"; break;
				case R.id.pickcolorC12: colorValue = "14"; break;
				case R.id.pickcolorC13: colorValue = "15"; break;
			}
			
			// A tap on the blocked code keeps the previous selection and outline, although
			// feedback has already played. For example, with unavailableColor "5", tapping C5
			// changes nothing.
			if ( !colorValue.equals( unavailableColor ) )
			{
				selectedColor = colorValue;
                // Every circle is reset to the plain background first, so at most one outline
                // remains after the chain below.
                findViewById(R.id.pickcolorC0).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC1).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC2).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC3).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC4).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC5).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC6).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC7).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC8).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC9).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC10).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC11).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC12).setBackgroundResource(R.drawable.pickcolorcircle);
                findViewById(R.id.pickcolorC13).setBackgroundResource(R.drawable.pickcolorcircle);
				
				// This chain repeats the switch mapping in reverse, from code to circle, so both
				// must change together if a circle is added or renumbered.
				if ( colorValue.equals("0") )
                    findViewById(R.id.pickcolorC0).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("1") )
                    findViewById(R.id.pickcolorC1).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("2") )
                    findViewById(R.id.pickcolorC2).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("3") )
                    findViewById(R.id.pickcolorC3).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("4") )
                    findViewById(R.id.pickcolorC4).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("5") )
                    findViewById(R.id.pickcolorC5).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("6") )
                    findViewById(R.id.pickcolorC6).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("7") )
                    findViewById(R.id.pickcolorC7).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("8") )
                    findViewById(R.id.pickcolorC8).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("10") )
                    findViewById(R.id.pickcolorC9).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("11") )
                    findViewById(R.id.pickcolorC10).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("12") )
                    findViewById(R.id.pickcolorC11).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("14") )
                    findViewById(R.id.pickcolorC12).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( colorValue.equals("15") )
                    findViewById(R.id.pickcolorC13).setBackgroundResource(R.drawable.pickcolorcircle_selected);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
            // A failure while moving the outline closes the screen without a result.
            goBack();
		}
	}
	/**
	 * Plays the click only when soundEnabled is 1 and vibrates only when vibrationEnabled is 1,
	 * creating each service on first use. Vibration has its own try, so its errors are caught and
	 * printed after the sound has already played.
	 */
	public void playFeedback()
	{
		try
		{
			if ( soundEnabled == 1 )
			{
				if ( audioManager == null )
				{
					initAudioManager();
				}
                
				if ( audioManager != null )
				{
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1);
				}
			}
			
			try
			{
				if ( vibrationEnabled == 1 )
				{
					if ( vibrator == null )
					{
						initVibrator();
					}
					
					if ( vibrator != null )
					{
						if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
						{
							// cancel stops a vibration still running from a quick earlier tap, so
							// each tap gives one fresh 40 ms pulse. Android O and later take a
							// VibrationEffect, while older releases use the plain millisecond
							// overload.
							vibrator.cancel();
							vibrator.vibrate( VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE) );
						}
						else
						{
							vibrator.cancel();
							vibrator.vibrate(40);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickcolor_layout);
		
		applyTypeface();
		
		try
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
			
			// Preferences store these flags as strings, so a non-numeric value throws here and the
			// catch closes the screen.
			soundEnabled = Integer.valueOf( sp.getString("settingsSound", "0") );
			if ( soundEnabled == 1 )
			{
				initAudioManager();
			}
			vibrationEnabled = Integer.valueOf( sp.getString("vibrationonoff", "1") );
			if ( vibrationEnabled == 1 )
			{
				initVibrator();
			}
			
			Intent intent = getIntent();
			if ( intent != null )
			{
				// Callers must pass "currentColor". If it is missing, selectedColor becomes null,
				// the first equals below throws, and the catch closes the screen.
				selectedColor = intent.getStringExtra("currentColor");
				unavailableColor = intent.getStringExtra("unavailableColor");
				
				// Outlines the circle for the incoming code. Any code outside the fourteen listed
				// ones is replaced by "0", and C0 is outlined instead.
				if ( selectedColor.equals("0") )
                    findViewById(R.id.pickcolorC0).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("1") )
                    findViewById(R.id.pickcolorC1).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("2") )
                    findViewById(R.id.pickcolorC2).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("3") )
                    findViewById(R.id.pickcolorC3).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("4") )
                    findViewById(R.id.pickcolorC4).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("5") )
                    findViewById(R.id.pickcolorC5).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("6") )
                    findViewById(R.id.pickcolorC6).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("7") )
                    findViewById(R.id.pickcolorC7).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("8") )
                    findViewById(R.id.pickcolorC8).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("10") )
                    findViewById(R.id.pickcolorC9).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("11") )
                    findViewById(R.id.pickcolorC10).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("12") )
                    findViewById(R.id.pickcolorC11).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("14") )
                    findViewById(R.id.pickcolorC12).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else if ( selectedColor.equals("15") )
                    findViewById(R.id.pickcolorC13).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				else
				{
					selectedColor = "0";
                    findViewById(R.id.pickcolorC0).setBackgroundResource(R.drawable.pickcolorcircle_selected);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
            goBack();
		}
	}
	
	/**
	 * OK button handler: plays feedback first, then calls returnResult, which sends selectedColor
	 * back and finishes.
	 */
	public void onOKColor(View v)
	{
		try
		{
			playFeedback();
			returnResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
