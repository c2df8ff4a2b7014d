package com.pelrobex.calculator;

import callbacks.CalculatorCallbacks;
import calc.display.Token;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Calculator screen that keeps the expression as a list of Token objects and edits it in place on
 * each key press.
 */
public class MainActivity extends Activity implements CalculatorCallbacks {

    /**
     * Raw list of Token objects; every read casts to Token.
     */
    public ArrayList tokens;
    public int resultShown; // indicates that result was recently displayed, therefore replace instead of append when entering next number
    public String inputText;
    private int cursorIndex; // -1 == pointing nowhere
    /**
     * Character position inside the token at cursorIndex; the code below only writes it when
     * cursorIndex is not -1.
     */
    private int cursorOffset;
    public Integer activeFieldId;
    public Integer exponentMode;
    public Integer angleMode;
    private String buttonLabel1;
    private String buttonLabel3;
    public final String ansLabel;
    public final String constantLabel;
    public final String displayLinesPrefKey;
    public final String appVersionCode;
    private float shakeLastZ;
    public final String emptyValue;
    private boolean pendingRefresh;
    int activeIndex;

    /**
     * Handles the digit, +/- and decimal keys. Each key checks in turn for an empty list, then a
     * cursor at the start of a first token that is not an 'S' token, then acts on the symbol of
     * the token at tokenIndex.
     */
    public void buttonClickedNumbers(View view) {
        try {
            String value = "";

            int id = view.getId();
            if (id == R.id.button_one) {
                value = "1";
            } else if (id == R.id.button_two) {
                value = "2";
            } else if (id == R.id.button_three) {
                value = "3";
            } else if (id == R.id.button_four) {
                value = "4";
            } else if (id == R.id.button_five) {
                value = "5";
            } else if (id == R.id.button_six) {
                value = "6";
            } else if (id == R.id.button_seven) {
                value = "7";
            } else if (id == R.id.button_eight) {
                value = "8";
            } else if (id == R.id.button_nine) {
                value = "9";
            } else if (id == R.id.button_zero) {
                value = "0";
            } else if (id == R.id.button_ac) {
                value = "+/-";
            } else if (id == R.id.button_cd) {
                value = ".";

            } else {
                // Unknown ids leave value empty: no branch below matches, but the input view is
                // still cleared and evaluate still runs.
                value = "";

            }

            TextView mInputText;
            playFeedback();
            // Feedback plays before the length check, so a key refused for length still gives
            // feedback but changes no tokens.
            if (warnIfInputTooLong()) return;

            mInputText = (TextView)findViewById(R.id.input_expr_linear);

            // clear the input line
            inputText = "";
            mInputText.setText(inputText);
            /**
             * digit pressed after result shown was displayed, start over but do *not* do it for pos/neg button
             */
            if (resultShown == 1 && value.equals("+/-") == false && cursorIndex == -1) {
                tokens.clear();
                resultShown = 0;
            }

            // The flag is reset on every key, so only the first key after a result can clear the
            // tokens.
            if (resultShown == 1) {
                resultShown = 0;
            }

            // With no cursor the last token is edited, otherwise the token under the cursor; on an
            // empty list this is -1, so every branch below checks isEmpty before reading it.
            int lastIndex = this.tokens.size() - 1;

            int tokenIndex = lastIndex;
            if (cursorIndex != -1) {
                tokenIndex = cursorIndex;
            }

            /**
             * ****************
             * digits
             * ***************************
             */
            if (value.equals("1") || value.equals("2") || value.equals("3") || value.equals("4") || value.equals("5") || value.equals("6") || value.equals("7") || value.equals("8") || value.equals("9") || value.equals("0")) {

                if (tokens.isEmpty()) {
                    tokens.add(new Token(value, 'S'));

                } else if (tokenIndex == 0 && cursorIndex == 0 && cursorOffset == 0 && ((Token)tokens.get(tokenIndex)).symbol != 'S'){
                    if ((((Token)tokens.get(tokenIndex)).symbol == 'O' || ((Token) tokens.get(tokenIndex)).symbol == 'F' || ((Token) tokens.get(tokenIndex)).symbol == 'C' || ((Token) tokens.get(tokenIndex)).symbol == 'P')) {
                        tokens.add(tokenIndex, new Token(value, 'S'));
                        setTokenSelection(tokenIndex, value);
                    }


                } else { //EDIT an existing token

                    if (((Token)tokens.get(tokenIndex)).symbol == 'S') {
                        String newTokenText = "";
                        int crsOffset = 0;
                        String n = ((Token)tokens.get(tokenIndex)).text;
                        // Exponent text and result values ("@") are edited by position in their
                        // text, not by the zero and sign rules further down.
                        if (n.toUpperCase().contains("E") || n.startsWith("@")) {
                            if (n.startsWith("@")) {
                                // result value: use its formatted text
                                n = formatDisplay(n, 0);
                            }

                            int expLen = 0;
                            if (exponentMode == 0) {
                                // When exponentMode is 0 the editable range runs two positions
                                // past the text length, otherwise it ends at the text length.
                                expLen = n.length() + 2;
                            } else {
                                expLen = n.length();
                            }

                            int ntOffset = cursorOffset;
                            if (ntOffset >= 0 && ntOffset < expLen) {
                                if (ntOffset == 0) {
                                    if (n.startsWith("-")) {
                                        // A number that starts with "-" is not split: the digit
                                        // becomes its own token in front, so the sign stays with
                                        // the number.
                                        tokens.add(tokenIndex, new Token(value, 'S'));
                                        setTokenSelection(tokenIndex, value);
                                    } else {
                                        String ntDigit = value;
                                        // With the cursor at 0 the digit is prepended, e.g. "2E5"
                                        // with "3" gives "32E5" and the cursor moves to 1.
                                        String newExistingText = ntDigit + n;
                                        tokens.remove(tokenIndex);
                                        tokens.add(tokenIndex, new Token(newExistingText, 'S'));
                                        ntOffset++;
                                        setTokenSelection(tokenIndex, value);
                                        if (cursorIndex != -1) {
                                            cursorOffset = ntOffset;
                                        }
                                    }
                                } else {
                                    String ntDigit = value;
                                    // The digit goes in at the cursor inside the exponent or
                                    // result text, e.g. "2E5" at offset 1 with "7" gives "27E5"
                                    // and the cursor moves to 2.
                                    String newExistingText = n.substring(0, cursorOffset) + ntDigit + n.substring(cursorOffset);
                                    tokens.remove(tokenIndex);
                                    tokens.add(tokenIndex, new Token(newExistingText, 'S'));
                                    ntOffset++;
                                    setTokenSelection(tokenIndex, ntDigit);
                                    if (cursorIndex != -1) {
                                        cursorOffset = ntOffset;
                                    }
                                }
                            } else if (cursorIndex == -1 || ntOffset >= n.length()) {
                                //attach at the end
                                tokens.add(tokenIndex + 1, new Token("x", 'O'));
                                tokens.add(tokenIndex + 2, new Token(value, 'S'));
                                setTokenSelection(tokenIndex + 2, value);
                            }

                        } else { // NOT @ and NOT E
                            // Cursor before a leading "-": the digit becomes its own token so the
                            // sign is not split from its number.
                            if (cursorOffset == 0 && n.startsWith("-")) {
                                // cursor before the negative sign: insert the digit as its own token
                                tokens.add(tokenIndex, new Token(value, 'S'));
                                setTokenSelection(tokenIndex, value);
                            } else {
                                // A plain zero is dropped so the digit replaces it, e.g. "0" then
                                // "5" gives "5"; a lone "-" or "-." and any text with a "." are
                                // kept as typed.
                                if (!n.equals("-") && !n.equals("-.") && parseValue(n) == 0 && n.contains(".") == false) {
                                    // a zero value is replaced by the new digit
                                    n = "";
                                }
                                // With no cursor the digit is appended; a bare "-." or leading "."
                                // first gets its zero, e.g. "-." then "5" gives "-0.5".
                                if (cursorIndex == -1) {
                                    if (n.equals("-.")) {
                                        n = "-0.";
                                    } else if (n.startsWith(".")) {
                                        n = "0" + n;
                                    }
                                    newTokenText = n + value;
                                    // The new cursor offset is always the full text length after
                                    // appending.
                                    crsOffset = newTokenText.length();
                                } else if (!n.equals("")) {
                                    // cursorOffset must not exceed the token text length here, or
                                    // substring throws and the catch below runs.
                                    String existOfEdit = n.substring(0, cursorOffset);
                                    if (existOfEdit.equals("-.")) {
                                        existOfEdit = "-0.";
                                    } else if (existOfEdit.startsWith(".")) {
                                        existOfEdit = "0" + existOfEdit;
                                    }
                                    newTokenText = existOfEdit + value + n.substring(cursorOffset);
                                    crsOffset = existOfEdit.length() + value.length();
                                } else {
                                    // The zero text was emptied above, so the token becomes just
                                    // the digit with the cursor after it.
                                    crsOffset = value.length();
                                    newTokenText = value;
                                }

                                // A result that still parses as zero with no "." collapses to the
                                // digit alone, e.g. "0" then "0" stays "0" and not "00".
                                if (parseValue(newTokenText) == 0 && newTokenText.contains(".") == false) {
                                    newTokenText = value; // kill leading zeros
                                    crsOffset = newTokenText.length();
                                }

                                // retain negative sign
                                if (((Token)tokens.get(tokenIndex)).text.substring(0, 1).equals("-")) {
                                    if (newTokenText.substring(0, 1).equals("-") == false) {
                                        newTokenText = "-" + newTokenText;
                                        crsOffset = newTokenText.length();
                                    }
                                }

                                tokens.remove(tokenIndex);
                                tokens.add(tokenIndex, new Token(newTokenText, 'S'));
                                setTokenSelection(tokenIndex, newTokenText);
                                if (cursorIndex != -1) {
                                    cursorOffset = crsOffset;
                                }
                            }
                        }

                    } else if (((Token)tokens.get(tokenIndex)).symbol == 'F') {
                        // An 'S' token right after the current one takes the digit through
                        // prependToToken instead of a new token being made.
                        if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                            prependToToken(tokenIndex, value);
                        } else if (((Token)tokens.get(tokenIndex)).text.equals("X2") || ((Token)tokens.get(tokenIndex)).text.equals("X3") || ((Token)tokens.get(tokenIndex)).text.equals("X!") || ((Token)tokens.get(tokenIndex)).text.equals("%")) {
                            // add x and then a number
                            tokens.add(tokenIndex + 1, new Token("x", 'O'));
                            tokens.add(tokenIndex + 2, new Token(value, 'S'));
                            setTokenSelection(tokenIndex + 2, value);
                        } else {
                            // insert the number after the function
                            tokens.add(tokenIndex + 1, new Token(value, 'S'));
                            setTokenSelection(tokenIndex + 1, value);
                        }

                    } else if (((Token)tokens.get(tokenIndex)).symbol == 'O') {
                        if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                            prependToToken(tokenIndex, value);
                        } else {
                            String n = value;
                            tokens.add(tokenIndex + 1, new Token(n, 'S'));
                            setTokenSelection(tokenIndex + 1, value);
                        }

                    } else if (((Token)tokens.get(tokenIndex)).symbol == 'P') {
                        if (((Token)tokens.get(tokenIndex)).text.equals("(")) {
                            if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                                prependToToken(tokenIndex, value);
                            } else {
                                tokens.add(tokenIndex + 1, new Token(value, 'S'));
                                setTokenSelection(tokenIndex + 1, value);
                            }
                        } else if (((Token)tokens.get(tokenIndex)).text.equals(")")) {
                            if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                                prependToToken(tokenIndex, value);
                            } else {
                                // add x and then a number
                                tokens.add(tokenIndex + 1, new Token("x", 'O'));
                                tokens.add(tokenIndex + 2, new Token(value, 'S'));
                                setTokenSelection(tokenIndex + 2, value);
                            }
                        }

                    } else if (((Token)tokens.get(tokenIndex)).symbol == 'C') {
                        if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                            prependToToken(tokenIndex, value);
                        } else {
                            // add x and then a number
                            tokens.add(tokenIndex + 1, new Token("x", 'O'));
                            tokens.add(tokenIndex + 2, new Token(value, 'S'));
                            setTokenSelection(tokenIndex + 2, value);
                        }
                    }
                }

                /**
                 * ****************
                 * pos/neg
                 * ***************************
                 */
            } else if (value.equals("+/-")) {
                if (resultShown == 1) {
                    resultShown = 0;
                }

                if (tokens.isEmpty()) {
                    tokens.add(new Token("-", 'S'));

                } else if (tokenIndex == 0 && cursorIndex == 0 && cursorOffset == 0 && ((Token)tokens.get(tokenIndex)).symbol != 'S'){
                    if ((((Token)tokens.get(tokenIndex)).symbol == 'O' || ((Token) tokens.get(tokenIndex)).symbol == 'F' || ((Token) tokens.get(tokenIndex)).symbol == 'C' || ((Token) tokens.get(tokenIndex)).symbol == 'P')) {
                        tokens.add(tokenIndex, new Token("-", 'S'));
                        setTokenSelection(tokenIndex, "-");
                    }


                } else if (((Token)tokens.get(tokenIndex)).symbol == 'S') {
                    // '@' (result value) can be toggled with pos/neg too
                    if (cursorIndex == -1) {
                        // With no cursor, tokenIndex is the last index, so removing the last token
                        // removes this one.
                        if (((Token)tokens.get(tokenIndex)).text.equals("-") == true) {
                            // remove the S token
                            tokens.remove(tokens.size() - 1);
                        } else if (((Token)tokens.get(tokenIndex)).text.substring(0, 1).equals("-") == true) {
                            // remove the neg
                            String n = ((Token)tokens.get(tokenIndex)).text.substring(1);
                            tokens.remove(tokenIndex);
                            tokens.add(new Token(n, 'S'));
                        } else {
                            // this could be Result value @, hold "@" in place while adding/removing neg
                            String nv = "";
                            // The "@" stays the first character while the sign toggles after it,
                            // e.g. "@5" becomes "@-5" and "@-5" becomes "@5".
                            if (((Token)tokens.get(tokenIndex)).text.startsWith("@") == true) {
                                if (((Token)tokens.get(tokenIndex)).text.startsWith("@-") == true) {
                                    nv = "@" + ((Token)tokens.get(tokenIndex)).text.substring(2);
                                } else {
                                    nv = "@-" + ((Token)tokens.get(tokenIndex)).text.substring(1);
                                }
                            } else {
                                nv = "-" + ((Token)tokens.get(tokenIndex)).text;
                            }
                            tokens.remove(tokenIndex);
                            tokens.add(new Token(nv, 'S'));
                        }
                    } else {
                        // toggle sign by passing in the token offset that will be affected
                        toggleSign(tokenIndex - 1);
                    }
                } else if (((Token)tokens.get(tokenIndex)).symbol == 'F') {
                    // JUMP PAST S TOKEN (if it exists):
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        toggleSign(tokenIndex);
                    } else if (((Token)tokens.get(tokenIndex)).text.equals("X2") || ((Token)tokens.get(tokenIndex)).text.equals("X3") || ((Token)tokens.get(tokenIndex)).text.equals("X!") || ((Token)tokens.get(tokenIndex)).text.equals("%")) {
                        // leave as is, neg is not allowed on these operators
                    } else {
                        tokens.add(tokenIndex + 1, new Token("-", 'S'));
                        setTokenSelection(tokenIndex + 1, " ");
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'O') {
                    // JUMP PAST S TOKEN (if it exists):
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        toggleSign(tokenIndex);
                    } else {
                        // An operator with no number after it gets a lone "-" token, which later
                        // digits extend.
                        tokens.add(tokenIndex + 1, new Token("-", 'S'));
                        setTokenSelection(tokenIndex + 1, " ");
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'P') {
                    if (((Token)tokens.get(tokenIndex)).text.equals("(")) {
                        // JUMP PAST S TOKEN (if it exists):
                        if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                            toggleSign(tokenIndex);
                        } else {
                            tokens.add(tokenIndex + 1, new Token("-", 'S'));
                            setTokenSelection(tokenIndex + 1, " ");
                        }
                    } else if (((Token)tokens.get(tokenIndex)).text.equals(")")) {
                        // no neg allowed on closing parenthesis
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'C') {
                    // JUMP PAST S TOKEN (if it exists):
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        toggleSign(tokenIndex);

                    } else if (tokenIndex - 1 >= 0 && ((Token)tokens.get(tokenIndex - 1)).symbol == 'S' && ((Token)tokens.get(tokenIndex - 1)).text.equals("-")) {
                        // a '-' token stands right before the constant: remove it
                        tokens.remove(tokenIndex - 1);
                        // After the removal the constant has moved down to tokenIndex - 1.
                        setTokenSelection(tokenIndex - 1, "");
                    } else {
                        // put a '-' token before the constant
                        tokens.add(tokenIndex, new Token("-", 'S'));
                        setTokenSelection(tokenIndex, " ");
                    }
                }
                /**
                 * ****************
                 * decimal
                 * ***************************
                 */
            } else if (value.equals(".")) {
                if (tokens.isEmpty()) {
                    tokens.add(new Token("0.", 'S'));
                } else if (tokenIndex == 0 && cursorIndex == 0 && cursorOffset == 0 && ((Token)tokens.get(tokenIndex)).symbol != 'S'){
                    if ((((Token)tokens.get(tokenIndex)).symbol == 'O' || ((Token) tokens.get(tokenIndex)).symbol == 'F' || ((Token) tokens.get(tokenIndex)).symbol == 'C' || ((Token) tokens.get(tokenIndex)).symbol == 'P')) {
                        // A point typed before the first token starts a new "0." number there.
                        tokens.add(tokenIndex, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex, "0" + value);
                    }


                } else if (((Token)tokens.get(tokenIndex)).symbol == 'S') {
                    // only numbers without a decimal point and not the result value (@) take a "."
                    if (((Token)tokens.get(tokenIndex)).text.contains(".") == false && ((Token)tokens.get(tokenIndex)).text.startsWith("@") == false) {
                        String oldNumber = ((Token)tokens.get(tokenIndex)).text;
                        int cro = 0;
                        String en = "";
                        // A lone "-" becomes "-0." so the number never starts with a bare point.
                        if (oldNumber.equals("-")) {
                            en = "-0" + value;
                            cro = en.length();

                        } else if (oldNumber.startsWith("-")) {
                            // With no cursor the point is appended after the sign and digits, e.g.
                            // "-7" becomes "-7.".
                            if (cursorIndex == -1) {
                                // at end
                                en = oldNumber + value;
                                cro = en.length();
                            } else {
                                // Cursor before the sign: the "-" is skipped and "0." goes after
                                // it, e.g. "-5" becomes "-0.5" with the cursor at 3, just after
                                // "-0.".
                                if (cursorOffset == 0) {
                                    // at start of number (before negative sign), prefix a zero to the number present: "-N"->"-0.N" crsorOffset at 3: -0.N
                                    en = "-0" + value + oldNumber.substring(cursorOffset + 1);
                                    cro = 3;
                                } else if (cursorOffset == 1) {
                                    // right after the negative sign, do same as above
                                    en = "-0" + value + oldNumber.substring(cursorOffset);
                                    cro = 3;
                                } else {
                                    en = oldNumber.substring(0, cursorOffset) + value + oldNumber.substring(cursorOffset);
                                    // The cursor ends right after the new point, e.g. "-12" at
                                    // offset 2 gives "-1.2" with the cursor at 3.
                                    cro = en.substring(0, cursorOffset).length() + value.length();
                                }
                            }

                        } else {
                            // no neg sign
                            if (cursorIndex == -1) {
                                // at end
                                en = oldNumber + value;
                                cro = en.length();
                            } else {
                                if (cursorOffset == 0) {
                                    // at start of number, prefix a zero to the number present: "N"->"0.N" crsorOffset at 2: 0.N
                                    en = "0" + value + oldNumber.substring(cursorOffset);
                                    // E.g. "5" with the cursor at 0 becomes "0.5" and the cursor
                                    // moves to 2, after "0.".
                                    cro = 2;
                                } else {
                                    en = oldNumber.substring(0, cursorOffset) + value + oldNumber.substring(cursorOffset);
                                    // E.g. "123" at offset 2 gives "12.3" with the cursor at 3.
                                    cro = en.substring(0, cursorOffset).length() + value.length();
                                }
                            }
                        }

                        tokens.remove(tokenIndex);
                        tokens.add(tokenIndex, new Token(en, 'S'));
                        setTokenSelection(tokenIndex, value);
                        if (cursorIndex != -1) {
                            cursorOffset = cro;
                        }
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'F') {
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        // When an 'S' token follows, the point goes to that number through
                        // insertDecimalPoint.
                        insertDecimalPoint(tokenIndex, value);

                        // xsquared, cubed, factorial can't use .
                    } else if (((Token)tokens.get(tokenIndex)).text.equals("X2") || ((Token)tokens.get(tokenIndex)).text.equals("X3") || ((Token)tokens.get(tokenIndex)).text.equals("X!") || ((Token)tokens.get(tokenIndex)).text.equals("%")) {
                        // insert an operator : "x"
                        tokens.add(tokenIndex + 1, new Token("x", 'O'));
                        // Here "0." is placed behind an inserted "x", so the new number multiplies
                        // the value before it.
                        tokens.add(tokenIndex + 2, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 2, "0" + value);
                    } else {
                        // insert "0." after the function
                        tokens.add(tokenIndex + 1, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 1, "0" + value);
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'O') {
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        insertDecimalPoint(tokenIndex, value);
                    } else {
                        String n = "0" + value;
                        tokens.add(tokenIndex + 1, new Token(n, 'S'));
                        setTokenSelection(tokenIndex + 1, n);
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'P') {
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        insertDecimalPoint(tokenIndex, value);
                    } else if (((Token)tokens.get(tokenIndex)).text.equals("(")) {
                        tokens.add(tokenIndex + 1, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 1, "0" + value);

                    } else if (((Token)tokens.get(tokenIndex)).text.equals(")")) {
                        // add x and then a number
                        tokens.add(tokenIndex + 1, new Token("x", 'O'));
                        // After a closing parenthesis a number is always joined by an "x"
                        // operator.
                        tokens.add(tokenIndex + 2, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 2, "0" + value);
                    }

                } else if (((Token)tokens.get(tokenIndex)).symbol == 'C') {
                    if (tokenIndex + 1 < tokens.size() && ((Token)tokens.get(tokenIndex + 1)).symbol == 'S') {
                        insertDecimalPoint(tokenIndex, value);

                    } else {
                        // add x and then a number
                        tokens.add(tokenIndex + 1, new Token("x", 'O'));
                        tokens.add(tokenIndex + 2, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 2, "0" + value);
                    }
                }
            }
            // Evaluation runs after every key, including ones that left the tokens unchanged.
            evaluate();

        } catch (Exception ex) {
            ex.printStackTrace();
            clearAll();
        }
    }
}
