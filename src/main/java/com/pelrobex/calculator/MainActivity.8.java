package com.pelrobex.calculator;

import calc.display.Token;
import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MainActivity extends Activity implements CalculatorCallbacks  {

    public String expression = "";
    public String displayText = "";
    public String displayValue = "";
    public ArrayList tokens;
    /**
     * evaluateRange reduces this list in place until one token is left.
     */
    public ArrayList history;
    public ArrayList history2;
    public String encodedExpression;
    public int resultShown;
    private int cursorIndex;
    private int cursorOffset;

    public Boolean adInitialized;

    public float currentTextSize;
    public String decimalSeparator;
    public int displayMode;
    public int activeIndex;
    public Integer maxDigits;
    public Integer decimalPlaces2;
    public int hasSpans;


    private String appName;
    public final String appVersionCode;

    public final String constantLabel;
    public final String interstitialSettingsCounterKey;


    // Applies the binary operator at activeIndex to its neighbours; returns how many tokens were consumed.
    public int applyBinaryOperator(int activeIndex, String operator) {

        // Expects a value token on each side of the operator. A "%" token right after the right
        // operand turns + and - into a percentage of the left operand: 200 + 10 % gives 200 + 200
        // x 10 / 100 = 220, and 200 - 10 % gives 180.
        BigDecimal num1 = this.parseOperand(((Token)this.history.get(activeIndex - 1)).text, ((Token)this.history.get(activeIndex - 1)).symbol);

        BigDecimal num2 = this.parseOperand(((Token)this.history.get(activeIndex + 1)).text, ((Token)this.history.get(activeIndex + 1)).symbol);
        boolean error = false;
        boolean functionApplied = false;
        BigDecimal result = new BigDecimal("0");
        if (operator.equals("+")) {
            int nextPos = activeIndex + 2;
            if (nextPos <= this.history.size() - 1 && ((Token)this.history.get(nextPos)).symbol == 'F' && ((Token)this.history.get(nextPos)).text.equals("%")) {
                result = num1.add(num1.multiply(num2).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP));
                functionApplied = true;
            }

            if (!functionApplied) {
                result = num1.add(num2);
            }
        } else if (operator.equals("-")) {
            int nextPos = activeIndex + 2;
            if (nextPos <= this.history.size() - 1 && ((Token)this.history.get(nextPos)).symbol == 'F' && ((Token)this.history.get(nextPos)).text.equals("%")) {
                result = num1.subtract(num1.multiply(num2).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP));
                functionApplied = true;
            }

            if (!functionApplied) {
                result = num1.subtract(num2);
            }
        } else if (operator.equals("x")) {
            result = num1.multiply(num2);
        } else if (operator.equals("÷")) {
            // Division by zero replaces the whole list with a single 'E' token instead of
            // throwing.
            if (num2.compareTo(BigDecimal.ZERO) == 0) {
                error = true;
            } else {
                // Quotients keep 80 decimal places and percentages 120, both rounded half up, so 1
                // ÷ 3 gives 0.333… with 80 threes.
                result = num1.divide(num2, 80, RoundingMode.HALF_UP);
            }
        }

        if (!error) {
                if (functionApplied) {

                    // Removal runs from the highest index down so that the lower indices stay
                    // valid while the operands, operator and any "%" are taken out.
                    this.history.remove(activeIndex + 2);
                }

                this.history.remove(activeIndex + 1);
                this.history.remove(activeIndex);
                this.history.remove(activeIndex - 1);
                this.insertResult(activeIndex - 1, result.toString());
        } else {
            this.history.clear();
            this.history.add(new Token(this.getString(R.string.error), 'E'));
        }

        // evaluateRange subtracts this count from the end of its range as the number of tokens the
        // reduction removed. It is 3 when the "%" was consumed as well, otherwise 2.
        return functionApplied ? 3 : 2;
    }



    /**
     * Counts tokens 0 through openIndex inclusive, and every 'P' token other than "(" counts as
     * closing. The result is true only when there are more opening than closing tokens. An empty
     * list gives false, and openIndex must be below the list size.
     */
    public boolean hasUnclosedParen(int openIndex) {
        int openParens = 0;
        int closeParens = 0;
        if (this.tokens.size() >= 1) {
            for(int p = 0; p <= openIndex; ++p) {
                if (((Token)this.tokens.get(p)).symbol == 'P') {
                    if (((Token)this.tokens.get(p)).text.equals("(")) {
                        ++openParens;
                    } else {
                        ++closeParens;
                    }
                }
            }
        }

        return openParens > closeParens;
    }

    /**
     * Shows the first history token, which is where evaluateRange leaves its result. currentValue
     * is always reset to "0" first, and a token of any other kind leaves displayText unchanged.
     * The list must not be empty.
     */
    public void updateDisplay() {

        this.currentValue = "0";
        if (((Token)this.history.get(0)).symbol == 'S') {
            this.displayText = this.formatDisplay(((Token)this.history.get(0)).text, 2);

            try {
                this.currentValue = ((Token)this.history.get(0)).text;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (((Token)this.history.get(0)).symbol == 'C') {
            // A decimalPlaces2 of 0 or less skips rounding, and if rounding throws, the unrounded
            // value is used. Either way the value passes through double, so only double precision
            // survives.
            if (this.decimalPlaces2 > 0) {
                try {
                    this.displayText = Double.toString(this.parseOperand(((Token)this.history.get(0)).text, ((Token)this.history.get(0)).symbol).setScale(this.decimalPlaces2, RoundingMode.HALF_UP).doubleValue());
                } catch (Exception ex) {
                    this.displayText = Double.toString(this.parseOperand(((Token)this.history.get(0)).text, ((Token)this.history.get(0)).symbol).doubleValue());
                    ex.printStackTrace();
                }
            } else {
                this.displayText = Double.toString(this.parseOperand(((Token)this.history.get(0)).text, ((Token)this.history.get(0)).symbol).doubleValue());
            }

            try {

                // currentValue keeps the plain double text before it is passed to formatDisplay.
                this.currentValue = this.displayText;
                this.displayText = this.formatDisplay(this.currentValue, 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (((Token)this.history.get(0)).symbol == 'E') {

            this.displayText = ((Token)this.history.get(0)).text;
        }

    }

    // Evaluates the tokens between start and end: innermost parentheses first, then percentages,
    // functions, powers and factorials, multiplication and division, addition and subtraction.
    public void evaluateRange(int start, int end) {
        // Each call performs at most one reduction and then calls itself again on the shrunken
        // range, so the recursion depth grows with the number of tokens. Evaluation is finished
        // when history holds a single token. Any exception replaces the list with one 'E' token.
        try {
            boolean opFound;
            int i;
            int p;
            // An empty range is reported as an error.
            if (start > end) {
                this.history.clear();
                this.history.add(new Token(this.getString(R.string.error), 'E'));
            } else if (this.history.size() != 1) {
                // A range of one token is finished, so evaluation restarts over the whole list to
                // resolve what surrounds it.
                if (start == end) {
                    if (start != 0 || this.history.size() != 1) {
                        this.evaluateRange(0, this.history.size() - 1);
                    }
                } else if (start < end) {
                    boolean hasParens = false;
                    i = start;
                    p = 0;

                    // Finds the first ")" and the last "(" before it, which together enclose an
                    // innermost group with no parentheses inside.
                    while(i <= end) {
                        if (((Token)this.history.get(i)).symbol == 'P') {
                            if (((Token)this.history.get(i)).text.equals("(")) {
                                if (i > p) {
                                    p = i;
                                }
                            } else if (((Token)this.history.get(i)).text.equals(")")) {
                                end = i;
                                hasParens = true;
                                break;
                            }
                        }

                        ++i;
                    }

                    if (hasParens) {
                        // A group around a single value loses its parentheses. The ")" is removed
                        // first so that index p still points at the "(".
                        if (p + 2 == end) {
                            if (((Token)this.history.get(p)).symbol == 'P' && (((Token)this.history.get(p + 1)).symbol == 'S' || ((Token)this.history.get(p + 1)).symbol == 'D' || ((Token)this.history.get(p + 1)).symbol == 'C') && ((Token)this.history.get(end)).symbol == 'P') {
                                this.history.remove(end);
                                this.history.remove(p);
                                this.evaluateRange(0, this.history.size()-1);
                            }

                        } else {
                            // Otherwise only the inside of the group is reduced.
                            this.evaluateRange(p + 1, end - 1);
                        }
                    } else {
                        boolean functionApplied = false;
                        int leftOperand;
                        BigDecimal result;
                        this.displayMode = 0;

                        // A "%" becomes a plain division by 100 when it stands at the start of the
                        // range ("10 %" gives 0.1), right after x or ÷ ("50 x 10 %" gives 50 x
                        // 0.1), or right before one ("10 % x 3" gives 0.1 x 3). In any other place
                        // it is left for the + and - rule in applyBinaryOperator.
                        for(i = start; i <= end; ++i) {
                            if (((Token)this.history.get(i)).symbol == 'F' && ((Token)this.history.get(i)).text.equals("%")) {
                                functionApplied = false;
                                leftOperand = i - 1;
                                if (leftOperand == start) {
                                    if (((Token)this.history.get(leftOperand)).symbol == 'S' || ((Token)this.history.get(leftOperand)).symbol == 'D' || ((Token)this.history.get(leftOperand)).symbol == 'C') {
                                        result = this.parseOperand(((Token)this.history.get(leftOperand)).text, ((Token)this.history.get(leftOperand)).symbol).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP);
                                        this.history.remove(i);
                                        this.history.remove(leftOperand);
                                        this.insertResult(leftOperand, result.toString());
                                        functionApplied = true;
                                    }
                                } else {
                                    int operatorPos = i - 2;
                                    if (operatorPos >= start && (((Token)this.history.get(leftOperand)).symbol == 'S' || ((Token)this.history.get(leftOperand)).symbol == 'D' || ((Token)this.history.get(leftOperand)).symbol == 'C') && ((Token)this.history.get(operatorPos)).symbol == 'O' && (((Token)this.history.get(operatorPos)).text.equals("x") || ((Token)this.history.get(operatorPos)).text.equals("÷"))) {
                                        result = this.parseOperand(((Token)this.history.get(leftOperand)).text, ((Token)this.history.get(leftOperand)).symbol).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP);
                                        this.history.remove(i);
                                        this.history.remove(leftOperand);
                                        this.insertResult(leftOperand, result.toString());
                                        functionApplied = true;
                                    } else {
                                        int rightOperandPos = i + 1;
                                        if (rightOperandPos <= end && leftOperand >= 0) {
                                            if ((((Token)this.history.get(leftOperand)).symbol == 'S' || ((Token)this.history.get(leftOperand)).symbol == 'D' || ((Token)this.history.get(leftOperand)).symbol == 'C') && ((Token)this.history.get(rightOperandPos)).symbol == 'O' && (((Token)this.history.get(rightOperandPos)).text.equals("x") || ((Token)this.history.get(rightOperandPos)).text.equals("÷"))) {
                                                result = this.parseOperand(((Token)this.history.get(leftOperand)).text, ((Token)this.history.get(leftOperand)).symbol).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP);
                                                this.history.remove(i);
                                                this.history.remove(leftOperand);
                                                this.insertResult(leftOperand, result.toString());
                                                functionApplied = true;
                                            }
                                        }
                                    }
                                }

                                if (functionApplied) {
                                    // Two tokens became one, so the end of the range moves back by
                                    // one.
                                    this.displayMode = 1;
                                    this.evaluateRange(start, end - this.displayMode);
                                    return;
                                }
                            }
                        }

                        // Prefix functions need a value token after them, X2, X3 and X! need one
                        // before, and XY needs one on each side. A function token missing its
                        // operand is removed and the scan stops. The return value of applyFunction
                        // is used as the number of tokens removed.
                        for(i = start; i < end; ++i) {
                            if (((Token)this.history.get(i)).symbol == 'F') {
                                int startOp;
                                if (!((Token)this.history.get(i)).text.equals("SIN") && !((Token)this.history.get(i)).text.equals("COS") && !((Token)this.history.get(i)).text.equals("TAN") && !((Token)this.history.get(i)).text.equals("SIN-1") && !((Token)this.history.get(i)).text.equals("COS-1") && !((Token)this.history.get(i)).text.equals("TAN-1") && !((Token)this.history.get(i)).text.equals("SINH") && !((Token)this.history.get(i)).text.equals("COSH") && !((Token)this.history.get(i)).text.equals("TANH") && !((Token)this.history.get(i)).text.equals("SINH-1") && !((Token)this.history.get(i)).text.equals("COSH-1") && !((Token)this.history.get(i)).text.equals("TANH-1") && !((Token)this.history.get(i)).text.equals("RAD") && !((Token)this.history.get(i)).text.equals("RAD3") && !((Token)this.history.get(i)).text.equals("LN") && !((Token)this.history.get(i)).text.equals("LOG10") && !((Token)this.history.get(i)).text.equals("1/X") && !((Token)this.history.get(i)).text.equals("10X")) {
                                    if (!((Token)this.history.get(i)).text.equals("X2") && !((Token)this.history.get(i)).text.equals("X3") && !((Token)this.history.get(i)).text.equals("X!")) {
                                        if (((Token)this.history.get(i)).text.equals("XY")) {
                                            functionApplied = false;
                                            startOp = i - 1;
                                            if (startOp < start) {
                                                this.history.remove(i);
                                                break;
                                            }

                                            leftOperand = i + 1;
                                            if (leftOperand > end) {
                                                this.history.remove(i);
                                                break;
                                            }

                                            if ((((Token)this.history.get(startOp)).symbol == 'S' || ((Token)this.history.get(startOp)).symbol == 'D' || ((Token)this.history.get(startOp)).symbol == 'C') && (((Token)this.history.get(leftOperand)).symbol == 'S' || ((Token)this.history.get(leftOperand)).symbol == 'D' || ((Token)this.history.get(leftOperand)).symbol == 'C')) {
                                                this.displayMode = this.applyFunction(i, ((Token)this.history.get(i)).text);
                                                functionApplied = true;
                                            }
                                        }
                                    } else {
                                        functionApplied = false;
                                        startOp = i - 1;
                                        if (startOp < start) {
                                            this.history.remove(i);
                                            break;
                                        }

                                        if (((Token)this.history.get(startOp)).symbol == 'S' || ((Token)this.history.get(startOp)).symbol == 'D' || ((Token)this.history.get(startOp)).symbol == 'C') {
                                            this.displayMode = this.applyFunction(i, ((Token)this.history.get(i)).text);
                                            functionApplied = true;
                                        }
                                    }
                                } else {
                                    functionApplied = false;
                                    startOp = i + 1;
                                    if (startOp > end) {
                                        this.history.remove(i);
                                        break;
                                    }

                                    if (((Token)this.history.get(startOp)).symbol == 'S' || ((Token)this.history.get(startOp)).symbol == 'D' || ((Token)this.history.get(startOp)).symbol == 'C') {
                                        this.displayMode = this.applyFunction(i, ((Token)this.history.get(i)).text);
                                        functionApplied = true;
                                    }
                                }

                                if (functionApplied) {
                                    this.evaluateRange(start, end - this.displayMode);
                                    return;
                                }
                            }
                        }

                        int leftPos;

                        // The function pass above stops before end, so a postfix X2, X3 or X! that
                        // is the last token of the range is only reached here. The size check
                        // covers a list that an earlier break has already shortened.
                        for(i = start; i <= end; ++i) {
                            if (i < this.history.size() && ((Token)this.history.get(i)).symbol == 'F' && (((Token)this.history.get(i)).text.equals("X2") || ((Token)this.history.get(i)).text.equals("X3") || ((Token)this.history.get(i)).text.equals("X!"))) {
                                leftPos = i - 1;
                                if (leftPos < start) {
                                    this.history.remove(i);
                                    break;
                                }

                                if (((Token)this.history.get(leftPos)).symbol == 'S' || ((Token)this.history.get(leftPos)).symbol == 'D' || ((Token)this.history.get(leftPos)).symbol == 'C') {
                                    this.displayMode = this.applyFunction(i, ((Token)this.history.get(i)).text);
                                    this.evaluateRange(start, end - this.displayMode);
                                    return;
                                }
                            }
                        }

                        p = 0;
                        opFound = false;

                        // Find the first multiplication or division; meanwhile remember the first addition or subtraction
                        for(i = start; i < end; ++i) {
                            if (((Token)this.history.get(i)).symbol == 'O' && (((Token)this.history.get(i)).text.equals("x") || ((Token)this.history.get(i)).text.equals("÷"))) {
                                opFound = true;
                                break;
                            }

                            // A p of 0 means none found yet, so a + or - at index 0 is passed over
                            // in favour of a later one.
                            if (((Token)this.history.get(i)).symbol == 'O' && (((Token)this.history.get(i)).text.equals("+") || ((Token)this.history.get(i)).text.equals("-")) && (i <= p || p == 0)) {
                                p = i;
                            }
                        }

                        // With no x or ÷, work starts at the first + or -, so these run left to
                        // right: 5 - 2 + 1 gives 4.
                        if (!opFound) {
                            i = p;
                        }

                        int rightOperandPos;
                        if (opFound) {
                            // The first x or ÷ in the range is reduced first, so they run left to
                            // right: 8 ÷ 2 x 2 gives 8.
                            for(; i < end; ++i) {
                                if (((Token)this.history.get(i)).symbol == 'O' && (((Token)this.history.get(i)).text.equals("x") || ((Token)this.history.get(i)).text.equals("÷"))) {
                                    rightOperandPos = i + 1;
                                    // An operator with nothing after it in the range is dropped
                                    // and this call ends.
                                    if (rightOperandPos > end) {
                                        this.history.remove(i);
                                        return;
                                    }

                                    int leftOperandPos2 = i - 1;
                                    // With no left operand inside the range, the list is left as
                                    // it is.
                                    if (leftOperandPos2 < start) {
                                        return;
                                    }

                                    if ((((Token)this.history.get(leftOperandPos2)).symbol == 'S' || ((Token)this.history.get(leftOperandPos2)).symbol == 'D' || ((Token)this.history.get(leftOperandPos2)).symbol == 'C') && (((Token)this.history.get(rightOperandPos)).symbol == 'S' || ((Token)this.history.get(rightOperandPos)).symbol == 'D' || ((Token)this.history.get(rightOperandPos)).symbol == 'C')) {
                                        // 'D' and 'C' tokens always pass. An 'S' token that is
                                        // empty or starts with "E" is rejected as an operand and
                                        // turns the whole result into an error.
                                        if (((Token)this.history.get(leftOperandPos2)).symbol != 'S' || !((Token)this.history.get(leftOperandPos2)).text.isEmpty() && !((Token)this.history.get(leftOperandPos2)).text.toUpperCase().startsWith("E")) {
                                            if (((Token)this.history.get(rightOperandPos)).symbol != 'S' || !((Token)this.history.get(rightOperandPos)).text.isEmpty() && !((Token)this.history.get(rightOperandPos)).text.toUpperCase().startsWith("E")) {
                                                this.displayMode = this.applyBinaryOperator(i, ((Token)this.history.get(i)).text);
                                                this.evaluateRange(start, end - this.displayMode);
                                                return;
                                            }

                                            this.history.clear();
                                            this.history.add(new Token(this.getString(R.string.error), 'E'));
                                            return;
                                        }

                                        this.history.clear();
                                        this.history.add(new Token(this.getString(R.string.error), 'E'));
                                        return;
                                    }
                                }
                            }
                        } else {
                            for(; i < end; ++i) {
                                if (((Token)this.history.get(i)).symbol == 'O' && (((Token)this.history.get(i)).text.equals("+") || ((Token)this.history.get(i)).text.equals("-"))) {
                                    rightOperandPos = i + 1;
                                    if (rightOperandPos > end) {
                                        this.history.remove(i);
                                        return;
                                    }

                                    leftPos = i - 1;
                                    if (leftPos < start) {
                                        return;
                                    }

                                    if ((((Token)this.history.get(leftPos)).symbol == 'S' || ((Token)this.history.get(leftPos)).symbol == 'D' || ((Token)this.history.get(leftPos)).symbol == 'C') && (((Token)this.history.get(rightOperandPos)).symbol == 'S' || ((Token)this.history.get(rightOperandPos)).symbol == 'D' || ((Token)this.history.get(rightOperandPos)).symbol == 'C')) {
                                        if (((Token)this.history.get(leftPos)).symbol != 'S' || !((Token)this.history.get(leftPos)).text.isEmpty() && !((Token)this.history.get(leftPos)).text.toUpperCase().startsWith("E")) {
                                            if (((Token)this.history.get(rightOperandPos)).symbol != 'S' || !((Token)this.history.get(rightOperandPos)).text.isEmpty() && !((Token)this.history.get(rightOperandPos)).text.toUpperCase().startsWith("E")) {
                                                this.displayMode = this.applyBinaryOperator(i, ((Token)this.history.get(i)).text);
                                                this.evaluateRange(start, end - this.displayMode);
                                                return;
                                            }

                                            this.history.clear();
                                            this.history.add(new Token(this.getString(R.string.error), 'E'));
                                            return;
                                        }

                                        this.history.clear();
                                        this.history.add(new Token(this.getString(R.string.error), 'E'));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            this.history.clear();
            this.history.add(new Token(this.getString(R.string.error), 'E'));
            ex.printStackTrace();
        }
    }

    /**
     * Loads an interstitial ad. loadNativeAd runs after the load whether it succeeded or failed.
     * Dismissing a shown ad clears it and loads the next one, while a failure to show clears it
     * without reloading.
     */
    public void checkReviewPrompt() {
        try {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", (new AdRequest.Builder()).build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    MainActivity.setInterstitialAd(MainActivity.this, interstitialAd);
                    MainActivity.getInterstitialAd(MainActivity.this).setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.setInterstitialAd(MainActivity.this, null);
                            MainActivity.this.checkReviewPrompt();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            MainActivity.setInterstitialAd(MainActivity.this, null);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                    MainActivity.this.loadNativeAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    MainActivity.setInterstitialAd(MainActivity.this, null);
                    MainActivity.this.loadNativeAd();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    private boolean pendingRefresh;
    int animationStep;
    public Dialog activeDialog;

    /**
     * Resets every buffer and view. tokens keeps a single 'E' token holding the error text, and a
     * cursor index and offset of -1 mean no cursor.
     */
    public void clearAll() {
        this.expression = this.getString(R.string.error);
        this.displayText = "";
        this.displayValue = "";
        this.currentValue = "0";
        this.tokens.clear();
        this.tokens.add(new Token(this.getString(R.string.error), 'E'));
        this.history.clear();
        this.history2.clear();
        this.encodedExpression = "";
        this.cursorIndex = -1;
        this.cursorOffset = -1;
        this.resultShown = 1;

        // The view updates sit in a try so that a missing view is only logged.
        try {
            ((EditText) this.findViewById(R.id.windows_display)).setText(this.expression);
            ((EditText) this.findViewById(R.id.windows_summary)).setText(this.expression);
            TextView tv = (TextView) this.findViewById(R.id.windows_subaction);
            tv.setText(this.displayText);
            tv = (TextView) this.findViewById(R.id.windows_summary_value);
            tv.setText(this.displayValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Each token is encoded as '#', its type character, one separator character and its text.
    public void parseTokens(String tokenString) {
        // Tokens are read from the start of the string as a type character, one skipped character,
        // the text, and then '#'. For example, "S;12#O;+#S;3#" yields ('S',"12"), ('O',"+") and
        // ('S',"3"). Text after the last '#' is ignored. An empty string leaves both lists
        // untouched. A piece shorter than two characters throws and resets everything through
        // clearAll. history is emptied here but not refilled.
        try {
            if (tokenString.length() >= 1) {
                this.tokens.clear();
                this.history.clear();
                int splitIndex = 0;
                int searchIndex = -1;

                while(true) {
                    // A splitIndex of -1 means no '#' remained, so the previous pass read the last
                    // token.
                    if (splitIndex == -1) {
                        return;
                    }

                    int tokenStart = searchIndex + 1;
                    splitIndex = tokenString.indexOf("#", searchIndex + 1);
                    if (splitIndex != -1 && splitIndex != searchIndex) {
                        searchIndex = splitIndex;
                        String tokenText = tokenString.substring(tokenStart + 2, splitIndex);
                        char tokenSymbol = tokenString.charAt(tokenStart);
                        this.tokens.add(new Token(tokenText, tokenSymbol));
                    } else {
                        searchIndex = splitIndex;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.clearAll();
        }

    }


    /**
     * "Rate" and "Not now" both store dontshowagain, but "already rated" only closes the dialog. A
     * null editor is allowed, and then nothing is stored.
     */
    public void showRateDialog(final SharedPreferences.Editor prefEditor) {
        try {
            this.activeDialog = new Dialog(this);

            String appLabel = this.getString(R.string.app_name);
            this.activeDialog.setTitle(this.getString(R.string.rateApp) + " " + appLabel);
            LinearLayout layout = new LinearLayout(this.getApplicationContext());


            layout.setOrientation(LinearLayout.VERTICAL);
            Typeface tf;

            tf = ResourcesCompat.getFont(this.getApplicationContext(), R.font.roboto_regular);

            TextView text = new TextView(this.getApplicationContext());
            text.setText(this.getString(R.string.info_reviews));
            // Unit 1 is density-independent pixels.
            text.setTextSize(1, 14.0F);
            text.setTextColor(this.getResources().getColor(R.color.clr_white));
            text.setTypeface(tf);
            text.setPadding(4, 0, 4, 10);
            layout.addView(text);
            Button b1 = new Button(this.getApplicationContext());
            b1.setText(this.getString(R.string.rateApp) + " " + appLabel);
            b1.setTextSize(1, 16.0F);
            b1.setTypeface(tf);
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prefEditor != null) {
                        prefEditor.putBoolean("dontshowagain", true);
                        // commit writes synchronously, so the flag is stored before the store page
                        // opens.
                        prefEditor.commit();
                    }

                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.calculator"));
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which startActivity needs when it
                        // is called on the application context rather than on an activity.
                        intent.addFlags(268435456);
                        MainActivity.this.getApplicationContext().startActivity(intent);
                    } catch (ActivityNotFoundException notFound) {
                        // When no app handles the market scheme, the same page is opened over
                        // https. If that fails too, the tap only closes the dialog.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
                            intent.addFlags(268435456);
                            MainActivity.this.getApplicationContext().startActivity(intent);
                        } catch (ActivityNotFoundException browserNotFound) {
                            ;
                        }
                    }

                    MainActivity.this.activeDialog.dismiss();
                }
            });
            layout.addView(b1);
            Button b3 = new Button(this.getApplicationContext());
            b3.setText(this.getString(R.string.star_rated_already));
            b3.setTextSize(1, 18.0F);
            b3.setTypeface(tf);
            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.activeDialog.dismiss();
                }
            });
            layout.addView(b3);
            Button b2 = new Button(this.getApplicationContext());
            b2.setText(this.getString(R.string.star_notnow));
            b2.setTextSize(1, 18.0F);
            b2.setTypeface(tf);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prefEditor != null) {
                        prefEditor.putBoolean("dontshowagain", true);
                        prefEditor.commit();
                    }

                    MainActivity.this.activeDialog.dismiss();
                }
            });
            layout.addView(b2);
            this.activeDialog.setContentView(layout);
            this.activeDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    String auxText;

    public Integer tutorialShowed;
    public int adThemesCounter;
    String currentValue;
}
