package com.pelrobex.calculator;

import calc.display.LowerScaleSpan;
import calc.display.RaiseScaleSpan;
import calc.display.SignatureVerifier;
import calc.display.Token;

import billing.AcknowledgeListener;
import billing.AcknowledgePurchaseParams;
import billing.BillingSetupListener;
import billing.CalculatorCallbacks;
import billing.ProductDetailsListener;
import billing.PurchasesResponseListener;
import billing.QueryPurchasesParams;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements CalculatorCallbacks {
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private RewardedAd rewardedAd;
    private BillingClient billingClient;
    private SensorManager sensorManager;
    private AudioManager audioManager;
    public Integer sensorEnabledState;
    public ArrayList tokens;
    public String expression = "";
    public String displayText = "";
    public String displayValue = "";
    public int resultShown;
    public NumberFormat numberFormat;
    public DecimalFormat decimalFormat;
    public int adMode;
    public Boolean adsEnabled;
    public int actionCounter;
    public int adThemesCounter;
    public int adSettingsCounter;
    public int adCounter;
    public String buttonLabel4;
    private String inputBuffer;
    public String groupSeparator;
    /**
     * cursorIndex is a token index and cursorOffset a character offset into that token's displayed
     * text. Both are -1 when the caret is at the end of the expression.
     */
    private int cursorIndex;
    private int cursorOffset;
    private int cursorPosition;
    public Integer exponentMode;
    public Integer activeFieldId;
    public Dialog activeDialog;
    private boolean adsRequested;
    private boolean adPending;
    private String buttonLabel7;
    private String buttonLabel9;
    private String buttonLabel13;
    private String buttonLabel16;
    private String log10Label;
    private String piLabel;
    private String currentValue;
    private String billingToken;
    private String encodedExpression;
    public final String clearSymbol;
    public final String encodedExpressionKey;
    public final String animationsPrefKey;
    public final String appVersionCode;
    private boolean adsRemovedFlag;
    Integer hasNoAds;
    String adUnitName;
    public final String errorMessage;
    public Integer decimalPlaces;
    private float shakeLastX;
    private float shakeLastY;
    private float shakeLastZ;
    private int precision;
    public final String constantLabel;
    private boolean hasUserInput;
    private boolean pendingRefresh;
    int temporaryNoAds;
    private final SensorEventListener sensorListener;

    /**
     * The preference holds an epoch-millisecond deadline, and the default 0 counts as expired.
     * Before the deadline, loaded native and interstitial ads are dropped and the banner is
     * hidden. A read failure counts as expired.
     */
    private void checkTemporaryAdRemoval() {
        try {
            long removeAdsUntil = PreferenceManager.getDefaultSharedPreferences(this).getLong("removeAdsFor2HoursDateTime", 0L);
            if (System.currentTimeMillis() >= removeAdsUntil) {
                temporaryNoAds = 0;
            } else {
                temporaryNoAds = 1;
                nativeAd = null;
                interstitialAd = null;
                hideBannerAd();
            }
        } catch (Exception ex) {
            temporaryNoAds = 0;
        }
    }

    /**
     * Purchase updates are delivered to this activity. onBillingConnected runs only for response
     * code 0 (OK). Disconnects are not handled here, so billing calls that check isReady() do
     * nothing until a new connection is made.
     */
    private void setupBillingClient() {
        try {
            (billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()).startConnection(new BillingSetupListener() {
                @Override
                public void onBillingServiceDisconnected() {}

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == 0) {
                        MainActivity.onBillingConnected(MainActivity.this);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 8 is View.GONE, and only adMode 1 is touched. A missing view throws and is ignored.
     */
    private void hideBannerAd() {
        if (adMode == 1) {
            try {
                View view = (AdView) findViewById(2131361959);
                if (view.getVisibility() != 8) {
                    view.setVisibility(8);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Returns at once when hasNoAds is already nonzero, so repeat calls change nothing. The flag
     * is stored as the string "1" using commit(), which writes synchronously. A null hasNoAds
     * throws, is printed, and returns. The banner is hidden only in adMode 1.
     */
    private void disableAds() {
        try {
            if (hasNoAds.intValue() != 0) {
                return;
            }
            hasNoAds = 1;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit();
            editor.putString("hasNoAds", "1");
            editor.commit();
            if (adMode != 1) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            ((AdView) findViewById(2131361959)).setVisibility(8);
        } catch (Exception ex) {}
    }

    /**
     * Does nothing if billing is not connected. The flow is launched for each returned detail
     * matching "calc_noads", and errors or empty results end silently. The outcome arrives through
     * the listener set in setupBillingClient.
     */
    private void launchNoAdsPurchase() {
        try {
            if (billingClient.isReady()) {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(R0.c_2.n(QueryProductDetailsParams.Product.newBuilder().setProductId("calc_noads").setProductType("inapp").build())).build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List list) {
                        if (result != null && result.getResponseCode() == 0 && list != null) {
                            for (ProductDetails details : (List<ProductDetails>) list) {
                                if ("calc_noads".equals(details.getProductId())) {
                                    R0.c_2 productParamsList = R0.c_2.n(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParamsList)
                                            .build();
                                    MainActivity.getBillingClient(MainActivity.this).launchBillingFlow(MainActivity.this, flowParams);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Maps the caret of the expression field to a token index and an offset inside that token.
    private void updateCursorSelection() {
        try {
            EditText text = (EditText) findViewById(2131362459);
            if (activeFieldId.intValue() != 1 && adMode == 1) {
                text = (EditText) findViewById(2131362460);
            }
            cursorPosition = text.getSelectionStart();
            int selectionStart = text.getSelectionStart();
            // A range selection collapses to its end.
            if (selectionStart != text.getSelectionEnd()) {
                cursorPosition = text.getSelectionEnd();
                selectionStart = text.getSelectionEnd();
            }
            // cursorIndex and cursorOffset of -1 mean the caret is at the end with no token
            // selected. adsRemovedFlag is cleared with every such reset.
            if (cursorPosition < 0) {
                cursorOffset = -1;
                cursorIndex = -1;
                adsRemovedFlag = false;
            } else {
                String shownExpression = expression;
                // length is the displayed length: with exponentMode 0, every "E" becomes "x10" and
                // adds 2. A caret at or beyond it goes to the end with no token selected.
                int length = (shownExpression.toUpperCase().contains("E") && exponentMode.intValue() == 0 ? shownExpression.replace("E", "x10") : shownExpression)
                        .length();
                if (selectionStart < length) {
                    int index = 0;
                    int tokenStart = 0;
                    int offset = 0;
                    while (index <= tokens.size() - 1) {
                        String tokenText;
                        int tokenLength;
                        if (((Token) tokens.get(index)).symbol == 'S') {
                            if (((Token) tokens.get(index)).text.startsWith("@")) {
                                tokenText = formatDisplay(((Token) tokens.get(index)).text, 2);
                            } else {
                                tokenText = formatNumber(((Token) tokens.get(index)).text);
                            }
                            tokenLength = tokenText.length();
                            // With exponentMode 0, an "E" is shown as "x10", which is two
                            // characters longer.
                            if (exponentMode.intValue() == 0 && tokenText.toUpperCase().contains("E")) {
                                tokenLength += 2;
                            }
                        } else if (((Token) tokens.get(index)).symbol == 'O') {
                            // Operators are shown with a space on each side, so they take two more
                            // positions than their text. setTokenSelection uses the same width of
                            // 3 for + - x and ÷.
                            tokenLength = ((Token) tokens.get(index)).text.length() + 2;
                            tokenText = "";
                        } else if (((Token) tokens.get(index)).symbol == 'F') {
                            // X2 and X3 count as one position, and each one also lowers by one the
                            // total length used for the end-of-text check.
                            if (((Token) tokens.get(index)).text.equals("X2") || ((Token) tokens.get(index)).text.equals("X3")) {
                                length--;
                                tokenText = "";
                                tokenLength = 1;
                            } else {
                                tokenLength = expressionFor(((Token) tokens.get(index)).text).length();
                                tokenText = "";
                            }
                        } else if (((Token) tokens.get(index)).symbol == 'C') {
                            tokenLength = expressionFor(((Token) tokens.get(index)).text).length();
                            tokenText = "";
                        } else if (((Token) tokens.get(index)).symbol != 'P') {
                            tokenText = "";
                            tokenLength = 0;
                        } else {
                            tokenLength = ((Token) tokens.get(index)).text.length();
                            tokenText = "";
                        }
                        // Both ends are inclusive, so a caret on a boundary belongs to the earlier
                        // token: the loop stops at the first match.
                        if (tokenStart <= selectionStart) {
                            int tokenEnd = tokenStart + tokenLength;
                            if (selectionStart <= tokenEnd) {
                                int positionInToken = selectionStart - tokenStart;
                                int tokenOffset;
                                if (((Token) tokens.get(index)).symbol == 'S' && !tokenText.isEmpty() && positionInToken <= tokenLength) {
                                    String prefix = (exponentMode.intValue() == 0 && tokenText.toUpperCase().contains("E")
                                            ? tokenText.replace("E", "x10") : tokenText).substring(0, positionInToken);
                                    // Group separators are not counted as positions inside the number.
                                    if (prefix.contains(groupSeparator)) {
                                        for (int charIndex = 0; charIndex < prefix.length(); charIndex++) {
                                            // Only the first character of groupSeparator is
                                            // matched when counting.
                                            if (prefix.charAt(charIndex) == groupSeparator.charAt(0)) {
                                                positionInToken--;
                                            }
                                        }
                                    }
                                    if (tokenText.toUpperCase().contains("E")) {
                                        int exponentIndex = tokenText.toUpperCase().indexOf("E");
                                        if (tokenText.contains(groupSeparator)) {
                                            exponentIndex = tokenText.replace(groupSeparator, "").toUpperCase().indexOf("E");
                                        }
                                        if (positionInToken >= exponentIndex) {
                                            int exponentLength = tokenText.substring(exponentIndex).length();
                                            tokenOffset = tokenText.length() - exponentLength;
                                            if (exponentMode.intValue() == 0) {
                                                exponentLength += 2;
                                            }
                                            int exponentDistance = positionInToken - exponentIndex;
                                            // Once the caret is at or past the exponent marker, it
                                            // snaps back before the marker if it is within 1
                                            // character of it (2 when the exponent part is 4 or
                                            // more wide). Otherwise it jumps to the end of the
                                            // number. Example: "1.5E12" shown as "1.5x1012" has
                                            // exponentIndex 3 and exponentLength 5, so position 4
                                            // snaps back to 3 and position 6 moves to offset 8.
                                            if (exponentDistance <= (exponentLength >= 4 ? 2 : 1)) {
                                                selectionStart -= exponentDistance;
                                            } else {
                                                tokenOffset += exponentLength;
                                                selectionStart = tokenStart + tokenOffset;
                                            }
                                        } else {
                                            tokenOffset = positionInToken;
                                        }
                                    } else {
                                        tokenOffset = positionInToken;
                                    }
                                } else {
                                    tokenOffset = positionInToken;
                                }
                                int stepBack;
                                if (((Token) tokens.get(index)).symbol != 'O' && ((Token) tokens.get(index)).symbol != 'F') {
                                    offset = tokenOffset;
                                    stepBack = 0;
                                } else {
                                    // Operators and functions are snapped to their start or end.
                                    if (tokenLength > 1) {
                                        // Operators and functions of width 2 or 3 snap to their
                                        // start when the caret is at most 1 in; width 4 or more
                                        // allows 2. Otherwise the caret snaps to their end.
                                        // Example: " + " is 3 wide, so offset 1 goes to its start
                                        // and offset 2 to its end at 3. Tokens of width 1 keep the
                                        // caret where it is.
                                        if (tokenOffset <= (tokenLength >= 4 ? 2 : 1)) {
                                            // tokenEnd is reused here to hold the token's start,
                                            // which becomes the new caret position.
                                            tokenEnd = selectionStart - tokenOffset;
                                            tokenOffset = 0;
                                        } else {
                                            tokenOffset = tokenLength;
                                        }
                                    } else {
                                        tokenEnd = selectionStart;
                                    }
                                    // A caret at the start of an operator or function is recorded
                                    // against the previous token. offset still holds that token's
                                    // length from the last iteration, so it marks the previous
                                    // token's end. For the first token, cursorIndex is clamped to
                                    // 0 and offset stays 0.
                                    if (tokenOffset == 0) {
                                        selectionStart = tokenEnd;
                                        stepBack = 1;
                                    } else {
                                        offset = tokenOffset;
                                        selectionStart = tokenEnd;
                                        stepBack = 0;
                                    }
                                }
                                if ((cursorIndex = index - stepBack) < 0) {
                                    cursorIndex = 0;
                                }
                                cursorOffset = offset;
                                break;
                            }
                        }
                        tokenStart += tokenLength;
                        index++;
                        offset = tokenLength;
                    }
                    // After snapping, a position past the displayed length or below zero falls
                    // back to the end of the field.
                    if (selectionStart >= length || selectionStart < 0) {
                        cursorOffset = -1;
                        cursorIndex = -1;
                        selectionStart = text.getText().length();
                        adsRemovedFlag = false;
                    }
                    text.setCursorVisible(true);
                    // The snapped position can exceed the field's text, so it is clamped before
                    // setSelection, which throws on an out-of-range index.
                    if (selectionStart > text.getText().length()) {
                        selectionStart = text.getText().length();
                        cursorOffset = -1;
                        cursorIndex = -1;
                        adsRemovedFlag = false;
                    }
                    text.setSelection(selectionStart);
                    cursorPosition = selectionStart;
                    return;
                }
                cursorOffset = -1;
                cursorIndex = -1;
                text.setCursorVisible(true);
                int textLength = text.getText().length();
                text.setSelection(textLength);
                cursorPosition = textLength;
                adsRemovedFlag = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cursorOffset = -1;
            cursorIndex = -1;
            adsRemovedFlag = false;
        }
    }

    /**
     * Does nothing when no manager has been obtained.
     */
    private void unregisterSensorListener() {
        try {
            SensorManager manager = sensorManager;
            if (manager != null) {
                SensorEventListener listener = this.sensorListener;
                if (listener != null) {
                    manager.unregisterListener(listener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the caret at the end of the token at index, counted in displayed characters. It acts
     * only while a token is selected. With no selection, it only handles an empty text with a
     * negative index. An empty or null text with a non-negative index uses that token's own text.
     */
    private void setTokenSelection(int index, String text) {
        try {
            if (cursorIndex != -1) {
                int selectionReset;
                if (text == null || text.equals("")) {
                    // A negative index with no text puts the caret at the start of the first
                    // token, or at the end (-1, -1) when there are no tokens.
                    if (index < 0) {
                        if (tokens.isEmpty()) {
                            cursorIndex = -1;
                            cursorOffset = -1;
                        } else {
                            cursorIndex = 0;
                            cursorOffset = 0;
                        }
                        index = 0;
                        selectionReset = 1;
                    } else {
                        text = ((Token) tokens.get(index)).text;
                        selectionReset = 0;
                    }
                } else {
                    selectionReset = 0;
                }
                if (cursorIndex > -1 && selectionReset == 0) {
                    cursorIndex = index;
                    if (((Token) tokens.get(index)).symbol == 'O'
                            && (text.equals("+") || text.equals("-") || text.equals("x") || text.equals("\u00f7"))) {
                        // The four basic operators are three wide, matching the operator width in
                        // updateCursorSelection.
                        cursorOffset = 3;
                    } else if (!text.equals("X2") && !text.equals("X3") && !text.equals("XY") && !text.equals("PI")) {
                        if (((Token) tokens.get(index)).symbol == 'F') {
                            cursorOffset = expressionFor(((Token) tokens.get(index)).text).length();
                        } else if (((Token) tokens.get(index)).symbol == 'S') {
                            if (text.startsWith("@")) {
                                cursorOffset = formatDisplay(text, 0).length();
                                // In x10 display, a number with an exponent is two positions
                                // wider.
                                if (exponentMode.intValue() == 0) {
                                    cursorOffset += 2;
                                }
                            } else if (text.toUpperCase().contains("E")) {
                                cursorOffset = text.length();
                                if (exponentMode.intValue() == 0) {
                                    cursorOffset += 2;
                                }
                            } else {
                                cursorOffset = text.length();
                            }
                        } else {
                            cursorOffset = text.length();
                        }
                    } else {
                        // X2, X3, XY and PI occupy a single position.
                        cursorOffset = 1;
                    }
                }
            } else if (index <= -1 && (text == null || text.equals(""))) {
                if (tokens.isEmpty()) {
                    cursorIndex = -1;
                    cursorOffset = -1;
                } else {
                    cursorIndex = 0;
                    cursorOffset = 0;
                }
            }
        } catch (Exception ex) {
            // A failure here, such as an index past the token list, clears everything through
            // clearAll.
            ex.printStackTrace();
            clearAll();
        }
    }

    /**
     * 0 is View.VISIBLE. The banner is shown only in adMode 1 with hasNoAds 0, and a null hasNoAds
     * throws to the caller.
     */
    private void showBannerAd() {
        if (adMode == 1 && hasNoAds.intValue() == 0) {
            try {
                View view = (AdView) findViewById(2131361959);
                if (view.getVisibility() != 0) {
                    view.setVisibility(0);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Any exception during verification counts as an invalid signature, which makes handlePurchase
     * clear the no-ads flag.
     */
    private boolean verifyPurchaseSignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verify("BASE64_PUBLIC_KEY_PLACEHOLDER",
                    signedData, signature);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes only when the flag is 1, storing the string "0".
     */
    private void clearNoAdsFlag() {
        try {
            if (hasNoAds.intValue() == 1) {
                hasNoAds = 0;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit();
                editor.putString("hasNoAds", "0");
                editor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when the client is not connected. On an OK response with a null or empty list,
     * processPurchase gets a single null; otherwise it is called once per purchase. Non-OK
     * responses leave the stored flag unchanged.
     */
    private void queryPurchases() {
        try {
            if (billingClient.isReady()) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List list) {
                        if (result.getResponseCode() == 0) {
                            if (list != null) {
                                if (list.size() == 0) {
                                    MainActivity.processPurchase(MainActivity.this, null);
                                } else {
                                    for (Purchase purchase : (List<Purchase>) list) {
                                        MainActivity.processPurchase(MainActivity.this, purchase);
                                    }
                                }
                            } else {
                                MainActivity.processPurchase(MainActivity.this, null);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * "X2", "X3", "XY", "10X" and "RAD3" get a RaiseScaleSpan over the first "2", "3", "y", "x" or
     * "3" of the label, and "LOG10" gets a LowerScaleSpan over the first "10". The label must
     * contain that text: otherwise indexOf returns -1 and setSpan throws. Unknown keys give "".
     */
    private CharSequence getButtonLabel(String key) {
        new SpannableString("x");
        Spannable spannable;
        switch (key) {
            case "MemPlus":
                return getString(2131689590);
            case "MemRecall":
                return getString(2131689591);
            case "MemClear":
                return getString(2131689588);
            case "MemMinus":
                return getString(2131689589);
            case "E":
                return getString(2131689534);
            case "LN":
                return getString(2131689536);
            case "PI":
                return getString(2131689543);
            case "X2":
                {
                    String string = getString(2131689555);
                    spannable = new SpannableString(string);
                    // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("2"), string.indexOf("2") + 1, 17);
                    break;
                }
            case "X3":
                {
                    String string = getString(2131689556);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("3"), string.indexOf("3") + 1, 17);
                    break;
                }
            case "XY":
                {
                    String string = getString(2131689558);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("y"), string.indexOf("y") + 1, 17);
                    break;
                }
            case "10X":
                {
                    String string = getString(2131689511);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("x"), string.indexOf("x") + 1, 17);
                    break;
                }
            case "RAD":
                return getString(2131689617);
            case "RAD3":
                {
                    String string = getString(2131689546);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("3"), string.indexOf("3") + 1, 17);
                    break;
                }
            case "PClosed":
                return getString(2131689541);
            case "LOG10":
                {
                    String string = getString(2131689537);
                    Spannable logLabel = new SpannableString(string);
                    logLabel.setSpan(new LowerScaleSpan(0.55F), string.indexOf("10"), string.indexOf("10") + 2, 17);
                    return logLabel;
                }
            case "Xfact":
                return getString(2131689557);
            case "OnePerX":
                return getString(2131689540);
            case "POpened":
                return getString(2131689542);
            case "Percentage":
                return getString(2131689601);
            case "DEGRAD":
                return getString(2131689520);
            default:
                return "";
        }
        return spannable;
    }

    /**
     * Maps keys to short text, and only "E" changes case, to "e". RAD, XY, X2, RAD3, LN, LOG10,
     * X3, 10X, PI, DEGRAD and unknown keys come back unchanged.
     */
    private String getShortLabel(String key) {
        if (key.equals("MemRecall")) {
            key = "MR";
        } else if (key.equals("MemPlus")) {
            key = "M+";
        } else if (key.equals("POpened")) {
            key = "(";
        } else if (key.equals("PClosed")) {
            key = ")";
        } else {
            String shortLabel = "RAD";
            if (!key.equals("RAD")) {
                if (key.equals("MemClear")) {
                    key = "MC";
                    return key;
                }
                if (key.equals("MemMinus")) {
                    key = "M-";
                    return key;
                }
                if (key.equals("Percentage")) {
                    key = "%";
                    return key;
                }
                shortLabel = "XY";
                if (!key.equals("XY")) {
                    shortLabel = "X2";
                    if (!key.equals("X2")) {
                        shortLabel = "RAD3";
                        if (!key.equals("RAD3")) {
                            if (key.equals("OnePerX")) {
                                key = "1/X";
                                return key;
                            }
                            if (key.equals("Xfact")) {
                                key = "X!";
                                return key;
                            }
                            shortLabel = "LN";
                            if (!key.equals("LN")) {
                                shortLabel = "LOG10";
                                if (!key.equals("LOG10")) {
                                    shortLabel = "X3";
                                    if (!key.equals("X3")) {
                                        shortLabel = "10X";
                                        if (!key.equals("10X")) {
                                            shortLabel = "PI";
                                            if (!key.equals("PI")) {
                                                if (key.equals("E")) {
                                                    key = "e";
                                                    return key;
                                                }
                                                shortLabel = "DEGRAD";
                                                if (!key.equals("DEGRAD")) {
                                                    return key;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            key = shortLabel;
        }
        return key;
    }

    /**
     * Static accessors let other classes in the package read and set private state.
     */
    static BillingClient getBillingClient(MainActivity activity) {
        return activity.billingClient;
    }

    static InterstitialAd getInterstitialAd(MainActivity activity) {
        return activity.interstitialAd;
    }

    /**
     * Starting at start, counts "(" tokens against all other 'P' tokens and returns the index
     * where the two counts first become equal. Indices from start up to size - 2 are scanned.
     * Returns -1 for an empty list or when no balance is reached.
     */
    private int findMatchingParen(int start) {
        if (tokens.size() >= 1) {
            int closedCount = 0;
            int openedCount = 0;
            for (; start < tokens.size() - 1; start++) {
                if (((Token) tokens.get(start)).symbol == 'P') {
                    if (((Token) tokens.get(start)).text.equals("(")) {
                        openedCount++;
                    } else {
                        closedCount++;
                    }
                    if (openedCount == closedCount) {
                        return start;
                    }
                }
            }
        }
        start = -1;
        return start;
    }

    static NativeAd getNativeAd(MainActivity activity) {
        return activity.nativeAd;
    }

    static RewardedAd getRewardedAd(MainActivity activity) {
        return activity.rewardedAd;
    }

    /**
     * Margin on each side that centres something widthFraction as wide as the container. The
     * screen width is used unless the first layout has a width. The second layout is used only
     * when the first is absent. Example: 1080 wide at 0.8 gives (1080 - 864) / 2 = 108.
     */
    private float getHorizontalMargin(float widthFraction) {
        int widthPixels = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        float margin = (widthPixels - widthPixels * widthFraction) / 2.0F;
        try {
            View layout = (RelativeLayout) findViewById(2131362116);
            View otherLayout = (RelativeLayout) findViewById(2131362117);
            if (layout != null) {
                if (layout.getWidth() > 0) {
                    margin = (layout.getWidth() - layout.getWidth() * widthFraction) / 2.0F;
                }
            } else if (otherLayout != null && otherLayout.getWidth() > 0) {
                margin = (otherLayout.getWidth() - otherLayout.getWidth() * widthFraction) / 2.0F;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return margin;
    }

    static int getCursorIndex(MainActivity activity) {
        return activity.cursorIndex;
    }

    /**
     * Only the "calc_noads" product is considered, and other products are ignored. A null
     * purchase, or one with no products, clears the no-ads flag.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            if (purchase != null) {
                List products = purchase.getProducts();
                if (products.size() == 0) {
                    clearNoAdsFlag();
                }
                for (int index = 0; index < products.size(); index++) {
                    if ("calc_noads".equals(products.get(index))) {
                        // State 1 is Purchase.PurchaseState.PURCHASED. Pending purchases, and ones
                        // whose signature does not verify, clear the flag instead of setting it.
                        if (purchase.getPurchaseState() == 1
                                && verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            disableAds();
                            // Google Play refunds purchases that stay unacknowledged.
                            // Acknowledgement is sent only for a verified purchase not yet
                            // acknowledged, and only while the client is connected.
                            if (!purchase.isAcknowledged() && billingClient.isReady()) {
                                AcknowledgeListener listener = new AcknowledgeListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                                        if (result != null && result.getResponseCode() != 0) {
                                            result.getResponseCode();
                                        }
                                    }
                                };
                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(params, listener);
                            }
                        } else {
                            clearNoAdsFlag();
                        }
                    }
                }
            } else {
                clearNoAdsFlag();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static int getCursorPosition(MainActivity activity) {
        return activity.cursorPosition;
    }

    static boolean getAdsRemovedFlag(MainActivity activity) {
        return activity.adsRemovedFlag;
    }

    /**
     * "sensor" is Context.SENSOR_SERVICE, and the listener is registered right after the manager
     * is obtained.
     */
    private void initSensorManager() {
        try {
            sensorManager = (SensorManager) getApplicationContext().getSystemService("sensor");
            registerSensorListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void setPendingRefresh(MainActivity activity, boolean value) {
        activity.pendingRefresh = value;
    }

    /**
     * Replaces any earlier manager; "audio" is Context.AUDIO_SERVICE.
     */
    private void initAudioManager() {
        try {
            if (audioManager != null) {
                audioManager = null;
            }
            audioManager = (AudioManager) getApplicationContext().getSystemService("audio");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void setInterstitialAd(MainActivity activity, InterstitialAd ad) {
        activity.interstitialAd = ad;
    }
}
