/*
 * Runs a six-step tutorial over the layout. Each step moves a finger image and a highlight frame
 * onto a different view and shows a matching instruction string. onOK advances the step counter,
 * and showCurrentStep calls one method per step. onWindowFocusChanged first triggers that call
 * after layout, so view positions and sizes can be read, and triggers it again whenever focus
 * returns. Two shared AnimatorSet fields hold the running animations: steps 1 and 2 loop a
 * sideways swipe, steps 3 and 4 chain a pulse and a fade through end callbacks that check the
 * step, and each step method stops what came before it. Pressing back, a landscape window or any
 * caught exception stores "tutorialShowed" as "1" in the default shared preferences and leaves the
 * activity.
 */
package com.pelrobex.calculator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class TutorialactActivity extends Activity
{
	/**
	 * Current step, 1 to 6. onOK is the only writer. The end callbacks of the pulse and fade
	 * animations read it to decide whether their loop continues.
	 */
	private int step = 1;
	/**
	 * Set once in onCreate from the display size and read by onWindowFocusChanged.
	 */
	private Integer orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * moveAnimator holds the latest swipe or pulse, and fadeAnimator holds the latest fade. Each
	 * new animation replaces the field, so the stop calls in later steps reach only the most
	 * recent set.
	 */
	private AnimatorSet moveAnimator, fadeAnimator;

	@Override
	public void onBackPressed()
	{
		// commit writes synchronously, so the flag is stored before the base class handles back.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tutorialShowed", "1");
		editor.commit();
			
		super.onBackPressed();
	}
    /**
     * Stores the same flag as onBackPressed, then calls the base Activity back handling directly,
     * skipping the override above so the write is not repeated. It is the exit path for onOK,
     * showCurrentStep, landscape focus and every catch block, so it can run more than once, each
     * time writing the same value.
     */
    private void markTutorialShown()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tutorialShowed", "1");
        editor.commit();

        super.onBackPressed();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_layout);


        Button mainButton = findViewById(R.id.tutorial_mainbttn);
        // Labels the button with the platform's built-in "yes" string.
        mainButton.setText(android.R.string.yes);

		try
		{
			// The font is applied in code only below API 26. Nothing here sets it on newer
			// versions.
			if ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
			{
				Typeface typeFace = ResourcesCompat.getFont( getApplicationContext(), R.font.quicksand_light);
                mainButton.setTypeface(typeFace);
				TextView instructionTextTV = findViewById(R.id.tutorial_instructiontv);
                instructionTextTV.setTypeface(typeFace);
			}
		}
		catch (Exception e)
		{
			// A failure to load or apply the font is only logged, and the tutorial continues with
			// the default typeface.
			e.printStackTrace();
		}

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

        // Orientation is judged once from the display size. Wider than tall counts as landscape,
        // and a square display counts as portrait.
        if (dm.widthPixels > dm.heightPixels)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else
        {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // Empty sets make the null checks in the step methods pass, and the first cancel or end
        // has nothing to stop.
        moveAnimator = new AnimatorSet();
        fadeAnimator = new AnimatorSet();
	}
	
	/**
	 * Moves step forward by one, from 1 up to 6, and redraws. When step is already 6, the else
	 * branch calls markTutorialShown instead and step is not changed. Any exception also ends the
	 * tutorial.
	 */
	public void onOK(View v)
	{
		try
		{
			if ( step == 1 )
				step = 2;
			else if ( step == 2 )
				step = 3;
			else if ( step == 3 )
				step = 4;
			else if ( step == 4 )
				step = 5;
			else if ( step == 5 )
				step = 6;
			else
			{
                markTutorialShown();
			}
			
			// Runs after step is updated, so the step methods and any animation callbacks fired by
			// their cancels already see the new value.
			showCurrentStep();
		}
		catch (Exception e)
		{
			e.printStackTrace();
            markTutorialShown();
		}
	}

    /**
     * Places the finger at mid-height of the keypad and 70% across its width, frames the keypad,
     * then loops the finger sideways. Window coordinates are used directly as RelativeLayout
     * margins.
     */
    private void animateFirstStep()
    {
        try
        {
            // Focus coming back shows the step again, so the swipe still running from before stops.
            if ( moveAnimator != null )
            {
                moveAnimator.cancel();
            }

            View fingerIV = findViewById(R.id.tutorial_fingeriv);
            View keypadLL = findViewById(R.id.tutorial_keypadll);

            int[] coords = { 0, 0 };
            keypadLL.getLocationInWindow(coords);


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Worked example: a keypad at window (0, 800) sized 1000 by 400 gives topMargin 800 +
            // 200 = 1000, and leftMargin below gives 0 + 1000 × 0.7 = 700.
            layoutParams.topMargin = coords[1] + keypadLL.getHeight()/2;

            float percentX = 0.7f;

            layoutParams.leftMargin = (int)(coords[0] + keypadLL.getWidth()*percentX);
            fingerIV.setLayoutParams(layoutParams);

            positionHighlight(coords[1], coords[0], keypadLL.getWidth(), keypadLL.getHeight());

            updateInstructionText();

            // With one target value, translationX animates from its current value to minus the 70%
            // offset plus half the finger width. With a 1000-wide keypad and a 100-wide finger
            // that is -700 + 50 = -650, so the finger's left edge travels to 50 and back. The half
            // width uses integer division.
            ObjectAnimator moveAnimation = ObjectAnimator.ofFloat(fingerIV, View.TRANSLATION_X, -(keypadLL.getWidth()*percentX) + (fingerIV.getWidth()/2));

            // Each pass takes 800 ms and repeats forever in reverse mode, so the swipe runs until
            // a later step or a refocus stops it.
            moveAnimation.setDuration(800);
            moveAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            moveAnimation.setRepeatMode(ObjectAnimator.REVERSE);

            // Storing the new set in the field lets the next step method cancel this swipe.
            moveAnimator = new AnimatorSet();
            moveAnimator.play(moveAnimation);
            moveAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {}
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationEnd(Animator animation) {}
                public void onAnimationRepeat(Animator animation) {}
            });

            moveAnimator.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Same swipe as step 1, but placed over the functions table.
     */
    private void animateSecondStep()
    {
        try
        {
            if ( moveAnimator != null )
            {
                moveAnimator.end();
                moveAnimator.cancel();
            }

            ImageView fingerIV = findViewById(R.id.tutorial_fingeriv);
            fingerIV.clearAnimation();

            TableLayout functionsTL = findViewById(R.id.tutorial_functionstl);

            int[] coords = { 0, 0 };
            functionsTL.getLocationInWindow(coords);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = coords[1] + functionsTL.getHeight()/2;

            float percentX = 0.7f;

            layoutParams.leftMargin = (int)(coords[0] + functionsTL.getWidth()*percentX);

            // setX stores leftMargin minus the finger's current left as translationX, before the
            // new layout params apply. The swipe below starts from that translation.
            fingerIV.setX(layoutParams.leftMargin);
            fingerIV.setLayoutParams(layoutParams);

            positionHighlight(coords[1], coords[0], functionsTL.getWidth(), functionsTL.getHeight());

            updateInstructionText();

            ObjectAnimator moveAnimation = ObjectAnimator.ofFloat(fingerIV, View.TRANSLATION_X, -(functionsTL.getWidth()*percentX) + (fingerIV.getWidth()/2));

            moveAnimation.setDuration(800);
            moveAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            moveAnimation.setRepeatMode(ObjectAnimator.REVERSE);

            moveAnimator = new AnimatorSet();
            moveAnimator.play(moveAnimation);

            moveAnimator.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Step 3 runs a loop: pulseFinger ends and calls fadeOutKeypad, whose end calls
     * pulseFinger again. Both hops check for step 3, so the loop stops once the step changes.
     */
    private void showThirdStep()
    {
        try
        {
            if ( moveAnimator != null )
            {
                // Listeners are removed before end(). On a refocus during step 3, moveAnimator is
                // the pulse, and its end callback would otherwise start another fade.
                moveAnimator.removeAllListeners();
                moveAnimator.end();
            }
            if ( fadeAnimator != null )
            {
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();
            }

            ImageView fingerIV = findViewById(R.id.tutorial_fingeriv);
            // Resets any scale a pulse left partway, since a pulse runs from 2 down to 1.
            fingerIV.setScaleX(1);
            fingerIV.setScaleY(1);

            LinearLayout keypadLL = findViewById(R.id.tutorial_keypadll);
            // Clears the cyan that an interrupted fade can leave on the keypad.
            keypadLL.setBackgroundColor( Color.TRANSPARENT );

            int[] coords = { 0, 0 };
            keypadLL.getLocationInWindow(coords);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = coords[1] + keypadLL.getHeight()/2;
            // Unlike steps 1 and 2, the finger sits at the keypad's centre, for example 0 + 1000 /
            // 2 = 500 for a 1000-wide keypad.
            layoutParams.leftMargin = coords[0] + keypadLL.getWidth()/2;

            fingerIV.setX(layoutParams.leftMargin);
            fingerIV.setLayoutParams(layoutParams);

            positionHighlight(coords[1], coords[0], keypadLL.getWidth(), keypadLL.getHeight());

            updateInstructionText();

            pulseFinger();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Tints the keypad cyan and fades it, children included, from alpha 1 to 0 over 500 ms. Its
     * end restarts the pulse while step is still 3, so one loop cycle lasts 800 + 500 = 1300 ms.
     * The set is kept in fadeAnimator so later steps can cancel it.
     */
    private void fadeOutKeypad()
    {
        try
        {
            final LinearLayout keypadLL = findViewById(R.id.tutorial_keypadll);
            keypadLL.setBackgroundColor(getResources().getColor(R.color.cyan));
            // Alpha goes back to 1 first because the previous fade in the loop ended at 0, and the
            // animation starts from the current value.
            keypadLL.setAlpha(1.0f);

            ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(keypadLL, View.ALPHA, 0.0f);
            fadeAnimation.setRepeatCount(0);
            fadeAnimation.setDuration(500);

            fadeAnimator = new AnimatorSet();
            fadeAnimator.play(fadeAnimation);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {}
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationEnd(Animator animation)
                {
                    if ( step == 3 )
                    {
                        pulseFinger();
                    }
                }
                public void onAnimationRepeat(Animator animation) {}
            });

            fadeAnimator.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Doubles the finger's size and shrinks it back to 1 once over 800 ms. At the end it hands
     * over by step: fadeOutKeypad on step 3, fadeOutText on step 4, and otherwise the chain stops.
     * The set goes into moveAnimator so step changes can cancel it.
     */
    private void pulseFinger()
    {
        try
        {
            ImageView fingerIV = findViewById(R.id.tutorial_fingeriv);
            fingerIV.setScaleX(2);
            fingerIV.setScaleY(2);

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
            ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(fingerIV, scaleX, scaleY);
            scaleAnimation.setDuration(800);
            scaleAnimation.setRepeatCount(0);

            moveAnimator = new AnimatorSet();
            moveAnimator.play(scaleAnimation);
            moveAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {}
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationEnd(Animator animation)
                {
                    // Both backgrounds are cleared whatever the step, so a pulse that ends after
                    // the step changed still removes the cyan from either view.
                    LinearLayout keypadLL = findViewById(R.id.tutorial_keypadll);
                    keypadLL.setBackgroundColor( Color.TRANSPARENT );

                    TextView constantTV = findViewById( R.id.tutorial_constanttv);
                    constantTV.setBackgroundColor( Color.TRANSPARENT );

                    // The step is read when the pulse ends, not when it started, which lets steps
                    // 3 and 4 share this method.
                    if ( step == 3 )
                    {
                        keypadLL.setBackgroundColor(Color.TRANSPARENT);
                        fadeOutKeypad();
                    }
                    else if ( step == 4 )
                    {
                        constantTV.setBackgroundColor(Color.TRANSPARENT);
                        fadeOutText();
                    }
                }
                public void onAnimationRepeat(Animator animation) {}
            });

            moveAnimator.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Moves the finger and highlight onto the constant text view and starts the same pulse, which
     * on step 4 alternates with fadeOutText.
     */
    private void showFourthStep()
    {
        try
        {
            // Both sets lose their listeners and are then cancelled, so the end callbacks that a
            // cancel fires do not re-chain the pulse/fade loop.
            if ( moveAnimator != null )
            {
                moveAnimator.removeAllListeners();
                moveAnimator.cancel();
            }
            if ( fadeAnimator != null )
            {
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();
            }

            LinearLayout keypadLL = findViewById(R.id.tutorial_keypadll);
            keypadLL.setBackgroundColor( Color.TRANSPARENT );

            ImageView fingerIV = findViewById(R.id.tutorial_fingeriv);
            fingerIV.setScaleX(1);
            fingerIV.setScaleY(1);

            TextView constantTV = findViewById(R.id.tutorial_constanttv);
            constantTV.setBackgroundColor( Color.TRANSPARENT );

            int[] coords = { 0, 0 };
            constantTV.getLocationInWindow(coords);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = coords[1] + constantTV.getHeight()/2;
            // Half the finger width is subtracted here so the finger is centred. A view at (300,
            // 200) sized 200 by 80 with a 100-wide finger gives topMargin 200 + 40 = 240 and
            // leftMargin 300 + 100 - 50 = 350.
            layoutParams.leftMargin = coords[0] + constantTV.getWidth()/2 - fingerIV.getWidth()/2;

            fingerIV.setX(layoutParams.leftMargin);
            fingerIV.setLayoutParams(layoutParams);

            positionHighlight(coords[1], coords[0], constantTV.getWidth(), constantTV.getHeight());

            updateInstructionText();

            pulseFinger();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Step-4 version of fadeOutKeypad. It tints and fades the constant text view over 500 ms, and
     * its end restarts the pulse only while step is 4.
     */
    private void fadeOutText()
    {
        try
        {
            final TextView constantTV = findViewById(R.id.tutorial_constanttv);
            constantTV.setBackgroundColor(getResources().getColor(R.color.cyan));
            // Alpha is reset because the previous fade in the loop left the view at 0.
            constantTV.setAlpha(1.0f);

            ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(constantTV, View.ALPHA, 0.0f);
            fadeAnimation.setRepeatCount(0);
            fadeAnimation.setDuration(500);

            fadeAnimator = new AnimatorSet();
            fadeAnimator.play(fadeAnimation);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {}
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationEnd(Animator animation)
                {
                    if ( step == 4 )
                    {
                        pulseFinger();
                    }
                }
                public void onAnimationRepeat(Animator animation) {}
            });

            fadeAnimator.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Stops all animation, hides the finger and frames the change text view. This step has no
     * animation of its own.
     */
    private void showFifthStep()
    {
        try
        {
            if ( moveAnimator != null )
            {
                // Here cancel runs before the listeners are removed, so running pulse or fade end
                // callbacks still fire once. Because onOK has already set step to 5, they only
                // clear backgrounds and start nothing.
                moveAnimator.cancel();
                moveAnimator.removeAllListeners();
            }
            if ( fadeAnimator != null )
            {
                fadeAnimator.cancel();
                fadeAnimator.removeAllListeners();
            }

            LinearLayout keypadLL = findViewById(R.id.tutorial_keypadll);
            keypadLL.setBackgroundColor( Color.TRANSPARENT );

            TextView constantTV = findViewById(R.id.tutorial_constanttv);
            constantTV.setBackgroundColor( Color.TRANSPARENT );

            ImageView fingerIV = findViewById(R.id.tutorial_fingeriv);
            // The finger stays hidden through step 6 as well.
            fingerIV.setVisibility(View.INVISIBLE);

            TextView changeTV = findViewById(R.id.tutorial_changetv);

            int[] coords = { 0, 0 };
            changeTV.getLocationInWindow(coords);

            positionHighlight(coords[1], coords[0], changeTV.getWidth(), changeTV.getHeight());

            updateInstructionText();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
	/**
	 * Only moves the highlight to the special text view and updates the text. Animations were
	 * already stopped and the finger hidden in step 5.
	 */
	private void showSixthStep()
    {
        try
        {
            TextView specialTV = findViewById(R.id.tutorial_specialtv);

            int[] coords = { 0, 0 };
            specialTV.getLocationInWindow(coords);

            positionHighlight(coords[1], coords[0], specialTV.getWidth(), specialTV.getHeight());

            updateInstructionText();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Takes top before left, which is why callers pass coords[1] and then coords[0]. It adds a
     * 2-pixel border on each side and makes the frame visible. A target at left 100, top 400 sized
     * 200 by 50 gives a frame with top 398, left 98, width 204 and height 54.
     */
    private void positionHighlight(int top, int left, int width, int height)
    {
        try
        {
            LinearLayout highlightLL = findViewById(R.id.tutorial_highlightll);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = top - 2;
            layoutParams.leftMargin = left - 2;
            layoutParams.width = width + 4;
            layoutParams.height = height + 4;

            highlightLL.setLayoutParams(layoutParams);
            highlightLL.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
    /**
     * Picks step_1 to step_6 by step. Any other value leaves the text as it was, and the
     * instruction container is made visible in every case.
     */
    private void updateInstructionText()
    {
        try
        {
            TextView instructionTextTV = findViewById(R.id.tutorial_instructiontv);

            if ( step == 1 )
            {
                instructionTextTV.setText( getResources().getString(R.string.step_1) );
            }
            else if ( step == 2 )
            {
                instructionTextTV.setText( getResources().getString(R.string.step_2) );
            }
            else if ( step == 3 )
            {
                instructionTextTV.setText( getResources().getString(R.string.step_3) );
            }
            else if ( step == 4 )
            {
                instructionTextTV.setText( getResources().getString(R.string.step_4) );
            }
            else if ( step == 5 )
            {
                instructionTextTV.setText( getResources().getString(R.string.step_5) );
            }
            else if ( step == 6 )
            {
                instructionTextTV.setText( getResources().getString(R.string.step_6) );
            }

            LinearLayout instructionLL = findViewById(R.id.tutorial_instructionll);
            instructionLL.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
	/**
	 * Calls one method per step: steps 1 and 2 run the swipe, 3 and 4 the pulse loop, and 5 and 6
	 * only frame a view. A step outside 1 to 6 ends the tutorial.
	 */
	private void showCurrentStep()
    {
        try
        {
            if ( step == 1 )
            {
                animateFirstStep();
            }
            else if ( step == 2 )
            {
                animateSecondStep();
            }
            else if ( step == 3 )
            {
                showThirdStep();
            }
            else if ( step == 4 )
            {
                showFourthStep();
            }
            else if ( step == 5 )
            {
                showFifthStep();
            }
            else if ( step == 6 )
            {
                showSixthStep();
            }
            else
            {
                markTutorialShown();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            markTutorialShown();
        }
    }
	/**
	 * Runs the current step each time the window gains focus, which includes the first time after
	 * layout, so the sizes and positions the step methods read are set. Losing focus does nothing,
	 * so running animations continue.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

        if ( hasFocus )
        {
            try
            {
                // orientation is an Integer, and comparing it with the int constant unboxes it. A
                // landscape reading from onCreate skips the tutorial: it is marked shown and
                // closed as soon as focus arrives.
                if ( orientation == Configuration.ORIENTATION_PORTRAIT ) // portrait
                {
                    showCurrentStep();
                }
                else
                {
                    markTutorialShown();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                markTutorialShown();
            }
        }
	}
}
