package com.pelrobex.calculator;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import callbacks.CalculatorCallbacks;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import calc.display.AdController;
import calc.display.Token;
import java.util.ArrayList;

public class MainActivity extends Activity implements CalculatorCallbacks
{
	public final String emptyDisplay;
	public final String emptyValue;
	
	public final String constantLabel;
	
	public String displayText = "";
	public String displayValue = "";
	
	public final String inputPrefix;
	
	public final String appVersionCode;
	
	private InterstitialAd interstitialAd;
	
	private RewardedAd rewardedAd;
	
	public Integer exponentMode;
	public int decimalPlaces;
	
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
	private String adUnitName;
	private String buttonLabel20;
	
	/**
	 * A value of -1 means no cursor is active, and cursorOffset is then left untouched.
	 */
	private int cursorIndex;
	private int cursorOffset;
	
	public int adMode;
	
	private float shakeLastZ;
	private boolean pendingRefresh;
	
	public AdController adBanner;
	private NativeAd nativeAd;
	
	/**
	 * Holds Token objects. Symbol 'S' marks number text and 'O' an operator, and only two adjacent
	 * 'S' tokens are joined.
	 */
	public ArrayList tokens;
	public Integer activeFieldId;
	public Integer angleUnit;
	
	private void prependToToken(int tokenIndex, String text)
	{
		String newText, sText;
		int length;
		int offset;
	
		try
		{
			// Get existing token
			sText = ((Token) tokens.get(tokenIndex)).text;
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
			if (((Token) tokens.get(tokenIndex + offset)).text.startsWith("-"))
			{
				// Negative number: insert the text as a separate token
				newText = text;
				length = 1;
				// Add new token
				tokens.add(tokenIndex + offset,new Token(newText,'S'));
			}
			else if (((Token) tokens.get(tokenIndex + offset)).text.startsWith("@"))
			{
				// Replace token
				sText = ((Token) tokens.get(tokenIndex + offset)).text;
				sText = formatDisplay(sText,0);
				// Delete and reinsert token
				tokens.remove(tokenIndex + offset);
				newText = text + sText;
				tokens.add(tokenIndex + offset,new Token(newText,'S'));
			}
			else
			{
				// New text on left of others
				if (((Token) tokens.get(tokenIndex + offset)).text.toUpperCase().contains("E"))
				{
					// Replace token
					sText = ((Token) tokens.get(tokenIndex + offset)).text;
					// Delete and reinsert token
					tokens.remove(tokenIndex + offset);
					newText = text + sText;
					tokens.add(tokenIndex + offset,new Token(newText,'S'));
				}
				else
				{
					// Replace token
					sText = ((Token) tokens.get(tokenIndex + offset)).text;
					// Delete and reinsert token
					tokens.remove(tokenIndex + offset);
					newText = text + sText;
					tokens.add(tokenIndex + offset,new Token(newText,'S'));
				}
			}
			updateTokenSelection(tokenIndex + offset, text);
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
					if ((((Token) tokens.get(tokenIndex - 1)).symbol == 'S') && (((Token) tokens.get(tokenIndex + 1)).symbol == 'S'))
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
			updateTokenSelection(tokenIndex - 1, "");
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
			if ((((Token) tokens.get(tokenIndex1)).text.startsWith("-")) || (((Token) tokens.get(tokenIndex1)).text.startsWith("@-")) || (((Token) tokens.get(tokenIndex)).text.startsWith("@")) || (((Token) tokens.get(tokenIndex)).text.toUpperCase().contains("E")) || ((((Token) tokens.get(tokenIndex)).text.contains(".")) && (((Token) tokens.get(tokenIndex1)).text.contains("."))) || ((((Token) tokens.get(tokenIndex)).text.contains(".")) && (((Token) tokens.get(tokenIndex1)).text.startsWith("@"))))
			{
				// Tokens that cannot be joined are left as they are
				offset = 0;
			}
			else if ((!((Token) tokens.get(tokenIndex1)).text.startsWith("@")) && (!((Token) tokens.get(tokenIndex1)).text.toUpperCase().contains("E")))
			{
				// Length of the left text, which is where the right part begins in the joined
				// token. Example: "12" and "34" give "1234" and return 2.
				offset = ((Token) tokens.get(tokenIndex)).text.length();
				if ((((Token) tokens.get(tokenIndex)).text.startsWith("@")) || (((Token) tokens.get(tokenIndex)).text.contains("E")))
				{
					sText = ((Token) tokens.get(tokenIndex)).text;
					sText = formatDisplay(sText,0);
					offset = sText.length();
					if (exponentMode.intValue() == 0)
					{
						offset += 2;
					}
				}
				// Join separated fields
				newText = ((Token) tokens.get(tokenIndex)).text + ((Token) tokens.get(tokenIndex1)).text;
				// Both removals use tokenIndex because the list shifts left after the first one,
				// so this joins the right pair only when tokenIndex1 is tokenIndex + 1.
				tokens.remove(tokenIndex);
				tokens.remove(tokenIndex);
				tokens.add(tokenIndex,new Token(newText,'S'));
				updateTokenSelection(tokenIndex, " ");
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
				offset = ((Token) tokens.get(tokenIndex)).text.length();
				if ((((Token) tokens.get(tokenIndex)).text.startsWith("@")) || (((Token) tokens.get(tokenIndex)).text.contains("E")))
				{
					sText = ((Token) tokens.get(tokenIndex)).text;
					sText = formatDisplay(sText,0);
					offset = sText.length();
					if (exponentMode.intValue() == 0)
					{
						offset += 2;
					}
				}
				sText = ((Token) tokens.get(tokenIndex1)).text;
				if (sText.startsWith("@"))
				{
					// A right part starting with "@" is formatted first, so the joined token holds
					// its display text.
					sText = formatDisplay(sText,0);
				}
				// Join separated fields
				newText = ((Token) tokens.get(tokenIndex)).text + sText;
				tokens.remove(tokenIndex);
				tokens.remove(tokenIndex);
				tokens.add(tokenIndex,new Token(newText,'S'));
				updateTokenSelection(tokenIndex, " ");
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
			// In adMode 2 the Rad button always shows the angle mode, whatever the labels hold.
			if (adMode == 2)
			{
				((Button) findViewById(R.id.Rad)).setText(rad);
			}
			else
			{
				// Check mode buttons
				if (buttonLabel1.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Div)).setText(rad);
				}
				else if (buttonLabel2.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Mul)).setText(rad);
				}
				else if (buttonLabel3.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Sub)).setText(rad);
				}
				else if (buttonLabel4.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Add)).setText(rad);
				}
				else if (billingToken.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.C)).setText(rad);
				}
				else if (billingSku.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.AC)).setText(rad);
				}
				else if (buttonLabel7.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Tan)).setText(rad);
				}
				else if (buttonLabel8.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Cos)).setText(rad);
				}
				else if (buttonLabel9.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Sin)).setText(rad);
				}
				else if (buttonLabel10.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Rec)).setText(rad);
				}
				else if (buttonLabel11.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Sqrt)).setText(rad);
				}
				else if (buttonLabel12.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Lbr)).setText(rad);
				}
				else if (buttonLabel13.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Rbr)).setText(rad);
				}
				else if (buttonLabel14.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Ln)).setText(rad);
				}
				else if (log10Label.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Log)).setText(rad);
				}
				else if (buttonLabel16.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Pow10)).setText(rad);
				}
				else if (buttonLabel17.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.E)).setText(rad);
				}
				else if (piLabel.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.PI)).setText(rad);
				}
				else if (adUnitName.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Abs)).setText(rad);
				}
				else if (buttonLabel20.equals("DEGRAD"))
				{
					((Button) findViewById(R.id.Rad)).setText(rad);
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
		if (adMode == 1)
		{
			// True while the result is shown at full size, so a text under 14 characters needs no
			// work.
			if (pendingRefresh)
			{
				// Check for maximum number of digits that will fit
				if (displayText.length() >= 14)
				{
					TextView tv = (TextView)findViewById(R.id.display_result); 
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
						pendingRefresh = false;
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
						pendingRefresh = true;
					}
				}
			}
			else
			{
				// Check for maximum number of digits that will fit
				if (displayText.length() < 14)
				{
					// A short text always returns to full size and marks the display as full size.
					pendingRefresh = true;
					TextView tv = (TextView)findViewById(R.id.display_result); 
					DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
					tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
				}
				else
				{
					TextView tv = (TextView)findViewById(R.id.display_result); 
					DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
					try
					{
						Paint paint;
						Rect bounds;
						pendingRefresh = true;
						paint = new Paint(tv.getPaint());
						bounds = new Rect();
						tv.setTextSize((tv.getHeight() * 0.80f) / metrics.scaledDensity - 1);
						paint.set(tv.getPaint());
						bounds.setEmpty();
						paint.getTextBounds(displayText,0,displayText.length(),bounds);
						if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
							return;
						pendingRefresh = false;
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
						pendingRefresh = true;
					}
				}
			}
		}
	}
	
	private void fitHistoryText()
	{
		if (adMode == 1)
		{
			// Shrink the text step by step until it fits
			{
				// Unlike the result display, there is no length threshold or flag, so every call
				// restarts at 80% of the height.
				TextView tv = (TextView)findViewById(R.id.display_memory); 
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
					paint.getTextBounds(displayValue,0,displayValue.length(),bounds);
					if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
						return;
					paint = new Paint(tv.getPaint());
					bounds = new Rect();
					tv.setTextSize((tv.getHeight() * 0.71f) / metrics.scaledDensity - 1);
					paint.set(tv.getPaint());
					bounds.setEmpty();
					paint.getTextBounds(displayValue,0,displayValue.length(),bounds);
					if (((float)bounds.width() / tv.getWidth()) * 100.0f < 90)
						return;
					paint = new Paint(tv.getPaint());
					bounds = new Rect();
					tv.setTextSize((tv.getHeight() * 0.65f) / metrics.scaledDensity - 1);
					paint.set(tv.getPaint());
					bounds.setEmpty();
					paint.getTextBounds(displayValue,0,displayValue.length(),bounds);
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
	
}
