/*
 * Launches MainActivity with onboarding already done and exercises the hint box and the dialogs it
 * leads to: present gifts, the rating prompt, reward video offers with their failure dialog, and
 * the minimum-version update prompt. Dialogs are found by a fragment tag equal to their class
 * name. After every action the main looper is moved on two seconds so posted work runs. Shared
 * state lives in PrefHelper preferences, RemoteConfig defaults, the RewardedAd fill switch and
 * EventBus sticky events, and tearDown resets these so tests do not affect each other.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.rewarded.RewardedAd;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;

import config.RemoteConfig;
import drink.water.MainActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class HintDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can close whatever activity the test launched; it stays null when a test
     * never calls launch.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void onboarded() {
        // The fish swim forever: frames run only as the clock is moved on, not while idling.
        ShadowChoreographer.setPaused(true);
        // Set before any launch, so MainActivity always starts as an onboarded user.
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
    }

    @After
    public void tearDown() {
        // Only tests that launched have a controller; destroying it ends the activity with the
        // test.
        if (controller != null)
            controller.pause().stop().destroy();
        // Resets the global switches single tests change: the ad fill, sticky events, and the
        // minimum market version, which goes back to 0.
        RewardedAd.testSetFill(false);
        EventBus.getDefault().removeAllStickyEvents();
        RemoteConfig.setDefaults(Collections.singletonMap("pref_min_app_version_on_market", 0L));
    }

    private MainActivity launch() {
        // The package's launch intent is the one a launcher would send, so MainActivity starts as
        // on a normal open.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The main screen as Android rebuilds it from its saved state after the process ended. */
    private ActivityController<MainActivity> restartedProcess() {
        Bundle state = new Bundle();
        // Saves state with the same pause, save, resume order Android uses before ending the
        // process; the original activity is resumed again and stays usable.
        controller.pause().saveInstanceState(state).resume();
        // A second MainActivity is built from the bundle and the original intent, so fragments
        // saved in it are recreated without the listeners the first activity attached.
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state);
        idle();
        return restored;
    }

    private static void idle() {
        // idleFor runs everything due within two simulated seconds; because the choreographer is
        // paused, the swimming fish do not keep the looper busy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static DialogFragment dialog(MainActivity main, Class<?> type) {
        // Returns null when no fragment has that class name as its tag, which the tests use to
        // assert that a dialog has closed.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static void click(DialogFragment dialog, int id) {
        // The button is looked up in the fragment's own view, and the idle afterwards lets the
        // click's posted work finish.
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    /** Received presents up to count (the first start already gives the first fish and background). */
    private void presents(long count) {
        // Increments one at a time until the target is reached; a count already at or above it is
        // left unchanged.
        while (PrefHelper.getReceivedPresentsCount(app) < count)
            PrefHelper.incrementReceivedPresents(app);
    }

    private static void rateChoice(MainActivity main, int button) {
        // A new RateAppDialog is shown on each call, and the AlertDialog button is picked by its
        // DialogInterface constant: neutral, negative or positive.
        PrefHelper.showDialogFragment(main, new RateAppDialog());
        idle();
        ((AlertDialog) dialog(main, RateAppDialog.class).getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void claimedBackgroundGiftIsUnlockedAndAppliedNow() {
        // the first start gives the first fish and background; then the fourth present after
        // two drinks is a background
        MainActivity main = launch();
        assertEquals(1, PrefHelper.getReceivedBgCount(app));
        // The counters change outside the UI, so refreshHintBox is called by hand to pick up the
        // new state.
        PrefHelper.incrementReceivedPresents(app);
        PrefHelper.incrementNumWaterAdded(app);
        PrefHelper.incrementNumWaterAdded(app);
        main.refreshHintBox();
        // Read before the click, so the gift can be told apart from the background already in use.
        String next = PrefHelper.getNextBgToUnlock(app);
        String selected = PrefHelper.getSelectedBg(app);

        main.findViewById(R.id.hintBox).performClick();
        idle();
        // Right after the click the background is already unlocked but not yet selected; only the
        // done button applies it and closes the dialog.
        assertTrue(PrefHelper.getAllowedBgList(app).contains(next));
        assertEquals(selected, PrefHelper.getSelectedBg(app));
        click(dialog(main, PresentDialog.class), R.id.doneBtn);
        assertEquals(next, PrefHelper.getSelectedBg(app));
        assertNull(dialog(main, PresentDialog.class));
    }

    @Test
    public void rateLaterNeverAndRateSetTheFlagsMainReads() {
        MainActivity main = launch();
        // Raises the present count to the remote threshold at which the hint box offers rating.
        presents(RemoteConfig.getLong(app, "min_presents_before_rate_v2"));
        main.refreshHintBox();
        View hint = main.findViewById(R.id.hintBox);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // "later" sets no flag; the prompt waits min_hour_between_ask_for_rating
        rateChoice(main, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(PrefHelper.getBooleanPref(app, PrefHelper.rateKey));
        // A timestamp above 0 shows that the time of the choice was stored, and the hint is
        // hidden.
        assertTrue(PrefHelper.getRateActionTs(app) > 0);
        assertEquals(View.GONE, hint.getVisibility());

        rateChoice(main, DialogInterface.BUTTON_NEGATIVE);
        // "Never" sets rateKey but not ratedKey and starts no activity.
        assertTrue(PrefHelper.getBooleanPref(app, PrefHelper.rateKey));
        assertFalse(PrefHelper.getBooleanPref(app, PrefHelper.ratedKey));
        assertNull(shadowOf(main).getNextStartedActivity());

        rateChoice(main, DialogInterface.BUTTON_POSITIVE);
        // Rating sets ratedKey and starts a view intent.
        assertTrue(PrefHelper.getBooleanPref(app, PrefHelper.ratedKey));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAVideoTheFailedDialogShowsAndItsConsentRetryRunsAgain() {
        // GDPR applies and no consent was given: ads may not be shown
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("IABTCF_gdprApplies", 1).commit();
        MainActivity main = launch();
        // once num_receivable_free_presents are received, the next present is a reward
        presents(RemoteConfig.getLong(app, "num_receivable_free_presents"));
        main.refreshHintBox();

        // With a reward due, the hint opens EarnRewardDialog.
        main.findViewById(R.id.hintBox).performClick();
        idle();
        // Restored after the process ended, without their listeners, both dialogs close.
        ActivityController<MainActivity> restored = restartedProcess();
        // Restored screens are destroyed at once, so only the original activity's dialogs are
        // clicked afterwards.
        assertNull(dialog(restored.get(), EarnRewardDialog.class));
        restored.pause().stop().destroy();
        // No video loads in this test, so the watch button leads to RewardAdFailedDialog.
        click(dialog(main, EarnRewardDialog.class), R.id.watchBtn);
        DialogFragment failed = dialog(main, RewardAdFailedDialog.class);
        assertNotNull(failed);
        restored = restartedProcess();
        assertNull(dialog(restored.get(), RewardAdFailedDialog.class));
        restored.pause().stop().destroy();
        // After the failure the flag to offer the video again stays set.
        assertTrue(PrefHelper.shouldShowRewardVideo(app));
        View allow = failed.getView().findViewById(R.id.btnAllowPersonalizedAds);
        // The consent button shows because GDPR applies; clicking it asks for the privacy form and
        // closes the failure dialog.
        assertEquals(View.VISIBLE, allow.getVisibility());

        click(failed, R.id.btnAllowPersonalizedAds);
        assertTrue(PrefHelper.shouldShowPrivacyForm(app));
        assertNull(dialog(main, RewardAdFailedDialog.class));
    }

    @Test
    public void aVideoThatLoadsEarnsTheRewardClaimedOnReturn() throws InterruptedException {
        MainActivity main = launch();
        presents(RemoteConfig.getLong(app, "num_receivable_free_presents"));
        // an earlier offer found no video; back in the app 10 s later, one loads (the test supplies it)
        PrefHelper.setShouldShowRewardVideo(app, true);
        RewardedAd.testSetFill(true);
        // The pause and resume give MainActivity an onResume in which, with the flag set and fill
        // on, a video can load.
        controller.pause().resume();
        idle();
        // The expected gift is worked out before the claim, from the same gift type the activity
        // computes.
        String next = main.computeGiftType() == MainActivity.GIFT_TYPE_FISH
                ? PrefHelper.getNextFishToUnlock(app) : PrefHelper.getNextBgToUnlock(app);

        main.findViewById(R.id.hintBox).performClick();
        idle();
        click(dialog(main, EarnRewardDialog.class), R.id.watchBtn);
        // Right after watching, neither dialog is shown, because the reward is claimed only on
        // return.
        assertNull(dialog(main, RewardAdFailedDialog.class));
        assertNull(dialog(main, PresentDialog.class));
        // on return from the video the reward earned is claimed, posted from a worker thread
        controller.pause().resume();
        // Polls up to 200 times with 50 ms of real sleep, about 10 seconds, because the claim is
        // posted from a worker thread that the simulated looper does not drive.
        for (int i = 0; i < 200 && dialog(main, PresentDialog.class) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(dialog(main, PresentDialog.class));
        // The gift can land in either list, depending on which gift type was computed.
        assertTrue(PrefHelper.getAllowedFishList(app).contains(next) || PrefHelper.getAllowedBgList(app).contains(next));
    }

    @Test
    public void updatePromptShowsBelowTheMinimumVersionAndOpensTheStore() {
        MainActivity current = launch();
        // At the default minimum version no prompt shows. This activity is destroyed before the
        // second launch, because launch replaces the controller tearDown would close.
        assertNull(dialog(current, UpdateDialog.class));
        controller.pause().stop().destroy();

        // A minimum one above the installed version code makes this build too old.
        RemoteConfig.setDefaults(Collections.singletonMap("pref_min_app_version_on_market",
                PrefHelper.getAppVersionCode(app) + 1L));
        MainActivity old = launch();
        AlertDialog update = (AlertDialog) dialog(old, UpdateDialog.class).getDialog();
        // The positive button must start a view intent once the looper has idled.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(old).getNextStartedActivity().getAction());
    }
}
