package com.pelrobex.calculator;

import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import app.theme.StyleSet;
import calc.display.Token;
import com.android.billingclient.api.BillingClient;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity implements CalculatorCallbacks {

	public String inputText;
	public String displayText = "";
	public Spannable displayText2;
	public String displayValue = "";
	public String expression = "";
	public int adMode;

	public ArrayList history;
	public ArrayList tokens;
	public ArrayList history2;
	public String currentOperator;
	public NumberFormat numberFormat;
	public String groupSeparator;
	public String decimalSeparator;

	private String inputBuffer;
	private int cursorIndex;
	private int cursorOffset;
	private Vibrator vibrator;
	public Dialog activeDialog;
	int activeIndex;

	public Integer calcStyle;
	public float currentTextSize;
	public int resultShown;
	public Boolean adsEnabled;
	public int actionCounter;
	public int adSettingsCounter;
	public int adThemesCounter;
	Integer hasNoAds;
	public Integer exponentMode;
	public Integer activeFieldId;
	public Integer angleMode;
	public Integer angleUnit;

	public int closeParenCount;
	private float shakeLastX, shakeLastY, shakeLastZ;
	private int precision;
	private int samplesSinceShake;

	public String encodedExpression;

	public final String displayKey;
	public final String interstitialAdUnitId;
	public final String bannerAdUnitId;
	public final String animationsPrefKey;
	String currentValue;
	public final String appVersionCode;

	private BillingClient billingClient;
	private final AtomicBoolean adInitStarted;

	//////// Ads and monetization ////////
	private NativeAd nativeAd;
	private boolean adPending;
	public Boolean adInitialized;

	private String adUnitName;
	public int adCounter;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private boolean sensorActive;
	private boolean hasUserInput;
	private boolean pendingRefresh;
	private String buttonLabel17;
	private String buttonLabel1;
	private String buttonLabel9;
	private String buttonLabel11;
	private String buttonLabel12;
	private String buttonLabel14;
	private boolean isDegrees;
	public int animationStep;
	public Integer tutorialShowed;

	/**
	 * Returns a text size for the scientific buttons, trying percentages from 0.54 down to 0.41.
	 * Side effect: the button keeps the last size tried, which can differ from the returned one.
	 */
	public float fitButtonTextSize(Integer num1,Integer num2,float screenWidth) {

		float finalPercent = 0.54F;
		Button sciButton = findViewById(R.id.buttonSci);

		try {

			Rect bounds = new Rect();

			Paint textPaint = new Paint(sciButton.getPaint());

			// Start at 54% and step down one percent at a time until "log0" fits

			finalPercent = 0.54F;

			// Each step sets the size on the real button, then copies its paint so "log0" is
			// measured at that size. Size is finalPercent * num2 / screenWidth - 1, e.g. 0.54 *
			// 1000 / 10 - 1 = 53.
			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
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

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.52F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.51F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.5F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			// This step accepts up to 92%

			finalPercent = 0.49F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 92) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.48F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.47F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.46F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.45F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.44F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.43F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.42F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
			textPaint.set(sciButton.getPaint());

			bounds.setEmpty();
			textPaint.getTextBounds("log0", 0, 4, bounds);

			if (((((float)bounds.width()) / max0) * 100) < 90) {
				return (finalPercent * num2 / screenWidth) - 1F;
			}

			finalPercent = 0.41F;

			sciButton.setTextSize((float) ((((finalPercent * num2) / screenWidth) - 1F)));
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
	public int findMatchingParen2(int index) {

		int openCount = 0;
		int closeCount = 0;

		if (tokens.size() >= 1) {
			for (int i = index; i >= 0; i--) {
				if (((Token) tokens.get(i)).symbol == 'P') {
					if (((Token) tokens.get(i)).text.equals("(")) {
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

			// Banner and review prompt run only when activeIndex is 0.
			if (activeIndex == 0) {
				loadBannerAd();
				checkReviewPrompt();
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

					inputText = "";
					((TextView) findViewById(R.id.displayID)).setText("");
					// Cursor is reset before parsing so the new tokens are not inserted at an old
					// position.
					cursorIndex = -1;
					cursorOffset = -1;
					isDegrees = true;
					parseTokens(newExpression);

					evaluate();

				} catch (Exception e) {
					// A missing extra gives null and fails on equals; the whole state is then
					// cleared.
					e.printStackTrace();
					clearAll();
				}
			}

			if (calcStyle == 1) initAudio();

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

			// Exits at once when ads are off, no native ad is loaded, or adsEnabled is true.
			// Otherwise shows a confirm dialog around the native ad.
			if (hasNoAds == 1) {
				adPending = true;
			} else if (nativeAd == null) {
				adPending = true;
			} else if (adsEnabled) {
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

			View content = findViewById(R.id.displayscroll);
			ViewTreeObserver vto = content.getViewTreeObserver();
			// The same listener is added to both display fields each time the configuration
			// changes.
			vto.addOnGlobalLayoutListener(layoutListener);

			View content2 = findViewById(R.id.displayscroll2);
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
		history = new ArrayList();
		history2 = new ArrayList();

		hasUserInput = true;

		Resources resources = this.getApplicationContext()
				.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// adMode 1 is portrait and 2 is landscape. The guess from pixel size is then overridden by
		// the reported orientation.
		if (metrics.widthPixels > metrics.heightPixels) {
			adMode = 2;
		} else {
			adMode = 1;
		}

		try {
			if (adMode == 1) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					adMode = 2;
				}
			} else if (adMode == 2) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					adMode = 1;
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
		if (tutorialShowed == 1 || (tutorialShowed == 0 && adMode == 2)) {
			requestConsent();
		}

		loadPreferences();

		initBilling();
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
				// The connection is ended only when the client reports ready.
				if (billingClient.isReady()) {
					billingClient.endConnection();
				}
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
		// they hold, e.g. "prefNumberFormat" holds angleMode.
		expression = savedInstanceState.getString("disp");
		displayValue = savedInstanceState.getString("dispMem");
		resultShown = savedInstanceState.getInt("equalPressed");
		adsEnabled = savedInstanceState.getBoolean("adInterstitialShowed");
		actionCounter = savedInstanceState
				.getInt("adInterstitialCounterHistory");
		adSettingsCounter = savedInstanceState
				.getInt("adInterstitialCounterSettings");
		adThemesCounter = savedInstanceState
				.getInt("adInterstitialCounterThemes");
		closeParenCount = savedInstanceState.getInt("startTransition");
		inputText = savedInstanceState.getString("dispDEGRAD");
		displayText = savedInstanceState.getString("dispInterResult");
		encodedExpression = savedInstanceState.getString("encodedExpression");
		angleMode = savedInstanceState.getInt("prefNumberFormat");
		exponentMode = savedInstanceState.getInt("prefErrorFormat");
		activeFieldId = savedInstanceState.getInt("prefDisplayLines");
		angleUnit = savedInstanceState.getInt("prefAnimations");
		currentValue = savedInstanceState.getString("resultInter");
		adCounter = savedInstanceState.getInt("adInterstitialCounter");
		inputBuffer = savedInstanceState.getString("oldDbSQLValue");
		shakeLastX = savedInstanceState.getFloat("shakeLastX");
		shakeLastY = savedInstanceState.getFloat("shakeLastY");
		shakeLastZ = savedInstanceState.getFloat("shakeLastZ");
		precision = savedInstanceState.getInt("shakeRefreshCount");
		samplesSinceShake = savedInstanceState
				.getInt("shakeGapBetweenShakes");

		try {

			// angleMode 1 selects "." for grouping and "," for decimals; any other value selects
			// the reverse.
			if (angleMode == 1) {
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

			EditText dispDEG = findViewById(R.id.displayscroll);

			EditText dispOLD = findViewById(R.id.displayscroll2);

			dispDEG.setText(expression);
			dispOLD.setText(expression);

			if (!displayValue.equals("")) {
				// "memValue" is only saved when history2 is non-empty, so it is read only when
				// displayValue is set.
				currentOperator = savedInstanceState.getString("memValue");
				history2.clear();
				history2.add(currentOperator);
				updatePreview();
			}

			if (!inputText.equals("")) {

				((TextView) findViewById(R.id.displayID)).setText(inputText);
			}

			if (!displayText.equals("")) {
				// Reset before formatExponent, which can set it to 1 to select the spannable text.
				animationStep = 0;

				formatExponent();

				TextView rex = (TextView) findViewById(R.id.displayresult);

				if (animationStep == 1) {
					rex.setText(displayText2);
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
		savedInstanceState.putString("dispMem", displayValue);
		savedInstanceState.putInt("equalPressed", resultShown);
		savedInstanceState.putBoolean("adInterstitialShowed", adsEnabled);
		savedInstanceState
				.putInt("adInterstitialCounterHistory", actionCounter);
		savedInstanceState.putInt("adInterstitialCounterSettings",
				adSettingsCounter);
		savedInstanceState
				.putInt("adInterstitialCounterThemes", adThemesCounter);
		savedInstanceState.putInt("startTransition", closeParenCount);
		savedInstanceState.putString("dispDEGRAD", inputText);
		savedInstanceState.putString("dispInterResult", displayText);
		savedInstanceState.putString("encodedExpression", encodedExpression);
		savedInstanceState.putInt("prefNumberFormat", angleMode);
		savedInstanceState.putInt("prefErrorFormat", exponentMode);
		savedInstanceState.putInt("prefDisplayLines", activeFieldId);
		savedInstanceState.putInt("prefAnimations", angleUnit);
		savedInstanceState.putString("resultInter", currentValue);
		savedInstanceState.putInt("adInterstitialCounter", adCounter);
		savedInstanceState.putString("oldDbSQLValue", inputBuffer);
		savedInstanceState.putFloat("shakeLastX", shakeLastX);
		savedInstanceState.putFloat("shakeLastY", shakeLastY);
		savedInstanceState.putFloat("shakeLastZ", shakeLastZ);
		savedInstanceState.putInt("shakeRefreshCount", precision);
		savedInstanceState.putInt("shakeGapBetweenShakes",
				samplesSinceShake);

		// Only the first history2 entry is kept across recreation.
		if (!history2.isEmpty()) {
			currentOperator = (String) history2.get(0);
			savedInstanceState.putString("memValue", currentOperator);
		}

		super.onSaveInstanceState(savedInstanceState);

	}

}
