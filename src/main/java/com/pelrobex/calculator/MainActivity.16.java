package com.pelrobex.calculator;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import calc.CalculatorCallbacks;
import com.google.android.gms.ads.rewarded.RewardedAd;
import calc.display.AdController;
import calc.display.LowerScaleSpan;
import calc.display.RaiseScaleSpan;

/**
 * Activity that sizes the calculator display and keypad from measured views and formats number
 * strings with configurable separators.
 */
public class MainActivity extends Activity implements CalculatorCallbacks {

    int activeIndex;
    public AdController adBanner;
    /**
     * Inserted by formatNumber between digit groups; it must be exactly one character for the
     * position arithmetic there.
     */
    public String groupSeparator;
    /**
     * Replaces "." in formatNumber output; any length works.
     */
    public String decimalSeparator;
    public final String encodedExpressionKey;

    public Spannable displayText2;

    /**
     * hasUserInput gates adjustLayout, which resets it.
     */
    private boolean hasUserInput, adPending, pendingRefresh;

    private String adUnitName, buttonLabel1, buttonLabel2, buttonLabel3, buttonLabel4,
            billingToken, billingSku, buttonLabel7, buttonLabel8, buttonLabel9, buttonLabel10, buttonLabel11,
            buttonLabel12, buttonLabel13, buttonLabel14, log10Label, buttonLabel16, buttonLabel17, piLabel,
            buttonLabel20;

    private RewardedAd rewardedAd;

    /**
     * Set to 1 or 2 when adjustLayout detects orientation; it stays 0 until then, and at 0
     * adjustLayout sizes nothing.
     */
    public int adMode;

    /**
     * Sizes the display and keypad from measured views, choosing the portrait or landscape rules
     * by adMode. It must run after layout, because before that getHeight() is 0: every text size
     * comes out as -1 and portrait key widths as -6.
     */
    public void adjustLayout(boolean useAltColoring) {
        try {
            // The flag is cleared before any work, so a pass that throws part way is not retried
            // until hasUserInput is true again.
            if (hasUserInput) {
                hasUserInput = false;
                DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                // Narrowed below to the main layout's width when that is smaller than the screen.
                int windowDestWidth = metrics.widthPixels;

                // 1 = portrait, 2 = landscape
                try {
                    // A square layout counts as portrait. If this lookup yields null, adMode keeps
                    // its previous value and windowDestWidth stays the full screen width.
                    View mainLayout = findViewById(2131362112);
                    windowDestWidth = Math.min(windowDestWidth, mainLayout.getWidth());
                    int newMode;
                    if (mainLayout.getWidth() > mainLayout.getHeight()) {
                        newMode = 2;
                    } else {
                        newMode = 1;
                    }
                    if (newMode != adMode) {
                        adMode = newMode;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }

                // adMode starts at 0, so if the first orientation check fails neither branch runs
                // and nothing is resized.
                if (adMode == 1) {
                    TextView display_main = (TextView) findViewById(2131362480);
                    TextView display_secondary = (TextView) findViewById(2131362461);
                    TextView display_tertiary = (TextView) findViewById(2131362466);

                    // setTextSize(float) takes sp, so the pixel height is divided by
                    // scaledDensity. The display text gets 80% of its view height less 1sp: a
                    // 100px view at scaledDensity 2.5 gives 100*0.8/2.5-1 = 31sp.
                    float display_f = display_main.getHeight() * 0.8F / metrics.scaledDensity - 1.0F; //account for DPI
                    display_secondary.setTextSize(display_f);
                    display_tertiary.setTextSize(display_f);
                    display_main.setTextSize(display_f);

                    fitDisplayText();
                    fitHistoryText();

                    // Heights come from the last completed layout; the text sizes set here do not
                    // change them until the next pass. This one key's height sets the digit keys
                    // at 60% and the larger keys at 70%.
                    float f = ((Button) findViewById(2131361803)).getHeight();
                    float scaledDensity = metrics.scaledDensity;
                    float buttonTextSize = 0.6F * f / scaledDensity - 1.0F;
                    float buttonTextSizeBig = f * 0.7F / scaledDensity - 1.0F;

                    ((Button) findViewById(2131361794)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361798)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361799)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361800)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361801)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361802)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361803)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361804)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131362069)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361793)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361855)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361813)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361812)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131361844)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131361854)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131361843)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131362072)).setTextSize(buttonTextSizeBig);

                    // ### setup dynamic layout here
                    int height = ((Button) findViewById(2131361823)).getHeight();
                    // Half the height of this reference key, in sp.
                    float lcTxtSize = height * 0.5F / metrics.scaledDensity - 1.0F;

                    int hDelta = 6;
                    // Portrait key widths come from the available width, not from measured keys:
                    // two thirds of it, divided by five, less 6px. At 1080px that gives 720, then
                    // 138px, and operator keys get 138*45/100 + 138 = 62 + 138 = 200px. Integer
                    // division truncates at each step.
                    int usableHeight = windowDestWidth * 4 / 6;
                    int spacingAdjustment = usableHeight / 5 - hDelta;
                    int opButtonWidth = spacingAdjustment * 45 / 100;
                    opButtonWidth += spacingAdjustment;
                    // Widths are written straight into LayoutParams, which does not schedule a
                    // layout by itself; the single requestLayout() after all assignments applies
                    // them.
                    float controlButtonSize = fitButtonTextSize(spacingAdjustment, height, metrics.scaledDensity);

                    ((Button) findViewById(2131362091)).setTextSize(lcTxtSize);
                    ((Button) findViewById(2131361823)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361832)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361829)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361826)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361851)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361856)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361845)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361869)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362088)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361817)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361863)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362070)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362086)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361875)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361872)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361795)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362082)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362079)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361848)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361814)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361820)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361865)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361805)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361867)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361864)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362071)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131362087)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361866)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361806)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361868)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361857)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361807)).setTextSize(controlButtonSize);

                    ((Button) findViewById(2131361823)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361832)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361829)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361826)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361851)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361856)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361857)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361845)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361869)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131362088)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361817)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361875)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361872)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361795)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131362082)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131362079)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361848)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361814)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361820)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(2131361807)).getLayoutParams().width = spacingAdjustment;

                    ((Button) findViewById(2131361863)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131362070)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131362086)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361865)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361805)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361867)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361864)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131362071)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131362087)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361866)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361806)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(2131361868)).getLayoutParams().width = opButtonWidth;

                    ((Button) findViewById(2131361864)).requestLayout();

                    // set button labels
                    ((Button) findViewById(2131361832)).setText(getButtonLabel(buttonLabel1));
                    ((Button) findViewById(2131361829)).setText(getButtonLabel(buttonLabel2));
                    ((Button) findViewById(2131362082)).setText(getButtonLabel(buttonLabel3));
                    ((Button) findViewById(2131362079)).setText(getButtonLabel(buttonLabel4));
                    ((Button) findViewById(2131361856)).setText(getButtonLabel(billingToken));
                    ((Button) findViewById(2131361823)).setText(getButtonLabel(billingSku));
                    ((Button) findViewById(2131361826)).setText(getButtonLabel(buttonLabel7));
                    ((Button) findViewById(2131361851)).setText(getButtonLabel(buttonLabel8));
                    ((Button) findViewById(2131362088)).setText(getButtonLabel(buttonLabel9));
                    ((Button) findViewById(2131361869)).setText(getButtonLabel(buttonLabel10));
                    ((Button) findViewById(2131361857)).setText(getButtonLabel(buttonLabel11));
                    ((Button) findViewById(2131361845)).setText(getButtonLabel(buttonLabel12));
                    ((Button) findViewById(2131361875)).setText(getButtonLabel(buttonLabel13));
                    ((Button) findViewById(2131361817)).setText(getButtonLabel(buttonLabel14));
                    ((Button) findViewById(2131361820)).setText(getButtonLabel(log10Label));
                    ((Button) findViewById(2131361872)).setText(getButtonLabel(buttonLabel16));
                    ((Button) findViewById(2131361795)).setText(getButtonLabel(buttonLabel17));
                    ((Button) findViewById(2131361848)).setText(getButtonLabel(piLabel));
                    ((Button) findViewById(2131361814)).setText(getButtonLabel(adUnitName));
                    ((Button) findViewById(2131361807)).setText(getButtonLabel(buttonLabel20));

                    //set spans here
                    try {
                        // These six buttons never go through getButtonLabel; they always show the
                        // resource text with a span.
                        String txt = getString(2131689548);
                        Spannable logErrCurveSpan = new SpannableString(txt);
                        // Each span covers the first "-1" in the resource string. If a string
                        // lacks it, indexOf returns -1 and setSpan throws. The catch below then
                        // leaves this button and every later one in the block with its previous
                        // text. SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start
                        // take on the span.
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361864)).setText(logErrCurveSpan);

                        txt = getString(2131689528);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131362071)).setText(logErrCurveSpan);

                        txt = getString(2131689552);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131362087)).setText(logErrCurveSpan);

                        txt = getString(2131689550);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361866)).setText(logErrCurveSpan);

                        txt = getString(2131689530);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361806)).setText(logErrCurveSpan);

                        txt = getString(2131689554);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361868)).setText(logErrCurveSpan);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (adMode == 2) {
                    TextView display_main = (TextView) findViewById(2131362480);
                    TextView display_secondary = (TextView) findViewById(2131362461);
                    TextView display_tertiary = (TextView) findViewById(2131362466);

                    float display_f = display_main.getHeight() * 0.8F / metrics.scaledDensity - 1.0F; //account for DPI
                    display_secondary.setTextSize(display_f);
                    display_tertiary.setTextSize(display_f);
                    display_main.setTextSize(display_f);

                    float f = ((Button) findViewById(2131361803)).getHeight();
                    float scaledDensity = metrics.scaledDensity;
                    float buttonTextSize = 0.65F * f / scaledDensity - 1.0F;
                    float buttonTextSizeBig = 0.75F * f / scaledDensity - 1.0F;
                    // Only landscape reads useAltColoring. Here it lowers this size from 60% to
                    // 50% of the key height, and one key below gets this size instead of
                    // buttonTextSize.
                    float controlButtonSize = (!useAltColoring ? f * 0.6F : f * 0.5F) / scaledDensity - 1.0F;

                    ((Button) findViewById(2131361794)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361798)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361799)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361800)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361801)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361802)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361803)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361804)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131362069)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361793)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361855)).setTextSize(controlButtonSize);
                    ((Button) findViewById(2131361813)).setTextSize(buttonTextSize);
                    ((Button) findViewById(2131361812)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131361844)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131361854)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131361843)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(2131362072)).setTextSize(buttonTextSizeBig);

                    // ### setup dynamic layout here
                    View referenceButton = (Button) findViewById(2131361832);
                    // Landscape keys are sized from the smaller side of one measured key. No
                    // widths are changed, so the layout's own widths stand.
                    int spacingAdjustment = Math.min(referenceButton.getHeight(), referenceButton.getWidth());
                    float opButtonSize;
                    float smallerButtonSize;
                    // A 120px reference at scaledDensity 3 gives 23sp and 19sp, or 21sp and 17sp
                    // with useAltColoring.
                    if (!useAltColoring) {
                        opButtonSize = 0.6F * spacingAdjustment / scaledDensity - 1.0F;
                        smallerButtonSize = spacingAdjustment * 0.5F / scaledDensity - 1.0F;
                    } else {
                        opButtonSize = 0.55F * spacingAdjustment / scaledDensity - 1.0F;
                        smallerButtonSize = spacingAdjustment * 0.45F / scaledDensity - 1.0F;
                    }

                    ((Button) findViewById(2131362091)).setTextSize(opButtonSize);
                    ((Button) findViewById(2131361823)).setTextSize(opButtonSize);
                    ((Button) findViewById(2131361832)).setTextSize(opButtonSize);
                    ((Button) findViewById(2131361829)).setTextSize(opButtonSize);
                    ((Button) findViewById(2131361826)).setTextSize(opButtonSize);
                    ((Button) findViewById(2131361851)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361856)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361845)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361869)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362088)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361817)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361863)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362070)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362086)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361875)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361872)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361795)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362082)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362079)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361848)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361814)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361820)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361865)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361805)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361867)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361864)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362071)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131362087)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361866)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361806)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361868)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361857)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(2131361807)).setTextSize(smallerButtonSize);

                    //set spans here
                    try {
                        // These labels replace the getButtonLabel text that portrait puts on the
                        // same buttons. Each span marks only the first occurrence of its
                        // character, so any earlier copy of that character in the string takes the
                        // span. The six "-1" labels follow in the same try, so a failure here
                        // leaves them unset too.
                        String txt = getString(2131689546);
                        Spannable logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("3"), txt.indexOf("3") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361857)).setText(logErrCurveSpan);

                        txt = getString(2131689555);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("2"), txt.indexOf("2") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361869)).setText(logErrCurveSpan);

                        txt = getString(2131689556);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("3"), txt.indexOf("3") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361872)).setText(logErrCurveSpan);

                        txt = getString(2131689558);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("y"), txt.indexOf("y") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131362088)).setText(logErrCurveSpan);

                        txt = getString(2131689511);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("x"), txt.indexOf("x") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361795)).setText(logErrCurveSpan);

                        txt = getString(2131689537);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new LowerScaleSpan(0.6F),
                                txt.indexOf("10"), txt.indexOf("10") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361820)).setText(logErrCurveSpan);

                        txt = getString(2131689548);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361864)).setText(logErrCurveSpan);

                        txt = getString(2131689528);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131362071)).setText(logErrCurveSpan);

                        txt = getString(2131689552);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131362087)).setText(logErrCurveSpan);

                        txt = getString(2131689550);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361866)).setText(logErrCurveSpan);

                        txt = getString(2131689530);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361806)).setText(logErrCurveSpan);

                        txt = getString(2131689554);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(2131361868)).setText(logErrCurveSpan);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ae) {
            // Sizes applied before a failure stay; later ones in the same pass are skipped.
            ae.printStackTrace();
        }
    }

    /**
     * Groups the integer part of a plain or exponent-form number string with groupSeparator and
     * replaces its first "." with decimalSeparator. The input is expected to use "." as its
     * decimal point.
     */
    public String formatNumber(String preDotText) {
        try {
            String transform = "";
            // Empty input returns "". A null input throws on equals(), which is caught below, so
            // null is returned.
            if (!preDotText.equals("")) {
                if (preDotText.contains(".")) {
                    // With both a dot and an exponent, only the part before the dot is grouped and
                    // the exponent stays in the fraction. "1234.5E3" becomes "1,234", then
                    // decimalSeparator, then "5E3".
                    transform = preDotText.substring(0, preDotText.indexOf("."));
                } else if (preDotText.toUpperCase().contains("E") && !preDotText.contains(".")) {
                    transform = preDotText.substring(0, preDotText.indexOf("E"));
                } else {
                    transform = preDotText;
                }

                // insert group separators into the integer part
                if (transform.length() > 3) {
                    // Three characters or fewer need no separator. groupCount can overshoot by
                    // one: "123456" gives 2, and on i=1 pos is 7-4-3=0.
                    int groupCount = transform.length() / 3;
                    for (int i = 0; i < groupCount; i++) {
                        // Separators are placed from the right, three digits at a time. Each
                        // earlier insertion made the string one character longer, hence the stride
                        // of 4. For "1234567", i=0 gives pos 4 and "1234,567", then i=1 gives pos
                        // 8-4-3=1 and "1,234,567". The stride only holds while groupSeparator is
                        // one character long.
                        int pos = transform.length() - (i * 4) - 3;
                        // Skipping pos 0 keeps a separator off the front, so "123456" ends as
                        // "123,456".
                        if (pos > 0) {
                            transform = transform.substring(0, pos) + groupSeparator
                                    + transform.substring(pos);
                        }
                    }

                    // A leading minus is counted as a digit, so "-123456" becomes "-,123,456".
                    // Dropping the two characters after the minus gives "-123,456". substring(2)
                    // also relies on a one-character groupSeparator.
                    if (transform.startsWith("-" + groupSeparator)) {
                        transform = "-" + transform.substring(2);
                    }
                }

                // add any decimal portions
                if (preDotText.contains(".")) {
                    // A trailing dot is kept as a bare decimalSeparator, so "12." formats as "12"
                    // followed by the separator with no fraction.
                    if (preDotText.substring(preDotText.indexOf(".")).equals(".")) {
                        preDotText = transform + decimalSeparator;
                    } else {
                        preDotText = transform + decimalSeparator + preDotText
                                .substring(preDotText.indexOf(".") + 1);
                    }
                } else if (preDotText.toUpperCase().contains("E")
                        && !preDotText.contains(".")) {
                    // The exponent and everything after it is appended ungrouped, e.g. "12345E6"
                    // becomes "12,345E6".
                    preDotText = transform + preDotText.substring(preDotText.toUpperCase().indexOf("E"));
                } else {
                    preDotText = transform;
                }
            } else {
                preDotText = transform;
            }
        } catch (Exception e) {
            // preDotText is only reassigned after grouping, so an exception before that point
            // returns the input unformatted.
            e.printStackTrace();
        }

        return preDotText;
    }

}
