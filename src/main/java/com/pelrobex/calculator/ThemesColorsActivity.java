/*
 * Runs the calculator's theme and color settings screen. It loads the saved choices from the
 * default SharedPreferences, shows one color drawable for each of five key groups (text, numbers,
 * operations, clear, functions) and highlights the saved style tile. Tapping a style tile loads
 * that style's preset five colors, moves the highlight and saves all six values in one commit.
 * Tapping a color entry opens PickColorActivity under request codes 125 to 129, and
 * onActivityResult stores and shows the color it returns. Taps go through playClickFeedback, which
 * plays a click sound and a short vibration when the saved settings allow, creating the system
 * services on first need.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Every style code, color index and flag is kept as a String because it is read from and written
 * back to string preferences unchanged. The style code picks both the highlighted tile and the row
 * used in updateUnavailableColor. Each color string is a key into getIconResource.
 */
public class ThemesColorsActivity extends Activity {

    /**
     * Sound flag loaded from "settingsSound" in onCreate; playClickFeedback plays the click only
     * when it equals 1. It stays 0 (no sound) until onCreate has read the preference.
     */
    public Integer soundEnabled = 0;
    /**
     * Created on first use by initAudioManager, either in onCreate or later from
     * playClickFeedback, so it can still be null when the first click arrives.
     */
    private AudioManager audioManager;

    /**
     * Color indices for the five key groups, each passed to getIconResource to choose a drawable.
     * The initial "0" is replaced in onCreate by the stored value. From then on it changes only
     * through themeSelected presets or a result in onActivityResult.
     */
    private String textColor = "0";
    private String numbersColor = "0";
    private String operationsColor = "0";
    private String clearColor = "0";
    private String functionsColor = "0";

    /**
     * Current style code, loaded from "calcBckStyle" with "39" as the default. It is rewritten by
     * themeSelected and read by updateUnavailableColor, so the value passed to the picker always
     * follows the last style chosen.
     */
    private String themeStyle = "0";

    /**
     * Scratch value that updateUnavailableColor writes and the select*Color methods read straight
     * after. Each select method therefore has to call updateUnavailableColor before putting it
     * into the Intent, or it would send whatever the previous call left there.
     */
    private String unavailableColor = "-1";

    /**
     * Null both before the first initVibrator call and when the device reports no vibrator
     * hardware. playClickFeedback checks for null before vibrating, so either case simply skips
     * the vibration.
     */
    private Vibrator vibrator;

    /**
     * Vibration flag from "vibrationonoff", where a missing key means 1 (on). It starts as 1,
     * unlike the sound flag, which starts as 0.
     */
    private Integer vibrationEnabled = 1;

    /**
     * Puts the selected highlight on the tile that matches a style code. It only adds the
     * highlight and never clears other tiles. That is enough because its one caller, onCreate,
     * runs it once on the newly inflated layout, while themeSelected does its own clearing.
     */
    private void markSelectedStyle(String style){
        try {
            // Each case maps one style code to its tile, for example "21" to bcklyGlossy1 and "49"
            // to bcklyGlossy25. The codes are not consecutive: 1, 4, 5, 8 to 11, 14 to 20 and 25
            // to 28 have no case here.
            switch (style) {
                case "0":
                    View vbDefaultStyle = findViewById(R.id.bcklyDefaultStyle);
                    vbDefaultStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "2":
                    View vbTransp1Style = findViewById(R.id.bcklyTransp1Style);
                    vbTransp1Style.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "3":
                    View vbTransp2Style = findViewById(R.id.bcklyTransp2Style);
                    vbTransp2Style.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "6":
                    View vbMirrorBscStyle = findViewById(R.id.bcklyMirrorBscStyle);
                    vbMirrorBscStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "7":
                    View vbMirrorBlckStyle = findViewById(R.id.bcklyMirrorBlckStyle);
                    vbMirrorBlckStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "12":
                    View vbMirrorTranspStyle = findViewById(R.id.bcklyMirrorTransp);
                    vbMirrorTranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "13":
                    View vbMirror2TranspStyle = findViewById(R.id.bcklyMirror2Transp);
                    vbMirror2TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "21":
                    View vbGl1TranspStyle = findViewById(R.id.bcklyGlossy1);
                    vbGl1TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "22":
                    View vbGl2TranspStyle = findViewById(R.id.bcklyGlossy2);
                    vbGl2TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "23":
                    View vbGl3TranspStyle = findViewById(R.id.bcklyGlossy3);
                    vbGl3TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "24":
                    View vbGl4TranspStyle = findViewById(R.id.bcklyGlossy4);
                    vbGl4TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "29":
                    View vbGl5TranspStyle = findViewById(R.id.bcklyGlossy5);
                    vbGl5TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "30":
                    View vbGl6TranspStyle = findViewById(R.id.bcklyGlossy6);
                    vbGl6TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "31":
                    View vbGl7TranspStyle = findViewById(R.id.bcklyGlossy7);
                    vbGl7TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "32":
                    View vbGl8TranspStyle = findViewById(R.id.bcklyGlossy8);
                    vbGl8TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "33":
                    View vbGl9TranspStyle = findViewById(R.id.bcklyGlossy9);
                    vbGl9TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "34":
                    View vbGl10TranspStyle = findViewById(R.id.bcklyGlossy10);
                    vbGl10TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "35":
                    View vbGl11TranspStyle = findViewById(R.id.bcklyGlossy11);
                    vbGl11TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "36":
                    View vbGl12TranspStyle = findViewById(R.id.bcklyGlossy12);
                    vbGl12TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "37":
                    View vbGl13TranspStyle = findViewById(R.id.bcklyGlossy13);
                    vbGl13TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "38":
                    View vbGl14TranspStyle = findViewById(R.id.bcklyGlossy14);
                    vbGl14TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "39":
                    View vbGl15TranspStyle = findViewById(R.id.bcklyGlossy15);
                    vbGl15TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "40":
                    View vbGl16TranspStyle = findViewById(R.id.bcklyGlossy16);
                    vbGl16TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "41":
                    View vbGl17TranspStyle = findViewById(R.id.bcklyGlossy17);
                    vbGl17TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "42":
                    View vbGl18TranspStyle = findViewById(R.id.bcklyGlossy18);
                    vbGl18TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "43":
                    View vbGl19TranspStyle = findViewById(R.id.bcklyGlossy19);
                    vbGl19TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "44":
                    View vbGl20TranspStyle = findViewById(R.id.bcklyGlossy20);
                    vbGl20TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "45":
                    View vbGl21TranspStyle = findViewById(R.id.bcklyGlossy21);
                    vbGl21TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "46":
                    View vbGl22TranspStyle = findViewById(R.id.bcklyGlossy22);
                    vbGl22TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "47":
                    View vbGl23TranspStyle = findViewById(R.id.bcklyGlossy23);
                    vbGl23TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "48":
                    View vbGl24TranspStyle = findViewById(R.id.bcklyGlossy24);
                    vbGl24TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                case "49":
                    View vbGl25TranspStyle = findViewById(R.id.bcklyGlossy25);
                    vbGl25TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
                // A code with no case, such as "14", highlights bcklyGlossy15, the tile for "39",
                // which is also onCreate's default style. themeStyle itself keeps the unknown
                // value, so updateUnavailableColor then falls through to "-1".
                default:
                    View vbGl15TranspStyleD = findViewById(R.id.bcklyGlossy15);
                    vbGl15TranspStyleD.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                    break;
            }
        } catch (Exception e) {
            // If the tile is missing from the layout, findViewById returns null. The call that
            // follows then throws, and the catch logs it without stopping onCreate.
            e.printStackTrace();
        }
    }

    /**
     * Shows the clear group's color on imageTv6. The index becomes a drawable through
     * getIconResource, so an unknown index shows the white drawable and does not fail.
     */
    private void setClearIcon(String cIndx){
        try {
            int drawableR = getIconResource(cIndx);
            ImageButton iBtn = findViewById(R.id.imageTv6);
            iBtn.setImageResource(drawableR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the functions group's color on imageTv9, using the same getIconResource lookup and
     * fallback as the other icon setters.
     */
    private void setFunctionsIcon(String cIndx){
        try {
            int drawableR = getIconResource(cIndx);
            ImageButton iBtn = findViewById(R.id.imageTv9);
            iBtn.setImageResource(drawableR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the numbers group's color on imageTv7. Called from onCreate, from the 126 result and
     * after a style preset is applied.
     */
    private void setNumbersIcon(String cIndx){
        try {
            int drawableR = getIconResource(cIndx);
            ImageButton iBtn = findViewById(R.id.imageTv7);
            iBtn.setImageResource(drawableR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the operations group's color on imageTv8. It is refreshed from onCreate, from request
     * 127 and from themeSelected.
     */
    private void setOperationsIcon(String cIndx){
        try {
            int drawableR = getIconResource(cIndx);
            ImageButton iBtn = findViewById(R.id.imageTv8);
            iBtn.setImageResource(drawableR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the audio service through the application context, replacing any reference already
     * held. It is called from onCreate when sound is on, and again from playClickFeedback whenever
     * the field is still null. A failure is logged and leaves the field null or unchanged.
     */
    private void initAudioManager(){
        try {
            if(audioManager != null){
                audioManager = null;
            }
            // getSystemService may return null. playClickFeedback therefore checks the field again
            // after this call before playing anything.
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text group's color on imageTv5. The index is the one stored under "calcTxtColor".
     */
    private void setTextIcon(String cIndx){
        try {
            int drawableR = getIconResource(cIndx);
            ImageButton iBtn = findViewById(R.id.imageTv5);
            iBtn.setImageResource(drawableR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the vibrator service and keeps it only if hasVibrator reports hardware. On a device
     * without one the field returns to null, and playClickFeedback calls this method again on each
     * later click while vibration is on.
     */
    private void initVibrator(){
        try {
            if(vibrator != null){
                vibrator = null;
            }
            vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // When the service exists but no hardware is present, the field is cleared. This
                // lets the single null check in playClickFeedback cover both the missing service
                // and the missing hardware.
                if (!vibrator.hasVibrator()) {
                    vibrator = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a color index string into a drawable resource id. Indices "0" to "8", "10" to "12",
     * "14" and "15" each have their own drawable. Any other string, including "9", "13", "-1" or
     * an empty one, keeps the white drawable set first. For example, "11" returns
     * color_red_transp, while "13" returns color_white_transp.
     */
    private int getIconResource(String cIndx){
        int iconR = R.drawable.color_white_transp;
        // A null index would make the string switch throw. Every caller runs inside a try block,
        // so that failure is logged and the icon keeps its previous image.
        switch (cIndx) {
            case "0":
                iconR = R.drawable.color_white_transp;
                break;
            case "1":
                iconR = R.drawable.color_black_transp;
                break;
            case "2":
                iconR = R.drawable.color_violet_transp;
                break;
            case "3":
                iconR = R.drawable.color_blue_transp;
                break;
            case "4":
                iconR = R.drawable.color_lightblue_transp;
                break;
            case "5":
                iconR = R.drawable.color_cyan_transp;
                break;
            case "6":
                iconR = R.drawable.color_green_transp;
                break;
            case "7":
                iconR = R.drawable.color_lime_transp;
                break;
            case "8":
                iconR = R.drawable.color_yellow_transp;
                break;
            // There is no case for "9", so that index falls back to the white drawable.
            case "10":
                iconR = R.drawable.color_orange_transp;
                break;
            case "11":
                iconR = R.drawable.color_red_transp;
                break;
            case "12":
                iconR = R.drawable.color_pink_transp;
                break;
            // "13" is skipped in the same way as "9" and also resolves to white.
            case "14":
                iconR = R.drawable.color_purple_transp;
                break;
            case "15":
                iconR = R.drawable.color_indigo_transp;
                break;
        }
        return iconR;
    }

    /**
     * On devices below Android O (API 26), loads the bundled opensans_regular font through
     * ResourcesCompat and applies it to every label, preview key and the shake radio button on
     * this screen. On O and later the method does nothing, so those views keep the typeface the
     * layout gives them.
     */
    private void applyTypeface() {
        try {
            // Only the pre-O branch has any effect. Newer versions skip the whole block.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // A single Typeface instance is shared by all the views below. If the font cannot
                // be loaded, or any view id returns null, the exception ends the sequence at that
                // point and the remaining views keep their default typeface.
                Typeface xTf = ResourcesCompat.getFont(getApplicationContext(), R.font.opensans_regular);

                TextView themesIntro = findViewById(R.id.giveBirthday);
                themesIntro.setTypeface(xTf);

                Button backTxt = findViewById(R.id.settingText);
                backTxt.setTypeface(xTf);

                TextView prmHeader = findViewById(R.id.prmHeader);
                prmHeader.setTypeface(xTf);

                TextView labelSmall = findViewById(R.id.labelSmall);
                labelSmall.setTypeface(xTf);

                TextView label1 = findViewById(R.id.label1);
                label1.setTypeface(xTf);

                TextView label2 = findViewById(R.id.label2);
                label2.setTypeface(xTf);

                TextView label3 = findViewById(R.id.label3);
                label3.setTypeface(xTf);

                TextView label4 = findViewById(R.id.label4);
                label4.setTypeface(xTf);

                TextView label5 = findViewById(R.id.label5);
                label5.setTypeface(xTf);

                TextView labelSmall100 = findViewById(R.id.labelSmall100);
                labelSmall100.setTypeface(xTf);

                Button key0 = findViewById(R.id.buttonTray10);
                key0.setTypeface(xTf);

                Button keyDecimal = findViewById(R.id.buttonTray11);
                keyDecimal.setTypeface(xTf);

                Button keyPlusMinus = findViewById(R.id.buttonTray12);
                keyPlusMinus.setTypeface(xTf);

                Button key7 = findViewById(R.id.buttonTray7);
                key7.setTypeface(xTf);

                Button key8 = findViewById(R.id.buttonTray8);
                key8.setTypeface(xTf);

                Button key9 = findViewById(R.id.buttonTray9);
                key9.setTypeface(xTf);

                Button key4 = findViewById(R.id.buttonTray4);
                key4.setTypeface(xTf);

                Button key5 = findViewById(R.id.buttonTray5);
                key5.setTypeface(xTf);

                Button key6 = findViewById(R.id.buttonTray6);
                key6.setTypeface(xTf);

                Button keyPlus = findViewById(R.id.buttonTray13);
                keyPlus.setTypeface(xTf);

                Button key3 = findViewById(R.id.buttonTray3);
                key3.setTypeface(xTf);

                Button keyDivide = findViewById(R.id.buttonTray16);
                keyDivide.setTypeface(xTf);

                Button keyTimes = findViewById(R.id.buttonTray15);
                keyTimes.setTypeface(xTf);

                Button keyMinus = findViewById(R.id.buttonTray14);
                keyMinus.setTypeface(xTf);

                Button keyEquals = findViewById(R.id.buttonTray17);
                keyEquals.setTypeface(xTf);

                Button key1 = findViewById(R.id.buttonTray1);
                key1.setTypeface(xTf);

                Button keyClear = findViewById(R.id.buttonTray18);
                keyClear.setTypeface(xTf);

                Button key2 = findViewById(R.id.buttonTray2);
                key2.setTypeface(xTf);

                Button keyParenOpen = findViewById(R.id.buttonTray19);
                keyParenOpen.setTypeface(xTf);

                Button keyParenClose = findViewById(R.id.buttonTray20);
                keyParenClose.setTypeface(xTf);

                Button keyPercent = findViewById(R.id.buttonTray21);
                keyPercent.setTypeface(xTf);

                Button keyRoot = findViewById(R.id.buttonTray22);
                keyRoot.setTypeface(xTf);

                Button keyE = findViewById(R.id.buttonTray28);
                keyE.setTypeface(xTf);

                Button keyPi = findViewById(R.id.buttonTray23);
                keyPi.setTypeface(xTf);

                TextView labelSmall101 = findViewById(R.id.labelSmall101);
                labelSmall101.setTypeface(xTf);

                RadioButton rdSh = findViewById(R.id.rdSh);
                rdSh.setTypeface(xTf);
            }
        } catch(Exception e){
            // Any failure while loading the font or finding a view is logged here. onCreate
            // continues with the rest of its setup.
            e.printStackTrace();
        }
    }

    // sType: 0 text, 1 numbers, 2 operations, 3 clear, 4 functions
    private void updateUnavailableColor(int sType){
        try{
            // Reset first so that an sType outside 0 to 4, or a style code with no case, always
            // produces "-1". Without the reset, the value from the previous call would leak
            // through. Example: sType 4 with themeStyle "30" has no entry other than "-1" and
            // yields "-1"; sType 0 with "30" yields "5".
            unavailableColor = "-1";

            // Text row: style codes "2", "3", "12", "30" and "31" give "5", and every other listed
            // code gives "4". Unlike the other rows, this one never yields "-1" for a known code.
            if(sType == 0) {
                switch (themeStyle) {
                    case "0":
                        unavailableColor = "4";
                        break;
                    case "2":
                        unavailableColor = "5";
                        break;
                    case "3":
                        unavailableColor = "5";
                        break;
                    case "6":
                        unavailableColor = "4";
                        break;
                    case "7":
                        unavailableColor = "4";
                        break;
                    case "12":
                        unavailableColor = "5";
                        break;
                    case "13":
                        unavailableColor = "4";
                        break;
                    case "21":
                        unavailableColor = "4";
                        break;
                    case "22":
                        unavailableColor = "4";
                        break;
                    case "23":
                        unavailableColor = "4";
                        break;
                    case "24":
                        unavailableColor = "4";
                        break;
                    case "29":
                        unavailableColor = "4";
                        break;
                    case "30":
                        unavailableColor = "5";
                        break;
                    case "31":
                        unavailableColor = "5";
                        break;
                    case "32":
                        unavailableColor = "4";
                        break;
                    case "33":
                        unavailableColor = "4";
                        break;
                    case "34":
                        unavailableColor = "4";
                        break;
                    case "35":
                        unavailableColor = "4";
                        break;
                    case "36":
                        unavailableColor = "4";
                        break;
                    case "37":
                        unavailableColor = "4";
                        break;
                    case "38":
                        unavailableColor = "4";
                        break;
                    case "39":
                        unavailableColor = "4";
                        break;
                    case "40":
                        unavailableColor = "4";
                        break;
                    case "41":
                        unavailableColor = "4";
                        break;
                    case "42":
                        unavailableColor = "4";
                        break;
                    case "43":
                        unavailableColor = "4";
                        break;
                    case "44":
                        unavailableColor = "4";
                        break;
                    case "45":
                        unavailableColor = "4";
                        break;
                    case "46":
                        unavailableColor = "4";
                        break;
                    case "47":
                        unavailableColor = "4";
                        break;
                    case "48":
                        unavailableColor = "4";
                        break;
                    case "49":
                        unavailableColor = "4";
                        break;
                }
            } else if(sType == 1) {
                // Numbers row. "12" and "13" give "8"; "29", "30" and "31" give "5"; "2", "3" and
                // "32" to "37" give "-1"; the remaining listed codes give "4". Example: themeStyle
                // "34" returns "-1", and "40" returns "4".
                switch (themeStyle) {
                    case "0":
                        unavailableColor = "4";
                        break;
                    case "2":
                        unavailableColor = "-1";
                        break;
                    case "3":
                        unavailableColor = "-1";
                        break;
                    case "6":
                        unavailableColor = "4";
                        break;
                    case "7":
                        unavailableColor = "4";
                        break;
                    case "12":
                        unavailableColor = "8";
                        break;
                    case "13":
                        unavailableColor = "8";
                        break;
                    case "21":
                        unavailableColor = "4";
                        break;
                    case "22":
                        unavailableColor = "4";
                        break;
                    case "23":
                        unavailableColor = "4";
                        break;
                    case "24":
                        unavailableColor = "4";
                        break;
                    case "29":
                        unavailableColor = "5";
                        break;
                    case "30":
                        unavailableColor = "5";
                        break;
                    case "31":
                        unavailableColor = "5";
                        break;
                    case "32":
                        unavailableColor = "-1";
                        break;
                    case "33":
                        unavailableColor = "-1";
                        break;
                    case "34":
                        unavailableColor = "-1";
                        break;
                    case "35":
                        unavailableColor = "-1";
                        break;
                    case "36":
                        unavailableColor = "-1";
                        break;
                    case "37":
                        unavailableColor = "-1";
                        break;
                    case "38":
                        unavailableColor = "4";
                        break;
                    case "39":
                        unavailableColor = "4";
                        break;
                    case "40":
                        unavailableColor = "4";
                        break;
                    case "41":
                        unavailableColor = "4";
                        break;
                    case "42":
                        unavailableColor = "4";
                        break;
                    case "43":
                        unavailableColor = "4";
                        break;
                    case "44":
                        unavailableColor = "4";
                        break;
                    case "45":
                        unavailableColor = "4";
                        break;
                    case "46":
                        unavailableColor = "4";
                        break;
                    case "47":
                        unavailableColor = "4";
                        break;
                    case "48":
                        unavailableColor = "4";
                        break;
                    case "49":
                        unavailableColor = "4";
                        break;
                }
            } else if(sType == 2) {
                // Operations row. Besides "4", "8" and "-1", it has single entries: "29" and "33"
                // give "6", "34" gives "1", "35" gives "7" and "36" gives "3". Example: a user on
                // style "36" who opens the operations picker sends "3".
                switch (themeStyle) {
                    case "0":
                        unavailableColor = "4";
                        break;
                    case "2":
                        unavailableColor = "-1";
                        break;
                    case "3":
                        unavailableColor = "-1";
                        break;
                    case "6":
                        unavailableColor = "4";
                        break;
                    case "7":
                        unavailableColor = "4";
                        break;
                    case "12":
                        unavailableColor = "8";
                        break;
                    case "13":
                        unavailableColor = "8";
                        break;
                    case "21":
                        unavailableColor = "4";
                        break;
                    case "22":
                        unavailableColor = "4";
                        break;
                    case "23":
                        unavailableColor = "4";
                        break;
                    case "24":
                        unavailableColor = "4";
                        break;
                    case "29":
                        unavailableColor = "6";
                        break;
                    case "30":
                        unavailableColor = "-1";
                        break;
                    case "31":
                        unavailableColor = "-1";
                        break;
                    case "32":
                        unavailableColor = "-1";
                        break;
                    case "33":
                        unavailableColor = "6";
                        break;
                    case "34":
                        unavailableColor = "1";
                        break;
                    case "35":
                        unavailableColor = "7";
                        break;
                    case "36":
                        unavailableColor = "3";
                        break;
                    case "37":
                        unavailableColor = "4";
                        break;
                    case "38":
                        unavailableColor = "4";
                        break;
                    case "39":
                        unavailableColor = "4";
                        break;
                    case "40":
                        unavailableColor = "4";
                        break;
                    case "41":
                        unavailableColor = "4";
                        break;
                    case "42":
                        unavailableColor = "4";
                        break;
                    case "43":
                        unavailableColor = "4";
                        break;
                    case "44":
                        unavailableColor = "4";
                        break;
                    case "45":
                        unavailableColor = "4";
                        break;
                    case "46":
                        unavailableColor = "4";
                        break;
                    case "47":
                        unavailableColor = "4";
                        break;
                    case "48":
                        unavailableColor = "4";
                        break;
                    case "49":
                        unavailableColor = "4";
                        break;
                }
            } else if(sType == 3) {
                // The clear row holds exactly the same value for every code as the operations row
                // above. A change to one of these rows has to be copied into the other to keep the
                // two groups alike.
                switch (themeStyle) {
                    case "0":
                        unavailableColor = "4";
                        break;
                    case "2":
                        unavailableColor = "-1";
                        break;
                    case "3":
                        unavailableColor = "-1";
                        break;
                    case "6":
                        unavailableColor = "4";
                        break;
                    case "7":
                        unavailableColor = "4";
                        break;
                    case "12":
                        unavailableColor = "8";
                        break;
                    case "13":
                        unavailableColor = "8";
                        break;
                    case "21":
                        unavailableColor = "4";
                        break;
                    case "22":
                        unavailableColor = "4";
                        break;
                    case "23":
                        unavailableColor = "4";
                        break;
                    case "24":
                        unavailableColor = "4";
                        break;
                    case "29":
                        unavailableColor = "6";
                        break;
                    case "30":
                        unavailableColor = "-1";
                        break;
                    case "31":
                        unavailableColor = "-1";
                        break;
                    case "32":
                        unavailableColor = "-1";
                        break;
                    case "33":
                        unavailableColor = "6";
                        break;
                    case "34":
                        unavailableColor = "1";
                        break;
                    case "35":
                        unavailableColor = "7";
                        break;
                    case "36":
                        unavailableColor = "3";
                        break;
                    case "37":
                        unavailableColor = "4";
                        break;
                    case "38":
                        unavailableColor = "4";
                        break;
                    case "39":
                        unavailableColor = "4";
                        break;
                    case "40":
                        unavailableColor = "4";
                        break;
                    case "41":
                        unavailableColor = "4";
                        break;
                    case "42":
                        unavailableColor = "4";
                        break;
                    case "43":
                        unavailableColor = "4";
                        break;
                    case "44":
                        unavailableColor = "4";
                        break;
                    case "45":
                        unavailableColor = "4";
                        break;
                    case "46":
                        unavailableColor = "4";
                        break;
                    case "47":
                        unavailableColor = "4";
                        break;
                    case "48":
                        unavailableColor = "4";
                        break;
                    case "49":
                        unavailableColor = "4";
                        break;
                }
            } else if(sType == 4) {
                // Functions row. It matches the numbers row except that "29", "30" and "31" give
                // "-1" instead of "5", so every code from "29" to "37" yields "-1".
                switch (themeStyle) {
                    case "0":
                        unavailableColor = "4";
                        break;
                    case "2":
                        unavailableColor = "-1";
                        break;
                    case "3":
                        unavailableColor = "-1";
                        break;
                    case "6":
                        unavailableColor = "4";
                        break;
                    case "7":
                        unavailableColor = "4";
                        break;
                    case "12":
                        unavailableColor = "8";
                        break;
                    case "13":
                        unavailableColor = "8";
                        break;
                    case "21":
                        unavailableColor = "4";
                        break;
                    case "22":
                        unavailableColor = "4";
                        break;
                    case "23":
                        unavailableColor = "4";
                        break;
                    case "24":
                        unavailableColor = "4";
                        break;
                    case "29":
                        unavailableColor = "-1";
                        break;
                    case "30":
                        unavailableColor = "-1";
                        break;
                    case "31":
                        unavailableColor = "-1";
                        break;
                    case "32":
                        unavailableColor = "-1";
                        break;
                    case "33":
                        unavailableColor = "-1";
                        break;
                    case "34":
                        unavailableColor = "-1";
                        break;
                    case "35":
                        unavailableColor = "-1";
                        break;
                    case "36":
                        unavailableColor = "-1";
                        break;
                    case "37":
                        unavailableColor = "-1";
                        break;
                    case "38":
                        unavailableColor = "4";
                        break;
                    case "39":
                        unavailableColor = "4";
                        break;
                    case "40":
                        unavailableColor = "4";
                        break;
                    case "41":
                        unavailableColor = "4";
                        break;
                    case "42":
                        unavailableColor = "4";
                        break;
                    case "43":
                        unavailableColor = "4";
                        break;
                    case "44":
                        unavailableColor = "4";
                        break;
                    case "45":
                        unavailableColor = "4";
                        break;
                    case "46":
                        unavailableColor = "4";
                        break;
                    case "47":
                        unavailableColor = "4";
                        break;
                    case "48":
                        unavailableColor = "4";
                        break;
                    case "49":
                        unavailableColor = "4";
                        break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The feedback runs before the activity is closed, so the click sound and vibration start
     * while the screen is still showing. Its public void shape with one View parameter is the form
     * that an android:onClick layout attribute calls.
     */
    public void goBack(View v){
        try{
            playClickFeedback();
            // Calls the framework's default back handling directly through super. This closes the
            // screen without going through any onBackPressed override in this class.
            super.onBackPressed();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the key-click sound effect when soundEnabled is 1, then a 40 ms vibration when
     * vibrationEnabled is 1. Either service is created here if it is still null. Vibration has its
     * own try block, so a vibration failure cannot reach the outer catch. A failure on the sound
     * side, however, jumps straight to the outer catch, and the vibration step is skipped for that
     * click.
     */
    public void playClickFeedback() {
        try {
            // The Integer field is unboxed for the comparison, so any stored value other than 1,
            // such as 0 or 2, means no sound.
            if (soundEnabled == 1) {
                if (audioManager == null){
                    initAudioManager();
                }
                // Checked again after initAudioManager because getSystemService may return null,
                // or the creation may have failed and been logged.
                if (audioManager != null) {
                    audioManager.playSoundEffect(android.media.AudioManager.FX_KEY_CLICK, 1f);
                }
            }
            // This inner try block keeps a vibrator error from escaping. The sound has already
            // played by this point.
            try {
                if (vibrationEnabled == 1) {
                    if (vibrator == null){
                        initVibrator();
                    }
                    // The Build check is needed because VibrationEffect and
                    // vibrate(VibrationEffect) exist only from Android O. Older devices use the
                    // plain vibrate(long) overload with the same 40 ms length.
                    if (vibrator != null) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // Cancelling first stops any vibration still running from an earlier
                            // tap, so fast repeated taps do not stack into one long buzz.
                            vibrator.cancel();
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.cancel();
                            vibrator.vibrate(40);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the color chosen in PickColorActivity. The request code tells which group it is
     * for: 125 text, 126 numbers, 127 operations, 128 clear and 129 functions, matching the
     * select*Color methods. A result is applied only when it is RESULT_OK, carries an Intent and
     * holds a non-empty "currentColor". The color is then stored in the field, shown on the
     * group's icon and committed under that group's preference key.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes outside 125 to 129 reach the default branch and are ignored.
        switch (requestCode) {
            case (125): {
                try{
                    // A cancelled pick (RESULT_CANCELED, for example after pressing back in the
                    // picker) or a missing Intent leaves the field, the icon and the stored
                    // preference unchanged.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // getStringExtra returns null when the extra is absent. The equals call
                        // below then throws, the catch logs it, and no state changes.
                        String val1 = data.getStringExtra("currentColor");
                        // An empty string is treated as no choice and changes nothing.
                        if (!val1.equals("")) {
                            textColor = val1;
                            setTextIcon(textColor);

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("calcTxtColor", textColor);
                            // commit writes synchronously, so the main calculator screen reads the
                            // new value as soon as it next loads the preference.
                            editor.commit();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Numbers group. It follows the same rules as the text case, but writes to
            // "calcNumbersColor" and updates imageTv7.
            case (126): {
                try{
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String val1 = data.getStringExtra("currentColor");
                        if (!val1.equals("")) {
                            numbersColor = val1;
                            setNumbersIcon(numbersColor);

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("calcNumbersColor", numbersColor);
                            editor.commit();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Operations group. The result goes to operationsColor and "calcOperationsColor".
            case (127): {
                try{
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String val1 = data.getStringExtra("currentColor");
                        if (!val1.equals("")) {
                            operationsColor = val1;
                            setOperationsIcon(operationsColor);

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("calcOperationsColor", operationsColor);
                            editor.commit();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Clear group. The result goes to clearColor and "calcClearColor".
            case (128): {
                try{
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String val1 = data.getStringExtra("currentColor");
                        if (!val1.equals("")) {
                            clearColor = val1;
                            setClearIcon(clearColor);

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("calcClearColor", clearColor);
                            editor.commit();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Functions group. Here the result check sits outside the try block, but the outcome
            // is the same: a cancelled result or missing data does nothing, and a missing extra is
            // logged.
            case (129): {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try{
                        String val1 = data.getStringExtra("currentColor");
                        if (!val1.equals("")) {
                            functionsColor = val1;
                            setFunctionsIcon(functionsColor);

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("calcFunctionsColor", functionsColor);
                            editor.commit();
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before applyTypeface and every findViewById call below. Each
        // of those would return null if it ran earlier.
        setContentView(R.layout.themes_and_colors);

        // On Android O and later this call does nothing.
        applyTypeface();

        // The back label is built in code from the settings string, with a "< " prefix. For
        // example, a string "Settings" is shown as "< Settings".
        TextView backTxt = findViewById(R.id.settingText);
        backTxt.setText(
                "< " + getString(R.string.activity_settings)
        );

        // One editor is created here and shared by the shake toggle listener and the style
        // migration below. Each of those commits right after its put, so no change is left waiting
        // in the editor.
        final SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor prfsEditor = prfs.edit();

        // Integer.valueOf needs the stored string to be a decimal integer. A missing key counts as
        // "0", which leaves sound off, and this statement is not inside a try block.
        soundEnabled = Integer.valueOf(prfs.getString("settingsSound", "0"));
        if(soundEnabled == 1){
            initAudioManager();
        }

        // A missing key reads as "1", so vibration is on by default. The vibrator is created here
        // only when it is on. Otherwise it is created later, on the first click after the setting
        // changes, since the flag is not reloaded while this screen is open.
        vibrationEnabled = Integer.valueOf(prfs.getString("vibrationonoff", "1"));
        if(vibrationEnabled == 1) {
            initVibrator();
        }

        // Each group loads its stored index and shows it right away. Every default is "0" except
        // the clear group's.
        textColor = prfs.getString("calcTxtColor", "0");
        setTextIcon(textColor);

        numbersColor = prfs.getString("calcNumbersColor", "0");
        setNumbersIcon(numbersColor);

        operationsColor = prfs.getString("calcOperationsColor", "0");
        setOperationsIcon(operationsColor);

        // The clear group defaults to "1" (color_black_transp). This matches the clearColor value
        // that the default style and style "39" presets in themeSelected assign.
        clearColor = prfs.getString("calcClearColor", "1");
        setClearIcon(clearColor);

        functionsColor = prfs.getString("calcFunctionsColor", "0");
        setFunctionsIcon(functionsColor);

        // The shake flag is stored as the string "1" or "0", and a missing key means on. The radio
        // button is set to match before its listener is attached, so this first setChecked call
        // does not save anything.
        if(prfs.getString("shakeonoff", "1").equals("1")) {
            RadioButton xRadio = findViewById(R.id.rdSh);
            xRadio.setChecked(true);
        } else {
            RadioButton xRadio = findViewById(R.id.rdSh);
            xRadio.setChecked(false);
        }
        final RadioButton rad = findViewById(R.id.rdSh);
        // The listener reads the stored flag instead of the button's checked state and writes the
        // opposite value. It then sets the button to match. This lets a radio button be turned off
        // as well as on: it goes from checked to unchecked when "1" is stored, and back when "0"
        // is stored.
        rad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read again on each click. Because commit also updates the
                // in-memory SharedPreferences, the next click sees this write.
                if(prfs.getString("shakeonoff", "1").equals("1")) {
                    prfsEditor.putString("shakeonoff", "0");
                    prfsEditor.commit();
                    rad.setChecked(false);
                } else {
                    prfsEditor.putString("shakeonoff", "1");
                    prfsEditor.commit();
                    rad.setChecked(true);
                }
                // The feedback comes after the change is saved, so a failure inside
                // playClickFeedback cannot stop the toggle from being recorded.
                playClickFeedback();
            }
        });

        // These style values are replaced with style "39"
        themeStyle = prfs.getString("calcBckStyle", "39");
        // Only "calcBckStyle" is rewritten. The five stored colors stay as they were and are not
        // reset to the style "39" preset. Codes that are unknown but not in this list stay
        // unchanged and are left to markSelectedStyle's default case.
        if(themeStyle.equals("1") || themeStyle.equals("4") || themeStyle.equals("5") || themeStyle.equals("8") || themeStyle.equals("9") || themeStyle.equals("10") || themeStyle.equals("11")){
            themeStyle = "39";
            prfsEditor.putString("calcBckStyle", "39");
            prfsEditor.commit();
        }

        // Runs last, after any migration, so a migrated legacy code highlights the bcklyGlossy15
        // tile.
        markSelectedStyle(themeStyle);
    }


    /**
     * Opens PickColorActivity for the clear group. It sends the current clear color and the
     * unavailable value for row 3 of updateUnavailableColor. The result returns to
     * onActivityResult as request 128.
     */
    public void selectClearColor(View v){
        try{
            playClickFeedback();
            // Must run before the putExtra calls, because it only writes the shared
            // unavailableColor field.
            updateUnavailableColor(3);
            Intent secondActivity = new Intent(getApplicationContext(), PickColorActivity.class);
            secondActivity.putExtra("currentColor", clearColor);
            secondActivity.putExtra("unavailableColor", unavailableColor);
            // The request code ties the result back to the clear group. Changing it here requires
            // the same change to the matching case in onActivityResult.
            startActivityForResult(secondActivity, 128);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Functions group. It uses row 4 and request code 129. With themeStyle "33", for instance, it
     * sends unavailableColor "-1".
     */
    public void selectFunctionsColor(View v){
        try{
            playClickFeedback();
            updateUnavailableColor(4);
            Intent secondActivity = new Intent(getApplicationContext(), PickColorActivity.class);
            secondActivity.putExtra("currentColor", functionsColor);
            secondActivity.putExtra("unavailableColor", unavailableColor);
            startActivityForResult(secondActivity, 129);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Numbers group. It uses row 1 and request code 126. With themeStyle "12" it sends "8".
     */
    public void selectNumbersColor(View v){
        try{
            playClickFeedback();
            updateUnavailableColor(1);
            Intent secondActivity = new Intent(getApplicationContext(), PickColorActivity.class);
            secondActivity.putExtra("currentColor", numbersColor);
            secondActivity.putExtra("unavailableColor", unavailableColor);
            startActivityForResult(secondActivity, 126);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Operations group. It uses row 2 and request code 127. With themeStyle "34" it sends "1".
     */
    public void selectOperationsColor(View v){
        try{
            playClickFeedback();
            updateUnavailableColor(2);
            Intent secondActivity = new Intent(getApplicationContext(), PickColorActivity.class);
            secondActivity.putExtra("currentColor", operationsColor);
            secondActivity.putExtra("unavailableColor", unavailableColor);
            startActivityForResult(secondActivity, 127);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Text group. It uses row 0 and request code 125. With themeStyle "0" it sends "4".
     */
    public void selectTextColor(View v){
        try{
            playClickFeedback();
            updateUnavailableColor(0);
            Intent secondActivity = new Intent(getApplicationContext(), PickColorActivity.class);
            secondActivity.putExtra("currentColor", textColor);
            secondActivity.putExtra("unavailableColor", unavailableColor);
            startActivityForResult(secondActivity, 125);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on one of the 32 style images. The tapped view's id selects a preset: five
     * color indices and a style code. The method then clears every tile's background, highlights
     * the chosen tile, saves the style and the five colors in one commit and refreshes the five
     * icons. Example: imageGlossy10 gives text and numbers "1" (black drawable), the other three
     * groups "5" (cyan drawable) and style "34".
     */
    public void themeSelected(View v){
        try{
            playClickFeedback();
            int viewId = v.getId();
            // The empty string marks "no matching image". Since no branch runs in that case, the
            // color fields are not touched either, and the check further down skips every change.
            String newStyle = "";

            // Presets are tied to image ids, while highlights are tied to the bckly container ids.
            // Adding a style therefore needs a branch here, a case in both highlight switches and
            // a row entry for each group in updateUnavailableColor.
            if(viewId == R.id.imageDefaultStyle){
                textColor = "0";
                numbersColor = "0";
                operationsColor = "0";
                // The default style and style "39" (imageGlossy15) set exactly the same five
                // colors, and both match the defaults onCreate uses when nothing is stored.
                clearColor = "1";
                functionsColor = "0";
                newStyle = "0";
            } else if(viewId == R.id.imageTransp1Style){
                textColor = "4";
                numbersColor = "5";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "2";
            } else if(viewId == R.id.imageTransp2Style){
                textColor = "8";
                numbersColor = "8";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "3";
            } else if(viewId == R.id.imageMirrorBscStyle){
                textColor = "14";
                numbersColor = "14";
                operationsColor = "14";
                clearColor = "14";
                functionsColor = "14";
                newStyle = "6";
            } else if(viewId == R.id.imageMirrorBlckStyle){
                textColor = "0";
                numbersColor = "0";
                operationsColor = "0";
                clearColor = "0";
                functionsColor = "0";
                newStyle = "7";
            } else if(viewId == R.id.imageMirrorTransp){
                textColor = "8";
                numbersColor = "14";
                operationsColor = "12";
                clearColor = "1";
                functionsColor = "5";
                newStyle = "12";
            } else if(viewId == R.id.imageMirror2Transp){
                textColor = "5";
                numbersColor = "5";
                operationsColor = "12";
                clearColor = "6";
                functionsColor = "14";
                newStyle = "13";
            } else if(viewId == R.id.imageGlossy1){
                textColor = "0";
                numbersColor = "0";
                operationsColor = "14";
                clearColor = "1";
                functionsColor = "11";
                newStyle = "21";
            } else if(viewId == R.id.imageGlossy2){
                textColor = "5";
                numbersColor = "5";
                operationsColor = "5";
                clearColor = "1";
                functionsColor = "5";
                newStyle = "22";
            } else if(viewId == R.id.imageGlossy3){
                textColor = "5";
                numbersColor = "5";
                operationsColor = "0";
                clearColor = "1";
                functionsColor = "12";
                newStyle = "23";
            } else if(viewId == R.id.imageGlossy4){
                textColor = "10";
                numbersColor = "5";
                operationsColor = "6";
                clearColor = "1";
                functionsColor = "12";
                newStyle = "24";
            } else if(viewId == R.id.imageGlossy5){
                textColor = "5";
                numbersColor = "4";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "4";
                newStyle = "29";
            } else if(viewId == R.id.imageGlossy6){
                textColor = "4";
                numbersColor = "4";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "4";
                newStyle = "30";
            } else if(viewId == R.id.imageGlossy7){
                textColor = "4";
                numbersColor = "4";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "4";
                newStyle = "31";
            } else if(viewId == R.id.imageGlossy8){
                textColor = "10";
                numbersColor = "5";
                operationsColor = "10";
                clearColor = "6";
                functionsColor = "5";
                newStyle = "32";
            } else if(viewId == R.id.imageGlossy9){
                textColor = "5";
                numbersColor = "5";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "33";
            } else if(viewId == R.id.imageGlossy10){
                textColor = "1";
                numbersColor = "1";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "34";
            } else if(viewId == R.id.imageGlossy11){
                textColor = "5";
                numbersColor = "5";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "35";
            } else if(viewId == R.id.imageGlossy12){
                textColor = "3";
                numbersColor = "3";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "36";
            } else if(viewId == R.id.imageGlossy13){
                textColor = "0";
                numbersColor = "5";
                operationsColor = "0";
                clearColor = "1";
                functionsColor = "5";
                newStyle = "37";
            } else if(viewId == R.id.imageGlossy14){
                textColor = "5";
                numbersColor = "5";
                operationsColor = "5";
                clearColor = "5";
                functionsColor = "5";
                newStyle = "38";
            } else if(viewId == R.id.imageGlossy15){
                textColor = "0";
                numbersColor = "0";
                operationsColor = "0";
                clearColor = "1";
                functionsColor = "0";
                newStyle = "39";
            } else if(viewId == R.id.imageGlossy16){
                textColor = "12";
                numbersColor = "12";
                operationsColor = "12";
                clearColor = "1";
                functionsColor = "12";
                newStyle = "40";
            } else if(viewId == R.id.imageGlossy17){
                textColor = "14";
                numbersColor = "14";
                operationsColor = "14";
                clearColor = "1";
                functionsColor = "14";
                newStyle = "41";
            } else if(viewId == R.id.imageGlossy18){
                textColor = "1";
                numbersColor = "1";
                operationsColor = "1";
                clearColor = "1";
                functionsColor = "1";
                newStyle = "42";
            }  else if(viewId == R.id.imageGlossy19){
                textColor = "3";
                numbersColor = "3";
                operationsColor = "3";
                clearColor = "1";
                functionsColor = "3";
                newStyle = "43";
            }  else if(viewId == R.id.imageGlossy20){
                textColor = "6";
                numbersColor = "6";
                operationsColor = "6";
                clearColor = "1";
                functionsColor = "6";
                newStyle = "44";
            }  else if(viewId == R.id.imageGlossy21){
                textColor = "10";
                numbersColor = "10";
                operationsColor = "10";
                clearColor = "1";
                functionsColor = "10";
                newStyle = "45";
            }  else if(viewId == R.id.imageGlossy22){
                textColor = "12";
                numbersColor = "12";
                operationsColor = "12";
                clearColor = "12";
                functionsColor = "12";
                newStyle = "46";
            }  else if(viewId == R.id.imageGlossy23){
                textColor = "1";
                numbersColor = "1";
                operationsColor = "1";
                clearColor = "1";
                functionsColor = "1";
                newStyle = "47";
            }  else if(viewId == R.id.imageGlossy24){
                textColor = "6";
                numbersColor = "6";
                operationsColor = "6";
                clearColor = "6";
                functionsColor = "6";
                newStyle = "48";
            }  else if(viewId == R.id.imageGlossy25){
                textColor = "3";
                numbersColor = "3";
                operationsColor = "3";
                clearColor = "3";
                functionsColor = "3";
                newStyle = "49";
            }

            // Only runs when a known image was tapped. Every tile's highlight is removed first, so
            // exactly one tile is highlighted after the switch.
            if(!newStyle.isEmpty()){
                // All 32 containers are reset, covering every code in the switch below. A newly
                // added tile must be reset here too, or its highlight would remain after another
                // style is picked.
                View vbDefaultStyle = findViewById(R.id.bcklyDefaultStyle);
                vbDefaultStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbTransp1Style = findViewById(R.id.bcklyTransp1Style);
                vbTransp1Style.setBackgroundResource(R.drawable.background_transparent);

                View vbTransp2Style = findViewById(R.id.bcklyTransp2Style);
                vbTransp2Style.setBackgroundResource(R.drawable.background_transparent);

                View vbMirrorBscStyle = findViewById(R.id.bcklyMirrorBscStyle);
                vbMirrorBscStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbMirrorBlckStyle = findViewById(R.id.bcklyMirrorBlckStyle);
                vbMirrorBlckStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbMirrorTranspStyle = findViewById(R.id.bcklyMirrorTransp);
                vbMirrorTranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbMirror2TranspStyle = findViewById(R.id.bcklyMirror2Transp);
                vbMirror2TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl1TranspStyle = findViewById(R.id.bcklyGlossy1);
                vbGl1TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl2TranspStyle = findViewById(R.id.bcklyGlossy2);
                vbGl2TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl3TranspStyle = findViewById(R.id.bcklyGlossy3);
                vbGl3TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl4TranspStyle = findViewById(R.id.bcklyGlossy4);
                vbGl4TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl5TranspStyle = findViewById(R.id.bcklyGlossy5);
                vbGl5TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl6TranspStyle = findViewById(R.id.bcklyGlossy6);
                vbGl6TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl7TranspStyle = findViewById(R.id.bcklyGlossy7);
                vbGl7TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl8TranspStyle = findViewById(R.id.bcklyGlossy8);
                vbGl8TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl9TranspStyle = findViewById(R.id.bcklyGlossy9);
                vbGl9TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl10TranspStyle = findViewById(R.id.bcklyGlossy10);
                vbGl10TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl11TranspStyle = findViewById(R.id.bcklyGlossy11);
                vbGl11TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl12TranspStyle = findViewById(R.id.bcklyGlossy12);
                vbGl12TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl13TranspStyle = findViewById(R.id.bcklyGlossy13);
                vbGl13TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl14TranspStyle = findViewById(R.id.bcklyGlossy14);
                vbGl14TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl15TranspStyle = findViewById(R.id.bcklyGlossy15);
                vbGl15TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl16TranspStyle = findViewById(R.id.bcklyGlossy16);
                vbGl16TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl17TranspStyle = findViewById(R.id.bcklyGlossy17);
                vbGl17TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl18TranspStyle = findViewById(R.id.bcklyGlossy18);
                vbGl18TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl19TranspStyle = findViewById(R.id.bcklyGlossy19);
                vbGl19TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl20TranspStyle = findViewById(R.id.bcklyGlossy20);
                vbGl20TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl21TranspStyle = findViewById(R.id.bcklyGlossy21);
                vbGl21TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl22TranspStyle = findViewById(R.id.bcklyGlossy22);
                vbGl22TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl23TranspStyle = findViewById(R.id.bcklyGlossy23);
                vbGl23TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl24TranspStyle = findViewById(R.id.bcklyGlossy24);
                vbGl24TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                View vbGl25TranspStyle = findViewById(R.id.bcklyGlossy25);
                vbGl25TranspStyle.setBackgroundResource(R.drawable.background_transparent);

                // newStyle is always one of the 32 codes set above at this point, so each pick
                // highlights exactly one tile. For example, "39" highlights bcklyGlossy15.
                switch (newStyle) {
                    case "0":
                        vbDefaultStyle = findViewById(R.id.bcklyDefaultStyle);
                        vbDefaultStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "2":
                        vbTransp1Style = findViewById(R.id.bcklyTransp1Style);
                        vbTransp1Style.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "3":
                        vbTransp2Style = findViewById(R.id.bcklyTransp2Style);
                        vbTransp2Style.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "6":
                        vbMirrorBscStyle = findViewById(R.id.bcklyMirrorBscStyle);
                        vbMirrorBscStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "7":
                        vbMirrorBlckStyle = findViewById(R.id.bcklyMirrorBlckStyle);
                        vbMirrorBlckStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "12":
                        vbMirrorTranspStyle = findViewById(R.id.bcklyMirrorTransp);
                        vbMirrorTranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "13":
                        vbMirror2TranspStyle = findViewById(R.id.bcklyMirror2Transp);
                        vbMirror2TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "21":
                        vbGl1TranspStyle = findViewById(R.id.bcklyGlossy1);
                        vbGl1TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "22":
                        vbGl2TranspStyle = findViewById(R.id.bcklyGlossy2);
                        vbGl2TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "23":
                        vbGl3TranspStyle = findViewById(R.id.bcklyGlossy3);
                        vbGl3TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "24":
                        vbGl4TranspStyle = findViewById(R.id.bcklyGlossy4);
                        vbGl4TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "29":
                        vbGl5TranspStyle = findViewById(R.id.bcklyGlossy5);
                        vbGl5TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "30":
                        vbGl6TranspStyle = findViewById(R.id.bcklyGlossy6);
                        vbGl6TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "31":
                        vbGl7TranspStyle = findViewById(R.id.bcklyGlossy7);
                        vbGl7TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "32":
                        vbGl8TranspStyle = findViewById(R.id.bcklyGlossy8);
                        vbGl8TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "33":
                        vbGl9TranspStyle = findViewById(R.id.bcklyGlossy9);
                        vbGl9TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "34":
                        vbGl10TranspStyle = findViewById(R.id.bcklyGlossy10);
                        vbGl10TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "35":
                        vbGl11TranspStyle = findViewById(R.id.bcklyGlossy11);
                        vbGl11TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "36":
                        vbGl12TranspStyle = findViewById(R.id.bcklyGlossy12);
                        vbGl12TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "37":
                        vbGl13TranspStyle = findViewById(R.id.bcklyGlossy13);
                        vbGl13TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "38":
                        vbGl14TranspStyle = findViewById(R.id.bcklyGlossy14);
                        vbGl14TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "39":
                        vbGl15TranspStyle = findViewById(R.id.bcklyGlossy15);
                        vbGl15TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "40":
                        vbGl16TranspStyle = findViewById(R.id.bcklyGlossy16);
                        vbGl16TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "41":
                        vbGl17TranspStyle = findViewById(R.id.bcklyGlossy17);
                        vbGl17TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "42":
                        vbGl18TranspStyle = findViewById(R.id.bcklyGlossy18);
                        vbGl18TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "43":
                        vbGl19TranspStyle = findViewById(R.id.bcklyGlossy19);
                        vbGl19TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "44":
                        vbGl20TranspStyle = findViewById(R.id.bcklyGlossy20);
                        vbGl20TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "45":
                        vbGl21TranspStyle = findViewById(R.id.bcklyGlossy21);
                        vbGl21TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "46":
                        vbGl22TranspStyle = findViewById(R.id.bcklyGlossy22);
                        vbGl22TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "47":
                        vbGl23TranspStyle = findViewById(R.id.bcklyGlossy23);
                        vbGl23TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "48":
                        vbGl24TranspStyle = findViewById(R.id.bcklyGlossy24);
                        vbGl24TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    case "49":
                        vbGl25TranspStyle = findViewById(R.id.bcklyGlossy25);
                        vbGl25TranspStyle.setBackgroundResource(R.drawable.style_item_ckicked_bck);
                        break;
                    default:
                        break;
                }

                // Updated before the commit, so a following select*Color call computes its
                // unavailable value from the new style.
                themeStyle = newStyle;

                // The style and all five colors are written with one editor and one commit, so the
                // stored style and its colors change together.
                SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prfs.edit();
                editor.putString("calcBckStyle", themeStyle);
                editor.putString("calcTxtColor", textColor);
                editor.putString("calcNumbersColor", numbersColor);
                editor.putString("calcOperationsColor", operationsColor);
                editor.putString("calcClearColor", clearColor);
                editor.putString("calcFunctionsColor", functionsColor);
                // commit writes synchronously before the icons are refreshed. If a put or the
                // commit throws, the catch below skips the icon refresh, although the fields
                // already hold the new preset.
                editor.commit();

                // Each icon is refreshed from the preset just stored. Example: style "46" sets all
                // five groups to "12", so every icon shows color_pink_transp.
                setTextIcon(textColor);
                setNumbersIcon(numbersColor);
                setOperationsIcon(operationsColor);
                setClearIcon(clearColor);
                setFunctionsIcon(functionsColor);
            }
        } catch (Exception e){
            // Any failure, such as a container id missing from the layout, is logged and the
            // remaining steps are skipped.
            e.printStackTrace();
        }
    }

}
