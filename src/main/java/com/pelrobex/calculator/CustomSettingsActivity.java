/*
 * Lets the user review calculator preferences and rearrange twenty function keys, storing each
 * setting change in the default SharedPreferences as a string code. onCreate reads the stored
 * codes into checked radio buttons and into twenty slot fields, one per key position, then
 * attaches listeners that write each change back with commit. Tapping a position key starts
 * PickButtonActivity with request code 12888. The returned function code is swapped into that
 * position by saveButtonValue, so the function shown there before moves to the slot that held the
 * picked one. After the captions are refreshed, a one-shot global-layout listener sizes every
 * position key from the container's measured width, and playFeedback gives the click sound and 40
 * ms vibration that each handler triggers.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class CustomSettingsActivity extends Activity {

    /**
     * Set by initAudioManager, either in onCreate when sound is on or by playFeedback the first
     * time sound is needed.
     */
    private AudioManager audioManager;
    /**
     * Null before first use and also when the device reports no vibrator; in that case
     * playFeedback calls initVibrator again on each call and skips vibrating.
     */
    private Vibrator vibrator;
    /**
     * 1 means click sound on and any other value means off. onCreate sets it from the stored
     * "settingsSound" code, and the sound toggle flips it.
     */
    public Integer soundOn = 0;
    /**
     * 1 means vibrate on feedback. It is loaded from "vibrationonoff" (default "1") and changed
     * through setVibrationOn.
     */
    private Integer vibrationOn = 1;

    /**
     * One field per key position, each holding the function code shown there, such as "MemRecall"
     * or "XY", as accepted by buttonLabel. onCreate overwrites all twenty from preferences before
     * any other method reads them. saveButtonValue swaps codes between fields, so picking a code
     * already shown elsewhere moves it rather than duplicating it.
     */
    private String memRecall = "MR", memPlus = "M+", parenOpen = "(", parenClose = ")", rad = "RAD", memClear = "MC", memMinus = "M-", percent = "%", xPowY = "XY", square = "X2", rad3 = "RAD3", onePerX = "1/X", factorial = "X!", ln = "LN", log10 = "LOG10", cube = "X3", tenPowX = "10X", pi = "PI", eConst = "e", degRad = "DEGRAD";

    /**
     * Resolved once in onCreate. Only the portrait case runs refreshButtonLabels there, and that
     * call is what installs the resize listener.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Installed by refreshButtonLabels on the observer of buMemRecall, so it runs after the next
     * layout pass, when the container has a real width for resizeButtons.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try{
                Button refLayout = findViewById(R.id.buMemRecall);
                // Removing itself first makes the listener one-shot. resizeButtons requests a new
                // layout, and a listener that stayed attached would resize again on every pass
                // that this causes.
                refLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs once per registration of the layout listener. A failure while resizing is logged and
     * the keys keep whatever widths they already had.
     */
    private void onLayoutReady()
    {
        try {
            resizeButtons();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * value is the picked function code and buttonGuid is the preference key of the position being
     * changed. Example: with memRecall "MemRecall" and pi "PI", picking "PI" for "boMemRecallST"
     * calls replaceButtonValue("PI", "MemRecall"), which sets pi to "MemRecall"; then memRecall
     * becomes "PI". An unknown key changes no slot, but the captions are still refreshed and all
     * twenty codes are rewritten.
     */
    private void saveButtonValue(String value, String buttonGuid) {
        try {
            if (buttonGuid.equals("boMemRecallST")) {
                // The swap must come before the assignment. While this slot still holds its old
                // code, the lookup can only match the other slot showing the picked code. If the
                // picked code is already here, the lookup matches this slot and nothing changes.
                replaceButtonValue(value, memRecall);
                memRecall = value;
            }
            else if (buttonGuid.equals("boMemPlusST")) {
                replaceButtonValue(value, memPlus);
                memPlus = value;
            }
            else if (buttonGuid.equals("boPOpenedST")) {
                replaceButtonValue(value, parenOpen);
                parenOpen = value;
            }
            else if (buttonGuid.equals("boPClosedST")) {
                replaceButtonValue(value, parenClose);
                parenClose = value;
            }
            else if (buttonGuid.equals("boRADST")) {
                replaceButtonValue(value, rad);
                rad = value;
            }
            else if (buttonGuid.equals("boMemClearST")) {
                replaceButtonValue(value, memClear);
                memClear = value;
            }
            else if (buttonGuid.equals("boMemMinusST")) {
                replaceButtonValue(value, memMinus);
                memMinus = value;
            }
            else if (buttonGuid.equals("boPercentageST")) {
                replaceButtonValue(value, percent);
                percent = value;
            }
            else if (buttonGuid.equals("boXYST")) {
                replaceButtonValue(value, xPowY);
                xPowY = value;
            }
            else if (buttonGuid.equals("boX2ST")) {
                replaceButtonValue(value, square);
                square = value;
            }
            else if (buttonGuid.equals("boRAD3ST")) {
                replaceButtonValue(value, rad3);
                rad3 = value;
            }
            else if (buttonGuid.equals("boOnePerXST")) {
                replaceButtonValue(value, onePerX);
                onePerX = value;
            }
            else if (buttonGuid.equals("boXfactST")) {
                replaceButtonValue(value, factorial);
                factorial = value;
            }
            else if (buttonGuid.equals("boLnST")) {
                replaceButtonValue(value, ln);
                ln = value;
            }
            else if (buttonGuid.equals("boLog10ST")) {
                replaceButtonValue(value, log10);
                log10 = value;
            }
            else if (buttonGuid.equals("boX3ST")) {
                replaceButtonValue(value, cube);
                cube = value;
            }
            else if (buttonGuid.equals("bo10xST")) {
                replaceButtonValue(value, tenPowX);
                tenPowX = value;
            }
            else if (buttonGuid.equals("boPIST")) {
                replaceButtonValue(value, pi);
                pi = value;
            }
            else if (buttonGuid.equals("boEST")) {
                replaceButtonValue(value, eConst);
                eConst = value;
            }
            else if (buttonGuid.equals("boDEGRADST")) {
                replaceButtonValue(value, degRad);
                degRad = value;
            }

            // Relabels every position and re-arms the resize listener before the codes are stored.
            refreshButtonLabels();

            // All twenty keys are written, not only the changed one, because the swap may also
            // have altered another slot.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("boMemRecallST", memRecall);
            editor.putString("boMemPlusST", memPlus);
            editor.putString("boPOpenedST", parenOpen);
            editor.putString("boPClosedST", parenClose);
            editor.putString("boRADST", rad);
            editor.putString("boMemClearST", memClear);
            editor.putString("boMemMinusST", memMinus);
            editor.putString("boPercentageST", percent);
            editor.putString("boXYST", xPowY);
            editor.putString("boX2ST", square);
            editor.putString("boRAD3ST", rad3);
            editor.putString("boOnePerXST", onePerX);
            editor.putString("boXfactST", factorial);
            editor.putString("boLnST", ln);
            editor.putString("boLog10ST", log10);
            editor.putString("boX3ST", cube);
            editor.putString("bo10xST", tenPowX);
            editor.putString("boPIST", pi);
            editor.putString("boEST", eConst);
            editor.putString("boDEGRADST", degRad);
            // commit writes synchronously, so the new order is stored before control returns to
            // onActivityResult.
            editor.commit();

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Scans the slots in a fixed order and gives the first one whose code equals value the code
     * oldValue; this is the first half of a swap. If no slot holds value, nothing changes. With
     * duplicate codes, only the earliest match in this order is updated.
     */
    private void replaceButtonValue(String value, String oldValue)
    {
        try {
            if (memRecall.equals(value)) {
                memRecall = oldValue;
            } else if (memPlus.equals(value)) {
                memPlus = oldValue;
            } else if (parenOpen.equals(value)) {
                parenOpen = oldValue;
            } else if (parenClose.equals(value)) {
                parenClose = oldValue;
            } else if (rad.equals(value)) {
                rad = oldValue;
            } else if (memClear.equals(value)) {
                memClear = oldValue;
            } else if (memMinus.equals(value)) {
                memMinus = oldValue;
            } else if (percent.equals(value)) {
                percent = oldValue;
            } else if (xPowY.equals(value)) {
                xPowY = oldValue;
            } else if (square.equals(value)) {
                square = oldValue;
            } else if (rad3.equals(value)) {
                rad3 = oldValue;
            } else if (onePerX.equals(value)) {
                onePerX = oldValue;
            } else if (factorial.equals(value)) {
                factorial = oldValue;
            } else if (ln.equals(value)) {
                ln = oldValue;
            } else if (log10.equals(value)) {
                log10 = oldValue;
            } else if (cube.equals(value)) {
                cube = oldValue;
            } else if (tenPowX.equals(value)) {
                tenPowX = oldValue;
            } else if (pi.equals(value)) {
                pi = oldValue;
            } else if (eConst.equals(value)) {
                eConst = oldValue;
            } else if (degRad.equals(value)) {
                degRad = oldValue;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Maps a function code to its key caption from string resources. Five codes raise one
     * character of the caption with RaiseScaleSpan(0.5f, 0.7f), and LOG10 lowers its "10" with
     * LowerScaleSpan(0.6f); these return a Spannable. The other codes return plain text, and an
     * unknown code gives an empty caption.
     */
    private CharSequence buttonLabel(String value)
    {
        String bTxt = "x";
        Spannable bTxtSpannable = new SpannableString(bTxt);

        switch(value)
        {
            case "MemRecall":
                bTxt = getString(R.string.mem_recall_txt);
                break;
            case "MemPlus":
                bTxt = getString(R.string.mem_plus_txt);
                break;
            case "POpened":
                bTxt = getString(R.string.parenthesis_open_txt);
                break;
            case "PClosed":
                bTxt = getString(R.string.parenthesis_close_txt);
                break;
            case "RAD":
                bTxt = getString(R.string.rad_txt);
                break;
            case "MemClear":
                bTxt = getString(R.string.mem_clear_txt);
                break;
            case "MemMinus":
                bTxt = getString(R.string.mem_minus_txt);
                break;
            case "Percentage":
                bTxt = getString(R.string.percent_txt);
                break;
            case "XY" :
                bTxt = getString(R.string.xy_txt);
                bTxtSpannable = new SpannableString(bTxt);
                // The span covers the first lowercase "y" of the caption. indexOf returns -1 when
                // that character is absent, and setSpan then throws, which ends
                // refreshButtonLabels at this key and leaves this key and later keys with their
                // old text.
                bTxtSpannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f),  bTxt.indexOf("y"),  bTxt.indexOf("y")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return bTxtSpannable;
            case "X2" :
                bTxt = getString(R.string.square_txt);
                bTxtSpannable = new SpannableString(bTxt);
                bTxtSpannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f),  bTxt.indexOf("2"),  bTxt.indexOf("2")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return bTxtSpannable;
            case "RAD3" :
                bTxt = getString(R.string.cube_root_txt);
                bTxtSpannable = new SpannableString(bTxt);
                bTxtSpannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f),  bTxt.indexOf("3"),  bTxt.indexOf("3")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return bTxtSpannable;
            case "OnePerX" :
                bTxt = getString(R.string.one_per_x_txt);
                break;
            case "Xfact" :
                bTxt = getString(R.string.xfact_txt);
                break;
            case "LN" :
                bTxt = getString(R.string.ln_txt);
                break;
            case "LOG10" :
                bTxt = getString(R.string.log10_txt);
                bTxtSpannable = new SpannableString(bTxt);
                // The span covers both digits of the first "10", so the whole number is lowered
                // rather than a single digit.
                bTxtSpannable.setSpan(new LowerScaleSpan(0.6f), bTxt.indexOf("10"), bTxt.indexOf("10") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return bTxtSpannable;
            case "X3" :
                bTxt = getString(R.string.x3_txt);
                bTxtSpannable = new SpannableString(bTxt);
                bTxtSpannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f),  bTxt.indexOf("3"),  bTxt.indexOf("3")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return bTxtSpannable;
            case "10X" :
                bTxt = getString(R.string.tenx_txt);
                bTxtSpannable = new SpannableString(bTxt);
                bTxtSpannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f),  bTxt.indexOf("x"),  bTxt.indexOf("x")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return bTxtSpannable;
            case "PI" :
                bTxt = getString(R.string.pi_txt);
                break;
            case "E" :
                bTxt = getString(R.string.const_e_txt);
                break;
            case "DEGRAD" :
                bTxt = getString(R.string.degrad_txt);
                break;
            // A code not listed above yields an empty caption rather than an exception.
            default :
                bTxt = "";
        }
        return bTxt;
    }

    /**
     * Sets each of the twenty keys' text from its slot through buttonLabel, then registers the
     * layout listener so widths are recomputed after the new text is laid out. An exception at any
     * key leaves the remaining keys unchanged and skips the registration.
     */
    private void refreshButtonLabels(){
        try {
            // memory recall
            Button b = findViewById(R.id.buMemRecall);
            CharSequence bTxt = buttonLabel(memRecall);
            b.setText(bTxt);
            // memory plus
            b = findViewById(R.id.buMemPlus);
            bTxt = buttonLabel(memPlus);
            b.setText(bTxt);
            // parenthesis open
            b = findViewById(R.id.buPOpened);
            bTxt = buttonLabel(parenOpen);
            b.setText(bTxt);
            // parenthesis close
            b = findViewById(R.id.buPClosed);
            bTxt = buttonLabel(parenClose);
            b.setText(bTxt);
            b = findViewById(R.id.buRAD);
            bTxt = buttonLabel(rad);
            b.setText(bTxt);
            // mem clear
            b = findViewById(R.id.buMemClear);
            bTxt = buttonLabel(memClear);
            b.setText(bTxt);
            // mem minus
            b = findViewById(R.id.buMemMinus);
            bTxt = buttonLabel(memMinus);
            b.setText(bTxt);
            // percentage
            b = findViewById(R.id.buPercentage);
            bTxt = buttonLabel(percent);
            b.setText(bTxt);
            // x ^ y
            b = findViewById(R.id.bu_xPOWy);
            bTxt = buttonLabel(xPowY);
            b.setText(bTxt);
            // x ^ 2
            b = findViewById(R.id.bu_xPOW2);
            bTxt = buttonLabel(square);
            b.setText(bTxt);
            // 3 sqrt(x)
            b = findViewById(R.id.bu_3sqrtX);
            bTxt = buttonLabel(rad3);
            b.setText(bTxt);
            // 1 / x
            b = findViewById(R.id.bu_1perX);
            bTxt = buttonLabel(onePerX);
            b.setText(bTxt);
            // x!
            b = findViewById(R.id.bu_Fact);
            bTxt = buttonLabel(factorial);
            b.setText(bTxt);
            // ln
            b = findViewById(R.id.buLn);
            bTxt = buttonLabel(ln);
            b.setText(bTxt);
            // log10
            b = findViewById(R.id.buLog10);
            bTxt = buttonLabel(log10);
            b.setText(bTxt);
            // x ^ 3
            b = findViewById(R.id.bu_x_pow3);
            bTxt = buttonLabel(cube);
            b.setText(bTxt);
            // 10 ^ x
            b = findViewById(R.id.bu_10_power_x);
            bTxt = buttonLabel(tenPowX);
            b.setText(bTxt);
            // pi
            b = findViewById(R.id.buPI);
            bTxt = buttonLabel(pi);
            b.setText(bTxt);
            // e
            b = findViewById(R.id.buE);
            bTxt = buttonLabel(eConst);
            b.setText(bTxt);
            // deg / rad
            b = findViewById(R.id.buDegRad);
            bTxt = buttonLabel(degRad);
            b.setText(bTxt);


            // Registering after setText ties the resize to the layout pass that the new captions
            // trigger; the listener removes itself after one run.
            Button reLayout =  ((Button) findViewById(R.id.buMemRecall));
            reLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Gives all twenty position keys the same width, then calls requestLayout on buMemClear.
     * Writing LayoutParams.width directly does not schedule a new layout by itself.
     */
    private void resizeButtons(){
        try {
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            View button_contener = findViewById(R.id.button_order_container);
            // The container's width is only known after layout, which is why this runs from the
            // global-layout listener. A zero width at that point would give 0 / 6 - 6 = -6 as the
            // key width.
            Integer mWidth = Math.min(displayMetrics.widthPixels, button_contener.getWidth());

            // Integer division splits the width into six and removes 6 px per key; for example, a
            // 1080 px container gives 1080 / 6 - 6 = 174 px.
            Integer potenialButtonWidth = mWidth / 6 - 6;
            Button potentialButton = findViewById(R.id.buMemClear);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buMemRecall);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buMemPlus);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buMemMinus);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buPercentage);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buRAD);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_3sqrtX);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_1perX);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_xPOW2);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_xPOWy);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buLn);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_Fact);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_x_pow3);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.bu_10_power_x);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buPOpened);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buPClosed);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buPI);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buE);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buLog10);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            potentialButton = findViewById(R.id.buDegRad);
            potentialButton.getLayoutParams().width = potenialButtonWidth;

            ((Button) findViewById(R.id.buMemClear)).requestLayout();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the audio service from the application context. On failure the field stays null, so
     * playFeedback skips the click and retries on its next call.
     */
    private void initAudioManager()
    {
        try {
            if (audioManager != null) {
                audioManager = null;
            }
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Leaves vibrator null when the service is missing or hasVibrator is false, which playFeedback
     * treats as no vibration.
     */
    private void initVibrator()
    {
        try {
            if (vibrator != null) {
                vibrator = null;
            }
            vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // A device without a vibrator still returns a service object, so hasVibrator decides
            // whether the field is kept.
            if (vibrator != null) {
                if (!vibrator.hasVibrator()) {
                    vibrator = null;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Before API 26, applies the bundled regular font to the settings labels and radio buttons
     * (bold only for radioFontNormal) and then to the key captions. From API 26 on it changes
     * nothing.
     */
    private void applyTypeface(){
        Typeface typeface;
        try{

            // On API 26 and above the views keep the typefaces they already have.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                return;
            }
            
            // A missing font resource makes getFont throw, and the catch below logs the error and
            // returns.
            typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.sail_regular);
            Typeface typefaceBold = ResourcesCompat.getFont(getApplicationContext(), R.font.sail_bold);

            ((TextView) findViewById(R.id.txt_History_settings)).setTypeface(typeface);
            ((Button) findViewById(R.id.button_go_back)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_Animations_settings)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_Sound_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioSound)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_Font_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioAnimations)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_Vibration_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioVibration)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_RadioFont_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioFontNormal)).setTypeface(typefaceBold);
            ((RadioButton) findViewById(R.id.radioFontMonoSpace)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_NrDecimal_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNDecDefault)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNDec0)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNDec1)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNDec2)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNDec3)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNDec5)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_NrLines_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNLines1)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNLines2)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNLines3)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNLines4)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioNLines5)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_ResultFormat_settings)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioDefaultForm)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioSciForm)).setTypeface(typeface);
            ((TextView) findViewById(R.id.txt_versionInfo)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioErrFormDefault)).setTypeface(typeface);
            ((RadioButton) findViewById(R.id.radioErrFormSci)).setTypeface(typeface);
        }catch (Exception ex){
            ex.printStackTrace();
            // Returning here skips the second block, and it also lets the compiler treat typeface
            // as assigned when the second block uses it.
            return;
        }
        // A missing or mistyped view in this block is ignored silently, and the remaining captions
        // keep their previous typeface.
        try{
            // - buttons order
            ((TextView) findViewById(R.id.txt_settings_buttons)).setTypeface(typeface);
            ((Button) findViewById(R.id.buMemRecall)).setTypeface(typeface);
            ((Button) findViewById(R.id.buMemPlus)).setTypeface(typeface);
            ((Button) findViewById(R.id.buPOpened)).setTypeface(typeface);
            ((Button) findViewById(R.id.buPClosed)).setTypeface(typeface);
            ((Button) findViewById(R.id.buRAD)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_3sqrtX)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_1perX)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_Fact)).setTypeface(typeface);
            ((Button) findViewById(R.id.buLn)).setTypeface(typeface);
            ((Button) findViewById(R.id.buLog10)).setTypeface(typeface);
            ((Button) findViewById(R.id.buMemClear)).setTypeface(typeface);
            ((Button) findViewById(R.id.buMemMinus)).setTypeface(typeface);
            ((Button) findViewById(R.id.buPercentage)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_xPOWy)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_xPOW2)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_x_pow3)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_10_power_x)).setTypeface(typeface);
            ((Button) findViewById(R.id.buPI)).setTypeface(typeface);
            ((Button) findViewById(R.id.buE)).setTypeface(typeface);
            ((Button) findViewById(R.id.buDegRad)).setTypeface(typeface);
            ((Button) findViewById(R.id.bu_resetButOrder)).setTypeface(typeface);
        }catch (Exception ex){
        }
    }

    /**
     * Reads the current code and preference key of the tapped position key and hands both to
     * PickButtonActivity; the choice arrives later in onActivityResult.
     */
    public void buttonsOrderClicked(View view)
    {
        try{

            playFeedback();

            // "0" stays in both extras when the view's id matches no position key, and
            // onActivityResult ignores any result carrying "0".
            String buValue = "0";
            String buGuid = "0";

            // get clicked button
            switch (view.getId()) {
                case R.id.buMemRecall:
                    buValue = memRecall;
                    buGuid = "boMemRecallST";
                    break;
                case R.id.buMemPlus:
                    buValue = memPlus;
                    buGuid = "boMemPlusST";
                    break;
                case R.id.buPOpened:
                    buValue = parenOpen;
                    buGuid = "boPOpenedST";
                    break;
                case R.id.buPClosed:
                    buValue = parenClose;
                    buGuid = "boPClosedST";
                    break;
                case R.id.buRAD:
                    buValue = rad;
                    buGuid = "boRADST";
                    break;
                case R.id.buMemClear:
                    buValue = memClear;
                    buGuid = "boMemClearST";
                    break;
                case R.id.buMemMinus:
                    buValue = memMinus;
                    buGuid = "boMemMinusST";
                    break;
                case R.id.buPercentage:
                    buValue = percent;
                    buGuid = "boPercentageST";
                    break;
                case R.id.bu_xPOWy:
                    buValue = xPowY;
                    buGuid = "boXYST";
                    break;
                case R.id.bu_xPOW2:
                    buValue = square;
                    buGuid = "boX2ST";
                    break;
                case R.id.bu_3sqrtX:
                    buValue = rad3;
                    buGuid = "boRAD3ST";
                    break;
                case R.id.bu_1perX:
                    buValue = onePerX;
                    buGuid = "boOnePerXST";
                    break;
                case R.id.bu_Fact:
                    buValue = factorial;
                    buGuid = "boXfactST";
                    break;
                case R.id.buLn:
                    buValue = ln;
                    buGuid = "boLnST";
                    break;
                case R.id.buLog10:
                    buValue = log10;
                    buGuid = "boLog10ST";
                    break;
                case R.id.bu_x_pow3:
                    buValue = cube;
                    buGuid = "boX3ST";
                    break;
                case R.id.bu_10_power_x:
                    buValue = tenPowX;
                    buGuid = "bo10xST";
                    break;
                case R.id.buPI:
                    buValue = pi;
                    buGuid = "boPIST";
                    break;
                case R.id.buE:
                    buValue = eConst;
                    buGuid = "boEST";
                    break;
                case R.id.buDegRad:
                    buValue = degRad;
                    buGuid = "boDEGRADST";
                    break;
            }

            // The extras "currentButtonValue" and "currentButtonName" use the same names that
            // onActivityResult reads back.
            Intent intent = new Intent(getApplicationContext(), PickButtonActivity.class);
            intent.putExtra("currentButtonValue", buValue);
            intent.putExtra("currentButtonName", buGuid);
            // 12888 is the request code that onActivityResult checks for.
            startActivityForResult(intent, 12888);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Plays the feedback before leaving. The catch still calls onBackPressed, so an error in the
     * feedback does not keep the user on this screen.
     */
    public void goBack(View view)

    {

        try {

            playFeedback();

            super.onBackPressed();

        }catch (Exception ex){

            ex.printStackTrace();

            super.onBackPressed();

        }

    }

    /**
     * Plays the key-click effect when soundOn is 1 and a 40 ms one-shot vibration when vibrationOn
     * is 1, creating each system service on first use. An exception in the sound part skips
     * vibration through the outer catch, while vibration errors are caught by the inner one.
     */
    public void playFeedback() {
        try {
            // Unboxes soundOn, so the comparison is against the number 1, not an Integer object.
            if (soundOn == 1) {
                if (audioManager == null) {
                    initAudioManager();
                }
                if (audioManager != null) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
                }
            }
            try {
                if (vibrationOn == 1) {
                    if (vibrator == null) {
                        initVibrator();
                    }
                    if (vibrator != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // cancel stops a vibration still running from a previous tap, so each
                            // tap starts a fresh 40 ms pulse.
                            vibrator.cancel();
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            // Before API 26 there is no VibrationEffect, so the duration-only
                            // overload is used.
                            vibrator.cancel();
                            vibrator.vibrate(40);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Static setter called from the vibration toggle's listener with CustomSettingsActivity.this;
     * the instance must be non-null.
     */
    static void setVibrationOn(CustomSettingsActivity instance, Integer val){
        instance.vibrationOn = val;
    }



    /**
     * Handles only the picker result, which requires request code 12888, RESULT_OK and non-null
     * data. A missing extra gives null, whose isEmpty call throws and is logged, so the slots stay
     * as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 12888){

            if(resultCode == RESULT_OK){
                if(data != null) {
                    try {
                        String selectedButtonValue = data.getStringExtra("currentButtonValue");
                        String oldButtonGuid = data.getStringExtra("currentButtonName");
                        // Only a non-empty value and key that are not the "0" placeholder reach
                        // saveButtonValue.
                        if (!selectedButtonValue.isEmpty() && !selectedButtonValue.equals("") && !selectedButtonValue.equals("0") && !oldButtonGuid.isEmpty() && !oldButtonGuid.equals("") && !oldButtonGuid.equals("0")) {
                            saveButtonValue(selectedButtonValue, oldButtonGuid);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

        }

    }



    /**
     * Builds the screen in this order: fonts, orientation, stored preferences into radio buttons
     * and slot fields, key captions in portrait, then the change listeners. The listeners are
     * attached after the radio buttons are restored, so restoring the checked states fires no
     * listener, feedback or write.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_settings);
        Button btnGoBack = ((Button) findViewById(R.id.button_go_back));
        // The title string is prefixed with "< " to form the back key caption.
        btnGoBack.setText("< " + getString(R.string.Settings_Title));
        // Called right after setContentView so the views it looks up exist.
        applyTypeface();
        
        // detect display orientation
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        Integer mWidth = displayMetrics.widthPixels;
        Integer mHeight = displayMetrics.heightPixels;
        // A display wider than it is tall counts as landscape; a square display counts as
        // portrait.
        orientation = (mWidth > mHeight) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        try {
            // When the configuration reports portrait or landscape and disagrees with the metrics,
            // the configuration wins. For example, metrics of 1080x2340 say portrait, but a
            // landscape configuration makes orientation landscape. Any other configuration value
            // keeps the metrics result.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }



        // retreive stored settings
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This single Editor is captured by every listener below. Each put is committed at once,
        // so no edit waits for a later commit.
        final SharedPreferences.Editor editor = prefs.edit();
        // Sound defaults to off ("0") when it has never been stored, and the audio service is only
        // created up front when sound is on.
        String settingsSound = prefs.getString("settingsSound", "0");
        if(settingsSound.equals("1")) {
            soundOn = 1;
            ((RadioButton) findViewById(R.id.radioSound)).setChecked(true);
        } else {
            soundOn = 0;
            ((RadioButton) findViewById(R.id.radioSound)).setChecked(false);
        }
        if(soundOn == 1){
            initAudioManager();
        }

        // Vibration defaults to on ("1"), and the vibrator is only looked up here when it is on.
        String vibrationOnOff = prefs.getString("vibrationonoff", "1");

        if(vibrationOnOff.equals("1")) {
            vibrationOn = 1;
            ((RadioButton) findViewById(R.id.radioVibration)).setChecked(true);
        } else {
            vibrationOn = 0;
            ((RadioButton) findViewById(R.id.radioVibration)).setChecked(false);
        }

        if(vibrationOn == 1){
            initVibrator();
        }

        // Animations default to on ("1"); this screen only shows and stores the flag.
        String animations_OFF_ON = prefs.getString("animationsonoff", "1");
        if(animations_OFF_ON.equals("1")) {
            ((RadioButton) findViewById(R.id.radioAnimations)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioAnimations)).setChecked(false);
        }

        // An unknown font code falls back to the normal font button, in the same way the other
        // groups fall back to their defaults.
        String fontSettings = prefs.getString("settingsFont", "0");
        if(fontSettings.equals("0")) {
            ((RadioButton) findViewById(R.id.radioFontNormal)).setChecked(true);
        } else if (fontSettings.equals("1")) {
            ((RadioButton) findViewById(R.id.radioFontMonoSpace)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioFontNormal)).setChecked(true);
        }

        // The stored codes are not the digits in the button ids: "1" checks radioNDec0, "2"
        // radioNDec1, "3" radioNDec2, "4" radioNDec3 and "6" radioNDec5. "0", "5" and any other
        // value check radioNDecDefault.
        String nbrOfDecDisplayed = prefs.getString("decimalNumber", "0");
        if(nbrOfDecDisplayed.equals("0")) {
            ((RadioButton) findViewById(R.id.radioNDecDefault)).setChecked(true);
        } else if (nbrOfDecDisplayed.equals("1")) {
            ((RadioButton) findViewById(R.id.radioNDec0)).setChecked(true);
        } else if (nbrOfDecDisplayed.equals("2")) {
            ((RadioButton) findViewById(R.id.radioNDec1)).setChecked(true);
        } else if (nbrOfDecDisplayed.equals("3")) {
            ((RadioButton) findViewById(R.id.radioNDec2)).setChecked(true);
        } else if(nbrOfDecDisplayed.equals("4")) {
            ((RadioButton) findViewById(R.id.radioNDec3)).setChecked(true);
        } else if(nbrOfDecDisplayed.equals("6")) {
            ((RadioButton) findViewById(R.id.radioNDec5)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioNDecDefault)).setChecked(true);
        }

        // Lines default to "3", and an unrecognized code also checks radioNLines3.
        String nbrOfLinesDisplayed = prefs.getString("displayLines", "3");
        if(nbrOfLinesDisplayed.equals("1")) {
            ((RadioButton) findViewById(R.id.radioNLines1)).setChecked(true);
        } else if (nbrOfLinesDisplayed.equals("2")) {
            ((RadioButton) findViewById(R.id.radioNLines2)).setChecked(true);
        } else if (nbrOfLinesDisplayed.equals("3")) {
            ((RadioButton) findViewById(R.id.radioNLines3)).setChecked(true);
        } else if(nbrOfLinesDisplayed.equals("4")) {
            ((RadioButton) findViewById(R.id.radioNLines4)).setChecked(true);
        } else if(nbrOfLinesDisplayed.equals("5")) {
            ((RadioButton) findViewById(R.id.radioNLines5)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioNLines3)).setChecked(true);
        }

        // Both format groups use "0" for the default button and "1" for the other button, falling
        // back to the default for anything else.
        String displayFormatSettings = prefs.getString("numberFormat", "0");
        if(displayFormatSettings.equals("0")) {
            ((RadioButton) findViewById(R.id.radioDefaultForm)).setChecked(true);
        } else if (displayFormatSettings.equals("1")) {
            ((RadioButton) findViewById(R.id.radioSciForm)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioDefaultForm)).setChecked(true);
        }

        String errorFormatSettings = prefs.getString("errorFormat", "0");
        if(errorFormatSettings.equals("0")) {
            ((RadioButton) findViewById(R.id.radioErrFormDefault)).setChecked(true);
        } else if (errorFormatSettings.equals("1")) {
            ((RadioButton) findViewById(R.id.radioErrFormSci)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioErrFormDefault)).setChecked(true);
        }

        // The defaults here are the codes buttonLabel knows, each placed in its own position;
        // onResetButtonsOrder writes the same set.
        memRecall = prefs.getString("boMemRecallST", "MemRecall");
        memPlus = prefs.getString("boMemPlusST", "MemPlus");
        parenOpen = prefs.getString("boPOpenedST", "POpened");
        parenClose = prefs.getString("boPClosedST", "PClosed");
        rad = prefs.getString("boRADST", "RAD");
        memClear = prefs.getString("boMemClearST", "MemClear");
        memMinus = prefs.getString("boMemMinusST", "MemMinus");
        percent = prefs.getString("boPercentageST", "Percentage");
        xPowY = prefs.getString("boXYST", "XY");
        square = prefs.getString("boX2ST", "X2");
        rad3 = prefs.getString("boRAD3ST", "RAD3");
        onePerX = prefs.getString("boOnePerXST", "OnePerX");
        factorial = prefs.getString("boXfactST", "Xfact");
        ln = prefs.getString("boLnST", "LN");
        log10 = prefs.getString("boLog10ST", "LOG10");
        cube = prefs.getString("boX3ST", "X3");
        tenPowX = prefs.getString("bo10xST", "10X");
        pi = prefs.getString("boPIST", "PI");
        eConst = prefs.getString("boEST", "E");
        degRad = prefs.getString("boDEGRADST", "DEGRAD");

        // In landscape the captions are not refreshed and the resize listener is never registered,
        // so the keys keep whatever text and widths they already have.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            refreshButtonLabels();
        }




        // Each group listener below maps the checked button to the code that onCreate reads back,
        // commits it, and plays feedback.
        RadioGroup rg = findViewById(R.id.radio_group_font);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                playFeedback();

                if(group.getCheckedRadioButtonId() == R.id.radioFontNormal) {
                    editor.putString("settingsFont","0");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioFontMonoSpace) {
                    editor.putString("settingsFont","1");
                    editor.commit();
                }
            }
        });

        final RadioGroup rgLines = findViewById(R.id.radio_group_display_lines);
        rgLines.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                playFeedback();

                if(group.getCheckedRadioButtonId() == R.id.radioNLines1) {
                    editor.putString("displayLines","1");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNLines2) {
                    editor.putString("displayLines","2");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNLines3) {
                    editor.putString("displayLines","3");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNLines4) {
                    editor.putString("displayLines","4");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNLines5) {
                    editor.putString("displayLines","5");
                    editor.commit();
                }
            }
        });

        final RadioGroup rgNDecimals = findViewById(R.id.radio_group_decimals);
        rgNDecimals.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                playFeedback();

                // Writes the same offset codes that onCreate decodes, so "1" stands for
                // radioNDec0.
                if(group.getCheckedRadioButtonId() == R.id.radioNDecDefault) {
                    editor.putString("decimalNumber","0");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNDec0) {
                    editor.putString("decimalNumber","1");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNDec1) {
                    editor.putString("decimalNumber","2");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNDec2) {
                    editor.putString("decimalNumber","3");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNDec3) {
                    editor.putString("decimalNumber","4");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioNDec5) {
                    editor.putString("decimalNumber","6");
                    editor.commit();
                }
            }
        });

        RadioGroup rgDisplayFormat = findViewById(R.id.radio_group_result_format);
        rgDisplayFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                playFeedback();

                if(group.getCheckedRadioButtonId() == R.id.radioDefaultForm) {
                    editor.putString("numberFormat","0");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioSciForm) {
                    editor.putString("numberFormat","1");
                    editor.commit();
                }
            }
        });

        RadioGroup rgErrorFormat = findViewById(R.id.radio_group_error_format);
        rgErrorFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                playFeedback();

                if(group.getCheckedRadioButtonId() == R.id.radioErrFormDefault) {
                    editor.putString("errorFormat","0");
                    editor.commit();
                }else if(group.getCheckedRadioButtonId() == R.id.radioErrFormSci) {
                    editor.putString("errorFormat","1");
                    editor.commit();
                }
            }
        });

        // Same default preferences as prefs above. The toggles read the stored value, not the
        // button state, to decide the new one.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        RadioButton rButtonSound = findViewById(R.id.radioSound);
        // A lone RadioButton cannot be unchecked by tapping, so this click handler flips the
        // stored "settingsSound" code and sets the checked state itself.
        rButtonSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String outputOption = settings.getString("settingsSound", "0");
                if(outputOption.equals("1")) {
                    editor.putString("settingsSound", "0");
                    editor.commit();
                    RadioButton bt = findViewById(R.id.radioSound);
                    bt.setChecked(false);
                    soundOn = 0;
                } else {
                    editor.putString("settingsSound", "1");
                    editor.commit();
                    RadioButton bt = findViewById(R.id.radioSound);
                    bt.setChecked(true);
                    soundOn = 1;
                }
                // Runs after soundOn changes, so switching sound on clicks at once and switching
                // it off is silent.
                playFeedback();
            }
        });

        RadioButton rButtonVibration = findViewById(R.id.radioVibration);
        rButtonVibration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String outputOption = settings.getString("vibrationonoff", "1");
                if(outputOption.equals("1")) {
                    editor.putString("vibrationonoff", "0");
                    editor.commit();
                    RadioButton bt = findViewById(R.id.radioVibration);
                    bt.setChecked(false);
                    // Goes through setVibrationOn. The feedback below then vibrates only if
                    // vibration was just turned on.
                    setVibrationOn(CustomSettingsActivity.this, 0);
                } else {
                    editor.putString("vibrationonoff", "1");
                    editor.commit();
                    RadioButton bt = findViewById(R.id.radioVibration);
                    bt.setChecked(true);
                    setVibrationOn(CustomSettingsActivity.this, 1);
                }
                playFeedback();
            }
        });

        RadioButton rButtonAnimations = findViewById(R.id.radioAnimations);
        rButtonAnimations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animations default to on ("1") here, matching onCreate.
                String outputOption = settings.getString("animationsonoff", "1");
                if(outputOption.equals("1")) {
                    editor.putString("animationsonoff", "0");
                    editor.commit();
                    RadioButton bt = findViewById(R.id.radioAnimations);
                    bt.setChecked(false);
                } else {
                    editor.putString("animationsonoff", "1");
                    editor.commit();
                    RadioButton bt = findViewById(R.id.radioAnimations);
                    bt.setChecked(true);
                }
                playFeedback();
            }
        });

    }

    /**
     * Restores every position to its own default code, stores all twenty, and relabels the keys,
     * which also schedules a resize.
     */
    public void onResetButtonsOrder(View view)
    {

        try {

            playFeedback();

            memRecall = "MemRecall";
            memPlus = "MemPlus";
            parenOpen = "POpened";
            parenClose = "PClosed";
            rad = "RAD";
            memClear = "MemClear";
            memMinus = "MemMinus";
            percent = "Percentage";
            xPowY = "XY";
            square = "X2";
            rad3 = "RAD3";
            onePerX = "OnePerX";
            factorial = "Xfact";
            ln = "LN";
            log10 = "LOG10";
            cube = "X3";
            tenPowX = "10X";
            pi = "PI";
            eConst = "E";
            degRad = "DEGRAD";


            // All twenty codes are written in one commit, so the stored order matches the fields
            // before the captions change.
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString("boMemRecallST", memRecall);
            editor.putString("boMemPlusST", memPlus);
            editor.putString("boPOpenedST", parenOpen);
            editor.putString("boPClosedST", parenClose);
            editor.putString("boRADST", rad);
            editor.putString("boMemClearST", memClear);
            editor.putString("boMemMinusST", memMinus);
            editor.putString("boPercentageST", percent);
            editor.putString("boXYST", xPowY);
            editor.putString("boX2ST", square);
            editor.putString("boRAD3ST", rad3);
            editor.putString("boOnePerXST", onePerX);
            editor.putString("boXfactST", factorial);
            editor.putString("boLnST", ln);
            editor.putString("boLog10ST", log10);
            editor.putString("boX3ST", cube);
            editor.putString("bo10xST", tenPowX);
            editor.putString("boPIST", pi);
            editor.putString("boEST", eConst);
            editor.putString("boDEGRADST", degRad);
            editor.commit();

            refreshButtonLabels();

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

}
