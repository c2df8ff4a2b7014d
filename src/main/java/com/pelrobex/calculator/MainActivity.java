package com.pelrobex.calculator;

import ads.AdManager;

import calc.display.AdController;
import calc.display.Token;
import callbacks.CalculatorCallbacks;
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
import com.android.billingclient.api.a_2;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity implements CalculatorCallbacks{

    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private RewardedAd rewardedAd;
    private a_2 billingClient;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private AdManager adManager;

    // expression tokens, typed 'S' (number), 'F' (function), 'O' (operator), 'P' (parenthesis) or 'C'
    public ArrayList<Token> tokens;
    public ArrayList<Spannable> history,history2;
    public int displayMode;

    public String expression ="",displayText ="",displayValue ="";
    public int resultShown=0;

    public NumberFormat numberFormat= NumberFormat.getInstance(Locale.US);
    /**
     * The cast does not copy: decimalFormat and numberFormat are one object, so pattern changes
     * through either show in both.
     */
    public DecimalFormat decimalFormat= (DecimalFormat) numberFormat;
    public Integer decimalPlaces2;
    // switched between 1 and 2 when the screen orientation changes
    public int layoutMode=1;
    public Boolean adsEnabled =false;
    public int actionCounter=0, adSettingsCounter=0, adThemesCounter=0, adCounter =0, closeParenCount=0;
    public Spannable displayText2;

    public String encodedExpression="",inputBufferStr="";
    private String blankText=" ";
    public String currentOperator="",groupSeparator=",",decimalSeparator= ".";

    /**
     * -1 means no cursor. insertOperand treats cursorIndex -1 as appending at the end of the
     * token.
     */
    private int cursorIndex=-1, cursorOffset=-1, cursorPosition=-1;

    public Integer  angleMode=0, exponentMode=0,activeFieldId=1,angleUnit=1;

    public int buttonCount=0, hasSpans=0, calcStyle=0;

    public Integer decimalPlaces=0, animationStep=0;
    public Dialog activeDialog=null;

    public Integer tutorialShowed=0;
    public Boolean adInitialized=false;
    public float currentTextSize=0;

    private boolean isDegrees = false;
    private boolean pendingUpdate = false;
    private boolean hasUserInput = true;

    private String buttonLabel1="MR",buttonLabel2="M+",buttonLabel3="(",
            buttonLabel4=")",buttonLabel5="RAD",buttonLabel6="MC",buttonLabel7="M-",buttonLabel8="%",
            buttonLabel9="XY",buttonLabel10="X2",buttonLabel11="RAD3",
            buttonLabel12="1/X",buttonLabel13="X!",buttonLabel14="LN",
            log10Label="LOG10",buttonLabel16="X3",buttonLabel17="10X",
            piLabel="PI",buttonLabel19="e",buttonLabel20="DEGRAD";
    public final String displayKey="disp", displayMemoryKey="dispMem", equalPressedKey="equalPressed", interstitialShowedKey="adInterstitialShowed", interstitialHistoryCounterKey="adInterstitialCounterHistory", interstitialSettingsCounterKey="adInterstitialCounterSettings", interstitialThemesCounterKey="adInterstitialCounterThemes", transitionKey="startTransition", degradDisplayKey="dispDEGRAD", interResultDisplayKey="dispInterResult", encodedExpressionKey="encodedExpression"
            , memValueKey="memValue", numberFormatPrefKey="prefNumberFormat",
            errorFormatPrefKey="prefErrorFormat", displayLinesPrefKey="prefDisplayLines",
            animationsPrefKey="prefAnimations", interstitialCounterKey="adInterstitialCounter";
    public final String oldDbSqlValueKey="oldDbSQLValue";
    private boolean adsRemovedFlag =false;
    public AdController adController = new AdController(this);
    Integer zeroValue=0;
    String noAdsKey="calc_freeofads";
    String pendingText="";
    public final String resultInterKey="resultInter";
    public Integer lastDisplayLines=1;
    public Integer sensorEnabledState=1;
    private float shakeLastX =0, shakeLastY =0, shakeLastZ =0;
    private int precision=0;

    private int samplesSinceShake=0;
    public final String shakeLastXKey="shakeLastX",shakeLastYKey="shakeLastY",
            shakeLastZKey="shakeLastZ",shakeRefreshCountKey="shakeRefreshCount",shakeGapBetweenShakesKey="shakeGapBetweenShakes";

    private boolean firstRun = true;
    private boolean restarted = false;
    private final AtomicBoolean initializeCalled = new AtomicBoolean(false);
    int orientation = 0;

    // tracks orientation changes once the display fields are laid out
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                EditText display = (EditText) findViewById(2131362459);
                EditText display2 = (EditText) findViewById(2131362460);
                ViewTreeObserver observer = display.getViewTreeObserver();
                ViewTreeObserver observer2 = display2.getViewTreeObserver();
                // layoutMode flips only when it disagrees with the current orientation, so
                // repeated passes in the same orientation leave it alone.
                if (layoutMode == 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutMode = 2;
                } else if (layoutMode == 2 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutMode = 1;
                }
                // Removing itself from both observers makes this run once per registration rather
                // than on every layout pass.
                observer.removeOnGlobalLayoutListener(this);
                observer2.removeOnGlobalLayoutListener(this);
                adjustDisplayLayout();
                refreshDisplay(false);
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
                    handleAcceleration(values[0], values[1], values[2]);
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
                        int temp=findMatchingParen(i+1);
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

                    temp=formatDisplay(tokens.get(i).text, 0);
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
                        // "-0". A trailing point on either half is dropped: "3.5" split after "3."
                        // gives "3" and "5".
                        if(str0.equals(".")){
                            str0="0";
                        }
                        else if(str0.equals("-.")){
                            str0="-0";
                        }
                        if(str0.endsWith(".")){
                            str0=str0.substring(0,str0.length()-1);
                        }
                        if(str1.endsWith(".")){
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

}
