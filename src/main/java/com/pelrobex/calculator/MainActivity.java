package com.pelrobex.calculator;

import calc.display.HistoryStore;
import calc.display.Token;
import billing.CalculatorCallbacks;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.graphics.Typeface;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import androidx.core.content.res.ResourcesCompat;
import calc.display.LowerScaleSpan;
import calc.display.RaiseScaleSpan;
import calc.display.SignatureVerifier;
import billing.AcknowledgeListener;
import billing.AcknowledgePurchaseParams;
import billing.BillingSetupListener;
import billing.ProductDetailsListener;
import billing.PurchasesResponseListener;
import billing.QueryPurchasesParams;
import android.text.SpannableString;
import android.widget.RelativeLayout;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdView;
import java.util.List;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.VibrationEffect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TableLayout;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import android.os.Build;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import app.theme.StyleSet;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import android.view.ActionMode;
import android.view.MotionEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.style.ForegroundColorSpan;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Calculator screen that reads its look and shake setting from the default shared preferences and
 * applies them to the keypad views.
 */
/**
 * Calculator screen. evalTokens holds the expression as tokens, which applyFunction rewrites in
 * place. onMotion cycles the colour styles on a shake.
 */
/**
 * This activity evaluates the token list in evalTokens for display and receives purchase updates
 * through CalculatorCallbacks.
 */
/**
 * Activity that turns key presses into edits of the token list, then evaluates or refreshes the
 * preview.
 */
/**
 * Calculator screen that keeps the expression as a list of Token objects and edits it in place on
 * each key press.
 */
/**
 * Main calculator screen: it sets up the two display fields, routes menu choices, and loads
 * banner, native and rewarded ads according to screenOrientation and the ad-free state.
 */
/**
 * Activity that sizes the calculator display and keypad from measured views and formats number
 * strings with configurable separators.
 */
/**
 * The activity that provides the user interface for evaluating simple expressions.
 * 
 */
	/**
	 * Activity behind the calculator screen. The parts here apply theme colours and load saved
	 * settings onto views looked up by resource id. The suppressed warnings cover the
	 * deprecated getColor(int), getDrawable(int) and PreferenceManager calls and the ResourceType
	 * lint raised by passing ids held in plain int variables.
	 */
	@SuppressWarnings({"deprecation", "ResourceType"})
public class MainActivity extends Activity implements CalculatorCallbacks{

    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private RewardedAd rewardedAd;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private AudioManager audioManager;

    // expression tokens, typed 'S' (number), 'F' (function), 'O' (operator), 'P' (parenthesis) or 'C'
	/**
	 * Holds Token objects. Symbol 'S' marks number text and 'O' an operator, and only two adjacent
	 * 'S' tokens are joined.
	 */
    /**
     * This list is read by the same index as evalTokens to get postfix function texts such as X2, X3,
     * X!, % and XY.
     */
    /**
     * Raw list of Token, so every read casts. Symbols used here: 'F' function, 'S' number text
     * (possibly just "-" or marked with "@"), 'O' operator, 'P' parenthesis, and 'C' for PI and e.
     */
    /**
     * Raw list of Token objects; every read casts to Token.
     */
    public ArrayList<Token> tokens;
    /**
     * Memory register: either empty or one String at index 0. Values of 16 or more characters
     * carry a leading "@".
     */
    public ArrayList<String> memory;
    public int tokensRemoved;

    public String expression ="",displayText ="",previewText ="";
    /**
     * Only the value 1 makes evaluateTokens rebuild expression and encodedExpression.
     */
    /**
     * 1 while a computed result is on screen. Every key branch that edits tokens resets it to 0.
     */
    /**
     * 1 while a result from "=" is shown, 0 otherwise.
     */
	/**
	 * Compared against 1 and 0 to choose the animation played on update.
	 */
    public int resultShown=0;

    public NumberFormat numberFormat= NumberFormat.getInstance(Locale.US);
    /**
     * The cast does not copy: decimalFormat and numberFormat are one object, so pattern changes
     * through either show in both.
     */
    public DecimalFormat decimalFormat= (DecimalFormat) numberFormat;
    public Integer decimalPlaces=0;
    // switched between 1 and 2 when the screen orientation changes
	// loadPreferences applies the custom button labels and the display-line choice only when this
	// is 1.
    /**
     * Set to 1 or 2 when adjustLayout detects orientation; it starts at 1 and onCreate sets it
     * from the screen before any layout.
     */
    public int screenOrientation=1;
    public Boolean interstitialShown =false;
    public int adHistoryCounter=0, adSettingsCounter=0, adThemesCounter=0, adCounter =0, tableSlideShown=0;
    public Spannable spannedText;

    public String encodedExpression="",lastResultEncoding="";
    private String blankText=" ";
    // After loadPreferences these two are always opposite characters, "," and ".", in one order or
    // the other.
    /**
     * Inserted by formatNumber between digit groups; it must be exactly one character for the
     * position arithmetic there.
     */
    /**
     * Replaces "." in formatNumber output; any length works.
     */
	// group separator
    public String memoryValue="",groupSeparator=",",decimalSeparator= ".";

    /**
     * -1 means no cursor. insertOperand treats cursorIndex -1 as appending at the end of the
     * token.
     */
	/**
	 * A value of -1 means no cursor is active, and cursorOffset is then left untouched.
	 */
    /**
     * cursorIndex is a token index and cursorOffset a character offset into that token's displayed
     * text. Both are -1 when the caret is at the end of the expression.
     */
    /**
     * -1 means no cursor is placed, and edits then apply at the last token.
     */
    /**
     * A value of 0 together with cursorIndex 0 marks the cursor as sitting before the first token.
     */
    /**
     * Character position inside the token at cursorIndex; the code below only writes it when
     * cursorIndex is not -1.
     */
    /**
     * This is the position within the selected token's text. It is -1 when there is no cursor and
     * 0 at the token's left edge.
     */
    /**
     * A value of -1 means no cursor, so edits go to the last token. Otherwise it is the index of
     * the token holding the cursor.
     */
	//cursor tracking
    private int cursorIndex=-1, cursorOffset=-1, cursorPosition=-1;

	// Parsed from the "displayLines" preference, default 3. In loadPreferences, 1 shows the
	// single-line horizontal display and any other value shows the multi-line one.
	// Parsed from the "animationsonoff" preference, default 1.
    public Integer  numberFormatStyle=0, exponentMode=0,displayLines=1,animationsEnabled=1;

	// Parsed from "settingsSound". Audio is set up only when this is 1.
	/**
	 * 1 when the last update set at least one span, otherwise 0.
	 */
    public int buttonCount=0, hasSpans=0, soundEnabled=0;

    public Integer previewSpanned=0, displaySpanned=0;
    public Dialog activeDialog=null;

    public Integer tutorialShowed=0;
    public Boolean adInitialized=false;
	/**
	 * Text size from the previous update. 0 means not yet set.
	 */
    public float currentTextSize=0;

    private boolean historyEntryPicked = false;
    private boolean pendingUpdate = false;
    /**
     * layoutPending gates adjustLayout, which resets it.
     */
    private boolean layoutPending = true;

    private String memRecallLabel="MemRecall",memPlusLabel="MemPlus",openParenLabel="POpened",
            closeParenLabel="PClosed",rootLabel="RAD",memClearLabel="MemClear",memMinusLabel="MemMinus",percentLabel="Percentage",
            powerLabel="XY",squareLabel="X2",cubeRootLabel="RAD3",
            reciprocalLabel="OnePerX",factorialLabel="Xfact",lnLabel="LN",
            log10Label="LOG10",cubeLabel="X3",tenPowerLabel="10X",
            piLabel="PI",eLabel="E",degRadLabel="DEGRAD";
    public final String displayKey="disp", displayMemoryKey="dispMem", equalPressedKey="equalPressed", interstitialShowedKey="adInterstitialShowed", interstitialHistoryCounterKey="adInterstitialCounterHistory", interstitialSettingsCounterKey="adInterstitialCounterSettings", interstitialThemesCounterKey="adInterstitialCounterThemes", transitionKey="startTransition", degradDisplayKey="dispDEGRAD", interResultDisplayKey="dispInterResult", encodedExpressionKey="encodedExpression"
            , memValueKey="memValue", numberFormatPrefKey="prefNumberFormat",
            errorFormatPrefKey="prefErrorFormat", displayLinesPrefKey="prefDisplayLines",
            animationsPrefKey="prefAnimations", interstitialCounterKey="adInterstitialCounter";
    public final String oldDbSqlValueKey="oldDbSQLValue";
    private boolean displayTapped =false;
    public HistoryStore historyStore = new HistoryStore(this);
    Integer zeroValue=0;
    String noAdsKey="calc_freeofads";
    String pendingText="";
    public final String resultInterKey="resultInter";
	// Parsed from "vibrationonoff", default 1. The vibrator is set up only when this is 1.
    public Integer vibrationEnabled=1;
    /**
     * Set from the "shakeonoff" preference, but only when applyPreferences runs with sensorchanged
     * true; 1 means the shake sensor is on.
     */
    public Integer sensorEnabledState=1;
    /**
     * These hold the reading from the previous sample. They are zero before the first call, so the
     * first sample is compared against 0.
     */
    private float shakeLastX =0, shakeLastY =0, shakeLastZ =0;
    private int samplesSinceJolt=0;

    private int samplesSinceShake=0;
    public final String shakeLastXKey="shakeLastX",shakeLastYKey="shakeLastY",
            shakeLastZKey="shakeLastZ",shakeRefreshCountKey="shakeRefreshCount",shakeGapBetweenShakesKey="shakeGapBetweenShakes";

    private boolean firstRun = true;
    private boolean restarted = false;
    private final AtomicBoolean adInitStarted = new AtomicBoolean(false);
    int orientation = 0;

    // tracks orientation changes once the display fields are laid out
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                EditText display = findViewById(R.id.textViewExpression);
                EditText display2 = findViewById(R.id.textViewInput);
                ViewTreeObserver observer = display.getViewTreeObserver();
                ViewTreeObserver observer2 = display2.getViewTreeObserver();
                // screenOrientation flips only when it disagrees with the current orientation, so
                // repeated passes in the same orientation leave it alone.
                if (screenOrientation == 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = 2;
                } else if (screenOrientation == 2 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = 1;
                }
                // Removing itself from both observers makes this run once per registration rather
                // than on every layout pass.
                observer.removeOnGlobalLayoutListener(this);
                observer2.removeOnGlobalLayoutListener(this);
                updateExpressionDisplay();
                adjustLayout(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Other sensor types are ignored. values 0, 1 and 2 are the x, y and z
                // accelerations.
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float[] values = event.values;
                    onMotion(values[0], values[1], values[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    // opens a parenthesis after the function at i when the following operand needs grouping
    private void addOpeningParen(int i,String buttonText) {
        try{

            // A token must follow i; when i is the last token nothing changes.
            if(i+1 < tokens.size()){

                // A prefix function directly followed by another prefix function gets a "("
                // between them: SIN then COS gives "SIN", "(", "COS". XY is accepted as the first
                // function here but not as the second.
                if((buttonText.equals("SIN") || buttonText.equals("COS") || buttonText.equals("TAN")
                        || buttonText.equals("SINH") || buttonText.equals("COSH") || buttonText.equals("TANH")
                        || buttonText.equals("1/X") || buttonText.equals("10X") || buttonText.equals("LN") || buttonText.equals("LOG10")
                        || buttonText.equals("SIN-1") || buttonText.equals("COS-1") || buttonText.equals("TAN-1")
                        || buttonText.equals("SINH-1") || buttonText.equals("COSH-1") || buttonText.equals("TANH-1")
                        || buttonText.equals("RAD3") || buttonText.equals("RAD") || buttonText.equals("XY") )
                        && tokens.get(i+1).symbol=='F'
                        && (tokens.get(i+1).text.equals("SIN") || tokens.get(i+1).text.equals("COS")
                        || tokens.get(i+1).text.equals("TAN")
                        || tokens.get(i+1).text.equals("SINH")
                        || tokens.get(i+1).text.equals("COSH")
                        || tokens.get(i+1).text.equals("TANH")
                        || tokens.get(i+1).text.equals("1/X")
                        || tokens.get(i+1).text.equals("10X")
                        || tokens.get(i+1).text.equals("LN")
                        || tokens.get(i+1).text.equals("LOG10")
                        || tokens.get(i+1).text.equals("SIN-1")
                        || tokens.get(i+1).text.equals("COS-1")
                        || tokens.get(i+1).text.equals("TAN-1")
                        || tokens.get(i+1).text.equals("SINH-1")
                        || tokens.get(i+1).text.equals("COSH-1")
                        || tokens.get(i+1).text.equals("TANH-1")
                        || tokens.get(i+1).text.equals("RAD3")
                        || tokens.get(i+1).text.equals("RAD"))){
                    tokens.add(i+1, new Token("(", 'P') );
                    setTokenSelection(i+1,"(");
                }
                else if((buttonText.equals("SIN") || buttonText.equals("COS") || buttonText.equals("TAN")
                        || buttonText.equals("SINH") || buttonText.equals("COSH") || buttonText.equals("TANH")
                        || buttonText.equals("1/X") || buttonText.equals("10X") || buttonText.equals("LN") || buttonText.equals("LOG10")
                        || buttonText.equals("SIN-1") || buttonText.equals("COS-1") || buttonText.equals("TAN-1")
                        || buttonText.equals("SINH-1") || buttonText.equals("COSH-1") || buttonText.equals("TANH-1")
                        || buttonText.equals("RAD3") || buttonText.equals("RAD") || buttonText.equals("XY"))
                        && (tokens.get(i+1).symbol=='S' || tokens.get(i+1).symbol=='C')
                        && ((i+2 < tokens.size() && tokens.get(i+2).symbol=='F' && (tokens.get(i + 2).text.equals("X2") || tokens.get(i + 2).text.equals("X3") || tokens.get(i + 2).text.equals("%") || tokens.get(i + 2).text.equals("X!") || tokens.get(i + 2).text.equals("XY")))
                        )){
                    // A prefix function whose operand is a single number or constant followed by a
                    // postfix function gets a "(" before that operand: "SIN", "(", "2", "X2".
                    tokens.add(i+1, new Token("(", 'P') );
                    setTokenSelection(i+1,"(");
                }
                else if((buttonText.equals("SIN") || buttonText.equals("COS") || buttonText.equals("TAN")
                        || buttonText.equals("SINH") || buttonText.equals("COSH") || buttonText.equals("TANH")
                        || buttonText.equals("1/X") || buttonText.equals("10X") || buttonText.equals("LN") || buttonText.equals("LOG10")
                        || buttonText.equals("SIN-1") || buttonText.equals("COS-1") || buttonText.equals("TAN-1")
                        || buttonText.equals("SINH-1") || buttonText.equals("COSH-1") || buttonText.equals("TANH-1")
                        || buttonText.equals("RAD3") || buttonText.equals("RAD")
                        || buttonText.equals("XY"))
                        && tokens.get(i+1).symbol=='P' && tokens.get(i+1).text.equals("(")){

                    if(i+2 < tokens.size()){
                        // The operand is already parenthesised. Another "(" is added only when the
                        // group's matching ")" is followed by a postfix function. A result of -1
                        // (no partner) leaves the tokens unchanged.
                        int temp=findClosingParen(i+1);
                        if(temp!=-1){

                            if(temp+1 < tokens.size() && tokens.get(temp+1).symbol=='F' &&(tokens.get(temp+1).text.equals("X2")|| tokens.get(temp+ 1).text.equals("X3") ||tokens.get(temp + 1).text.equals("%") ||tokens.get(temp + 1).text.equals("X!")||tokens.get(temp + 1).text.equals("XY")) ){
                                tokens.add(i+1, new Token("(", 'P') );
                                setTokenSelection(i+1,"(");
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // Any failure, such as an index past the end of tokens, clears the whole expression
            // rather than leaving a half-edited token list.
            clearAll();
        }
    }

    private void registerSensor() {
        try {
            // Listens only while sensorEnabledState is 1. A device without an accelerometer gets
            // no listener and no error.
            if (sensorEnabledState == 1 && sensorManager != null) {
                Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accel != null) {
                    sensorManager.registerListener(sensorListener, accel, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // inserts a function or parenthesis after the token at i, splitting a number at the cursor
    private void insertOperand(int i,String buttonText,char symbol) {
        try{

            // After a lone minus token, only prefix functions are inserted. Postfix buttons and
            // ")" have no operand there and are dropped.
            if(tokens.get(i).text.equals("-")){
                if(!buttonText.equals("X2") && !buttonText.equals("X3") && !buttonText.equals("X!") && !buttonText.equals("%") && !buttonText.equals("XY") &&
                        !buttonText.equals(")")){
                    tokens.add(i + 1, new Token( buttonText, symbol));
                    setTokenSelection(i + 1, buttonText);
                    addOpeningParen(i + 1,buttonText);
                }
            }
            else{

                String temp=tokens.get(i).text;

                // Tokens starting with "@" are measured by their formatDisplay text, not their
                // stored text, when placing the cursor split.
                if(temp.startsWith("@")){

                    temp=formatDisplay(tokens.get(i).text, 1);
                }

                int tokenLength=temp.length(),tempCursorOffset=cursorOffset;

                // With exponentMode 0 and an "E" in the token, the cursor offset is checked
                // against a length two more than the token text.
                if(exponentMode==0 && temp.toUpperCase().contains("E")){
                    tokenLength=tokenLength+2;
                }

                if(tempCursorOffset>=1 && tempCursorOffset<tokenLength){
                    // When the cursor sits right after a leading minus, the minus stays as its own
                    // token and the function goes before the digits: "-25" with SIN gives "-",
                    // "SIN", "25". Postfix buttons and ")" do nothing here.
                    if(tempCursorOffset==1 && (temp.charAt(0)=='-')){
                        if(!buttonText.equals("X2") && !buttonText.equals("X3") && !buttonText.equals("X!") && !buttonText.equals("%") && !buttonText.equals("XY") &&
                                !buttonText.equals(")")){

                            String remaining=temp.substring(cursorOffset);

                            if(remaining.endsWith(".")){
                                remaining=remaining.substring(0,remaining.length()-1);
                            }

                            tokens.remove(i);
                            tokens.add(i, new Token( "-", 'S'));
                            tokens.add(i + 1, new Token( buttonText, symbol));
                            tokens.add(i + 2, new Token(remaining, 'S'));
                            setTokenSelection(i + 1,buttonText);
                            addOpeningParen(i + 1,buttonText);
                        }
                    }
                    else{

                        String str0=temp.substring(0,tempCursorOffset);
                        String str1=temp.substring(tempCursorOffset);

                        // A left half of only "." or "-." is not a number, so it becomes "0" or
                        // "-0". A trailing point on either half is dropped (a right half of only "."
                        // stays): "3.5" split after "3." gives "3" and "5".
                        if(str0.equals(".")){
                            str0="0";
                        }
                        else if(str0.equals("-.")){
                            str0="-0";
                        }
                        if(str0.endsWith(".")){
                            str0=str0.substring(0,str0.length()-1);
                        }
                        if(str1.endsWith(".") && !str1.equals(".")){
                            str1=str1.substring(0,str1.length()-1);
                        }

                        tokens.remove(i);
                        tokens.add(i, new Token( str0, 'S'));

                        // Postfix functions (X2, X3, X!, %, XY) attach straight to the left half
                        // with no "x"; only ")" and prefix functions take the branches below.
                        if(! buttonText.equals("X2") &&  !buttonText.equals("X3") &&  !buttonText.equals("X!") &&  !buttonText.equals("%") &&  !buttonText.equals("XY") ){

                            if(buttonText.equals(")")){
                                if (hasUnclosedParen(i)) {
                                    tokens.add(i + 1, new Token(buttonText, symbol));
                                    tokens.add(i + 2, new Token(str1, 'S'));
                                    setTokenSelection(i + 1, buttonText);
                                    addOpeningParen(i + 1, buttonText);
                                }
                                else{
                                    // With no unclosed "(" before i, a "(" is put at index 0 so
                                    // the ")" has a partner. That shifts every later token by one,
                                    // hence i+2 and i+3.
                                    tokens.add(0, new Token( "(", 'P'));
                                    tokens.add(i + 2, new Token(buttonText, symbol));
                                    tokens.add(i + 3, new Token(str1, 'S'));
                                    setTokenSelection(i + 2, buttonText);
                                    addOpeningParen(i + 2, buttonText);
                                }
                            }
                            else{
                                // A prefix function that splits a number becomes an implicit
                                // product: "125" with the cursor after "12" and SIN gives "12",
                                // "x", "SIN", "5".
                                tokens.add(i + 1, new Token( "x", 'O'));
                                tokens.add(i + 2, new Token( buttonText, symbol));
                                tokens.add(i + 3, new Token( str1, 'S'));
                                setTokenSelection(i + 2,buttonText);
                                addOpeningParen(i + 2,buttonText);
                            }
                        }
                        else{
                            tokens.add(i + 1, new Token( buttonText, symbol));
                            tokens.add(i + 2, new Token(str1, 'S'));
                            setTokenSelection(i + 1,buttonText);
                            addOpeningParen(i + 1,buttonText);
                        }
                    }
                }
                else if(cursorIndex==-1 || tempCursorOffset>=temp.length()){

                    // A trailing point is trimmed before anything is appended: "." becomes "0",
                    // "-." becomes "-0", "3." becomes "3".
                    if(temp.endsWith(".")){

                        if(temp.equals(".")){
                            temp="0";
                        }
                        else if(temp.equals("-.")){
                            temp="-0";
                        }
                        else{
                            temp=temp.substring(0,temp.length()-1);
                        }
                        tokens.remove(i);
                        tokens.add(i, new Token( temp, 'S'));
                    }

                    if(! buttonText.equals("X2") &&  !buttonText.equals("X3") &&  !buttonText.equals("X!") &&  !buttonText.equals("%") &&  !buttonText.equals("XY") &&
                            !buttonText.equals(")")){
                        tokens.add(i + 1, new Token("x", 'O'));
                        tokens.add(i + 2, new Token(buttonText, symbol));
                        setTokenSelection(i + 2, buttonText);
                        addOpeningParen(i + 2, buttonText);
                    }
                    else{

                        // A number holding "E" is wrapped in parentheses before a postfix
                        // function, so the function applies to the whole value: "1E5" then X2
                        // gives "(", "1E5", ")", "X2". A ")" button skips the wrapping.
                        if(temp.toUpperCase().contains("E")){

                            if(i==0){

                                if(buttonText.equals(")")){
                                    tokens.add(0, new Token( "(", 'P'));
                                    tokens.add(i + 2, new Token(buttonText, symbol));
                                    setTokenSelection(i + 2,buttonText);
                                }
                                else{
                                    tokens.add(0, new Token( "(", 'P'));
                                    tokens.add(i+2,new Token(")",'P'));
                                    setTokenSelection(i+2,")");
                                    tokens.add(i+3, new Token(buttonText, symbol));
                                    setTokenSelection(i+3,buttonText);
                                    addOpeningParen(i+3,buttonText);

                                }
                            }
                            else{
                                if(buttonText.equals(")")){
                                    if (hasUnclosedParen(i)) {
                                        tokens.add(i + 1, new Token(buttonText, symbol));
                                        setTokenSelection(i + 1, buttonText);
                                    }
                                    else{
                                        tokens.add(0, new Token( "(", 'P'));
                                        tokens.add(i + 2, new Token(buttonText, symbol));
                                        setTokenSelection(i + 2, buttonText);
                                    }
                                }
                                else{
                                    // The "(" goes in at i and moves the number to i+1, so the ")"
                                    // at i+2 closes right after it.
                                    tokens.add(i,new Token("(",'P'));
                                    tokens.add(i+2,new Token(")",'P'));
                                    setTokenSelection(i+2,")");
                                    tokens.add(i+3, new Token(buttonText, symbol));
                                    setTokenSelection(i+3,buttonText);
                                    addOpeningParen(i+3,buttonText);

                                }
                            }
                        }
                        else{
                            if(buttonText.equals(")")){
                                if (hasUnclosedParen(i)) {
                                    tokens.add(i + 1, new Token(buttonText, symbol));
                                    setTokenSelection(i + 1, buttonText);
                                    addOpeningParen(i + 1, buttonText);
                                }
                                else{
                                    tokens.add(0, new Token("(", 'P'));
                                    tokens.add(i + 2, new Token(buttonText, symbol));
                                    setTokenSelection(i + 2, buttonText);
                                    addOpeningParen(i + 2, buttonText);
                                }
                            }
                            else{
                                tokens.add(i + 1, new Token(buttonText, symbol));
                                setTokenSelection(i + 1, buttonText);
                                addOpeningParen(i + 1, buttonText);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // As above, any exception here clears the whole expression.
            clearAll();
        }
    }

    private void insertDecimalPoint(int i,String buttonText) {
        try{
            // Acts only when token i+1 has no point yet and neither token starts with "@". Token
            // i+1 must exist; otherwise the index error reaches the catch and clears everything.
            if(!tokens.get(i+1).text.contains(".") && !tokens.get(i).text.startsWith("@")&& !tokens.get(i+1).text.startsWith("@")){

                String temp=tokens.get(i+1).text,str;

                // The cursor lands just past the "0." prefix: offset 3 after "-0." and 2 after
                // "0.". Both counts assume buttonText is one character.
                int tempCursorOffset=3;

                // A point typed before a number gets a leading zero and keeps the sign first: "-"
                // becomes "-0.", "-5" becomes "-0.5", "5" becomes "0.5".
                if(temp.equals("-")){
                    str="-0"+buttonText;
                }
                else if(temp.startsWith("-")){
                    str="-0"+buttonText+temp.substring(1);
                }
                else{
                    str="0"+buttonText+temp;
                    tempCursorOffset=2;
                }

                // After a constant, a postfix result (X2, X3, %, X!) or ")", a point starts a new
                // factor, so an implicit "x" goes in first. For example, ")" then "5" becomes ")",
                // "x", "0.5".
                if(tokens.get(i).symbol=='C' || (tokens.get(i).symbol=='F' && (tokens.get(i).text.equals("X2") || tokens.get(i).text.equals("X3") || tokens.get(i).text.equals("%") || tokens.get(i).text.equals("X!")) ) ||
                        (tokens.get(i).symbol=='P' && tokens.get(i).text.equals(")"))){

                    tokens.add(i + 1, new Token("x", 'O'));
                    // The "x" added at i+1 has pushed the old token to i+2, so this removes that
                    // old number, not the new operator. The pair of calls replaces the number in
                    // place after the "x".
                    tokens.remove(i + 2);
                    tokens.add(i + 2, new Token(str, 'S'));
                    setTokenSelection(i + 2,buttonText);
                    cursorOffset =tempCursorOffset;
                }
                else{
                    tokens.remove(i + 1);
                    tokens.add(i + 1, new Token(str, 'S'));
                    setTokenSelection(i+1,buttonText);
                    cursorOffset =tempCursorOffset;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            clearAll();
        }
    }

    private void toggleSign(int i) {
        try{

            // Works on token i+1, which must exist; otherwise the catch clears the expression.
            String temp=tokens.get(i+1).text,str;
            int tempCursorOffset=0;

            // A lone minus is removed rather than negated. Selection falls back to token i, or to
            // none (-1) when i is 0 or less.
            if(temp.equals("-")){
                tokens.remove(i+1);

                if(i<=0){
                    setTokenSelection(-1,"");
                }
                else{
                    setTokenSelection(i,tokens.get(i).text);
                }
            }
            else{
                // "-5" becomes "5" with cursor offset 0; "5" becomes "-5" with offset 1, just past
                // the new sign.
                if(temp.startsWith("-")){
                    str=temp.substring(1);
                }
                else if(temp.startsWith("@")){
                    if(temp.startsWith("@-")){
                        str="@"+temp.substring(2);
                    }
                    else{
                        str="@-"+temp.substring(1);
                        tempCursorOffset=1;
                    }
                }
                else{
                    str="-"+temp;
                    tempCursorOffset=1;
                }
                tokens.remove(i+1);
                tokens.add(i+1,new Token(str,'S'));
                setTokenSelection(i+1," ");
                cursorOffset =tempCursorOffset;

            }


        }
        catch (Exception e){
            e.printStackTrace();
            clearAll();
        }
    }


	private boolean resultFullSize;

	private void prependToToken(int tokenIndex, String text)
	{
		String newText, sText;
		int length;
		int offset;
	
		try
		{
			// Get existing token
			sText = tokens.get(tokenIndex).text;
			// Tokens that end an operand get an explicit "x" inserted after them, so the number to
			// prepend to sits two places on.
			if ((sText.equals("X2")) || (sText.equals("X3")) || (sText.equals("X!")) || (sText.equals("%")) || (sText.equals("PI")) || (sText.equals("e")) || (sText.equals(")")))
			{
				// Insert an implicit multiplication after this token
				tokens.add(tokenIndex + 1,new Token("x",'O'));
				offset = 2;
			}
			else
			{
				offset = 1;
			}
			length = text.length(); // Length of prepended text
			if (tokens.get(tokenIndex + offset).text.startsWith("-"))
			{
				// Negative number: insert the text as a separate token
				newText = text;
				length = 1;
				// Add new token
				tokens.add(tokenIndex + offset,new Token(newText,'S'));
			}
			else if (tokens.get(tokenIndex + offset).text.startsWith("@"))
			{
				// Replace token
				sText = tokens.get(tokenIndex + offset).text;
				sText = formatDisplay(sText,1);
				// Delete and reinsert token
				tokens.remove(tokenIndex + offset);
				newText = text + sText;
				tokens.add(tokenIndex + offset,new Token(newText,'S'));
			}
			else
			{
				// New text on left of others
				if (tokens.get(tokenIndex + offset).text.toUpperCase().contains("E"))
				{
					// Replace token
					sText = tokens.get(tokenIndex + offset).text;
					// Delete and reinsert token
					tokens.remove(tokenIndex + offset);
					newText = text + sText;
					tokens.add(tokenIndex + offset,new Token(newText,'S'));
				}
				else
				{
					// Replace token
					sText = tokens.get(tokenIndex + offset).text;
					// Delete and reinsert token
					tokens.remove(tokenIndex + offset);
					newText = text + sText;
					tokens.add(tokenIndex + offset,new Token(newText,'S'));
				}
			}
			setTokenSelection(tokenIndex + offset, text);
			// Puts the cursor just after the prepended text, or at 1 when a separate token was
			// inserted before a negative number.
			if (cursorIndex != -1)
				cursorOffset = length;
		}
		catch (Exception e)
		{
			// Any failure, including no token after the operand, clears the whole entry.
			e.printStackTrace();
			clearAll();
		}
	}
	
	private void removeOperatorAt(int tokenIndex)
	{
		int offset;
	
		try
		{
			offset = 0;
			if (tokenIndex - 1 >= 0)
			{
				if (tokenIndex + 1 < tokens.size())
				{
					if ((tokens.get(tokenIndex - 1).symbol == 'S') && (tokens.get(tokenIndex + 1).symbol == 'S'))
					{
						// Delete token
						tokens.remove(tokenIndex);
						// Join separated fields
						offset = mergeTokens(tokenIndex - 1,tokenIndex,0,0);
					}
					else
					{
						// Delete token
						tokens.remove(tokenIndex);
						offset = 0;
					}
				}
				else
				{
					// Delete token
					tokens.remove(tokenIndex);
					offset = 0;
				}
			}
			else
			{
				// Delete first token
				tokens.remove(tokenIndex);
				offset = 0;
			}
			setTokenSelection(tokenIndex - 1, "");
			if ((cursorOffset != offset) && (offset > 0) && (cursorIndex != -1))
			{
				cursorOffset = offset;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			clearAll();
		}
	}
	
	private void setViewMargins(View view, int left, int top, int right, int bottom)
	{
		// Other layout params carry no margins, so nothing happens for them. requestLayout makes
		// the new margins take effect.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left,top,right,bottom);
			view.requestLayout();
		}
	}
	
	// Joins two adjacent number tokens into one; returns the length of the left part (0 if not joined)
	private int mergeTokens(int tokenIndex, int tokenIndex1, int arg1, int arg2)
	{
		String sText, newText;
		int offset;
	
		offset = 0;
		try
		{
			// A join is refused when the right part is negative, the left part starts with "@" or
			// has an exponent, or the result would hold two decimal points. The cursor is then
			// left alone and 0 is returned.
			if ((tokens.get(tokenIndex1).text.startsWith("-")) || (tokens.get(tokenIndex1).text.startsWith("@-")) || (tokens.get(tokenIndex).text.startsWith("@")) || (tokens.get(tokenIndex).text.toUpperCase().contains("E")) || ((tokens.get(tokenIndex).text.contains(".")) && (tokens.get(tokenIndex1).text.contains("."))) || ((tokens.get(tokenIndex).text.contains(".")) && (tokens.get(tokenIndex1).text.startsWith("@"))))
			{
				// Tokens that cannot be joined are left as they are
				offset = 0;
			}
			else if ((!tokens.get(tokenIndex1).text.startsWith("@")) && (!tokens.get(tokenIndex1).text.toUpperCase().contains("E")))
			{
				// Length of the left text, which is where the right part begins in the joined
				// token. Example: "12" and "34" give "1234" and return 2.
				offset = tokens.get(tokenIndex).text.length();
				if ((tokens.get(tokenIndex).text.startsWith("@")) || (tokens.get(tokenIndex).text.contains("E")))
				{
					sText = tokens.get(tokenIndex).text;
					sText = formatDisplay(sText,0);
					offset = sText.length();
					if (exponentMode.intValue() == 0)
					{
						offset += 2;
					}
				}
				// Join separated fields
				newText = tokens.get(tokenIndex).text + tokens.get(tokenIndex1).text;
				// Both removals use tokenIndex because the list shifts left after the first one,
				// so this joins the right pair only when tokenIndex1 is tokenIndex + 1.
				tokens.remove(tokenIndex);
				tokens.remove(tokenIndex);
				tokens.add(tokenIndex,new Token(newText,'S'));
				setTokenSelection(tokenIndex, " ");
				if ((cursorOffset != offset) && (offset > 0) && (cursorIndex != -1))
				{
					// arg1 is an absolute cursor position. arg2 is a position in the right part,
					// shifted by the left length. Example: with left "12", arg2 1 gives
					// cursorOffset 3.
					if (arg1 > 0)
					{
						cursorOffset = arg1;
					}
					else if (arg2 > 0)
					{
						cursorOffset = arg2 + offset;
					}
				}
			}
			else
			{
				offset = tokens.get(tokenIndex).text.length();
				if ((tokens.get(tokenIndex).text.startsWith("@")) || (tokens.get(tokenIndex).text.contains("E")))
				{
					sText = tokens.get(tokenIndex).text;
					sText = formatDisplay(sText,0);
					offset = sText.length();
					if (exponentMode.intValue() == 0)
					{
						offset += 2;
					}
				}
				sText = tokens.get(tokenIndex1).text;
				if (sText.startsWith("@"))
				{
					// A right part starting with "@" is formatted first, so the joined token holds
					// its digits without group separators.
					sText = formatDisplay(sText,1);
				}
				// Join separated fields
				newText = tokens.get(tokenIndex).text + sText;
				tokens.remove(tokenIndex);
				tokens.remove(tokenIndex);
				tokens.add(tokenIndex,new Token(newText,'S'));
				setTokenSelection(tokenIndex, " ");
				if ((cursorOffset != offset) && (offset > 0) && (cursorIndex != -1))
				{
					if (arg1 > 0)
					{
						cursorOffset = arg1;
					}
					else if (arg2 > 0)
					{
						cursorOffset = arg2 + offset;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			clearAll();
		}
		return(offset);
	}
	
	private void setDegradButtonText(CharSequence rad)
	{
		try
		{
			// In screenOrientation 2 the Rad button always shows the angle mode, whatever the labels hold.
			if (screenOrientation == 2)
			{
				((Button) findViewById(R.id.id_btn_deg)).setText(rad);
			}
			else
			{
				// Check mode buttons
				if (memRecallLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_mr)).setText(rad);
				}
				else if (memPlusLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_mplus)).setText(rad);
				}
				else if (openParenLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_paren_open)).setText(rad);
				}
				else if (closeParenLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_paren_close)).setText(rad);
				}
				else if (rootLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_rad)).setText(rad);
				}
				else if (memClearLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_mc)).setText(rad);
				}
				else if (memMinusLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_mminus)).setText(rad);
				}
				else if (percentLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_percent)).setText(rad);
				}
				else if (powerLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_xy)).setText(rad);
				}
				else if (squareLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_square)).setText(rad);
				}
				else if (cubeRootLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_cube_root)).setText(rad);
				}
				else if (reciprocalLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_reciprocal)).setText(rad);
				}
				else if (factorialLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_fact)).setText(rad);
				}
				else if (lnLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_ln)).setText(rad);
				}
				else if (log10Label.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_log)).setText(rad);
				}
				else if (cubeLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_cube)).setText(rad);
				}
				else if (tenPowerLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_ten_pow)).setText(rad);
				}
				else if (piLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_pi)).setText(rad);
				}
				else if (eLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_e)).setText(rad);
				}
				else if (degRadLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.id_btn_deg)).setText(rad);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void fitDisplayText()
	{
		if (screenOrientation == 1)
		{
			// True while the result is shown at full size, so a text under 14 characters needs no
			// work.
			if (resultFullSize)
			{
				// Check for maximum number of digits that will fit
				if (displayText.length() >= 14)
				{
					TextView tv = findViewById(R.id.display); 
					DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
					try
					{
						Paint paint;
						Rect bounds;
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						// Each step sets the size to a fraction of the view height in sp, less 1,
						// and stops at the first size whose text is narrower than 90% of the view.
						// Example: a height of 120 px with scaledDensity 2 gives 0.80 * 120 / 2 -
						// 1 = 47 sp. If the width is still 0, the ratio is infinite or NaN, no
						// check passes, and the text ends at 62%.
						tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
						// The copy above was taken before setTextSize, so it is refreshed here to
						// measure with the new size.
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						
						// This flag is cleared once full size no longer fits. Later calls with 14
						// or more characters then run the whole ladder again, and a shorter text
						// restores full size.
						resultFullSize = false;
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						tv.setTextSize((tv.getHeight() * 0.71f) / metrics.scaledDensity - 1);
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						tv.setTextSize((tv.getHeight() * 0.65f) / metrics.scaledDensity - 1);
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						
						tv.setTextSize((tv.getHeight() * 0.62f) / metrics.scaledDensity - 1);
					}
					catch (Exception e)
					{
						// On any failure the display falls back to full size and the flag is set
						// again.
						e.printStackTrace();
						tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
						resultFullSize = true;
					}
				}
			}
			else
			{
				// Check for maximum number of digits that will fit
				if (displayText.length() < 14)
				{
					// A short text always returns to full size and marks the display as full size.
					resultFullSize = true;
					TextView tv = findViewById(R.id.display); 
					DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
					tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
				}
				else
				{
					TextView tv = findViewById(R.id.display); 
					DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
					try
					{
						Paint paint;
						Rect bounds;
						resultFullSize = true;
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						resultFullSize = false;
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						tv.setTextSize((tv.getHeight() * 0.71f) / metrics.scaledDensity - 1);
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						tv.setTextSize((tv.getHeight() * 0.65f) / metrics.scaledDensity - 1);
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						tv.setTextSize((tv.getHeight() * 0.62f) / metrics.scaledDensity - 1);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
						resultFullSize = true;
					}
				}
			}
		}
	}
	
	private void fitHistoryText()
	{
		if (screenOrientation == 1)
		{
			// Shrink the text step by step until it fits
			{
				// Unlike the result display, there is no length threshold or flag, so every call
				// restarts at 80% of the height.
				TextView tv = findViewById(R.id.history_preview); 
				DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
				try
				{
					Paint paint;
					Rect bounds;
					paint = new Paint(tv.getPaint());
					bounds = new Rect();
					tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
					paint.set(tv.getPaint());
					bounds.setEmpty();
					paint.getTextBounds(previewText,0,previewText.length(),bounds);
					if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
						return;
					paint = new Paint(tv.getPaint());
					bounds = new Rect();
					tv.setTextSize((tv.getHeight() * 0.71f) / metrics.scaledDensity - 1);
					paint.set(tv.getPaint());
					bounds.setEmpty();
					paint.getTextBounds(previewText,0,previewText.length(),bounds);
					if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
						return;
					paint = new Paint(tv.getPaint());
					bounds = new Rect();
					tv.setTextSize((tv.getHeight() * 0.65f) / metrics.scaledDensity - 1);
					paint.set(tv.getPaint());
					bounds.setEmpty();
					paint.getTextBounds(previewText,0,previewText.length(),bounds);
					if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
						return;
					tv.setTextSize((tv.getHeight() * 0.62f) / metrics.scaledDensity - 1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
				}
			}
		}
	}
	

    private String rotationlock;
    private float shakespeed;


    /**
     * Reapplies the stored settings to the screen. The steps run in a fixed order: sensor state if
     * asked, then migration of retired styles, then reading the colour choices, applyTheme, and
     * finally per-style backgrounds and margins. Pass sensorchanged as false to restyle without
     * registering or unregistering the sensor.
     */
    private void applyPreferences(final boolean sensorchanged){

            // Every failure in the body is caught below and only printed. A stored value that is
            // not a number makes Integer.valueOf throw NumberFormatException, and the rest of the
            // restyling is skipped for that call.
            try {

                // Every setting in this method is read from this one preferences object, not just
                // the shake setting.
                final SharedPreferences shake = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                // Sensor registration changes only on request, so plain restyling calls never
                // re-register the sensor.
                if(sensorchanged) {
                    // All these preferences are stored as numeric strings and parsed here. The
                    // default "1" means the sensor is on when the setting was never saved.
                    sensorEnabledState = Integer.valueOf(shake.getString("shakeonoff", "1"));

                    // Comparing an Integer with an int literal unboxes it, so this is a value
                    // comparison. Any stored value other than 1, such as 0 or 2, unregisters the
                    // sensor.
                    if (sensorEnabledState == 1) initSensorManager();
                    else unregisterSensor();

                }

                // Style 39 is used when no style was ever saved, the same style that retired
                // styles are moved to below.
                Integer pref = Integer.valueOf(shake.getString("calcBckStyle","39"));

                // styles that are no longer offered fall back to style 39 with default colors
                if(pref.intValue()==1||pref.intValue()==4||pref.intValue()==5||pref.intValue()==8||pref.intValue()==9||pref.intValue()==10||pref.intValue()==11){
                    // Reassigned locally so the rest of this call already uses 39 without reading
                    // the preference again.
                    pref = 39;
                    // The colour choices are reset along with the style so a retired style does
                    // not keep colours meant for it. These writes must come before the reads
                    // starting at calcTxtColor, so those reads see the reset values.
                    final SharedPreferences.Editor editor = shake.edit();
                    // Stored as a string, because the read above parses a string.
                    editor.putString("calcBckStyle","39");
                    editor.putString("calcTxtColor", "0");
                    editor.putString("calcNumbersColor", "0");
                    editor.putString("calcOperationsColor", "0");
                    // The clear colour resets to "1" and the other colours to "0". These match the
                    // read defaults below, so a migrated user and a fresh install get the same
                    // colours.
                    editor.putString("calcClearColor", "1");
                    editor.putString("calcFunctionsColor","0");

                    // commit writes synchronously, so the next call finds the style already set to
                    // 39 and skips this block.
                    editor.commit();
                }


                ////////색상 선택 기능

                int txtcolor=0, numcolor=0,opcolor=0,clearcolor=0,funccolor=0,clearimg=0;

                // Each colour choice is an index into the same table used by the switches below.
                // Unset choices fall back to the same values that the migration writes.
                final  Integer txt = Integer.valueOf(shake.getString("calcTxtColor", "0"));
                final  Integer nums = Integer.valueOf(shake.getString("calcNumbersColor", "0"));
                final  Integer op = Integer.valueOf(shake.getString("calcOperationsColor","0"));
                final  Integer clr = Integer.valueOf(shake.getString("calcClearColor", "1"));
                final  Integer func = Integer.valueOf(shake.getString("calcFunctionsColor", "0"));


                // The txt, nums, op, clr and func switches map the same index to the same colour
                // resource. Keep the five tables in step when adding or changing a choice. Indexes
                // 9 and 13, and any value outside 0 to 15, match no case and leave the colour at
                // 0, which is still passed to applyTheme.
                switch (txt.intValue()){
                    case 0: txtcolor = R.color.palette_white;
                        break;
                    case 1: txtcolor = R.color.palette_black;
                        break;
                    case 2: txtcolor = R.color.palette_violet;
                        break;
                    case 3: txtcolor = R.color.palette_blue;
                        break;
                    case 4: txtcolor = R.color.palette_lightblue;
                        break;
                    case 5: txtcolor = R.color.palette_cyan;
                        break;
                    case 6: txtcolor = R.color.palette_green;
                        break;
                    case 7: txtcolor = R.color.palette_lime;
                        break;
                    case 8: txtcolor = R.color.palette_yellow;
                        break;
                    case 10: txtcolor = R.color.palette_orange;
                        break;
                    case 11: txtcolor = R.color.palette_red;
                        break;
                    case 12: txtcolor = R.color.palette_pink;
                        break;
                    case 14: txtcolor = R.color.palette_purple;
                        break;
                    case 15: txtcolor = R.color.palette_indigo;
                        break;
                }

                // Same index-to-colour table as the text colour switch.
                switch (nums.intValue()){
                    case 0: numcolor = R.color.palette_white;
                        break;
                    case 1: numcolor = R.color.palette_black;
                        break;
                    case 2: numcolor = R.color.palette_violet;
                        break;
                    case 3: numcolor = R.color.palette_blue;
                        break;
                    case 4: numcolor = R.color.palette_lightblue;
                        break;
                    case 5: numcolor = R.color.palette_cyan;
                        break;
                    case 6: numcolor = R.color.palette_green;
                        break;
                    case 7: numcolor = R.color.palette_lime;
                        break;
                    case 8: numcolor = R.color.palette_yellow;
                        break;
                    case 10: numcolor = R.color.palette_orange;
                        break;
                    case 11: numcolor = R.color.palette_red;
                        break;
                    case 12: numcolor = R.color.palette_pink;
                        break;
                    case 14: numcolor = R.color.palette_purple;
                        break;
                    case 15: numcolor = R.color.palette_indigo;
                        break;
                }

                // Same index-to-colour table as the text colour switch.
                switch (op.intValue()){
                    case 0: opcolor = R.color.palette_white;
                        break;
                    case 1: opcolor = R.color.palette_black;
                        break;
                    case 2: opcolor = R.color.palette_violet;
                        break;
                    case 3: opcolor = R.color.palette_blue;
                        break;
                    case 4: opcolor = R.color.palette_lightblue;
                        break;
                    case 5: opcolor = R.color.palette_cyan;
                        break;
                    case 6: opcolor = R.color.palette_green;
                        break;
                    case 7: opcolor = R.color.palette_lime;
                        break;
                    case 8: opcolor = R.color.palette_yellow;
                        break;
                    case 10: opcolor = R.color.palette_orange;
                        break;
                    case 11: opcolor = R.color.palette_red;
                        break;
                    case 12: opcolor = R.color.palette_pink;
                        break;
                    case 14: opcolor = R.color.palette_purple;
                        break;
                    case 15: opcolor = R.color.palette_indigo;
                        break;
                }

                // The clear key gets an image as well as a colour. Each case must set both,
                // because an unmatched index leaves clearcolor and clearimg at 0 together.
                switch (clr.intValue()){
                    case 0: clearcolor = R.color.palette_white;
                        clearimg = R.drawable.clear_icon_white;
                        break;
                    case 1: clearcolor = R.color.palette_black;
                        clearimg = R.drawable.clear_icon_black;
                        break;
                    case 2: clearcolor = R.color.palette_violet;
                        clearimg = R.drawable.clear_icon_violet;
                        break;
                    case 3: clearcolor = R.color.palette_blue;
                        clearimg = R.drawable.clear_icon_blue;
                        break;
                    case 4: clearcolor = R.color.palette_lightblue;
                        clearimg = R.drawable.clear_icon_lightblue;
                        break;
                    case 5: clearcolor = R.color.palette_cyan;
                        clearimg = R.drawable.clear_icon_cyan;
                        break;
                    case 6: clearcolor = R.color.palette_green;
                        clearimg = R.drawable.clear_icon_green;
                        break;
                    case 7: clearcolor = R.color.palette_lime;
                        clearimg = R.drawable.clear_icon_lime;
                        break;
                    case 8: clearcolor = R.color.palette_yellow;
                        clearimg = R.drawable.clear_icon_yellow;
                        break;
                    case 10: clearcolor = R.color.palette_orange;
                        clearimg = R.drawable.clear_icon_orange;
                        break;
                    case 11: clearcolor = R.color.palette_red;
                        clearimg = R.drawable.clear_icon_red;
                        break;
                    case 12: clearcolor = R.color.palette_pink;
                        clearimg = R.drawable.clear_icon_pink;
                        break;
                    case 14: clearcolor = R.color.palette_purple;
                        clearimg = R.drawable.clear_icon_purple;
                        break;
                    case 15: clearcolor = R.color.palette_indigo;
                        clearimg = R.drawable.clear_icon_indigo;
                        break;
                }

                // Same index-to-colour table as the text colour switch.
                switch (func.intValue()){
                    case 0: funccolor = R.color.palette_white;
                        break;
                    case 1: funccolor = R.color.palette_black;
                        break;
                    case 2: funccolor = R.color.palette_violet;
                        break;
                    case 3: funccolor = R.color.palette_blue;
                        break;
                    case 4: funccolor = R.color.palette_lightblue;
                        break;
                    case 5: funccolor = R.color.palette_cyan;
                        break;
                    case 6: funccolor = R.color.palette_green;
                        break;
                    case 7: funccolor = R.color.palette_lime;
                        break;
                    case 8: funccolor = R.color.palette_yellow;
                        break;
                    case 10: funccolor = R.color.palette_orange;
                        break;
                    case 11: funccolor = R.color.palette_red;
                        break;
                    case 12: funccolor = R.color.palette_pink;
                        break;
                    case 14: funccolor = R.color.palette_purple;
                        break;
                    case 15: funccolor = R.color.palette_indigo;
                        break;
                }


                // A, B, C and bgA, bgB, bgC are handed to the theme; layoutColor paints the layout backgrounds below
                int A, B, C, bgA, bgB, bgC, layoutColor;

                // Java's definite-assignment rule requires every path to set all seven locals,
                // which is why the default case exists. Removing it stops compilation, because
                // layoutColor is read after the switch. Styles with no case, including any future
                // style number, get one colour resource in all six theme slots.
                switch (pref) {

                    // A and B are the same in every case. Only C differs from them in some styles.
                    case 0: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style0;
                        bgB = R.color.keys_style0;
                        bgC = R.color.keys_style0;
                        layoutColor = R.color.palette_white;
                        break;

                    case 2: A = R.color.style2_display;
                        B = R.color.style2_display;
                        C = R.color.style2_panel;
                        bgA = R.color.keys_style2_numbers;
                        bgB = R.color.keys_style2_special;
                        bgC = R.color.keys_style2_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 3: A = R.color.style3_display;
                        B = R.color.style3_display;
                        C = R.color.style3_panel;
                        bgA = R.color.keys_style3_numbers;
                        bgB = R.color.keys_style3_special;
                        bgC = R.color.keys_style3_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 6: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lime;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_lime;
                        break;

                    case 7: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_white;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_white;
                        break;

                    case 12: A = R.color.style12_display;
                        B = R.color.style12_display;
                        C = R.color.style2_panel;
                        bgA = R.color.keys_style12_numbers;
                        bgB = R.color.keys_style12_special;
                        bgC = R.color.keys_style12_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 13: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style13_numbers;
                        bgB = R.color.keys_style13_special;
                        bgC = R.color.keys_style13_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 21: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.style21_panel;
                        bgA = R.color.keys_style21;
                        bgB = R.color.keys_style21;
                        bgC = R.color.keys_style21;
                        layoutColor = R.color.palette_white;
                        break;

                    case 22: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_cyan;
                        break;

                    case 23: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_cyan;
                        bgA = R.color.keys_style23_numbers;
                        bgB = R.color.keys_style23_special;
                        bgC = R.color.keys_style23_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 24: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style23_numbers;
                        bgB = R.color.keys_style23_special;
                        bgC = R.color.keys_style23_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 29: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.style29_panel;
                        bgA = R.color.keys_style29_numbers;
                        bgB = R.color.keys_style29_special;
                        bgC = R.color.keys_style29_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 30: A = R.color.palette_cyan;
                        B = R.color.palette_cyan;
                        C = R.color.style29_panel;
                        bgA = R.color.keys_style30_numbers;
                        bgB = R.color.keys_style30_special;
                        bgC = R.color.keys_style30_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 31: A = R.color.palette_cyan;
                        B = R.color.palette_cyan;
                        C = R.color.style29_panel;
                        bgA = R.color.keys_style31_numbers;
                        bgB = R.color.keys_style31_special;
                        bgC = R.color.keys_style31_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 32: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style32_numbers;
                        bgB = R.color.keys_style32_special;
                        bgC = R.color.keys_style32_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 33: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style33_numbers;
                        bgB = R.color.keys_style33_special;
                        bgC = R.color.keys_style33_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 34: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style34_numbers;
                        bgB = R.color.keys_style34_special;
                        bgC = R.color.keys_style34_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 35: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style35_numbers;
                        bgB = R.color.keys_style35_special;
                        bgC = R.color.keys_style35_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 36: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style36_numbers;
                        bgB = R.color.keys_style36_special;
                        bgC = R.color.keys_style36_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 37: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_style37_numbers;
                        bgB = R.color.keys_style37_special;
                        bgC = R.color.keys_style37_functions;
                        layoutColor = R.color.palette_white;
                        break;

                    case 38: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_cyan;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_cyan;
                        break;

                    case 39: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_white;
                        break;

                    case 40: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_pink;
                        break;

                    case 41: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_purple;
                        break;

                    case 42: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_black;
                        break;

                    case 43: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_blue;
                        break;

                    case 44: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_green;
                        break;

                    case 45: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.keys_flat;
                        bgB = R.color.keys_flat;
                        bgC = R.color.keys_flat;
                        layoutColor = R.color.palette_orange;
                        break;

                    case 46: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_pink;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_pink;
                        break;

                    case 47: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_black;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_black;
                        break;

                    case 48: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_green;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_green;
                        break;

                    case 49: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_blue;
                        bgA = R.color.keys_mirror;
                        bgB = R.color.keys_mirror;
                        bgC = R.color.keys_mirror;
                        layoutColor = R.color.palette_blue;
                        break;

                    default: A = R.color.palette_lightblue;
                        B = R.color.palette_lightblue;
                        C = R.color.palette_lightblue;
                        bgA = R.color.palette_lightblue;
                        bgB = R.color.palette_lightblue;
                        bgC = R.color.palette_lightblue;
                        layoutColor = R.color.palette_white;
                        break;
                }

                // Receives the colour-choice ids even when they are 0 because an index matched no
                // case.
                applyTheme(A, B, C, txtcolor, numcolor, opcolor, funccolor, clearcolor, clearimg, bgA, bgB, bgC);


                // These are the styles whose three backgrounds are all R.color.keys_flat in the switch
                // above. Keep this list in step with those cases when adding a flat style.
                if((pref.intValue()==22)||(pref.intValue()==39)||(pref.intValue()==40)||(pref.intValue()==41)||(pref.intValue()==42)||(pref.intValue()==43)||(pref.intValue()==44)||(pref.intValue()==45)){
                    // findViewById returns null for a view that is not in the current layout. The
                    // NullPointerException that follows switches to the other layout's settings in
                    // the catch. Any call before the failing one has already taken effect, so the
                    // fallback overwrites those views where it names them.
                    try{
                        // In this layout the view gets a fixed colour. In the fallback layout the
                        // same view follows layoutColor.
                        findViewById(R.id.top_bar).setBackgroundColor(getResources().getColor(R.color.palette_lightblue));
                        // layoutColor is applied to backgrounds only in this branch and the one
                        // for styles 6, 7, 38 and 46 to 49. Elsewhere it is computed but has no
                        // effect here.
                        findViewById(R.id.function_panel).setBackgroundColor(getResources().getColor(layoutColor));
                        findViewById(R.id.keypad_panel).setBackgroundColor(getResources().getColor(layoutColor));
                        findViewById(R.id.display_divider).setBackgroundColor(getResources().getColor(layoutColor));
                        // The four numbers follow the same order in every branch, and each branch
                        // sets its own pattern for the same button ids.
                        setViewMargins((Button) findViewById(R.id.button_six), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_seven), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_eight), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_three), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_four), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_five), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_zero), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_one), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_two), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_ac), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_nine), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.decimalPoint), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyDivide), 4, 4, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyTimes), 4, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyPlus), 4, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyMinus), 4, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyEquals), 0, 4, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyClear), 0, 2, 4, 0);
                        setViewMargins((ImageButton) findViewById(R.id.buttonKeyDel), 4, 2, 0, 0);

                    } catch(NullPointerException t){
                        // layout variant without the first set of panels
                        try{
                            // Only a NullPointerException reaches here. Any other exception from
                            // the first block, such as a ClassCastException, goes to the outer
                            // catch instead.
                            findViewById(R.id.alt_function_panel).setBackgroundColor(getResources().getColor(layoutColor));
                            findViewById(R.id.alt_keypad_panel).setBackgroundColor(getResources().getColor(layoutColor));
                            findViewById(R.id.top_bar).setBackgroundColor(getResources().getColor(layoutColor));
                            findViewById(R.id.display_divider).setBackgroundColor(getResources().getColor(layoutColor));
                            // This layout uses different margins for some buttons already handled
                            // above, for example 4 instead of 0 on the first argument of this one.
                            setViewMargins((Button) findViewById(R.id.button_six), 4, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_seven), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_eight), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_three), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_four), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_five), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_zero), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_one), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_two), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.button_ac), 4, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.button_nine), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.decimalPoint), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.buttonKeyDivide), 4, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.buttonKeyTimes), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.buttonKeyPlus), 4, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.buttonKeyMinus), 4, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.buttonKeyEquals), 4, 4, 0, 4);
                            setViewMargins((Button) findViewById(R.id.buttonKeyClear), 0, 4, 4, 0);
                            setViewMargins((ImageButton) findViewById(R.id.buttonKeyDel), 4, 4, 0, 0);
                            // The buttons from here on are only adjusted in this layout variant.
                            setViewMargins((Button) findViewById(R.id.id_btn_mr), 0, 4, 4, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_mc), 0, 0, 4, 4);
                            setViewMargins((Button) findViewById(R.id.id_btn_mplus), 0, 0, 4, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_mminus), 0, 0, 4, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_rad), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_percent), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_cube_root), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_reciprocal), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_square), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_cube), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_xy), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_ten_pow), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_paren_open), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_paren_close), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_fact), 0, 0, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_e), 0, 4, 0, 0);
                            setViewMargins((Button) findViewById(R.id.id_btn_ln), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.id_btn_log), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.id_btn_deg), 0, 0, 0, 4);
                            setViewMargins((Button) findViewById(R.id.id_btn_pi), 0, 4, 0, 0);
                        } catch(Exception e){
                            // A failure here is only printed. Views after the failing one keep the
                            // margins they already had.
                            e.printStackTrace();}
                    }

                }

                else if((pref.intValue()==30)||(pref.intValue()==31)){
                    // Styles 30 and 31 set every button in the full list to zero margins. A button
                    // added to the layout must be added to this list and to the two lists with
                    // margins of 2, or it keeps stale margins when the style changes.
                    try{
                        // One try covers the whole list, so an exception stops at the failing view
                        // and leaves the rest of the list unchanged.
                        setViewMargins((Button) findViewById(R.id.button_six), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_seven), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_eight), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_three), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_four), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_five), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_zero), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_one), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_two), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_ac), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.button_nine), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.decimalPoint), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyDivide), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyTimes), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyPlus), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyMinus), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyEquals), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.buttonKeyClear), 0, 0, 0, 0);
                        setViewMargins((ImageButton) findViewById(R.id.buttonKeyDel), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_mr), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_mc), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_mplus), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_mminus), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_rad), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_percent), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_cube_root), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_reciprocal), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_square), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_cube), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_xy), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_ten_pow), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_paren_open), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_paren_close), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_fact), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_e), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_ln), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_log), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_deg), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_pi), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_sin), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_cos), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_tan), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_sinh), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_cosh), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_tanh), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_sinh), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_sin), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_cos), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_cosh), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_tan), 0, 0, 0, 0);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_tanh), 0, 0, 0, 0);
                    } catch(Exception e){ e.printStackTrace(); }

                }

                else if((pref.intValue()==6)||(pref.intValue()==7)||(pref.intValue()==38)||(pref.intValue()==46)||(pref.intValue()==47)||(pref.intValue()==48)||(pref.intValue()==49)){
                    // These are the styles whose three backgrounds are all R.color.keys_mirror in the
                    // switch above. Keep the list in step with those cases.
                    try{
                        // Only this one layout background is painted for these styles. The others
                        // set in the flat-style branch keep their previous colour.
                        findViewById(R.id.display_divider).setBackgroundColor(getResources().getColor(layoutColor));
                        // Same margins of 2 as the final else branch. The only difference is the
                        // background painted above.
                        setViewMargins((Button) findViewById(R.id.button_six), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_seven), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_eight), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_three), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_four), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_five), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_zero), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_one), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_two), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_ac), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_nine), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.decimalPoint), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyDivide), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyTimes), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyPlus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyMinus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyEquals), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyClear), 2, 2, 2, 2);
                        setViewMargins((ImageButton) findViewById(R.id.buttonKeyDel), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mr), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mc), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mplus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mminus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_rad), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_percent), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cube_root), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_reciprocal), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_square), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cube), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_xy), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_ten_pow), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_paren_open), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_paren_close), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_fact), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_e), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_ln), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_log), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_deg), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_pi), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_sin), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cos), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_tan), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_sinh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cosh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_tanh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_sinh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_sin), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_cos), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_cosh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_tan), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_tanh), 2, 2, 2, 2);
                    } catch(Exception e){ e.printStackTrace(); }

                }

                else if(pref.intValue()==2){
                    // Style 2 changes just these two backgrounds and no margins. Buttons keep
                    // whatever margins an earlier call or the layout gave them, so switching here
                    // from style 30 or 31 keeps zero margins.
                    try{
                        ((Button) findViewById(R.id.buttonKeyClear)).setBackgroundResource(R.color.keys_style2_clear);
                        ((ImageButton) findViewById(R.id.buttonKeyDel)).setBackgroundResource(R.color.keys_style2_clear);
                    } catch(Exception e){ e.printStackTrace(); }
                }

                else if(pref.intValue()==3){
                    // Same as style 2: only two backgrounds change and margins are left as they
                    // were.
                    try{
                        ((Button) findViewById(R.id.buttonKeyClear)).setBackgroundResource(R.color.keys_style3_clear);
                        ((ImageButton) findViewById(R.id.buttonKeyDel)).setBackgroundResource(R.color.keys_style3_clear);
                    } catch(Exception e){ e.printStackTrace(); }
                }

                else {
                    // Catches every remaining style, including those mapped by the default case.
                    // It applies margins of 2 on all four arguments and does not touch layout
                    // backgrounds.
                    try{
                        setViewMargins((Button) findViewById(R.id.button_six), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_seven), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_eight), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_three), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_four), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_five), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_zero), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_one), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_two), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_ac), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.button_nine), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.decimalPoint), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyDivide), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyTimes), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyPlus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyMinus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyEquals), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.buttonKeyClear), 2, 2, 2, 2);
                        setViewMargins((ImageButton) findViewById(R.id.buttonKeyDel), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mr), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mc), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mplus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_mminus), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_rad), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_percent), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cube_root), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_reciprocal), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_square), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cube), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_xy), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_ten_pow), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_paren_open), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_paren_close), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_fact), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_e), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_ln), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_log), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_deg), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_pi), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_sin), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cos), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_tan), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_sinh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_cosh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_tanh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_sinh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_sin), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_cos), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_cosh), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_tan), 2, 2, 2, 2);
                        setViewMargins((Button) findViewById(R.id.id_btn_inv_tanh), 2, 2, 2, 2);
                    } catch(Exception e){ e.printStackTrace(); }

                }

         }
         catch(Exception e){
                // Reached by parse failures and by any exception the inner blocks do not catch.
                // The screen stays as it was after the last step that succeeded.
                e.printStackTrace();
            }

    }

	// Parsed from "settingsFont". 0 selects one font pair and any other value selects the other.
	public Integer fontSetting;
	Integer hasNoAds=0;

	private boolean stateFlag;

	// Every argument is a resource id. Colour ids are resolved through getColor, and the button
	// backgrounds and the icon are drawable ids. One view that is missing or of another type
	// throws, and the outer catch then stops the method. Everything styled before that point stays
	// styled, so the screen can end up partly themed.
	@SuppressWarnings("ResourceType")

    private void applyTheme(
        int bgMain,
        int bgContainer,
        int bgPanel,
        int displayColor,
        int numColor,
        int operatorColor,
        int functionTextColor,
        int greenTextColor,
        int backdropId,
        int numberButtonBg,
        int specialButtonBg,
        int functionButtonBg
    ) {
        try {
    
            // --- BACKGROUNDS ---
            findViewById(R.id.textViewExpression).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(R.id.textViewInput).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(R.id.history_preview).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(R.id.txt_degrad).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(R.id.display).setBackgroundColor(getResources().getColor(bgMain));
    
            // This block expects one layout. If any view is missing, the NullPointerException
            // moves to the alternate ids. Colours already set in this block before the missing
            // view are not undone.
            try {
                findViewById(R.id.adRelLayout1).setBackgroundColor(getResources().getColor(bgContainer));
                findViewById(R.id.function_panel).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.keypad_panel).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.number_grid).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.display_info_row).setBackgroundColor(getResources().getColor(bgMain));
    
            } catch (NullPointerException e) {
                // Views missing in this layout: use the alternate view ids
                findViewById(R.id.adRelLayout2).setBackgroundColor(getResources().getColor(bgContainer));
                findViewById(R.id.alt_function_panel).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.alt_keypad_panel).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.alt_function_panel).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.alt_number_grid).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.number_grid).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(R.id.alt_display_info_row).setBackgroundColor(getResources().getColor(bgMain));
            }
    
            // --- INPUT FIELDS ---
            ((EditText) findViewById(R.id.textViewExpression)).setTextColor(getResources().getColor(displayColor));
            ((EditText) findViewById(R.id.textViewInput)).setTextColor(getResources().getColor(displayColor));
            ((TextView) findViewById(R.id.history_preview)).setTextColor(getResources().getColor(displayColor));
            ((TextView) findViewById(R.id.txt_degrad)).setTextColor(getResources().getColor(displayColor));
            findViewById(R.id.display_divider).setBackgroundColor(getResources().getColor(displayColor));
            ((TextView) findViewById(R.id.display)).setTextColor(getResources().getColor(displayColor));
    
            // --- BUTTONS TEXT ---
            ((Button) findViewById(R.id.button_zero)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_one)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_two)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_three)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_four)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_five)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_six)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_seven)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_eight)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_nine)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.button_ac)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.decimalPoint)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(R.id.buttonKeyDivide)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(R.id.buttonKeyTimes)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(R.id.buttonKeyMinus)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(R.id.buttonKeyPlus)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(R.id.buttonKeyEquals)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(R.id.buttonKeyClear)).setTextColor(getResources().getColor(greenTextColor));
            ((Button) findViewById(R.id.id_btn_mc)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_mr)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_mplus)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_mminus)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_percent)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_rad)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_reciprocal)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_square)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_xy)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_ln)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_sin)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_cos)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_tan)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_fact)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_cube)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_ten_pow)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_log)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_sinh)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_cosh)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_tanh)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_inv_sin)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_inv_cos)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_inv_tan)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_inv_sinh)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_inv_cosh)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_inv_tanh)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_cube_root)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_deg)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_paren_open)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_paren_close)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_pi)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(R.id.id_btn_e)).setTextColor(getResources().getColor(functionTextColor));
    
            // --- IMAGE BUTTON ICON ---
            try {
                ((ImageButton) findViewById(R.id.buttonKeyDel)).setImageDrawable(
                    getResources().getDrawable(backdropId)
                );
            } catch (Exception e) {
                // A failed icon lookup is only logged, so the button styling below still runs.
                e.printStackTrace();
            }
    
            // --- NUMBER BUTTON BACKGROUNDS ---
            ((Button) findViewById(R.id.button_six)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_seven)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_eight)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_three)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_four)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_five)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_zero)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_one)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_two)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_ac)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.button_nine)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(R.id.decimalPoint)).setBackgroundResource(numberButtonBg);
    
            // Id R.id.alt_function_panel is also one of the alternate views coloured in the catch above. Its
            // presence is used below as the test for which layout is active.
            findViewById(R.id.top_bar).setBackgroundColor(getResources().getColor(bgPanel));
            // Which layout is shown decides how the four memory-row buttons are styled
            View gridTest = findViewById(R.id.alt_function_panel);
    
            // Without that view, the four memory-row buttons take the function background. With
            // it, they are restyled at the end of the method instead.
            if (gridTest == null) {
                ((Button) findViewById(R.id.id_btn_mr)).setBackgroundResource(functionButtonBg);
                ((Button) findViewById(R.id.id_btn_mc)).setBackgroundResource(functionButtonBg);
                ((Button) findViewById(R.id.id_btn_mplus)).setBackgroundResource(functionButtonBg);
                ((Button) findViewById(R.id.id_btn_mminus)).setBackgroundResource(functionButtonBg);
            }
    
            // --- FUNCTION BUTTON BACKGROUNDS ---
            ((Button) findViewById(R.id.id_btn_rad)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_percent)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_cube_root)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_reciprocal)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_square)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_cube)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_xy)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_ten_pow)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_paren_open)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_paren_close)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_fact)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_e)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_ln)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_log)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_deg)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_pi)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_sin)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_sinh)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_cos)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_cosh)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_tan)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_tanh)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_inv_sin)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_inv_sinh)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_inv_cos)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_inv_cosh)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_inv_tan)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(R.id.id_btn_inv_tanh)).setBackgroundResource(functionButtonBg);
    
            // --- SPECIAL BUTTONS ---
            ((Button) findViewById(R.id.buttonKeyDivide)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(R.id.buttonKeyTimes)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(R.id.buttonKeyPlus)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(R.id.buttonKeyMinus)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(R.id.buttonKeyEquals)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(R.id.buttonKeyClear)).setBackgroundResource(specialButtonBg);
    
            ((ImageButton) findViewById(R.id.buttonKeyDel)).setBackgroundResource(specialButtonBg);
            ((ImageButton) findViewById(R.id.menu_button)).setBackgroundResource(specialButtonBg);
            ((ImageButton) findViewById(R.id.history_button)).setBackgroundResource(specialButtonBg);
    
            // This block must run after the text-colour block above. It overwrites the function
            // text colour of these four buttons with the operator colour, and moving it earlier
            // would let the function colour win.
            if (gridTest != null) {
                ((Button) findViewById(R.id.id_btn_mr)).setBackgroundResource(specialButtonBg);
                ((Button) findViewById(R.id.id_btn_mc)).setBackgroundResource(specialButtonBg);
                ((Button) findViewById(R.id.id_btn_mplus)).setBackgroundResource(specialButtonBg);
                ((Button) findViewById(R.id.id_btn_mminus)).setBackgroundResource(specialButtonBg);
    
                ((Button) findViewById(R.id.id_btn_mc)).setTextColor(getResources().getColor(operatorColor));
                ((Button) findViewById(R.id.id_btn_mr)).setTextColor(getResources().getColor(operatorColor));
                ((Button) findViewById(R.id.id_btn_mplus)).setTextColor(getResources().getColor(operatorColor));
                ((Button) findViewById(R.id.id_btn_mminus)).setTextColor(getResources().getColor(operatorColor));
            }
    
        } catch (Exception e) {
            // Any failure is logged and the method returns with the theme partly applied. Callers
            // get no signal that this happened.
            e.printStackTrace();
        }
    }

	   
	// Reads all stored settings and applies them to the views. Numeric settings are stored as
	// strings and parsed with Integer.valueOf. A non-numeric stored value throws
	// NumberFormatException, which the outer catch logs. Every step after it is then skipped,
	// including applyPreferences(true).
	private void loadPreferences() {
	    try {
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		

		// The defaults are strings, so a missing key parses like a stored value. For example, a
		// missing "hasNoAds" gives 0.
		hasNoAds			 = Integer.valueOf(sharedPrefs.getString("hasNoAds","0"));
		tutorialShowed		 = Integer.valueOf(sharedPrefs.getString("tutorialShowed","0"));
		decimalPlaces		 = Integer.valueOf(sharedPrefs.getString("decimalNumber","0"));
		displayLines		 = Integer.valueOf(sharedPrefs.getString("displayLines","3"));
		animationsEnabled			 = Integer.valueOf(sharedPrefs.getString("animationsonoff","1"));	
		numberFormatStyle		 = Integer.valueOf(sharedPrefs.getString("numberFormat","0"));
		
		// Only 1 switches to the "." grouping and "," decimal style. Any other value, including
		// the default 0, keeps "," and ".". Example: one thousand two hundred thirty-four and a
		// half shows as 1.234,5 with 1 and as 1,234.5 otherwise.
		if(numberFormatStyle == 1){
			groupSeparator = ".";
			decimalSeparator = ",";
		} else {
			groupSeparator = ",";
			decimalSeparator = ".";
		}
		
        // Both branches above assign a one-character separator, so the button at this id always
        // gets the current decimal separator as its label.
        if(!decimalSeparator.equals("")){
        	Button decimalKey = this.findViewById(R.id.decimalPoint);
        	decimalKey.setText(decimalSeparator);
        }
		
		// Each label string goes through getButtonLabel further down. Each field holds the key of the
		// function shown on the button it is named after. The default is
		// used when a key was never stored.
		memRecallLabel		 = sharedPrefs.getString("boMemRecallST","MemRecall"); 
		memPlusLabel		 = sharedPrefs.getString("boMemPlusST","MemPlus"); 
		openParenLabel		 = sharedPrefs.getString("boPOpenedST","POpened"); 
		closeParenLabel		 = sharedPrefs.getString("boPClosedST","PClosed"); 
		rootLabel		 = sharedPrefs.getString("boRADST","RAD"); 
		memClearLabel		 	 = sharedPrefs.getString("boMemClearST","MemClear"); 
		memMinusLabel		 = sharedPrefs.getString("boMemMinusST","MemMinus"); 
		percentLabel		 = sharedPrefs.getString("boPercentageST","Percentage"); 
		powerLabel		 = sharedPrefs.getString("boXYST","XY"); 
		squareLabel		 = sharedPrefs.getString("boX2ST","X2"); 
		cubeRootLabel		 = sharedPrefs.getString("boRAD3ST","RAD3");
		reciprocalLabel		 = sharedPrefs.getString("boOnePerXST","OnePerX"); 
		factorialLabel		 = sharedPrefs.getString("boXfactST","Xfact"); 
		lnLabel		 = sharedPrefs.getString("boLnST","LN");
		log10Label		 = sharedPrefs.getString("boLog10ST","LOG10");
		cubeLabel		 = sharedPrefs.getString("boX3ST","X3"); 
		tenPowerLabel		 = sharedPrefs.getString("bo10xST","10X"); 
		piLabel		 = sharedPrefs.getString("boPIST","PI"); 
		eLabel		 = sharedPrefs.getString("boEST","E"); 
		degRadLabel		 = sharedPrefs.getString("boDEGRADST","DEGRAD");
		
		// Labels are paired with buttons by position. The first string read above goes to the
		// first button, and so on. Reordering either list changes which button shows which label.
		// When screenOrientation is not 1, the strings are read but not displayed.
		if(this.screenOrientation == 1){
			Button keyMemRecall = this.findViewById(R.id.id_btn_mr);
			Button keyMemPlus = this.findViewById(R.id.id_btn_mplus);
			Button keyOpen = this.findViewById(R.id.id_btn_paren_open);
			Button keyClose = this.findViewById(R.id.id_btn_paren_close);
			Button keyRad = this.findViewById(R.id.id_btn_rad);
			Button keyMemClear = this.findViewById(R.id.id_btn_mc);
			Button keyMemMinus = this.findViewById(R.id.id_btn_mminus);
			Button keyPercent = this.findViewById(R.id.id_btn_percent);
			Button keyPower = this.findViewById(R.id.id_btn_xy);
			Button keySquare = this.findViewById(R.id.id_btn_square);
			Button keyCubeRoot = this.findViewById(R.id.id_btn_cube_root);
			Button keyReciprocal = this.findViewById(R.id.id_btn_reciprocal);
			Button keyFactorial = this.findViewById(R.id.id_btn_fact);
			Button keyLn = this.findViewById(R.id.id_btn_ln);
			Button keyLog10 = this.findViewById(R.id.id_btn_log);
			Button keyCube = this.findViewById(R.id.id_btn_cube);
			Button keyTenPower = this.findViewById(R.id.id_btn_ten_pow);
			Button keyPi = this.findViewById(R.id.id_btn_pi);
			Button keyE = this.findViewById(R.id.id_btn_e);
			Button keyDegRad = this.findViewById(R.id.id_btn_deg);
			keyMemRecall.setText(getButtonLabel(memRecallLabel));
			keyMemPlus.setText(getButtonLabel(memPlusLabel));
			keyOpen.setText(getButtonLabel(openParenLabel));
			keyClose.setText(getButtonLabel(closeParenLabel));
			keyRad.setText(getButtonLabel(rootLabel));
			keyMemClear.setText(getButtonLabel(memClearLabel));
			keyMemMinus.setText(getButtonLabel(memMinusLabel));
			keyPercent.setText(getButtonLabel(percentLabel));
			keyPower.setText(getButtonLabel(powerLabel));
			keySquare.setText(getButtonLabel(squareLabel));
			keyCubeRoot.setText(getButtonLabel(cubeRootLabel));
			keyReciprocal.setText(getButtonLabel(reciprocalLabel));
			keyFactorial.setText(getButtonLabel(factorialLabel));
			keyLn.setText(getButtonLabel(lnLabel));
			keyLog10.setText(getButtonLabel(log10Label));
			keyCube.setText(getButtonLabel(cubeLabel));
			keyTenPower.setText(getButtonLabel(tenPowerLabel));
			keyPi.setText(getButtonLabel(piLabel));
			keyE.setText(getButtonLabel(eLabel));
			keyDegRad.setText(getButtonLabel(degRadLabel));
		}
		
		// Exactly one of the two display scrollers is visible afterwards. displayLines 1 gives
		// the horizontal one. Any other value, including the default 3, gives the vertical one.
		if(this.screenOrientation == 1){
			if(displayLines == 1){
				ScrollView	multiLineScrollView = MainActivity.this.findViewById(R.id.auxScreenScrollView);
				HorizontalScrollView singleLineScrollView = MainActivity.this.findViewById(R.id.mainScreenScrollView);
				multiLineScrollView.setVisibility(View.GONE);
				singleLineScrollView.setVisibility(View.VISIBLE);
			}else {
				ScrollView	multiLineScrollView = MainActivity.this.findViewById(R.id.auxScreenScrollView);
				HorizontalScrollView singleLineScrollView = MainActivity.this.findViewById(R.id.mainScreenScrollView);
				singleLineScrollView.setVisibility(View.GONE);
				multiLineScrollView.setVisibility(View.VISIBLE);
			}
		}
		
		
		// There is no "else" branch, so a value other than 1 only skips the setup here.
		soundEnabled	 = Integer.valueOf(sharedPrefs.getString("settingsSound","0"));	
		if(soundEnabled == 1)
			initAudio();
					
		vibrationEnabled	 = Integer.valueOf(sharedPrefs.getString("vibrationonoff","1"));	
		if(vibrationEnabled == 1)
			initVibrator();
		
		// The two branches share one font resource. It is the regular face when the value is 0 and
		// the light face otherwise.
		fontSetting		 	= Integer.valueOf(sharedPrefs.getString("settingsFont","0"));
		exponentMode			= Integer.valueOf(sharedPrefs.getString("errorFormat","0"));
		String degradString = sharedPrefs.getString("degradFunction","0");
		// "0" is the default for a missing key, meaning the setting was never stored. The first
		// run saves "RAD" so later runs take the RAD branch. commit() writes synchronously before
		// the label is set.
		if(degradString.equals("0")){
			SharedPreferences.Editor mySPrefsEditor = sharedPrefs.edit();
			mySPrefsEditor.putString("degradFunction", "RAD");
			mySPrefsEditor.commit();
			// This is the same text resource as the RAD branch below, because the value was just
			// stored as "RAD".
			this.setDegradButtonText(getResources().getText(R.string.rad_function));
		}else if(degradString.equals("DEG")){
			this.setDegradButtonText(getResources().getText(R.string.deg_function));
		}else if(degradString.equals("RAD")){
			// A stored value other than "0", "DEG" or "RAD" leaves the button text unchanged.
			this.setDegradButtonText(getResources().getText(R.string.rad_function));
		}
		
		// This inner try keeps a font or view failure from skipping applyPreferences(true). It
		// only logs the exception, so fonts applied before the failure stay applied.
		try{
			Typeface comfortaaLight = null;
			Typeface comfortaa = null;
			
			if(fontSetting == 0){
				comfortaaLight = ResourcesCompat.getFont(getApplicationContext(), R.font.calc_font_light);
				comfortaa = ResourcesCompat.getFont(getApplicationContext(), R.font.calc_font_regular);
			}else{
				comfortaaLight = ResourcesCompat.getFont(getApplicationContext(), R.font.calc_font_regular);
				comfortaa = ResourcesCompat.getFont(getApplicationContext(), R.font.calc_font_bold);
			}
			
			// The two top display fields get the light face. The other display views and all
			// buttons get the regular face.
			TextView disp3 = findViewById(R.id.textViewExpression);
			disp3.setTypeface(comfortaaLight);
			TextView disp1 = findViewById(R.id.textViewInput);
			disp1.setTypeface(comfortaaLight);
			
			TextView disp2 = findViewById(R.id.history_preview); 	
			disp2.setTypeface(comfortaa);
			TextView disp4 = findViewById(R.id.txt_degrad);
			disp4.setTypeface(comfortaa);
			TextView disp5 = findViewById(R.id.display);
			disp5.setTypeface(comfortaa);
			Button tv0 = findViewById(R.id.button_zero);
			tv0.setTypeface(comfortaa);
			Button tv1 = findViewById(R.id.button_one);
			tv1.setTypeface(comfortaa);
			Button tv2 = findViewById(R.id.button_two);
			tv2.setTypeface(comfortaa);
			Button tv3 = findViewById(R.id.button_three);
			tv3.setTypeface(comfortaa);
			Button tv4 = findViewById(R.id.button_four);
			tv4.setTypeface(comfortaa);
			Button tv5= findViewById(R.id.button_five);
			tv5.setTypeface(comfortaa);
			Button tv6 = findViewById(R.id.button_six);
			tv6.setTypeface(comfortaa);
			Button tv7= findViewById(R.id.button_seven);
			tv7.setTypeface(comfortaa);
			Button tv8 = findViewById(R.id.button_eight);
			tv8.setTypeface(comfortaa);
			Button tv9= findViewById(R.id.button_nine);
			tv9.setTypeface(comfortaa);
			Button tvpm = findViewById(R.id.button_ac);
			tvpm.setTypeface(comfortaa);
			Button tvcl = findViewById(R.id.decimalPoint);
			tvcl.setTypeface(comfortaa);
			Button tvdv = findViewById(R.id.buttonKeyDivide);
			tvdv.setTypeface(comfortaa);
			Button tvmu= findViewById(R.id.buttonKeyTimes);
			tvmu.setTypeface(comfortaa);
			Button tvmi = findViewById(R.id.buttonKeyMinus);
			tvmi.setTypeface(comfortaa);
			Button tvpl= findViewById(R.id.buttonKeyPlus);
			tvpl.setTypeface(comfortaa);
			Button tveq = findViewById(R.id.buttonKeyEquals);
			tveq.setTypeface(comfortaa);
			Button tvMemClear = findViewById(R.id.id_btn_mc);
			tvMemClear.setTypeface(comfortaa);
			Button tvMemRecall = findViewById(R.id.id_btn_mr);
			tvMemRecall.setTypeface(comfortaa);
			Button tvMemPlus = findViewById(R.id.id_btn_mplus);
			tvMemPlus.setTypeface(comfortaa);
			Button tvMemMinus= findViewById(R.id.id_btn_mminus);
			tvMemMinus.setTypeface(comfortaa);
			Button tvPercent= findViewById(R.id.id_btn_percent);
			tvPercent.setTypeface(comfortaa);
			Button tvRad = findViewById(R.id.id_btn_rad);
			tvRad.setTypeface(comfortaa);
			Button tvReciprocal = findViewById(R.id.id_btn_reciprocal);
			tvReciprocal.setTypeface(comfortaa);
			Button tvSquare = findViewById(R.id.id_btn_square);
			tvSquare.setTypeface(comfortaa);
			Button tvPower= findViewById(R.id.id_btn_xy);
			tvPower.setTypeface(comfortaa);
			Button tvLn = findViewById(R.id.id_btn_ln);
			tvLn.setTypeface(comfortaa);
			Button tvSin = findViewById(R.id.id_btn_sin);
			tvSin.setTypeface(comfortaa);
			Button tvCos = findViewById(R.id.id_btn_cos);
			tvCos.setTypeface(comfortaa);
			Button tvTan= findViewById(R.id.id_btn_tan);
			tvTan.setTypeface(comfortaa);
			Button tvFactorial= findViewById(R.id.id_btn_fact);
			tvFactorial.setTypeface(comfortaa);
			Button tvCube= findViewById(R.id.id_btn_cube);
			tvCube.setTypeface(comfortaa);
			Button tvTenPower= findViewById(R.id.id_btn_ten_pow);
			tvTenPower.setTypeface(comfortaa);
			Button tvLog10 = findViewById(R.id.id_btn_log);
			tvLog10.setTypeface(comfortaa);
			Button tvSinh = findViewById(R.id.id_btn_sinh);
			tvSinh.setTypeface(comfortaa);
			Button tvCosh = findViewById(R.id.id_btn_cosh);
			tvCosh.setTypeface(comfortaa);
			Button tvTanh = findViewById(R.id.id_btn_tanh);
			tvTanh.setTypeface(comfortaa);
			Button tvInvSinh = findViewById(R.id.id_btn_inv_sinh);
			tvInvSinh.setTypeface(comfortaa);
			Button tvInvSin = findViewById(R.id.id_btn_inv_sin);
			tvInvSin.setTypeface(comfortaa);
			Button tvInvCos = findViewById(R.id.id_btn_inv_cos);
			tvInvCos.setTypeface(comfortaa);
			Button tvInvCosh = findViewById(R.id.id_btn_inv_cosh);
			tvInvCosh.setTypeface(comfortaa);
			Button tvInvTan = findViewById(R.id.id_btn_inv_tan);
			tvInvTan.setTypeface(comfortaa);
			Button tvInvTanh= findViewById(R.id.id_btn_inv_tanh);
			tvInvTanh.setTypeface(comfortaa);
			Button tvCubeRoot= findViewById(R.id.id_btn_cube_root);
			tvCubeRoot.setTypeface(comfortaa);
			Button tvDegRad = findViewById(R.id.id_btn_deg);
			tvDegRad.setTypeface(comfortaa);
			Button tvOpenParen= findViewById(R.id.id_btn_paren_open);
			tvOpenParen.setTypeface(comfortaa);
			Button tvCloseParen= findViewById(R.id.id_btn_paren_close);
			tvCloseParen.setTypeface(comfortaa);
			Button tvPi= findViewById(R.id.id_btn_pi);
			tvPi.setTypeface(comfortaa);
			Button tvE= findViewById(R.id.id_btn_e);
			tvE.setTypeface(comfortaa);
			Button tvClear= findViewById(R.id.buttonKeyClear);
			tvClear.setTypeface(comfortaa);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Runs last so it sees every field loaded above. It is reached only if nothing outside the
		// inner font block threw.
		applyPreferences(true);
	    } catch (Exception e) {
	    	// Parse errors and missing views end up here and are only logged. Fields read before
	    	// the failure keep their new values, and later ones keep whatever they held before.
	    	e.printStackTrace();
	    }
	}

    private BillingClient billingClient;
    private boolean adsRequested;
    private boolean adPending;
    private String resultValue;

    /**
     * The preference holds an epoch-millisecond deadline, and the default 0 counts as expired.
     * Before the deadline, loaded native and interstitial ads are dropped and the banner is
     * hidden. A read failure counts as expired.
     */
    private void checkTimedAdFree() {
        try {
            long removeAdsUntil = PreferenceManager.getDefaultSharedPreferences(this).getLong("removeAdsFor2HoursDateTime", 0L);
            if (System.currentTimeMillis() >= removeAdsUntil) {
                activeIndex = 0;
            } else {
                activeIndex = 1;
                nativeAd = null;
                interstitialAd = null;
                hideBannerAd();
            }
        } catch (Exception ex) {
            activeIndex = 0;
        }
    }

    /**
     * Purchase updates are delivered to this activity. queryPurchases runs only for response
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
                        queryPurchases();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 8 is View.GONE, and only screenOrientation 1 is touched. A missing view throws and is ignored.
     */
    private void hideBannerAd() {
        if (screenOrientation == 1) {
            try {
                View view = (AdView) findViewById(R.id.adView);
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Returns at once when hasNoAds is already nonzero, so repeat calls change nothing. The flag
     * is stored as the string "1" using commit(), which writes synchronously. A null hasNoAds
     * throws, is printed, and returns. The banner is hidden only in screenOrientation 1.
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
            if (screenOrientation != 1) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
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
            EditText text = findViewById(R.id.textViewExpression);
            if (displayLines.intValue() != 1 && screenOrientation == 1) {
                text = findViewById(R.id.textViewInput);
            }
            cursorPosition = text.getSelectionStart();
            int selectionStart = text.getSelectionStart();
            // A range selection collapses to its end.
            if (selectionStart != text.getSelectionEnd()) {
                cursorPosition = text.getSelectionEnd();
                selectionStart = text.getSelectionEnd();
            }
            // cursorIndex and cursorOffset of -1 mean the caret is at the end with no token
            // selected. displayTapped is cleared with every such reset.
            if (cursorPosition < 0) {
                cursorOffset = -1;
                cursorIndex = -1;
                displayTapped = false;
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
                        if (tokens.get(index).symbol == 'S') {
                            if (tokens.get(index).text.startsWith("@")) {
                                tokenText = formatDisplay(tokens.get(index).text, 2);
                            } else {
                                tokenText = formatNumber(tokens.get(index).text);
                            }
                            tokenLength = tokenText.length();
                            // With exponentMode 0, an "E" is shown as "x10", which is two
                            // characters longer.
                            if (exponentMode.intValue() == 0 && tokenText.toUpperCase().contains("E")) {
                                tokenLength += 2;
                            }
                        } else if (tokens.get(index).symbol == 'O') {
                            // Operators are shown with a space on each side, so they take two more
                            // positions than their text. setTokenSelection uses the same width of
                            // 3 for + - x and ÷.
                            tokenLength = tokens.get(index).text.length() + 2;
                            tokenText = "";
                        } else if (tokens.get(index).symbol == 'F') {
                            // X2 and X3 count as one position, and each one also lowers by one the
                            // total length used for the end-of-text check.
                            if (tokens.get(index).text.equals("X2") || tokens.get(index).text.equals("X3")) {
                                length--;
                                tokenText = "";
                                tokenLength = 1;
                            } else {
                                tokenLength = expressionFor(tokens.get(index).text).length();
                                tokenText = "";
                            }
                        } else if (tokens.get(index).symbol == 'C') {
                            tokenLength = expressionFor(tokens.get(index).text).length();
                            tokenText = "";
                        } else if (tokens.get(index).symbol != 'P') {
                            tokenText = "";
                            tokenLength = 0;
                        } else {
                            tokenLength = tokens.get(index).text.length();
                            tokenText = "";
                        }
                        // Both ends are inclusive, so a caret on a boundary belongs to the earlier
                        // token: the loop stops at the first match.
                        if (tokenStart <= selectionStart) {
                            int tokenEnd = tokenStart + tokenLength;
                            if (selectionStart <= tokenEnd) {
                                int positionInToken = selectionStart - tokenStart;
                                int tokenOffset;
                                if (tokens.get(index).symbol == 'S' && !tokenText.isEmpty() && positionInToken <= tokenLength) {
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
                                if (tokens.get(index).symbol != 'O' && tokens.get(index).symbol != 'F') {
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
                        displayTapped = false;
                    }
                    text.setCursorVisible(true);
                    // The snapped position can exceed the field's text, so it is clamped before
                    // setSelection, which throws on an out-of-range index.
                    if (selectionStart > text.getText().length()) {
                        selectionStart = text.getText().length();
                        cursorOffset = -1;
                        cursorIndex = -1;
                        displayTapped = false;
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
                displayTapped = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cursorOffset = -1;
            cursorIndex = -1;
            displayTapped = false;
        }
    }

    /**
     * Does nothing when no manager has been obtained.
     */
    private void unregisterSensor() {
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
                        text = tokens.get(index).text;
                        selectionReset = 0;
                    }
                } else {
                    selectionReset = 0;
                }
                if (cursorIndex > -1 && selectionReset == 0) {
                    cursorIndex = index;
                    if (tokens.get(index).symbol == 'O'
                            && (text.equals("+") || text.equals("-") || text.equals("x") || text.equals("\u00f7"))) {
                        // The four basic operators are three wide, matching the operator width in
                        // updateCursorSelection.
                        cursorOffset = 3;
                    } else if (!text.equals("X2") && !text.equals("X3") && !text.equals("XY") && !text.equals("PI")) {
                        if (tokens.get(index).symbol == 'F') {
                            cursorOffset = expressionFor(tokens.get(index).text).length();
                        } else if (tokens.get(index).symbol == 'S') {
                            if (text.startsWith("@")) {
                                cursorOffset = formatDisplay(text, 0).length();
                                // In x10 display, a number with an exponent is two positions
                                // wider.
                                if (exponentMode.intValue() == 0 && formatDisplay(text, 0).toUpperCase().contains("E")) {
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
     * 0 is View.VISIBLE. The banner is shown only in screenOrientation 1 with hasNoAds 0, and a null hasNoAds
     * throws to the caller.
     */
    private void showBannerAd() {
        if (screenOrientation == 1 && hasNoAds.intValue() == 0) {
            try {
                View view = (AdView) findViewById(R.id.adView);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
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
        Spannable spannable;
        switch (key) {
            case "MemPlus":
                return getString(R.string.label_mem_plus);
            case "MemRecall":
                return getString(R.string.label_mem_recall);
            case "MemClear":
                return getString(R.string.label_mem_clear);
            case "MemMinus":
                return getString(R.string.label_mem_minus);
            case "E":
                return getString(R.string.label_e);
            case "LN":
                return getString(R.string.label_ln);
            case "PI":
                return getString(R.string.pi);
            case "X2":
                {
                    String string = getString(R.string.label_square);
                    spannable = new SpannableString(string);
                    // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("2"), string.indexOf("2") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            case "X3":
                {
                    String string = getString(R.string.label_cube);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("3"), string.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            case "XY":
                {
                    String string = getString(R.string.label_x_pow_y);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("y"), string.indexOf("y") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            case "10X":
                {
                    String string = getString(R.string.label_ten_pow_x);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("x"), string.indexOf("x") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            case "RAD":
                return getString(R.string.nth_root);
            case "RAD3":
                {
                    String string = getString(R.string.cube_root);
                    spannable = new SpannableString(string);
                    spannable.setSpan(new RaiseScaleSpan(0.5F, 0.7F), string.indexOf("3"), string.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            case "PClosed":
                return getString(R.string.label_paren_close);
            case "LOG10":
                {
                    String string = getString(R.string.log);
                    Spannable logLabel = new SpannableString(string);
                    logLabel.setSpan(new LowerScaleSpan(0.55F), string.indexOf("10"), string.indexOf("10") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    return logLabel;
                }
            case "Xfact":
                return getString(R.string.label_factorial);
            case "OnePerX":
                return getString(R.string.label_one_per_x);
            case "POpened":
                return getString(R.string.label_paren_open);
            case "Percentage":
                return getString(R.string.label_percent);
            case "DEGRAD":
                return getString(PreferenceManager.getDefaultSharedPreferences(this).getString("degradFunction", "0").equals("DEG") ? R.string.deg_function : R.string.rad_function);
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
    private int findClosingParen(int start) {
        if (tokens.size() >= 1) {
            int closedCount = 0;
            int openedCount = 0;
            for (; start < tokens.size() - 1; start++) {
                if (tokens.get(start).symbol == 'P') {
                    if (tokens.get(start).text.equals("(")) {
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
        return -1;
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
    private float computeLeftOffset(float widthFraction) {
        int widthPixels = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        float margin = (widthPixels - widthPixels * widthFraction) / 2.0F;
        try {
            View layout = (RelativeLayout) findViewById(R.id.adRelLayout1);
            View otherLayout = (RelativeLayout) findViewById(R.id.adRelLayout2);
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

    static boolean isDisplayTapped(MainActivity activity) {
        return activity.displayTapped;
    }

    /**
     * The listener is registered right after the manager is obtained.
     */
    private void initSensorManager() {
        try {
            sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            registerSensor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any earlier manager.
     */
    private void initAudio() {
        try {
            if (audioManager != null) {
                audioManager = null;
            }
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void setInterstitialAd(MainActivity activity, InterstitialAd ad) {
        activity.interstitialAd = ad;
    }

    static void processPurchase(MainActivity activity, Purchase purchase) {
        activity.handlePurchase(purchase);
    }

    static void updateCursorSelection(MainActivity activity) {
        activity.updateCursorSelection();
    }

    static void setDisplayTapped(MainActivity activity, boolean value) {
        activity.displayTapped = value;
    }

    static void setCursorIndex(MainActivity activity, int value) {
        activity.cursorIndex = value;
    }

    static void setCursorOffset(MainActivity activity, int value) {
        activity.cursorOffset = value;
    }

    static void setCursorPosition(MainActivity activity, int value) {
        activity.cursorPosition = value;
    }

    static void setNativeAd(MainActivity activity, NativeAd ad) {
        activity.nativeAd = ad;
    }

    static void setRewardedAd(MainActivity activity, RewardedAd ad) {
        activity.rewardedAd = ad;
    }

    static void setPendingFlag(MainActivity activity, boolean value) {
        activity.adPending = value;
    }

    private ConsentInformation consentInformation;
    /**
     * buttonClicked never reads or writes this field; it declares a local of the same name.
     */
    public int activeIndex;
    public String currentOperator1;
    private boolean pendingFlag;
    private String buttonLabel;
    private String headerButtonLabel17;
    int animCounter;

    private void initVibrator() {
        try {
            if (vibrator != null) {
                vibrator = null;
            }
            vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Without vibrator hardware the field stays null, so playFeedback calls this again on
            // every tap.
            if (vibrator != null && !vibrator.hasVibrator()) {
                vibrator = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On success the consent form is loaded. Failures are ignored.
     */
    private void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        (consentInformation = UserMessagingPlatform.getConsentInformation(this)).requestConsentInfoUpdate(
                this, params, () -> loadConsentForm(), formError -> onConsentInfoUpdateFailure(formError));
        // Also checked here, besides after the consent form closes, so initAds can be reached from
        // either path.
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    private void onConsentFormDismissed(FormError formError) {
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                formError -> onConsentFormDismissed(formError));
    }

    // Consent errors are ignored.
    private static void onConsentInfoUpdateFailure(FormError formError) {}

    private Boolean warnIfInputTooLong() {
        // At 500 characters or more, input is refused. Dismissing the dialog only plays feedback.
        if (expression.length() >= 500) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.input_too_long))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playFeedback();
                        }
                    }).show();
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    // Counts launches and asks for a rating after five launches, a day after the first
    // launch and at least half an hour after the last prompt.
    public void updateRateCounter() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Once dontshowagain is true, launches are no longer counted.
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // The count is raised before the check, so the fifth call is the first one that can
            // prompt.
            long launchCount = prefs.getLong("launch_count", 0L) + 1L;
            editor.putLong("launch_count", launchCount);
            long firstLaunch = prefs.getLong("date_firstlaunch", 0L);
            if (firstLaunch == 0L) {
                firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunch);
            }
            long lastLaunch = prefs.getLong("date_lastlaunch", 0L);
            // Seeded on the first run, so the 30-minute gap also counts from the first launch
            // until a prompt has been shown.
            if (lastLaunch == 0L) {
                lastLaunch = System.currentTimeMillis();
                editor.putLong("date_lastlaunch", lastLaunch);
            }
            // Needs at least five counted launches, 86400000 ms (24 h) since the first launch and
            // 1800000 ms (30 min) since date_lastlaunch. For example, a fifth launch 25 h after
            // the first launch qualifies.
            if (launchCount >= 5L && System.currentTimeMillis() >= firstLaunch + 86400000L
                    && System.currentTimeMillis() >= lastLaunch + 1800000L) {
                showRateDialog(editor);
                // Stamped after the prompt, so a later prompt needs another 30 minutes to pass.
                editor.putLong("date_lastlaunch", System.currentTimeMillis());
            }
            // A single synchronous commit writes the count and the timestamps together.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays feedback, may show an interstitial, then opens the list screen for a result.
     */
    public void openListActivity() {
        try {
            playFeedback();
            // interstitialShown is a Boolean, so a null value throws on unboxing and the catch then skips
            // opening the list.
            if (!interstitialShown) {
                adSettingsCounter = 0;
                adHistoryCounter = 0;
                showInterstitial();
            } else {
                adCounter++;
                // Only every third opening shows the interstitial.
                if (++adHistoryCounter >= 3) {
                    adCounter = 0;
                    adHistoryCounter = 0;
                    showInterstitial();
                }
            }
            // Request code 2 marks the result returned from the list screen.
            startActivityForResult(new Intent(this, ListActivityGreenCalc.class), 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playFeedback() {
        try {
            // The click sound plays only when soundEnabled is 1, and vibration only when
            // vibrationEnabled is 1. The audio manager and vibrator are created on first use.
            if (soundEnabled == 1) {
                if (audioManager == null) {
                    initAudio();
                }
                if (audioManager != null) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
                }
            }
            try {
                if (vibrationEnabled == 1) {
                    if (vibrator == null) {
                        initVibrator();
                    }
                    if (vibrator != null) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // Cancelling first stops any pulse still running, so every tap gives
                            // one fresh 40 ms pulse.
                            vibrator.cancel();
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.cancel();
                            vibrator.vibrate(40);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openAbout() {
        try {
            // The offer is shown only when hasNoAds is 0. A null hasNoAds throws on unboxing and
            // is caught below.
            if (hasNoAds != 0) return;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            int counterValue = prefs.getInt("removeAdsFor2HoursCounter", 0);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("\n" + getString(R.string.watchad2houradfreeversion) + "\n\n" + Integer.toString(counterValue) + " / 4\n")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playFeedback();
                            if (rewardedAd != null) {
                                rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                        // Re-read when the reward is earned, not taken from the
                                        // value captured when the dialog opened, so the stored
                                        // count is raised from its latest value.
                                        int counterValue = prefs.getInt("removeAdsFor2HoursCounter", 0) + 1;
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("removeAdsFor2HoursCounter", counterValue);
                                        editor.commit();
                                    }
                                });
                            } else {
                                // With no rewarded ad ready, one is requested and the user sees a
                                // notice, so the user has to open the offer again to watch it.
                                loadRewardedAd();
                                Dialog dlg1 = new AlertDialog.Builder(MainActivity.this)
                                        .setMessage("\n" + getString(R.string.removeadsdefaultmessage) + "\n")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                playFeedback();
                                                dialog.dismiss();
                                            }
                                        }).show();
                                if (dlg1 != null) {
                                    try {
                                        TextView messageText1 = dlg1.findViewById(android.R.id.message);
                                        Button positiveButton1 = dlg1.findViewById(android.R.id.button1);
                                        messageText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                        positiveButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                        messageText1.setGravity(Gravity.CENTER);
                                        Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.montserrat_medium);
                                        messageText1.setTypeface(typeface);
                                        positiveButton1.setTypeface(typeface);
                                        try {
                                            positiveButton1.setSoundEffectsEnabled(false);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playFeedback();
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            // The message and button views can only be looked up after show(). If styling fails,
            // the dialog keeps its default look.
            try {
                TextView messageText = dialog.findViewById(android.R.id.message);
                Button positiveButton = dialog.findViewById(android.R.id.button1);
                Button negativeButton = dialog.findViewById(android.R.id.button2);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                messageText.setGravity(Gravity.CENTER);
                Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.montserrat_medium);
                messageText.setTypeface(typeface);
                positiveButton.setTypeface(typeface);
                negativeButton.setTypeface(typeface);
                try {
                    positiveButton.setSoundEffectsEnabled(false);
                    negativeButton.setSoundEffectsEnabled(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nudges the calculator table left and back when animationsEnabled is 1.
     */
    public void animateTableSlide() {
        try {
            // Set even when animationsEnabled is not 1 and no animation runs.
            tableSlideShown = 1;
            if (animationsEnabled == 1) {
                final TableLayout tablelayout = findViewById(R.id.calctable);
                int width = tablelayout.getRight();
                // The shift is one tenth of the table's right edge, to the left. A right edge of
                // 1080 px gives -108 px, and the slide out and back takes 600 ms in total.
                final float shift = (float) width * -1 / 10;
                TranslateAnimation animation = new TranslateAnimation(
                        0,
                        shift,
                        0, 0);
                animation.setDuration(300);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The first animation does not keep its end offset, so this one starts at
                        // shift and eases the table back to 0.
                        TranslateAnimation animation2 = new TranslateAnimation(shift, 0, 0, 0);
                        animation2.setDuration(300);
                        animation2.setInterpolator(new AccelerateDecelerateInterpolator());
                        tablelayout.startAnimation(animation2);
                    }
                });
                tablelayout.startAnimation(animation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Motion/Sensors

    // Core Calculator
    /**
     * evaluateRange reduces this list in place until one token is left.
     */
    public ArrayList<Token> evalTokens;
    public String angleModeText = "";
    public String expressionText;
    private String previousText;

    // State Flags
    private boolean isEquationFinished;

    private boolean isShowMem;
    int currentBracketLevel;

    /**
     * Handles one motion sample (x, y, z). Two detected shakes in quick succession vibrate the
     * device and advance the colour style. Every exception is caught and logged, so a failing
     * sample never reaches the caller.
     */
    public void onMotion(float x, float y, float z) {
        try {

        // Both counters are capped so they cannot overflow while the device sits idle. The check
        // runs before the increment, so 1001 is the largest stored value.
        if (samplesSinceJolt > 1000) {
            samplesSinceJolt = 0;
        }
        if (samplesSinceShake > 1000) {
            samplesSinceShake = 0;
        }
        int minorShake = 5;
        int mediumShake = 5;
        int shakeThresholdNived = 5;
        int sensitivity1 = 1;
        int sensitivity2 = 4;

        samplesSinceJolt++;

        // Because of the pre-increment, the sixth sample after a style change (counter 0) is the
        // first one checked. This keeps one physical shake from cycling through several styles.
        if (++samplesSinceShake > shakeThresholdNived) {

            // A shake is two axes moving by more than 5 since the previous sample. The last
            // reading is stored on every call, so these are deltas between consecutive samples,
            // not from rest.
            if ((Math.abs(x - shakeLastX) > minorShake && Math.abs(y - shakeLastY) > minorShake)
                    || (Math.abs(x - shakeLastX) > minorShake && Math.abs(z - shakeLastZ) > mediumShake)
                    || (Math.abs(y - shakeLastY) > minorShake && Math.abs(z - shakeLastZ) > minorShake)) {

                // samplesSinceJolt is reset to 1 after every detected shake and incremented on every
                // sample. A detected shake therefore only changes the style when the previous one
                // was 1 to 3 samples earlier (samplesSinceJolt 2 to 4). A single jolt only arms the
                // window.
                if (samplesSinceJolt > sensitivity1 && samplesSinceJolt <= sensitivity2) {
                    //Vibrar tablet ao realizar o shake
                    try {
                        // The vibrator is created lazily and may stay null. A failure here is only
                        // logged, so the style change still happens.
                        if (vibrator == null) {
                            initVibrator();
                        }
                        // VibrationEffect exists from API 26 (O). Older releases use
                        // vibrate(long), and both paths vibrate for 100 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if(vibrator != null) {
                                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                            }
                        } else {
                            if(vibrator != null) {
                                vibrator.vibrate(100);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    samplesSinceShake = 0;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // With no stored value the cycle starts at 39, so the first shake moves to 41.
                    // A stored value with no case below writes nothing, and the shake only
                    // re-applies the current preferences. A non-numeric value throws, and the
                    // outer catch ends the call without updating the last-sample fields.
                    int style = Integer.valueOf(sharedPref.getString("calcBckStyle", "39"));

                    // Calcular próxima cor
                    // Background Styles with corresponding Text/Accent colors
                    switch (style) {
                        // Each case writes a background that is itself a case key, so the 32
                        // styles form one closed cycle: 39 → 41 → 40 → 22 → 42 → 45 → 44 → 43 → 29
                        // → 31 → 30 → 33 → 34 → 35 → 36 → 37 → 0 → 2 → 3 → 24 → 23 → 21 → 7 → 38 →
                        // 6 → 46 → 47 → 48 → 49 → 12 → 13 → 32 → 39. A new style needs its own
                        // case and must point at an existing key, or shaking stops advancing once
                        // it is reached. The text and accent keys are written with each background
                        // so the set always matches.
                        case 0:
                            editor.putString("calcBckStyle", "2");
                            editor.putString("calcTxtColor", "4");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 2:
                            editor.putString("calcBckStyle", "3");
                            editor.putString("calcTxtColor", "8");
                            editor.putString("calcNumbersColor", "8");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 3:
                            editor.putString("calcBckStyle", "24");
                            editor.putString("calcTxtColor", "10");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "6");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;
                        case 6:
                            editor.putString("calcBckStyle", "46");
                            editor.putString("calcTxtColor", "12");
                            editor.putString("calcNumbersColor", "12");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "12");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;
                        case 7:
                            editor.putString("calcBckStyle", "38");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 12:
                            editor.putString("calcBckStyle", "13");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "6");
                            editor.putString("calcFunctionsColor", "14");
                            editor.commit();
                            break;
                        case 13:
                            editor.putString("calcBckStyle", "32");
                            editor.putString("calcTxtColor", "10");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "10");
                            editor.putString("calcClearColor", "6");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 21:
                            editor.putString("calcBckStyle", "7");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "0");
                            editor.putString("calcFunctionsColor", "0");
                            editor.commit();
                            break;
                        case 22:
                            editor.putString("calcBckStyle", "42");
                            editor.putString("calcTxtColor", "1");
                            editor.putString("calcNumbersColor", "1");
                            editor.putString("calcOperationsColor", "1");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "1");
                            editor.commit();
                            break;
                        case 23:
                            editor.putString("calcBckStyle", "21");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "14");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "11");
                            editor.commit();
                            break;
                        case 24:
                            editor.putString("calcBckStyle", "23");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;

                        case 29:
                            editor.putString("calcBckStyle", "31");
                            editor.putString("calcTxtColor", "4");
                            editor.putString("calcNumbersColor", "4");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "4");
                            editor.commit();
                            break;
                        case 30:
                            editor.putString("calcBckStyle", "33");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 31:
                            editor.putString("calcBckStyle", "30");
                            editor.putString("calcTxtColor", "4");
                            editor.putString("calcNumbersColor", "4");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "4");
                            editor.commit();
                            break;
                        case 32:
                            editor.putString("calcBckStyle", "39");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "0");
                            editor.commit();
                            break;
                        case 33:
                            editor.putString("calcBckStyle", "34");
                            editor.putString("calcTxtColor", "1");
                            editor.putString("calcNumbersColor", "1");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 34:
                            editor.putString("calcBckStyle", "35");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 35:
                            editor.putString("calcBckStyle", "36");
                            editor.putString("calcTxtColor", "3");
                            editor.putString("calcNumbersColor", "3");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 36:
                            editor.putString("calcBckStyle", "37");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 37:
                            editor.putString("calcBckStyle", "0");
                            editor.putString("calcTxtColor", "0");
                            editor.putString("calcNumbersColor", "0");
                            editor.putString("calcOperationsColor", "0");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "0");
                            editor.commit();
                            break;
                        case 38:
                            editor.putString("calcBckStyle", "6");
                            editor.putString("calcTxtColor", "14");
                            editor.putString("calcNumbersColor", "14");
                            editor.putString("calcOperationsColor", "14");
                            editor.putString("calcClearColor", "14");
                            editor.putString("calcFunctionsColor", "14");
                            editor.commit();
                            break;
                        case 39:
                            editor.putString("calcBckStyle", "41");
                            editor.putString("calcTxtColor", "14");
                            editor.putString("calcNumbersColor", "14");
                            editor.putString("calcOperationsColor", "14");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "14");
                            editor.commit();
                            break;
                        case 40:
                            editor.putString("calcBckStyle", "22");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "5");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                        case 41:
                            editor.putString("calcBckStyle", "40");
                            editor.putString("calcTxtColor", "12");
                            editor.putString("calcNumbersColor", "12");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "12");
                            editor.commit();
                            break;
                        case 42:
                            editor.putString("calcBckStyle", "45");
                            editor.putString("calcTxtColor", "10");
                            editor.putString("calcNumbersColor", "10");
                            editor.putString("calcOperationsColor", "10");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "10");
                            editor.commit();
                            break;
                        case 43:
                            editor.putString("calcBckStyle", "29");
                            editor.putString("calcTxtColor", "5");
                            editor.putString("calcNumbersColor", "4");
                            editor.putString("calcOperationsColor", "5");
                            editor.putString("calcClearColor", "5");
                            editor.putString("calcFunctionsColor", "4");
                            editor.commit();
                            break;
                        case 44:
                            editor.putString("calcBckStyle", "43");
                            editor.putString("calcTxtColor", "3");
                            editor.putString("calcNumbersColor", "3");
                            editor.putString("calcOperationsColor", "3");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "3");
                            editor.commit();
                            break;
                        case 45:
                            editor.putString("calcBckStyle", "44");
                            editor.putString("calcTxtColor", "6");
                            editor.putString("calcNumbersColor", "6");
                            editor.putString("calcOperationsColor", "6");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "6");
                            editor.commit();
                            break;
                        case 46:
                            editor.putString("calcBckStyle", "47");
                            editor.putString("calcTxtColor", "1");
                            editor.putString("calcNumbersColor", "1");
                            editor.putString("calcOperationsColor", "1");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "1");
                            editor.commit();
                            break;
                        case 47:
                            editor.putString("calcBckStyle", "48");
                            editor.putString("calcTxtColor", "6");
                            editor.putString("calcNumbersColor", "6");
                            editor.putString("calcOperationsColor", "6");
                            editor.putString("calcClearColor", "6");
                            editor.putString("calcFunctionsColor", "6");
                            editor.commit();
                            break;
                        case 48:
                            editor.putString("calcBckStyle", "49");
                            editor.putString("calcTxtColor", "3");
                            editor.putString("calcNumbersColor", "3");
                            editor.putString("calcOperationsColor", "3");
                            editor.putString("calcClearColor", "3");
                            editor.putString("calcFunctionsColor", "3");
                            editor.commit();
                            break;
                        case 49:
                            editor.putString("calcBckStyle", "12");
                            editor.putString("calcTxtColor", "8");
                            editor.putString("calcNumbersColor", "14");
                            editor.putString("calcOperationsColor", "12");
                            editor.putString("calcClearColor", "1");
                            editor.putString("calcFunctionsColor", "5");
                            editor.commit();
                            break;
                    }
                    // This runs after the commit in each case, so the new keys are already stored.
                    // It also runs when no case matched.
                    applyPreferences(false);
                }
                // Arms the double-shake window for the next sample, whether or not the style
                // changed.
                samplesSinceJolt = 1;
            }
        }

        shakeLastX = x;
        shakeLastY = y;
        shakeLastZ = z;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Evaluates the function token at index i in evalTokens and replaces it and its operand(s) with
     * the result in place. Prefix functions read the operand at i + 1; X2, X3 and X! read i - 1;
     * XY reads both, so those indices must exist. Returns 1 when two tokens are replaced, 2 when
     * three are (XY), and 0 for an empty or unrecognised func, which leaves evalTokens untouched.
     */
    public int applyFunction(int i, String func) {
        if (!func.isEmpty()) {
            Double newResultFun = 0.0;

            // FUNÇÕES TRIGONOMETRICAS
            if (func.equals("SIN") || func.equals("COS") || func.equals("TAN") || func.equals("SIN-1")
                    || func.equals("COS-1") || func.equals("TAN-1")) {

                double localNumFun = parseOperand(evalTokens.get(i + 1).text, evalTokens.get(i + 1).symbol).doubleValue();

                Double numFun = localNumFun;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // With the default "0" neither branch below matches: angles are taken and returned
                // as radians, and the mode label is not updated.
                String defaultGrad = pref.getString("degradFunction", "0");

                if (defaultGrad.equals("RAD")) {
                    numFun = localNumFun;
                } else if (defaultGrad.equals("DEG") && !(func.equals("SIN-1") || func.equals("COS-1") || func.equals("TAN-1"))) {
                    numFun = Math.toRadians(localNumFun);
                }

                if (func.equals("SIN")) {
                    newResultFun = Math.sin(numFun);
                } else if (func.equals("COS")) {

                    newResultFun = Math.cos(numFun);
                } else if (func.equals("TAN")) {

                    // toRadians(90) yields the same double here as above, so exactly 90 or 270
                    // degrees compare equal. Math.tan of that double is about 1.6e16, which is
                    // finite, so NaN is forced to reach the error branch below.
                    if ((numFun == Math.toRadians(90) || numFun == Math.toRadians(270)) && defaultGrad.equals("DEG"))
                        newResultFun = Double.NaN;
                    else
                        newResultFun = Math.tan(numFun);

                } else if (func.equals("SIN-1")) {
                    if (defaultGrad.equals("DEG")) {
                        newResultFun = Math.toDegrees(Math.asin(numFun));
                    } else {
                        newResultFun = Math.asin(numFun);
                    }
                } else if (func.equals("COS-1")) {
                    if (defaultGrad.equals("DEG")) {
                        newResultFun = Math.toDegrees(Math.acos(numFun));
                    } else {
                        newResultFun = Math.acos(numFun);
                    }
                } else if (func.equals("TAN-1")) {
                    if (defaultGrad.equals("DEG")) {
                        newResultFun = Math.toDegrees(Math.atan(numFun));
                    } else {
                        newResultFun = Math.atan(numFun);
                    }
                }
                // Removing i + 1 before i keeps index i pointing at the function token. The
                // reverse order would shift the operand into i and remove the wrong token.
                evalTokens.remove(i + 1);
                evalTokens.remove(i);

                // 1. Verificar se o resultado é Infinito ou NaN (ex: tan(90))
                if (Double.isInfinite(newResultFun) || Double.isNaN(newResultFun)) {
                    // The whole expression is replaced by a single error token, not just this
                    // pair, and the method still returns 1.
                    evalTokens.clear();
                    evalTokens.add(new Token(getString(R.string.error_universe), 'E'));
                } else {
                    // 2. Arredondar para 12 casas decimais
                    BigDecimal bd = new BigDecimal(newResultFun);
                    bd = bd.setScale(12, RoundingMode.HALF_UP);

                    String resultStr = bd.toPlainString();
                    insertResult(i, resultStr);
                }

                if (defaultGrad.equals("DEG")) {
                    // angleModeText is set to the mode label as well as showing it on screen.
                    angleModeText = getResources().getString(R.string.txt_grad_deg);
                    TextView graduationMode = findViewById(R.id.txt_degrad);
                    graduationMode.setText(angleModeText);
                } else if (defaultGrad.equals("RAD")) {
                    angleModeText = getResources().getString(R.string.txt_grad_rad);
                    TextView graduationMode = findViewById(R.id.txt_degrad);
                    graduationMode.setText(angleModeText);
                }
                return 1;
            } else if (func.equals("SINH") || func.equals("COSH") || func.equals("TANH") || func.equals("SINH-1")
                    || func.equals("COSH-1") || func.equals("TANH-1")) { // Funções hiperbólicas

                Double numFun = parseOperand(evalTokens.get(i + 1).text, evalTokens.get(i + 1).symbol).doubleValue();

                if (func.equals("SINH")) {
                    newResultFun = Math.sinh(numFun);
                } else if (func.equals("COSH")) {

                    newResultFun = Math.cosh(numFun);
                } else if (func.equals("TANH")) {
                    newResultFun = Math.tanh(numFun);
                } else if (func.equals("SINH-1")) {
                    // Inverse hyperbolics use their log formulas. SINH-1 is defined for all x.
                    // COSH-1 gives NaN below 1. TANH-1 gives NaN beyond ±1, and ±Infinity at
                    // exactly ±1 (from 2/0 and log 0).
                    newResultFun = Math.log(numFun + Math.sqrt(1 + (numFun * numFun)));
                } else if (func.equals("COSH-1")) {
                    newResultFun = Math.log(numFun + Math.sqrt(numFun * numFun - 1));
                } else if (func.equals("TANH-1")) {
                    newResultFun = (1.0 / 2) * Math.log((1 + numFun) / (1 - numFun));
                }
                evalTokens.remove(i + 1);
                evalTokens.remove(i);
                // Results in this branch are neither rounded nor checked. Double.toString gives
                // "NaN", "Infinity" or "-Infinity" for out-of-domain input, e.g. COSH-1 of 0.5.
                insertResult(i, Double.toString(newResultFun));

                return 1;
            } else if (func.equals("RAD") || func.equals("RAD3") || func.equals("LN") || func.equals("LOG10")
                    || func.equals("1/X") || func.equals("10X")) {

                Double numFun = parseOperand(evalTokens.get(i + 1).text, evalTokens.get(i + 1).symbol).doubleValue();

                // "RAD" here is the square root, unrelated to the "RAD" angle setting read above.
                if (func.equals("RAD")) {
                    newResultFun = Math.sqrt(numFun);
                } else if (func.equals("RAD3")) {
                    newResultFun = Math.cbrt(numFun);
                } else if (func.equals("LN")) {
                    newResultFun = Math.log(numFun);
                } else if (func.equals("LOG10")) {
                    newResultFun = Math.log10(numFun);
                } else if (func.equals("1/X")) {
                    // 1/X of 0 gives Infinity. LN and LOG10 give -Infinity at 0 and NaN for
                    // negative input.
                    newResultFun = 1.0 / numFun;
                } else if (func.equals("10X")) {
                    newResultFun = Math.pow(10, numFun);
                }
                evalTokens.remove(i + 1);
                evalTokens.remove(i);
                insertResult(i, Double.toString(newResultFun));

                return 1;
            } else if (func.equals("X2") || func.equals("X3") || func.equals("X!")) {
                double newResult = 0;

                double num = parseOperand(evalTokens.get(i - 1).text, evalTokens.get(i - 1).symbol).doubleValue();

                if (func.equals("X2")) {
                    newResult = num * num;
                } else if (func.equals("X3")) {
                    newResult = num * num * num;
                } else if (func.equals("X!")) {
                    // No Java, factorial de números grandes gera infinito automaticamente.
                    if (num > 171) {
                        // 171! is about 1.24e309, beyond the double maximum near 1.8e308, so
                        // larger inputs skip the loop. 171 itself reaches Infinity inside the
                        // loop, and 170! ≈ 7.26e306 is the largest finite result.
                        newResult = Double.POSITIVE_INFINITY;
                    } else if (num < 0) {
                        newResult = Double.NaN; // Número negativo não tem fatorial real
                    } else {
                        // The loop stops at the integer part of num, so 5.5 gives 120, and 0 or 1
                        // give 1.
                        double fact = 1;
                        for (int k = 2; k <= num; k++) fact *= k;
                        newResult = fact;
                    }
                }
                // Postfix form: the operand sits before the function, so i is removed first and
                // the result takes slot i - 1.
                evalTokens.remove(i);
                evalTokens.remove(i - 1);
                insertResult(i - 1, Double.toString(newResult));

                return 1;
            } else if (func.equals("XY")) {
                double num1 = parseOperand(evalTokens.get(i - 1).text, evalTokens.get(i - 1).symbol).doubleValue();
                double num2 = parseOperand(evalTokens.get(i + 1).text, evalTokens.get(i + 1).symbol).doubleValue();
                // Math.pow gives NaN for a negative base with a non-integer exponent, e.g.
                // (-8)^(1/3).
                double newResult = Math.pow(num1, num2);
                // Tokens are removed from the highest index down so each remaining index stays
                // valid. Two tokens are dropped net, hence the return value of 2.
                evalTokens.remove(i + 1);
                evalTokens.remove(i);
                evalTokens.remove(i - 1);
                insertResult(i - 1, Double.toString(newResult));
                return 2;
            }
        }

        return 0;
    }

    private String appName;

    // Applies the binary operator at activeIndex to its neighbours; returns how many tokens were consumed.
    public int applyBinaryOperator(int activeIndex, String operator) {

        // Expects a value token on each side of the operator. A "%" token right after the right
        // operand turns + and - into a percentage of the left operand: 200 + 10 % gives 200 + 200
        // x 10 / 100 = 220, and 200 - 10 % gives 180.
        BigDecimal num1 = this.parseOperand(this.evalTokens.get(activeIndex - 1).text, this.evalTokens.get(activeIndex - 1).symbol);

        BigDecimal num2 = this.parseOperand(this.evalTokens.get(activeIndex + 1).text, this.evalTokens.get(activeIndex + 1).symbol);
        boolean error = false;
        boolean functionApplied = false;
        BigDecimal result = new BigDecimal("0");
        if (operator.equals("+")) {
            int nextPos = activeIndex + 2;
            if (nextPos <= this.evalTokens.size() - 1 && this.evalTokens.get(nextPos).symbol == 'F' && this.evalTokens.get(nextPos).text.equals("%")) {
                result = num1.add(num1.multiply(num2).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP));
                functionApplied = true;
            }

            if (!functionApplied) {
                result = num1.add(num2);
            }
        } else if (operator.equals("-")) {
            int nextPos = activeIndex + 2;
            if (nextPos <= this.evalTokens.size() - 1 && this.evalTokens.get(nextPos).symbol == 'F' && this.evalTokens.get(nextPos).text.equals("%")) {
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
                    this.evalTokens.remove(activeIndex + 2);
                }

                this.evalTokens.remove(activeIndex + 1);
                this.evalTokens.remove(activeIndex);
                this.evalTokens.remove(activeIndex - 1);
                this.insertResult(activeIndex - 1, result.toString());
        } else {
            this.evalTokens.clear();
            this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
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
                if (this.tokens.get(p).symbol == 'P') {
                    if (this.tokens.get(p).text.equals("(")) {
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
     * Shows the first evalTokens token, which is where evaluateRange leaves its result. resultValue
     * is always reset to "0" first, and a token of any other kind leaves displayText unchanged.
     * The list must not be empty.
     */
    public void updateDisplay() {

        this.resultValue = "0";
        if (this.evalTokens.get(0).symbol == 'S') {
            this.displayText = this.formatDisplay(this.evalTokens.get(0).text, 2);

            try {
                this.resultValue = this.evalTokens.get(0).text;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (this.evalTokens.get(0).symbol == 'C') {
            // A decimalPlaces of 0 or less skips rounding, and if rounding throws, the unrounded
            // value is used. Either way the value passes through double, so only double precision
            // survives.
            if (this.decimalPlaces > 0) {
                try {
                    this.displayText = Double.toString(this.parseOperand(this.evalTokens.get(0).text, this.evalTokens.get(0).symbol).setScale(this.decimalPlaces, RoundingMode.HALF_UP).doubleValue());
                } catch (Exception ex) {
                    this.displayText = Double.toString(this.parseOperand(this.evalTokens.get(0).text, this.evalTokens.get(0).symbol).doubleValue());
                    ex.printStackTrace();
                }
            } else {
                this.displayText = Double.toString(this.parseOperand(this.evalTokens.get(0).text, this.evalTokens.get(0).symbol).doubleValue());
            }

            try {

                // resultValue keeps the plain double text before it is passed to formatDisplay.
                this.resultValue = this.displayText;
                this.displayText = this.formatDisplay(this.resultValue, 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (this.evalTokens.get(0).symbol == 'E') {

            this.displayText = this.evalTokens.get(0).text;
        }

    }

    // Evaluates the tokens between start and end: innermost parentheses first, then percentages,
    // functions, powers and factorials, multiplication and division, addition and subtraction.
    public void evaluateRange(int start, int end) {
        // Each call performs at most one reduction and then calls itself again on the shrunken
        // range, so the recursion depth grows with the number of tokens. Evaluation is finished
        // when evalTokens holds a single token. Any exception replaces the list with one 'E' token.
        try {
            boolean opFound;
            int i;
            int p;
            // An empty range is reported as an error.
            if (start > end) {
                this.evalTokens.clear();
                this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
            } else if (this.evalTokens.size() != 1) {
                // A range of one token is finished, so evaluation restarts over the whole list to
                // resolve what surrounds it.
                if (start == end) {
                    if (start != 0 || this.evalTokens.size() != 1) {
                        this.evaluateRange(0, this.evalTokens.size() - 1);
                    }
                } else if (start < end) {
                    boolean hasParens = false;
                    i = start;
                    p = 0;

                    // Finds the first ")" and the last "(" before it, which together enclose an
                    // innermost group with no parentheses inside.
                    while(i <= end) {
                        if (this.evalTokens.get(i).symbol == 'P') {
                            if (this.evalTokens.get(i).text.equals("(")) {
                                if (i > p) {
                                    p = i;
                                }
                            } else if (this.evalTokens.get(i).text.equals(")")) {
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
                            if (this.evalTokens.get(p).symbol == 'P' && (this.evalTokens.get(p + 1).symbol == 'S' || this.evalTokens.get(p + 1).symbol == 'D' || this.evalTokens.get(p + 1).symbol == 'C') && this.evalTokens.get(end).symbol == 'P') {
                                this.evalTokens.remove(end);
                                this.evalTokens.remove(p);
                                this.evaluateRange(0, this.evalTokens.size()-1);
                            }

                        } else {
                            // Otherwise only the inside of the group is reduced.
                            this.evaluateRange(p + 1, end - 1);
                        }
                    } else {
                        boolean functionApplied = false;
                        int leftOperand;
                        BigDecimal result;
                        this.tokensRemoved = 0;

                        // A "%" becomes a plain division by 100 when it stands at the start of the
                        // range ("10 %" gives 0.1), right after x or ÷ ("50 x 10 %" gives 50 x
                        // 0.1), or right before one ("10 % x 3" gives 0.1 x 3). In any other place
                        // it is left for the + and - rule in applyBinaryOperator.
                        for(i = start; i <= end; ++i) {
                            if (this.evalTokens.get(i).symbol == 'F' && this.evalTokens.get(i).text.equals("%")) {
                                functionApplied = false;
                                leftOperand = i - 1;
                                if (leftOperand == start) {
                                    if (this.evalTokens.get(leftOperand).symbol == 'S' || this.evalTokens.get(leftOperand).symbol == 'D' || this.evalTokens.get(leftOperand).symbol == 'C') {
                                        result = this.parseOperand(this.evalTokens.get(leftOperand).text, this.evalTokens.get(leftOperand).symbol).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP);
                                        this.evalTokens.remove(i);
                                        this.evalTokens.remove(leftOperand);
                                        this.insertResult(leftOperand, result.toString());
                                        functionApplied = true;
                                    }
                                } else {
                                    int operatorPos = i - 2;
                                    if (operatorPos >= start && (this.evalTokens.get(leftOperand).symbol == 'S' || this.evalTokens.get(leftOperand).symbol == 'D' || this.evalTokens.get(leftOperand).symbol == 'C') && this.evalTokens.get(operatorPos).symbol == 'O' && (this.evalTokens.get(operatorPos).text.equals("x") || this.evalTokens.get(operatorPos).text.equals("÷"))) {
                                        result = this.parseOperand(this.evalTokens.get(leftOperand).text, this.evalTokens.get(leftOperand).symbol).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP);
                                        this.evalTokens.remove(i);
                                        this.evalTokens.remove(leftOperand);
                                        this.insertResult(leftOperand, result.toString());
                                        functionApplied = true;
                                    } else {
                                        int rightOperandPos = i + 1;
                                        if (rightOperandPos <= end && leftOperand >= 0) {
                                            if ((this.evalTokens.get(leftOperand).symbol == 'S' || this.evalTokens.get(leftOperand).symbol == 'D' || this.evalTokens.get(leftOperand).symbol == 'C') && this.evalTokens.get(rightOperandPos).symbol == 'O' && (this.evalTokens.get(rightOperandPos).text.equals("x") || this.evalTokens.get(rightOperandPos).text.equals("÷"))) {
                                                result = this.parseOperand(this.evalTokens.get(leftOperand).text, this.evalTokens.get(leftOperand).symbol).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP);
                                                this.evalTokens.remove(i);
                                                this.evalTokens.remove(leftOperand);
                                                this.insertResult(leftOperand, result.toString());
                                                functionApplied = true;
                                            }
                                        }
                                    }
                                }

                                if (functionApplied) {
                                    // Two tokens became one, so the end of the range moves back by
                                    // one.
                                    this.tokensRemoved = 1;
                                    this.evaluateRange(start, end - this.tokensRemoved);
                                    return;
                                }
                            }
                        }

                        // Prefix functions need a value token after them, X2, X3 and X! need one
                        // before, and XY needs one on each side. A function token missing its
                        // operand is removed and the scan stops. The return value of applyFunction
                        // is used as the number of tokens removed.
                        for(i = start; i < end; ++i) {
                            if (this.evalTokens.get(i).symbol == 'F') {
                                int startOp;
                                if (!this.evalTokens.get(i).text.equals("SIN") && !this.evalTokens.get(i).text.equals("COS") && !this.evalTokens.get(i).text.equals("TAN") && !this.evalTokens.get(i).text.equals("SIN-1") && !this.evalTokens.get(i).text.equals("COS-1") && !this.evalTokens.get(i).text.equals("TAN-1") && !this.evalTokens.get(i).text.equals("SINH") && !this.evalTokens.get(i).text.equals("COSH") && !this.evalTokens.get(i).text.equals("TANH") && !this.evalTokens.get(i).text.equals("SINH-1") && !this.evalTokens.get(i).text.equals("COSH-1") && !this.evalTokens.get(i).text.equals("TANH-1") && !this.evalTokens.get(i).text.equals("RAD") && !this.evalTokens.get(i).text.equals("RAD3") && !this.evalTokens.get(i).text.equals("LN") && !this.evalTokens.get(i).text.equals("LOG10") && !this.evalTokens.get(i).text.equals("1/X") && !this.evalTokens.get(i).text.equals("10X")) {
                                    if (!this.evalTokens.get(i).text.equals("X2") && !this.evalTokens.get(i).text.equals("X3") && !this.evalTokens.get(i).text.equals("X!")) {
                                        if (this.evalTokens.get(i).text.equals("XY")) {
                                            functionApplied = false;
                                            startOp = i - 1;
                                            if (startOp < start) {
                                                this.evalTokens.remove(i);
                                                break;
                                            }

                                            leftOperand = i + 1;
                                            if (leftOperand > end) {
                                                this.evalTokens.remove(i);
                                                break;
                                            }

                                            if ((this.evalTokens.get(startOp).symbol == 'S' || this.evalTokens.get(startOp).symbol == 'D' || this.evalTokens.get(startOp).symbol == 'C') && (this.evalTokens.get(leftOperand).symbol == 'S' || this.evalTokens.get(leftOperand).symbol == 'D' || this.evalTokens.get(leftOperand).symbol == 'C')) {
                                                this.tokensRemoved = this.applyFunction(i, this.evalTokens.get(i).text);
                                                functionApplied = true;
                                            }
                                        }
                                    } else {
                                        functionApplied = false;
                                        startOp = i - 1;
                                        if (startOp < start) {
                                            this.evalTokens.remove(i);
                                            break;
                                        }

                                        if (this.evalTokens.get(startOp).symbol == 'S' || this.evalTokens.get(startOp).symbol == 'D' || this.evalTokens.get(startOp).symbol == 'C') {
                                            this.tokensRemoved = this.applyFunction(i, this.evalTokens.get(i).text);
                                            functionApplied = true;
                                        }
                                    }
                                } else {
                                    functionApplied = false;
                                    startOp = i + 1;
                                    if (startOp > end) {
                                        this.evalTokens.remove(i);
                                        break;
                                    }

                                    if (this.evalTokens.get(startOp).symbol == 'S' || this.evalTokens.get(startOp).symbol == 'D' || this.evalTokens.get(startOp).symbol == 'C') {
                                        this.tokensRemoved = this.applyFunction(i, this.evalTokens.get(i).text);
                                        functionApplied = true;
                                    }
                                }

                                if (functionApplied) {
                                    this.evaluateRange(start, end - this.tokensRemoved);
                                    return;
                                }
                            }
                        }

                        int leftPos;

                        // The function pass above stops before end, so a postfix X2, X3 or X! that
                        // is the last token of the range is only reached here. The size check
                        // covers a list that an earlier break has already shortened.
                        for(i = start; i <= end; ++i) {
                            if (i < this.evalTokens.size() && this.evalTokens.get(i).symbol == 'F' && (this.evalTokens.get(i).text.equals("X2") || this.evalTokens.get(i).text.equals("X3") || this.evalTokens.get(i).text.equals("X!"))) {
                                leftPos = i - 1;
                                if (leftPos < start) {
                                    this.evalTokens.remove(i);
                                    break;
                                }

                                if (this.evalTokens.get(leftPos).symbol == 'S' || this.evalTokens.get(leftPos).symbol == 'D' || this.evalTokens.get(leftPos).symbol == 'C') {
                                    this.tokensRemoved = this.applyFunction(i, this.evalTokens.get(i).text);
                                    this.evaluateRange(start, end - this.tokensRemoved);
                                    return;
                                }
                            }
                        }

                        p = 0;
                        opFound = false;

                        // Find the first multiplication or division; meanwhile remember the first addition or subtraction
                        for(i = start; i < end; ++i) {
                            if (this.evalTokens.get(i).symbol == 'O' && (this.evalTokens.get(i).text.equals("x") || this.evalTokens.get(i).text.equals("÷"))) {
                                opFound = true;
                                break;
                            }

                            // A p of 0 means none found yet, so a + or - at index 0 is passed over
                            // in favour of a later one.
                            if (this.evalTokens.get(i).symbol == 'O' && (this.evalTokens.get(i).text.equals("+") || this.evalTokens.get(i).text.equals("-")) && (i <= p || p == 0)) {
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
                                if (this.evalTokens.get(i).symbol == 'O' && (this.evalTokens.get(i).text.equals("x") || this.evalTokens.get(i).text.equals("÷"))) {
                                    rightOperandPos = i + 1;
                                    // An operator with nothing after it in the range is dropped
                                    // and this call ends.
                                    if (rightOperandPos > end) {
                                        this.evalTokens.remove(i);
                                        return;
                                    }

                                    int leftOperandPos2 = i - 1;
                                    // With no left operand inside the range, the list is left as
                                    // it is.
                                    if (leftOperandPos2 < start) {
                                        return;
                                    }

                                    if ((this.evalTokens.get(leftOperandPos2).symbol == 'S' || this.evalTokens.get(leftOperandPos2).symbol == 'D' || this.evalTokens.get(leftOperandPos2).symbol == 'C') && (this.evalTokens.get(rightOperandPos).symbol == 'S' || this.evalTokens.get(rightOperandPos).symbol == 'D' || this.evalTokens.get(rightOperandPos).symbol == 'C')) {
                                        // 'D' and 'C' tokens always pass. An 'S' token that is
                                        // empty or starts with "E" is rejected as an operand and
                                        // turns the whole result into an error.
                                        if (this.evalTokens.get(leftOperandPos2).symbol != 'S' || !this.evalTokens.get(leftOperandPos2).text.isEmpty() && !this.evalTokens.get(leftOperandPos2).text.toUpperCase().startsWith("E")) {
                                            if (this.evalTokens.get(rightOperandPos).symbol != 'S' || !this.evalTokens.get(rightOperandPos).text.isEmpty() && !this.evalTokens.get(rightOperandPos).text.toUpperCase().startsWith("E")) {
                                                this.tokensRemoved = this.applyBinaryOperator(i, this.evalTokens.get(i).text);
                                                this.evaluateRange(start, end - this.tokensRemoved);
                                                return;
                                            }

                                            this.evalTokens.clear();
                                            this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
                                            return;
                                        }

                                        this.evalTokens.clear();
                                        this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
                                        return;
                                    }
                                }
                            }
                        } else {
                            for(; i < end; ++i) {
                                if (this.evalTokens.get(i).symbol == 'O' && (this.evalTokens.get(i).text.equals("+") || this.evalTokens.get(i).text.equals("-"))) {
                                    rightOperandPos = i + 1;
                                    if (rightOperandPos > end) {
                                        this.evalTokens.remove(i);
                                        return;
                                    }

                                    leftPos = i - 1;
                                    if (leftPos < start) {
                                        return;
                                    }

                                    if ((this.evalTokens.get(leftPos).symbol == 'S' || this.evalTokens.get(leftPos).symbol == 'D' || this.evalTokens.get(leftPos).symbol == 'C') && (this.evalTokens.get(rightOperandPos).symbol == 'S' || this.evalTokens.get(rightOperandPos).symbol == 'D' || this.evalTokens.get(rightOperandPos).symbol == 'C')) {
                                        if (this.evalTokens.get(leftPos).symbol != 'S' || !this.evalTokens.get(leftPos).text.isEmpty() && !this.evalTokens.get(leftPos).text.toUpperCase().startsWith("E")) {
                                            if (this.evalTokens.get(rightOperandPos).symbol != 'S' || !this.evalTokens.get(rightOperandPos).text.isEmpty() && !this.evalTokens.get(rightOperandPos).text.toUpperCase().startsWith("E")) {
                                                this.tokensRemoved = this.applyBinaryOperator(i, this.evalTokens.get(i).text);
                                                this.evaluateRange(start, end - this.tokensRemoved);
                                                return;
                                            }

                                            this.evalTokens.clear();
                                            this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
                                            return;
                                        }

                                        this.evalTokens.clear();
                                        this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            this.evalTokens.clear();
            this.evalTokens.add(new Token(this.getString(R.string.error), 'E'));
            ex.printStackTrace();
        }
    }

    /**
     * Loads an interstitial ad. loadNativeAd runs after the load whether it succeeded or failed.
     * Dismissing a shown ad clears it and loads the next one, while a failure to show clears it
     * without reloading.
     */
    public void loadInterstitialAd() {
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
                            MainActivity.this.loadInterstitialAd();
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

    /**
     * Resets every buffer and view. tokens keeps a single 'E' token holding the error text, and a
     * cursor index and offset of -1 mean no cursor.
     */
    public void clearAll() {
        this.expression = this.getString(R.string.error);
        this.displayText = "";
        this.previewText = "";
        this.resultValue = "0";
        this.tokens.clear();
        this.tokens.add(new Token(this.getString(R.string.error), 'E'));
        this.evalTokens.clear();
        this.memory.clear();
        this.encodedExpression = "";
        this.cursorIndex = -1;
        this.cursorOffset = -1;
        this.resultShown = 1;

        // The view updates sit in a try so that a missing view is only logged.
        try {
            ((EditText) this.findViewById(R.id.textViewExpression)).setText(this.expression);
            ((EditText) this.findViewById(R.id.textViewInput)).setText(this.expression);
            TextView tv = this.findViewById(R.id.display);
            tv.setText(this.displayText);
            tv = this.findViewById(R.id.history_preview);
            tv.setText(this.previewText);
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
        // clearAll. evalTokens is emptied here but not refilled.
        try {
            if (tokenString.length() >= 1) {
                this.tokens.clear();
                this.evalTokens.clear();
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
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            text.setTextColor(this.getResources().getColor(R.color.clr_white));
            text.setTypeface(tf);
            text.setPadding(4, 0, 4, 10);
            layout.addView(text);
            Button b1 = new Button(this.getApplicationContext());
            b1.setText(this.getString(R.string.rateApp) + " " + appLabel);
            b1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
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
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.getApplicationContext().startActivity(intent);
                    } catch (ActivityNotFoundException notFound) {
                        // When no app handles the market scheme, the same page is opened over
                        // https. If that fails too, the tap only closes the dialog.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
            b3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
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
            b2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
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

    /**
     * Preference key for the angle mode; its stored values are "DEG" or "RAD".
     */
    private static final String DEGRAD = "degradFunction";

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
     * it starts after "E". Setting displaySpanned to 1 tells evaluate to show spannedText.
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
                displaySpanned = 1;
                spannedText = new SpannableString(displayText);
                if (exponentMode == 0)
                {
                    spannedText.setSpan(new RaiseScaleSpan(0.5f, 0.7f), displayText.indexOf("x10") + 3, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    spannedText.setSpan(new RaiseScaleSpan(0.5f, 0.7f), displayText.indexOf("E") + 1, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the first memory entry, prefixed "M ", in the preview line. An empty memory clears
     * the preview. previewSpanned 1 means the exponent span was built and
     * the spanned text is shown. Any failure resets the calculator through clearAll.
     */
    public void updatePreview()
    {
        try
        {
            TextView preview = findViewById(R.id.history_preview);
            if (!memory.isEmpty())
            {
                previewText = formatDisplay(memory.get(0), 2);
                previewText = "M" + " " + previewText;
                previewSpanned = 0;
                // The "M " prefix contains no "E", so only an exponent in the value itself
                // matches.
                if (previewText.toUpperCase().contains("E"))
                {
                    if (exponentMode == 0)
                    {
                        previewText = previewText.replace("E", "x10");
                    }
                    spannedText = new SpannableString(previewText);
                    try
                    {
                        previewSpanned = 1;
                        if (exponentMode == 0)
                        {
                            spannedText.setSpan(new RaiseScaleSpan(0.5f, 0.7f), previewText.indexOf("x10") + 3, previewText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            spannedText.setSpan(new RaiseScaleSpan(0.5f, 0.7f), previewText.indexOf("E") + 1, previewText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                fitHistoryText();
                if (previewSpanned == 1)
                {
                    preview.setText(spannedText);
                }
                else
                {
                    preview.setText(previewText);
                }
            }
            else
            {
                previewText = "";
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
        resultValue = "0";
        evalTokens.clear();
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
                if (tokens.get(k).symbol == 'S')
                {
                    // a leading "@" marks a long number shown in scientific form
                    if (tokens.get(k).text.startsWith("@"))
                    {
                        String formatted = formatDisplay(tokens.get(k).text, 2);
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
                            String formatted = formatNumber(tokens.get(k).text);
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
                        expression = expression.concat(formatNumber(tokens.get(k).text));
                        if (exponentMode == 0)
                        {
                            if (tokens.get(k).text.toUpperCase().contains("E"))
                            {
                                finalOffset = finalOffset + 2;
                            }
                        }
                    }
                }
                else if (tokens.get(k).symbol == 'O')
                {
                    expression = expression.concat(" " + tokens.get(k).text + " ");
                }
                else if (tokens.get(k).symbol == 'F')
                {
                    expression = expression.concat(expressionFor(tokens.get(k).text));
                    // i starts at 0 and only ever goes down, so the test is always true. Every X2
                    // or X3 token moves the cursor position of later tokens one place left.
                    if (tokens.get(k).text.equals("X2") || tokens.get(k).text.equals("X3"))
                    {
                        if (i <= 0)
                        {
                            i--;
                        }
                    }
                }
                else if (tokens.get(k).symbol == 'C')
                {
                    expression = expression.concat(expressionFor(tokens.get(k).text));
                }
                else if (tokens.get(k).symbol == 'P')
                {
                    expression = expression.concat(expressionFor(tokens.get(k).text));
                }
                evalTokens.add(tokens.get(k));
                // Each token is encoded as symbol, "*", text, "#". For example, S "12" followed by
                // O "+" gives "S*12#O*+#". This string decides below whether a result is saved
                // again.
                encodedExpression = encodedExpression.concat(tokens.get(k).symbol + "*" + tokens.get(k).text + "#");
            }
            // An empty token list is shown as "0".
            if (expression.equals(""))
            {
                expression = "0";
            }
            updatePreview();
            evaluateTokens();
            if (resultShown == 1)
            {
                if (tokens.size() >= 1)
                {
                    if (evalTokens.size() >= 1)
                    {
                        // Only a first evalTokens token of S, E or C is treated as a result.
                        if (evalTokens.get(0).symbol == 'S' || evalTokens.get(0).symbol == 'E' || evalTokens.get(0).symbol == 'C')
                        {
                            if ((evalTokens.get(0).symbol == 'S'
                                    && !Double.isNaN(parseValue(evalTokens.get(0).text).doubleValue())
                                    && !Double.isInfinite(parseValue(evalTokens.get(0).text).doubleValue()))
                                    || evalTokens.get(0).symbol == 'C')
                            {
                                // lastResultEncoding holds the encoding of the last result put back into
                                // tokens. A fresh " " can never equal an encoded expression, since
                                // those are either empty or end in "#".
                                if (lastResultEncoding == null)
                                {
                                    lastResultEncoding = " ";
                                }
                                // Saving is skipped when the tokens are exactly the previous
                                // result. Pressing equals again on a shown result therefore adds
                                // no duplicate entry.
                                if (!lastResultEncoding.equals(encodedExpression))
                                {
                                    String entryText = expression + " = " + displayText;
                                    if (!angleModeText.equals(""))
                                    {
                                        entryText = expression + " = " + displayText + " (" + angleModeText + ")";
                                    }
                                    // The worker thread reads these final copies, not the fields.
                                    // This matters because the fields are overwritten further down
                                    // in this method.
                                    final String expressionCopy = encodedExpression;
                                    final String message = entryText;
                                    final String separatorCopy = decimalSeparator;
                                    try
                                    {
                                        Thread worker = new Thread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                try
                                                {
                                                    historyStore.saveEntry(expressionCopy, message, separatorCopy);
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
                                        if (angleModeText.equals(""))
                                        {
                                            historyStore.saveEntry(encodedExpression, expression + " = " + displayText, decimalSeparator);
                                        }
                                        else
                                        {
                                            historyStore
                                                    .saveEntry(encodedExpression, expression + " = " + displayText + " (" + angleModeText + ")",
                                                            decimalSeparator);
                                        }
                                    }
                                }
                                tokens.clear();
                                String resultDisplay;
                                if (evalTokens.get(0).symbol == 'S')
                                {
                                    resultDisplay = evalTokens.get(0).text;
                                    if (!Double.isInfinite(parseValue(evalTokens.get(0).text).doubleValue()) && !Double
                                            .isNaN(parseValue(evalTokens.get(0).text).doubleValue()))
                                    {
                                        BigDecimal decimalValue = BigDecimal.ZERO;
                                        if (decimalPlaces > 0)
                                        {
                                            String rawValue = evalTokens.get(0).text;
                                            if (rawValue.startsWith("@"))
                                            {
                                                rawValue = rawValue.substring(1);
                                            }
                                            BigDecimal bd = new BigDecimal(rawValue);
                                            // Rounds half up to decimalPlaces places; trailing
                                            // zeros are then stripped. For example, 2.345 at 2
                                            // places becomes 2.35, and 2.50 becomes 2.5.
                                            decimalValue = bd.setScale(decimalPlaces, RoundingMode.HALF_UP);
                                        }
                                        else
                                        {
                                            String rawValue = evalTokens.get(0).text;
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
                                else if (evalTokens.get(0).symbol == 'C')
                                {
                                    BigDecimal bd = BigDecimal.ZERO;
                                    if (decimalPlaces > 0)
                                    {
                                        try
                                        {
                                            bd = BigDecimal.valueOf(parseOperand(evalTokens.get(0).text, evalTokens.get(0).symbol)
                                                    .setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue());
                                        }
                                        catch (Exception e)
                                        {
                                            // If rounding fails, the unrounded value is used.
                                            bd = new BigDecimal(
                                                    parseOperand(evalTokens.get(0).text, evalTokens.get(0).symbol).doubleValue());
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        // new BigDecimal(double) keeps the double's exact binary
                                        // value, so toPlainString can give many more digits than
                                        // the double prints with.
                                        bd = new BigDecimal(
                                                parseOperand(evalTokens.get(0).text, evalTokens.get(0).symbol).doubleValue());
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
                                // from it. lastResultEncoding is set to match so that an immediate second
                                // equals is not saved.
                                encodedExpression = "S*" + resultDisplay + "#";
                                lastResultEncoding = encodedExpression;
                                tokens.add(new Token(resultDisplay, 'S'));
                            }
                            else
                            {
                                tokens.clear();
                                encodedExpression = "";
                                // A NaN number shows errorTxt2. An infinite number falls through
                                // with tokens cleared and displayText kept.
                                if (evalTokens.get(0).symbol == 'S' && Double.isNaN(parseValue(evalTokens.get(0).text).doubleValue()))
                                {
                                    evalTokens.clear();
                                    evalTokens.add(new Token(getString(R.string.errorTxt2), 'E'));
                                    displayText = getString(R.string.errorTxt2);
                                }
                            }
                            expression = displayText;
                            displayText = "";
                        }
                        else
                        {
                            // A first evalTokens token that is not S or C (E included) turns into the
                            // errorTxt state with no tokens.
                            tokens.clear();
                            encodedExpression = "";
                            displayText = "";
                            evalTokens.clear();
                            evalTokens.add(new Token(getString(R.string.errorTxt), 'E'));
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
                        evalTokens.clear();
                        evalTokens.add(new Token(getString(R.string.errorTxt), 'E'));
                        expression = getString(R.string.errorTxt);
                        displayText = "";
                    }
                }
            }
            updateExpressionDisplay();
            TextView displayView = findViewById(R.id.display);
            if (!displayText.equals(""))
            {
                // displaySpanned goes back to 0 here, and only formatExponent sets it to 1. It
                // chooses between the spanned text and the plain text below.
                displaySpanned = 0;
                if (evalTokens.size() >= 1)
                {
                    if (evalTokens.get(0).symbol == 'S')
                    {
                        if (evalTokens.get(0).symbol == 'S'
                                && !Double.isNaN(parseValue(evalTokens.get(0).text).doubleValue())
                                && !Double.isInfinite(parseValue(evalTokens.get(0).text).doubleValue()))
                        {
                            if (displayText.toUpperCase().indexOf("E") > -1)
                            {
                                formatExponent();
                            }
                        }
                        else if (evalTokens.get(0).symbol == 'S' && Double.isNaN(parseValue(evalTokens.get(0).text).doubleValue()))
                        {
                            evalTokens.clear();
                            evalTokens.add(new Token(getString(R.string.errorTxt2), 'E'));
                            displayText = getString(R.string.errorTxt2);
                        }
                    }
                }
                if (displaySpanned == 1)
                {
                    fitDisplayText();
                    displayView.setText(spannedText);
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
     * Shows the interstitial only when hasNoAds is 0 and an ad has been loaded. interstitialShown is set
     * to TRUE only after show has been called.
     */
    public void showInterstitial()
    {
        try
        {
            if (hasNoAds == 0)
            {
                if (interstitialAd != null)
                {
                    interstitialAd.show(this);
                    interstitialShown = Boolean.TRUE;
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

    String savedText;

    /**
     * This method does nothing when evalTokens is empty. It then rejects invalid adjacent pairs,
     * strips dangling tokens from the ends, inserts implicit "x" and "(", balances parentheses,
     * and optionally rebuilds the display strings. It then rewrites negation and either shows a
     * single token or evaluates the whole range.
     */
    public void evaluateTokens() {
        if (!evalTokens.isEmpty()) {
            boolean boolErr = false;
            for (int i = 0; i < evalTokens.size(); i++) {
                // Text is read from tokens at the same index as evalTokens, so tokens must have an
                // entry at every index read here. A first token whose text is X2, X3, X!, % or XY
                // has nothing on its left to apply to.
                if (i == 0 && evalTokens.get(i).symbol == 'F'
                        && (tokens.get(i).text.equals("X2")
                        || tokens.get(i).text.equals("X3")
                        || tokens.get(i).text.equals("X!")
                        || tokens.get(i).text.equals("%")
                        || tokens.get(i).text.equals("XY"))) {
                    boolErr = true;
                    break;

                } else if (i + 1 < evalTokens.size()) {
                    // This rejects an adjacent pair where the left side has no usable right
                    // operand or the right side has no usable left operand. That covers a prefix
                    // function followed by a postfix function, an operator or ")"; an operator
                    // followed by a postfix function, another operator or ")"; and "(" followed by
                    // a postfix function or an operator. XY is in both the prefix and postfix
                    // lists. The last token is never the left side of a pair here; trailing
                    // leftovers are stripped later.
                    if ((evalTokens.get(i).symbol == 'F'
                            && evalTokens.get(i + 1).symbol == 'F'
                            && (evalTokens.get(i).text.equals("SIN")
                            || evalTokens.get(i).text.equals("COS")
                            || evalTokens.get(i).text.equals("TAN")
                            || evalTokens.get(i).text.equals("SINH")
                            || evalTokens.get(i).text.equals("COSH")
                            || evalTokens.get(i).text.equals("TANH")
                            || evalTokens.get(i).text.equals("1/X")
                            || evalTokens.get(i).text.equals("10X")
                            || evalTokens.get(i).text.equals("LN")
                            || evalTokens.get(i).text.equals("LOG10")
                            || evalTokens.get(i).text.equals("SIN-1")
                            || evalTokens.get(i).text.equals("COS-1")
                            || evalTokens.get(i).text.equals("TAN-1")
                            || evalTokens.get(i).text.equals("SINH-1")
                            || evalTokens.get(i).text.equals("COSH-1")
                            || evalTokens.get(i).text.equals("TANH-1")
                            || evalTokens.get(i).text.equals("RAD3")
                            || evalTokens.get(i).text.equals("RAD")
                            || evalTokens.get(i).text.equals("XY"))
                            && (tokens.get(i + 1).text.equals("X2")
                            || tokens.get(i + 1).text.equals("X3")
                            || tokens.get(i + 1).text.equals("X!")
                            || tokens.get(i + 1).text.equals("%")
                            || tokens.get(i + 1).text.equals("XY")))
                            || (evalTokens.get(i).symbol == 'F'
                            && evalTokens.get(i + 1).symbol == 'O'
                            && (evalTokens.get(i).text.equals("SIN")
                            || evalTokens.get(i).text.equals("COS")
                            || evalTokens.get(i).text.equals("TAN")
                            || evalTokens.get(i).text.equals("SINH")
                            || evalTokens.get(i).text.equals("COSH")
                            || evalTokens.get(i).text.equals("TANH")
                            || evalTokens.get(i).text.equals("1/X")
                            || evalTokens.get(i).text.equals("10X")
                            || evalTokens.get(i).text.equals("LN")
                            || evalTokens.get(i).text.equals("LOG10")
                            || evalTokens.get(i).text.equals("SIN-1")
                            || evalTokens.get(i).text.equals("COS-1")
                            || evalTokens.get(i).text.equals("TAN-1")
                            || evalTokens.get(i).text.equals("SINH-1")
                            || evalTokens.get(i).text.equals("COSH-1")
                            || evalTokens.get(i).text.equals("TANH-1")
                            || evalTokens.get(i).text.equals("RAD3")
                            || evalTokens.get(i).text.equals("RAD")
                            || evalTokens.get(i).text.equals("XY")))
                            || (evalTokens.get(i).symbol == 'F'
                            && evalTokens.get(i + 1).symbol == 'P'
                            && (evalTokens.get(i).text.equals("SIN")
                            || evalTokens.get(i).text.equals("COS")
                            || evalTokens.get(i).text.equals("TAN")
                            || evalTokens.get(i).text.equals("SINH")
                            || evalTokens.get(i).text.equals("COSH")
                            || evalTokens.get(i).text.equals("TANH")
                            || evalTokens.get(i).text.equals("1/X")
                            || evalTokens.get(i).text.equals("10X")
                            || evalTokens.get(i).text.equals("LN")
                            || evalTokens.get(i).text.equals("LOG10")
                            || evalTokens.get(i).text.equals("SIN-1")
                            || evalTokens.get(i).text.equals("COS-1")
                            || evalTokens.get(i).text.equals("TAN-1")
                            || evalTokens.get(i).text.equals("SINH-1")
                            || evalTokens.get(i).text.equals("COSH-1")
                            || evalTokens.get(i).text.equals("TANH-1")
                            || evalTokens.get(i).text.equals("RAD3")
                            || evalTokens.get(i).text.equals("RAD")
                            || evalTokens.get(i).text.equals("XY"))
                            && evalTokens.get(i + 1).text.equals(")"))
                            || (evalTokens.get(i).symbol == 'O'
                            && evalTokens.get(i + 1).symbol == 'F'
                            && (tokens.get(i + 1).text.equals("X2")
                            || tokens.get(i + 1).text.equals("X3")
                            || tokens.get(i + 1).text.equals("X!")
                            || tokens.get(i + 1).text.equals("%")
                            || tokens.get(i + 1).text.equals("XY")))
                            || (evalTokens.get(i).symbol == 'O'
                            && evalTokens.get(i + 1).symbol == 'O')
                            || (evalTokens.get(i).symbol == 'O'
                            && evalTokens.get(i + 1).symbol == 'P'
                            && evalTokens.get(i + 1).text.equals(")"))
                            || (evalTokens.get(i).symbol == 'P'
                            && evalTokens.get(i + 1).symbol == 'F'
                            && evalTokens.get(i).text.equals("(")
                            && (tokens.get(i + 1).text.equals("X2")
                            || tokens.get(i + 1).text.equals("X3")
                            || tokens.get(i + 1).text.equals("X!")
                            || tokens.get(i + 1).text.equals("%")
                            || tokens.get(i + 1).text.equals("XY")))
                            || (evalTokens.get(i).symbol == 'P'
                            && evalTokens.get(i + 1).symbol == 'O'
                            && evalTokens.get(i).text.equals("("))) {
                        boolErr = true;
                        break;
                    }
                }
            }
            // Any rejected pair replaces the whole evalTokens with one 'E' token holding the
            // localized error text. No stripping or insertion runs on this path.
            if (boolErr) {
                evalTokens.clear();
                evalTokens.add(new Token(getString(R.string.display_error), 'E'));
            } else {
                // strip leading operators and trailing incomplete tokens
                for (boolErr = false; !boolErr; ) {
                    // Each pass removes at most one token. A leading operator is checked first,
                    // then the last token. Only operators are dropped from the front. From the
                    // end, a "-" number, an operator, "(" or a prefix function are dropped one per
                    // pass. For example, 5 + SIN ( loses "(", then SIN, then "+", leaving 5.
                    if (evalTokens.size() >= 1) {
                        if (evalTokens.get(0).symbol == 'O')
                            evalTokens.remove(0);
                        else if (evalTokens.get(evalTokens.size() - 1).symbol == 'S'
                                && evalTokens.get(evalTokens.size() - 1).text
                                .equals("-"))
                            evalTokens.remove(evalTokens.size() - 1);
                        else if (evalTokens.get(evalTokens.size() - 1).symbol == 'O')
                            evalTokens.remove(evalTokens.size() - 1);
                        else if (evalTokens.get(evalTokens.size() - 1).symbol == 'P'
                                && evalTokens.get(evalTokens.size() - 1).text
                                .equals("("))
                            evalTokens.remove(evalTokens.size() - 1);
                        else if (evalTokens.get(evalTokens.size() - 1).symbol == 'F'
                                && (evalTokens.get(evalTokens.size() - 1).text
                                .equals("SIN")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("COS")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("TAN")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("SINH")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("COSH")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("TANH")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("1/X")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("10X")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("LN")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("LOG10")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("SIN-1")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("COS-1")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("TAN-1")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("SINH-1")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("COSH-1")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("TANH-1")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("RAD3")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("RAD")
                                || evalTokens.get(evalTokens.size() - 1).text
                                .equals("XY")))
                            evalTokens.remove(evalTokens.size() - 1);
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
                // evalTokens, not positions.
                int intLastClosedParanth = 0;
                // The bound is re-read on every pass because insertions grow the list. An "x"
                // inserted at i+1 is visited next as an 'O' token and skipped, and an inserted "("
                // is visited and counted.
                for (int i = 0; i <= evalTokens.size() - 1; i++) {
                    if (evalTokens.get(i).symbol == 'P'
                            && evalTokens.get(i).text.equals("("))
                        intFirstOpenParenth += 1;
                    else if (evalTokens.get(i).symbol == 'P'
                            && evalTokens.get(i).text.equals(")")) {
                        intLastClosedParanth += 1;

                        // A ")" followed by a number, a prefix function, "(" or a 'C' token gets
                        // an implicit multiply. For example, ( 2 ) 3 becomes ( 2 ) x 3.
                        if (i < evalTokens.size() - 1) {
                            if (evalTokens.get(i + 1).symbol == 'S') {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            } else if (evalTokens.get(i + 1).symbol == 'F') {

                                if (evalTokens.get(i + 1).text.equals("SIN")
                                        || evalTokens.get(i + 1).text.equals("COS")
                                        || evalTokens.get(i + 1).text.equals("TAN")
                                        || evalTokens.get(i + 1).text.equals("SINH")
                                        || evalTokens.get(i + 1).text.equals("COSH")
                                        || evalTokens.get(i + 1).text.equals("TANH")
                                        || evalTokens.get(i + 1).text.equals("1/X")
                                        || evalTokens.get(i + 1).text.equals("10X")
                                        || evalTokens.get(i + 1).text.equals("LN")
                                        || evalTokens.get(i + 1).text.equals("LOG10")
                                        || evalTokens.get(i + 1).text.equals("SIN-1")
                                        || evalTokens.get(i + 1).text.equals("COS-1")
                                        || evalTokens.get(i + 1).text.equals("TAN-1")
                                        || evalTokens.get(i + 1).text.equals("SINH-1")
                                        || evalTokens.get(i + 1).text.equals("COSH-1")
                                        || evalTokens.get(i + 1).text.equals("TANH-1")
                                        || evalTokens.get(i + 1).text.equals("RAD3")
                                        || evalTokens.get(i + 1).text.equals("RAD")) {
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (evalTokens.get(i + 1).symbol == 'P') {
                                if (evalTokens.get(i + 1).text.equals("(")) {
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (evalTokens.get(i + 1).symbol == 'C') {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            }
                        }
                    } else if (evalTokens.get(i).symbol == 'S') {
                        // A number at the end, or a "-" number, gets no "x". The "-" stays next to
                        // what follows until the negation rewrite turns it into -1 x.
                        if (i >= evalTokens.size() - 1
                                || evalTokens.get(i).text.equals("-"))
                            continue;
                        // Two adjacent number tokens are multiplied. A number before a prefix
                        // function, "(" or a 'C' token is handled the same way.
                        if (evalTokens.get(i + 1).symbol == 'S') {
                            evalTokens.add(i + 1, new Token("x", 'O'));
                        } else if (evalTokens.get(i + 1).symbol == 'F') {
                            if (evalTokens.get(i + 1).text.equals("SIN")
                                    || evalTokens.get(i + 1).text.equals("COS")
                                    || evalTokens.get(i + 1).text.equals("TAN")
                                    || evalTokens.get(i + 1).text.equals("SINH")
                                    || evalTokens.get(i + 1).text.equals("COSH")
                                    || evalTokens.get(i + 1).text.equals("TANH")
                                    || evalTokens.get(i + 1).text.equals("1/X")
                                    || evalTokens.get(i + 1).text.equals("10X")
                                    || evalTokens.get(i + 1).text.equals("LN")
                                    || evalTokens.get(i + 1).text.equals("LOG10")
                                    || evalTokens.get(i + 1).text.equals("SIN-1")
                                    || evalTokens.get(i + 1).text.equals("COS-1")
                                    || evalTokens.get(i + 1).text.equals("TAN-1")
                                    || evalTokens.get(i + 1).text.equals("SINH-1")
                                    || evalTokens.get(i + 1).text.equals("COSH-1")
                                    || evalTokens.get(i + 1).text.equals("TANH-1")
                                    || evalTokens.get(i + 1).text.equals("RAD3")
                                    || evalTokens.get(i + 1).text.equals("RAD")) {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            }
                        } else if (evalTokens.get(i + 1).symbol == 'P') {
                            if (evalTokens.get(i + 1).text.equals("(")) {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            }
                        } else if (evalTokens.get(i + 1).symbol == 'C') {
                            evalTokens.add(i + 1, new Token("x", 'O'));
                        }
                    } else if (evalTokens.get(i).symbol == 'F') {
                        if (i < evalTokens.size() - 1) {
                            // A postfix X2, X3, X! or % followed
                            // by a number yields, for example, X2 x 3.
                            if (evalTokens.get(i + 1).symbol == 'S'
                                    && (evalTokens.get(i).text.equals("X2")
                                    || evalTokens.get(i).text.equals("X3")
                                    || evalTokens.get(i).text.equals("X!")
                                    || evalTokens.get(i).text.equals("%"))) {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            } else {
                                // A function followed directly by a prefix function gets "("
                                // instead of "x", so the second function becomes its argument. The
                                // loop then reaches the inserted "(" and counts it, so the
                                // balancing step appends the matching ")". For example, SIN COS 30
                                // ends as SIN ( COS 30 ).
                                if ((evalTokens.get(i).text.equals("SIN")
                                        || evalTokens.get(i).text.equals("COS")
                                        || evalTokens.get(i).text.equals("TAN")
                                        || evalTokens.get(i).text.equals("SINH")
                                        || evalTokens.get(i).text.equals("COSH")
                                        || evalTokens.get(i).text.equals("TANH")
                                        || evalTokens.get(i).text.equals("1/X")
                                        || evalTokens.get(i).text.equals("10X")
                                        || evalTokens.get(i).text.equals("LN")
                                        || evalTokens.get(i).text.equals("LOG10")
                                        || evalTokens.get(i).text.equals("SIN-1")
                                        || evalTokens.get(i).text.equals("COS-1")
                                        || evalTokens.get(i).text.equals("TAN-1")
                                        || evalTokens.get(i).text.equals("SINH-1")
                                        || evalTokens.get(i).text.equals("COSH-1")
                                        || evalTokens.get(i).text.equals("TANH-1")
                                        || evalTokens.get(i).text.equals("RAD3")
                                        || evalTokens.get(i).text.equals("RAD")
                                        || evalTokens.get(i).text.equals("XY"))
                                        && evalTokens.get(i + 1).symbol == 'F'
                                        && (evalTokens.get(i + 1).text.equals("SIN")
                                        || evalTokens.get(i + 1).text.equals("COS")
                                        || evalTokens.get(i + 1).text.equals("TAN")
                                        || evalTokens.get(i + 1).text.equals("SINH")
                                        || evalTokens.get(i + 1).text.equals("COSH")
                                        || evalTokens.get(i + 1).text.equals("TANH")
                                        || evalTokens.get(i + 1).text.equals("1/X")
                                        || evalTokens.get(i + 1).text.equals("10X")
                                        || evalTokens.get(i + 1).text.equals("LN")
                                        || evalTokens.get(i + 1).text.equals("LOG10")
                                        || evalTokens.get(i + 1).text.equals("SIN-1")
                                        || evalTokens.get(i + 1).text.equals("COS-1")
                                        || evalTokens.get(i + 1).text.equals("TAN-1")
                                        || evalTokens.get(i + 1).text.equals("SINH-1")
                                        || evalTokens.get(i + 1).text.equals("COSH-1")
                                        || evalTokens.get(i + 1).text.equals("TANH-1")
                                        || evalTokens.get(i + 1).text.equals("RAD3")
                                        || evalTokens.get(i + 1).text.equals("RAD"))) {
                                    evalTokens.add(i + 1, new Token("(", 'P'));
                                } else if (evalTokens.get(i + 1).symbol == 'F'
                                        && (evalTokens.get(i + 1).text.equals("SIN")
                                        || evalTokens.get(i + 1).text.equals("COS")
                                        || evalTokens.get(i + 1).text.equals("TAN")
                                        || evalTokens.get(i + 1).text.equals("SINH")
                                        || evalTokens.get(i + 1).text.equals("COSH")
                                        || evalTokens.get(i + 1).text.equals("TANH")
                                        || evalTokens.get(i + 1).text.equals("1/X")
                                        || evalTokens.get(i + 1).text.equals("10X")
                                        || evalTokens.get(i + 1).text.equals("LN")
                                        || evalTokens.get(i + 1).text.equals("LOG10")
                                        || evalTokens.get(i + 1).text.equals("SIN-1")
                                        || evalTokens.get(i + 1).text.equals("COS-1")
                                        || evalTokens.get(i + 1).text.equals("TAN-1")
                                        || evalTokens.get(i + 1).text.equals("SINH-1")
                                        || evalTokens.get(i + 1).text.equals("COSH-1")
                                        || evalTokens.get(i + 1).text.equals("TANH-1")
                                        || evalTokens.get(i + 1).text.equals("RAD3")
                                        || evalTokens.get(i + 1).text.equals("RAD"))) {
                                    // A function not in the prefix list, such as a postfix one,
                                    // followed by a prefix function gets "x" rather than "(".
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                } else if (evalTokens.get(i + 1).symbol == 'P'
                                        && evalTokens.get(i + 1).text.equals("(")
                                        && (evalTokens.get(i).text.equals("X2")
                                        || evalTokens.get(i).text.equals("X3")
                                        || evalTokens.get(i).text.equals("X!")
                                        || evalTokens.get(i).text.equals("%"))) {
                                    // A postfix result followed by "(" is multiplied, as in X2 x (
                                    // ... ).
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                } else if (evalTokens.get(i + 1).symbol == 'C'
                                        && (evalTokens.get(i).text.equals("X2")
                                        || evalTokens.get(i).text.equals("X3")
                                        || evalTokens.get(i).text.equals("X!")
                                        || evalTokens.get(i).text.equals("%"))) {
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                }
                            }
                        }
                    } else if (evalTokens.get(i).symbol == 'C') {
                        // A 'C' token follows the same rules as ")": a number, prefix function,
                        // "(" or another 'C' after it gets "x".
                        if (i < evalTokens.size() - 1) {
                            if (evalTokens.get(i + 1).symbol == 'S') {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            } else if (evalTokens.get(i + 1).symbol == 'F') {

                                if (evalTokens.get(i + 1).text.equals("SIN")
                                        || evalTokens.get(i + 1).text.equals("COS")
                                        || evalTokens.get(i + 1).text.equals("TAN")
                                        || evalTokens.get(i + 1).text.equals("SINH")
                                        || evalTokens.get(i + 1).text.equals("COSH")
                                        || evalTokens.get(i + 1).text.equals("TANH")
                                        || evalTokens.get(i + 1).text.equals("1/X")
                                        || evalTokens.get(i + 1).text.equals("10X")
                                        || evalTokens.get(i + 1).text.equals("LN")
                                        || evalTokens.get(i + 1).text.equals("LOG10")
                                        || evalTokens.get(i + 1).text.equals("SIN-1")
                                        || evalTokens.get(i + 1).text.equals("COS-1")
                                        || evalTokens.get(i + 1).text.equals("TAN-1")
                                        || evalTokens.get(i + 1).text.equals("SINH-1")
                                        || evalTokens.get(i + 1).text.equals("COSH-1")
                                        || evalTokens.get(i + 1).text.equals("TANH-1")
                                        || evalTokens.get(i + 1).text.equals("RAD3")
                                        || evalTokens.get(i + 1).text.equals("RAD")) {
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (evalTokens.get(i + 1).symbol == 'P') {
                                if (evalTokens.get(i + 1).text.equals("(")) {
                                    evalTokens.add(i + 1, new Token("x", 'O'));
                                }
                            } else if (evalTokens.get(i + 1).symbol == 'C') {
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            }
                        }
                    }
                }

                // balance unmatched parentheses
                if (intFirstOpenParenth > 0 && intLastClosedParanth < intFirstOpenParenth) {
                    // Surplus "(" tokens are closed at the end. With 3 open and 1 closed, two ")"
                    // are appended.
                    for (int i = 1; i <= intFirstOpenParenth - intLastClosedParanth; i++) {
                        evalTokens.add(new Token(")", 'P'));
                    }
                } else if (intLastClosedParanth > 0 && intLastClosedParanth > intFirstOpenParenth) {
                    // Surplus ")" tokens are matched by "(" inserted at the front. For example, 2
                    // + 3 ) becomes ( 2 + 3 ).
                    for (int i = 1; i <= intLastClosedParanth - intFirstOpenParenth; i++) {
                        evalTokens.add(0, new Token("(", 'P'));
                    }
                }

                // Display strings are rebuilt only when resultShown is 1 and the list is not
                // empty. This runs after implicit "x" and balancing but before the negation
                // rewrite below, so expression and encodedExpression still hold "-" and "-." as
                // entered.
                if (resultShown == 1 && evalTokens.size() >= 1) {
                    encodedExpression = "";
                    expression = "";
                    for (int i = 0; i <= evalTokens.size() - 1; i++) {
                        if (evalTokens.get(i).symbol == 'S') {
                            // Numbers starting with "@" go through formatDisplay with argument 2;
                            // all other numbers go through formatNumber.
                            if (evalTokens.get(i).text.startsWith("@"))
                                expression = expression.concat(formatDisplay(
                                        evalTokens.get(i).text, 2));
                            else
                                expression = expression.concat(formatNumber(
                                        evalTokens.get(i).text));

                        } else if (evalTokens.get(i).symbol == 'O')
                            expression = expression.concat(" "
                                    + evalTokens.get(i).text + " ");
                        else if (evalTokens.get(i).symbol == 'F') {

                            expression = expression
                                    .concat(expressionFor(evalTokens.get(i).text));
                        } else if (evalTokens.get(i).symbol == 'C') {
                            expression = expression
                                    .concat(expressionFor(evalTokens.get(i).text));
                        } else if (evalTokens.get(i).symbol == 'P') {
                            expression = expression
                                    .concat(expressionFor(evalTokens.get(i).text));
                        }
                        // Every token is encoded, whatever its symbol, as symbol, "*", text, "#".
                        // For example, 5 then + gives "S*5#O*+#".
                        encodedExpression = encodedExpression.concat((evalTokens
                                .get(i)).symbol
                                + "*"
                                + evalTokens.get(i).text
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
                    for (int i = 0; i <= evalTokens.size() - 1; i++) {
                        if (evalTokens.get(i).symbol == 'S'
                                && evalTokens.get(i).text.equals("-")) {
                            if (i < evalTokens.size() - 1) {
                                evalTokens.remove(i);
                                evalTokens.add(i, new Token("-1", 'S'));
                                evalTokens.add(i + 1, new Token("x", 'O'));
                            }
                        } else if (evalTokens.get(i).symbol == 'S'
                                && evalTokens.get(i).text.equals("-.")) {

                            evalTokens.remove(i);
                            evalTokens.add(i, new Token("-0", 'S'));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stripping can remove every token. Nothing is evaluated or displayed in that case.
            if (evalTokens.size() == 0) {
                return;
            }
            // A single token is shown without calling evaluateRange. This includes the error token
            // set above. A lone number whose text starts with "E" or "e" is also turned into the
            // error token.
            if (evalTokens.size() == 1) {
                if (evalTokens.get(0).symbol == 'S'
                        && evalTokens.get(0).text.toUpperCase().startsWith("E")) {
                    evalTokens.clear();
                    evalTokens.add(new Token(getString(R.string.display_error), 'E'));
                }
                updateDisplay();
                return;
            }
            // Both bounds are inclusive, so the whole list from 0 to size - 1 is evaluated.
            evaluateRange(0, evalTokens.size() - 1);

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
                // Purchases are processed only when the response code is 0 and the list is
                // non-null. When it is 1 (cancelled) the no-ads flag is cleared. Any other value,
                // or a null billingResult, changes nothing.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        if (purchase != null) {
                            // If a purchase lists "calc_noads" and its signature check fails,
                            // the no-ads flag is cleared and the method
                            // returns. That purchase and every later one in the list then never
                            // reach handlePurchase.
                            List skuList = purchase.getProducts();

                            for (int i = 0; i < skuList.size(); i++) {
                                if ("calc_noads".equals(skuList.get(i))
                                        && !verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                    clearNoAdsFlag();
                                    return;
                                }
                            }
                        }
                        // Purchases reach handlePurchase one at a time in list order, each after
                        // its own signature check.
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == 1) {
                    clearNoAdsFlag();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    private boolean memoryRecalled;

    /**
     * Maps the pressed view to a key name, then inserts tokens for it at the cursor, or after the
     * last token when no cursor is set.
     */
    public void buttonClicked(View view) {

        try {

            String buttonValue = "";

            int viewId = view.getId();

            // With screenOrientation 1 the key value comes from getShortLabel on a stored label; otherwise it
            // is the fixed name. The dispatch below matches only these fixed names.
            if (viewId == R.id.id_btn_mr) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(memRecallLabel); // MR
                } else {
                    buttonValue = "MR";
                }

            } else if (viewId == R.id.id_btn_mc) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(memClearLabel); // MC
                } else {
                    buttonValue = "MC";
                }
            } else if (viewId == R.id.id_btn_mplus) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(memPlusLabel); // M+
                } else {
                    buttonValue = "M+";
                }
            } else if (viewId == R.id.id_btn_mminus) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(memMinusLabel); // M-
                } else {
                    buttonValue = "M-";
                }
            } else if (viewId == R.id.id_btn_percent) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(percentLabel); // %
                } else {
                    buttonValue = "%";
                }
            } else if (viewId == R.id.id_btn_rad) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(rootLabel); // RAD
                } else {
                    buttonValue = "RAD";
                }
            } else if (viewId == R.id.id_btn_cube_root) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(cubeRootLabel); // RAD3
                } else {
                    buttonValue = "RAD3";
                }
            } else if (viewId == R.id.id_btn_reciprocal) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(reciprocalLabel); // 1/X
                } else {
                    buttonValue = "1/X";
                }
            } else if (viewId == R.id.id_btn_fact) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(factorialLabel); // X!
                } else {
                    buttonValue = "X!";
                }
            } else if (viewId == R.id.id_btn_square) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(squareLabel); // X2
                } else {
                    buttonValue = "X2";
                }
            } else if (viewId == R.id.id_btn_cube) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(cubeLabel); // X3
                } else {
                    buttonValue = "X3";
                }
            } else if (viewId == R.id.id_btn_ten_pow) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(tenPowerLabel); // 10X
                } else {
                    buttonValue = "10X";
                }
            } else if (viewId == R.id.id_btn_ln) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(lnLabel); // ln
                } else {
                    buttonValue = "LN";
                }
            } else if (viewId == R.id.id_btn_log) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(log10Label); // LOG10
                } else {
                    buttonValue = "LOG10";
                }
            } else if (viewId == R.id.id_btn_xy) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(powerLabel); // XY
                } else {
                    buttonValue = "XY";
                }
            } else if (viewId == R.id.id_btn_deg) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(degRadLabel); // DEG
                } else {
                    // Same toggle as tapping the input field.
                    buttonValue = "DEGRAD";
                }
            } else if (viewId == R.id.id_btn_paren_open) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(openParenLabel); // (
                } else {
                    buttonValue = "(";
                }
            } else if (viewId == R.id.id_btn_paren_close) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(closeParenLabel); // )
                } else {
                    buttonValue = ")";
                }
            } else if (viewId == R.id.id_btn_pi) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(piLabel); // PI
                } else {
                    buttonValue = "PI";
                }
            } else if (viewId == R.id.id_btn_e) {
                if (screenOrientation == 1) {
                    buttonValue = getShortLabel(eLabel); // E
                } else {
                    buttonValue = "e";
                }
            } else if (viewId == R.id.txt_degrad) {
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

            // prepare the angle-mode TextView
            TextView angleModeView = findViewById(R.id.txt_degrad);
            // The angle-mode note is emptied before the key is processed.
            angleModeText = "";
            angleModeView.setText(angleModeText);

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
                    } else if (tokens.get(activeIndex).symbol == 'S') {
                        insertOperand(activeIndex, buttonValue, 'F');
                    } else if (tokens.get(activeIndex).symbol == 'F') {
                        // After a prefix function the new one nests inside it: [SIN] then COS
                        // gives [SIN, (, COS]. After X2, X3, X! or % an "x" operator joins them:
                        // [3, X2] then SIN gives [3, X2, x, SIN].
                        if (!tokens.get(activeIndex).text.equals("X2") && !tokens.get(activeIndex).text.equals("X3")
                                && !tokens.get(activeIndex).text.equals("X!") && !tokens.get(activeIndex).text.equals("%")) {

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
                    } else if (tokens.get(activeIndex).symbol == 'O') {
                        // After an operator the function goes in directly, with no joining token.
                        tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                        setTokenSelection(activeIndex + 1, buttonValue);
                        addOpeningParen(activeIndex + 1, buttonValue);
                    } else if (tokens.get(activeIndex).symbol == 'P') {
                        if (tokens.get(activeIndex).text.equals("(")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                            addOpeningParen(activeIndex + 1, buttonValue);
                        } else if (tokens.get(activeIndex).text.equals(")")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'F'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                            addOpeningParen(activeIndex + 2, buttonValue);
                        }
                    } else if (tokens.get(activeIndex).symbol == 'C') {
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
                        if (tokens.get(activeIndex).symbol == 'S' || tokens.get(activeIndex).symbol == 'C') {

                            if (activeIndex - 1 >= 0 && tokens.get(activeIndex - 1).symbol == 'F') {
                                if (tokens.get(activeIndex - 1).text.equals("XY")) {
                                    if (activeIndex - 2 >= 0) {
                                        if (tokens.get(activeIndex - 2).symbol == 'P') {
                                            if (tokens.get(activeIndex - 2).text.equals(")") && !tokens.get(activeIndex).text.equals("-")) {
                                                int parenIndex = findOpeningParen(activeIndex - 2);
                                                if (parenIndex > -1) {
                                                    // The list changes only when findOpeningParen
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
                                        } else if (!tokens.get(activeIndex).text.equals("-")) {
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
                                    if (!tokens.get(activeIndex).text.equals("-")) {
                                        // The preceding function and its argument are wrapped.
                                        // [SIN, 3] with activeIndex 1 becomes [(, SIN, 3, ), XY].
                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);
                                        addOpeningParen(activeIndex + 3, buttonValue);
                                    }
                                }
                            } else if (tokens.get(activeIndex).symbol == 'S') {

                                insertOperand(activeIndex, buttonValue, 'F');

                            } else if (tokens.get(activeIndex).symbol == 'C') {

                                // A constant base takes XY straight after it: [PI] becomes [PI,
                                // XY].
                                tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                                setTokenSelection(activeIndex + 1, buttonValue);
                                addOpeningParen(activeIndex + 1, buttonValue);

                            }
                        } else if (tokens.get(activeIndex).symbol == 'F') {

                            if (tokens.get(activeIndex).text.equals("X2") || tokens.get(activeIndex).text.equals("X3")
                                    || tokens.get(activeIndex).text.equals("X!") || tokens.get(activeIndex).text.equals("%")) {
                                // This inner catch stops an out-of-range lookup, such as
                                // get(activeIndex - 1) when the postfix function is the first
                                // token, from reaching the outer handler, which would call
                                // clearAll(). The list is then left unchanged.
                                try {
                                    if (activeIndex - 1 >= 0 && (tokens.get(activeIndex - 1).symbol == 'S' || tokens.get(activeIndex - 1).symbol == 'C')) {

                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);
                                        addOpeningParen(activeIndex + 3, buttonValue);

                                    } else if (tokens.get(activeIndex - 1).symbol == 'P') {
                                        if (tokens.get(activeIndex - 1).text.equals(")")) {
                                            int parenIndex = findOpeningParen(activeIndex - 1);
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
                        } else if (tokens.get(activeIndex).symbol == 'P') {
                            if (tokens.get(activeIndex).text.equals(")")) {
                                int parenIndex = findOpeningParen(activeIndex); // check for XY operation before "("
                                int paramLen = 1;
                                if (parenIndex >= 0) {
                                    if (parenIndex - 1 >= 0 && tokens.get(parenIndex - 1).symbol == 'F') {
                                        if (tokens.get(parenIndex - 1).text.equals("XY")) {
                                            if (parenIndex - 2 >= 0) {
                                                if (tokens.get(parenIndex - 2).symbol == 'S'
                                                || tokens.get(parenIndex - 2).symbol == 'C') {
                                                    tokens.add(parenIndex - 2, new Token("(", 'P'));
                                                    tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                    paramLen = 3;
                                                } else if (tokens.get(parenIndex - 2).symbol == 'P') {
                                                    if (tokens.get(parenIndex - 2).text.equals(")")) {
                                                        // look for another nested XY operation
                                                        parenIndex = findOpeningParen(parenIndex - 2);
                                                        if (parenIndex > -1) {
                                                            tokens.add(parenIndex, new Token("(", 'P'));
                                                            tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                            paramLen = 3;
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
                        if (tokens.get(activeIndex).symbol == 'S' || tokens.get(activeIndex).symbol == 'C') {

                            if (activeIndex - 1 >= 0 && tokens.get(activeIndex - 1).symbol == 'F') {
                                if (tokens.get(activeIndex - 1).text.equals("XY")) {
                                    if (activeIndex - 2 >= 0) {
                                        if (tokens.get(activeIndex - 2).symbol == 'P') {
                                            if (tokens.get(activeIndex - 2).text.equals(")") && !tokens.get(activeIndex).text.equals("-")) {
                                                int parenIndex = findOpeningParen(activeIndex - 2);
                                                if (parenIndex > -1) {
                                                    tokens.add(parenIndex, new Token("(", 'P'));
                                                    tokens.add(activeIndex + 2, new Token(")", 'P'));
                                                    tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                                    // Postfix keys never go through addOpeningParen;
                                                    // only prefix functions and XY do.
                                                    setTokenSelection(activeIndex + 3, buttonValue);
                                                }
                                            }
                                        } else if (tokens.get(activeIndex).symbol != 'S' || !tokens.get(activeIndex).text.equals("-")) {
                                            tokens.add(activeIndex - 2, new Token("(", 'P'));
                                            tokens.add(activeIndex + 2, new Token(")", 'P'));
                                            tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                            setTokenSelection(activeIndex + 3, buttonValue);
                                        }
                                    }
                                } else {
                                    if (tokens.get(activeIndex).symbol != 'S' || !tokens.get(activeIndex).text.equals("-")) {
                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);
                                    }
                                }
                            } else if (tokens.get(activeIndex).symbol == 'S') {

                                insertOperand(activeIndex, buttonValue, 'F');

                            } else if (tokens.get(activeIndex).symbol == 'C') {

                                tokens.add(activeIndex + 1, new Token(buttonValue, 'F'));
                                setTokenSelection(activeIndex + 1, buttonValue);
                            }
                        } else if (tokens.get(activeIndex).symbol == 'F') {

                            // check for a repeat function entry
                            if (tokens.get(activeIndex).text.equals("X2") || tokens.get(activeIndex).text.equals("X3")
                                    || tokens.get(activeIndex).text.equals("X!") || tokens.get(activeIndex).text.equals("%")) {

                                // Same inner catch as the XY branch: a failed lookup beside the
                                // first token is logged, and the outer clearAll() is never
                                // reached.
                                try {
                                    if (activeIndex - 1 >= 0 && (tokens.get(activeIndex - 1).symbol == 'S' || tokens.get(activeIndex - 1).symbol == 'C')) {
                                        // A repeated postfix key applies to the previous result.
                                        // [3, X2] with activeIndex 1 becomes [(, 3, X2, ), X2].
                                        tokens.add(activeIndex - 1, new Token("(", 'P'));
                                        tokens.add(activeIndex + 2, new Token(")", 'P'));
                                        tokens.add(activeIndex + 3, new Token(buttonValue, 'F'));
                                        setTokenSelection(activeIndex + 3, buttonValue);

                                    } else if (tokens.get(activeIndex - 1).symbol == 'P') {
                                        if (tokens.get(activeIndex - 1).text.equals(")")) {
                                            int parenIndex = findOpeningParen(activeIndex - 1);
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
                        } else if (tokens.get(activeIndex).symbol == 'P') {
                            if (tokens.get(activeIndex).text.equals(")")) {
                                int parenIndex = findOpeningParen(activeIndex);
                                int paramLen = 1;
                                if (parenIndex >= 0) {
                                    if (parenIndex - 1 >= 0 && tokens.get(parenIndex - 1).symbol == 'F') {
                                        if (tokens.get(parenIndex - 1).text.equals("XY")) {
                                            if (parenIndex - 2 >= 0) {
                                                if (tokens.get(parenIndex - 2).symbol == 'S'
                                                || tokens.get(parenIndex - 2).symbol == 'C') {
                                                    tokens.add(parenIndex - 2, new Token("(", 'P'));
                                                    // paramLen is still 1 at this point. After the "("
                                                    // insert the active ")" sits at activeIndex + 1, so
                                                    // the new ")" goes in just ahead of it.
                                                    tokens.add(activeIndex + paramLen, new Token(")", 'P'));
                                                    paramLen = 2;
                                                } else if (parenIndex - 2 >= 0 && tokens.get(parenIndex - 2).symbol == 'P') {
                                                    if (tokens.get(parenIndex - 2).text.equals(")")) {
                                                        parenIndex = findOpeningParen(parenIndex - 2); // look for another nested XY operation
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

                        memory.clear();

                    } else if (buttonValue.equals("MR")) {
                        // Set even when the memory is empty.
                        memoryRecalled = true;

                        if (!memory.isEmpty()) {
                            String text = memory.get(0);
                            // remove decimal fraction from MR value
                            if (text.endsWith(".0")) {
                                // Example: "12.0" becomes "12".
                                text = text.substring(0, text.indexOf(".0"));
                            }

                            if (tokens.isEmpty()) {

                                // The recalled string keeps any "@" mark, so an 'S' token may
                                // start with "@".
                                tokens.add(new Token(text, 'S'));

                            } else if (tokens.get(activeIndex).symbol == 'S') {

                                // A lone "-" token is replaced by the sign-flipped memory value:
                                // stored "-4" becomes "4", "@123…" becomes "@-123…", and "@-123…"
                                // becomes "@123…".
                                if (tokens.get(activeIndex).text.equals("-")) {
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

                            } else if (tokens.get(activeIndex).symbol == 'F') {

                                if (tokens.get(activeIndex).text.equals("X2") || tokens.get(activeIndex).text.equals("X3")
                                        || tokens.get(activeIndex).text.equals("X!") || tokens.get(activeIndex).text.equals("%")) {
                                    // After a postfix function, an 'S' argument that already
                                    // follows is dropped. The recalled value then joins with "x":
                                    // [3, X2, 5] with the cursor on X2 becomes [3, X2, x, value].
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (tokens.get(activeIndex + 1).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }

                                    tokens.add(activeIndex + 1, new Token("x", 'O'));
                                    tokens.add(activeIndex + 2, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 2, text);
                                } else {
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (tokens.get(activeIndex + 1).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }
                                    tokens.add(activeIndex + 1, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 1, text);
                                }

                            } else if (tokens.get(activeIndex).symbol == 'O') {

                                if (activeIndex + 1 < tokens.size()) {
                                    if (tokens.get(activeIndex + 1).symbol == 'S') {
                                        tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                    }
                                }
                                tokens.add(activeIndex + 1, new Token(text, 'S'));
                                setTokenSelection(activeIndex + 1, text);

                            } else if (tokens.get(activeIndex).symbol == 'P') {

                                if (tokens.get(activeIndex).text.equals("(")) {
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (tokens.get(activeIndex + 1).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }
                                    tokens.add(activeIndex + 1, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 1, text);
                                } else if (tokens.get(activeIndex).text.equals(")")) {
                                    if (activeIndex + 1 < tokens.size()) {
                                        if (tokens.get(activeIndex + 1).symbol == 'S') {
                                            tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                        }
                                    }
                                    tokens.add(activeIndex + 1, new Token("x", 'O'));
                                    tokens.add(activeIndex + 2, new Token(text, 'S'));
                                    setTokenSelection(activeIndex + 2, text);
                                }
                            } else if (tokens.get(activeIndex).symbol == 'C') {

                                if (activeIndex + 1 < tokens.size()) {
                                    if (tokens.get(activeIndex + 1).symbol == 'S') {
                                        tokens.remove(activeIndex + 1); // if a previous argument exists, replace it
                                    }
                                }
                                tokens.add(activeIndex + 1, new Token("x", 'O'));
                                tokens.add(activeIndex + 2, new Token(text, 'S'));
                                setTokenSelection(activeIndex + 2, text);

                            }

                        }
                    } else if (buttonValue.equals("M+") || buttonValue.equals("M-")) {

                        // Memory changes only when there are tokens and resultValue parses to a
                        // finite number. Otherwise M+ and M- do nothing but refresh the preview.
                        if (!tokens.isEmpty() && !Double.isNaN(parseValue(resultValue)) && !Double.isInfinite(parseValue(resultValue))) {

                            BigDecimal operand = parseOperand(resultValue, 'D');

                            // M+ action
                            if (buttonValue.equals("M+")) {
                                if (memory.isEmpty()) {
                                    // The 16-character limit counts the sign and decimal point.
                                    // "-123456789012345" is 16 characters and gets the "@" mark.
                                    String text = operand.toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    memory.add(text);
                                } else
                                {
                                    BigDecimal result = new BigDecimal("0");
                                    String buf = "0";
                                    // masked number from memory?
                                    if (memory.get(0).startsWith("@")) {
                                        // cut first char 'at'
                                        buf = memory.get(0).substring(1);
                                    } else {
                                        buf = memory.get(0);
                                    }
                                    result = new BigDecimal(buf);
                                    result = result.add(operand);

                                    // memory is cleared only after the sum is computed, so a
                                    // failed parse reaches the outer handler with the stored entry
                                    // still in place. Clear and add together keep the memory at
                                    // one entry.
                                    memory.clear();

                                    String text = result.toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    memory.add(text);

                                }

                                // M- action
                            } else if (buttonValue.equals("M-")) {
                                if (memory.isEmpty()) {
                                    // M- on an empty memory stores the negated operand: 5 is
                                    // stored as "-5".
                                    String text = new BigDecimal("0").subtract(operand).toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    memory.add(text);
                                } else {
                                    BigDecimal result = new BigDecimal("0");
                                    String buf = "0";
                                    // masked number from memory?
                                    if (memory.get(0).startsWith("@")) {
                                        // cut first char 'at'
                                        buf = memory.get(0).substring(1);
                                    } else {
                                        buf = memory.get(0);
                                    }
                                    result = new BigDecimal(buf);
                                    result = result.subtract(operand);

                                    String text = result.toString();
                                    // masked number for long numbers
                                    if (text.length() >= 16) {
                                        text = "@" + text;
                                    }
                                    memory.clear();
                                    memory.add(text);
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
                    } else if (tokens.get(activeIndex).symbol == 'S') {
                        insertOperand(activeIndex, buttonValue, 'P');
                    } else if (tokens.get(activeIndex).symbol == 'F') {
                        if (tokens.get(activeIndex).text.equals("SIN") || tokens.get(activeIndex).text.equals("COS")
                                || tokens.get(activeIndex).text.equals("TAN") || tokens.get(activeIndex).text.equals("SINH")
                                || tokens.get(activeIndex).text.equals("COSH") || tokens.get(activeIndex).text.equals("TANH")
                                || tokens.get(activeIndex).text.equals("1/X") || tokens.get(activeIndex).text.equals("10X")
                                || tokens.get(activeIndex).text.equals("LN") || tokens.get(activeIndex).text.equals("LOG10")
                                || tokens.get(activeIndex).text.equals("SIN-1") || tokens.get(activeIndex).text.equals("COS-1")
                                || tokens.get(activeIndex).text.equals("TAN-1") || tokens.get(activeIndex).text.equals("SINH-1")
                                || tokens.get(activeIndex).text.equals("COSH-1") || tokens.get(activeIndex).text.equals("TANH-1")
                                || tokens.get(activeIndex).text.equals("RAD3") || tokens.get(activeIndex).text.equals("RAD")
                                || tokens.get(activeIndex).text.equals("XY")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (tokens.get(activeIndex).text.equals("X2") || tokens.get(activeIndex).text.equals("X3")
                                || tokens.get(activeIndex).text.equals("X!") || tokens.get(activeIndex).text.equals("%")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (tokens.get(activeIndex).symbol == 'O') {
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
                    } else if (tokens.get(activeIndex).symbol == 'P') {
                        if (tokens.get(activeIndex).text.equals("(")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (tokens.get(activeIndex).text.equals(")")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'P'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (tokens.get(activeIndex).symbol == 'C') {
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
                        if (tokens.get(activeIndex).symbol == 'S') {
                            if (hasUnclosedParen(activeIndex)) {
                                insertOperand(activeIndex, buttonValue, 'P');
                            } else {
                                // With the cursor before the first token and nothing left open,
                                // ")" is ignored.
                                if (!(cursorIndex == 0 && cursorOffset == 0 && buttonValue.equals(")"))) {
                                    insertOperand(activeIndex, buttonValue, 'P');
                                }
                            }
                        } else if (tokens.get(activeIndex).symbol == 'F') {
                            if (tokens.get(activeIndex).text.equals("X2") || tokens.get(activeIndex).text.equals("X3")
                                    || tokens.get(activeIndex).text.equals("X!") || tokens.get(activeIndex).text.equals("%")) {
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
                        } else if (tokens.get(activeIndex).symbol == 'P') {
                            if (tokens.get(activeIndex).text.equals(")")) {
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
                        } else if (tokens.get(activeIndex).symbol == 'C') {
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
                    } else if (tokens.get(activeIndex).symbol == 'S') {
                        insertOperand(activeIndex, buttonValue, 'C');
                    } else if (tokens.get(activeIndex).symbol == 'F') {
                        if (tokens.get(activeIndex).text.equals("SIN") || tokens.get(activeIndex).text.equals("COS")
                                || tokens.get(activeIndex).text.equals("TAN") || tokens.get(activeIndex).text.equals("SINH")
                                || tokens.get(activeIndex).text.equals("COSH") || tokens.get(activeIndex).text.equals("TANH")
                                || tokens.get(activeIndex).text.equals("1/X") || tokens.get(activeIndex).text.equals("10X")
                                || tokens.get(activeIndex).text.equals("LN") || tokens.get(activeIndex).text.equals("LOG10")
                                || tokens.get(activeIndex).text.equals("SIN-1") || tokens.get(activeIndex).text.equals("COS-1")
                                || tokens.get(activeIndex).text.equals("TAN-1") || tokens.get(activeIndex).text.equals("SINH-1")
                                || tokens.get(activeIndex).text.equals("COSH-1") || tokens.get(activeIndex).text.equals("TANH-1")
                                || tokens.get(activeIndex).text.equals("RAD3") || tokens.get(activeIndex).text.equals("RAD")
                                || tokens.get(activeIndex).text.equals("XY")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (tokens.get(activeIndex).text.equals("X2") || tokens.get(activeIndex).text.equals("X3")
                                || tokens.get(activeIndex).text.equals("X!") || tokens.get(activeIndex).text.equals("%")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (tokens.get(activeIndex).symbol == 'O') {
                        // Unlike "(", a constant always goes after the operator, whatever the
                        // cursorOffset.
                        tokens.add(activeIndex + 1, new Token(buttonValue, 'C'));
                        setTokenSelection(activeIndex + 1, buttonValue);
                    } else if (tokens.get(activeIndex).symbol == 'P') {
                        if (tokens.get(activeIndex).text.equals("(")) {
                            tokens.add(activeIndex + 1, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 1, buttonValue);
                        } else if (tokens.get(activeIndex).text.equals(")")) {
                            tokens.add(activeIndex + 1, new Token("x", 'O'));
                            tokens.add(activeIndex + 2, new Token(buttonValue, 'C'));
                            setTokenSelection(activeIndex + 2, buttonValue);
                        }
                    } else if (tokens.get(activeIndex).symbol == 'C') {
                        tokens.add(activeIndex + 1, new Token("x", 'O'));
                        tokens.add(activeIndex + 2, new Token(buttonValue, 'C'));
                        setTokenSelection(activeIndex + 2, buttonValue);
                    }

                }

            }

            // memory store keys only refresh the preview
            if (buttonValue.equals("MC") || buttonValue.equals("M+") || buttonValue.equals("M-")) {
                updatePreview();
            } else if ((!buttonValue.equals("MR") || memory.size() != 0)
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
            } else if (id == R.id.decimalPoint) {
                value = ".";

            } else {
                // Unknown ids leave value empty: no branch below matches, but the input view is
                // still cleared and evaluate still runs.
                value = "";

            }

            TextView angleModeView;
            playFeedback();
            // Feedback plays before the length check, so a key refused for length still gives
            // feedback but changes no tokens.
            if (warnIfInputTooLong()) return;

            angleModeView = findViewById(R.id.txt_degrad);

            // clear the input line
            angleModeText = "";
            angleModeView.setText(angleModeText);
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
            int tokenIndex = this.tokens.size() - 1;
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

                } else if (tokenIndex == 0 && cursorIndex == 0 && cursorOffset == 0 && tokens.get(tokenIndex).symbol != 'S'){
                    if ((tokens.get(tokenIndex).symbol == 'O' || tokens.get(tokenIndex).symbol == 'F' || tokens.get(tokenIndex).symbol == 'C' || tokens.get(tokenIndex).symbol == 'P')) {
                        tokens.add(tokenIndex, new Token(value, 'S'));
                        setTokenSelection(tokenIndex, value);
                    }


                } else { //EDIT an existing token

                    if (tokens.get(tokenIndex).symbol == 'S') {
                        String newTokenText = "";
                        int crsOffset = 0;
                        String n = tokens.get(tokenIndex).text;
                        // Exponent text and result values ("@") are edited by position in their
                        // text, not by the zero and sign rules further down.
                        if (n.toUpperCase().contains("E") || n.startsWith("@")) {
                            if (n.startsWith("@")) {
                                // result value: use its formatted text
                                n = formatDisplay(n, 1);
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
                                        // With the cursor at 0 the digit is prepended, e.g. "2E5"
                                        // with "3" gives "32E5" and the cursor moves to 1.
                                        String newExistingText = value + n;
                                        tokens.remove(tokenIndex);
                                        tokens.add(tokenIndex, new Token(newExistingText, 'S'));
                                        ntOffset++;
                                        setTokenSelection(tokenIndex, value);
                                        if (cursorIndex != -1) {
                                            cursorOffset = ntOffset;
                                        }
                                    }
                                } else {
                                    // The digit goes in at the cursor inside the exponent or
                                    // result text, e.g. "2E5" at offset 1 with "7" gives "27E5"
                                    // and the cursor moves to 2.
                                    String newExistingText = n.substring(0, cursorOffset) + value + n.substring(cursorOffset);
                                    tokens.remove(tokenIndex);
                                    tokens.add(tokenIndex, new Token(newExistingText, 'S'));
                                    ntOffset++;
                                    setTokenSelection(tokenIndex, value);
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
                                if (tokens.get(tokenIndex).text.substring(0, 1).equals("-")) {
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

                    } else if (tokens.get(tokenIndex).symbol == 'F') {
                        // An 'S' token right after the current one takes the digit through
                        // prependToToken instead of a new token being made.
                        if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                            prependToToken(tokenIndex, value);
                        } else if (tokens.get(tokenIndex).text.equals("X2") || tokens.get(tokenIndex).text.equals("X3") || tokens.get(tokenIndex).text.equals("X!") || tokens.get(tokenIndex).text.equals("%")) {
                            // add x and then a number
                            tokens.add(tokenIndex + 1, new Token("x", 'O'));
                            tokens.add(tokenIndex + 2, new Token(value, 'S'));
                            setTokenSelection(tokenIndex + 2, value);
                        } else {
                            // insert the number after the function
                            tokens.add(tokenIndex + 1, new Token(value, 'S'));
                            setTokenSelection(tokenIndex + 1, value);
                        }

                    } else if (tokens.get(tokenIndex).symbol == 'O') {
                        if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                            prependToToken(tokenIndex, value);
                        } else {
                            tokens.add(tokenIndex + 1, new Token(value, 'S'));
                            setTokenSelection(tokenIndex + 1, value);
                        }

                    } else if (tokens.get(tokenIndex).symbol == 'P') {
                        if (tokens.get(tokenIndex).text.equals("(")) {
                            if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                                prependToToken(tokenIndex, value);
                            } else {
                                tokens.add(tokenIndex + 1, new Token(value, 'S'));
                                setTokenSelection(tokenIndex + 1, value);
                            }
                        } else if (tokens.get(tokenIndex).text.equals(")")) {
                            if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                                prependToToken(tokenIndex, value);
                            } else {
                                // add x and then a number
                                tokens.add(tokenIndex + 1, new Token("x", 'O'));
                                tokens.add(tokenIndex + 2, new Token(value, 'S'));
                                setTokenSelection(tokenIndex + 2, value);
                            }
                        }

                    } else if (tokens.get(tokenIndex).symbol == 'C') {
                        if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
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

                } else if (tokenIndex == 0 && cursorIndex == 0 && cursorOffset == 0 && tokens.get(tokenIndex).symbol != 'S'){
                    if ((tokens.get(tokenIndex).symbol == 'O' || tokens.get(tokenIndex).symbol == 'F' || tokens.get(tokenIndex).symbol == 'C' || tokens.get(tokenIndex).symbol == 'P')) {
                        tokens.add(tokenIndex, new Token("-", 'S'));
                        setTokenSelection(tokenIndex, "-");
                    }


                } else if (tokens.get(tokenIndex).symbol == 'S') {
                    // '@' (result value) can be toggled with pos/neg too
                    if (cursorIndex == -1) {
                        // With no cursor, tokenIndex is the last index, so removing the last token
                        // removes this one.
                        if (tokens.get(tokenIndex).text.equals("-") == true) {
                            // remove the S token
                            tokens.remove(tokens.size() - 1);
                        } else if (tokens.get(tokenIndex).text.substring(0, 1).equals("-") == true) {
                            // remove the neg
                            String n = tokens.get(tokenIndex).text.substring(1);
                            tokens.remove(tokenIndex);
                            tokens.add(new Token(n, 'S'));
                        } else {
                            // this could be Result value @, hold "@" in place while adding/removing neg
                            String nv = "";
                            // The "@" stays the first character while the sign toggles after it,
                            // e.g. "@5" becomes "@-5" and "@-5" becomes "@5".
                            if (tokens.get(tokenIndex).text.startsWith("@") == true) {
                                if (tokens.get(tokenIndex).text.startsWith("@-") == true) {
                                    nv = "@" + tokens.get(tokenIndex).text.substring(2);
                                } else {
                                    nv = "@-" + tokens.get(tokenIndex).text.substring(1);
                                }
                            } else {
                                nv = "-" + tokens.get(tokenIndex).text;
                            }
                            tokens.remove(tokenIndex);
                            tokens.add(new Token(nv, 'S'));
                        }
                    } else {
                        // toggle sign by passing in the token offset that will be affected
                        toggleSign(tokenIndex - 1);
                    }
                } else if (tokens.get(tokenIndex).symbol == 'F') {
                    // JUMP PAST S TOKEN (if it exists):
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                        toggleSign(tokenIndex);
                    } else if (tokens.get(tokenIndex).text.equals("X2") || tokens.get(tokenIndex).text.equals("X3") || tokens.get(tokenIndex).text.equals("X!") || tokens.get(tokenIndex).text.equals("%")) {
                        // leave as is, neg is not allowed on these operators
                    } else {
                        tokens.add(tokenIndex + 1, new Token("-", 'S'));
                        setTokenSelection(tokenIndex + 1, " ");
                    }

                } else if (tokens.get(tokenIndex).symbol == 'O') {
                    // JUMP PAST S TOKEN (if it exists):
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                        toggleSign(tokenIndex);
                    } else {
                        // An operator with no number after it gets a lone "-" token, which later
                        // digits extend.
                        tokens.add(tokenIndex + 1, new Token("-", 'S'));
                        setTokenSelection(tokenIndex + 1, " ");
                    }

                } else if (tokens.get(tokenIndex).symbol == 'P') {
                    if (tokens.get(tokenIndex).text.equals("(")) {
                        // JUMP PAST S TOKEN (if it exists):
                        if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                            toggleSign(tokenIndex);
                        } else {
                            tokens.add(tokenIndex + 1, new Token("-", 'S'));
                            setTokenSelection(tokenIndex + 1, " ");
                        }
                    } else if (tokens.get(tokenIndex).text.equals(")")) {
                        // no neg allowed on closing parenthesis
                    }

                } else if (tokens.get(tokenIndex).symbol == 'C') {
                    // JUMP PAST S TOKEN (if it exists):
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                        toggleSign(tokenIndex);

                    } else if (tokenIndex - 1 >= 0 && tokens.get(tokenIndex - 1).symbol == 'S' && tokens.get(tokenIndex - 1).text.equals("-")) {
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
                } else if (tokenIndex == 0 && cursorIndex == 0 && cursorOffset == 0 && tokens.get(tokenIndex).symbol != 'S'){
                    if ((tokens.get(tokenIndex).symbol == 'O' || tokens.get(tokenIndex).symbol == 'F' || tokens.get(tokenIndex).symbol == 'C' || tokens.get(tokenIndex).symbol == 'P')) {
                        // A point typed before the first token starts a new "0." number there.
                        tokens.add(tokenIndex, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex, "0" + value);
                    }


                } else if (tokens.get(tokenIndex).symbol == 'S') {
                    // only numbers without a decimal point and not the result value (@) take a "."
                    if (tokens.get(tokenIndex).text.contains(".") == false && tokens.get(tokenIndex).text.startsWith("@") == false) {
                        String oldNumber = tokens.get(tokenIndex).text;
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

                } else if (tokens.get(tokenIndex).symbol == 'F') {
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                        // When an 'S' token follows, the point goes to that number through
                        // insertDecimalPoint.
                        insertDecimalPoint(tokenIndex, value);

                        // xsquared, cubed, factorial can't use .
                    } else if (tokens.get(tokenIndex).text.equals("X2") || tokens.get(tokenIndex).text.equals("X3") || tokens.get(tokenIndex).text.equals("X!") || tokens.get(tokenIndex).text.equals("%")) {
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

                } else if (tokens.get(tokenIndex).symbol == 'O') {
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                        insertDecimalPoint(tokenIndex, value);
                    } else {
                        String n = "0" + value;
                        tokens.add(tokenIndex + 1, new Token(n, 'S'));
                        setTokenSelection(tokenIndex + 1, n);
                    }

                } else if (tokens.get(tokenIndex).symbol == 'P') {
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
                        insertDecimalPoint(tokenIndex, value);
                    } else if (tokens.get(tokenIndex).text.equals("(")) {
                        tokens.add(tokenIndex + 1, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 1, "0" + value);

                    } else if (tokens.get(tokenIndex).text.equals(")")) {
                        // add x and then a number
                        tokens.add(tokenIndex + 1, new Token("x", 'O'));
                        // After a closing parenthesis a number is always joined by an "x"
                        // operator.
                        tokens.add(tokenIndex + 2, new Token("0" + value, 'S'));
                        setTokenSelection(tokenIndex + 2, "0" + value);
                    }

                } else if (tokens.get(tokenIndex).symbol == 'C') {
                    if (tokenIndex + 1 < tokens.size() && tokens.get(tokenIndex + 1).symbol == 'S') {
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

    private boolean inputLocked;

    private float fontScale;

    private boolean settingsChanged;
    
    private String lastResult;
    private String storedValue;

    public void buttonClickedOperations(View view) {

    		try {
    			
				String buttonLabel = "";
				
				switch (view.getId()) {
				case R.id.buttonKeyPlus:
					buttonLabel = "+";
					break;
				case R.id.buttonKeyMinus:
					buttonLabel = "-";
					break;
				case R.id.buttonKeyTimes:
					buttonLabel = "x";
					break;
				case R.id.buttonKeyDivide:
					buttonLabel = "\u00f7";
					break;
				case R.id.buttonKeyDel:
					buttonLabel = "C";
					break;
				case R.id.buttonKeyClear:
					buttonLabel = "CLR";
					break;
				case R.id.buttonKeyEquals:
					buttonLabel = "=";
					break;
				}
    				
				playFeedback();
				
				// Only keys that add input are refused when the input is already too long. Clear,
				// delete and equals always go through.
				if ((!buttonLabel.equals("CLR") && !buttonLabel.equals("C") && !buttonLabel.equals("="))) {
					if (warnIfInputTooLong()) {
						return;
					}
				}
				
				// Any key clears the result state, and only "=" sets it again below.
				if (resultShown == 1) {
		        		resultShown = 0;
		    		}
				
				TextView textViewMessage = findViewById(R.id.txt_degrad);
				angleModeText = "";
				textViewMessage.setText(angleModeText);
				
				// The +1 and -1 cancel, so the target is the last token unless a cursor selects
				// another.
				int tokenIndex = tokens.size() - 1 + 1 - 1;
				if (cursorIndex != -1) {
					tokenIndex = cursorIndex;
				}
				
				if ((buttonLabel.equals("CLR"))) {
					tokens.clear();
					cursorIndex = -1;
					cursorOffset = -1;
					angleModeText = "";
					textViewMessage.setText(angleModeText);
					resultShown = 0;
					
				} else if (buttonLabel.equals("C")) {
					
					// Delete does nothing on an empty list or when the cursor sits before the
					// first token (index 0, offset 0).
					if (!tokens.isEmpty() && (cursorIndex != 0 || cursorOffset != 0)) {
						if (tokens.get(tokenIndex).symbol == 'S') {
							
							// A one-character number is removed outright rather than left as an
							// empty token.
							if (tokens.get(tokenIndex).text.length() <= 1) {
								tokens.remove(tokenIndex);
								setTokenSelection(tokenIndex - 1, "");	

							} else {
								
								int deleteCountFromExponent = 0;
								/* how far the cursor moves back after deleting */
								int deleteCountFromFrontExponent = 1;
				    					
								String currentNumber = tokens.get(tokenIndex).text;

								
								// On a selected number, an offset of 0 or less is treated as the
								// cursor at its right end.
								if (cursorIndex != -1 && cursorOffset <= 0 ) {
									cursorOffset = currentNumber.length();
								}
								
								// Numbers starting with "@" are converted by formatDisplay before
								// editing, and the converted text is what gets stored back in the
								// token.
								if (tokens.get(tokenIndex).text.startsWith("@")) {
									currentNumber = formatDisplay(currentNumber, 1);
								}
								
								String currentNumberUp = currentNumber.toUpperCase();
								
								if (currentNumberUp.contains("E")) {
									// A cursor inside the number deletes the one character before
									// it. A cursor at or past the end removes the whole exponent
									// from E onward.
									if (cursorIndex != -1 && cursorOffset < currentNumber.length()) {
										currentNumber = currentNumber.substring(0, cursorOffset - 1) + currentNumber.substring(cursorOffset);

									} else {
										/* drop the whole exponent */
										deleteCountFromExponent = currentNumber.substring(currentNumberUp.indexOf("E")).length();
										// Example: "12E5" loses "E5" (2 characters) and leaves
										// "12". The cursor then steps back 4 when exponentMode is
										// 0 and 2 otherwise, because that mode counts two more
										// positions for an exponent.
										if (exponentMode == 0) {
											deleteCountFromFrontExponent = deleteCountFromExponent + 2;
										} else {
											deleteCountFromFrontExponent = deleteCountFromExponent;
										}
										currentNumber = currentNumber.substring(0, currentNumberUp.indexOf("E"));
									}
								} else if (cursorIndex == -1) {
									// With no cursor the last character is dropped, and the offset
									// needs no adjustment.
									currentNumber = currentNumber.substring(0, currentNumber.length() - 1);
									deleteCountFromFrontExponent = 0;
								} else {
									currentNumber = currentNumber.substring(0, cursorOffset - 1) + currentNumber.substring(cursorOffset);
								}
									
								tokens.remove(tokenIndex);
								tokens.add(tokenIndex, new Token(currentNumber, 'S'));
								
								if (cursorIndex != -1) {
									cursorOffset -= deleteCountFromFrontExponent;
									// Stepping back past the number's start moves the selection to
									// the previous token. Otherwise the number stays selected.
									if (cursorOffset <= 0) {
										setTokenSelection(tokenIndex - 1, "");
									} else {
										cursorIndex = tokenIndex;
									}
								}

				        				// A number token that ends up next to another number token
				        				// is passed to mergeTokens with the cursor offset. The
				        				// left neighbour is checked first, then the right one.
				        				if (tokenIndex - 1 >= 0 && tokenIndex < tokens.size()) {
				        					if (tokens.get(tokenIndex - 1).symbol == 'S' && tokens.get(tokenIndex).symbol == 'S') {
				        						mergeTokens(tokenIndex - 1, tokenIndex, 0, cursorOffset);
				        					}
				        				}
				        				
				        				if (tokenIndex + 1 < tokens.size()) {
				        					if (tokens.get(tokenIndex).symbol == 'S' && tokens.get(tokenIndex + 1).symbol == 'S') {
				        						mergeTokens(tokenIndex, tokenIndex + 1, cursorOffset, 0);
				        					}
				        				}
								
							}
						} else if (tokens.get(tokenIndex).symbol == 'F') {
				        			// Every non-number token kind is deleted whole.
				        			removeOperatorAt(tokenIndex);
				        		} else if (tokens.get(tokenIndex).symbol == 'O') {
				        			removeOperatorAt(tokenIndex);
				        		} else if (tokens.get(tokenIndex).symbol == 'P') {
				        			removeOperatorAt(tokenIndex);
				        		} else if (tokens.get(tokenIndex).symbol == 'C') {
				        			removeOperatorAt(tokenIndex);
				        		}
					}
				 
				} else if (buttonLabel.equals("+") || buttonLabel.equals("-") ||
						   buttonLabel.equals("x") || buttonLabel.equals("\u00f7")) {
		
				    	// An operator pressed on an empty list is ignored, so this path never
				    	// starts an expression with one.
				    	if (!tokens.isEmpty()) {
				    		if (tokens.get(tokenIndex).symbol == 'S') {
		    					// A number token holding only "-" is removed instead of getting an
		    					// operator, and the selection moves to the previous token.
		    					if (tokens.get(tokenIndex).text.equals("-")) {
		    						tokens.remove(tokenIndex);
							    	setTokenSelection(tokenIndex - 1, "");					    					
		    					} else {
		    					
		    						// With no cursor, a trailing dot is cut first: "12." becomes
		    						// "12", "." becomes "0" and "-." becomes "-0". The operator
		    						// goes after the number, and the cursor stays at the end.
		    						if (cursorIndex == -1) {
		    							if (tokens.get(tokenIndex).text.endsWith(".")) {
		    								String strNewValue = tokens.get(tokenIndex).text;
		    								if (!strNewValue.equals(".")) {
		    									strNewValue = strNewValue.substring(0, strNewValue.indexOf("."));
		    								} else {
		    									strNewValue = "0";
		    								}
		    								strNewValue = strNewValue.equals("-") ? "-0" : strNewValue;
		    								tokens.remove(tokenIndex);
				    						tokens.add(tokenIndex, new Token(strNewValue, 'S'));
		    							}			    							
		    							tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));						    							
		    						} else {
		    							
		    							String currentNumber = tokens.get(tokenIndex).text;									    							
		    							
		    							if (tokens.get(tokenIndex).text.startsWith("@")) {
		    								currentNumber = formatDisplay(currentNumber, 1);
		    							}
		    							
		    							String currentNumberUp = currentNumber.toUpperCase();
		    			    								    								    			    					    			    			    			    
		    							// This is the upper bound for a cursor still inside the
		    							// number. With exponentMode 0 and an E in the text, the
		    							// offset range is two positions longer than the string,
		    							// matching the two extra steps taken back on delete.
		    							int maxCursorOffset = currentNumber.length();
		    							
		    							if (currentNumberUp.contains("E")) {
		    								if (exponentMode == 0) {
		    									maxCursorOffset += 2;
		    								}
		    							}
		    		    					
		    							/* in middle of number, not at very left nor very right */
		    							if (cursorOffset >= 1 && cursorOffset < maxCursorOffset) {
		    								// A cursor just after a leading minus is not split, so
		    								// no bare "-" token is left in front of the operator.
		    								// Offset 0, the left edge, matches neither this branch
		    								// nor the right-edge one, so the key is ignored there.
		    								if (cursorOffset != 1 || currentNumber.charAt(0) != '-') {
		    									/* separate all three number parts*/
		    		                    	    String firstNumberPart = currentNumber.substring(0, cursorOffset);  	        		
		    		                    	    // Example: "12.5" with cursor offset 3 splits into
		    		                    	    // "12.", "+" and "5", and the trailing dot is then
		    		                    	    // cut to give "12". A first part of "." becomes "0"
		    		                    	    // and "-." becomes "-0".
		    		                    	    String middleNumberPart = buttonLabel;
		    		                    	    String lastNumberPart = currentNumber.substring(cursorOffset);      							
		    		                    	    firstNumberPart = firstNumberPart.equals(".") ? "0" : firstNumberPart.equals("-.") ? "-0" : firstNumberPart;
		    		
		    				                    /* delete only dot at end */
		    				                    firstNumberPart = firstNumberPart.endsWith(".") ? firstNumberPart.substring(0, firstNumberPart.indexOf(".")) : firstNumberPart;
		    				                    // A last part of only "." stays, as parseValue reads it;
		    				                    // other parts lose just their trailing dot.
		    				                    lastNumberPart =  lastNumberPart.endsWith(".") && !lastNumberPart.equals(".") ? lastNumberPart.substring(0, lastNumberPart.indexOf(".")) : lastNumberPart;
		    				                    
		    		                    	    /* insert parts at their token positions */
		    		                    	    tokens.remove(tokenIndex);    	
		    		                    	    tokens.add(tokenIndex, new Token(firstNumberPart, 'S'));
		    		                    	    tokens.add(tokenIndex + 1, new Token(middleNumberPart, 'O'));
		    		                    	    tokens.add(tokenIndex + 1 + 1, new Token(lastNumberPart, 'S'));
		    		                    	    
		    		                    	    setTokenSelection(tokenIndex + 1, middleNumberPart);
		    								}
		    		
		    							/* at the very right */
		    							} else if (cursorOffset >= maxCursorOffset || cursorIndex == -1) {
		    								/* delete only dot at end */
				                    			if (currentNumber.endsWith(".")) {
				                    				// At the right edge a trailing dot is cut the same
				                    				// way before the operator is appended and selected.
				                    				if (currentNumber.equals(".")) {
				                    				currentNumber = "0";
				                    			} else {
				                    				currentNumber = currentNumber.substring(0, currentNumber.indexOf("."));
				                    				if (currentNumber.equals("-")) {
				                    					currentNumber = "-0";
				                    				}
				                    				
				                    			}
				                    			tokens.remove(tokenIndex);
				        						tokens.add(tokenIndex, new Token(currentNumber, 'S'));
				                    		}	    			    									
		    								tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));
		    								setTokenSelection(tokenIndex + 1, buttonLabel);
		    							}
		    							
					    			}
		    					}				
				    		} else if (tokens.get(tokenIndex).symbol == 'F') {
				        					        					
				        		// Only these function tokens accept an operator after them. Any
				        		// other function token ignores the key.
				        		if (tokens.get(tokenIndex).text.equals("X2") || 
				        		   tokens.get(tokenIndex).text.equals("X3") ||
				        		   tokens.get(tokenIndex).text.equals("X!") ||
				        		   tokens.get(tokenIndex).text.equals("%")
				        		   ) {
				        			tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));
				        			setTokenSelection(tokenIndex + 1, buttonLabel);
				        		}
				        		
				        	} else if (tokens.get(tokenIndex).symbol == 'O') {						        				
				        		// A new operator replaces the operator under the cursor instead of
				        		// being added next to it.
				        		tokens.remove(tokenIndex);						        				
				        		tokens.add(tokenIndex, new Token(buttonLabel, 'O'));
				        		setTokenSelection(tokenIndex, buttonLabel);						        				
				        	} else if (tokens.get(tokenIndex).symbol == 'P') {
				        		
				        		// After a parenthesis token, an operator is accepted only when
				        		// that token is ")".
				        		if (tokens.get(tokenIndex).text.equals(")")) {
				        			tokens.add(tokenIndex  + 1, new Token(buttonLabel, 'O'));
				        			setTokenSelection(tokenIndex + 1, buttonLabel);
				        		}				        		
				        	} else if (tokens.get(tokenIndex).symbol == 'C') {
				        		// A 'C' token at the very start position (index 0, offset 0) takes
				        		// no operator.
				        		if (cursorIndex != 0 || cursorOffset != 0) {
				        			tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));
				        			setTokenSelection(tokenIndex + 1, buttonLabel);
				        		}
				        	}				   
				    	}
				} else if (buttonLabel.equals("=")) {
					// "=" only marks the result as shown and drops the cursor. The calculation
					// itself happens in evaluate() below, which runs for every key that gets this
					// far.
					resultShown = 1;
					cursorIndex = -1;
					cursorOffset = -1;
				}
				
				evaluate();
        		
			} catch (Exception e) {
				// Any failure while editing resets the calculator through clearAll.
				e.printStackTrace();
				clearAll();
			}
		    		 
	}
	
    /**
     * Returns a text size for the expression. Fields 2 to 5 with no result shown get a fixed
     * ratio. Otherwise ratios from 0.6 down to 0.12 of size are tried until the expression is
     * narrower than 91% of TextValueLength. displayLines must not be null, since it is unboxed
     * before the try.
     */
    public float fitTextSize(Integer TextValueLength, Integer size) {
    		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
    		float currentSet = 0.45f;
    		EditText dummy = findViewById(R.id.textViewExpression);
    		float smallTextRatio = 0.6f;
    		float smallerTextRatio = 0.5f;
    		float smallesTextRatio = 0.45f;
    		float textRatio = 0.4f;
    		if (displayLines == 2 && resultShown == 0) {
        		currentSet = smallesTextRatio;
        	} else if (displayLines == 3 && resultShown == 0) {
        		currentSet = 0.29f;
        	} else if (displayLines == 4 && resultShown == 0) {
        		currentSet = 0.21f;
        	} else if (displayLines == 5 && resultShown == 0) {
        		currentSet = 0.17f;
        	} else {
        		/* shrink step by step until the text takes less than 91% of the width */
        		float deadline = 91f;
        		try {
        			Paint tvPaint = new Paint(dummy.getPaint());
                	Rect bounds = new Rect();
                	// A negative width means the full screen width.
                	if (TextValueLength < 0) TextValueLength = metrics.widthPixels;
                	
                	// Each step divides ratio × size by scaledDensity and subtracts 1, the same
                	// formula as the return value. Example: size 200, scaledDensity 2 and ratio
                	// 0.6 give 59.
                	float c = smallTextRatio * size;
                    c /= metrics.scaledDensity;
                    // This resizes the real expression view, not a copy, and the view is left at
                    // the last size tried.
                    dummy.setTextSize(c - 1);
                	tvPaint.set(dummy.getPaint());
                	bounds.setEmpty();
                	tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                	float measuredNumberTextSize = bounds.width();
                	// This is the expression width as a percentage of TextValueLength. For
                	// example, 450 px of 500 px gives 90, which passes.
                	float fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                    if ((fittedNumberWidth) < deadline) {
    		       		currentSet = smallTextRatio;
                    } else {
                    	c = smallerTextRatio * size;
                        c /= metrics.scaledDensity;
                        dummy.setTextSize(c - 1);
                    	tvPaint.set(dummy.getPaint());
                    	bounds.setEmpty();
                    	tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                    	measuredNumberTextSize = bounds.width();
                    	fittedNumberWidth  = measuredNumberTextSize / TextValueLength * 100;
                        // Ratios below 0.5 are reached only while a result is shown. While typing,
                        // 0.5 is used even if the text still overflows.
                        if ((fittedNumberWidth) < deadline || resultShown != 1) {
                        	currentSet = smallerTextRatio;
                        } else {
                            c = smallesTextRatio * size;
                            c /= metrics.scaledDensity;
                            dummy.setTextSize(c - 1);
                            tvPaint.set(dummy.getPaint());
                            bounds.setEmpty();
                            tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                            measuredNumberTextSize = bounds.width();
                            fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                            if ((fittedNumberWidth) < deadline) {
                                currentSet = smallesTextRatio;
                            } else {
                                c = textRatio * size;
                                c /= metrics.scaledDensity;
                                dummy.setTextSize(c - 1);
                                tvPaint.set(dummy.getPaint());
                                bounds.setEmpty();
                                tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                measuredNumberTextSize = bounds.width();
                                fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                if ((fittedNumberWidth) < deadline) {
                                    currentSet = textRatio;
                                } else {
                                    c = 0.35f * size;
                                    c /= metrics.scaledDensity;
                                    dummy.setTextSize(c - 1);
                                    tvPaint.set(dummy.getPaint());
                                    bounds.setEmpty();
                                    tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                    measuredNumberTextSize = bounds.width();
                                    fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                    if ((fittedNumberWidth) < deadline) {
                                        currentSet = 0.35f;
                                    } else {
                                        c = 0.3f * size;
                                        c /= metrics.scaledDensity;
                                        dummy.setTextSize(c - 1);
                                        tvPaint.set(dummy.getPaint());
                                        bounds.setEmpty();
                                        tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                        measuredNumberTextSize = bounds.width();
                                        fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                        if ((fittedNumberWidth) < deadline) {
                                            currentSet = 0.3f;
                                        } else {
                                            c = 0.27f * size;
                                            c /= metrics.scaledDensity;
                                            dummy.setTextSize(c - 1);
                                            tvPaint.set(dummy.getPaint());
                                            bounds.setEmpty();
                                            tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                            measuredNumberTextSize = bounds.width();
                                            fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                            if ((fittedNumberWidth) < deadline) {
                                                currentSet = 0.27f;
                                            } else {
                                                c = 0.25f * size;
                                                c /= metrics.scaledDensity;
                                                dummy.setTextSize(c - 1);
                                                tvPaint.set(dummy.getPaint());
                                                bounds.setEmpty();
                                                tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                measuredNumberTextSize = bounds.width();
                                                fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                                if ((fittedNumberWidth) < deadline) {
                                                    currentSet = 0.25f;
                                                } else {
                                                    c = 0.23f * size;
                                                    c /= metrics.scaledDensity;
                                                    dummy.setTextSize(c - 1);
                                                    tvPaint.set(dummy.getPaint());
                                                    bounds.setEmpty();
                                                    tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                    measuredNumberTextSize = bounds.width();
                                                    fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                                    if ((fittedNumberWidth) < deadline) {
                                                        currentSet = 0.23f;
                                                    } else {
                                                        c = 0.2f * size;
                                                        c /= metrics.scaledDensity;
                                                        dummy.setTextSize(c - 1);
                                                        tvPaint.set(dummy.getPaint());
                                                        bounds.setEmpty();
                                                        tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                        measuredNumberTextSize = bounds.width();
                                                        fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                                        if ((fittedNumberWidth) < deadline) {
                                                            currentSet = 0.2f;
                                                        } else {
                                                            c = 0.18f * size;
                                                            c /= metrics.scaledDensity;
                                                            dummy.setTextSize(c - 1);
                                                            tvPaint.set(dummy.getPaint());
                                                            bounds.setEmpty();
                                                            tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                            measuredNumberTextSize = bounds.width();
                                                            fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                                            if ((fittedNumberWidth) < deadline) {
                                                                currentSet = 0.18f;
                                                            } else {
                                                                c = 0.16f * size;
                                                                c /= metrics.scaledDensity;
                                                                dummy.setTextSize(c - 1);
                                                                tvPaint.set(dummy.getPaint());
                                                                bounds.setEmpty();
                                                                tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                                measuredNumberTextSize = bounds.width();
                                                                fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                                                if ((fittedNumberWidth) < deadline) {
                                                                    currentSet = 0.16f;
                                                                } else {
                                                                    c = 0.14f * size;
                                                                    c /= metrics.scaledDensity;
                                                                    dummy.setTextSize(c - 1);
                                                                    tvPaint.set(dummy.getPaint());
                                                                    bounds.setEmpty();
                                                                    tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                                    measuredNumberTextSize = bounds.width();
                                                                    fittedNumberWidth = measuredNumberTextSize / TextValueLength * 100;
                                                                    // 0.12 is the floor and is used without measuring.
                                                                    currentSet = (fittedNumberWidth) < deadline ? 0.14f : 0.12f;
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
                        }
                        
                    }
        		
        		} catch (Exception e) {
        			e.printStackTrace();
        			// On any measuring failure the largest ratio is used.
        			currentSet = smallTextRatio;
        		}
        	
        	}
        	
        	return currentSet * size / metrics.scaledDensity - 1;
    }
    
    /**
     * Highlights the tapped display field and offers a copy popup for its text. Every way out of
     * the popup restores all three fields to the current style's background.
     */
    public void clickTextDisplay(View view) {
    	
    	try {
    		
			// The style is stored as a string. A value that is not an integer lands in the catch,
			// which falls back to pastelblue_1b.
			Integer buttonText = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("calcBckStyle", "0"));				

			Integer colorId;
			
		    // The style code selects the normal background that replaces the highlight. Unlisted
		    // codes use pastelblue_1b.
		    if (buttonText == 2 || 
		    	buttonText == 5 ||
		    	buttonText == 8 ||
		    	buttonText == 10 ||
		    	buttonText == 12) {
		    	
		    	colorId = R.color.pastelodd;		    	
			} else if (buttonText == 3){
				colorId = R.color.daytimes_color;								    		
			} else if (buttonText == 4){
				colorId = R.color.nighttimes_color;								    		
			} else {
		    	colorId = R.color.pastelblue_1b;	    	
		    }

			String buttonTexting = "";
			
			if (view.getId() == R.id.textViewExpression) {
				EditText tw = findViewById(R.id.textViewExpression);
				buttonTexting = tw.getText().toString();
				tw.setBackgroundColor(getResources().getColor(R.color.pastelflat));
			} else if (view.getId() == R.id.textViewInput) {
				EditText tw = findViewById(R.id.textViewInput);
				buttonTexting = tw.getText().toString();
				tw.setBackgroundColor(getResources().getColor(R.color.pastelflat));
			} else if (view.getId() == R.id.display) {
				TextView tw = findViewById(R.id.display);
				buttonTexting = tw.getText().toString();
				// The answer field is highlighted only when it holds text.
				if (!buttonTexting.equals("") || !buttonTexting.isEmpty())
					tw.setBackgroundColor(getResources().getColor(R.color.pastelflat));
			}
						
			// Empty text gets no popup, and the backgrounds are restored at once.
			if (!buttonTexting.equals("")) {
			
				PopupMenu popup = new PopupMenu(getApplicationContext(), view);
				// Item id 1 is the only entry and is the id checked in the click listener.
				popup.getMenu().add(Menu.NONE, 1, 1, android.R.string.copy);
					
				popup.show();

			    final String copyText = buttonTexting;
			    final Integer colorId2 = colorId;
			    
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
			            @Override
			            public boolean onMenuItemClick(MenuItem item) { 
			    			
			    			((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId2));
			    	    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId2));
			    	    	((TextView) findViewById(R.id.display)).setBackgroundColor(getResources().getColor(colorId2));
			            	
			                // The backgrounds are already restored above, so they stay reset even
			                // if copying fails.
			                if (item.getItemId() == 1) {

			            		try {
			            		
				                	ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE); 
				                	clipboard.setPrimaryClip(ClipData.newPlainText("text", copyText));
				                	Toast.makeText(getApplicationContext(), getString(android.R.string.copy) + ": " + copyText, Toast.LENGTH_SHORT).show();
			                		
			            		} catch (Exception e) {
			
			            			((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId2));
			        		    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId2));
			        		    	((TextView) findViewById(R.id.display)).setBackgroundColor(getResources().getColor(colorId2));
			            		}
			                		return true;
			                } else {
			                	return false;
			                }
			            }
			            
			        });
				
				// Dismissing without choosing also restores the backgrounds.
				popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
				    @Override
				    public void onDismiss(PopupMenu menu) {				    			
						((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId2));
				        ((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId2));
				        ((TextView) findViewById(R.id.display)).setBackgroundColor(getResources().getColor(colorId2));
				    }
				});
				
			} else {
		    	((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId));
		    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId));
		    	((TextView) findViewById(R.id.display)).setBackgroundColor(getResources().getColor(colorId));
		    	
			}
		} catch (Exception e) {
			// If anything above throws, all three fields fall back to the default style colour.
			e.printStackTrace();
			((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(R.color.pastelblue_1b));
	    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(R.color.pastelblue_1b));
	    	((TextView) findViewById(R.id.display)).setBackgroundColor(getResources().getColor(R.color.pastelblue_1b));
		}
		
    }


	//////// Ads and monetization ////////

	private boolean sensorActive;

	/**
	 * Returns a text size for the scientific buttons, trying percentages from 0.54 down to 0.41.
	 * Side effect: the button keeps the last size tried, which can differ from the returned one.
	 */
	public float fitButtonTextSize(Integer num1,Integer num2,float screenWidth) {

		float finalPercent = 0.54F;
		Button sciButton = findViewById(R.id.id_btn_mc);

		try {

			Rect bounds = new Rect();

			Paint textPaint = new Paint(sciButton.getPaint());

			// Start at 54% and step down one percent at a time until "log0" fits

			finalPercent = 0.54F;

			// Each step sets the size on the real button, then copies its paint so "log0" is
			// measured at that size. Size is finalPercent * num2 / screenWidth - 1, e.g. 0.54 *
			// 1000 / 10 - 1 = 53.
			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			float max0 = num1;

			// A step is accepted when "log0" takes under 90% of num1. If num1 is zero the ratio is
			// infinite or NaN, never passes, and the 0.44 fallback is used.
			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.53F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.52F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.51F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.5F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			// This step accepts up to 92%

			finalPercent = 0.49F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 92) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.48F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.47F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.46F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.45F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.44F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.43F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.42F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.41F;

			sciButton.setTextSize(((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			// Nothing fits: fall back to 44%
			finalPercent = 0.44F;

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the largest step, 0.54, is used.
			finalPercent = 0.54F;
		}

		return ((finalPercent * num2) / screenWidth) - 1F;
	}

	/**
	 * For type 'C' only "PI" gives pi and any other text gives e. Both come from doubles, so the
	 * BigDecimal holds the full binary expansion. Malformed numbers throw NumberFormatException.
	 */
	public BigDecimal parseOperand(String operand, char type) {
		switch (type) {
		case 'C':
			// Constants
			return operand.equals("PI") ? new BigDecimal(Math.PI) : new BigDecimal(Math.E);
		default:
			// Stored values (format: @number)
			if (operand.startsWith("@")) {
				return new BigDecimal(operand.substring(1));
			}
			// Regular numbers
			return operand.equals(".") ? BigDecimal.ZERO : new BigDecimal(operand);
		}
	}

	/**
	 * Walks back from index, which must be a valid token position. Returns the first position
	 * where '(' and ')' counts of 'P' tokens are equal, so starting on ")" yields its matching
	 * "(". Returns -1 when none is found or the list is empty.
	 */
	public int findOpeningParen(int index) {

		int openCount = 0;
		int closeCount = 0;

		if (tokens.size() >= 1) {
			for (int i = index; i >= 0; i--) {
				if (tokens.get(i).symbol == 'P') {
					if (tokens.get(i).text.equals("(")) {
						openCount++;
					} else {
						closeCount++;
					}
					if (openCount == closeCount) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public void initAds() {

		try {

			if (adInitialized) {
				return;
			}

			if (hasNoAds != 0) {
				return;
			}

			// getAndSet lets exactly one caller pass even if two arrive together. A null
			// adInitialized or hasNoAds throws here and is swallowed, so ads stay uninitialized.
			if (adInitStarted.getAndSet(true)) {
				return;
			}

			// Set before initialize so later calls stop at the first check.
			adInitialized = true;

			MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

			checkTimedAdFree();

			MobileAds.setAppVolume(0.1F);

			// Banner and interstitial load only when activeIndex is 0.
			if (activeIndex == 0) {
				loadBannerAd();
				loadInterstitialAd();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:

			loadPreferences();

			evaluate();

			break;
		case 71:

			applyPreferences(true);

			evaluate();

			break;
		case 2:

			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					String var1Num = data.getStringExtra("p_var1Num"),
							var1Dot = data.getStringExtra("p_var1Dot"),
							var1Dec = data.getStringExtra("p_var1Dec"),
							var2Num = data.getStringExtra("p_var2Num"),
							var2Dot = data.getStringExtra("p_var2Dot"),
							var2Dec = data.getStringExtra("p_var2Dec"),
							var1Percent = data.getStringExtra("p_var1Percent"),
							var2Percent = data.getStringExtra("p_var2Percent"),
							oper = data.getStringExtra("p_oper");

					// With an empty first number the expression is just the operator.
					String newExpression = oper;

					if (resultShown == 1) {
						resultShown = 0;
					}

					if (!var1Num.equals("")) {
						encodedExpression = "";
						// Builds the token string parseTokens reads. E.g. 12.5 + 3 gives
						// "S*12.5#O*+#S*3#", and a percent operand adds "F*%#" after its number.
						encodedExpression = encodedExpression.concat("S*" + var1Num + var1Dot + var1Dec + "#");

						if (!var1Percent.equals("")) {
							encodedExpression = encodedExpression.concat("F*%#");
						}

						encodedExpression = encodedExpression.concat("O*" + oper + "#S*" + var2Num + var2Dot + var2Dec + "#");

						if (!var2Percent.equals("")) {
							encodedExpression = encodedExpression.concat("F*%#");
						}

						// encodedExpression is only scratch space here and is emptied once copied.
						newExpression = encodedExpression;
						encodedExpression = "";

					}

					angleModeText = "";
					((TextView) findViewById(R.id.txt_degrad)).setText("");
					// Cursor is reset before parsing so the new tokens are not inserted at an old
					// position.
					cursorIndex = -1;
					cursorOffset = -1;
					historyEntryPicked = true;
					parseTokens(newExpression);

					evaluate();

				} catch (Exception e) {
					// A missing extra gives null and fails on equals; the whole state is then
					// cleared.
					e.printStackTrace();
					clearAll();
				}
			}

			if (soundEnabled == 1) initAudio();

			break;
		case 35:
			// Recorded in memory only.
			tutorialShowed = 1;

			break;
		case 14:

			if (resultCode == RESULT_OK && data != null) {
				String bundle1 = data
						.getStringExtra("MenuActivityResult");

				if (!bundle1.equals("")) {
					handleMenuOption(bundle1);
				}
			}

			break;
		}
	}

	@Override
	public void onBackPressed() {

		try {

			// Exits at once when ads are off, no native ad is loaded, or interstitialShown is true.
			// Otherwise shows a confirm dialog around the native ad.
			if (hasNoAds == 1) {
				adPending = true;
			} else if (nativeAd == null) {
				adPending = true;
			} else if (interstitialShown) {
				adPending = true;
			}

			if (adPending) {
				super.onBackPressed();

				return;
			}

			AlertDialog.Builder dialog =
					new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.confirm_leave_message)).setPositiveButton(
							android.R.string.yes,
                            new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// adPending is already true by now, so this second call exits
									// through super.
									setPendingFlag(MainActivity.this, true);
									dialog.dismiss();
									onBackPressed();
								}

							}).setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									if (getNativeAd(MainActivity.this) != null) {
										getNativeAd(MainActivity.this).destroy();
									}

									// Choosing to stay destroys the ad and drops it, so the next
									// back press exits directly.
									setNativeAd(MainActivity.this, null);

									dialog.cancel();

									dialog.dismiss();

								}

							}).setCancelable(false);

			LayoutInflater paneLayout = getLayoutInflater();
			View viewDlg = paneLayout.inflate(R.layout.native_template, null);
			final TemplateView nativeAdView = viewDlg.findViewById(R.id.my_template);

			nativeAdView.setVisibility(View.GONE);

			if (nativeAd != null) {
				nativeAdView.setStyles(new StyleSet.StyleHolder().getStyle());
				nativeAdView.setVisibility(View.VISIBLE);
				nativeAdView.setNativeAd(nativeAd);
			}

			dialog.setView(viewDlg);

			final AlertDialog builder = dialog.create();

			builder.setCanceledOnTouchOutside(false);

			builder.show();

			// Set after the first showing so any later back press leaves without the dialog.
			adPending = true;

			try {

				// The message and button views exist only after show(). button1 is the positive
				// button and button2 the negative one.
				TextView textView = builder.findViewById(android.R.id.message);

				Button b = builder.findViewById(android.R.id.button1);
				Button c = builder.findViewById(android.R.id.button2);

				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20F);
				b.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20F);
				c.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20F);

				Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.sfpro);

				textView.setTypeface(typeface);
				b.setTypeface(typeface);
				c.setTypeface(typeface);

				try {
					b.setSoundEffectsEnabled(false);
					c.setSoundEffectsEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			// A failure does not exit now; it only makes the next back press exit.
			adPending = true;
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {

			View content = findViewById(R.id.textViewExpression);
			ViewTreeObserver vto = content.getViewTreeObserver();
			// The same listener is added to both display fields each time the configuration
			// changes.
			vto.addOnGlobalLayoutListener(layoutListener);

			View content2 = findViewById(R.id.textViewInput);
			ViewTreeObserver vto2 = content2.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(layoutListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tokens = new ArrayList();
		evalTokens = new ArrayList();
		memory = new ArrayList();

		layoutPending = true;

		Resources resources = this.getApplicationContext()
				.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// screenOrientation 1 is portrait and 2 is landscape. The guess from pixel size is then overridden by
		// the reported orientation.
		if (metrics.widthPixels > metrics.heightPixels) {
			screenOrientation = 2;
		} else {
			screenOrientation = 1;
		}

		try {
			if (screenOrientation == 1) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					screenOrientation = 2;
				}
			} else if (screenOrientation == 2) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					screenOrientation = 1;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {

			SharedPreferences someData = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Both values are stored as strings. If parsing fails they stay null.
			tutorialShowed = Integer.valueOf(someData.getString("tutorialShowed", "0"));
			hasNoAds = Integer.valueOf(someData.getString("hasNoAds", "0"));

		} catch (Exception e) {
		}

		// Consent is requested after the tutorial, or in landscape even before it.
		if (tutorialShowed == 1 || (tutorialShowed == 0 && screenOrientation == 2)) {
			requestConsentInfo();
		}

		loadPreferences();

		setupBillingClient();
	}

	@Override
	protected void onDestroy() {

		try {
			// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
			if (activeDialog != null && activeDialog.isShowing()) {
				activeDialog.dismiss();
			}
		} catch (Exception e) {
		}

		super.onDestroy();

		try {
			if (nativeAd != null) {
				nativeAd.destroy();
			}
		} catch (Exception e) {
		}

		if (billingClient != null) {
			try {
				// The connection is ended in any state, so one still connecting is released too.
				billingClient.endConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registerSensor in onResume, so the sensor is only active while in the
		// foreground.
		unregisterSensor();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Keys must match onSaveInstanceState exactly. Several key names differ from the fields
		// they hold, e.g. "equalPressed" holds resultShown.
		expression = savedInstanceState.getString("disp");
		previewText = savedInstanceState.getString("dispMem");
		resultShown = savedInstanceState.getInt("equalPressed");
		interstitialShown = savedInstanceState.getBoolean("adInterstitialShowed");
		adHistoryCounter = savedInstanceState
				.getInt("adInterstitialCounterHistory");
		adSettingsCounter = savedInstanceState
				.getInt("adInterstitialCounterSettings");
		adThemesCounter = savedInstanceState
				.getInt("adInterstitialCounterThemes");
		tableSlideShown = savedInstanceState.getInt("startTransition");
		angleModeText = savedInstanceState.getString("dispDEGRAD");
		displayText = savedInstanceState.getString("dispInterResult");
		encodedExpression = savedInstanceState.getString("encodedExpression");
		numberFormatStyle = savedInstanceState.getInt("prefNumberFormat");
		exponentMode = savedInstanceState.getInt("prefErrorFormat");
		displayLines = savedInstanceState.getInt("prefDisplayLines");
		animationsEnabled = savedInstanceState.getInt("prefAnimations");
		resultValue = savedInstanceState.getString("resultInter");
		adCounter = savedInstanceState.getInt("adInterstitialCounter");
		lastResultEncoding = savedInstanceState.getString("oldDbSQLValue");
		shakeLastX = savedInstanceState.getFloat("shakeLastX");
		shakeLastY = savedInstanceState.getFloat("shakeLastY");
		shakeLastZ = savedInstanceState.getFloat("shakeLastZ");
		samplesSinceJolt = savedInstanceState.getInt("shakeRefreshCount");
		samplesSinceShake = savedInstanceState
				.getInt("shakeGapBetweenShakes");

		try {

			// numberFormatStyle 1 selects "." for grouping and "," for decimals; any other value selects
			// the reverse.
			if (numberFormatStyle == 1) {
				groupSeparator = ".";
				decimalSeparator = ",";
			} else {
				groupSeparator = ",";
				decimalSeparator = ".";
			}

			if (!decimalSeparator.equals("")) {

				final Button button = findViewById(R.id.decimalPoint);
				button.setText(decimalSeparator);
			}

			EditText singleLineDisplay = findViewById(R.id.textViewExpression);

			EditText multiLineDisplay = findViewById(R.id.textViewInput);

			singleLineDisplay.setText(expression);
			multiLineDisplay.setText(expression);

			if (!previewText.equals("")) {
				// "memValue" is only saved when memory is non-empty, so it is read only when
				// previewText is set.
				memoryValue = savedInstanceState.getString("memValue");
				memory.clear();
				memory.add(memoryValue);
				updatePreview();
			}

			if (!angleModeText.equals("")) {

				((TextView) findViewById(R.id.txt_degrad)).setText(angleModeText);
			}

			if (!displayText.equals("")) {
				// Reset before formatExponent, which can set it to 1 to select the spannable text.
				displaySpanned = 0;

				// As in evaluate, only a number gets the exponent form: an error text (no digit)
				// such as "Error" keeps its "E".
				if (displayText.matches(".*\\d.*")) {
					formatExponent();
				}

				TextView rex = findViewById(R.id.display);

				if (displaySpanned == 1) {
					rex.setText(spannedText);
				} else {
					rex.setText(displayText);
				}
			}

			// Cursor is cleared so parseTokens rebuilds the saved expression from the start.
			cursorIndex = -1;
			cursorOffset = -1;
			parseTokens(encodedExpression);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerSensor();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putString("disp", expression);
		savedInstanceState.putString("dispMem", previewText);
		savedInstanceState.putInt("equalPressed", resultShown);
		savedInstanceState.putBoolean("adInterstitialShowed", interstitialShown);
		savedInstanceState
				.putInt("adInterstitialCounterHistory", adHistoryCounter);
		savedInstanceState.putInt("adInterstitialCounterSettings",
				adSettingsCounter);
		savedInstanceState
				.putInt("adInterstitialCounterThemes", adThemesCounter);
		savedInstanceState.putInt("startTransition", tableSlideShown);
		savedInstanceState.putString("dispDEGRAD", angleModeText);
		savedInstanceState.putString("dispInterResult", displayText);
		savedInstanceState.putString("encodedExpression", encodedExpression);
		savedInstanceState.putInt("prefNumberFormat", numberFormatStyle);
		savedInstanceState.putInt("prefErrorFormat", exponentMode);
		savedInstanceState.putInt("prefDisplayLines", displayLines);
		savedInstanceState.putInt("prefAnimations", animationsEnabled);
		savedInstanceState.putString("resultInter", resultValue);
		savedInstanceState.putInt("adInterstitialCounter", adCounter);
		savedInstanceState.putString("oldDbSQLValue", lastResultEncoding);
		savedInstanceState.putFloat("shakeLastX", shakeLastX);
		savedInstanceState.putFloat("shakeLastY", shakeLastY);
		savedInstanceState.putFloat("shakeLastZ", shakeLastZ);
		savedInstanceState.putInt("shakeRefreshCount", samplesSinceJolt);
		savedInstanceState.putInt("shakeGapBetweenShakes",
				samplesSinceShake);

		// Only the first memory entry is kept across recreation.
		if (!memory.isEmpty()) {
			memoryValue = memory.get(0);
			savedInstanceState.putString("memValue", memoryValue);
		}

		super.onSaveInstanceState(savedInstanceState);

	}


    private boolean rewardEarned;

    @Override
    protected void onStart() {
        super.onStart();

        EditText singleLineDisplay = findViewById(R.id.textViewExpression);
        EditText multiLineDisplay = findViewById(R.id.textViewInput);

        singleLineDisplay.setHighlightColor(getResources().getColor(R.color.cursorColor));
        multiLineDisplay.setHighlightColor(getResources().getColor(R.color.cursorColor));

        // The displays take focus and a cursor but never open the soft keyboard.
        singleLineDisplay.setShowSoftInputOnFocus(false);
        if (singleLineDisplay.isCursorVisible()) singleLineDisplay.setCursorVisible(false);
        singleLineDisplay.clearFocus();

        multiLineDisplay.setShowSoftInputOnFocus(false);
        if (multiLineDisplay.isCursorVisible()) multiLineDisplay.setCursorVisible(false);
        multiLineDisplay.clearFocus();

        // Returning false from onCreateActionMode stops the copy/paste selection toolbar from
        // appearing.
        singleLineDisplay.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        multiLineDisplay.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Returning true consumes the long press, so the default text selection never starts and
        // clickTextDisplay handles it instead.
        singleLineDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickTextDisplay(view);
                return true;
            }
        });


        multiLineDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickTextDisplay(view);
                return true;
            }
        });

        singleLineDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.setDisplayTapped(MainActivity.this, true);
                playFeedback();
                MainActivity.updateCursorSelection(MainActivity.this);
            }
        });

        multiLineDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.setDisplayTapped(MainActivity.this, true);
                playFeedback();
                MainActivity.updateCursorSelection(MainActivity.this);
            }
        });

        singleLineDisplay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                singleLineDisplay.requestFocus();
                if (MainActivity.isDisplayTapped(MainActivity.this)) {
                    // The touch listener runs before the view's own click handling, so the false
                    // set on ACTION_UP is followed by onClick, which sets true again on a tap. A
                    // cancelled gesture leaves it false.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        MainActivity.setDisplayTapped(MainActivity.this, false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        MainActivity.setDisplayTapped(MainActivity.this, false);
                    }

                    MainActivity.updateCursorSelection(MainActivity.this);
                }
                // Returning false lets the EditText still handle the touch itself, including
                // cursor placement.
                return false;
            }
        });

        multiLineDisplay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                multiLineDisplay.requestFocus();
                if (MainActivity.isDisplayTapped(MainActivity.this)) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        MainActivity.setDisplayTapped(MainActivity.this, false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        MainActivity.setDisplayTapped(MainActivity.this, false);
                    }
                    MainActivity.updateCursorSelection(MainActivity.this);
                }
                return false;
            }
        });

        singleLineDisplay.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        multiLineDisplay.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        updateRateCounter();
        // The value before checkTimedAdFree is kept so that a change from 1 to 0 (ad-free time
        // over) can be detected. Only then is the ad state rebuilt and the banner reloaded.
        int tempActiveIndex = activeIndex;
        checkTimedAdFree();
        // hasNoAds is an Integer compared by unboxing, so it must be non-null by this point or
        // this throws.
        if (activeIndex == 0 && tempActiveIndex == 1 && hasNoAds == 0) {
            showBannerAd();
            loadBannerAd();
            loadInterstitialAd();
        } else if (activeIndex == 0 && hasNoAds == 0 && adPending) {
            adPending = false;
            if (nativeAd == null) loadNativeAd();
        }
    }


    /**
     * On gaining focus with screenOrientation 1, the first time opens the tutorial (request code 35). Later
     * times initialise ads, animating the table first when tableSlideShown is 0. Any exception is
     * swallowed.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (screenOrientation == 1) {
                    if (tutorialShowed == 0) {
                        // Set before starting the tutorial because the window regains focus on
                        // return. Otherwise the tutorial would open again each time.
                        tutorialShowed = 1;
                        startActivityForResult(new Intent(this, TutorialactActivity.class), 35);
                    } else {
                        if (tableSlideShown == 0) {
                            animateTableSlide();
                        }
                        initAds();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void openHistory(View view) {
        openListActivity();
    }

    public void openSettings(View view) {
        try {
            playFeedback();
            // SCREENLAYOUT_SIZE_XLARGE is 4 and the other size values are 1 to 3, so this is true
            // only for extra-large screens.
            boolean isLargeTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0;
            if (isLargeTablet) {
                Configuration conf = getBaseContext().getResources().getConfiguration();
                // Rewrites the size bits of the base context's Configuration object in place. For
                // example, size 4 becomes (4 & ~4) | 3 = 3, that is LARGE. The other screenLayout
                // bits are kept.
                conf.screenLayout = (conf.screenLayout & ~Configuration.SCREENLAYOUT_SIZE_XLARGE)
                        | Configuration.SCREENLAYOUT_SIZE_LARGE;
                settingsClicked(view);
            } else {
                try {
                    settingsClicked(view);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads only when screenOrientation is 1. A missing view or a load exception is printed and ignored.
     */
    public void loadBannerAd() {
        if (screenOrientation == 1) {
            try {
                AdView mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A loaded ad is stored via setNativeAd. On failure the stored ad is cleared and the pending
     * flag is set for a later retry.
     */
    public void loadNativeAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/1111111111");

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    MainActivity.setNativeAd(MainActivity.this, ad);
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    MainActivity.setPendingFlag(MainActivity.this, true);
                    MainActivity.setNativeAd(MainActivity.this, null);
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void settingsClicked(View view) {
        Intent intent = new Intent(this, MenuActivity.class);
        // The result comes back with request code 14.
        startActivityForResult(intent, 14);
    }




    public void shareIt(View view) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The text is a line break, tries, a line break, " tries2 ", a line break, then the
            // app name and its store link. The view argument is unused, so a null from the menu is
            // fine.
            String sAux = System.getProperty("line.separator") + getString(R.string.tries) + System.getProperty("line.separator");
            sAux = sAux + " " + getString(R.string.tries2) + " " + System.getProperty("line.separator");
            sAux = sAux + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=com.example.calculator";
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.play) + " - " + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_it_with)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The loaded ad is held through setRewardedAd. A failed load leaves none held.
     */
    public void loadRewardedAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            String rewardedAdId = "ca-app-pub-0000000000000000/2222222222";
            RewardedAd.load(this, rewardedAdId, adRequest, new RewardedAdLoadCallback() {

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    super.onAdLoaded(ad);
                    MainActivity.setRewardedAd(MainActivity.this, ad);
                    MainActivity.getRewardedAd(MainActivity.this).setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.setRewardedAd(MainActivity.this, null);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            final int removeAdsFor2HoursCounter = prefs.getInt("removeAdsFor2HoursCounter", 0);
                            // The extension is granted only once the stored counter has reached 4.
                            // The counter goes back to 0 and is committed before the new end time
                            // is written, so it is used up even if a later step throws.
                            if (removeAdsFor2HoursCounter >= 4) {
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("removeAdsFor2HoursCounter", 0);
                                editor2.commit();
                                final long removeAdsFor2HoursDateTime = prefs.getLong("removeAdsFor2HoursDateTime", 0l);
                                final long removeAdsFor2HoursDateTime2 = System.currentTimeMillis();
                                long addDateTime = -1l;
                                // two more hours without ads, counted from now or from the current end time
                                if (removeAdsFor2HoursDateTime2 >= removeAdsFor2HoursDateTime) {
                                    addDateTime = removeAdsFor2HoursDateTime2 + 7200000l;
                                } else {
                                    addDateTime = removeAdsFor2HoursDateTime + 7200000l;
                                }
                                // Reached only when the sum is zero or negative, as after overflow
                                // or a negative stored end time; the end time then becomes now,
                                // which grants no extra time.
                                if (addDateTime <= 0l) addDateTime = removeAdsFor2HoursDateTime2;
                                editor2.putLong("removeAdsFor2HoursDateTime", addDateTime);
                                editor2.commit();
                                // Set to 1 so that onStart, which keeps the old value before
                                // calling checkTimedAdFree, can see a change back to 0 when the
                                // ad-free period ends. The held native and interstitial ads are
                                // dropped so none is shown meanwhile.
                                activeIndex = 1;
                                MainActivity.setNativeAd(MainActivity.this, null);
                                MainActivity.setInterstitialAd(MainActivity.this, null);
                                hideBannerAd();
                                // Formatted in the device's default locale and time zone.
                                String dateString = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(addDateTime));
                                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                        .setMessage("\n" + getString(R.string.result_removeAds) + "\n" + dateString + "\n")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                MainActivity.this.playFeedback();
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                if(dialog!=null) {
                                    // Styling failures, such as a missing message view, are caught
                                    // so they never stop the dialog that is already shown.
                                    try {
                                        TextView textView = dialog.findViewById(android.R.id.message);
                                        Button yesButton = dialog.findViewById(android.R.id.button1);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                                        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                                        textView.setGravity(Gravity.CENTER);
                                        Typeface radioAligator = ResourcesCompat.getFont(getApplicationContext(), R.font.aliaga_three_dots);
                                        textView.setTypeface(radioAligator);
                                        yesButton.setTypeface(radioAligator);
                                        try {
                                            yesButton.setSoundEffectsEnabled(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // A new rewarded ad is requested after every dismissal, whether or not
                            // time was granted, so one is ready for the next show.
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Unlike dismissal, a failure to show only drops the ad and starts no
                            // new load.
                            MainActivity.setRewardedAd(MainActivity.this, null);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    MainActivity.setRewardedAd(MainActivity.this, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a key title to the text inserted into the expression. Function names end in a space
     * that separates them from their argument. Matching is case-sensitive, an unknown title gives
     * "", and a null title throws.
     */
    public String expressionFor(String title) {
        if (title.equals("SIN")) {
            return "sin ";
        } else if (title.equals("COS")) {
            return "cos ";
        } else if (title.equals("TAN")) {
            return "tan ";
        } else if (title.equals("SINH")) {
            return "sinh ";
        } else if (title.equals("COSH")) {
            return "cosh ";
        } else if (title.equals("TANH")) {
            return "tanh ";
        } else if (title.equals("1/X")) {
            return "1/";
        } else if (title.equals("X!")) {
            return "!";
        } else if (title.equals("X2")) {
            return "^2";
        } else if (title.equals("X3")) {
            return "^3";
        } else if (title.equals("10X")) {
            return "10^";
        } else if (title.equals("%")) {
            return "%";
        } else if (title.equals("LN")) {
            return "ln ";
        } else if (title.equals("LOG10")) {
            return getString(R.string.log) + " ";
        } else if (title.equals("XY")) {
            return "^";
        } else if (title.equals("SIN-1")) {
            return getString(R.string.arc_sin) + " ";
        } else if (title.equals("COS-1")) {
            return getString(R.string.arc_cos) + " ";
        } else if (title.equals("TAN-1")) {
            return getString(R.string.arc_tan) + " ";
        } else if (title.equals("SINH-1")) {
            return getString(R.string.arc_sinh) + " ";
        } else if (title.equals("COSH-1")) {
            return getString(R.string.arc_cosh) + " ";
        } else if (title.equals("TANH-1")) {
            return getString(R.string.arc_tanh) + " ";
        } else if (title.equals("RAD")) {
            return getString(R.string.nth_root);
        } else if (title.equals("RAD3")) {
            return getString(R.string.cube_root);
        } else if (title.equals("(")) {
            return "(";
        } else if (title.equals(")")) {
            return ")";
        } else if (title.equals("PI")) {
            return getString(R.string.pi);
        } else if (title.equals("e")) {
            return "e";
        }
        return "";
    }




    /**
     * Handles the menu codes "1" to "9" passed as strings. Any other value does nothing. Results
     * come back with request codes 1 (settings) and 71 (themes).
     */
    public void handleMenuOption(final String menuCode) {
        if (menuCode.equals("1")) {
            if (!interstitialShown) {
                adSettingsCounter = 0;
                adCounter = 0;
                showInterstitial();
            } else {
                adSettingsCounter++;
                adCounter++;
                // adCounter is shared by the settings and themes options, so settings, themes,
                // settings also reaches 3 and resets. Until an interstitial has been shown the counters are
                // zeroed on every visit.
                if (adCounter >= 3) {
                    adSettingsCounter = 0;
                    adCounter = 0;
                    showInterstitial();
                }
            }
            Intent intent = new Intent(this, CustomSettingsActivity.class);
            startActivityForResult(intent, 1);
        } else if (menuCode.equals("2")) {
            // Purchases are restored only while hasNoAds is 0. Like interstitialShown, it is unboxed here
            // and must be non-null.
            if (hasNoAds == 0) {
                launchNoAdsPurchase();
            }
        } else if (menuCode.equals("3")) {
            shareIt(null);
        } else if (menuCode.equals("4")) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.view_tries))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The button only plays feedback; the AlertDialog button closes the dialog
                        // itself.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MainActivity.this.playFeedback();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher_smaller).show();
        } else if (menuCode.equals("5")) {
            try {
                // The market: scheme opens the store app. If no activity handles it, the web store
                // page is tried instead.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.calculator"));
                // Required because the activity is started from the application context, not from
                // an Activity.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent2);
            } catch (android.content.ActivityNotFoundException anfe) {
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent2);
                } catch (android.content.ActivityNotFoundException a) {
                    a.printStackTrace();
                }
            }
        } else if (menuCode.equals("6")) {
            try {
                Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDeveloper"));
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent3);
            } catch (android.content.ActivityNotFoundException anfe) {
                try {
                    anfe.printStackTrace();
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleDeveloper"));
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent3);
                } catch (android.content.ActivityNotFoundException a) {
                    a.printStackTrace();
                }
            }
        } else if (menuCode.equals("7")) {
            if (!interstitialShown) {
                adSettingsCounter = 0;
                adCounter = 0;
                showInterstitial();
            } else {
                adThemesCounter++;
                adCounter++;
                if (adCounter >= 3) {
                    adThemesCounter = 0;
                    adCounter = 0;
                    showInterstitial();
                }
            }
            Intent intent = new Intent(MainActivity.this, ThemesColorsActivity.class);
            startActivityForResult(intent, 71);
        } else if (menuCode.equals("8")) {
            openListActivity();
        } else if (menuCode.equals("9")) {
            openAbout();
        }
    }



    /**
     * Sizes the display and keypad from measured views, choosing the portrait or landscape rules
     * by screenOrientation. It must run after layout, because before that getHeight() is 0: every text size
     * comes out as -1 and portrait key widths as -6.
     */
    public void adjustLayout(boolean useAltColoring) {
        try {
            // The flag is cleared before any work, so a pass that throws part way is not retried
            // until layoutPending is true again.
            if (layoutPending) {
                layoutPending = false;
                DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                // Narrowed below to the main layout's width when that is smaller than the screen.
                int windowDestWidth = metrics.widthPixels;

                // 1 = portrait, 2 = landscape
                try {
                    // A square layout counts as portrait. If this lookup yields null, screenOrientation keeps
                    // its previous value and windowDestWidth stays the full screen width.
                    View mainLayout = findViewById(R.id.main_layout);
                    windowDestWidth = Math.min(windowDestWidth, mainLayout.getWidth());
                    int newMode;
                    if (mainLayout.getWidth() > mainLayout.getHeight()) {
                        newMode = 2;
                    } else {
                        newMode = 1;
                    }
                    if (newMode != screenOrientation) {
                        screenOrientation = newMode;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }

                // screenOrientation is 1 or 2 from onCreate, so if the orientation check above fails the
                // previous orientation's branch runs.
                if (screenOrientation == 1) {
                    TextView display_main = findViewById(R.id.display);
                    TextView display_secondary = findViewById(R.id.history_preview);
                    TextView display_tertiary = findViewById(R.id.txt_degrad);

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
                    float f = ((Button) findViewById(R.id.button_six)).getHeight();
                    float scaledDensity = metrics.scaledDensity;
                    float buttonTextSize = 0.6F * f / scaledDensity - 1.0F;
                    float buttonTextSizeBig = f * 0.7F / scaledDensity - 1.0F;

                    ((Button) findViewById(R.id.button_zero)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_one)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_two)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_three)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_four)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_five)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_six)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_seven)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_eight)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_nine)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_ac)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.decimalPoint)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.buttonKeyDivide)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyTimes)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyMinus)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyPlus)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyEquals)).setTextSize(buttonTextSizeBig);

                    // ### setup dynamic layout here
                    int height = ((Button) findViewById(R.id.id_btn_mc)).getHeight();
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

                    ((Button) findViewById(R.id.buttonKeyClear)).setTextSize(lcTxtSize);
                    ((Button) findViewById(R.id.id_btn_mc)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_mr)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_mplus)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_mminus)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_percent)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_rad)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_reciprocal)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_square)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_xy)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_ln)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_sin)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_cos)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_tan)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_fact)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_cube)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_ten_pow)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_paren_open)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_paren_close)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_pi)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_e)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_log)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_sinh)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_cosh)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_tanh)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_sin)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_cos)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_tan)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_sinh)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_cosh)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_tanh)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_cube_root)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.id_btn_deg)).setTextSize(controlButtonSize);

                    ((Button) findViewById(R.id.id_btn_mc)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_mr)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_mplus)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_mminus)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_percent)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_rad)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_cube_root)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_reciprocal)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_square)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_xy)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_ln)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_fact)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_cube)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_ten_pow)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_paren_open)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_paren_close)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_pi)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_e)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_log)).getLayoutParams().width = spacingAdjustment;
                    ((Button) findViewById(R.id.id_btn_deg)).getLayoutParams().width = spacingAdjustment;

                    ((Button) findViewById(R.id.id_btn_sin)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_cos)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_tan)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_sinh)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_cosh)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_tanh)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_inv_sin)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_inv_cos)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_inv_tan)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_inv_sinh)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_inv_cosh)).getLayoutParams().width = opButtonWidth;
                    ((Button) findViewById(R.id.id_btn_inv_tanh)).getLayoutParams().width = opButtonWidth;

                    ((Button) findViewById(R.id.id_btn_inv_sin)).requestLayout();

                    // set button labels
                    ((Button) findViewById(R.id.id_btn_mr)).setText(getButtonLabel(memRecallLabel));
                    ((Button) findViewById(R.id.id_btn_mplus)).setText(getButtonLabel(memPlusLabel));
                    ((Button) findViewById(R.id.id_btn_paren_open)).setText(getButtonLabel(openParenLabel));
                    ((Button) findViewById(R.id.id_btn_paren_close)).setText(getButtonLabel(closeParenLabel));
                    ((Button) findViewById(R.id.id_btn_rad)).setText(getButtonLabel(rootLabel));
                    ((Button) findViewById(R.id.id_btn_mc)).setText(getButtonLabel(memClearLabel));
                    ((Button) findViewById(R.id.id_btn_mminus)).setText(getButtonLabel(memMinusLabel));
                    ((Button) findViewById(R.id.id_btn_percent)).setText(getButtonLabel(percentLabel));
                    ((Button) findViewById(R.id.id_btn_xy)).setText(getButtonLabel(powerLabel));
                    ((Button) findViewById(R.id.id_btn_square)).setText(getButtonLabel(squareLabel));
                    ((Button) findViewById(R.id.id_btn_cube_root)).setText(getButtonLabel(cubeRootLabel));
                    ((Button) findViewById(R.id.id_btn_reciprocal)).setText(getButtonLabel(reciprocalLabel));
                    ((Button) findViewById(R.id.id_btn_fact)).setText(getButtonLabel(factorialLabel));
                    ((Button) findViewById(R.id.id_btn_ln)).setText(getButtonLabel(lnLabel));
                    ((Button) findViewById(R.id.id_btn_log)).setText(getButtonLabel(log10Label));
                    ((Button) findViewById(R.id.id_btn_cube)).setText(getButtonLabel(cubeLabel));
                    ((Button) findViewById(R.id.id_btn_ten_pow)).setText(getButtonLabel(tenPowerLabel));
                    ((Button) findViewById(R.id.id_btn_pi)).setText(getButtonLabel(piLabel));
                    ((Button) findViewById(R.id.id_btn_e)).setText(getButtonLabel(eLabel));
                    ((Button) findViewById(R.id.id_btn_deg)).setText(getButtonLabel(degRadLabel));

                    //set spans here
                    try {
                        // These six buttons never go through getButtonLabel; they always show the
                        // resource text with a span.
                        String txt = getString(R.string.arc_sin);
                        Spannable logErrCurveSpan = new SpannableString(txt);
                        // Each span covers the first "-1" in the resource string. If a string
                        // lacks it, indexOf returns -1 and setSpan throws. The catch below then
                        // leaves this button and every later one in the block with its previous
                        // text. SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start
                        // take on the span.
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_sin)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_cos);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_cos)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_tan);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_tan)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_sinh);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_sinh)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_cosh);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_cosh)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_tanh);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_tanh)).setText(logErrCurveSpan);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (screenOrientation == 2) {
                    TextView display_main = findViewById(R.id.display);
                    TextView display_secondary = findViewById(R.id.history_preview);
                    TextView display_tertiary = findViewById(R.id.txt_degrad);

                    float display_f = display_main.getHeight() * 0.8F / metrics.scaledDensity - 1.0F; //account for DPI
                    display_secondary.setTextSize(display_f);
                    display_tertiary.setTextSize(display_f);
                    display_main.setTextSize(display_f);

                    float f = ((Button) findViewById(R.id.button_six)).getHeight();
                    float scaledDensity = metrics.scaledDensity;
                    float buttonTextSize = 0.65F * f / scaledDensity - 1.0F;
                    float buttonTextSizeBig = 0.75F * f / scaledDensity - 1.0F;
                    // Only landscape reads useAltColoring. Here it lowers this size from 60% to
                    // 50% of the key height, and one key below gets this size instead of
                    // buttonTextSize.
                    float controlButtonSize = (!useAltColoring ? f * 0.6F : f * 0.5F) / scaledDensity - 1.0F;

                    ((Button) findViewById(R.id.button_zero)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_one)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_two)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_three)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_four)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_five)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_six)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_seven)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_eight)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_nine)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.button_ac)).setTextSize(controlButtonSize);
                    ((Button) findViewById(R.id.decimalPoint)).setTextSize(buttonTextSize);
                    ((Button) findViewById(R.id.buttonKeyDivide)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyTimes)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyMinus)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyPlus)).setTextSize(buttonTextSizeBig);
                    ((Button) findViewById(R.id.buttonKeyEquals)).setTextSize(buttonTextSizeBig);

                    // ### setup dynamic layout here
                    View referenceButton = (Button) findViewById(R.id.id_btn_mr);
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

                    ((Button) findViewById(R.id.buttonKeyClear)).setTextSize(opButtonSize);
                    ((Button) findViewById(R.id.id_btn_mc)).setTextSize(opButtonSize);
                    ((Button) findViewById(R.id.id_btn_mr)).setTextSize(opButtonSize);
                    ((Button) findViewById(R.id.id_btn_mplus)).setTextSize(opButtonSize);
                    ((Button) findViewById(R.id.id_btn_mminus)).setTextSize(opButtonSize);
                    ((Button) findViewById(R.id.id_btn_percent)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_rad)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_reciprocal)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_square)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_xy)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_ln)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_sin)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_cos)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_tan)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_fact)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_cube)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_ten_pow)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_paren_open)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_paren_close)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_pi)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_e)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_log)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_sinh)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_cosh)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_tanh)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_sin)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_cos)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_tan)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_sinh)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_cosh)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_inv_tanh)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_cube_root)).setTextSize(smallerButtonSize);
                    ((Button) findViewById(R.id.id_btn_deg)).setTextSize(smallerButtonSize);

                    //set spans here
                    try {
                        // These labels replace the getButtonLabel text that portrait puts on the
                        // same buttons. Each span marks only the first occurrence of its
                        // character, so any earlier copy of that character in the string takes the
                        // span. The six "-1" labels follow in the same try, so a failure here
                        // leaves them unset too.
                        String txt = getString(R.string.cube_root);
                        Spannable logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("3"), txt.indexOf("3") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_cube_root)).setText(logErrCurveSpan);

                        txt = getString(R.string.label_square);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("2"), txt.indexOf("2") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_square)).setText(logErrCurveSpan);

                        txt = getString(R.string.label_cube);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("3"), txt.indexOf("3") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_cube)).setText(logErrCurveSpan);

                        txt = getString(R.string.label_x_pow_y);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("y"), txt.indexOf("y") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_xy)).setText(logErrCurveSpan);

                        txt = getString(R.string.label_ten_pow_x);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.5F, 0.7F),
                                txt.indexOf("x"), txt.indexOf("x") + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_ten_pow)).setText(logErrCurveSpan);

                        txt = getString(R.string.log);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new LowerScaleSpan(0.6F),
                                txt.indexOf("10"), txt.indexOf("10") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_log)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_sin);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_sin)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_cos);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_cos)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_tan);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_tan)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_sinh);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_sinh)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_cosh);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_cosh)).setText(logErrCurveSpan);

                        txt = getString(R.string.arc_tanh);
                        logErrCurveSpan = new SpannableString(txt);
                        logErrCurveSpan.setSpan(new RaiseScaleSpan(0.4F, 0.7F),
                                txt.indexOf("-1"), txt.indexOf("-1") + 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((Button) findViewById(R.id.id_btn_inv_tanh)).setText(logErrCurveSpan);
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
                    transform = preDotText.substring(0, preDotText.toUpperCase().indexOf("E"));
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


	public String inputText2 = "";
	public Boolean backPressed;
	// decimal separator
	public String decSeparator;
	private boolean advanceState;

	/**
	 * Rebuilds both displays from expression and tokens. It sizes the text and marks raised,
	 * lowered and coloured parts. It animates size changes and then restores the cursor or scrolls
	 * to the end.
	 */
	public void updateExpressionDisplay() {
		LinearLayout adMainLayout = this.findViewById(R.id.adMainLayout);
		LinearLayout adMainLayout2 = this.findViewById(R.id.adMainLayout2);
		final EditText editText1 = this.findViewById(R.id.textViewExpression);
		final EditText editText2 = this.findViewById(R.id.textViewInput);
		final HorizontalScrollView scrollView2 = this.findViewById(R.id.mainScreenScrollView);
		final ScrollView scrollView1 = this.findViewById(R.id.auxScreenScrollView);

		// The aux scroll view takes 16 dp of horizontal margin; otherwise 4 dp is used.
		float horizontalDeficitDensity = 16;
		if (scrollView1.getVisibility() == View.VISIBLE) {
			horizontalDeficitDensity = 16;
		}
		else {
			horizontalDeficitDensity = 4;
		}

		//get the width of the screen
		int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels; //full screen width
		try {
			RelativeLayout adRelLayout1 = this.findViewById(R.id.adRelLayout1);
			RelativeLayout adRelLayout2 = this.findViewById(R.id.adRelLayout2);
			if (adRelLayout1 != null) {
				// A layout not yet measured reports width 0, so the display width is kept until a
				// real width is known.
				screenWidth = adRelLayout1.getWidth() > 0 ? adRelLayout1.getWidth() : screenWidth;
			}
			else if (adRelLayout2 != null) {
				screenWidth = adRelLayout2.getWidth() > 0 ? adRelLayout2.getWidth() : screenWidth;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Converts the horizontal margin from dp to px, rounding to the nearest pixel. For
		// example, 16 dp at density 2.0 gives 32.5, truncated to 32, so a 1080 px width leaves
		// 1048 px for the text.
		int screenWidthPxWithoutMarginsAndScrollbar = screenWidth - (int) (horizontalDeficitDensity * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
		editText1.getHeight();
		// Prefers adMainLayout's height and falls back to adMainLayout2.
		int equalPartsScreenHeight = adMainLayout != null ? adMainLayout.getHeight() : adMainLayout2.getHeight();

		//get the new textsize value for EditText
		float newTextSize = fitTextSize(screenWidthPxWithoutMarginsAndScrollbar, equalPartsScreenHeight);

		//set text size
		if (this.screenOrientation == 2) {
			// In screenOrientation 2 the text fills 68% of the layout height, converted from px to sp, minus
			// 1. For example, 200 px at scaledDensity 2.0 gives 67 sp. The aux field and
			// currentTextSize are left unchanged.
			editText1.setTextSize(equalPartsScreenHeight * 0.68f / this.getApplicationContext().getResources().getDisplayMetrics().scaledDensity - 1);
		}
		else {
			// The first call seeds the stored size, so the ratios currentTextSize / newTextSize
			// below never start from 0.
			if (currentTextSize == 0) {
				currentTextSize = newTextSize;
			}
			editText1.setTextSize(newTextSize);
			//set the textsize of the aux EditText
			editText2.setTextSize(newTextSize);
		}

		// convert input to superscript text value and scroll to the end of the displayed text
		String inputStr2 = this.expression;
		if (!inputStr2.equals("")) {
			// if superscript mode is on, replace each occurrence of the exponent char with "x10"
			if (inputStr2.contains("E") && exponentMode.intValue() == 0) {
				// With exponentMode 0, each "E" becomes "x10", making the text 2 characters longer
				// per exponent.
				inputStr2 = inputStr2.replace("E", "x10");
			}

			// Each token adds at most one entry, so the counters can never pass the token count.
			// Unused slots stay -1 and are skipped later.
			int aux1Len = this.tokens.size();
			int[] superScriptPositions = new int[aux1Len];
			for (int p = 0; p < aux1Len; p++) {
				superScriptPositions[p] = -1;
			}

			int exponentOccurArrayLen = this.tokens.size();
			int[][] exponentStartEndPositions = new int[exponentOccurArrayLen][2];
			//init exponent start and end position
			for (int p = 0; p < exponentStartEndPositions.length; p++) {
				exponentStartEndPositions[p][0] = -1;
				exponentStartEndPositions[p][1] = -1;
			}
			String modInputStr = inputStr2;
			int superscriptCounter = 0;
			int exponentCounter = 0;

			//start searching for occurrences at the beginning
			int sub1 = -1;
			for (int k = 0; k <= this.tokens.size() - 1; k++) {
				Token token = this.tokens.get(k);
				if (token.symbol == 'F') {
					if (token.text.equals("X2") || (token.text.equals("X3") || token.text.equals("XY"))) {
						// sub1 is one forward-only cursor shared by the superscript and exponent
						// searches. Tokens must therefore occur in the text in list order, or a
						// later match is missed.
						sub1 = modInputStr.indexOf(this.expressionFor(token.text), sub1 + 1);
						// "XY" still advances the search cursor but records no superscript and
						// removes no character.
						if (sub1 >= 0 && !token.text.equals("XY")) {
							superScriptPositions[superscriptCounter] = sub1;
							superscriptCounter += 1;
							// drop the marker char so that the positions match the displayed text
							modInputStr = modInputStr.substring(0, sub1) + modInputStr.substring(sub1 + 1);
						}
					}
				}
				else if (token.symbol == 'S' && (token.text.startsWith("@") || token.text.toUpperCase().contains("E"))) {
					if (exponentMode.intValue() == 0) {
						sub1 = modInputStr.indexOf("x10", sub1 + 1);
					}
					else {
						sub1 = modInputStr.indexOf("E", sub1 + 1);
					}
					String auxStr = token.text;
					if (token.text.startsWith("@")) {
						auxStr = this.formatDisplay(token.text, 2);
					}
					// Counts the characters after the first "E". For "1.5E-12" this is "-12",
					// length 3. With no "E", indexOf gives -1 and the whole string's length is
					// used.
					int auxInt = auxStr.substring(auxStr.indexOf("E") + 1).length(); //use the length of the superscripted part of number
					if (sub1 >= 0) {
						exponentStartEndPositions[exponentCounter][0] = sub1;
						// The end is the start plus the exponent length, still pointing at the
						// "x10" or "E" itself. The span offsets at 197 and 202 shift both ends
						// past it. For example, start 4 and length 3 in x10 mode raise characters
						// 7 to 9.
						exponentStartEndPositions[exponentCounter][1] = auxInt + sub1;
						exponentCounter += 1;
					}
				}
			}

			final SpannableString spannableString = new SpannableString(modInputStr);
			// Reset on every call. Any span set below switches the display to the spannable
			// branches.
			this.hasSpans = 0;

			// setSpan throws on an out-of-range position. That stops the remaining spans, but
			// spans already set remain.
			try {
				if (this.tokens.size() >= 1) {
					if (aux1Len >= 1) {
						for (int k1 = 0; k1 <= aux1Len - 1; k1++) {
							if (superScriptPositions[k1] != -1) {
								hasSpans = 1;
								RaiseScaleSpan rss = new RaiseScaleSpan(0.5f, 0.5f);
								spannableString.setSpan(rss, superScriptPositions[k1],
										superScriptPositions[k1] + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						}
					}

					if (exponentStartEndPositions.length >= 1) {
						for (int k1 = 0; k1 < exponentStartEndPositions.length; k1++) {
							if (exponentStartEndPositions[k1][0] != -1 && exponentStartEndPositions[k1][1] != -1) {
								hasSpans = 1;
								if (exponentMode.intValue() == 0) {
									// skip the "x10" part
									RaiseScaleSpan rss = new RaiseScaleSpan(0.5f, 0.5f);
									// Offset by 3 so that "x10" keeps normal size and only the
									// exponent digits are raised.
									spannableString.setSpan(rss, exponentStartEndPositions[k1][0] + 3,
											exponentStartEndPositions[k1][1] + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								}
								else {
									RaiseScaleSpan rss = new RaiseScaleSpan(0.5f, 0.5f);
									// Offset by 1 to leave the "E" unraised.
									spannableString.setSpan(rss, exponentStartEndPositions[k1][0] + 1,
											exponentStartEndPositions[k1][1] + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								}
							}
						}
					}

					//binary operators / functions
					int char2PolyPosition = -1;
					for (int l1 = 0; l1 <= this.tokens.size() - 1; l1++) {
						Token token = this.tokens.get(l1);
						if (token.symbol == 'O') {
							// Operators are matched only with a space on each side. Only the first
							// character after the leading space is coloured, so a multi-character
							// operator is only partly coloured.
							char2PolyPosition = modInputStr.indexOf(" " + token.text + " ", char2PolyPosition + 1);
							if (char2PolyPosition >= 0) {
								this.hasSpans = 1;
								int binOpColor = getResources().getColor(R.color.binop_color_blue);
								ForegroundColorSpan binOpSpan = new ForegroundColorSpan(binOpColor);
								spannableString.setSpan(binOpSpan, char2PolyPosition + 1,
										char2PolyPosition + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								char2PolyPosition += 2;
							}
						}
						else if (token.symbol == 'F') {
							if (token.text.equals("LOG10")) {
								char2PolyPosition = modInputStr.indexOf(this.expressionFor(token.text), char2PolyPosition + 1);
								if (char2PolyPosition >= 0) {
									this.hasSpans = 1;
									LowerScaleSpan lss = new LowerScaleSpan(0.5f);
									// Lowers the two characters at offsets 3 and 4 of the match,
									// then moves the search cursor forward by 4.
									spannableString.setSpan(lss, char2PolyPosition + 3,
											char2PolyPosition + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									char2PolyPosition += 4;
								}
							}
							else if (token.text.equals("SIN-1") || (token.text.equals("COS-1") || token.text.equals("TAN-1"))) {
								char2PolyPosition = modInputStr.indexOf(this.expressionFor(token.text), char2PolyPosition + 1);
								if (char2PolyPosition >= 0) {
									this.hasSpans = 1;
									RaiseScaleSpan rss = new RaiseScaleSpan(0.5f, 0.5f);
									// Raises the two characters at offsets 3 and 4 of the match.
									spannableString.setSpan(rss, char2PolyPosition + 3, char2PolyPosition + 5,
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									char2PolyPosition += 4;
								}
							}
							else if (token.text.equals("SINH-1") || (token.text.equals("COSH-1") || token.text.equals("TANH-1"))) {
								char2PolyPosition = modInputStr.indexOf(this.expressionFor(token.text), char2PolyPosition + 1);
								if (char2PolyPosition >= 0) {
									this.hasSpans = 1;
									RaiseScaleSpan rss = new RaiseScaleSpan(0.5f, 0.5f);
									// The hyperbolic forms are one character longer, so the raised
									// pair and the skip each move one place further than for the
									// inverse trig forms.
									spannableString.setSpan(rss, char2PolyPosition + 4,
											char2PolyPosition + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									char2PolyPosition += 5;
								}
							}
							else if (token.text.equals("RAD3")) {
								char2PolyPosition = modInputStr.indexOf(this.expressionFor(token.text), char2PolyPosition + 1);
								if (char2PolyPosition >= 0) {
									this.hasSpans = 1;
									RaiseScaleSpan rss = new RaiseScaleSpan(0.5f, 0.5f);
									// Only the first character of the match is raised here.
									spannableString.setSpan(rss, char2PolyPosition, char2PolyPosition + 1,
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									char2PolyPosition += 1;
								}
							}
						}
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			// Keeps smooth scrolling on and the horizontal scrollbar hidden for the main line.
			if (scrollView2.getVisibility() == View.VISIBLE) {
				if (!scrollView2.isSmoothScrollingEnabled()) {
					scrollView2.setSmoothScrollingEnabled(true);
				}
				if (scrollView2.isHorizontalScrollBarEnabled()) {
					scrollView2.setHorizontalScrollBarEnabled(false);
				}
			}
			if (scrollView1.getVisibility() == View.VISIBLE && !scrollView1.isSmoothScrollingEnabled()) {
				scrollView1.setSmoothScrollingEnabled(true);
			}

			// Captured so the animation listeners can bound the cursor against this text length.
			final String finalInput = modInputStr;
			// set when an animation listener takes over restoring the cursor
			boolean cursorSetByListener = false;

			if (hasSpans == 1) {
				if (screenOrientation != 2) {
					try {
						// With animationsEnabled 0 there is never an animation. The text is cleared,
						// resized and set directly.
						if (this.animationsEnabled.intValue() == 0) {
							editText1.setText("");
							editText2.setText("");
							editText1.setTextSize(newTextSize);
							editText2.setTextSize(newTextSize);
							editText1.setText(spannableString);
							editText2.setText(spannableString);
						}
						else if (this.resultShown == 1 && currentTextSize > newTextSize && displayLines.intValue() != 1) {
							// scale down
							float horizontalContraction = 0.9f;
							// The result pops from 90% to full size over 100 ms.
							float horizontalTranslationX1 = computeLeftOffset(0.9f);
							PropertyValuesHolder horizScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_X, horizontalContraction, 1f);
							PropertyValuesHolder vertScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f);
							PropertyValuesHolder horizontalTransPvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0);
							editText1.setText(spannableString);
							editText2.setText(spannableString);
							if (scrollView2.getVisibility() == View.VISIBLE) {
								ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										horizScalePvh, vertScalePvh, horizontalTransPvh);
								animator.setDuration(100);
								animator.setInterpolator(new AccelerateInterpolator());
								animator.start();
							}
							else if (scrollView1.getVisibility() == View.VISIBLE) {
								ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText2,
										horizScalePvh, vertScalePvh, horizontalTransPvh);
								animator.setDuration(100);
								animator.setInterpolator(new AccelerateInterpolator());
								animator.start();
							}
						}
						else if (displayLines.intValue() == 1 && resultShown == 0 && currentTextSize < newTextSize) {
							// scale up
							if (scrollView2.getVisibility() == View.VISIBLE) {
								// Starts from the old size relative to the new one, so the text
								// seems to grow from where it was. For example, 40 then 50 gives
								// 0.8, animated to 1.0 over 120 ms.
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								editText1.setText(spannableString);
								enterAnimator.setDuration(120);
								enterAnimator.setInterpolator(new LinearInterpolator());
								enterAnimator.start();
							}
							else {
								editText1.setText(spannableString);
								editText2.setText(spannableString);
							}
						}
						else if (displayLines.intValue() == 1 && resultShown == 1 && currentTextSize > newTextSize) {
							if (scrollView2.getVisibility() == View.VISIBLE) {
								// Here currentTextSize > newTextSize, so scale is above 1. For
								// example, 50 then 40 gives 1.25, which shrinks to 1.0.
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator exitAnimator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								editText1.setText(spannableString);
								exitAnimator.setDuration(120);
								exitAnimator.setInterpolator(new LinearInterpolator());
								exitAnimator.start();
							}
							else {
								editText1.setText(spannableString);
								editText2.setText(spannableString);
							}
						}
						else if ((currentTextSize != newTextSize && resultShown == 0)
								|| (currentTextSize > newTextSize && resultShown == 1)) {
							// Skips the cursor restore at 890, because onAnimationEnd restores the
							// cursor after it sets the text again.
							cursorSetByListener = true;
							if (scrollView2.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator2 = ObjectAnimator.ofPropertyValuesHolder(editText1,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								// historyEntryPicked and layoutPending are one-shot flags. Each makes the
								// text appear before the animation once, then is cleared.
								if (historyEntryPicked) {
									historyEntryPicked = false;
									editText1.setText(spannableString);
									editText2.setText(spannableString);
								}
								if (this.layoutPending) {
									layoutPending = false;
									editText1.setText(spannableString);
									editText2.setText(spannableString);
								}
								enterAnimator2.setDuration(120);
								enterAnimator2.setInterpolator(new LinearInterpolator());
								enterAnimator2.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationEnd(Animator animation) {
										// Setting the text again resets the selection, so the
										// cursor is restored only after this.
										editText1.setText(spannableString);
										editText2.setText(spannableString);
										if (MainActivity.getCursorIndex(MainActivity.this) == -1) {
											if (scrollView2.getDescendantFocusability() != ViewGroup.FOCUS_BEFORE_DESCENDANTS) {
												// The scroll view must be able to take focus before
												// its child. Otherwise clearing focus on editText1
												// below can hand focus straight back to the
												// EditText.
												scrollView2.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
											}
											if (!scrollView2.isFocusable()) {
												scrollView2.setFocusable(true);
											}
											if (!scrollView2.isFocusableInTouchMode()) {
												scrollView2.setFocusableInTouchMode(true);
											}
											// Posted so the scroll to the end runs after the new
											// text has been laid out, not against the old width.
											scrollView2.post(new Runnable() {
												@Override
												public void run() {
													scrollView2.fullScroll(View.FOCUS_RIGHT);
												}
											});
											if (editText1.isCursorVisible()) {
												editText1.setCursorVisible(false);
											}
											editText1.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
										else if (MainActivity.getCursorPosition(MainActivity.this) >= 0
												&& MainActivity.getCursorPosition(MainActivity.this) < finalInput.length()) {
											if (!editText1.hasFocus()) {
												editText1.requestFocus();
											}
											if (!editText1.isCursorVisible()) {
												editText1.setCursorVisible(true);
											}
											if (MainActivity.getCursorPosition(MainActivity.this) > editText1.getText().length()) {
												MainActivity.setCursorPosition(MainActivity.this, editText1.getText().length());
												MainActivity.setCursorIndex(MainActivity.this, -1);
												MainActivity.setCursorOffset(MainActivity.this, -1);
												MainActivity.setDisplayTapped(MainActivity.this, false);
											}
											// setSelection throws when the position exceeds the
											// text length. The clamp above keeps it within the
											// text actually shown, which can differ from
											// finalInput.
											editText1.setSelection(MainActivity.getCursorPosition(MainActivity.this));
										}
										else {
											// Out of range: drop the edit position, hide the
											// cursor and clear the pending refresh.
											MainActivity.setCursorIndex(MainActivity.this, -1);
											MainActivity.setCursorOffset(MainActivity.this, -1);
											if (editText1.isCursorVisible()) {
												editText1.setCursorVisible(false);
											}
											editText1.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
									}

									@Override
									public void onAnimationCancel(Animator animation) {}

									@Override
									public void onAnimationRepeat(Animator animation) {}

									@Override
									public void onAnimationStart(Animator animation) {}
								});
								enterAnimator2.start();
							}
							else if (scrollView1.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator2 = ObjectAnimator.ofPropertyValuesHolder(editText2,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								enterAnimator2.setDuration(120);
								enterAnimator2.setInterpolator(new LinearInterpolator());
								enterAnimator2.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationEnd(Animator animation) {
										editText1.setText(spannableString);
										editText2.setText(spannableString);
										// Same restore as the main-line listener, but the aux view
										// scrolls down instead of right.
										if (MainActivity.getCursorIndex(MainActivity.this) == -1) {
											scrollView1.post(new Runnable() {
												@Override
												public void run() {
													scrollView1.fullScroll(View.FOCUS_DOWN);
												}
											});
											if (editText2.isCursorVisible()) {
												editText2.setCursorVisible(false);
											}
											editText2.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
										else if (MainActivity.getCursorPosition(MainActivity.this) >= 0
												&& MainActivity.getCursorPosition(MainActivity.this) < finalInput.length()) {
											if (!editText2.hasFocus()) {
												editText2.requestFocus();
											}
											if (!editText2.isCursorVisible()) {
												editText2.setCursorVisible(true);
											}
											if (MainActivity.getCursorPosition(MainActivity.this) > editText2.getText().length()) {
												MainActivity.setCursorPosition(MainActivity.this, editText2.getText().length());
												MainActivity.setCursorIndex(MainActivity.this, -1);
												MainActivity.setCursorOffset(MainActivity.this, -1);
												MainActivity.setDisplayTapped(MainActivity.this, false);
											}
											editText2.setSelection(MainActivity.getCursorPosition(MainActivity.this));
										}
										else {
											MainActivity.setCursorIndex(MainActivity.this, -1);
											MainActivity.setCursorOffset(MainActivity.this, -1);
											if (editText2.isCursorVisible()) {
												editText2.setCursorVisible(false);
											}
											editText2.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
									}

									@Override
									public void onAnimationCancel(Animator animation) {}

									@Override
									public void onAnimationRepeat(Animator animation) {}

									@Override
									public void onAnimationStart(Animator animation) {}
								});
								enterAnimator2.start();
							}
						}
						else if (resultShown == 1) {
							float horizontalContraction = 0.9f;
							float horizontalTranslationX1 = computeLeftOffset(0.9f);
							PropertyValuesHolder horizScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_X, horizontalContraction, 1f);
							PropertyValuesHolder vertScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f);
							PropertyValuesHolder horizontalTransPvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0);
							editText1.setText(spannableString);
							editText2.setText(spannableString);
							if (scrollView2.getVisibility() == View.VISIBLE) {
								ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										horizScalePvh, vertScalePvh, horizontalTransPvh);
								animator.setDuration(100);
								animator.setInterpolator(new AccelerateInterpolator());
								animator.start();
							}
							else if (scrollView1.getVisibility() == View.VISIBLE) {
								ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText2,
										horizScalePvh, vertScalePvh, horizontalTransPvh);
								animator.setDuration(100);
								animator.setInterpolator(new AccelerateInterpolator());
								animator.start();
							}
						}
						else {
							editText1.setText(spannableString);
							editText2.setText(spannableString);
						}
					}
					catch (Exception excep) {
						excep.printStackTrace();
						editText1.setText(""); // empty the textview
						editText2.setText(""); // empty the textview
						editText1.setTextSize(newTextSize);
						editText2.setTextSize(newTextSize);
						// now redraw the text view
						editText1.setText(spannableString);
						editText2.setText(spannableString);
					}

					// Stored after the branches, so the next call compares its size with this one.
					currentTextSize = newTextSize;
				}
				else {
					// set text in smallest edittext view
					if (this.animationsEnabled.intValue() == 0) {
						editText1.setText(spannableString);
					}
					else if (this.resultShown == 1) {
						try {
							float horizontalTranslationX1 = computeLeftOffset(0.9f);
							ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText1,
									PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1f),
									PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f),
									PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
							animator.setDuration(100);
							animator.setInterpolator(new AccelerateInterpolator());
							editText1.setText(spannableString);
							animator.start();
						}
						catch (Exception ex) {
							editText1.setText(spannableString);
						}
					}
					else {
						editText1.setText(spannableString);
					}
				}
			}
			else {
				if (screenOrientation != 2) {
					try {
						if (this.animationsEnabled.intValue() == 0) {
							editText1.setText("");
							editText2.setText("");
							editText1.setTextSize(newTextSize);
							editText2.setTextSize(newTextSize);
							editText1.setText(this.expression);
							editText2.setText(this.expression);
						}
						else if (this.displayLines.intValue() != 1 && this.resultShown == 1 && currentTextSize > newTextSize) {
							// scale down
							float horizontalContraction = 0.9f;
							float horizontalTranslationX1 = computeLeftOffset(0.9f);
							PropertyValuesHolder horizScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_X, horizontalContraction, 1f);
							PropertyValuesHolder vertScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f);
							PropertyValuesHolder horizontalTransPvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0);
							editText1.setText(this.expression);
							editText2.setText(this.expression);
							if (scrollView2.getVisibility() == View.VISIBLE) {
								ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										horizScalePvh, vertScalePvh, horizontalTransPvh);
								animator.setDuration(100);
								animator.setInterpolator(new AccelerateInterpolator());
								animator.start();
							}
							else if (scrollView1.getVisibility() == View.VISIBLE) {
								ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText2,
										horizScalePvh, vertScalePvh, horizontalTransPvh);
								animator.setDuration(100);
								animator.setInterpolator(new AccelerateInterpolator());
								animator.start();
							}
						}
						else if (currentTextSize < newTextSize) {
							// scale up
							if (scrollView2.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								enterAnimator.setDuration(120);
								enterAnimator.setInterpolator(new LinearInterpolator());
								editText1.setText(this.expression);
								editText2.setText(this.expression);
								enterAnimator.start();
							}
							if (scrollView1.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator = ObjectAnimator.ofPropertyValuesHolder(editText2,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								enterAnimator.setDuration(120);
								enterAnimator.setInterpolator(new LinearInterpolator());
								editText1.setText(this.expression);
								editText2.setText(this.expression);
								enterAnimator.start();
							}
						}
						else if (this.displayLines.intValue() == 1 && this.resultShown == 1 && currentTextSize > newTextSize) {
							if (scrollView2.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator = ObjectAnimator.ofPropertyValuesHolder(editText1,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								editText1.setText(this.expression);
								editText2.setText(this.expression);
								enterAnimator.setDuration(120);
								enterAnimator.setInterpolator(new LinearInterpolator());
								enterAnimator.start();
							}
							else {
								editText1.setText(this.expression);
								editText2.setText(this.expression);
							}
						}
						else if (!(currentTextSize > newTextSize)) {
							if (this.resultShown == 1) {
								float horizontalContraction = 0.9f;
								float horizontalTranslationX1 = computeLeftOffset(0.9f);
								PropertyValuesHolder horizScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_X, horizontalContraction, 1f);
								PropertyValuesHolder vertScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f);
								PropertyValuesHolder horizontalTransPvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0);
								editText1.setText(this.expression);
								editText2.setText(this.expression);
								if (scrollView2.getVisibility() == View.VISIBLE) {
									ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText1,
											horizScalePvh, vertScalePvh, horizontalTransPvh);
									animator.setDuration(100);
									animator.setInterpolator(new AccelerateInterpolator());
									animator.start();
								}
								else if (scrollView1.getVisibility() == View.VISIBLE) {
									ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText2,
											horizScalePvh, vertScalePvh, horizontalTransPvh);
									animator.setDuration(100);
									animator.setInterpolator(new AccelerateInterpolator());
									animator.start();
								}
							}
							else {
								editText1.setText(this.expression);
								editText2.setText(this.expression);
							}
						}
						else {
							// scale down
							cursorSetByListener = true;
							if (scrollView2.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator2 = ObjectAnimator.ofPropertyValuesHolder(editText1,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								// spannableString holds no spans on this path, and onAnimationEnd
								// replaces it with expression.
								if (historyEntryPicked) {
									historyEntryPicked = false;
									editText1.setText(spannableString);
									editText2.setText(spannableString);
								}
								if (this.layoutPending) {
									layoutPending = false;
									editText1.setText(spannableString);
									editText2.setText(spannableString);
								}
								enterAnimator2.setDuration(120);
								enterAnimator2.setInterpolator(new LinearInterpolator());
								enterAnimator2.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationEnd(Animator animation) {
										// Reads expression when the animation ends, not when it
										// starts, so edits made in the meantime show up.
										editText1.setText(MainActivity.this.expression);
										editText2.setText(MainActivity.this.expression);
										if (MainActivity.getCursorIndex(MainActivity.this) == -1) {
											if (scrollView2.getDescendantFocusability() != ViewGroup.FOCUS_BEFORE_DESCENDANTS) {
												scrollView2.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
											}
											if (!scrollView2.isFocusable()) {
												scrollView2.setFocusable(true);
											}
											if (!scrollView2.isFocusableInTouchMode()) {
												scrollView2.setFocusableInTouchMode(true);
											}
											scrollView2.post(new Runnable() {
												@Override
												public void run() {
													scrollView2.fullScroll(View.FOCUS_RIGHT);
												}
											});
											if (editText1.isCursorVisible()) {
												editText1.setCursorVisible(false);
											}
											editText1.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
										else if (MainActivity.getCursorPosition(MainActivity.this) >= 0
												&& MainActivity.getCursorPosition(MainActivity.this) < finalInput.length()) {
											if (!editText1.hasFocus()) {
												editText1.requestFocus();
											}
											if (!editText1.isCursorVisible()) {
												editText1.setCursorVisible(true);
											}
											if (MainActivity.getCursorPosition(MainActivity.this) > editText1.getText().length()) {
												MainActivity.setCursorPosition(MainActivity.this, editText1.getText().length());
												MainActivity.setCursorIndex(MainActivity.this, -1);
												MainActivity.setCursorOffset(MainActivity.this, -1);
												MainActivity.setDisplayTapped(MainActivity.this, false);
											}
											editText1.setSelection(MainActivity.getCursorPosition(MainActivity.this));
										}
										else {
											MainActivity.setCursorIndex(MainActivity.this, -1);
											MainActivity.setCursorOffset(MainActivity.this, -1);
											if (editText1.isCursorVisible()) {
												editText1.setCursorVisible(false);
											}
											editText1.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
									}

									@Override
									public void onAnimationCancel(Animator animation) {}

									@Override
									public void onAnimationRepeat(Animator animation) {}

									@Override
									public void onAnimationStart(Animator animation) {}
								});
								enterAnimator2.start();
							}
							if (scrollView1.getVisibility() == View.VISIBLE) {
								float scale = currentTextSize / newTextSize;
								float horizontalTranslationX1 = computeLeftOffset(scale);
								ObjectAnimator enterAnimator2 = ObjectAnimator.ofPropertyValuesHolder(editText2,
										PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
										PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f),
										PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0));
								enterAnimator2.setDuration(120);
								enterAnimator2.setInterpolator(new LinearInterpolator());
								enterAnimator2.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationEnd(Animator animation) {
										editText1.setText(MainActivity.this.expression);
										editText2.setText(MainActivity.this.expression);
										if (MainActivity.getCursorIndex(MainActivity.this) == -1) {
											scrollView1.post(new Runnable() {
												@Override
												public void run() {
													scrollView1.fullScroll(View.FOCUS_DOWN);
												}
											});
											if (editText2.isCursorVisible()) {
												editText2.setCursorVisible(false);
											}
											editText2.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
										else if (MainActivity.getCursorPosition(MainActivity.this) >= 0
												&& MainActivity.getCursorPosition(MainActivity.this) < finalInput.length()) {
											if (!editText2.hasFocus()) {
												editText2.requestFocus();
											}
											if (!editText2.isCursorVisible()) {
												editText2.setCursorVisible(true);
											}
											if (MainActivity.getCursorPosition(MainActivity.this) > editText2.getText().length()) {
												MainActivity.setCursorPosition(MainActivity.this, editText2.getText().length());
												MainActivity.setCursorIndex(MainActivity.this, -1);
												MainActivity.setCursorOffset(MainActivity.this, -1);
												MainActivity.setDisplayTapped(MainActivity.this, false);
											}
											editText2.setSelection(MainActivity.getCursorPosition(MainActivity.this));
										}
										else {
											MainActivity.setCursorIndex(MainActivity.this, -1);
											MainActivity.setCursorOffset(MainActivity.this, -1);
											if (editText2.isCursorVisible()) {
												editText2.setCursorVisible(false);
											}
											editText2.clearFocus();
											MainActivity.setDisplayTapped(MainActivity.this, false);
										}
									}

									@Override
									public void onAnimationCancel(Animator animation) {}

									@Override
									public void onAnimationRepeat(Animator animation) {}

									@Override
									public void onAnimationStart(Animator animation) {}
								});
								enterAnimator2.start();
							}
						}
					}
					catch (Exception ex) {
						editText1.setText("");
						editText2.setText("");
						editText1.setTextSize(newTextSize);
						editText2.setTextSize(newTextSize);
						editText1.setText(this.expression);
						editText2.setText(this.expression);
					}
					this.currentTextSize = newTextSize;
				}
				else {
					if (this.animationsEnabled.intValue() == 0) {
						editText1.setText(this.expression);
						editText2.setText(this.expression);
					}
					else if (this.resultShown == 1) {
						// A failed animation still leaves the expression shown.
						try {
							float horizontalTranslationX1 = computeLeftOffset(0.9f);
							PropertyValuesHolder horizScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1f);
							PropertyValuesHolder vertScalePvh = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f);
							PropertyValuesHolder horizontalTransPvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalTranslationX1, 0);
							editText1.setText(this.expression);
							ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(editText1,
									horizScalePvh, vertScalePvh, horizontalTransPvh);
							animator.setDuration(100);
							animator.setInterpolator(new AccelerateInterpolator());
							animator.start();
						}
						catch (Exception ex) {
							editText1.setText("");
							editText1.setText(this.expression);
						}
					}
					else {
						editText1.setText(this.expression);
					}
				}
			}

			// Restores the cursor only when no animation listener will do it.
			if (!cursorSetByListener) {
				// cursorIndex -1 means no edit position. The view scrolls to the end and the
				// cursor is hidden.
				if (this.cursorIndex == -1) {
					if (scrollView2.getVisibility() == View.VISIBLE) {
						editText1.clearFocus();
						if (scrollView2.getDescendantFocusability() != ViewGroup.FOCUS_BEFORE_DESCENDANTS) {
							scrollView2.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
						}
						if (!scrollView2.isFocusable()) {
							scrollView2.setFocusable(true);
						}
						if (!scrollView2.isFocusableInTouchMode()) {
							scrollView2.setFocusableInTouchMode(true);
						}
						scrollView2.post(new Runnable() {
							@Override
							public void run() {
								scrollView2.fullScroll(View.FOCUS_RIGHT);
							}
						});
						if (editText1.isCursorVisible()) {
							editText1.setCursorVisible(false);
						}
					}
					else if (scrollView1.getVisibility() == View.VISIBLE) {
						scrollView1.post(new Runnable() {
							@Override
							public void run() {
								scrollView1.fullScroll(View.FOCUS_DOWN);
							}
						});
						if (editText2.isCursorVisible()) {
							editText2.setCursorVisible(false);
						}
						editText2.clearFocus();
					}

					displayTapped = false;
					// Leaves early so that the range checks below never run with a -1 index.
					return;
				}
				if (cursorPosition >= 0 && cursorPosition < finalInput.length()) {
					if (scrollView2.getVisibility() == View.VISIBLE) {
						if (!editText1.hasFocus()) {
							editText1.requestFocus();
						}
						if (!editText1.isCursorVisible()) {
							editText1.setCursorVisible(true);
						}
						// Clamps to the text shown and drops the edit position, since setSelection
						// cannot go past the end.
						if (cursorPosition > editText1.getText().length()) {
							cursorPosition = editText1.getText().length();
							cursorIndex = -1;
							cursorOffset = -1;
							displayTapped = false;
						}
						editText1.setSelection(cursorPosition);
					}
					else if (scrollView1.getVisibility() == View.VISIBLE) {
						if (!editText2.hasFocus()) {
							editText2.requestFocus();
						}
						if (!editText2.isCursorVisible()) {
							editText2.setCursorVisible(true);
						}
						if (cursorPosition > editText2.getText().length()) {
							cursorPosition = editText2.getText().length();
							cursorIndex = -1;
							cursorOffset = -1;
							displayTapped = false;
						}
						editText2.setSelection(cursorPosition);
					}
				}
				else {
					//return the edit positions to their default values
					cursorIndex = -1;
					cursorOffset = -1;
					if (scrollView2.getVisibility() == View.VISIBLE) {
						if (editText1.isCursorVisible()) {
							editText1.setCursorVisible(false);
						}
						editText1.clearFocus();
					}
					else if (scrollView1.getVisibility() == View.VISIBLE) {
						if (editText2.isCursorVisible()) {
							editText2.setCursorVisible(false);
						}
						editText2.clearFocus();
					}
					displayTapped = false;
				}
			}
		}
		else {
			// An empty expression is stored back as "0". No spans, animation or cursor handling
			// run for it.
			this.expression = "0";
			editText1.setText("0");
			editText2.setText(this.expression);
		}
	}

    /**
     * Formats value for display in text box.
     * 
     * @param value
     *            The string value to format. 
     * @param showCommas
     * 			   1 strips the thousands separators, 2 swaps the separators when the
     * 			   decimal separator is a comma.
     *        
     * @return  Formated value for display in text box.
     */
    public String formatDisplay(String value, int showCommas)
    {
    	Double valueDbl;
    	Integer mantissa;
    	try
        {
        	numberFormat.setMaximumFractionDigits(80);
        	Integer maxDigits = 15;
        	if(decimalPlaces == 0)
        	   maxDigits = 15;
        	else
        	   maxDigits = decimalPlaces;
         
        	decimalFormat.setMaximumFractionDigits(maxDigits);
        	
        	// Empty values and values starting with E are not parsed, so they pass through
        	// unformatted.
        	if(!value.equals("") && !value.toUpperCase().startsWith("E"))
        	{
        		valueDbl = parseValue(value);
        		if(Double.toString(valueDbl).toUpperCase().contains("E"))
        		{
        			// exponent of the scientific notation
        			mantissa = Integer.valueOf(Double.toString(valueDbl).substring(Double.toString(valueDbl).indexOf("E") + 1));
        			// Exponents from -4 to 14 are written out in full, so 1.5E10 shows as plain
        			// digits; outside that range the scientific form stays, e.g. 1.0E20 remains
        			// "1.0E20".
        			if(mantissa <= 14 && mantissa >= -4)
        				value = decimalFormat.format(valueDbl);
        			else
        			{
        				value = Double.toString((double)valueDbl);
        				value = truncateMantissa(value);
        			}
        		}
        		else
        			value = decimalFormat.format(valueDbl);
        	}
        	
        	// The noise check runs only with the default 15 digits, not a user-chosen count.
        	if(value.contains(".") && !value.toUpperCase().contains("E") && maxDigits == 15)
        	{
        		try
    	        {
        			String fractionPart = value.substring(value.indexOf(".") + 1);
        			
        			// Fifteen fraction digits starting with fourteen zeros or nines are taken as
        			// rounding noise. For "2.000000000000001", reformatting at 14 digits rounds
        			// the last digit away.
        			if(fractionPart.length() == 15 && (fractionPart.substring(0, 14).equals("00000000000000") || fractionPart.substring(0, 14).equals("99999999999999")))
        			{
        				decimalFormat.setMaximumFractionDigits(14);
            			value = decimalFormat.format(parseValue(value));
        			}
    	        }
    	        catch(Exception ex)
    	        {
    	        	ex.printStackTrace();
    	        }
        	}      	
        	
        	if(showCommas == 1)
        	{
        		if(!value.equals(""))
        			value = value.replace(",", "");
        	}
        	else if(showCommas == 2)
        	{
        		if(!value.equals(""))
        			if(decimalSeparator.equals(","))
	        		{
	        			// "&" holds the dots while commas become dots, so the two swaps don't
	        			// collide: "1,234.5" becomes "1.234,5".
	        			value = value.replace(".", "&");
	        			value = value.replace(",", ".");
	        			value = value.replace("&", decimalSeparator);
	        		}
        	}
        }
        catch(Exception ex)
        {
        	// On any failure, the value is returned as far as it was formatted.
        	ex.printStackTrace();
        }

        return value;
    }
    
    /**
     * Inserts result of the evaluation into evalTokens.
     * 
     * @param position
     *            The position of result in evalTokens.
     * @param result
     *            The result to insert into evalTokens.
     */

    public void insertResult(int position, String result)
    {
    	Double resultNum = 0.0;
    	
    	if (!result.equals(""))
        	resultNum = parseValue(result);
    	
    	// A NaN or infinite result replaces the whole evalTokens with a single error token. An empty
    	// result counts as 0.0 and is inserted at position.
    	if (Double.isNaN(resultNum))
    	{
    		evalTokens.clear();
    		evalTokens.add(new Token(getString(R.string.errRsltUn), 'E'));
        }
        else
        {
        	if (Double.isInfinite(resultNum))
        	{
        		evalTokens.clear();
        		evalTokens.add(new Token(getString(R.string.errRsltInf), 'E'));
        	}
        	else
        	{
        		evalTokens.add(position, new Token(result, 'S'));            		
        	}
        }
    }

    /**
     * Shortens the fraction of a value in scientific notation to at most 12 digits.
     * 
     * @param sourceValue
     *            The value to shorten.
     * @return  The shortened value.
     */
  
    public String truncateMantissa(String sourceValue)
    {
    	
    	try
        {
	    	if(sourceValue.toUpperCase().contains("E") && sourceValue.toUpperCase().contains("."))
	    	{
	    		String preFirsPart = sourceValue.substring(sourceValue.indexOf(".") + 1, sourceValue.toUpperCase().indexOf("E"));
	    		if(preFirsPart.length() > 12)
	    		{
	    			// Keeps 12 digits after the dot and the exponent: "1.2345678901234567E20"
	    			// becomes "1.234567890123E20".
	    			sourceValue = sourceValue.substring(0, sourceValue.indexOf(".") + 13) + sourceValue.substring(sourceValue.toUpperCase().indexOf("E"));
	    		}
	    	}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    	return sourceValue;
    }    
}
