package com.pelrobex.calculator;

import calc.display.Token;
import billing.CalculatorCallbacks;
import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity evaluates the token list in history for display and receives purchase updates
 * through CalculatorCallbacks.
 */
public class MainActivity extends Activity implements CalculatorCallbacks {

    /**
     * Only the value 1 makes evaluate2 rebuild expression and encodedExpression.
     */
    public int resultShown;
    public ArrayList history;
    public String expression = "";
    private String buttonLabel16;

    /**
     * This list is read by the same index as history to get postfix function texts such as X2, X3,
     * X!, % and XY.
     */
    public ArrayList tokens;

    private boolean pendingRefresh;
    private String billingToken;
    private String billingSku;

    public String encodedExpression;
    public final String encodedExpressionKey;
    public final String constantLabel;
    public final String errorMessage;
    public Integer tutorialShowed;
    String savedText;

    private int precision;
    int activeIndex;

    /**
     * This method does nothing when history is empty. It then rejects invalid adjacent pairs,
     * strips dangling tokens from the ends, inserts implicit "x" and "(", balances parentheses,
     * and optionally rebuilds the display strings. It then rewrites negation and either shows a
     * single token or evaluates the whole range.
     */
    public void evaluate2() {
        if (!history.isEmpty()) {
            boolean boolErr = false;
            for (int i = 0; i < history.size(); i++) {
                // Text is read from tokens at the same index as history, so tokens must have an
                // entry at every index read here. A first token whose text is X2, X3, X!, % or XY
                // has nothing on its left to apply to.
                if (i == 0 && ((Token) history.get(i)).symbol == 'F'
                        && (((Token) tokens.get(i)).text.equals("X2")
                        || ((Token) tokens.get(i)).text.equals("X3")
                        || ((Token) tokens.get(i)).text.equals("X!")
                        || ((Token) tokens.get(i)).text.equals("%")
                        || ((Token) tokens.get(i)).text.equals("XY"))) {
                    boolErr = true;
                    break;

                } else if (i + 1 < history.size()) {
                    // This rejects an adjacent pair where the left side has no usable right
                    // operand or the right side has no usable left operand. That covers a prefix
                    // function followed by a postfix function, an operator or ")"; an operator
                    // followed by a postfix function, another operator or ")"; and "(" followed by
                    // a postfix function or an operator. XY is in both the prefix and postfix
                    // lists. The last token is never the left side of a pair here; trailing
                    // leftovers are stripped later.
                    if ((((Token) history.get(i)).symbol == 'F'
                            && ((Token) history.get(i + 1)).symbol == 'F'
                            && (((Token) history.get(i)).text.equals("SIN")
                            || ((Token) history.get(i)).text.equals("COS")
                            || ((Token) history.get(i)).text.equals("TAN")
                            || ((Token) history.get(i)).text.equals("SINH")
                            || ((Token) history.get(i)).text.equals("COSH")
                            || ((Token) history.get(i)).text.equals("TANH")
                            || ((Token) history.get(i)).text.equals("1/X")
                            || ((Token) history.get(i)).text.equals("10X")
                            || ((Token) history.get(i)).text.equals("LN")
                            || ((Token) history.get(i)).text.equals("LOG10")
                            || ((Token) history.get(i)).text.equals("SIN-1")
                            || ((Token) history.get(i)).text.equals("COS-1")
                            || ((Token) history.get(i)).text.equals("TAN-1")
                            || ((Token) history.get(i)).text.equals("SINH-1")
                            || ((Token) history.get(i)).text.equals("COSH-1")
                            || ((Token) history.get(i)).text.equals("TANH-1")
                            || ((Token) history.get(i)).text.equals("RAD3")
                            || ((Token) history.get(i)).text.equals("RAD")
                            || ((Token) history.get(i)).text.equals("XY"))
                            && (((Token) tokens.get(i + 1)).text.equals("X2")
                            || ((Token) tokens.get(i + 1)).text.equals("X3")
                            || ((Token) tokens.get(i + 1)).text.equals("X!")
                            || ((Token) tokens.get(i + 1)).text.equals("%")
                            || ((Token) tokens.get(i + 1)).text.equals("XY")))
                            || (((Token) history.get(i)).symbol == 'F'
                            && ((Token) history.get(i + 1)).symbol == 'O'
                            && (((Token) history.get(i)).text.equals("SIN")
                            || ((Token) history.get(i)).text.equals("COS")
                            || ((Token) history.get(i)).text.equals("TAN")
                            || ((Token) history.get(i)).text.equals("SINH")
                            || ((Token) history.get(i)).text.equals("COSH")
                            || ((Token) history.get(i)).text.equals("TANH")
                            || ((Token) history.get(i)).text.equals("1/X")
                            || ((Token) history.get(i)).text.equals("10X")
                            || ((Token) history.get(i)).text.equals("LN")
                            || ((Token) history.get(i)).text.equals("LOG10")
                            || ((Token) history.get(i)).text.equals("SIN-1")
                            || ((Token) history.get(i)).text.equals("COS-1")
                            || ((Token) history.get(i)).text.equals("TAN-1")
                            || ((Token) history.get(i)).text.equals("SINH-1")
                            || ((Token) history.get(i)).text.equals("COSH-1")
                            || ((Token) history.get(i)).text.equals("TANH-1")
                            || ((Token) history.get(i)).text.equals("RAD3")
                            || ((Token) history.get(i)).text.equals("RAD")
                            || ((Token) history.get(i)).text.equals("XY")))
                            || (((Token) history.get(i)).symbol == 'F'
                            && ((Token) history.get(i + 1)).symbol == 'P'
                            && (((Token) history.get(i)).text.equals("SIN")
                            || ((Token) history.get(i)).text.equals("COS")
                            || ((Token) history.get(i)).text.equals("TAN")
                            || ((Token) history.get(i)).text.equals("SINH")
                            || ((Token) history.get(i)).text.equals("COSH")
                            || ((Token) history.get(i)).text.equals("TANH")
                            || ((Token) history.get(i)).text.equals("1/X")
                            || ((Token) history.get(i)).text.equals("10X")
                            || ((Token) history.get(i)).text.equals("LN")
                            || ((Token) history.get(i)).text.equals("LOG10")
                            || ((Token) history.get(i)).text.equals("SIN-1")
                            || ((Token) history.get(i)).text.equals("COS-1")
                            || ((Token) history.get(i)).text.equals("TAN-1")
                            || ((Token) history.get(i)).text.equals("SINH-1")
                            || ((Token) history.get(i)).text.equals("COSH-1")
                            || ((Token) history.get(i)).text.equals("TANH-1")
                            || ((Token) history.get(i)).text.equals("RAD3")
                            || ((Token) history.get(i)).text.equals("RAD")
                            || ((Token) history.get(i)).text.equals("XY"))
                            && ((Token) history.get(i + 1)).text.equals(")"))
                            || (((Token) history.get(i)).symbol == 'O'
                            && ((Token) history.get(i + 1)).symbol == 'F'
                            && (((Token) tokens.get(i + 1)).text.equals("X2")
                            || ((Token) tokens.get(i + 1)).text.equals("X3")
                            || ((Token) tokens.get(i + 1)).text.equals("X!")
                            || ((Token) tokens.get(i + 1)).text.equals("%")
                            || ((Token) tokens.get(i + 1)).text.equals("XY")))
                            || (((Token) history.get(i)).symbol == 'O'
                            && ((Token) history.get(i + 1)).symbol == 'O')
                            || (((Token) history.get(i)).symbol == 'O'
                            && ((Token) history.get(i + 1)).symbol == 'P'
                            && ((Token) history.get(i + 1)).text.equals(")"))
                            || (((Token) history.get(i)).symbol == 'P'
                            && ((Token) history.get(i + 1)).symbol == 'F'
                            && ((Token) history.get(i)).text.equals("(")
                            && (((Token) tokens.get(i + 1)).text.equals("X2")
                            || ((Token) tokens.get(i + 1)).text.equals("X3")
                            || ((Token) tokens.get(i + 1)).text.equals("X!")
                            || ((Token) tokens.get(i + 1)).text.equals("%")
                            || ((Token) tokens.get(i + 1)).text.equals("XY")))
                            || (((Token) history.get(i)).symbol == 'P'
                            && ((Token) history.get(i + 1)).symbol == 'O'
                            && ((Token) history.get(i)).text.equals("("))) {
                        boolErr = true;
                        break;
                    }
                }
            }
            // Any rejected pair replaces the whole history with one 'E' token holding the
            // localized error text. No stripping or insertion runs on this path.
            if (boolErr) {
                history.clear();
                history.add(new Token(getString(R.string.display_error), 'E'));
            } else {
                // strip leading operators and trailing incomplete tokens
                for (boolErr = false; !boolErr; ) {
                    // Each pass removes at most one token. A leading operator is checked first,
                    // then the last token. Only operators are dropped from the front. From the
                    // end, a "-" number, an operator, "(" or a prefix function are dropped one per
                    // pass. For example, 5 + SIN ( loses "(", then SIN, then "+", leaving 5.
                    if (history.size() >= 1) {
                        if (((Token) history.get(0)).symbol == 'O')
                            history.remove(0);
                        else if (((Token) history.get(history.size() - 1)).symbol == 'S'
                                && ((Token) history.get(history.size() - 1)).text
                                .equals("-"))
                            history.remove(history.size() - 1);
                        else if (((Token) history.get(history.size() - 1)).symbol == 'O')
                            history.remove(history.size() - 1);
                        else if (((Token) history.get(history.size() - 1)).symbol == 'P'
                                && ((Token) history.get(history.size() - 1)).text
                                .equals("("))
                            history.remove(history.size() - 1);
                        else if (((Token) history.get(history.size() - 1)).symbol == 'F'
                                && (((Token) history.get(history.size() - 1)).text
                                .equals("SIN")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("COS")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("TAN")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("SINH")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("COSH")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("TANH")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("1/X")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("10X")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("LN")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("LOG10")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("SIN-1")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("COS-1")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("TAN-1")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("SINH-1")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("COSH-1")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("TANH-1")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("RAD3")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("RAD")
                                || ((Token) history.get(history.size() - 1)).text
                                .equals("XY")))
                            history.remove(history.size() - 1);
                        else {
                            // From here boolErr serves only as the loop's stop flag. It is set
                            // once neither end of the list matches a removable token, so it no
                            // longer means an error.
                            boolErr = true;
                        }
                    } else {
                        // An emptied list ends the loop, and the method later returns without
                        // updating the display.
                        boolErr = true;
                    }
                }

                // count parentheses and insert implicit multiplications
                int intFirstOpenParenth = 0;
                // Despite their names, both variables hold totals of all "(" and ")" tokens in
                // history, not positions.
                int intLastClosedParanth = 0;
                // The bound is re-read on every pass because insertions grow the list. An "x"
                // inserted at i+1 is visited next as an 'O' token and skipped, and an inserted "("
                // is visited and counted.
                for (int i = 0; i <= history.size() - 1; i++) {
                    if (((Token) history.get(i)).symbol == 'P'
                            && ((Token) history.get(i)).text.equals("("))
                        intFirstOpenParenth += 1;
                    else if (((Token) history.get(i)).symbol == 'P'
                            && ((Token) history.get(i)).text.equals(")")) {
                        intLastClosedParanth += 1;

                        // A ")" followed by a number, a prefix function, "(" or a 'C' token gets
                        // an implicit multiply. For example, ( 2 ) 3 becomes ( 2 ) x 3.
                        if (i < history.size() - 1) {
                            if (((Token) history.get(i + 1)).symbol == 'S') {
                                history.add(i + 1, new Token("x", 'O'));
                            } else if (((Token) history.get(i + 1)).symbol == 'F') {

                                if (((Token) history.get(i + 1)).text.equals("SIN")
                                        || ((Token) history.get(i + 1)).text.equals("COS")
                                        || ((Token) history.get(i + 1)).text.equals("TAN")
                                        || ((Token) history.get(i + 1)).text.equals("SINH")
                                        || ((Token) history.get(i + 1)).text.equals("COSH")
                                        || ((Token) history.get(i + 1)).text.equals("TANH")
                                        || ((Token) history.get(i + 1)).text.equals("1/X")
                                        || ((Token) history.get(i + 1)).text.equals("10X")
                                        || ((Token) history.get(i + 1)).text.equals("LN")
                                        || ((Token) history.get(i + 1)).text.equals("LOG10")
                                        || ((Token) history.get(i + 1)).text.equals("SIN-1")
                                        || ((Token) history.get(i + 1)).text.equals("COS-1")
                                        || ((Token) history.get(i + 1)).text.equals("TAN-1")
                                        || ((Token) history.get(i + 1)).text.equals("SINH-1")
                                        || ((Token) history.get(i + 1)).text.equals("COSH-1")
                                        || ((Token) history.get(i + 1)).text.equals("TANH-1")
                                        || ((Token) history.get(i + 1)).text.equals("RAD3")
                                        || ((Token) history.get(i + 1)).text.equals("RAD")) {
                                    history.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (((Token) history.get(i + 1)).symbol == 'P') {
                                if (((Token) history.get(i + 1)).text.equals("(")) {
                                    history.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (((Token) history.get(i + 1)).symbol == 'C') {
                                history.add(i + 1, new Token("x", 'O'));
                            }
                        }
                    } else if (((Token) history.get(i)).symbol == 'S') {
                        // A number at the end, or a "-" number, gets no "x". The "-" stays next to
                        // what follows until the negation rewrite turns it into -1 x.
                        if (i >= history.size() - 1
                                || ((Token) history.get(i)).text.equals("-"))
                            continue;
                        // Two adjacent number tokens are multiplied. A number before a prefix
                        // function, "(" or a 'C' token is handled the same way.
                        if (((Token) history.get(i + 1)).symbol == 'S') {
                            history.add(i + 1, new Token("x", 'O'));
                        } else if (((Token) history.get(i + 1)).symbol == 'F') {
                            if (((Token) history.get(i + 1)).text.equals("SIN")
                                    || ((Token) history.get(i + 1)).text.equals("COS")
                                    || ((Token) history.get(i + 1)).text.equals("TAN")
                                    || ((Token) history.get(i + 1)).text.equals("SINH")
                                    || ((Token) history.get(i + 1)).text.equals("COSH")
                                    || ((Token) history.get(i + 1)).text.equals("TANH")
                                    || ((Token) history.get(i + 1)).text.equals("1/X")
                                    || ((Token) history.get(i + 1)).text.equals("10X")
                                    || ((Token) history.get(i + 1)).text.equals("LN")
                                    || ((Token) history.get(i + 1)).text.equals("LOG10")
                                    || ((Token) history.get(i + 1)).text.equals("SIN-1")
                                    || ((Token) history.get(i + 1)).text.equals("COS-1")
                                    || ((Token) history.get(i + 1)).text.equals("TAN-1")
                                    || ((Token) history.get(i + 1)).text.equals("SINH-1")
                                    || ((Token) history.get(i + 1)).text.equals("COSH-1")
                                    || ((Token) history.get(i + 1)).text.equals("TANH-1")
                                    || ((Token) history.get(i + 1)).text.equals("RAD3")
                                    || ((Token) history.get(i + 1)).text.equals("RAD")) {
                                history.add(i + 1, new Token("x", 'O'));
                            }
                        } else if (((Token) history.get(i + 1)).symbol == 'P') {
                            if (((Token) history.get(i + 1)).text.equals("(")) {
                                history.add(i + 1, new Token("x", 'O'));
                            }
                        } else if (((Token) history.get(i + 1)).symbol == 'C') {
                            history.add(i + 1, new Token("x", 'O'));
                        }
                    } else if (((Token) history.get(i)).symbol == 'F') {
                        if (i < history.size() - 1) {
                            // The postfix check reads tokens at index i. X2, X3, X! or % followed
                            // by a number yields, for example, X2 x 3.
                            if (((Token) history.get(i + 1)).symbol == 'S'
                                    && (((Token) tokens.get(i)).text.equals("X2")
                                    || ((Token) tokens.get(i)).text.equals("X3")
                                    || ((Token) tokens.get(i)).text.equals("X!")
                                    || ((Token) tokens.get(i)).text.equals("%"))) {
                                history.add(i + 1, new Token("x", 'O'));
                            } else {
                                // A function followed directly by a prefix function gets "("
                                // instead of "x", so the second function becomes its argument. The
                                // loop then reaches the inserted "(" and counts it, so the
                                // balancing step appends the matching ")". For example, SIN COS 30
                                // ends as SIN ( COS 30 ).
                                if ((((Token) history.get(i)).text.equals("SIN")
                                        || ((Token) history.get(i)).text.equals("COS")
                                        || ((Token) history.get(i)).text.equals("TAN")
                                        || ((Token) history.get(i)).text.equals("SINH")
                                        || ((Token) history.get(i)).text.equals("COSH")
                                        || ((Token) history.get(i)).text.equals("TANH")
                                        || ((Token) history.get(i)).text.equals("1/X")
                                        || ((Token) history.get(i)).text.equals("10X")
                                        || ((Token) history.get(i)).text.equals("LN")
                                        || ((Token) history.get(i)).text.equals("LOG10")
                                        || ((Token) history.get(i)).text.equals("SIN-1")
                                        || ((Token) history.get(i)).text.equals("COS-1")
                                        || ((Token) history.get(i)).text.equals("TAN-1")
                                        || ((Token) history.get(i)).text.equals("SINH-1")
                                        || ((Token) history.get(i)).text.equals("COSH-1")
                                        || ((Token) history.get(i)).text.equals("TANH-1")
                                        || ((Token) history.get(i)).text.equals("RAD3")
                                        || ((Token) history.get(i)).text.equals("RAD")
                                        || ((Token) history.get(i)).text.equals("XY"))
                                        && ((Token) history.get(i + 1)).symbol == 'F'
                                        && (((Token) history.get(i + 1)).text.equals("SIN")
                                        || ((Token) history.get(i + 1)).text.equals("COS")
                                        || ((Token) history.get(i + 1)).text.equals("TAN")
                                        || ((Token) history.get(i + 1)).text.equals("SINH")
                                        || ((Token) history.get(i + 1)).text.equals("COSH")
                                        || ((Token) history.get(i + 1)).text.equals("TANH")
                                        || ((Token) history.get(i + 1)).text.equals("1/X")
                                        || ((Token) history.get(i + 1)).text.equals("10X")
                                        || ((Token) history.get(i + 1)).text.equals("LN")
                                        || ((Token) history.get(i + 1)).text.equals("LOG10")
                                        || ((Token) history.get(i + 1)).text.equals("SIN-1")
                                        || ((Token) history.get(i + 1)).text.equals("COS-1")
                                        || ((Token) history.get(i + 1)).text.equals("TAN-1")
                                        || ((Token) history.get(i + 1)).text.equals("SINH-1")
                                        || ((Token) history.get(i + 1)).text.equals("COSH-1")
                                        || ((Token) history.get(i + 1)).text.equals("TANH-1")
                                        || ((Token) history.get(i + 1)).text.equals("RAD3")
                                        || ((Token) history.get(i + 1)).text.equals("RAD"))) {
                                    history.add(i + 1, new Token("(", 'P'));
                                } else if (((Token) history.get(i + 1)).symbol == 'F'
                                        && (((Token) history.get(i + 1)).text.equals("SIN")
                                        || ((Token) history.get(i + 1)).text.equals("COS")
                                        || ((Token) history.get(i + 1)).text.equals("TAN")
                                        || ((Token) history.get(i + 1)).text.equals("SINH")
                                        || ((Token) history.get(i + 1)).text.equals("COSH")
                                        || ((Token) history.get(i + 1)).text.equals("TANH")
                                        || ((Token) history.get(i + 1)).text.equals("1/X")
                                        || ((Token) history.get(i + 1)).text.equals("10X")
                                        || ((Token) history.get(i + 1)).text.equals("LN")
                                        || ((Token) history.get(i + 1)).text.equals("LOG10")
                                        || ((Token) history.get(i + 1)).text.equals("SIN-1")
                                        || ((Token) history.get(i + 1)).text.equals("COS-1")
                                        || ((Token) history.get(i + 1)).text.equals("TAN-1")
                                        || ((Token) history.get(i + 1)).text.equals("SINH-1")
                                        || ((Token) history.get(i + 1)).text.equals("COSH-1")
                                        || ((Token) history.get(i + 1)).text.equals("TANH-1")
                                        || ((Token) history.get(i + 1)).text.equals("RAD3")
                                        || ((Token) history.get(i + 1)).text.equals("RAD"))) {
                                    // A function not in the prefix list, such as a postfix one,
                                    // followed by a prefix function gets "x" rather than "(".
                                    history.add(i + 1, new Token("x", 'O'));
                                } else if (((Token) history.get(i + 1)).symbol == 'P'
                                        && ((Token) history.get(i + 1)).text.equals("(")
                                        && (((Token) tokens.get(i)).text.equals("X2")
                                        || ((Token) tokens.get(i)).text.equals("X3")
                                        || ((Token) tokens.get(i)).text.equals("X!")
                                        || ((Token) tokens.get(i)).text.equals("%"))) {
                                    // A postfix result followed by "(" is multiplied, as in X2 x (
                                    // ... ).
                                    history.add(i + 1, new Token("x", 'O'));
                                } else if (((Token) history.get(i + 1)).symbol == 'C'
                                        && (((Token) tokens.get(i)).text.equals("X2")
                                        || ((Token) tokens.get(i)).text.equals("X3")
                                        || ((Token) tokens.get(i)).text.equals("X!")
                                        || ((Token) tokens.get(i)).text.equals("%"))) {
                                    history.add(i + 1, new Token("x", 'O'));
                                }
                            }
                        }
                    } else if (((Token) history.get(i)).symbol == 'C') {
                        // A 'C' token follows the same rules as ")": a number, prefix function,
                        // "(" or another 'C' after it gets "x".
                        if (i < history.size() - 1) {
                            if (((Token) history.get(i + 1)).symbol == 'S') {
                                history.add(i + 1, new Token("x", 'O'));
                            } else if (((Token) history.get(i + 1)).symbol == 'F') {

                                if (((Token) history.get(i + 1)).text.equals("SIN")
                                        || ((Token) history.get(i + 1)).text.equals("COS")
                                        || ((Token) history.get(i + 1)).text.equals("TAN")
                                        || ((Token) history.get(i + 1)).text.equals("SINH")
                                        || ((Token) history.get(i + 1)).text.equals("COSH")
                                        || ((Token) history.get(i + 1)).text.equals("TANH")
                                        || ((Token) history.get(i + 1)).text.equals("1/X")
                                        || ((Token) history.get(i + 1)).text.equals("10X")
                                        || ((Token) history.get(i + 1)).text.equals("LN")
                                        || ((Token) history.get(i + 1)).text.equals("LOG10")
                                        || ((Token) history.get(i + 1)).text.equals("SIN-1")
                                        || ((Token) history.get(i + 1)).text.equals("COS-1")
                                        || ((Token) history.get(i + 1)).text.equals("TAN-1")
                                        || ((Token) history.get(i + 1)).text.equals("SINH-1")
                                        || ((Token) history.get(i + 1)).text.equals("COSH-1")
                                        || ((Token) history.get(i + 1)).text.equals("TANH-1")
                                        || ((Token) history.get(i + 1)).text.equals("RAD3")
                                        || ((Token) history.get(i + 1)).text.equals("RAD")) {
                                    history.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (((Token) history.get(i + 1)).symbol == 'P') {
                                if (((Token) history.get(i + 1)).text.equals("(")) {
                                    history.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (((Token) history.get(i + 1)).symbol == 'C') {
                                history.add(i + 1, new Token("x", 'O'));
                            }
                        }
                    }
                }

                // balance unmatched parentheses
                if (intFirstOpenParenth > 0 && intLastClosedParanth < intFirstOpenParenth) {
                    // Surplus "(" tokens are closed at the end. With 3 open and 1 closed, two ")"
                    // are appended.
                    for (int i = 1; i <= intFirstOpenParenth - intLastClosedParanth; i++) {
                        history.add(new Token(")", 'P'));
                    }
                } else if (intLastClosedParanth > 0 && intLastClosedParanth > intFirstOpenParenth) {
                    // Surplus ")" tokens are matched by "(" inserted at the front. For example, 2
                    // + 3 ) becomes ( 2 + 3 ).
                    for (int i = 1; i <= intLastClosedParanth - intFirstOpenParenth; i++) {
                        history.add(0, new Token("(", 'P'));
                    }
                }

                // Display strings are rebuilt only when resultShown is 1 and the list is not
                // empty. This runs after implicit "x" and balancing but before the negation
                // rewrite below, so expression and encodedExpression still hold "-" and "-." as
                // entered.
                if (resultShown == 1 && history.size() >= 1) {
                    encodedExpression = "";
                    expression = "";
                    for (int i = 0; i <= history.size() - 1; i++) {
                        if (((Token) history.get(i)).symbol == 'S') {
                            // Numbers starting with "@" go through formatDisplay with argument 2;
                            // all other numbers go through formatNumber.
                            if (((Token) history.get(i)).text.startsWith("@"))
                                expression = expression.concat(formatDisplay(
                                        ((Token) history.get(i)).text, 2));
                            else
                                expression = expression.concat(formatNumber(
                                        ((Token) history.get(i)).text));

                        } else if (((Token) history.get(i)).symbol == 'O')
                            expression = expression.concat(" "
                                    + ((Token) history.get(i)).text + " ");
                        else if (((Token) history.get(i)).symbol == 'F') {

                            expression = expression
                                    .concat(expressionFor(((Token) history.get(i)).text));
                        } else if (((Token) history.get(i)).symbol == 'C') {
                            expression = expression
                                    .concat(expressionFor(((Token) history.get(i)).text));
                        } else if (((Token) history.get(i)).symbol == 'P') {
                            expression = expression
                                    .concat(expressionFor(((Token) history.get(i)).text));
                        }
                        // Every token is encoded, whatever its symbol, as symbol, "*", text, "#".
                        // For example, 5 then + gives "S*5#O*+#".
                        encodedExpression = encodedExpression.concat(((Token) history
                                .get(i)).symbol
                                + "*"
                                + ((Token) history.get(i)).text
                                + "#");
                    }

                    // An expression that builds to nothing is shown as "0" rather than left blank.
                    if (expression.equals(""))
                        expression = "0";
                }

                // turn a leading minus into -1 x and a bare "-." into -0
                try {
                    // A "-" number token followed by anything becomes "-1" then "x". For example,
                    // "-" SIN 30 becomes -1 x SIN 30. The inserted "x" is visited next and
                    // skipped. A "-" at the very end is left alone, though the stripping step
                    // already removes it. "-." becomes "-0".
                    for (int i = 0; i <= history.size() - 1; i++) {
                        if (((Token) history.get(i)).symbol == 'S'
                                && ((Token) history.get(i)).text.equals("-")) {
                            if (i < history.size() - 1) {
                                history.remove(i);
                                history.add(i, new Token("-1", 'S'));
                                history.add(i + 1, new Token("x", 'O'));
                            }
                        } else if (((Token) history.get(i)).symbol == 'S'
                                && ((Token) history.get(i)).text.equals("-.")) {

                            history.remove(i);
                            history.add(i, new Token("-0", 'S'));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stripping can remove every token. Nothing is evaluated or displayed in that case.
            if (history.size() == 0) {
                return;
            }
            // A single token is shown without calling evaluateRange. This includes the error token
            // set above. A lone number whose text starts with "E" or "e" is also turned into the
            // error token.
            if (history.size() == 1) {
                if (((Token) history.get(0)).symbol == 'S'
                        && ((Token) history.get(0)).text.toUpperCase().startsWith("E")) {
                    history.clear();
                    history.add(new Token(getString(R.string.display_error), 'E'));
                }
                updateDisplay();
                return;
            }
            // Both bounds are inclusive, so the whole list from 0 to size - 1 is evaluated.
            evaluateRange(0, history.size() - 1);

            updateDisplay();
        }
    }

    /**
     * A null billingResult is ignored entirely.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List purchases) {
        if (billingResult != null) {
            try {
                // Purchases are processed only when b() returns 0 and the list is non-null. When
                // b() returns 1 the no-ads flag is cleared. Any other value, or a null
                // billingResult, changes nothing.
                if (billingResult.b() == 0 && purchases != null) {
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        if (purchase != null) {
                            // If a purchase lists "calc_noads" and verifySignature fails on its
                            // a() and e() values, the no-ads flag is cleared and the method
                            // returns. That purchase and every later one in the list then never
                            // reach handlePurchase.
                            List skuList = purchase.b();

                            for (int i = 0; i < skuList.size(); i++) {
                                if ("calc_noads".equals(skuList.get(i))
                                        && !verifySignature(purchase.a(), purchase.e())) {
                                    clearNoAdsFlag();
                                    return;
                                }
                            }
                        }
                        // Purchases reach handlePurchase one at a time in list order, each after
                        // its own signature check.
                        handlePurchase(purchase);
                    }
                } else if (billingResult.b() == 1) {
                    clearNoAdsFlag();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
