package com.pelrobex.calculator;

import callback.CalculatorCallbacks;
import calc.display.Token;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity that turns key presses into edits of the token list, then evaluates or refreshes the
 * preview.
 */
public class MainActivity extends Activity implements CalculatorCallbacks {

    /**
     * buttonClicked never reads or writes this field; it declares a local of the same name.
     */
    int activeIndex;
    private boolean pendingRefresh;

    private String log10Label;

    public int adMode;
    private String adUnitName;
    public final String displayLinesPrefKey;
    private String buttonLabel1;
    private String buttonLabel2;
    private String buttonLabel3;
    private String buttonLabel4;
    private String buttonLabel7;
    private String buttonLabel8;
    private String piLabel;
    private String buttonLabel10;
    private String buttonLabel9;
    private String buttonLabel12;
    private String buttonLabel13;
    private String buttonLabel14;
    private String buttonLabel16;
    private String buttonLabel17;
    private String buttonLabel11;
    private String billingToken;
    private String billingSku;
    private String buttonLabel20;

    private boolean isDegrees;

    /**
     * 1 while a computed result is on screen. Every key branch that edits tokens resets it to 0.
     */
    public int resultShown;
    private boolean memoryRecalled;

    public String inputText;
    String currentValue;

    private float shakeLastZ;

    /**
     * -1 means no cursor is placed, and edits then apply at the last token.
     */
    private int cursorIndex;
    private int cursorPosition;
    /**
     * A value of 0 together with cursorIndex 0 marks the cursor as sitting before the first token.
     */
    private int cursorOffset;

    public Integer maxDigits;

    public final String ansLabel;
    public final String appVersionCode;

    /**
     * Raw list of Token, so every read casts. Symbols used here: 'F' function, 'S' number text
     * (possibly just "-" or marked with "@"), 'O' operator, 'P' parenthesis, and 'C' for PI and e.
     */
    public ArrayList tokens;
    /**
     * Memory register: either empty or one String at index 0. Values of 16 or more characters
     * carry a leading "@".
     */
    public ArrayList history2;

    /**
     * Maps the pressed view to a key name, then inserts tokens for it at the cursor, or after the
     * last token when no cursor is set.
     */
    public void buttonClicked(View view) {

        try {

            String buttonValue = "";

            int viewId = view.getId();

            // With adMode 1 the key value comes from getShortLabel on a stored label; otherwise it
            // is the fixed name. The dispatch below matches only these fixed names.
            if (viewId == R.id.id_btn_mr) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel1); // MR
                } else {
                    buttonValue = "MR";
                }

            } else if (viewId == R.id.id_btn_mc) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(billingSku); // MC
                } else {
                    buttonValue = "MC";
                }
            } else if (viewId == R.id.id_btn_mplus) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel2); // M+
                } else {
                    buttonValue = "M+";
                }
            } else if (viewId == R.id.id_btn_mminus) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel7); // M-
                } else {
                    buttonValue = "M-";
                }
            } else if (viewId == R.id.id_btn_percent) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel8); // %
                } else {
                    buttonValue = "%";
                }
            } else if (viewId == R.id.id_btn_rad) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(billingToken); // RAD
                } else {
                    buttonValue = "RAD";
                }
            } else if (viewId == R.id.id_btn_cube_root) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel11); // RAD3
                } else {
                    buttonValue = "RAD3";
                }
            } else if (viewId == R.id.id_btn_reciprocal) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel12); // 1/X
                } else {
                    buttonValue = "1/X";
                }
            } else if (viewId == R.id.id_btn_fact) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel13); // X!
                } else {
                    buttonValue = "X!";
                }
            } else if (viewId == R.id.id_btn_square) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel10); // X2
                } else {
                    buttonValue = "X2";
                }
            } else if (viewId == R.id.id_btn_cube) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel16); // X3
                } else {
                    buttonValue = "X3";
                }
            } else if (viewId == R.id.id_btn_ten_pow) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel17); // 10X
                } else {
                    buttonValue = "10X";
                }
            } else if (viewId == R.id.id_btn_ln) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel14); // ln
                } else {
                    buttonValue = "LN";
                }
            } else if (viewId == R.id.id_btn_log) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(log10Label); // LOG10
                } else {
                    buttonValue = "LOG10";
                }
            } else if (viewId == R.id.id_btn_xy) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel9); // XY
                } else {
                    buttonValue = "XY";
                }
            } else if (viewId == R.id.id_btn_deg) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel20); // DEG
                } else {
                    // Same toggle as tapping the input field.
                    buttonValue = "DEGRAD";
                }
            } else if (viewId == R.id.id_btn_paren_open) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel3); // (
                } else {
                    buttonValue = "(";
                }
            } else if (viewId == R.id.id_btn_paren_close) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(buttonLabel4); // )
                } else {
                    buttonValue = ")";
                }
            } else if (viewId == R.id.id_btn_pi) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(piLabel); // PI
                } else {
                    buttonValue = "PI";
                }
            } else if (viewId == R.id.id_btn_e) {
                if (adMode == 1) {
                    buttonValue = getShortLabel(adUnitName); // E
                } else {
                    buttonValue = "e";
                }
            } else if (viewId == R.id.id_input_field) {
                // Tapping the input field toggles the angle mode, the same as the DEG key.
                buttonValue = "DEGRAD";
            } else if (viewId == R.id.id_btn_sin) {
                buttonValue = "SIN";
            } else if (viewId == R.id.id_btn_cos) {
                buttonValue = "COS";
            } else if (viewId == R.id.id_btn_tan) {
                buttonValue = "TAN";
            } else if (viewId == R.id.id_btn_inv_sin) {
                buttonValue = "SIN-1";
            } else if (viewId == R.id.id_btn_inv_cos) {
                buttonValue = "COS-1";
            } else if (viewId == R.id.id_btn_inv_tan) {
                buttonValue = "TAN-1";
            } else if (viewId == R.id.id_btn_sinh) {
                buttonValue = "SINH";
            } else if (viewId == R.id.id_btn_cosh) {
                buttonValue = "COSH";
            } else if (viewId == R.id.id_btn_tanh) {
                buttonValue = "TANH";
            } else if (viewId == R.id.id_btn_inv_sinh) {
                buttonValue = "SINH-1";
            } else if (viewId == R.id.id_btn_inv_cosh) {
                buttonValue = "COSH-1";
            } else if (viewId == R.id.id_btn_inv_tanh) {
                buttonValue = "TANH-1";
            }

            // Feedback plays before the length check, so a rejected key still gives feedback.
            playFeedback();

            // A rejected key returns here, before the input field is cleared or any token changes.
            if (warnIfInputTooLong()) {
                return;
            }

            String initialInputBuffer = "";

            // prepare the inputField TextView
            TextView inputField = (TextView) findViewById(R.id.id_input_field);
            // The input field is emptied before the key is processed.
            inputText = initialInputBuffer;
            inputField.setText(inputText);

            // This local shadows the field of the same name, which this method never updates. It
            // defaults to the last token, or -1 when the list is empty, so every branch below
            // tests tokens.isEmpty() before it calls get(activeIndex).
            int activeIndex = tokens.size() - 1;

            if (cursorIndex != -1) {
                activeIndex = cursorIndex;
            }

            // process all function keys

            if (buttonValue.equals("DEGRAD")) {
                // Only the angle mode changes; the tokens stay as they are.
                toggleAngleMode();
            } else {

                // This set of prefix functions is repeated at 739 and 855, which also include XY.
                // The three lists must stay in step, or a new function key will be placed
                // differently after other functions.
                if (buttonValue.equals("SIN") || buttonValue.equals("COS")
                        || buttonValue.equals("TAN") || buttonValue.equals("SINH")
                        || buttonValue.equals("COSH") || buttonValue.equals("TANH")
                        || buttonValue.equals("1/X") || buttonValue.equals("10X")
                        || buttonValue.equals("LN") || buttonValue.equals("LOG10")
                        || buttonValue.equals("SIN-1") || buttonValue.equals("COS-1")
                        || buttonValue.equals("TAN-1") || buttonValue.equals("SINH-1")
                        || buttonValue.equals("COSH-1") || buttonValue.equals("TANH-1")
                        || buttonValue.equals("RAD3") || buttonValue.equals("RAD")) {

                    // Without a cursor, a new function after a shown result starts a fresh
                    // expression. With a cursor placed, the result tokens are kept and only the
                    // flag is reset.
                    if (resultShown == 1 && cursorIndex == -1) {
                        tokens.clear();
                        resultShown = 0;
                    }
                    if (resultShown == 1) {
                        resultShown = 0;
                    }

                    if (tokens.isEmpty()) {
                        tokens.add(new Token(buttonValue, 'F'));
                    } else if (activeIndex == 0 && cursorIndex == 0 && cursorOffset == 0) {
                        // Cursor before the first token: insert at index 0 instead of after the
                        // active token.
                        tokens.add(activeIndex, new Token(buttonValue, 'F'));
                        setTokenSelection(activeIndex, buttonValue);
                        addOpeningParen(activeIndex, buttonValue);
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'S') {
                        insertOperand(activeIndex, buttonValue, 'F');
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {
                        // After a prefix function the new one nests inside it: [SIN] then COS
                        // gives [SIN, (, COS]. After X2, X3, X! or % an "x" operator joins them:
                        // [3, X2] then SIN gives [3, X2, x, SIN].
                        if (!((Token) tokens.get(activeIndex)).text.equals("X2") && !((Token) tokens.get(activeIndex)).text.equals("X3")
                                && !((Token) tokens.get(activeIndex)).text.equals("X!") && !((Token) tokens.get(activeIndex)).text.equals("%")) {

                            tokens.add(activeIndex + 1, new Token("(", 'P'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'F'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                            addOpeningParen(activeIndex + 2, buttonValue);

                        } else {

                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'F'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                            addOpeningParen(activeIndex + 2, buttonValue);

                        }
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'O') {
                        // After an operator the function goes in directly, with no joining token.
                        tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                        setTokenSelection(activeIndex + 1, buttonValue);
                        addOpeningParen(activeIndex + 1, buttonValue);
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {
                        if (((Token) tokens.get(activeIndex)).text.equals("(")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                            addOpeningParen(activeIndex + 1, buttonValue);
                        } else if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'F'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                            addOpeningParen(activeIndex + 2, buttonValue);
                        }
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {
                        // A constant followed by a function gets an "x" operator between them, the
                        // same as after ")".
                        tokens.add(activeIndex + 1, new Token("x", 'O'));
                        tokens.add(activeIndex + 2, new Token(buttonValue, 'F'));
                        setTokenSelection(activeIndex + 2, buttonValue);
                        addOpeningParen(activeIndex + 2, buttonValue);
                    }
                } else if (buttonValue.equals("XY")) {
                    if (resultShown == 1) {
                        resultShown = 0;
                    }
                    if (!tokens.isEmpty()) {
                        // tokens are not empty
                        if (((Token) tokens.get(activeIndex)).symbol == 'S' || ((Token) tokens.get(activeIndex)).symbol == 'C') {

                            if (activeIndex - 1 >= 0 && ((Token) tokens.get(activeIndex - 1)).symbol == 'F') {
                                if (((Token) tokens.get(activeIndex - 1)).text.equals("XY")) {
                                    if (activeIndex - 2 >= 0) {
                                        if (((Token) tokens.get(activeIndex - 2)).symbol == 'P') {
                                            if (((Token) tokens.get(activeIndex - 2)).text.equals(")") && !((Token) tokens.get(activeIndex)).text.equals("-")) {
                                                int parenIndex = findMatchingParen2(activeIndex - 2);
                                                if (parenIndex > -1) {
                                                    // The list changes only when findMatchingParen2
                                                    // returns a non-negative index. The "(" goes in at
                                                    // that index, which lies before activeIndex, so the
                                                    // active token moves to activeIndex + 1.
                                                    tokens.add(parenIndex, new Token("(", 'P'));
                                                    tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                    tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                                    setTokenSelection(activeIndex + 3, buttonValue);
                                                    addOpeningParen(activeIndex + 3, buttonValue);
                                                }
                                            }
                                        } else if (!((Token) tokens.get(activeIndex)).text.equals("-")) {
                                            // The base and exponent already form an XY pair, so
                                            // the pair is wrapped before chaining. [2, XY, 3] with
                                            // activeIndex 2 becomes [(, 2, XY, 3, ), XY]. After
                                            // the first insert the active token sits at
                                            // activeIndex + 1, which is why ")" goes in at
                                            // activeIndex + 2 and the function at activeIndex + 3.
                                            tokens.add(activeIndex - 2, new Token("(", 'P'));
                                            tokens.add(activeIndex + 2, new Token(")", 'P'));
                                            tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                            setTokenSelection(activeIndex + 3, buttonValue);
                                            addOpeningParen(activeIndex + 3, buttonValue);
                                        }
                                    }
                                } else { // IF PREVIOUS FUNCTION IS NOT XY
                                    // If the active token's text is only "-", nothing is inserted.
                                    if (!((Token) tokens.get(activeIndex)).text.equals("-")) {
                                        // The preceding function and its argument are wrapped.
                                        // [SIN, 3] with activeIndex 1 becomes [(, SIN, 3, ), XY].
                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);
                                        addOpeningParen(activeIndex + 3, buttonValue);
                                    }
                                }
                            } else if (((Token) tokens.get(activeIndex)).symbol == 'S') {

                                insertOperand(activeIndex, buttonValue, 'F');

                            } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {

                                // A constant base takes XY straight after it: [PI] becomes [PI,
                                // XY].
                                tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                                setTokenSelection(activeIndex + 1, buttonValue);
                                addOpeningParen(activeIndex + 1, buttonValue);

                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {

                            if (((Token) tokens.get(activeIndex)).text.equals("X2") || ((Token) tokens.get(activeIndex)).text.equals("X3")
                                    || ((Token) tokens.get(activeIndex)).text.equals("X!") || ((Token) tokens.get(activeIndex)).text.equals("%")) {
                                // This inner catch stops an out-of-range lookup, such as
                                // get(activeIndex - 1) when the postfix function is the first
                                // token, from reaching the outer handler, which would call
                                // clearAll(). The list is then left unchanged.
                                try {
                                    if (activeIndex - 1 >= 0 && (((Token) tokens.get(activeIndex - 1)).symbol == 'S' || ((Token) tokens.get(activeIndex - 1)).symbol == 'C')) {

                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);
                                        addOpeningParen(activeIndex + 3, buttonValue);

                                    } else if (((Token) tokens.get(activeIndex - 1)).symbol == 'P') {
                                        if (((Token) tokens.get(activeIndex - 1)).text.equals(")")) {
                                            int parenIndex = findMatchingParen2(activeIndex - 1);
                                            if (parenIndex > -1) {
                                                tokens.add(parenIndex, new Token("(", 'P'));
                                                tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                                setTokenSelection(activeIndex + 3, buttonValue);
                                                addOpeningParen(activeIndex + 3, buttonValue);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {
                            if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                                int parenIndex = findMatchingParen2(activeIndex); // check for XY operation before "("
                                int paramLen = 1;
                                if (parenIndex >= 0) {
                                    if (parenIndex - 1 >= 0 && ((Token) tokens.get(parenIndex - 1)).symbol == 'F') {
                                        if (((Token) tokens.get(parenIndex - 1)).text.equals("XY")) {
                                            if (parenIndex - 2 >= 0) {
                                                if (((Token) tokens.get(parenIndex - 2)).symbol == 'S'
                                                || ((Token) tokens.get(parenIndex - 2)).symbol == 'C') {
                                                    tokens.add(parenIndex - 2, new Token("(", 'P'));
                                                    tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                    paramLen = 2;
                                                } else if (((Token) tokens.get(parenIndex - 2)).symbol == 'P') {
                                                    if (((Token) tokens.get(parenIndex - 2)).text.equals(")")) {
                                                        // look for another nested XY operation
                                                        parenIndex = findMatchingParen2(parenIndex - 2);
                                                        if (parenIndex > -1) {
                                                            tokens.add(parenIndex, new Token("(", 'P'));
                                                            tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                            paramLen = 2;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            tokens.add(parenIndex - 1, new Token("(", 'P'));
                                            tokens.add(activeIndex + 2, new Token(")", 'P'));
                                            paramLen = 3;
                                        }
                                    }
                                }
                                // paramLen is the distance from activeIndex to the slot for the
                                // new function. It is 1 when nothing was wrapped, so XY follows
                                // the ")" directly. In the wrapped prefix case, [SIN, (, 3, )]
                                // with activeIndex 3 becomes [(, SIN, (, 3, ), ), XY]. Two inserts
                                // were made, so the function lands at activeIndex + 3.
                                tokens.add(activeIndex + paramLen, new Token(buttonValue, 'F'));
                                setTokenSelection(activeIndex + paramLen, buttonValue);
                                addOpeningParen(activeIndex + paramLen, buttonValue);
                            }
                        }
                    }

                } else if (buttonValue.equals("X2") || buttonValue.equals("X3")
                        || buttonValue.equals("X!") || buttonValue.equals("%")) {

                    if (resultShown == 1) {
                        resultShown = 0;
                    }

                    if (!tokens.isEmpty()) {
                        if (((Token) tokens.get(activeIndex)).symbol == 'S' || ((Token) tokens.get(activeIndex)).symbol == 'C') {

                            if (activeIndex - 1 >= 0 && ((Token) tokens.get(activeIndex - 1)).symbol == 'F') {
                                if (((Token) tokens.get(activeIndex - 1)).text.equals("XY")) {
                                    if (activeIndex - 2 >= 0) {
                                        if (((Token) tokens.get(activeIndex - 2)).symbol == 'P') {
                                            if (((Token) tokens.get(activeIndex - 2)).text.equals(")") && !((Token) tokens.get(activeIndex)).text.equals("-")) {
                                                int parenIndex = findMatchingParen2(activeIndex - 2);
                                                if (parenIndex > -1) {
                                                    tokens.add(parenIndex, new Token("(", 'P'));
                                                    tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                    tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                                    // Postfix keys never go through addOpeningParen;
                                                    // only prefix functions and XY do.
                                                    setTokenSelection(activeIndex + 3, buttonValue);
                                                }
                                            }
                                        } else if (((Token) tokens.get(activeIndex)).symbol != 'S' || !((Token) tokens.get(activeIndex)).text.equals("-")) {
                                            tokens.add(activeIndex - 2, new Token("(", 'P'));
                                            tokens.add(activeIndex + 2, new Token(")", 'P'));
                                            tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                            setTokenSelection(activeIndex + 3, buttonValue);
                                        }
                                    }
                                } else {
                                    if (((Token) tokens.get(activeIndex)).symbol != 'S' || !((Token) tokens.get(activeIndex)).text.equals("-")) {
                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);
                                    }
                                }
                            } else if (((Token) tokens.get(activeIndex)).symbol == 'S') {

                                insertOperand(activeIndex, buttonValue, 'F');

                            } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {

                                tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                                setTokenSelection(activeIndex + 1, buttonValue);
                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {

                            // check for a repeat function entry
                            if (((Token) tokens.get(activeIndex)).text.equals("X2") || ((Token) tokens.get(activeIndex)).text.equals("X3")
                                    || ((Token) tokens.get(activeIndex)).text.equals("X!") || ((Token) tokens.get(activeIndex)).text.equals("%")) {

                                // Same inner catch as the XY branch: a failed lookup beside the
                                // first token is logged, and the outer clearAll() is never
                                // reached.
                                try {
                                    if (activeIndex - 1 >= 0 && (((Token) tokens.get(activeIndex - 1)).symbol == 'S' || ((Token) tokens.get(activeIndex - 1)).symbol == 'C')) {
                                        // A repeated postfix key applies to the previous result.
                                        // [3, X2] with activeIndex 1 becomes [(, 3, X2, ), X2].
                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);

                                    } else if (((Token) tokens.get(activeIndex - 1)).symbol == 'P') {
                                        if (((Token) tokens.get(activeIndex - 1)).text.equals(")")) {
                                            int parenIndex = findMatchingParen2(activeIndex - 1);
                                            if (parenIndex > -1) {
                                                tokens.add(parenIndex, new Token("(", 'P'));
                                                tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                                setTokenSelection(activeIndex + 3, buttonValue);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {
                            if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                                int parenIndex = findMatchingParen2(activeIndex);
                                int paramLen = 1;
                                if (parenIndex >= 0) {
                                    if (parenIndex - 1 >= 0 && ((Token) tokens.get(parenIndex - 1)).symbol == 'F') {
                                        if (((Token) tokens.get(parenIndex - 1)).text.equals("XY")) {
                                            if (parenIndex - 2 >= 0) {
                                                if (((Token) tokens.get(parenIndex - 2)).symbol == 'S'
                                                || ((Token) tokens.get(parenIndex - 2)).symbol == 'C') {
                                                    tokens.add(parenIndex - 2, new Token("(", 'P'));
                                                    // paramLen is still 1 at this point. After the "("
                                                    // insert the active ")" sits at activeIndex + 1, so
                                                    // the new ")" goes in just ahead of it.
                                                    tokens.add(activeIndex + paramLen, new Token(")", 'P'));
                                                    paramLen = 2;
                                                } else if (parenIndex - 2 >= 0 && ((Token) tokens.get(parenIndex - 2)).symbol == 'P') {
                                                    if (((Token) tokens.get(parenIndex - 2)).text.equals(")")) {
                                                        parenIndex = findMatchingParen2(parenIndex - 2); // look for another nested XY operation
                                                        if (parenIndex > -1) {
                                                            tokens.add(parenIndex, new Token("(", 'P'));
                                                            tokens.add(activeIndex + paramLen, new Token(")", 'P'));
                                                            paramLen = 2;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            tokens.add(parenIndex - 1, new Token("(", 'P'));
                                            tokens.add(activeIndex + paramLen, new Token(")", 'P'));
                                            paramLen = 3;
                                        }
                                    }
                                }
                                tokens.add(activeIndex + paramLen, new Token(buttonValue, 'F'));
                                setTokenSelection(activeIndex + paramLen, buttonValue);
                            }
                        }
                    }

                } else if (buttonValue.equals("MR") || buttonValue.equals("MC")
                        || buttonValue.equals("M+") || buttonValue.equals("M-")) {
                    if (resultShown == 1) {
                        resultShown = 0;
                    }
                    // After MC, MR skips evaluation until M+ or M- stores a value again.
                    if (buttonValue.equals("MC")) {

                        history2.clear();

                    } else if (buttonValue.equals("MR")) {
                        // Set even when the memory is empty.
                        memoryRecalled = true;

                        if (!history2.isEmpty()) {
                            String text = (String)history2.get(0);
                            // remove decimal fraction from MR value
                            if (text.endsWith(".0")) {
                                // Example: "12.0" becomes "12".
                                text = text.substring(0, text.indexOf(".0"));
                            }

                            if (tokens.isEmpty()) {

                                // The recalled string keeps any "@" mark, so an 'S' token may
                                // start with "@".
                                tokens.add(new Token(text, 'S'));

                            } else if (((Token) tokens.get(activeIndex)).symbol == 'S') {

                                // A lone "-" token is replaced by the sign-flipped memory value:
                                // stored "-4" becomes "4", "@123…" becomes "@-123…", and "@-123…"
                                // becomes "@123…".
                                if (((Token) tokens.get(activeIndex)).text.equals("-")) {
                                    // change sign of the number
                                    if (text.startsWith("-")) {
                                        text =  text.substring(1);
                                    } else if (text.startsWith("@")) {
                                        // long number? change sign
                                        if (text.startsWith("@-")) {
                                            text = "@" + text.substring(2);
                                        } else {
                                            text = "@-" + text.substring(1);
                                        }
                                    } else {
                                        text = "-" + text;
                                    }
                                }
                                // A recalled value overwrites the active number rather than
                                // appending to it.
                                tokens.remove(activeIndex);
                                tokens.add(activeIndex, new Token(text, 'S'));
                                setTokenSelection(activeIndex, text);

                            } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {

                                if (((Token) tokens.get(activeIndex)).text.equals("X2") || ((Token) tokens.get(activeIndex)).text.equals("X3")
                                        || ((Token) tokens.get(activeIndex)).text.equals("X!") || ((Token) tokens.get(activeIndex)).text.equals("%")) {
                                    // After a postfix function, an 'S' argument that already
                                    // follows is dropped. The recalled value then joins with "x":
                                    // [3, X2, 5] with the cursor on X2 becomes [3, X2, x, value].
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (((Token) tokens.get(activeIndex + 1)).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }

                                    tokens.add(activeIndex + 1, new Token("x", 'O'));
                                    tokens.add(activeIndex + 2, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 2, text);
                                } else {
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (((Token) tokens.get(activeIndex + 1)).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }
                                    tokens.add(activeIndex + 1, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 1, text);
                                }

                            } else if (((Token) tokens.get(activeIndex)).symbol == 'O') {

                                if (activeIndex + 1 < tokens.size()) {
                                    if (((Token) tokens.get(activeIndex + 1)).symbol == 'S') {
                                        tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                    }
                                }
                                tokens.add(activeIndex + 1, new Token(text, 'S'));
                                setTokenSelection(activeIndex + 1, text);

                            } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {

                                if (((Token) tokens.get(activeIndex)).text.equals("(")) {
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (((Token) tokens.get(activeIndex + 1)).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }
                                    tokens.add(activeIndex + 1, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 1, text);
                                } else if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (((Token) tokens.get(activeIndex + 1)).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }
                                    tokens.add(activeIndex + 1, new Token("x", 'O'));
                                    tokens.add(activeIndex + 2, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 2, text);
                                }
                            } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {

                                if (activeIndex + 1 < tokens.size()) {
                                    if (((Token) tokens.get(activeIndex + 1)).symbol == 'S') {
                                        tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                    }
                                }
                                tokens.add(activeIndex + 1, new Token("x", 'O'));
                                tokens.add(activeIndex + 2, new Token(text, 'S'));
                                setTokenSelection(activeIndex + 2, text);

                            }

                        }
                    } else if (buttonValue.equals("M+") || buttonValue.equals("M-")) {

                        // Memory changes only when there are tokens and currentValue parses to a
                        // finite number. Otherwise M+ and M- do nothing but refresh the preview.
                        if (!tokens.isEmpty() && !Double.isNaN(parseValue(currentValue)) && !Double.isInfinite(parseValue(currentValue))) {

                            BigDecimal operand = parseOperand(currentValue, 'D');

                            // M+ action
                            if (buttonValue.equals("M+")) {
                                if (history2.isEmpty()) {
                                    // The 16-character limit counts the sign and decimal point.
                                    // "-123456789012345" is 16 characters and gets the "@" mark.
                                    String text = operand.toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    history2.add(text);
                                } else
                                {
                                    BigDecimal result = new BigDecimal("0");
                                    String buf = "0";
                                    // masked number from history?
                                    if (((String)history2.get(0)).startsWith("@")) {
                                        // cut first char 'at'
                                        buf = ((String)history2.get(0)).substring(1);
                                    } else {
                                        buf = (String) history2.get(0);
                                    }
                                    result = new BigDecimal(buf);
                                    result = result.add(operand);

                                    // history2 is cleared only after the sum is computed, so a
                                    // failed parse reaches the outer handler with the stored entry
                                    // still in place. Clear and add together keep the memory at
                                    // one entry.
                                    history2.clear();

                                    String text = result.toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    history2.add(text);

                                }

                                // M- action
                            } else if (buttonValue.equals("M-")) {
                                if (history2.isEmpty()) {
                                    // M- on an empty memory stores the negated operand: 5 is
                                    // stored as "-5".
                                    String text = new BigDecimal("0").subtract(operand).toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    history2.add(text);
                                } else {
                                    BigDecimal result = new BigDecimal("0");
                                    String buf = "0";
                                    // masked number from history?
                                    if (((String)history2.get(0)).startsWith("@")) {
                                        // cut first char 'at'
                                        buf = ((String)history2.get(0)).substring(1);
                                    } else {
                                        buf = (String) history2.get(0);
                                    }
                                    result = new BigDecimal(buf);
                                    result = result.subtract(operand);

                                    String text = result.toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    history2.clear();
                                    history2.add(text);
                                }
                            }
                        }
                    }
                } else if (buttonValue.equals("(")) {
                    if (resultShown == 1 && cursorIndex == -1) {
                        tokens.clear();
                        resultShown = 0;
                    }
                    if (resultShown == 1) {
                        resultShown = 0;
                    }
                    if (tokens.isEmpty()) {
                        tokens.add(new Token(buttonValue, 'P'));
                    } else if (activeIndex == 0 && cursorIndex == 0 && cursorOffset == 0) {
                        tokens.add(activeIndex, new Token(buttonValue, 'P'));
                        setTokenSelection(activeIndex, buttonValue);
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'S') {
                        insertOperand(activeIndex, buttonValue, 'P');
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {
                        if (((Token) tokens.get(activeIndex)).text.equals("SIN") || ((Token) tokens.get(activeIndex)).text.equals("COS")
                                || ((Token) tokens.get(activeIndex)).text.equals("TAN") || ((Token) tokens.get(activeIndex)).text.equals("SINH")
                                || ((Token) tokens.get(activeIndex)).text.equals("COSH") || ((Token) tokens.get(activeIndex)).text.equals("TANH")
                                || ((Token) tokens.get(activeIndex)).text.equals("1/X") || ((Token) tokens.get(activeIndex)).text.equals("10X")
                                || ((Token) tokens.get(activeIndex)).text.equals("LN") || ((Token) tokens.get(activeIndex)).text.equals("LOG10")
                                || ((Token) tokens.get(activeIndex)).text.equals("SIN-1") || ((Token) tokens.get(activeIndex)).text.equals("COS-1")
                                || ((Token) tokens.get(activeIndex)).text.equals("TAN-1") || ((Token) tokens.get(activeIndex)).text.equals("SINH-1")
                                || ((Token) tokens.get(activeIndex)).text.equals("COSH-1") || ((Token) tokens.get(activeIndex)).text.equals("TANH-1")
                                || ((Token) tokens.get(activeIndex)).text.equals("RAD3") || ((Token) tokens.get(activeIndex)).text.equals("RAD")
                                || ((Token) tokens.get(activeIndex)).text.equals("XY")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (((Token) tokens.get(activeIndex)).text.equals("X2") || ((Token) tokens.get(activeIndex)).text.equals("X3")
                                || ((Token) tokens.get(activeIndex)).text.equals("X!") || ((Token) tokens.get(activeIndex)).text.equals("%")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'O') {
                        // on the left side of the cursor?
                        int displacement = 0;
                        // A cursorOffset of 0 places "(" at activeIndex, in front of the operator.
                        // Any other offset places it after the operator.
                        if (cursorOffset == 0) {
                            tokens.add(activeIndex + displacement, new Token(buttonValue, 'P'));
                        } else {
                            displacement = 1;
                            tokens.add(activeIndex + displacement, new Token(buttonValue, 'P'));
                        }
                        setTokenSelection(activeIndex + displacement, buttonValue);
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {
                        if (((Token) tokens.get(activeIndex)).text.equals("(")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {
                        tokens.add(activeIndex + 1, new Token("x", 'O'));
                        tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                        setTokenSelection(activeIndex + 2, buttonValue);
                    }

                } else if (buttonValue.equals(")")) {

                    if (resultShown == 1 && cursorIndex == -1) {
                        tokens.clear();
                        resultShown = 0;
                    }
                    if (resultShown == 1) {
                        resultShown = 0;
                    }
                    if (!tokens.isEmpty()) {
                        // An operator, a prefix function or "(" as the active token leaves the
                        // list unchanged for ")".
                        if (((Token) tokens.get(activeIndex)).symbol == 'S') {
                            if (hasUnclosedParen(activeIndex)) {
                                insertOperand(activeIndex, buttonValue, 'P');
                            } else {
                                // With the cursor before the first token and nothing left open,
                                // ")" is ignored.
                                if (!(cursorIndex == 0 && cursorOffset == 0 && buttonValue.equals(")"))) {
                                    insertOperand(activeIndex, buttonValue, 'P');
                                }
                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {
                            if (((Token) tokens.get(activeIndex)).text.equals("X2") || ((Token) tokens.get(activeIndex)).text.equals("X3")
                                    || ((Token) tokens.get(activeIndex)).text.equals("X!") || ((Token) tokens.get(activeIndex)).text.equals("%")) {
                                if (hasUnclosedParen(activeIndex)) {
                                    // if there are unclosed parentheses
                                    tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                                    setTokenSelection(activeIndex + 1, buttonValue);
                                } else {
                                    // With no unclosed "(" to match, a "(" is added at index 0 so
                                    // the new ")" has a partner. [3, X2] with activeIndex 1
                                    // becomes [(, 3, X2, )]. The index 0 insert shifts the active
                                    // token by one, hence activeIndex + 2.
                                    tokens.add(0, new Token("(", 'P'));
                                    tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                                    setTokenSelection(activeIndex + 2, buttonValue);
                                }
                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {
                            if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                                if (hasUnclosedParen(activeIndex)) {
                                    // if there are unclosed parentheses
                                    tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                                    setTokenSelection(activeIndex + 1, buttonValue);
                                } else {
                                    tokens.add(0, new Token("(", 'P'));
                                    tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                                    setTokenSelection(activeIndex + 2, buttonValue);
                                }
                            }
                        } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {
                            if (hasUnclosedParen(activeIndex)) {
                                // if there are unclosed parentheses
                                tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                                setTokenSelection(activeIndex + 1, buttonValue);
                            } else {
                                tokens.add(0, new Token("(", 'P'));
                                tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                                setTokenSelection(activeIndex + 2, buttonValue);
                            }
                        }
                    }

                } else if (buttonValue.equals("PI") || buttonValue.equals("e")) {

                    if (resultShown == 1 && cursorIndex == -1) {
                        tokens.clear();
                        resultShown = 0;
                    }
                    if (resultShown == 1) {
                        resultShown = 0;
                    }
                    if (tokens.isEmpty()) {
                        tokens.add(new Token(buttonValue, 'C'));
                    } else if (activeIndex == 0 && cursorIndex == 0 && cursorOffset == 0) {
                        tokens.add(activeIndex, new Token(buttonValue, 'C'));
                        setTokenSelection(activeIndex, buttonValue);
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'S') {
                        insertOperand(activeIndex, buttonValue, 'C');
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'F') {
                        if (((Token) tokens.get(activeIndex)).text.equals("SIN") || ((Token) tokens.get(activeIndex)).text.equals("COS")
                                || ((Token) tokens.get(activeIndex)).text.equals("TAN") || ((Token) tokens.get(activeIndex)).text.equals("SINH")
                                || ((Token) tokens.get(activeIndex)).text.equals("COSH") || ((Token) tokens.get(activeIndex)).text.equals("TANH")
                                || ((Token) tokens.get(activeIndex)).text.equals("1/X") || ((Token) tokens.get(activeIndex)).text.equals("10X")
                                || ((Token) tokens.get(activeIndex)).text.equals("LN") || ((Token) tokens.get(activeIndex)).text.equals("LOG10")
                                || ((Token) tokens.get(activeIndex)).text.equals("SIN-1") || ((Token) tokens.get(activeIndex)).text.equals("COS-1")
                                || ((Token) tokens.get(activeIndex)).text.equals("TAN-1") || ((Token) tokens.get(activeIndex)).text.equals("SINH-1")
                                || ((Token) tokens.get(activeIndex)).text.equals("COSH-1") || ((Token) tokens.get(activeIndex)).text.equals("TANH-1")
                                || ((Token) tokens.get(activeIndex)).text.equals("RAD3") || ((Token) tokens.get(activeIndex)).text.equals("RAD")
                                || ((Token) tokens.get(activeIndex)).text.equals("XY")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (((Token) tokens.get(activeIndex)).text.equals("X2") || ((Token) tokens.get(activeIndex)).text.equals("X3")
                                || ((Token) tokens.get(activeIndex)).text.equals("X!") || ((Token) tokens.get(activeIndex)).text.equals("%")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'O') {
                        // Unlike "(", a constant always goes after the operator, whatever the
                        // cursorOffset.
                        tokens.add(activeIndex + 1, new Token(buttonValue, 'C'));
                        setTokenSelection(activeIndex + 1, buttonValue);
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'P') {
                        if (((Token) tokens.get(activeIndex)).text.equals("(")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (((Token) tokens.get(activeIndex)).text.equals(")")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (((Token) tokens.get(activeIndex)).symbol == 'C') {
                        tokens.add(activeIndex + 1, new Token("x", 'O'));
                        tokens.add(activeIndex + 2, new Token(buttonValue, 'C'));
                        setTokenSelection(activeIndex + 2, buttonValue);
                    }

                }

            }

            // memory store keys only refresh the preview
            if (buttonValue.equals("MC") || buttonValue.equals("M+") || buttonValue.equals("M-")) {
                updatePreview();
            } else if ((!buttonValue.equals("MR") || history2.size() != 0)
                    && (!buttonValue.equals("DEGRAD") || resultShown != 1)) {
                // Reached for every other key, including an empty buttonValue from a view that
                // matched no id. MR skips evaluation while the memory is empty, and DEGRAD skips
                // it while a result is shown, so the shown result stays.
                evaluate();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while editing the token list resets the calculator through
            // clearAll().
            clearAll();
        }

    }

}
