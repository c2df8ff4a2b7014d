package calc.display;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * The RaiseScaleSpan class is used to raise and scale a piece of text.
 */
public class RaiseScaleSpan extends MetricAffectingSpan {
    private final float sizeFactor;
    private final float ascentFactor;

    /**
     * Constructs a new RaiseScaleSpan with the specified ascent factor and size factor.
     *
     * @param ascentFactor The factor by which the baseline of the text is raised.
     * @param sizeFactor   The factor by which the size of the text is scaled.
     */
    public RaiseScaleSpan(float ascentFactor, float sizeFactor) {
        this.sizeFactor = sizeFactor;
        this.ascentFactor = ascentFactor;
    }

    /**
     * Updates the draw state of the TextPaint based on the specified ascent factor and size factor.
     *
     * @param textPaint The TextPaint to update.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        // ascent() is negative, so the text moves up. The shift is taken before the size shrinks.
        // With an ascent of -40, a 0.5 factor shifts 20 px up, and size 30 becomes 21.
        textPaint.baselineShift += (int) (textPaint.ascent() * ascentFactor);
        textPaint.setTextSize(textPaint.getTextSize() * sizeFactor);
    }

    /**
     * Updates the measure state of the TextPaint based on the specified ascent factor and size factor.
     *
     * @param textPaint The TextPaint to update.
     */
    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // This must match updateDrawState so line height accounts for the raised text.
        textPaint.baselineShift += (int) (textPaint.ascent() * ascentFactor);
        textPaint.setTextSize(textPaint.getTextSize() * sizeFactor);
    }
}
