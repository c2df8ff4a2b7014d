/*
 * Groups styling attributes under four headings named digit, operator, function and equals, each
 * with a background drawable, text size, typeface and colour, plus a history background. Each
 * attribute is read through a plain getter. A new instance starts with null drawables and
 * typefaces and with zero sizes and colours.
 */
package app.theme;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class StyleSet {

    /**
     * Each group has four fields in the same order: background, size, font and colour.
     */
    private ColorDrawable digitBackground;
    private float digitSize;
    private Typeface digitFont;
    private int digitColor;
    /**
     * The history background stands alone, with no size, font or colour beside it.
     */
    private ColorDrawable historyBackground;
    private ColorDrawable operatorBackground;
    private float operatorSize;
    private Typeface operatorFont;
    private int operatorColor;
    private ColorDrawable functionBackground;
    private float functionSize;
    private Typeface functionFont;
    private int functionColor;
    private ColorDrawable equalsBackground;
    private float equalsSize;
    private Typeface equalsFont;
    private int equalsColor;

    public ColorDrawable getDigitBackground() {
        return this.digitBackground;
    }

    public float getDigitSize() {
        return this.digitSize;
    }

    public Typeface getDigitFont() {
        return this.digitFont;
    }

    public int getDigitColor() {
        return this.digitColor;
    }

    public ColorDrawable getHistoryBackground() {
        return this.historyBackground;
    }

    public ColorDrawable getOperatorBackground() {
        return this.operatorBackground;
    }

    public float getOperatorSize() {
        return this.operatorSize;
    }

    public Typeface getOperatorFont() {
        return this.operatorFont;
    }

    public int getOperatorColor() {
        return this.operatorColor;
    }

    public ColorDrawable getFunctionBackground() {
        return this.functionBackground;
    }

    public float getFunctionSize() {
        return this.functionSize;
    }

    public Typeface getFunctionFont() {
        return this.functionFont;
    }

    public int getFunctionColor() {
        return this.functionColor;
    }

    public ColorDrawable getEqualsBackground() {
        return this.equalsBackground;
    }

    public float getEqualsSize() {
        return this.equalsSize;
    }

    public Typeface getEqualsFont() {
        return this.equalsFont;
    }

    public int getEqualsColor() {
        return this.equalsColor;
    }

    public static class StyleHolder {
        /**
         * Created once per holder, so every getStyle call on the same holder returns the same
         * object and all its callers share it.
         */
        private StyleSet style = new StyleSet();

        public StyleSet getStyle() {
            return this.style;
        }
    }
}
