package com.pelrobex.calculator;

import calc.CalculatorCallbacks;
import calc.display.LowerScaleSpan;
import calc.display.RaiseScaleSpan;
import calc.display.Token;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class MainActivity extends Activity implements CalculatorCallbacks {

	public Integer decimalPlaces;
	public ArrayList tokens;
	public ArrayList history;
	public ArrayList history2;
	public String expression = "";
	public String displayValue = "";
	public String inputText2 = "";
	/**
	 * Compared against 1 and 0 to choose the animation played on update.
	 */
	public int resultShown;
	public int adMode;
	public Boolean backPressed;
	// decimal separator
	public String decSeparator;
	// group separator
	public String groupSeparator;
	//cursor tracking
	private int cursorIndex;
	private int cursorOffset;
	private int cursorPosition;
	public Integer exponentMode;
	public Integer activeScreen;
	public Integer angleUnit;
	/**
	 * 1 when the last update set at least one span, otherwise 0.
	 */
	public int hasSpans;
	/**
	 * Text size from the previous update. 0 means not yet set.
	 */
	public float currentTextSize;
	private boolean isDegrees;
	private boolean hasUserInput;
	private String log10Label;
	public final String errorText;
	public final String constLabel;
	private boolean pendingRefresh;
	public final String defaultText;
	private boolean advanceState;

	/**
	 * Rebuilds both displays from expression and tokens. It sizes the text and marks raised,
	 * lowered and coloured parts. It animates size changes and then restores the cursor or scrolls
	 * to the end.
	 */
	public void updateDisplay2() {
		LinearLayout adMainLayout = (LinearLayout) this.findViewById(R.id.adMainLayout);
		LinearLayout adMainLayout2 = (LinearLayout) this.findViewById(R.id.adMainLayout2);
		final EditText editText1 = (EditText) this.findViewById(R.id.mainScreenTextView);
		final EditText editText2 = (EditText) this.findViewById(R.id.auxTextDisplay);
		final HorizontalScrollView scrollView2 = (HorizontalScrollView) this.findViewById(R.id.mainScreenScrollView);
		final ScrollView scrollView1 = (ScrollView) this.findViewById(R.id.auxScreenScrollView);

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
			RelativeLayout adRelLayout1 = (RelativeLayout) this.findViewById(R.id.adRelLayout1);
			RelativeLayout adRelLayout2 = (RelativeLayout) this.findViewById(R.id.adRelLayout2);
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
		if (this.adMode == 2) {
			// In adMode 2 the text fills 68% of the layout height, converted from px to sp, minus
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
				Token token = (Token) this.tokens.get(k);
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
						Token token = (Token) this.tokens.get(l1);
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
				if (adMode != 2) {
					try {
						// With angleUnit 0 there is never an animation. The text is cleared,
						// resized and set directly.
						if (this.angleUnit.intValue() == 0) {
							editText1.setText("");
							editText2.setText("");
							editText1.setTextSize(newTextSize);
							editText2.setTextSize(newTextSize);
							editText1.setText(spannableString);
							editText2.setText(spannableString);
						}
						else if (this.resultShown == 1 && currentTextSize > newTextSize && activeScreen.intValue() != 1) {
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
						else if (activeScreen.intValue() == 1 && resultShown == 0 && currentTextSize < newTextSize) {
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
						else if (activeScreen.intValue() == 1 && resultShown == 1 && currentTextSize > newTextSize) {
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
								// isDegrees and hasUserInput are one-shot flags. Each makes the
								// text appear before the animation once, then is cleared.
								if (isDegrees) {
									isDegrees = false;
									editText1.setText(spannableString);
									editText2.setText(spannableString);
								}
								if (this.hasUserInput) {
									hasUserInput = false;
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
												MainActivity.setPendingRefresh(MainActivity.this, false);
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
												MainActivity.setPendingRefresh(MainActivity.this, false);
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
					if (this.angleUnit.intValue() == 0) {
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
				if (adMode != 2) {
					try {
						if (this.angleUnit.intValue() == 0) {
							editText1.setText("");
							editText2.setText("");
							editText1.setTextSize(newTextSize);
							editText2.setTextSize(newTextSize);
							editText1.setText(this.expression);
							editText2.setText(this.expression);
						}
						else if (this.activeScreen.intValue() != 1 && this.resultShown == 1 && currentTextSize > newTextSize) {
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
						else if (this.activeScreen.intValue() == 1 && this.resultShown == 1 && currentTextSize > newTextSize) {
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
								if (isDegrees) {
									isDegrees = false;
									editText1.setText(spannableString);
									editText2.setText(spannableString);
								}
								if (this.hasUserInput) {
									hasUserInput = false;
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
												MainActivity.setPendingRefresh(MainActivity.this, false);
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
												MainActivity.setPendingRefresh(MainActivity.this, false);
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
											MainActivity.setPendingRefresh(MainActivity.this, false);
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
					if (this.angleUnit.intValue() == 0) {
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

					pendingRefresh = false;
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
							pendingRefresh = false;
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
							pendingRefresh = false;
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
					pendingRefresh = false;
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
}
