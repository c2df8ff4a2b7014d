package calc.display;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * This class is used to lower text below the baseline and scale its size.
 */
public class LowerScaleSpan extends MetricAffectingSpan {
    private final float scaleFactor;

    /**
     * Constructor for the LowerScaleSpan class.
     * @param scaleFactor The factor by which the text size is scaled; it also sets how far the text is lowered.
     */
    public LowerScaleSpan(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Updates the draw state of the text paint with the new lower scale.
     * @param textPaint The TextPaint object to be updated.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        // descent() is positive, so the text moves down. The shift is taken before the size
        // shrinks. With 0.7 and a descent of 10, the shift is 11 px.
        textPaint.baselineShift += (int)(textPaint.descent()*(scaleFactor+0.4));
        textPaint.setTextSize(textPaint.getTextSize() * scaleFactor);
    }

    /**
     * Updates the measure state of the text paint with the new lower scale.
     * @param textPaint The TextPaint object to be updated.
     */
    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // This must match updateDrawState so layout reserves room for the lowered text.
        textPaint.baselineShift += (int)(textPaint.descent()*(scaleFactor+0.4));
        textPaint.setTextSize(textPaint.getTextSize() * scaleFactor);
    }
}
