package com.pelrobex.calculator;
import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageButton;
import com.android.billingclient.api.a_2;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Calculator screen that reads its look and shake setting from the default shared preferences and
 * applies them to the keypad views.
 */
public class MainActivity extends Activity implements CalculatorCallbacks  {
    private InterstitialAd interstitialAd;
    private a_2 BillingClient;
    public Integer calcStyle;
    private String rotationlock;
    /**
     * Set from the "shakeonoff" preference, but only when applyPreferences runs with sensorchanged
     * true; 1 means the shake sensor is on.
     */
    public Integer sensorEnabledState;
    private float shakespeed;


    /**
     * Reapplies the stored settings to the screen. The steps run in a fixed order: sensor state if
     * asked, then migration of retired styles, then reading the colour choices, applyTheme, and
     * finally per-style backgrounds and margins. Pass sensorchanged as false to restyle without
     * registering or unregistering the sensor.
     */
    private void applyPreferences(final boolean sensorchanged){

            // Every failure in the body is caught below and only printed. A stored value that is
            // not a number makes Integer.valueOf throw NumberFormatException, and the rest of the
            // restyling is skipped for that call.
            try {

                // Every setting in this method is read from this one preferences object, not just
                // the shake setting.
                final SharedPreferences shake = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                // Sensor registration changes only on request, so plain restyling calls never
                // re-register the sensor.
                if(sensorchanged) {
                    // All these preferences are stored as numeric strings and parsed here. The
                    // default "1" means the sensor is on when the setting was never saved.
                    sensorEnabledState = Integer.valueOf(shake.getString("shakeonoff", "1"));

                    // Comparing an Integer with an int literal unboxes it, so this is a value
                    // comparison. Any stored value other than 1, such as 0 or 2, unregisters the
                    // sensor.
                    if (sensorEnabledState == 1) initSensors();
                    else unregisterSensor();

                }

                // Style 39 is used when no style was ever saved, the same style that retired
                // styles are moved to below.
                Integer pref = Integer.valueOf(shake.getString("calcBckStyle","39"));

                // styles that are no longer offered fall back to style 39 with default colors
                if(pref.intValue()==1||pref.intValue()==4||pref.intValue()==5||pref.intValue()==8||pref.intValue()==9||pref.intValue()==10||pref.intValue()==11){
                    // Reassigned locally so the rest of this call already uses 39 without reading
                    // the preference again.
                    pref = 39;
                    // The colour choices are reset along with the style so a retired style does
                    // not keep colours meant for it. These writes must come before the reads
                    // starting at calcTxtColor, so those reads see the reset values.
                    final SharedPreferences.Editor editor = shake.edit();
                    // Stored as a string, because the read above parses a string.
                    editor.putString("calcBckStyle","39");
                    editor.putString("calcTxtColor", "0");
                    editor.putString("calcNumbersColor", "0");
                    editor.putString("calcOperationsColor", "0");
                    // The clear colour resets to "1" and the other colours to "0". These match the
                    // read defaults below, so a migrated user and a fresh install get the same
                    // colours.
                    editor.putString("calcClearColor", "1");
                    editor.putString("calcFunctionsColor","0");

                    // commit writes synchronously, so the next call finds the style already set to
                    // 39 and skips this block.
                    editor.commit();
                }


                ////////색상 선택 기능

                int txtcolor=0, numcolor=0,opcolor=0,clearcolor=0,funccolor=0,clearimg=0;

                // Each colour choice is an index into the same table used by the switches below.
                // Unset choices fall back to the same values that the migration writes.
                final  Integer txt = Integer.valueOf(shake.getString("calcTxtColor", "0"));
                final  Integer nums = Integer.valueOf(shake.getString("calcNumbersColor", "0"));
                final  Integer op = Integer.valueOf(shake.getString("calcOperationsColor","0"));
                final  Integer clr = Integer.valueOf(shake.getString("calcClearColor", "1"));
                final  Integer func = Integer.valueOf(shake.getString("calcFunctionsColor", "0"));


                // The txt, nums, op, clr and func switches map the same index to the same colour
                // resource. Keep the five tables in step when adding or changing a choice. Indexes
                // 9 and 13, and any value outside 0 to 15, match no case and leave the colour at
                // 0, which is still passed to applyTheme.
                switch (txt.intValue()){
                    case 0: txtcolor = 2131099791;
                        break;
                    case 1: txtcolor = 2131099829;
                        break;
                    case 2: txtcolor = 2131099684;
                        break;
                    case 3: txtcolor = 2131099802;
                        break;
                    case 4: txtcolor = 2131099683;
                        break;
                    case 5: txtcolor = 2131099853;
                        break;
                    case 6: txtcolor = 2131099769;
                        break;
                    case 7: txtcolor = 2131099801;
                        break;
                    case 8: txtcolor = 2131099852;
                        break;
                    case 10: txtcolor = 2131099815;
                        break;
                    case 11: txtcolor = 2131099797;
                        break;
                    case 12: txtcolor = 2131099854;
                        break;
                    case 14: txtcolor = 2131099851;
                        break;
                    case 15: txtcolor = 2131099800;
                        break;
                }

                // Same index-to-colour table as the text colour switch.
                switch (nums.intValue()){
                    case 0: numcolor = 2131099791;
                        break;
                    case 1: numcolor = 2131099829;
                        break;
                    case 2: numcolor = 2131099684;
                        break;
                    case 3: numcolor = 2131099802;
                        break;
                    case 4: numcolor = 2131099683;
                        break;
                    case 5: numcolor = 2131099853;
                        break;
                    case 6: numcolor = 2131099769;
                        break;
                    case 7: numcolor = 2131099801;
                        break;
                    case 8: numcolor = 2131099852;
                        break;
                    case 10: numcolor = 2131099815;
                        break;
                    case 11: numcolor = 2131099797;
                        break;
                    case 12: numcolor = 2131099854;
                        break;
                    case 14: numcolor = 2131099851;
                        break;
                    case 15: numcolor = 2131099800;
                        break;
                }

                // Same index-to-colour table as the text colour switch.
                switch (op.intValue()){
                    case 0: opcolor = 2131099791;
                        break;
                    case 1: opcolor = 2131099829;
                        break;
                    case 2: opcolor = 2131099684;
                        break;
                    case 3: opcolor = 2131099802;
                        break;
                    case 4: opcolor = 2131099683;
                        break;
                    case 5: opcolor = 2131099853;
                        break;
                    case 6: opcolor = 2131099769;
                        break;
                    case 7: opcolor = 2131099801;
                        break;
                    case 8: opcolor = 2131099852;
                        break;
                    case 10: opcolor = 2131099815;
                        break;
                    case 11: opcolor = 2131099797;
                        break;
                    case 12: opcolor = 2131099854;
                        break;
                    case 14: opcolor = 2131099851;
                        break;
                    case 15: opcolor = 2131099800;
                        break;
                }

                // The clear key gets an image as well as a colour. Each case must set both,
                // because an unmatched index leaves clearcolor and clearimg at 0 together.
                switch (clr.intValue()){
                    case 0: clearcolor = 2131099791;
                        clearimg = 2131230970;
                        break;
                    case 1: clearcolor = 2131099829;
                        clearimg = 2131230977;
                        break;
                    case 2: clearcolor = 2131099684;
                        clearimg = 2131230969;
                        break;
                    case 3: clearcolor = 2131099802;
                        clearimg = 2131230973;
                        break;
                    case 4: clearcolor = 2131099683;
                        clearimg = 2131230968;
                        break;
                    case 5: clearcolor = 2131099853;
                        clearimg = 2131230980;
                        break;
                    case 6: clearcolor = 2131099769;
                        clearimg = 2131230975;
                        break;
                    case 7: clearcolor = 2131099801;
                        clearimg = 2131230972;
                        break;
                    case 8: clearcolor = 2131099852;
                        clearimg = 2131230979;
                        break;
                    case 10: clearcolor = 2131099815;
                        clearimg = 2131230974;
                        break;
                    case 11: clearcolor = 2131099797;
                        clearimg = 2131230976;
                        break;
                    case 12: clearcolor = 2131099854;
                        clearimg = 2131230981;
                        break;
                    case 14: clearcolor = 2131099851;
                        clearimg = 2131230978;
                        break;
                    case 15: clearcolor = 2131099800;
                        clearimg = 2131230971;
                        break;
                }

                // Same index-to-colour table as the text colour switch.
                switch (func.intValue()){
                    case 0: funccolor = 2131099791;
                        break;
                    case 1: funccolor = 2131099829;
                        break;
                    case 2: funccolor = 2131099684;
                        break;
                    case 3: funccolor = 2131099802;
                        break;
                    case 4: funccolor = 2131099683;
                        break;
                    case 5: funccolor = 2131099853;
                        break;
                    case 6: funccolor = 2131099769;
                        break;
                    case 7: funccolor = 2131099801;
                        break;
                    case 8: funccolor = 2131099852;
                        break;
                    case 10: funccolor = 2131099815;
                        break;
                    case 11: funccolor = 2131099797;
                        break;
                    case 12: funccolor = 2131099854;
                        break;
                    case 14: funccolor = 2131099851;
                        break;
                    case 15: funccolor = 2131099800;
                        break;
                }


                // A, B, C and bgA, bgB, bgC are handed to the theme; layoutColor paints the layout backgrounds below
                int A, B, C, bgA, bgB, bgC, layoutColor;

                // Java's definite-assignment rule requires every path to set all seven locals,
                // which is why the default case exists. Removing it stops compilation, because
                // layoutColor is read after the switch. Styles with no case, including any future
                // style number, get one colour resource in all six theme slots.
                switch (pref) {

                    // A and B are the same in every case. Only C differs from them in some styles.
                    case 0: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099696;
                        bgB = 2131099696;
                        bgC = 2131099696;
                        layoutColor = 2131099791;
                        break;

                    case 2: A = 2131099846;
                        B = 2131099846;
                        C = 2131099845;
                        bgA = 2131099738;
                        bgB = 2131099734;
                        bgC = 2131099736;
                        layoutColor = 2131099791;
                        break;

                    case 3: A = 2131099798;
                        B = 2131099798;
                        C = 2131099847;
                        bgA = 2131099749;
                        bgB = 2131099745;
                        bgC = 2131099747;
                        layoutColor = 2131099791;
                        break;

                    case 6: A = 2131099683;
                        B = 2131099683;
                        C = 2131099801;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099801;
                        break;

                    case 7: A = 2131099683;
                        B = 2131099683;
                        C = 2131099791;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099791;
                        break;

                    case 12: A = 2131099843;
                        B = 2131099843;
                        C = 2131099845;
                        bgA = 2131099742;
                        bgB = 2131099743;
                        bgC = 2131099744;
                        layoutColor = 2131099791;
                        break;

                    case 13: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099739;
                        bgB = 2131099740;
                        bgC = 2131099741;
                        layoutColor = 2131099791;
                        break;

                    case 21: A = 2131099683;
                        B = 2131099683;
                        C = 2131099844;
                        bgA = 2131099698;
                        bgB = 2131099698;
                        bgC = 2131099698;
                        layoutColor = 2131099791;
                        break;

                    case 22: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099853;
                        break;

                    case 23: A = 2131099683;
                        B = 2131099683;
                        C = 2131099853;
                        bgA = 2131099701;
                        bgB = 2131099702;
                        bgC = 2131099700;
                        layoutColor = 2131099791;
                        break;

                    case 24: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099701;
                        bgB = 2131099702;
                        bgC = 2131099700;
                        layoutColor = 2131099791;
                        break;

                    case 29: A = 2131099683;
                        B = 2131099683;
                        C = 2131099790;
                        bgA = 2131099704;
                        bgB = 2131099705;
                        bgC = 2131099703;
                        layoutColor = 2131099791;
                        break;

                    case 30: A = 2131099853;
                        B = 2131099853;
                        C = 2131099790;
                        bgA = 2131099707;
                        bgB = 2131099708;
                        bgC = 2131099706;
                        layoutColor = 2131099791;
                        break;

                    case 31: A = 2131099853;
                        B = 2131099853;
                        C = 2131099790;
                        bgA = 2131099710;
                        bgB = 2131099711;
                        bgC = 2131099709;
                        layoutColor = 2131099791;
                        break;

                    case 32: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099713;
                        bgB = 2131099714;
                        bgC = 2131099712;
                        layoutColor = 2131099791;
                        break;

                    case 33: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099716;
                        bgB = 2131099717;
                        bgC = 2131099715;
                        layoutColor = 2131099791;
                        break;

                    case 34: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099719;
                        bgB = 2131099720;
                        bgC = 2131099718;
                        layoutColor = 2131099791;
                        break;

                    case 35: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099722;
                        bgB = 2131099723;
                        bgC = 2131099721;
                        layoutColor = 2131099791;
                        break;

                    case 36: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099725;
                        bgB = 2131099726;
                        bgC = 2131099724;
                        layoutColor = 2131099791;
                        break;

                    case 37: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099728;
                        bgB = 2131099729;
                        bgC = 2131099727;
                        layoutColor = 2131099791;
                        break;

                    case 38: A = 2131099683;
                        B = 2131099683;
                        C = 2131099853;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099853;
                        break;

                    case 39: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099791;
                        break;

                    case 40: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099854;
                        break;

                    case 41: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099851;
                        break;

                    case 42: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099829;
                        break;

                    case 43: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099802;
                        break;

                    case 44: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099769;
                        break;

                    case 45: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099699;
                        bgB = 2131099699;
                        bgC = 2131099699;
                        layoutColor = 2131099815;
                        break;

                    case 46: A = 2131099683;
                        B = 2131099683;
                        C = 2131099854;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099854;
                        break;

                    case 47: A = 2131099683;
                        B = 2131099683;
                        C = 2131099829;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099829;
                        break;

                    case 48: A = 2131099683;
                        B = 2131099683;
                        C = 2131099769;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099769;
                        break;

                    case 49: A = 2131099683;
                        B = 2131099683;
                        C = 2131099802;
                        bgA = 2131099733;
                        bgB = 2131099733;
                        bgC = 2131099733;
                        layoutColor = 2131099802;
                        break;

                    default: A = 2131099683;
                        B = 2131099683;
                        C = 2131099683;
                        bgA = 2131099683;
                        bgB = 2131099683;
                        bgC = 2131099683;
                        layoutColor = 2131099791;
                        break;
                }

                // Receives the colour-choice ids even when they are 0 because an index matched no
                // case.
                applyTheme(A, B, C, txtcolor, numcolor, opcolor, funccolor, clearcolor, clearimg, bgA, bgB, bgC);


                // These are the styles whose three backgrounds are all 2131099699 in the switch
                // above. Keep this list in step with those cases when adding a flat style.
                if((pref.intValue()==22)||(pref.intValue()==39)||(pref.intValue()==40)||(pref.intValue()==41)||(pref.intValue()==42)||(pref.intValue()==43)||(pref.intValue()==44)||(pref.intValue()==45)){
                    // findViewById returns null for a view that is not in the current layout. The
                    // NullPointerException that follows switches to the other layout's settings in
                    // the catch. Any call before the failing one has already taken effect, so the
                    // fallback overwrites those views where it names them.
                    try{
                        // In this layout the view gets a fixed colour. In the fallback layout the
                        // same view follows layoutColor.
                        findViewById(2131362400).setBackgroundColor(getResources().getColor(2131099683));
                        // layoutColor is applied to backgrounds only in this branch and the one
                        // for styles 6, 7, 38 and 46 to 49. Elsewhere it is computed but has no
                        // effect here.
                        findViewById(2131362250).setBackgroundColor(getResources().getColor(layoutColor));
                        findViewById(2131362251).setBackgroundColor(getResources().getColor(layoutColor));
                        findViewById(2131362472).setBackgroundColor(getResources().getColor(layoutColor));
                        // The four numbers follow the same order in every branch, and each branch
                        // sets its own pattern for the same button ids.
                        setViewMargins((Button) findViewById(2131361803), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(2131361804), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(2131362069), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(2131361800), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361801), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361802), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361794), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361798), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361799), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361855), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361793), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361813), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361812), 4, 4, 0, 0);
                        setViewMargins((Button) findViewById(2131361844), 4, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361843), 4, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361854), 4, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362072), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(2131362091), 0, 2, 4, 0);
                        setViewMargins((ImageButton) findViewById(2131361810), 4, 2, 0, 0);

                    } catch(NullPointerException t){
                        // layout variant without the first set of panels
                        try{
                            // Only a NullPointerException reaches here. Any other exception from
                            // the first block, such as a ClassCastException, goes to the outer
                            // catch instead.
                            findViewById(2131362255).setBackgroundColor(getResources().getColor(layoutColor));
                            findViewById(2131362254).setBackgroundColor(getResources().getColor(layoutColor));
                            findViewById(2131362400).setBackgroundColor(getResources().getColor(layoutColor));
                            findViewById(2131362472).setBackgroundColor(getResources().getColor(layoutColor));
                            // This layout uses different margins for some buttons already handled
                            // above, for example 4 instead of 0 on the first argument of this one.
                            setViewMargins((Button) findViewById(2131361803), 4, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361804), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131362069), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361800), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361801), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361802), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361794), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361798), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361799), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361855), 4, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131361793), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131361813), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131361812), 4, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361844), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361843), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361854), 4, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131362072), 4, 4, 0, 4);
                            setViewMargins((Button) findViewById(2131362091), 0, 4, 4, 0);
                            setViewMargins((ImageButton) findViewById(2131361810), 4, 4, 0, 0);
                            // The buttons from here on are only adjusted in this layout variant.
                            setViewMargins((Button) findViewById(2131361832), 0, 4, 4, 0);
                            setViewMargins((Button) findViewById(2131361823), 0, 0, 4, 4);
                            setViewMargins((Button) findViewById(2131361829), 0, 0, 4, 0);
                            setViewMargins((Button) findViewById(2131361826), 0, 0, 4, 0);
                            setViewMargins((Button) findViewById(2131361856), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361851), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361857), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361845), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361869), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361872), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131362088), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361795), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131362082), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131362079), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361875), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(2131361814), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(2131361817), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131361820), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131361807), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(2131361848), 0, 4, 0, 0);
                        } catch(Exception e){
                            // A failure here is only printed. Views after the failing one keep the
                            // margins they already had.
                            e.printStackTrace();}
                    }

                }

                else if((pref.intValue()==30)||(pref.intValue()==31)){
                    // Styles 30 and 31 set every button in the full list to zero margins. A button
                    // added to the layout must be added to this list and to the two lists with
                    // margins of 2, or it keeps stale margins when the style changes.
                    try{
                        // One try covers the whole list, so an exception stops at the failing view
                        // and leaves the rest of the list unchanged.
                        setViewMargins((Button) findViewById(2131361803), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361804), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362069), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361800), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361801), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361802), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361794), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361798), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361799), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361855), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361793), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361813), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361812), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361844), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361843), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361854), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362072), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362091), 0, 0, 0, 0);
                        setViewMargins((ImageButton) findViewById(2131361810), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361832), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361823), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361829), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361826), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361856), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361851), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361857), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361845), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361869), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361872), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362088), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361795), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362082), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362079), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361875), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361814), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361817), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361820), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361807), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361848), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361863), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362070), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362086), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361865), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361805), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361867), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361866), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361864), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362071), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361806), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131362087), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(2131361868), 0, 0, 0, 0);
                    } catch(Exception e){ e.printStackTrace(); }

                }

                else if((pref.intValue()==6)||(pref.intValue()==7)||(pref.intValue()==38)||(pref.intValue()==46)||(pref.intValue()==47)||(pref.intValue()==48)||(pref.intValue()==49)){
                    // These are the styles whose three backgrounds are all 2131099733 in the
                    // switch above. Keep the list in step with those cases.
                    try{
                        // Only this one layout background is painted for these styles. The others
                        // set in the flat-style branch keep their previous colour.
                        findViewById(2131362472).setBackgroundColor(getResources().getColor(layoutColor));
                        // Same margins of 2 as the final else branch. The only difference is the
                        // background painted above.
                        setViewMargins((Button) findViewById(2131361803), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361804), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362069), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361800), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361801), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361802), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361794), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361798), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361799), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361855), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361793), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361813), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361812), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361844), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361843), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361854), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362072), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362091), 2, 2, 2, 2);
                        setViewMargins((ImageButton) findViewById(2131361810), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361832), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361823), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361829), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361826), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361856), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361851), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361857), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361845), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361869), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361872), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362088), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361795), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362082), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362079), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361875), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361814), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361817), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361820), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361807), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361848), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361863), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362070), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362086), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361865), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361805), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361867), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361866), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361864), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362071), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361806), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362087), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361868), 2, 2, 2, 2);
                    } catch(Exception e){ e.printStackTrace(); }

                }

                else if(pref.intValue()==2){
                    // Style 2 changes just these two backgrounds and no margins. Buttons keep
                    // whatever margins an earlier call or the layout gave them, so switching here
                    // from style 30 or 31 keeps zero margins.
                    try{
                        ((Button) findViewById(2131362091)).setBackgroundResource(2131099735);
                        ((ImageButton) findViewById(2131361810)).setBackgroundResource(2131099735);
                    } catch(Exception e){ e.printStackTrace(); }
                }

                else if(pref.intValue()==3){
                    // Same as style 2: only two backgrounds change and margins are left as they
                    // were.
                    try{
                        ((Button) findViewById(2131362091)).setBackgroundResource(2131099746);
                        ((ImageButton) findViewById(2131361810)).setBackgroundResource(2131099746);
                    } catch(Exception e){ e.printStackTrace(); }
                }

                else {
                    // Catches every remaining style, including those mapped by the default case.
                    // It applies margins of 2 on all four arguments and does not touch layout
                    // backgrounds.
                    try{
                        setViewMargins((Button) findViewById(2131361803), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361804), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362069), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361800), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361801), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361802), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361794), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361798), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361799), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361855), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361793), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361813), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361812), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361844), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361843), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361854), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362072), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362091), 2, 2, 2, 2);
                        setViewMargins((ImageButton) findViewById(2131361810), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361832), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361823), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361829), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361826), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361856), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361851), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361857), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361845), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361869), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361872), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362088), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361795), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362082), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362079), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361875), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361814), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361817), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361820), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361807), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361848), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361863), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362070), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362086), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361865), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361805), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361867), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361866), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361864), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362071), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361806), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131362087), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(2131361868), 2, 2, 2, 2);
                    } catch(Exception e){ e.printStackTrace(); }

                }

         }
         catch(Exception e){
                // Reached by parse failures and by any exception the inner blocks do not catch.
                // The screen stays as it was after the last step that succeeded.
                e.printStackTrace();
            }

    }
}
