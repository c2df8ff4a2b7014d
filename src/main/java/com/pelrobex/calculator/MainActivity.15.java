package com.pelrobex.calculator;
import callbacks.CalculatorCallbacks;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Main calculator screen: it sets up the two display fields, routes menu choices, and loads
 * banner, native and rewarded ads according to adMode and the ad-free state.
 */
public class MainActivity extends Activity implements CalculatorCallbacks {
    public DecimalFormat decimalFormat;

    public final String keySquare;
    public final String bannerAdUnitId;
    public final String interstitialAdUnitId;
    public final String errorMessage;
    public final String interstitialCounterKey;
    public final String interstitialThemesCounterKey;
    public final String interstitialSettingsCounterKey;

    public final String errorFormatPrefKey;

    public final String displayLinesPrefKey;

    public ArrayList history2;

    public String currentOperator;

    public int actionCounter;

    public int adCounter;
    public int adSettingsCounter;
    public int adThemesCounter;
    public int resultShown;
    public int displayMode;
    public Boolean adsEnabled;
    public int adMode;

    public int closeParenCount;

    public Integer tutorialShowed;


    public Integer sensorEnabledState;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    Integer hasNoAds;

    public Boolean adInitialized;

    public Dialog activeDialog;
    private String buttonLabel2;
    private String buttonLabel4;
    private String buttonLabel17;

    private boolean rewardEarned;
    private boolean pendingRefresh;
    int activeIndex;
    private boolean adPending;


    private int cursorIndex;

    private NativeAd nativeAd;

    @Override
    protected void onStart() {
        super.onStart();

        EditText input = findViewById(R.id.input);
        EditText result = findViewById(R.id.result);

        input.setHighlightColor(getResources().getColor(R.color.cursorColor));
        result.setHighlightColor(getResources().getColor(R.color.cursorColor));

        // The displays take focus and a cursor but never open the soft keyboard.
        input.setShowSoftInputOnFocus(false);
        if (input.isCursorVisible()) input.setCursorVisible(false);
        input.clearFocus();

        result.setShowSoftInputOnFocus(false);
        if (result.isCursorVisible()) result.setCursorVisible(false);
        result.clearFocus();

        // Returning false from onCreateActionMode stops the copy/paste selection toolbar from
        // appearing.
        input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

        result.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        input.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickTextDisplay(view);
                return true;
            }
        });


        result.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickTextDisplay(view);
                return true;
            }
        });

        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.setRewardEarned(MainActivity.this, true);
                playFeedback();
                MainActivity.refreshSettings(MainActivity.this);
            }
        });

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.setRewardEarned(MainActivity.this, true);
                playFeedback();
                MainActivity.refreshSettings(MainActivity.this);
            }
        });

        input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                input.requestFocus();
                if (MainActivity.isCursorValid(MainActivity.this)) {
                    // The touch listener runs before the view's own click handling, so the false
                    // set on ACTION_UP is followed by onClick, which sets true again on a tap. A
                    // cancelled gesture leaves it false.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        MainActivity.setRewardEarned(MainActivity.this, false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        MainActivity.setRewardEarned(MainActivity.this, false);
                    }

                    MainActivity.refreshSettings(MainActivity.this);
                }
                // Returning false lets the EditText still handle the touch itself, including
                // cursor placement.
                return false;
            }
        });

        result.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                result.requestFocus();
                if (MainActivity.isCursorValid(MainActivity.this)) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        MainActivity.setRewardEarned(MainActivity.this, false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        MainActivity.setRewardEarned(MainActivity.this, false);
                    }
                    MainActivity.refreshSettings(MainActivity.this);
                }
                return false;
            }
        });

        input.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        result.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        restoreState();
        // The value before checkTimedAdFree is kept so that a change from 1 to 0 (ad-free time
        // over) can be detected. Only then is the ad state rebuilt and the banner reloaded.
        int tempActiveIndex = activeIndex;
        checkTimedAdFree();
        // hasNoAds is an Integer compared by unboxing, so it must be non-null by this point or
        // this throws.
        if (activeIndex == 0 && tempActiveIndex == 1 && hasNoAds == 0) {
            initAdState();
            loadBannerAd();
            checkReviewPrompt();
        } else if (activeIndex == 0 && hasNoAds == 0 && adPending) {
            adPending = false;
            if (nativeAd == null) loadNativeAd();
        }
    }


    /**
     * On gaining focus with adMode 1, the first time opens the tutorial (request code 35). Later
     * times initialise ads, animating the table first when closeParenCount is 0. Any exception is
     * swallowed.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (adMode == 1) {
                    if (tutorialShowed == 0) {
                        // Set before starting the tutorial because the window regains focus on
                        // return. Otherwise the tutorial would open again each time.
                        tutorialShowed = 1;
                        startActivityForResult(new Intent(this, TutorialactActivity.class), 35);
                    } else {
                        if (closeParenCount == 0) {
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
     * Loads only when adMode is 1. A missing view or a load exception is printed and ignored.
     */
    public void loadBannerAd() {
        if (adMode == 1) {
            try {
                AdView mAdView = (AdView) findViewById(R.id.adView);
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
                                MainActivity.refreshPremiumState(MainActivity.this);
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
    public void handleMenuOption(final String parentIndex) {
        if (parentIndex.equals("1")) {
            if (!adsEnabled) {
                adSettingsCounter = 0;
                adCounter = 0;
                resetCounters();
            } else {
                adSettingsCounter++;
                adCounter++;
                // adCounter is shared by the settings and themes options, so settings, themes,
                // settings also reaches 3 and resets. While ads are disabled the counters are
                // zeroed on every visit.
                if (adCounter >= 3) {
                    adSettingsCounter = 0;
                    adCounter = 0;
                    resetCounters();
                }
            }
            Intent intent = new Intent(this, CustomSettingsActivity.class);
            startActivityForResult(intent, 1);
        } else if (parentIndex.equals("2")) {
            // Purchases are restored only while hasNoAds is 0. Like adsEnabled, it is unboxed here
            // and must be non-null.
            if (hasNoAds == 0) {
                restorePurchases();
            }
        } else if (parentIndex.equals("3")) {
            shareIt(null);
        } else if (parentIndex.equals("4")) {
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
        } else if (parentIndex.equals("5")) {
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
        } else if (parentIndex.equals("6")) {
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
        } else if (parentIndex.equals("7")) {
            if (!adsEnabled) {
                adSettingsCounter = 0;
                adCounter = 0;
                resetCounters();
            } else {
                adThemesCounter++;
                adCounter++;
                if (adCounter >= 3) {
                    adThemesCounter = 0;
                    adCounter = 0;
                    resetCounters();
                }
            }
            Intent intent = new Intent(MainActivity.this, ThemesColorsActivity.class);
            startActivityForResult(intent, 71);
        } else if (parentIndex.equals("8")) {
            openListActivity();
        } else if (parentIndex.equals("9")) {
            openAbout();
        }
    }


}
