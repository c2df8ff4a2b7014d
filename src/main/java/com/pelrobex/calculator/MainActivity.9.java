package com.pelrobex.calculator;

import calc.display.AdController;
import calc.display.RaiseScaleSpan;
import calc.display.Token;
import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MainActivity extends Activity implements CalculatorCallbacks
{
    /**
     * Preference key for the angle mode; its stored values are "DEG" or "RAD".
     */
    private static final String DEGRAD = "degradFunction";
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private RewardedAd rewardedAd;
    private Vibrator vibrator;
    public Integer decimalPlaces2;
    public ArrayList tokens;
    public ArrayList history;
    public ArrayList history2;
    public Spannable displayText2;
    public String expression = "";
    public String displayText = "";
    public String displayValue = "";
    public int resultShown;
    public Boolean adsEnabled;
    public int actionCounter;
    public String inputText;
    public String encodedExpression;
    private String inputBuffer;
    public String groupSeparator;
    public String decimalSeparator;
    private int cursorIndex;
    private int cursorOffset;
    private int cursorPosition;
    public Integer exponentMode;
    public int decimalPlaces;
    public int animationStep;
    private boolean pendingRefresh;
    private String buttonLabel1;
    private String buttonLabel2;
    private String buttonLabel3;
    private String buttonLabel12;
    private String billingSku;
    public final String emptyValue;
    public final String errorMessage;
    public final String appVersionCode;
    public AdController adBanner;
    Integer hasNoAds;
    String currentValue;
    public final String encodedExpressionKey;
    public final String constantLabel;
    private boolean isDegrees;

    /**
     * Flips the stored angle mode between "DEG" and "RAD" and relabels the button to match. An
     * absent key reads as "0" and, like any other unknown value, switches to "RAD". commit writes
     * synchronously, so the new value is stored before the label changes.
     */
    public void toggleAngleMode()
    {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefEdit = preferences.edit();
            String value = preferences.getString(DEGRAD, "0");
            if (value.equals("DEG"))
            {
                prefEdit.putString(DEGRAD, "RAD");
                prefEdit.commit();
                setDegradButtonText(getResources().getText(R.string.rad_function));
            }
            else if (value.equals("RAD"))
            {
                prefEdit.putString(DEGRAD, "DEG");
                prefEdit.commit();
                setDegradButtonText(getResources().getText(R.string.deg_function));
            }
            else
            {
                prefEdit.putString(DEGRAD, "RAD");
                prefEdit.commit();
                setDegradButtonText(getResources().getText(R.string.rad_function));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks and raises the exponent part of displayText. In x10 mode (exponentMode 0), "E" is
     * first rewritten to "x10" and the span starts after those three characters; in the other mode
     * it starts after "E". Setting animationStep to 1 tells evaluate to show displayText2.
     */
    public void formatExponent()
    {
        if (displayText.contains("x10") || displayText.contains("E"))
        {
            if (exponentMode == 0)
            {
                displayText = displayText.replace("E", "x10");
            }
            try
            {
                animationStep = 1;
                displayText2 = new SpannableString(displayText);
                if (exponentMode == 0)
                {
                    displayText2.setSpan(new RaiseScaleSpan(0.5f, 0.7f), displayText.indexOf("x10") + 3, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    displayText2.setSpan(new RaiseScaleSpan(0.5f, 0.7f), displayText.indexOf("E") + 1, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the first history2 entry, prefixed "M ", in the preview line. An empty history2 clears
     * the preview. decimalPlaces is used here as a flag: 1 means the exponent span was built and
     * the spanned text is shown. Any failure resets the calculator through clearAll.
     */
    public void updatePreview()
    {
        try
        {
            TextView preview = (TextView) findViewById(R.id.history_preview);
            if (!history2.isEmpty())
            {
                displayValue = formatDisplay((String) history2.get(0), 2);
                displayValue = "M" + " " + displayValue;
                decimalPlaces = 0;
                // The "M " prefix contains no "E", so only an exponent in the value itself
                // matches.
                if (displayValue.toUpperCase().contains("E"))
                {
                    if (exponentMode == 0)
                    {
                        displayValue = displayValue.replace("E", "x10");
                    }
                    displayText2 = new SpannableString(displayValue);
                    try
                    {
                        decimalPlaces = 1;
                        if (exponentMode == 0)
                        {
                            displayText2.setSpan(new RaiseScaleSpan(0.5f, 0.7f), displayValue.indexOf("x10") + 3, displayValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            displayText2.setSpan(new RaiseScaleSpan(0.5f, 0.7f), displayValue.indexOf("E") + 1, displayValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                fitHistoryText();
                if (decimalPlaces == 1)
                {
                    preview.setText(displayText2);
                }
                else
                {
                    preview.setText(displayValue);
                }
            }
            else
            {
                displayValue = "";
                fitHistoryText();
                preview.setText("");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            clearAll();
        }
    }

    public void evaluate()
    {
        expression = "";
        displayText = "";
        currentValue = "0";
        history.clear();
        encodedExpression = "";
        cursorPosition = 0;
        int i;
        int j;
        int k;
        int finalOffset = cursorOffset;
        int offsetDiff = 0;
        try
        {
            i = 0;
            // Rebuilds the shown expression from the tokens and, at the same time, finds where the
            // on-screen cursor falls. The cursor position is computed before the current token is
            // appended, so it lands at that token's start. finalOffset starts at cursorOffset and
            // grows by 2 for every earlier number containing "E" in x10 mode, because "E" is shown
            // as the three characters "x10".
            for (k = 0; k <= tokens.size() - 1; k++)
            {
                if (k == cursorIndex)
                {
                    cursorPosition = expression.length() + i + finalOffset;
                }
                if (((Token) tokens.get(k)).symbol == 'S')
                {
                    // a leading "@" marks a long number shown in scientific form
                    if (((Token) tokens.get(k)).text.startsWith("@"))
                    {
                        String formatted = formatDisplay(((Token) tokens.get(k)).text, 2);
                        expression = expression.concat(formatted);
                        if (exponentMode == 0)
                        {
                            if (formatted.toUpperCase().contains("E"))
                            {
                                finalOffset = finalOffset + 2;
                            }
                        }
                    }
                    else
                    {
                        if (k == cursorIndex)
                        {
                            // shift the cursor past the group separators inserted before it
                            String formatted = formatNumber(((Token) tokens.get(k)).text);
                            int charCount = 0;
                            offsetDiff = 0;
                            for (j = 0; j < formatted.length(); j++)
                            {
                                if (formatted.charAt(j) == groupSeparator.charAt(0))
                                {
                                    offsetDiff = offsetDiff + 1;
                                }
                                else
                                {
                                    charCount = charCount + 1;
                                }
                                if (charCount >= cursorOffset)
                                {
                                    break;
                                }
                            }
                            cursorPosition = expression.length() + i + finalOffset + offsetDiff;
                        }
                        expression = expression.concat(formatNumber(((Token) tokens.get(k)).text));
                        if (exponentMode == 0)
                        {
                            if (((Token) tokens.get(k)).text.toUpperCase().contains("E"))
                            {
                                finalOffset = finalOffset + 2;
                            }
                        }
                    }
                }
                else if (((Token) tokens.get(k)).symbol == 'O')
                {
                    expression = expression.concat(" " + ((Token) tokens.get(k)).text + " ");
                }
                else if (((Token) tokens.get(k)).symbol == 'F')
                {
                    expression = expression.concat(expressionFor(((Token) tokens.get(k)).text));
                    // i starts at 0 and only ever goes down, so the test is always true. Every X2
                    // or X3 token moves the cursor position of later tokens one place left.
                    if (((Token) tokens.get(k)).text.equals("X2") || ((Token) tokens.get(k)).text.equals("X3"))
                    {
                        if (i <= 0)
                        {
                            i--;
                        }
                    }
                }
                else if (((Token) tokens.get(k)).symbol == 'C')
                {
                    expression = expression.concat(expressionFor(((Token) tokens.get(k)).text));
                }
                else if (((Token) tokens.get(k)).symbol == 'P')
                {
                    expression = expression.concat(expressionFor(((Token) tokens.get(k)).text));
                }
                history.add((Token) tokens.get(k));
                // Each token is encoded as symbol, "*", text, "#". For example, S "12" followed by
                // O "+" gives "S*12#O*+#". This string decides below whether a result is saved
                // again.
                encodedExpression = encodedExpression.concat(((Token) tokens.get(k)).symbol + "*" + ((Token) tokens.get(k)).text + "#");
            }
            // An empty token list is shown as "0".
            if (expression.equals(""))
            {
                expression = "0";
            }
            updatePreview();
            evaluate2();
            if (resultShown == 1)
            {
                if (tokens.size() >= 1)
                {
                    if (history.size() >= 1)
                    {
                        // Only a first history token of S, E or C is treated as a result.
                        if (((Token) history.get(0)).symbol == 'S' || ((Token) history.get(0)).symbol == 'E' || ((Token) history.get(0)).symbol == 'C')
                        {
                            if ((((Token) history.get(0)).symbol == 'S'
                                    && !Double.isNaN(parseValue(((Token) history.get(0)).text).doubleValue())
                                    && !Double.isInfinite(parseValue(((Token) history.get(0)).text).doubleValue()))
                                    || ((Token) history.get(0)).symbol == 'C')
                            {
                                // inputBuffer holds the encoding of the last result put back into
                                // tokens. A fresh " " can never equal an encoded expression, since
                                // those are either empty or end in "#".
                                if (inputBuffer == null)
                                {
                                    inputBuffer = " ";
                                }
                                // Saving is skipped when the tokens are exactly the previous
                                // result. Pressing equals again on a shown result therefore adds
                                // no duplicate entry.
                                if (!inputBuffer.equals(encodedExpression))
                                {
                                    String adText = expression + " = " + displayText;
                                    if (!inputText.equals(""))
                                    {
                                        adText = expression + " = " + displayText + " (" + inputText + ")";
                                    }
                                    // The worker thread reads these final copies, not the fields.
                                    // This matters because the fields are overwritten further down
                                    // in this method.
                                    final String expressionCopy = encodedExpression;
                                    final String message = adText;
                                    final String separatorCopy = decimalSeparator;
                                    try
                                    {
                                        Thread worker = new Thread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                try
                                                {
                                                    adBanner.saveEntry(expressionCopy, message, separatorCopy);
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        worker.start();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        if (inputText.equals(""))
                                        {
                                            adBanner.saveEntry(encodedExpression, expression + " = " + displayText, decimalSeparator);
                                        }
                                        else
                                        {
                                            adBanner
                                                    .saveEntry(encodedExpression, expression + " = " + displayText + " (" + inputText + ")",
                                                            decimalSeparator);
                                        }
                                    }
                                }
                                tokens.clear();
                                String resultDisplay;
                                if (((Token) history.get(0)).symbol == 'S')
                                {
                                    resultDisplay = ((Token) history.get(0)).text;
                                    if (!Double.isInfinite(parseValue(((Token) history.get(0)).text).doubleValue()) && !Double
                                            .isNaN(parseValue(((Token) history.get(0)).text).doubleValue()))
                                    {
                                        BigDecimal decimalValue = BigDecimal.ZERO;
                                        if (decimalPlaces2 > 0)
                                        {
                                            String rawValue = ((Token) history.get(0)).text;
                                            if (rawValue.startsWith("@"))
                                            {
                                                rawValue = rawValue.substring(1);
                                            }
                                            BigDecimal bd = new BigDecimal(rawValue);
                                            // Rounds half up to decimalPlaces2 places; trailing
                                            // zeros are then stripped. For example, 2.345 at 2
                                            // places becomes 2.35, and 2.50 becomes 2.5.
                                            decimalValue = bd.setScale(decimalPlaces2, RoundingMode.HALF_UP);
                                        }
                                        else
                                        {
                                            String rawValue = ((Token) history.get(0)).text;
                                            if (rawValue.startsWith("@"))
                                            {
                                                rawValue = rawValue.substring(1);
                                            }
                                            BigDecimal bd = new BigDecimal(rawValue);
                                            decimalValue = bd;
                                        }
                                        // A zero result is replaced by BigDecimal.ZERO rather than
                                        // stripped, so values like 0.000 print as "0". Before Java
                                        // 8, stripTrailingZeros left a zero unchanged.
                                        if (decimalValue.compareTo(BigDecimal.ZERO) != 0)
                                        {
                                            decimalValue = decimalValue.stripTrailingZeros();
                                        }
                                        else
                                        {
                                            decimalValue = BigDecimal.ZERO;
                                        }
                                        resultDisplay = decimalValue.toPlainString();
                                    }
                                    // Results of 16 or more characters get the "@" mark, so later
                                    // formatting shows them in scientific form. For example,
                                    // "1234567890.123456" becomes "@1234567890.123456".
                                    if (resultDisplay.length() >= 16)
                                    {
                                        resultDisplay = "@" + resultDisplay;
                                    }
                                }
                                else if (((Token) history.get(0)).symbol == 'C')
                                {
                                    BigDecimal bd = BigDecimal.ZERO;
                                    if (decimalPlaces2 > 0)
                                    {
                                        try
                                        {
                                            bd = new BigDecimal(parseOperand(((Token) history.get(0)).text, ((Token) history.get(0)).symbol)
                                                    .setScale(decimalPlaces2, RoundingMode.HALF_UP).doubleValue());
                                        }
                                        catch (Exception e)
                                        {
                                            // If rounding fails, the unrounded value is used.
                                            bd = new BigDecimal(
                                                    parseOperand(((Token) history.get(0)).text, ((Token) history.get(0)).symbol).doubleValue());
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        // new BigDecimal(double) keeps the double's exact binary
                                        // value, so toPlainString can give many more digits than
                                        // the double prints with.
                                        bd = new BigDecimal(
                                                parseOperand(((Token) history.get(0)).text, ((Token) history.get(0)).symbol).doubleValue());
                                    }
                                    resultDisplay = bd.toPlainString();
                                    if (resultDisplay.length() >= 16)
                                    {
                                        resultDisplay = "@" + resultDisplay;
                                    }
                                }
                                else
                                {
                                    resultDisplay = "";
                                }
                                // Drops a trailing ".0", so "5.0" becomes "5". The cut is at the
                                // first ".0", which for such strings is the one at the end.
                                if (resultDisplay.endsWith(".0"))
                                {
                                    resultDisplay = resultDisplay.substring(0, resultDisplay.indexOf(".0"));
                                }
                                // The result becomes the only token, so further input continues
                                // from it. inputBuffer is set to match so that an immediate second
                                // equals is not saved.
                                encodedExpression = "S*" + resultDisplay + "#";
                                inputBuffer = encodedExpression;
                                tokens.add(new Token(resultDisplay, 'S'));
                            }
                            else
                            {
                                tokens.clear();
                                encodedExpression = "";
                                // A NaN number shows errorTxt2. An infinite number falls through
                                // with tokens cleared and displayText kept.
                                if (((Token) history.get(0)).symbol == 'S' && Double.isNaN(parseValue(((Token) history.get(0)).text).doubleValue()))
                                {
                                    history.clear();
                                    history.add(new Token(getString(R.string.errorTxt2), 'E'));
                                    displayText = getString(R.string.errorTxt2);
                                }
                            }
                            expression = displayText;
                            displayText = "";
                        }
                        else
                        {
                            // A first history token that is not S or C (E included) turns into the
                            // errorTxt state with no tokens.
                            tokens.clear();
                            encodedExpression = "";
                            displayText = "";
                            history.clear();
                            history.add(new Token(getString(R.string.errorTxt), 'E'));
                            expression = getString(R.string.errorTxt);
                            displayText = "";
                        }
                    }
                    else
                    {
                        // Reached when no tokens are left after evaluation, and it shows errorTxt.
                        tokens.clear();
                        encodedExpression = "";
                        displayText = "";
                        history.clear();
                        history.add(new Token(getString(R.string.errorTxt), 'E'));
                        expression = getString(R.string.errorTxt);
                        displayText = "";
                    }
                }
            }
            updateDisplay2();
            TextView displayView = (TextView) findViewById(R.id.display);
            if (!displayText.equals(""))
            {
                // animationStep goes back to 0 here, and only formatExponent sets it to 1. It
                // chooses between the spanned text and the plain text below.
                animationStep = 0;
                if (history.size() >= 1)
                {
                    if (((Token) history.get(0)).symbol == 'S')
                    {
                        if (((Token) history.get(0)).symbol == 'S'
                                && !Double.isNaN(parseValue(((Token) history.get(0)).text).doubleValue())
                                && !Double.isInfinite(parseValue(((Token) history.get(0)).text).doubleValue()))
                        {
                            if (displayText.toUpperCase().indexOf("E") > -1)
                            {
                                formatExponent();
                            }
                        }
                        else if (((Token) history.get(0)).symbol == 'S' && Double.isNaN(parseValue(((Token) history.get(0)).text).doubleValue()))
                        {
                            history.clear();
                            history.add(new Token(getString(R.string.errorTxt2), 'E'));
                            displayText = getString(R.string.errorTxt2);
                        }
                    }
                }
                if (animationStep == 1)
                {
                    fitDisplayText();
                    displayView.setText(displayText2);
                }
                else
                {
                    fitDisplayText();
                    displayView.setText(displayText);
                }
            }
            else
            {
                fitDisplayText();
                displayView.setText("");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            clearAll();
        }
    }

    /**
     * Shows the interstitial only when hasNoAds is 0 and an ad has been loaded. adsEnabled is set
     * to TRUE only after show has been called.
     */
    public void resetCounters()
    {
        try
        {
            if (hasNoAds == 0)
            {
                if (interstitialAd != null)
                {
                    interstitialAd.show(this);
                    adsEnabled = Boolean.TRUE;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Double parseValue(String s)
    {
        if (s.equals("-"))
        {
            return Double.parseDouble("-0");
        }
        if (s.equals("."))
        {
            return Double.parseDouble("0.0");
        }
        if (s.startsWith("@"))
        {
            if (s.length() >= 2)
            {
                return Double.parseDouble(s.substring(1));
            }
            else
            {
                return Double.parseDouble("0");
            }
        }
        return Double.parseDouble(s);
    }
}
