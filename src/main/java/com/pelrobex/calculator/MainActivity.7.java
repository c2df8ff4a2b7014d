package com.pelrobex.calculator;

import calc.display.Token;
import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Calculator screen. history holds the expression as tokens, which applyFunction rewrites in
 * place. onMotion cycles the colour styles on a shake.
 */
public class MainActivity extends Activity implements CalculatorCallbacks {
    // Motion/Sensors
    private Vibrator vibrator;

    // Core Calculator
    public ArrayList<Token> history;
    public String inputText;
    public String expressionText;
    public int activeIndex;
    public Integer calcStyle;
    private String decimalSeparator;
    private String previousText;

    // State Flags
    private boolean isEquationFinished;

    /**
     * These hold the reading from the previous sample. They are zero before the first call, so the
     * first sample is compared against 0.
     */
    private float shakeLastX, shakeLastY, shakeLastZ;
    private int precision = 0, samplesSinceShake = 0;

    public final String emptyDisplay;
    private boolean isShowMem;
    int currentBracketLevel;

    /**
     * Handles one motion sample (x, y, z). Two detected shakes in quick succession vibrate the
     * device and advance the colour style. Every exception is caught and logged, so a failing
     * sample never reaches the caller.
     */
    public void onMotion(float x, float y, float z) {
        try {

        // Both counters are capped so they cannot overflow while the device sits idle. The check
        // runs before the increment, so 1001 is the largest stored value.
        if (precision > 1000) {
            precision = 0;
        }
        if (samplesSinceShake > 1000) {
            samplesSinceShake = 0;
        }
        int minorShake = 5;
        int mediumShake = 5;
        int shakeThresholdNived = 5;
        int sensitivity1 = 1;
        int sensitivity2 = 4;

        precision++;

        // Because of the pre-increment, the sixth sample after a style change (counter 0) is the
        // first one checked. This keeps one physical shake from cycling through several styles.
        if (++samplesSinceShake > shakeThresholdNived) {

            // A shake is two axes moving by more than 5 since the previous sample. The last
            // reading is stored on every call, so these are deltas between consecutive samples,
            // not from rest.
            if ((Math.abs(x - shakeLastX) > minorShake && Math.abs(y - shakeLastY) > minorShake)
                    || (Math.abs(x - shakeLastX) > minorShake && Math.abs(z - shakeLastZ) > mediumShake)
                    || (Math.abs(y - shakeLastY) > minorShake && Math.abs(z - shakeLastZ) > minorShake)) {

                // precision is reset to 1 after every detected shake and incremented on every
                // sample. A detected shake therefore only changes the style when the previous one
                // was 1 to 3 samples earlier (precision 2 to 4). A single jolt only arms the
                // window.
                if (precision > sensitivity1 && precision <= sensitivity2) {
                    //Vibrar tablet ao realizar o shake
                    try {
                        // The vibrator is created lazily and may stay null. A failure here is only
                        // logged, so the style change still happens.
                        if (vibrator == null) {
                            initVibrator();
                        }
                        // VibrationEffect exists from API 26 (O). Older releases use
                        // vibrate(long), and both paths vibrate for 100 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if(vibrator != null) {
                                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                            }
                        } else {
                            if(vibrator != null) {
                                vibrator.vibrate(100);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    samplesSinceShake = 0;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // With no stored value the cycle starts at 39, so the first shake moves to 41.
                    // A stored value with no case below writes nothing, and the shake only
                    // re-applies the current preferences. A non-numeric value throws, and the
                    // outer catch ends the call without updating the last-sample fields.
                    int style = Integer.valueOf(sharedPref.getString("calcBckStyle", "39"));

                    // Calcular próxima cor
                    // Background Styles with corresponding Text/Accent colors
                    switch (style) {
                        // Each case writes a background that is itself a case key, so the 32
                        // styles form one closed cycle: 39 → 41 → 40 → 22 → 42 → 45 → 44 → 43 → 29
                        // → 31 → 30 → 33 → 34 → 35 → 36 → 37 → 0 → 2 → 3 → 24 → 23 → 21 → 7 → 38 →
                        // 6 → 46 → 47 → 48 → 49 → 12 → 13 → 32 → 39. A new style needs its own
                        // case and must point at an existing key, or shaking stops advancing once
                        // it is reached. The text and accent keys are written with each background
                        // so the set always matches.
                        case 0:
                            editor.putString("calcBckStyle", "2");
                            editor.putString("calcTxtColor", "4");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 2:
                            editor.putString("calcBckStyle", "3");
                            editor.putString("calcTxtColor", "8");
                            editor.putString("calcNumbersColor", "8");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 3:
                            editor.putString("calcBckStyle", "24");
                            editor.putString("calcTxtColor", "10");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "6");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;
                        case 6:
                            editor.putString("calcBckStyle", "46");
                            editor.putString("calcTxtColor", "12");
                            editor.putString("calcNumbersColor", "12");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "12");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;
                        case 7:
                            editor.putString("calcBckStyle", "38");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 12:
                            editor.putString("calcBckStyle", "13");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "6");
                            editor.putString("calcFunctionsColor", "14");
                            editor.commit();
                            break;
                        case 13:
                            editor.putString("calcBckStyle", "32");
                            editor.putString("calcTxtColor", "10");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "10");
                            editor.putString("calcClearColor", "6");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 21:
                            editor.putString("calcBckStyle", "7");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "0");
                            editor.putString("calcFunctionsColor", "0");
                            editor.commit();
                            break;
                        case 22:
                            editor.putString("calcBckStyle", "42");
                            editor.putString("calcTxtColor", "1");
                            editor.putString("calcNumbersColor", "1");
                            editor.putString("calcOperationsColor", "1");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "1");
                            editor.commit();
                            break;
                        case 23:
                            editor.putString("calcBckStyle", "21");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "14");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "11");
                            editor.commit();
                            break;
                        case 24:
                            editor.putString("calcBckStyle", "23");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;

                        case 29:
                            editor.putString("calcBckStyle", "31");
                            editor.putString("calcTxtColor", "4");
                            editor.putString("calcNumbersColor", "4");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "4");
                            editor.commit();
                            break;
                        case 30:
                            editor.putString("calcBckStyle", "33");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 31:
                            editor.putString("calcBckStyle", "30");
                            editor.putString("calcTxtColor", "4");
                            editor.putString("calcNumbersColor", "4");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "4");
                            editor.commit();
                            break;
                        case 32:
                            editor.putString("calcBckStyle", "39");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "0");
                            editor.commit();
                            break;
                        case 33:
                            editor.putString("calcBckStyle", "34");
                            editor.putString("calcTxtColor", "1");
                            editor.putString("calcNumbersColor", "1");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 34:
                            editor.putString("calcBckStyle", "35");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 35:
                            editor.putString("calcBckStyle", "36");
                            editor.putString("calcTxtColor", "3");
                            editor.putString("calcNumbersColor", "3");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 36:
                            editor.putString("calcBckStyle", "37");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 37:
                            editor.putString("calcBckStyle", "0");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "0");
                            editor.commit();
                            break;
                        case 38:
                            editor.putString("calcBckStyle", "6");
                            editor.putString("calcTxtColor", "14");
                            editor.putString("calcNumbersColor", "14");
                            editor.putString("calcOperationsColor", "14");
                            editor.putString("calcClearColor", "14");
                            editor.putString("calcFunctionsColor", "14");
                            editor.commit();
                            break;
                        case 39:
                            editor.putString("calcBckStyle", "41");
                            editor.putString("calcTxtColor", "14");
                            editor.putString("calcNumbersColor", "14");
                            editor.putString("calcOperationsColor", "14");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "14");
                            editor.commit();
                            break;
                        case 40:
                            editor.putString("calcBckStyle", "22");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 41:
                            editor.putString("calcBckStyle", "40");
                            editor.putString("calcTxtColor", "12");
                            editor.putString("calcNumbersColor", "12");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;
                        case 42:
                            editor.putString("calcBckStyle", "45");
                            editor.putString("calcTxtColor", "10");
                            editor.putString("calcNumbersColor", "10");
                            editor.putString("calcOperationsColor", "10");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "10");
                            editor.commit();
                            break;
                        case 43:
                            editor.putString("calcBckStyle", "29");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "4");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "4");
                            editor.commit();
                            break;
                        case 44:
                            editor.putString("calcBckStyle", "43");
                            editor.putString("calcTxtColor", "3");
                            editor.putString("calcNumbersColor", "3");
                            editor.putString("calcOperationsColor", "3");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "3");
                            editor.commit();
                            break;
                        case 45:
                            editor.putString("calcBckStyle", "44");
                            editor.putString("calcTxtColor", "6");
                            editor.putString("calcNumbersColor", "6");
                            editor.putString("calcOperationsColor", "6");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "6");
                            editor.commit();
                            break;
                        case 46:
                            editor.putString("calcBckStyle", "47");
                            editor.putString("calcTxtColor", "1");
                            editor.putString("calcNumbersColor", "1");
                            editor.putString("calcOperationsColor", "1");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "1");
                            editor.commit();
                            break;
                        case 47:
                            editor.putString("calcBckStyle", "48");
                            editor.putString("calcTxtColor", "6");
                            editor.putString("calcNumbersColor", "6");
                            editor.putString("calcOperationsColor", "6");
                            editor.putString("calcClearColor", "6");
                            editor.putString("calcFunctionsColor", "6");
                            editor.commit();
                            break;
                        case 48:
                            editor.putString("calcBckStyle", "49");
                            editor.putString("calcTxtColor", "3");
                            editor.putString("calcNumbersColor", "3");
                            editor.putString("calcOperationsColor", "3");
                            editor.putString("calcClearColor", "3");
                            editor.putString("calcFunctionsColor", "3");
                            editor.commit();
                            break;
                        case 49:
                            editor.putString("calcBckStyle", "12");
                            editor.putString("calcTxtColor", "8");
                            editor.putString("calcNumbersColor", "14");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                    }
                    // This runs after the commit in each case, so the new keys are already stored.
                    // It also runs when no case matched.
                    applyPreferences(false);
                }
                // Arms the double-shake window for the next sample, whether or not the style
                // changed.
                precision = 1;
            }
        }

        shakeLastX = x;
        shakeLastY = y;
        shakeLastZ = z;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Evaluates the function token at index i in history and replaces it and its operand(s) with
     * the result in place. Prefix functions read the operand at i + 1; X2, X3 and X! read i - 1;
     * XY reads both, so those indices must exist. Returns 1 when two tokens are replaced, 2 when
     * three are (XY), and 0 for an empty or unrecognised func, which leaves history untouched.
     */
    public int applyFunction(int i, String func) {
        if (!func.isEmpty()) {
            Double newResultFun = 0.0;

            // FUNÇÕES TRIGONOMETRICAS
            if (func.equals("SIN") || func.equals("COS") || func.equals("TAN") || func.equals("SIN-1")
                    || func.equals("COS-1") || func.equals("TAN-1")) {

                double localNumFun = parseOperand(history.get(i + 1).text, history.get(i + 1).symbol).doubleValue();

                Double numFun = localNumFun;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // With the default "0" neither branch below matches: angles are taken and returned
                // as radians, and the mode label is not updated.
                String defaultGrad = pref.getString("degradFunction", "0");

                if (defaultGrad.equals("RAD")) {
                    numFun = localNumFun;
                } else if (defaultGrad.equals("DEG") && !(func.equals("SIN-1") || func.equals("COS-1") || func.equals("TAN-1"))) {
                    numFun = Math.toRadians(localNumFun);
                }

                if (func.equals("SIN")) {
                    newResultFun = Math.sin(numFun);
                } else if (func.equals("COS")) {

                    newResultFun = Math.cos(numFun);
                } else if (func.equals("TAN")) {

                    // toRadians(90) yields the same double here as above, so exactly 90 or 270
                    // degrees compare equal. Math.tan of that double is about 1.6e16, which is
                    // finite, so NaN is forced to reach the error branch below.
                    if ((numFun == Math.toRadians(90) || numFun == Math.toRadians(270)) && defaultGrad.equals("DEG"))
                        newResultFun = Double.NaN;
                    else
                        newResultFun = Math.tan(numFun);

                } else if (func.equals("SIN-1")) {
                    if (defaultGrad.equals("DEG")) {
                        newResultFun = Math.toDegrees(Math.asin(numFun));
                    } else {
                        newResultFun = Math.asin(numFun);
                    }
                } else if (func.equals("COS-1")) {
                    if (defaultGrad.equals("DEG")) {
                        newResultFun = Math.toDegrees(Math.acos(numFun));
                    } else {
                        newResultFun = Math.acos(numFun);
                    }
                } else if (func.equals("TAN-1")) {
                    if (defaultGrad.equals("DEG")) {
                        newResultFun = Math.toDegrees(Math.atan(numFun));
                    } else {
                        newResultFun = Math.atan(numFun);
                    }
                }
                // Removing i + 1 before i keeps index i pointing at the function token. The
                // reverse order would shift the operand into i and remove the wrong token.
                history.remove(i + 1);
                history.remove(i);

                // 1. Verificar se o resultado é Infinito ou NaN (ex: tan(90))
                if (Double.isInfinite(newResultFun) || Double.isNaN(newResultFun)) {
                    // The whole expression is replaced by a single error token, not just this
                    // pair, and the method still returns 1.
                    history.clear();
                    history.add(new Token(getString(R.string.error_universe), 'E'));
                } else {
                    // 2. Arredondar para 12 casas decimais
                    BigDecimal bd = new BigDecimal(newResultFun);
                    bd = bd.setScale(12, RoundingMode.HALF_UP);

                    String resultStr = bd.toString();
                    insertResult(i, resultStr);
                }

                if (defaultGrad.equals("DEG")) {
                    // inputText is set to the mode label as well as showing it on screen.
                    inputText = getResources().getString(R.string.txt_grad_deg);
                    TextView graduationMode = (TextView) findViewById(R.id.txt_degrad);
                    graduationMode.setText(inputText);
                } else if (defaultGrad.equals("RAD")) {
                    inputText = getResources().getString(R.string.txt_grad_rad);
                    TextView graduationMode = (TextView) findViewById(R.id.txt_degrad);
                    graduationMode.setText(inputText);
                }
                return 1;
            } else if (func.equals("SINH") || func.equals("COSH") || func.equals("TANH") || func.equals("SINH-1")
                    || func.equals("COSH-1") || func.equals("TANH-1")) { // Funções hiperbólicas

                double localNumFun = parseOperand(history.get(i + 1).text, history.get(i + 1).symbol).doubleValue();

                Double numFun = localNumFun;

                if (func.equals("SINH")) {
                    newResultFun = Math.sinh(numFun);
                } else if (func.equals("COSH")) {

                    newResultFun = Math.cosh(numFun);
                } else if (func.equals("TANH")) {
                    newResultFun = Math.tanh(numFun);
                } else if (func.equals("SINH-1")) {
                    // Inverse hyperbolics use their log formulas. SINH-1 is defined for all x.
                    // COSH-1 gives NaN below 1. TANH-1 gives NaN beyond ±1, and ±Infinity at
                    // exactly ±1 (from 2/0 and log 0).
                    newResultFun = Math.log(numFun + Math.sqrt(1 + (numFun * numFun)));
                } else if (func.equals("COSH-1")) {
                    newResultFun = Math.log(numFun + Math.sqrt(numFun * numFun - 1));
                } else if (func.equals("TANH-1")) {
                    newResultFun = (1.0 / 2) * Math.log((1 + numFun) / (1 - numFun));
                }
                history.remove(i + 1);
                history.remove(i);
                // Results in this branch are neither rounded nor checked. Double.toString gives
                // "NaN", "Infinity" or "-Infinity" for out-of-domain input, e.g. COSH-1 of 0.5.
                insertResult(i, Double.toString(newResultFun));

                return 1;
            } else if (func.equals("RAD") || func.equals("RAD3") || func.equals("LN") || func.equals("LOG10")
                    || func.equals("1/X") || func.equals("10X")) {

                double localNumFun = parseOperand(history.get(i + 1).text, history.get(i + 1).symbol).doubleValue();

                Double numFun = localNumFun;

                // "RAD" here is the square root, unrelated to the "RAD" angle setting read above.
                if (func.equals("RAD")) {
                    newResultFun = Math.sqrt(numFun);
                } else if (func.equals("RAD3")) {
                    newResultFun = Math.cbrt(numFun);
                } else if (func.equals("LN")) {
                    newResultFun = Math.log(numFun);
                } else if (func.equals("LOG10")) {
                    newResultFun = Math.log10(numFun);
                } else if (func.equals("1/X")) {
                    // 1/X of 0 gives Infinity. LN and LOG10 give -Infinity at 0 and NaN for
                    // negative input.
                    newResultFun = 1.0 / numFun;
                } else if (func.equals("10X")) {
                    newResultFun = Math.pow(10, numFun);
                }
                history.remove(i + 1);
                history.remove(i);
                insertResult(i, Double.toString(newResultFun));

                return 1;
            } else if (func.equals("X2") || func.equals("X3") || func.equals("X!")) {
                double newResult = 0;

                double num = parseOperand(history.get(i - 1).text, history.get(i - 1).symbol).doubleValue();

                if (func.equals("X2")) {
                    newResult = num * num;
                } else if (func.equals("X3")) {
                    newResult = num * num * num;
                } else if (func.equals("X!")) {
                    // No Java, factorial de números grandes gera infinito automaticamente.
                    if (num > 171) {
                        // 171! is about 1.24e309, beyond the double maximum near 1.8e308, so
                        // larger inputs skip the loop. 171 itself reaches Infinity inside the
                        // loop, and 170! ≈ 7.26e306 is the largest finite result.
                        newResult = Double.POSITIVE_INFINITY;
                    } else if (num < 0) {
                        newResult = Double.NaN; // Número negativo não tem fatorial real
                    } else {
                        // The loop stops at the integer part of num, so 5.5 gives 120, and 0 or 1
                        // give 1.
                        double fact = 1;
                        for (int k = 2; k <= num; k++) fact *= k;
                        newResult = fact;
                    }
                }
                // Postfix form: the operand sits before the function, so i is removed first and
                // the result takes slot i - 1.
                history.remove(i);
                history.remove(i - 1);
                insertResult(i - 1, Double.toString(newResult));

                return 1;
            } else if (func.equals("XY")) {
                double num1 = parseOperand(history.get(i - 1).text, history.get(i - 1).symbol).doubleValue();
                double num2 = parseOperand(history.get(i + 1).text, history.get(i + 1).symbol).doubleValue();
                // Math.pow gives NaN for a negative base with a non-integer exponent, e.g.
                // (-8)^(1/3).
                double newResult = Math.pow(num1, num2);
                // Tokens are removed from the highest index down so each remaining index stays
                // valid. Two tokens are dropped net, hence the return value of 2.
                history.remove(i + 1);
                history.remove(i);
                history.remove(i - 1);
                insertResult(i - 1, Double.toString(newResult));
                return 2;
            }
        }

        return 0;
    }
}
