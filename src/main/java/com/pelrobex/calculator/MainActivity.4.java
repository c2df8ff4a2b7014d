package com.pelrobex.calculator;

import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import com.android.billingclient.api.a_2;
import com.google.android.gms.ads.nativead.NativeAd;

	/**
	 * Activity behind the calculator screen. The parts here apply theme colours and load saved
	 * settings onto views looked up by raw resource id. The suppressed warnings cover the
	 * deprecated getColor(int), getDrawable(int) and PreferenceManager calls and the ResourceType
	 * lint raised by passing plain integers as ids.
	 */
	@SuppressWarnings({"deprecation", "ResourceType"})
public class MainActivity extends Activity implements CalculatorCallbacks{
	private String adUnitName;
	// Parsed from the "displayLines" preference, default 3. In loadPreferences, 1 shows the
	// single-line horizontal display and any other value shows the multi-line one.
	public Integer activeFieldId;
	// loadPreferences applies the custom button labels and the display-line choice only when this
	// is 1.
	public int adMode;
	public Integer tutorialShowed;
	// Parsed from "settingsFont". 0 selects one font pair and any other value selects the other.
	public Integer maxDigits;
	// Parsed from "settingsSound". Audio is set up only when this is 1.
	public Integer indicatorSoundId;
	// Parsed from "vibrationonoff", default 1. The vibrator is set up only when this is 1.
	public Integer lastDisplayLines;
	public Integer numberFormat;
	public Integer errorFormat;
	// Parsed from the "animationsonoff" preference, default 1.
	public Integer angleUnit;
    public Integer decimalPlaces2;
	Integer hasNoAds;
    // After loadPreferences these two are always opposite characters, "," and ".", in one order or
    // the other.
    public String groupSeparator;
    public String decimalSeparator;
	private String buttonLabel1;
	private String buttonLabel2;
	private String buttonLabel3;
	private String buttonLabel4;
	private String billingToken;
	private String billingSku;
	private String buttonLabel7;
	private String buttonLabel8;
	private String buttonLabel9;
	private String buttonLabel10;
	private String buttonLabel11;
	private String buttonLabel12;
	private String buttonLabel13;
	private String buttonLabel14;
	private String log10Label;
	private String buttonLabel16;
	private String buttonLabel17;
	private String piLabel;
	private String buttonLabel20;
	
	private NativeAd nativeAd;
	
	private a_2 billingClient;	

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
            findViewById(2131362459).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(2131362460).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(2131362461).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(2131362466).setBackgroundColor(getResources().getColor(bgMain));
            findViewById(2131362480).setBackgroundColor(getResources().getColor(bgMain));
    
            // This block expects one layout. If any view is missing, the NullPointerException
            // moves to the alternate ids. Colours already set in this block before the missing
            // view are not undone.
            try {
                findViewById(2131362116).setBackgroundColor(getResources().getColor(bgContainer));
                findViewById(2131362250).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131362251).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131361883).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131361890).setBackgroundColor(getResources().getColor(bgMain));
    
            } catch (NullPointerException e) {
                // Views missing in this layout: use the alternate view ids
                findViewById(2131362117).setBackgroundColor(getResources().getColor(bgContainer));
                findViewById(2131362255).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131362254).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131362255).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131361901).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131361883).setBackgroundColor(getResources().getColor(bgPanel));
                findViewById(2131361891).setBackgroundColor(getResources().getColor(bgMain));
            }
    
            // --- INPUT FIELDS ---
            ((EditText) findViewById(2131362459)).setTextColor(getResources().getColor(displayColor));
            ((EditText) findViewById(2131362460)).setTextColor(getResources().getColor(displayColor));
            ((TextView) findViewById(2131362461)).setTextColor(getResources().getColor(displayColor));
            ((TextView) findViewById(2131362466)).setTextColor(getResources().getColor(displayColor));
            findViewById(2131362472).setBackgroundColor(getResources().getColor(displayColor));
            ((TextView) findViewById(2131362480)).setTextColor(getResources().getColor(displayColor));
    
            // --- BUTTONS TEXT ---
            ((Button) findViewById(2131361794)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361798)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361799)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361800)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361801)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361802)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361803)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361804)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131362069)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361793)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361855)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361813)).setTextColor(getResources().getColor(numColor));
            ((Button) findViewById(2131361812)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(2131361844)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(2131361854)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(2131361843)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(2131362072)).setTextColor(getResources().getColor(operatorColor));
            ((Button) findViewById(2131362091)).setTextColor(getResources().getColor(greenTextColor));
            ((Button) findViewById(2131361823)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361832)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361829)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361826)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361851)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361856)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361845)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361869)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362088)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361817)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361863)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362070)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362086)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361875)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361872)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361795)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361820)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361865)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361805)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361867)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361864)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362071)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362087)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361866)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361806)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361868)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361857)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361807)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362082)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131362079)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361848)).setTextColor(getResources().getColor(functionTextColor));
            ((Button) findViewById(2131361814)).setTextColor(getResources().getColor(functionTextColor));
    
            // --- IMAGE BUTTON ICON ---
            try {
                ((ImageButton) findViewById(2131361810)).setImageDrawable(
                    getResources().getDrawable(backdropId)
                );
            } catch (Exception e) {
                // A failed icon lookup is only logged, so the button styling below still runs.
                e.printStackTrace();
            }
    
            // --- NUMBER BUTTON BACKGROUNDS ---
            ((Button) findViewById(2131361803)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361804)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131362069)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361800)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361801)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361802)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361794)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361798)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361799)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361855)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361793)).setBackgroundResource(numberButtonBg);
            ((Button) findViewById(2131361813)).setBackgroundResource(numberButtonBg);
    
            // Id 2131362255 is also one of the alternate views coloured in the catch above. Its
            // presence is used below as the test for which layout is active.
            findViewById(2131362400).setBackgroundColor(getResources().getColor(bgPanel));
            // Which layout is shown decides how the four memory-row buttons are styled
            View gridTest = findViewById(2131362255);
    
            // Without that view, the four memory-row buttons take the function background. With
            // it, they are restyled at the end of the method instead.
            if (gridTest == null) {
                ((Button) findViewById(2131361832)).setBackgroundResource(functionButtonBg);
                ((Button) findViewById(2131361823)).setBackgroundResource(functionButtonBg);
                ((Button) findViewById(2131361829)).setBackgroundResource(functionButtonBg);
                ((Button) findViewById(2131361826)).setBackgroundResource(functionButtonBg);
            }
    
            // --- FUNCTION BUTTON BACKGROUNDS ---
            ((Button) findViewById(2131361856)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361851)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361857)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361845)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361869)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361872)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362088)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361795)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362082)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362079)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361875)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361814)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361817)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361820)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361807)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361848)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361863)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361865)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362070)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361805)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362086)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361867)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361864)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361866)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362071)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361806)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131362087)).setBackgroundResource(functionButtonBg);
            ((Button) findViewById(2131361868)).setBackgroundResource(functionButtonBg);
    
            // --- SPECIAL BUTTONS ---
            ((Button) findViewById(2131361812)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(2131361844)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(2131361843)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(2131361854)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(2131362072)).setBackgroundResource(specialButtonBg);
            ((Button) findViewById(2131362091)).setBackgroundResource(specialButtonBg);
    
            ((ImageButton) findViewById(2131361810)).setBackgroundResource(specialButtonBg);
            ((ImageButton) findViewById(2131362075)).setBackgroundResource(specialButtonBg);
            ((ImageButton) findViewById(2131362073)).setBackgroundResource(specialButtonBg);
    
            // This block must run after the text-colour block above. It overwrites the function
            // text colour of these four buttons with the operator colour, and moving it earlier
            // would let the function colour win.
            if (gridTest != null) {
                ((Button) findViewById(2131361832)).setBackgroundResource(specialButtonBg);
                ((Button) findViewById(2131361823)).setBackgroundResource(specialButtonBg);
                ((Button) findViewById(2131361829)).setBackgroundResource(specialButtonBg);
                ((Button) findViewById(2131361826)).setBackgroundResource(specialButtonBg);
    
                ((Button) findViewById(2131361823)).setTextColor(getResources().getColor(operatorColor));
                ((Button) findViewById(2131361832)).setTextColor(getResources().getColor(operatorColor));
                ((Button) findViewById(2131361829)).setTextColor(getResources().getColor(operatorColor));
                ((Button) findViewById(2131361826)).setTextColor(getResources().getColor(operatorColor));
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
		decimalPlaces2		 = Integer.valueOf(sharedPrefs.getString("decimalNumber","0"));
		activeFieldId		 = Integer.valueOf(sharedPrefs.getString("displayLines","3"));
		angleUnit			 = Integer.valueOf(sharedPrefs.getString("animationsonoff","1"));	
		numberFormat		 = Integer.valueOf(sharedPrefs.getString("numberFormat","0"));
		
		// Only 1 switches to the "." grouping and "," decimal style. Any other value, including
		// the default 0, keeps "," and ".". Example: one thousand two hundred thirty-four and a
		// half shows as 1.234,5 with 1 and as 1,234.5 otherwise.
		if(numberFormat == 1){
			groupSeparator = ".";
			decimalSeparator = ",";
		} else {
			groupSeparator = ",";
			decimalSeparator = ".";
		}
		
        // Both branches above assign a one-character separator, so the button at this id always
        // gets the current decimal separator as its label.
        if(!decimalSeparator.equals("")){
        	Button mdDivide = (Button)this.findViewById(2131361813);
        	mdDivide.setText(decimalSeparator);
        }
		
		// Each label string goes through getButtonLabel further down. billingToken, billingSku and
		// adUnitName hold label preferences here just like the buttonLabel fields. The default is
		// used when a key was never stored.
		buttonLabel1		 = sharedPrefs.getString("boMemRecallST","MemRecall"); 
		buttonLabel2		 = sharedPrefs.getString("boMemPlusST","MemPlus"); 
		buttonLabel3		 = sharedPrefs.getString("boPOpenedST","POpened"); 
		buttonLabel4		 = sharedPrefs.getString("boPClosedST","PClosed"); 
		billingToken		 = sharedPrefs.getString("boRADST","RAD"); 
		billingSku		 	 = sharedPrefs.getString("boMemClearST","MemClear"); 
		buttonLabel7		 = sharedPrefs.getString("boMemMinusST","MemMinus"); 
		buttonLabel8		 = sharedPrefs.getString("boPercentageST","Percentage"); 
		buttonLabel9		 = sharedPrefs.getString("boXYST","XY"); 
		buttonLabel10		 = sharedPrefs.getString("boX2ST","X2"); 
		buttonLabel11		 = sharedPrefs.getString("boRAD3ST","RAD3");
		buttonLabel12		 = sharedPrefs.getString("boOnePerXST","OnePerX"); 
		buttonLabel13		 = sharedPrefs.getString("boXfactST","Xfact"); 
		buttonLabel14		 = sharedPrefs.getString("boLnST","LN");
		log10Label		 = sharedPrefs.getString("boLog10ST","LOG10");
		buttonLabel16		 = sharedPrefs.getString("boX3ST","X3"); 
		buttonLabel17		 = sharedPrefs.getString("bo10xST","10X"); 
		piLabel		 = sharedPrefs.getString("boPIST","PI"); 
		adUnitName		 = sharedPrefs.getString("boEST","E"); 
		buttonLabel20		 = sharedPrefs.getString("boDEGRADST","DEGRAD");
		
		// Labels are paired with buttons by position. The first string read above goes to the
		// first button, and so on. Reordering either list changes which button shows which label.
		// When adMode is not 1, the strings are read but not displayed.
		if(this.adMode == 1){
			Button key2nd = (Button)this.findViewById(2131361832);
			Button keyPm = (Button)this.findViewById(2131361829);
			Button keyOpen = (Button)this.findViewById(2131362082);
			Button keyClose = (Button)this.findViewById(2131362079);
			Button keyEq = (Button)this.findViewById(2131361856);
			Button keyLog = (Button)this.findViewById(2131361823);
			Button keyLn = (Button)this.findViewById(2131361826);
			Button keyMod = (Button)this.findViewById(2131361851);
			Button keyAnd = (Button)this.findViewById(2131362088);
			Button keyFloor = (Button)this.findViewById(2131361869);
			Button keyCeil = (Button)this.findViewById(2131361857);
			Button keyXy = (Button)this.findViewById(2131361845);
			Button keyHyp = (Button)this.findViewById(2131361875);
			Button keySinh = (Button)this.findViewById(2131361817);
			Button keyAsinh = (Button)this.findViewById(2131361820);
			Button keyW = (Button)this.findViewById(2131361872);
			Button keyMin = (Button)this.findViewById(2131361795);
			Button keyE = (Button)this.findViewById(2131361848);
			Button keySt = (Button)this.findViewById(2131361814);
			Button keyF = (Button)this.findViewById(2131361807);
			key2nd.setText(getButtonLabel(buttonLabel1));
			keyPm.setText(getButtonLabel(buttonLabel2));
			keyOpen.setText(getButtonLabel(buttonLabel3));
			keyClose.setText(getButtonLabel(buttonLabel4));
			keyEq.setText(getButtonLabel(billingToken));
			keyLog.setText(getButtonLabel(billingSku));
			keyLn.setText(getButtonLabel(buttonLabel7));
			keyMod.setText(getButtonLabel(buttonLabel8));
			keyAnd.setText(getButtonLabel(buttonLabel9));
			keyFloor.setText(getButtonLabel(buttonLabel10));
			keyCeil.setText(getButtonLabel(buttonLabel11));
			keyXy.setText(getButtonLabel(buttonLabel12));
			keyHyp.setText(getButtonLabel(buttonLabel13));
			keySinh.setText(getButtonLabel(buttonLabel14));
			keyAsinh.setText(getButtonLabel(log10Label));
			keyW.setText(getButtonLabel(buttonLabel16));
			keyMin.setText(getButtonLabel(buttonLabel17));
			keyE.setText(getButtonLabel(piLabel));
			keySt.setText(getButtonLabel(adUnitName));
			keyF.setText(getButtonLabel(buttonLabel20));
		}
		
		// Exactly one of the two display scrollers is visible afterwards. activeFieldId 1 gives
		// the horizontal one. Any other value, including the default 3, gives the vertical one.
		if(this.adMode == 1){
			if(activeFieldId == 1){
				ScrollView	multiLineScrollView = (ScrollView)MainActivity.this.findViewById(2131362395);
				HorizontalScrollView singleLineScrollView = (HorizontalScrollView)MainActivity.this.findViewById(2131362190);
				multiLineScrollView.setVisibility(View.GONE);
				singleLineScrollView.setVisibility(View.VISIBLE);
			}else {
				ScrollView	multiLineScrollView = (ScrollView)MainActivity.this.findViewById(2131362395);
				HorizontalScrollView singleLineScrollView = (HorizontalScrollView)MainActivity.this.findViewById(2131362190);
				singleLineScrollView.setVisibility(View.GONE);
				multiLineScrollView.setVisibility(View.VISIBLE);
			}
		}
		
		
		// There is no "else" branch, so a value other than 1 only skips the setup here.
		indicatorSoundId	 = Integer.valueOf(sharedPrefs.getString("settingsSound","0"));	
		if(indicatorSoundId == 1)
			initAudio();
					
		lastDisplayLines	 = Integer.valueOf(sharedPrefs.getString("vibrationonoff","1"));	
		if(lastDisplayLines == 1)
			initVibrator();
		
		// The two branches share one font resource. It is the regular face when the value is 0 and
		// the light face otherwise.
		maxDigits		 	= Integer.valueOf(sharedPrefs.getString("settingsFont","0"));
		errorFormat			= Integer.valueOf(sharedPrefs.getString("errorFormat","0"));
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
			this.setDegradButtonText(getResources().getText(2131689520));
		}else if(degradString.equals("DEG")){
			this.setDegradButtonText(getResources().getText(2131689524));
		}else if(degradString.equals("RAD")){
			// A stored value other than "0", "DEG" or "RAD" leaves the button text unchanged.
			this.setDegradButtonText(getResources().getText(2131689520));
		}
		
		// This inner try keeps a font or view failure from skipping applyPreferences(true). It
		// only logs the exception, so fonts applied before the failure stay applied.
		try{
			Typeface comfortaaLight = null;
			Typeface comfortaa = null;
			
			if(maxDigits == 0){
				comfortaaLight = ResourcesCompat.getFont(getApplicationContext(), 2131296258);
				comfortaa = ResourcesCompat.getFont(getApplicationContext(), 2131296257);
			}else{
				comfortaaLight = ResourcesCompat.getFont(getApplicationContext(), 2131296257);
				comfortaa = ResourcesCompat.getFont(getApplicationContext(), 2131296256);
			}
			
			// The two top display fields get the light face. The other display views and all
			// buttons get the regular face.
			TextView disp3 = (TextView)findViewById(2131362459);
			disp3.setTypeface(comfortaaLight);
			TextView disp1 = (TextView)findViewById(2131362460);
			disp1.setTypeface(comfortaaLight);
			
			TextView disp2 = (TextView)findViewById(2131362461); 	
			disp2.setTypeface(comfortaa);
			TextView disp4 = (TextView)findViewById(2131362466);
			disp4.setTypeface(comfortaa);
			TextView disp5 = (TextView)findViewById(2131362480);
			disp5.setTypeface(comfortaa);
			Button tv0 = (Button)findViewById(2131361794);
			tv0.setTypeface(comfortaa);
			Button tv1 = (Button)findViewById(2131361798);
			tv1.setTypeface(comfortaa);
			Button tv2 = (Button)findViewById(2131361799);
			tv2.setTypeface(comfortaa);
			Button tv3 = (Button)findViewById(2131361800);
			tv3.setTypeface(comfortaa);
			Button tv4 = (Button)findViewById(2131361801);
			tv4.setTypeface(comfortaa);
			Button tv5= (Button)findViewById(2131361802);
			tv5.setTypeface(comfortaa);
			Button tv6 = (Button)findViewById(2131361803);
			tv6.setTypeface(comfortaa);
			Button tv7= (Button)findViewById(2131361804);
			tv7.setTypeface(comfortaa);
			Button tv8 = (Button)findViewById(2131362069);
			tv8.setTypeface(comfortaa);
			Button tv9= (Button)findViewById(2131361793);
			tv9.setTypeface(comfortaa);
			Button tvpm = (Button)findViewById(2131361855);
			tvpm.setTypeface(comfortaa);
			Button tvcl = (Button)findViewById(2131361813);
			tvcl.setTypeface(comfortaa);
			Button tvdv = (Button)findViewById(2131361812);
			tvdv.setTypeface(comfortaa);
			Button tvmu= (Button)findViewById(2131361844);
			tvmu.setTypeface(comfortaa);
			Button tvmi = (Button)findViewById(2131361854);
			tvmi.setTypeface(comfortaa);
			Button tvpl= (Button)findViewById(2131361843);
			tvpl.setTypeface(comfortaa);
			Button tveq = (Button)findViewById(2131362072);
			tveq.setTypeface(comfortaa);
			Button tv2nd = (Button)findViewById(2131361823);
			tv2nd.setTypeface(comfortaa);
			Button tvlog = (Button)findViewById(2131361832);
			tvlog.setTypeface(comfortaa);
			Button tvln = (Button)findViewById(2131361829);
			tvln.setTypeface(comfortaa);
			Button tvpower= (Button)findViewById(2131361826);
			tvpower.setTypeface(comfortaa);
			Button tvmod= (Button)findViewById(2131361851);
			tvmod.setTypeface(comfortaa);
			Button tvand = (Button)findViewById(2131361856);
			tvand.setTypeface(comfortaa);
			Button tvxy = (Button)findViewById(2131361845);
			tvxy.setTypeface(comfortaa);
			Button tvfloor = (Button)findViewById(2131361869);
			tvfloor.setTypeface(comfortaa);
			Button tvceil= (Button)findViewById(2131362088);
			tvceil.setTypeface(comfortaa);
			Button tv1perx = (Button)findViewById(2131361817);
			tv1perx.setTypeface(comfortaa);
			Button tvfrac = (Button)findViewById(2131361863);
			tvfrac.setTypeface(comfortaa);
			Button tvabs = (Button)findViewById(2131362070);
			tvabs.setTypeface(comfortaa);
			Button tvext= (Button)findViewById(2131362086);
			tvext.setTypeface(comfortaa);
			Button tvhyp= (Button)findViewById(2131361875);
			tvhyp.setTypeface(comfortaa);
			Button tvminus= (Button)findViewById(2131361872);
			tvminus.setTypeface(comfortaa);
			Button tvmin= (Button)findViewById(2131361795);
			tvmin.setTypeface(comfortaa);
			Button tvrad = (Button)findViewById(2131361820);
			tvrad.setTypeface(comfortaa);
			Button tvbar = (Button)findViewById(2131361865);
			tvbar.setTypeface(comfortaa);
			Button tvp2 = (Button)findViewById(2131361805);
			tvp2.setTypeface(comfortaa);
			Button tvsin = (Button)findViewById(2131361867);
			tvsin.setTypeface(comfortaa);
			Button tvsinh = (Button)findViewById(2131361866);
			tvsinh.setTypeface(comfortaa);
			Button tvcos = (Button)findViewById(2131361864);
			tvcos.setTypeface(comfortaa);
			Button tvcosh = (Button)findViewById(2131362071);
			tvcosh.setTypeface(comfortaa);
			Button tvp3 = (Button)findViewById(2131361806);
			tvp3.setTypeface(comfortaa);
			Button tvtan = (Button)findViewById(2131362087);
			tvtan.setTypeface(comfortaa);
			Button tvtanh= (Button)findViewById(2131361868);
			tvtanh.setTypeface(comfortaa);
			Button tvnumstat= (Button)findViewById(2131361857);
			tvnumstat.setTypeface(comfortaa);
			Button tvp4 = (Button)findViewById(2131361807);
			tvp4.setTypeface(comfortaa);
			Button tvmrc= (Button)findViewById(2131362082);
			tvmrc.setTypeface(comfortaa);
			Button tvmplus= (Button)findViewById(2131362079);
			tvmplus.setTypeface(comfortaa);
			Button tvexp= (Button)findViewById(2131361848);
			tvexp.setTypeface(comfortaa);
			Button tvbo= (Button)findViewById(2131361814);
			tvbo.setTypeface(comfortaa);
			Button tvequ= (Button)findViewById(2131362091);
			tvequ.setTypeface(comfortaa);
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
}
