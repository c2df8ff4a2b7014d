/*
 * Drives MainActivity under Robolectric through its ad, reward, exit, purchase and rating logic,
 * all through shared preferences. The helpers mark the tutorial as done and start the activity.
 * They hand the menu's result code straight back, click the latest alert dialog and read the
 * banner's visibility. Each test sets up its own preference keys before starting, and an After
 * hook resets the billing purchases. Main-looper idling after each action lets posted work finish
 * before the asserts.
 */
package com.pelrobex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Consent and ads, the rewarded offer, the exit dialog, the remove-ads purchase, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One hour in milliseconds, used for the ad-free window and the rating dates.
     */
    private static final long HOUR = 3600000L;

    @After
    public void emptyBilling() {
        // Resets the billing client's purchase list after each test, because
        // startClearsNoAdsFlagThatNoValidPurchaseBacks changes it.
        BillingClient.setTestPurchases();
    }

    private static SharedPreferences prefs() {
        // The same default preferences MainActivity reads, so values written here take effect on
        // the next start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // A start after the tutorial. setup() gives no window focus, so ads come only through consent.
    private static ActivityController<MainActivity> start() {
        // commit writes synchronously, so setup() already sees the tutorial as shown.
        prefs().edit().putString("tutorialShowed", "1").commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // restart() runs onStart itself
    private static void restart(ActivityController<MainActivity> c) {
        c.pause().stop().restart().resume();
        // Runs the work posted during the restart, such as ad reloads, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the menu and hands back its code as MenuActivity does.
    private static void menu(MainActivity a, String code) {
        // Clearing first makes the next started activity the menu intent from this press, not an
        // earlier one.
        shadowOf(a).clearNextStartedActivities();
        MainActivityTest.press(a, R.id.menu_button);
        // Delivers the code under the "MenuActivityResult" extra as an OK result to the menu's
        // intent.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("MenuActivityResult", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog click(int button) {
        // Always the most recently shown alert dialog, so the caller must have just opened it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static int banner(MainActivity a) {
        return a.findViewById(R.id.adView).getVisibility();
    }

    // The rate dialog's views: 0 text, 1 rate, 2 already rated, 3 not now.
    private static void rateButton(MainActivity a, int index) {
        // Child 0 of the content frame is the dialog's own layout, whose children are indexed as
        // listed above.
        ViewGroup content = a.activeDialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void consentThenAdsAndInterstitialAtCounts() {
        MainActivity a = start().get();
        // Consent ran during setup because the tutorial was already marked shown.
        assertTrue(a.adInitialized);
        assertEquals(View.VISIBLE, banner(a));
        assertNotNull(MainActivity.getNativeAd(a));
        // history, settings, themes, settings, history x3: shown first, then at each third count
        StringBuilder shown = new StringBuilder();
        // Menu codes 8, 1, 7, 1, 8, 8, 8 are seven returns. With the counter at 1 to 7, an
        // interstitial shows at 1, 4 and 7, giving "x--x--x".
        for (String code : new String[] {"8", "1", "7", "1", "8", "8", "8"}) {
            InterstitialAd loaded = MainActivity.getInterstitialAd(a);
            assertNotNull(loaded);
            menu(a, code);
            // A different ad object afterwards means the loaded one was shown and a new one
            // loaded.
            shown.append(MainActivity.getInterstitialAd(a) != loaded ? 'x' : '-');
        }
        assertEquals("x--x--x", shown.toString());
    }

    @Test
    public void consentWaitsForTutorialOnFirstPortraitStart() {
        // No tutorialShowed value, so focus in portrait starts the tutorial before consent.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()
                .windowFocusChanged(true);
        MainActivity a = c.get();
        Intent tutorial = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialactActivity.class.getName(), tutorial.getComponent().getClassName());
        assertFalse(a.adInitialized);
        // After the tutorial returns, the next focus change runs consent.
        shadowOf(a).receiveResult(tutorial, Activity.RESULT_OK, null);
        c.windowFocusChanged(true);
        assertTrue(a.adInitialized);
        // in landscape consent is asked before the tutorial
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().adInitialized);
    }

    @Test
    public void rewardedAdsGiveTwoHoursWithoutAds() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // the first Yes loads the ad; the fourth ad watched grants the time
        for (int i = 0; i < 5; i++) {
            // Code 9 offers the rewarded ad, and each Yes goes through the offer dialog.
            menu(a, "9");
            click(DialogInterface.BUTTON_POSITIVE);
        }
        long until = prefs().getLong("removeAdsFor2HoursDateTime", 0L);
        // The stored end time is now plus two hours, within a one-minute margin.
        assertTrue(Math.abs(until - System.currentTimeMillis() - 2 * HOUR) < 60000L);
        assertEquals(View.GONE, banner(a));
        assertNull(MainActivity.getInterstitialAd(a));
        assertNull(MainActivity.getNativeAd(a));
        menu(a, "8");
        // While ad-free, returning from the menu shows no interstitial.
        assertFalse(a.interstitialShown);

        // A time one millisecond in the past ends the ad-free window, so the restart brings all
        // three ads back.
        prefs().edit().putLong("removeAdsFor2HoursDateTime", System.currentTimeMillis() - 1).commit();
        restart(c);
        assertEquals(View.VISIBLE, banner(a));
        assertNotNull(MainActivity.getInterstitialAd(a));
        assertNotNull(MainActivity.getNativeAd(a));
    }

    @Test
    public void exitDialogWithNativeAdStayOrLeave() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        a.onBackPressed();
        // The negative button keeps the activity open. The dialog carried the native ad in its
        // my_template view.
        AlertDialog exit = click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.my_template).getVisibility());
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        restart(c); // the dropped native ad is loaded again
        a.onBackPressed();
        // The positive button of the exit dialog finishes the activity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backLeavesAtOnceInAdFreeTimeOrAfterInterstitial() {
        // An end time one hour ahead means the start loads no banner, interstitial or native ad.
        prefs().edit().putLong("removeAdsFor2HoursDateTime", System.currentTimeMillis() + HOUR).commit();
        MainActivity adFree = start().get();
        assertEquals(View.GONE, banner(adFree));
        assertNull(MainActivity.getInterstitialAd(adFree));
        assertNull(MainActivity.getNativeAd(adFree));
        adFree.onBackPressed();
        // With no native ad there is no exit dialog, and back finishes at once.
        assertTrue(adFree.isFinishing());

        prefs().edit().remove("removeAdsFor2HoursDateTime").commit();
        MainActivity a = start().get();
        // Code 8 on the first menu return shows an interstitial, after which back finishes without
        // the exit dialog.
        menu(a, "8");
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void removeAdsLaunchesPurchaseAndStaysUnpaid() {
        MainActivity a = start().get();
        // The billing client is connected during start, before the purchase is launched.
        assertTrue(MainActivity.getBillingClient(a).isReady());
        // Code 2 starts the billing flow's proxy activity.
        menu(a, "2");
        assertEquals("com.android.billingclient.api.ProxyBillingActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // No purchase is completed, so hasNoAds stays 0 and the banner stays visible.
        assertEquals(0, a.hasNoAds.intValue());
        assertEquals(View.VISIBLE, banner(a));
    }

    @Test
    public void startClearsNoAdsFlagThatNoValidPurchaseBacks() {
        // A calc_noads purchase that the start does not accept as a valid one.
        Purchase refused = new Purchase("{\"productId\":\"calc_noads\"}", "c2lnbmF0dXJl",
                Collections.singletonList("calc_noads"), 1, "token", false);
        // Two cases: no purchases at all, and only the refused purchase. Each starts from a stored
        // hasNoAds of "1".
        for (Purchase[] held : new Purchase[][] {{}, {refused}}) {
            BillingClient.setTestPurchases(held);
            prefs().edit().putString("hasNoAds", "1").commit();
            MainActivity a = start().get();
            assertFalse(a.adInitialized);
            assertEquals(0, a.hasNoAds.intValue());
            // The start writes "0" back to the preferences, not only to the field.
            assertEquals("0", prefs().getString("hasNoAds", null));
        }
    }

    @Test
    public void ratePromptOpensStore() {
        long now = System.currentTimeMillis();
        // Four earlier launches, the first 25 hours ago, so this start counts the fifth and shows
        // the prompt.
        prefs().edit().putLong("launch_count", 4L).putLong("date_firstlaunch", now - 25 * HOUR)
                .putLong("date_lastlaunch", now - HOUR).commit();
        MainActivity a = start().get();
        assertEquals(5L, prefs().getLong("launch_count", 0L));
        assertTrue(a.activeDialog.isShowing());
        // View 1 is "rate": it sets dontshowagain, opens the store page and closes the dialog.
        rateButton(a, 1);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        assertEquals("market://details?id=com.example.calculator",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.activeDialog.isShowing());
    }

    @Test
    public void rateCountsEachStartAndWaitsBetweenPrompts() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // A fresh start counts launch 1 and shows no prompt.
        assertEquals(1L, prefs().getLong("launch_count", 0L));
        assertNull(a.activeDialog);
        long now = System.currentTimeMillis();
        prefs().edit().putLong("launch_count", 4L).putLong("date_firstlaunch", now - 25 * HOUR)
                .putLong("date_lastlaunch", now - HOUR).commit();
        // The restart counts 5 with the same dates, so the prompt is shown again.
        restart(c);
        rateButton(a, 2); // already rated: closes only
        assertFalse(a.activeDialog.isShowing());
        // Launch 6 is counted but no prompt appears.
        restart(c); // within 30 minutes of that prompt
        assertEquals(6L, prefs().getLong("launch_count", 0L));
        assertFalse(a.activeDialog.isShowing());
        // Moving the last launch an hour back lets the next restart prompt again at launch 7.
        prefs().edit().putLong("date_lastlaunch", now - HOUR).commit();
        restart(c);
        rateButton(a, 3); // not now: no more prompts, no more counting
        restart(c);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        // After "not now" the restart leaves the count at 7.
        assertEquals(7L, prefs().getLong("launch_count", 0L));
    }
}
