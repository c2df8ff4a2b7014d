package com.pelrobex.calculator;

import P0.c_2;

import a0.g_2;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainActivity extends Activity implements g_2 {
    private NativeAd nativeAd;
    private RewardedAd rewardedAd;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private c_2 adManager;
    public ArrayList history;
    public ArrayList history2;
    public ArrayList tokens;
    public int resultShown;
    public String expression = "";
    public int displayMode;
    public DecimalFormat decimalFormat;
    public Boolean adsEnabled;
    public int adCounter;
    public int adSettingsCounter;
    public int actionCounter;
    public int activeIndex;
    public String encodedExpression;
    public String currentOperator;
    private String inputBuffer;
    public String currentOperator1;
    private int cursorIndex;
    private int cursorPosition;
    private int cursorOffset;
    public Integer angleUnit;
    public Integer calcStyle;
    private boolean pendingFlag;
    private String buttonLabel;
    private String buttonLabel1;
    private String buttonLabel16;
    private String headerButtonLabel17;
    private String adUnitName;
    private String buttonLabel20;
    public final String buttonLabel2;
    public final String buttonLabel7;
    public final String buttonLabel17;
    public final String ansLabel;
    public final String displayLinesPrefKey;
    public final String errorFormatPrefKey;
    public final String equalsButtonLabel;
    public final String decimalPointLabel;
    public final String minusLabel;
    public final String plusLabel;
    private boolean adsRemovedFlag;
    Integer hasNoAds;
    public Integer lastDisplayLines;
    private float shakeLastX;
    private boolean pendingRefresh;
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
        P0.d_2 params = new P0.d_2.a_2().a();
        MainActivity activity = this;
        (adManager = P0.f_2.a(this)).b(this, params, () -> activity.loadConsentForm(),
                formError -> onConsentInfoUpdateFailure(formError));
        // Also checked here, besides after the consent form closes, so initAds can be reached from
        // either path.
        if (adManager.a()) {
            initAds();
        }
    }

    private void onConsentFormDismissed(P0.e_2 formError) {
        if (adManager.a()) {
            initAds();
        }
    }

    private void loadConsentForm() {
        MainActivity activity = this;
        P0.f_2.b(this, formError -> activity.onConsentFormDismissed(formError));
    }

    // Consent errors are ignored.
    private static void onConsentInfoUpdateFailure(P0.e_2 formError) {}

    private Boolean isInputTooLong() {
        // At 500 characters or more, input is refused. Dismissing the dialog only plays feedback.
        if (expression.length() >= 500) {
            new AlertDialog.Builder(this).setMessage(getString(2131689592))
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
            // adsEnabled is a Boolean, so a null value throws on unboxing and the catch then skips
            // opening the list.
            if (!adsEnabled) {
                adSettingsCounter = 0;
                actionCounter = 0;
                showInterstitialAd();
            } else {
                adCounter++;
                // Only every third opening shows the interstitial.
                if (++actionCounter >= 3) {
                    adCounter = 0;
                    actionCounter = 0;
                    showInterstitialAd();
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
            // The click sound plays only when calcStyle is 1, and vibration only when
            // lastDisplayLines is 1. The audio manager and vibrator are created on first use.
            if (calcStyle == 1) {
                if (audioManager == null) {
                    initAudio();
                }
                if (audioManager != null) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
                }
            }
            try {
                if (lastDisplayLines == 1) {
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
                                        TextView messageText1 = (TextView) dlg1.findViewById(android.R.id.message);
                                        Button positiveButton1 = (Button) dlg1.findViewById(android.R.id.button1);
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
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
                Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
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
     * Nudges the calculator table left and back when angleUnit is 1.
     */
    public void animateTableSlide() {
        try {
            // Set even when angleUnit is not 1 and no animation runs.
            activeIndex = 1;
            if (angleUnit == 1) {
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
}
