/*
 * Runs the main screen: a wave gauge that shows today's drink total against the daily goal, an
 * animated aquarium, a hint box offering presents, a rating prompt or rewarded presents, and
 * banner, interstitial and rewarded ads. Most settings and counters are read from PrefHelper and
 * RemoteConfig at the point of use, and the fields goalAmount and drankAmount hold refreshed
 * copies of them. A new drink returns through onActivityResult into onWaterDrunk, which redraws
 * progress through refreshProgress and may open milestone dialogs. Other screens reach the
 * activity through sticky EventBus events, which are received only between onStart and onStop. Ads
 * start only after the consent flow begun in initBilling reports back.
 */
package drink.water;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import app.aquarium.AquariumManager;
import config.RemoteConfig;
import app.dialogs.EarnRewardDialog;
import app.dialogs.GoalReachedDialog;
import app.dialogs.NotWorkingDialog;
import app.dialogs.PresentDialog;
import app.dialogs.RateAppDialog;
import app.dialogs.RewardAdFailedDialog;
import app.dialogs.UpdateDialog;
import app.screens.NotificationSettingsFragment;
import app.screens.ReminderInterval;
import app.screens.SoundEffectPlayer;
import app.screens.SoundHelper;
import logging.DebugLog;

import com.github.glomadrian.grav.GravView;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;

import drink.water.data_greendao.DrinkTypeDao;
import drink.water.notifications.NotificationService;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import me.itangqi.waveloadingview.WaveLoadingView;

import model.DrinkType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * computeGiftType returns one of these. claimGift treats every value other than
     * GIFT_TYPE_FISH as a background.
     */
    public static int NO_GIFT = -1;
    public static int GIFT_TYPE_FISH = 1;
    public static int GIFT_TYPE_BG = 2;
    private WaveLoadingView waveView;
    private ViewGroup rootContainer;
    private TextView goalText, statusText;
    private ImageView hintBox;
    private ImageButton statsButton, settingsButton, addWaterButton;
    private LinearLayout percAndReminderLayout, ownAdLayout;
    private TextView percText, reminderTimeText;
    private ImageView notificationIcon;
    /**
     * Gift type that computeGiftType chose for the current hint. The hint box tap in onClick hands
     * it to claimGift or EarnRewardDialog, and onRewardEarned stores it, so it must be set before
     * the box is tapped.
     */
    private int pendingGiftType = 0;
    private SoundEffectPlayer oceanSound;
    private int goalAmount;
    private int drankAmount;
    /**
     * Selects the action a hint box tap performs. refreshHintBox sets it, onClick reads it, and
     * setGiftImage resets it to 0 when no gift type exists.
     */
    private int giftState;
    /**
     * Keeps the main fish and tank items from being created more than once by the layout Runnable
     * posted in onCreate.
     */
    boolean tankInitialized = false;
    private ImageView oceanImage;
    private AdView bannerAdView;
    private AquariumManager fishTank;
    private Animation shakeAnimation;
    private FullScreenContentCallback fullScreenCallback;
    private OnUserEarnedRewardListener rewardListener;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback rewardedLoadCallback;
    private CountDownTimer hintTimer;
    private AlertDialog notificationDialog;
    private AlertDialog alarmDialog;
    private AlertDialog batteryDialog;
    /**
     * The first initAds(false) call sets this flag. Through getAndSet, every later non-consent
     * call then returns early, while the consent callback's initAds(true) skips the check.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private PurchaseManager billingClient;
    /**
     * True once the banner has loaded. While it is false, refreshProgress tears down and rebuilds
     * the banner area on every progress refresh.
     */
    private boolean bannerLoaded = false;
    private FirebaseAnalytics analytics;

    /**
     * Sticky EventBus events from other screens. Each onMessageEvent overload removes its sticky
     * copy first, so the event is not delivered again when the activity registers in a later
     * onStart.
     */
    public static class ProgressUpdateEvent {

    }

    public static class TankResetEvent {

    }

    /**
     * Carries a gift type, which the handler passes to claimGift. onResume posts it to hand over a
     * present that was earned by watching a rewarded ad.
     */
    public static class NotificationEvent {
        public int type;

        public NotificationEvent(int type) {
            this.type = type;
        }
    }

    public static class FishRefreshEvent {

    }

    public static class HintRefreshEvent {

    }

    public static class StickyEvent {

    }

    /**
     * Posted by EditWaterTypeActivity when a drink entry was edited or deleted.
     */
    public static class DataChangedEvent {

    }

    /**
     * Lets the aquarium show its promo when the user is not subscribed and has more than 16
     * allowed fish. It also needs at least 60 % of today's goal drunk and more than 144 hours
     * since the last promo swim. Example: 1300 of a 2000 goal gives 65 %, so after 150 hours the
     * promo shows.
     */
    private void checkGoalRewardPopup() {
        Context context = MainApplication.getAppContext();

        if (PrefHelper.isProSubscribed(context)) {
            return;
        }
        int allowedFishCount = PrefHelper.getAllowedFishCount(this);
        if (allowedFishCount <= 16)
            return;
        MainApplication application = (MainApplication) getApplication();
        this.drankAmount = application.getTodayAmount(this);
        // The float division avoids integer truncation before scaling. For example, 1300 / 2000 =
        // 0.65, which gives 65.
        int percentage = (int) ((this.drankAmount * 1.0f) / goalAmount * 100);
        long hours = PrefHelper.hoursSinceProSubmarineSwim(context);
        if (hours > 144 && percentage >= 60) {
            fishTank.showPromo();
            AnalyticsLogger.logEvent(EventNames.subSubmarineShown, null, this);
        }
    }

    /**
     * Seeds the drink type table once with eight containers, each stored twice. The first entry of
     * each pair has a fixed volume (100 to 800) and type code 1. The second has a multiple of
     * OnboardingActivity.mlPerOz and type code 2.
     */
    private void addDefaultDrinkTypes() {
        if (!PrefHelper.isStaticWaterTypesStored(this)) {
            // The flag is written before any insert, so a failure partway through is not retried
            // on a later start.
            PrefHelper.setStaticWaterTypesStored(this, true);

            Calendar calendar = Calendar.getInstance();
            // The first pair is dated 10000 days back. Each later add moves the same Calendar
            // further back, so every pair has its own date, and later pairs are older.
            calendar.add(Calendar.DAY_OF_MONTH, -10000);

            DrinkTypeDao drinkTypesDao = ((MainApplication) getApplication()).getDrinkTypeDao();
            drinkTypesDao.insert(DrinkType.create(10000L, calendar.getTime(),
                    100.0f, "cup1.png", 1, 1.0f, false, 1));

            drinkTypesDao.insert(DrinkType.create(20000L, calendar.getTime(),
                    7 * OnboardingActivity.mlPerOz, "cup1.png", 2, 1.0f, false, 2));

            calendar.add(Calendar.DAY_OF_MONTH, -9999);
            drinkTypesDao.insert(DrinkType.create(10001L, calendar.getTime(),
                    150.0f, "cup2.png", 1, 1.0f, false, 3));

            drinkTypesDao.insert(DrinkType.create(20001L, calendar.getTime(),
                    8 * OnboardingActivity.mlPerOz, "cup2.png", 2, 1.0f, false, 4));

            calendar.add(Calendar.DAY_OF_MONTH, -9998);
            drinkTypesDao.insert(DrinkType.create(10002L, calendar.getTime(),
                    300.0f, "glass1.png", 1, 1.0f, false, 5));

            drinkTypesDao.insert(DrinkType.create(20002L, calendar.getTime(),
                    9 * OnboardingActivity.mlPerOz, "glass1.png", 2, 1.0f, false, 6));

            calendar.add(Calendar.DAY_OF_MONTH, -9997);
            drinkTypesDao.insert(DrinkType.create(10003L, calendar.getTime(),
                    400.0f, "bottle1.png", 1, 1.0f, false, 7));

            drinkTypesDao.insert(DrinkType.create(20003L, calendar.getTime(),
                    12 * OnboardingActivity.mlPerOz, "bottle1.png", 2, 1.0f, false, 8));

            calendar.add(Calendar.DAY_OF_MONTH, -9996);
            drinkTypesDao.insert(DrinkType.create(10007L, calendar.getTime(),
                    500.0f, "bottle2.png", 1, 1.0f, false, 9));

            drinkTypesDao.insert(DrinkType.create(20007L, calendar.getTime(),
                    17 * OnboardingActivity.mlPerOz, "bottle2.png", 2, 1.0f, false, 10));

            calendar.add(Calendar.DAY_OF_MONTH, -9995);
            drinkTypesDao.insert(DrinkType.create(10004L, calendar.getTime(),
                    600.0f, "bottle3.png", 1, 1.0f, false, 11));

            drinkTypesDao.insert(DrinkType.create(20004L, calendar.getTime(),
                    20 * OnboardingActivity.mlPerOz, "bottle3.png", 2, 1.0f, false, 12));

            calendar.add(Calendar.DAY_OF_MONTH, -9994);
            drinkTypesDao.insert(DrinkType.create(10005L, calendar.getTime(),
                    700.0f, "bottle4.png", 1, 1.0f, false, 13));

            drinkTypesDao.insert(DrinkType.create(20005L, calendar.getTime(),
                    22 * OnboardingActivity.mlPerOz, "bottle4.png", 2, 1.0f, false, 14));

            calendar.add(Calendar.DAY_OF_MONTH, -9993);
            drinkTypesDao.insert(DrinkType.create(10006L, calendar.getTime(),
                    800.0f, "bottle5.png", 1, 1.0f, false, 15));

            drinkTypesDao.insert(DrinkType.create(20006L, calendar.getTime(),
                    24 * OnboardingActivity.mlPerOz, "bottle5.png", 2, 1.0f, false, 16));
        }
    }

    /**
     * Stops the player and frees its loaded sound. Nulling the field makes onResume build a new
     * SoundEffectPlayer the next time ocean sound is on.
     */
    private void releaseOceanSound() {
        if (oceanSound != null) {
            oceanSound.stop();
            oceanSound.unload();
            oceanSound = null;
        }
    }

    /**
     * Shows the background the user selected, for example after a HintRefreshEvent.
     */
    private void refreshWaterImage() {
        int selectedBgResourceId = PrefHelper.getSelectedBgResourceId(this);
        oceanImage.setImageResource(selectedBgResourceId);
    }

    /**
     * Turns the notification preference off and then reschedules through Ticker, so that reminder
     * scheduling follows the new value. The bell icon is then redrawn in its disabled state.
     */
    private void disableNotifications() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getString(R.string.settings_notifications_key), false);
        editor.apply();
        Ticker.reschedule(this);
        updateNotificationIcon();
    }

    /**
     * After 250 ms on the thread that calls it, recomputes the fish bounds from the current wave
     * height and restarts the main fish's swim within them.
     */
    private void refreshTankDelayed() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFishRange();
                fishTank.placeMainFish();
                fishTank.restartMainFishSwim();
            }
        }, 250);

    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics. For example,
     * 60 dp at density 2.0 gives 120 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Gets the shared PurchaseManager and starts the consent flow, whose result arrives later in
     * onBillingReady. Ads start at once if ads can already be requested, and the adsInitialized
     * guard keeps this path from starting them twice.
     */
    private void initBilling() {
        billingClient = PurchaseManager.getInstance(getApplicationContext());
        billingClient.gatherConsent(this, result -> onBillingReady(result));

        if (billingClient.canRequestAds())
            initAds(false);
    }

    /**
     * Reloads today's total and writes the percentage label. For example, 750 of 2000 shows "37
     * %". At or past the goal, the percentage and reminder row is hidden and the bell shows as
     * disabled.
     */
    private void updateProgressViews() {
        MainApplication application = (MainApplication) getApplication();
        this.drankAmount = application.getTodayAmount(this);
        final int percentage = (int) ((this.drankAmount * 1.0f) / goalAmount * 100);
        percText.setText(percentage + " %");
        percText.setVisibility(View.VISIBLE);
        positionPercentLayout();
        if (drankAmount >= goalAmount) {
            percAndReminderLayout.setVisibility(View.GONE);
            updateNotificationIcon();
        } else
            percAndReminderLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Builds an anchored adaptive banner size from the screen width in dp. From API 30 this width
     * comes from the configuration. Below that it is widthPixels divided by density, so 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Configuration currentConfiguration = getResources().getConfiguration();
            int adWidth = currentConfiguration.screenWidthDp;

            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    /**
     * Places the percentage and reminder row one and a half of its own heights above the wave
     * surface. For example, with the wave top at 900 and a row height of 40, y is 840.
     */
    private void positionPercentLayout() {
        int waveTop = getWaveTopY();
        percAndReminderLayout.setY(waveTop - (int) (percAndReminderLayout.getHeight() * 1.5));
    }

    /**
     * The bell shows as disabled, with the time hidden, when the notification setting is off or
     * the goal is reached. Otherwise the bell shows as enabled and the text shows the next alarm
     * time from Ticker.
     */
    private void updateNotificationIcon() {
        if (!PrefHelper.isNotificationsSettingOn(this) ||
                drankAmount >= goalAmount) {
            notificationIcon.setImageDrawable(getDrawable(R.drawable.ic_notification_disabled));
            reminderTimeText.setVisibility(View.GONE);
        } else {
            notificationIcon.setImageDrawable(getDrawable(R.drawable.ic_notification_enabled));
            reminderTimeText.setVisibility(View.VISIBLE);

            String reminderTime = Ticker.getNextAlarmTimeText();
            reminderTimeText.setText(reminderTime);
            reminderTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen y of the wave surface inside waveView. For example, with a height of
     * 1600, progress 40 and a bottom of 1800, the fill is 640 and the top is at 1160.
     */
    private int getWaveTopY() {
        int waveHeight = (int) (waveView.getHeight() * (waveView.getProgressValue() / 100.0f));
        return waveView.getBottom() - waveHeight;
    }

    /**
     * Redraws the goal texts, wave level and background, and fires milestone events. The argument
     * is the amount drunk before the latest drink, in goal units, or -1 when there is none.
     */
    private void refreshProgress(int drankAlreadyGoalUnit) {
        boolean onboardingCompleted = PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey);
        if (!onboardingCompleted)
            return;

        int newPercent, oldPercent;
        goalAmount = PrefHelper.getGoal(this);
        oceanImage.setImageResource(PrefHelper.getSelectedBgResourceId(this));

        MainApplication application = (MainApplication) getApplication();
        this.drankAmount = application.getTodayAmount(this);
        // With -1, oldPercent equals the uncapped newPercent, so neither milestone condition below
        // can be true. Only a real earlier amount can trigger the dialogs.
        newPercent = oldPercent = (int) ((this.drankAmount * 1.0f) / goalAmount * 100);

        if (drankAlreadyGoalUnit != -1)
            oldPercent = (int) ((drankAlreadyGoalUnit * 1.0f) / goalAmount * 100);

        // Only the wave level is capped at 100. oldPercent stays uncapped, so a day already past
        // 100 % never counts as crossing it again.
        if (newPercent > 100)
            newPercent = 100;

        waveView.setProgressValue(newPercent);

        // While no banner has loaded, the banner area is cleared and requested again.
        if (!bannerLoaded) {
            hideBannerAds();
            updateBannerLayoutIfNeeded();
        }

        boolean shouldShowInterstitial = PrefHelper.shouldShowInterstitial(this, RemoteConfig.getLong(this, "min_days_before_interstitial"),
                RemoteConfig.getLong(this, "max_every_x_hours_interstitial"), PrefHelper.getBooleanPref(this, PrefHelper.rateKey));

        // An interstitial is only preloaded here. It is shown later through maybeShowInterstitial,
        // and only past 30 % of the goal and outside the recent-reward window.
        if (shouldShowInterstitial && newPercent > 30 && !wasRewardedRecently()) {
            loadInterstitialAd();
        }

        if (goalAmount - this.drankAmount > 0) {
            String volumeUnit = PrefHelper.getVolumeUnit(this);
            String goalMessage = getString(R.string.goal_quantityx_inunity, goalAmount, volumeUnit);
            // While the hint flag is on, the goal number in the text is underlined to show that it
            // can be tapped to edit.
            if (PrefHelper.isShowHintEditDailyGoal(this)) {
                SpannableString hintText = PrefHelper.underlineText(goalMessage, Integer.toString(goalAmount));
                goalText.setText(hintText);
            } else
                goalText.setText(goalMessage);
            if (this.drankAmount > 0) {
                String goalDrunkenMessage = getString(R.string.goal_already_drunken_x_inunity, this.drankAmount, volumeUnit);
                if (PrefHelper.isShowHintEditConsumedQuantity(this)) {
                    SpannableString hintText = PrefHelper.underlineText(goalDrunkenMessage, Integer.toString(this.drankAmount));
                    statusText.setText(hintText);
                } else
                    statusText.setText(goalDrunkenMessage);
            } else
                statusText.setText(R.string.goal_nothing_drunken_yet);

        } else {
            goalText.setText(R.string.goal_reached);
            String volumeUnit = PrefHelper.getVolumeUnit(this);
            String drankStatusMessage = getString(R.string.goal_status_drankx_of_goaly_inunitz, this.drankAmount, goalAmount, volumeUnit);
            if (PrefHelper.isShowHintEditConsumedQuantity(this)) {
                SpannableString hintText = PrefHelper.underlineText(drankStatusMessage, Integer.toString(this.drankAmount));
                statusText.setText(hintText);
            } else
                statusText.setText(drankStatusMessage);
        }

        // The full-goal check comes first, so one drink that takes the day from 40 % to 110 %
        // reports only the goal reached. Example with a 2000 goal: 900 before (45 %) and 1100
        // after (55 %) crosses 50 and opens the half-goal dialog.
        if (oldPercent < 100 && newPercent >= 100) {
            AnalyticsLogger.logQuantityEvent(EventNames.goalReached, this.drankAmount, this);
            PrefHelper.saveLastSuccessDate(this);
            PrefHelper.incrementGoalReached(this);
            GoalReachedDialog.showGoalReachedDialog(this, newPercent);
        } else if (oldPercent < 50 && newPercent >= 50) {
            AnalyticsLogger.logQuantityEvent(EventNames.goalHalfReached, this.drankAmount, this);
            PrefHelper.incrementHalfGoalReached(this);
            GoalReachedDialog.showGoalReachedDialog(this, newPercent);
        }

        PrefHelper.updateWidgets(this);
    }

    /**
     * True once the number of received presents has reached the remote config count
     * num_receivable_free_presents.
     */
    private boolean hasReceivableGift(int numPresents) {
        final long maxReceivablePresents = RemoteConfig.getLong(this, "num_receivable_free_presents");
        return numPresents >= maxReceivablePresents;
    }

    private boolean isRewardAdsEnabled() {
        return RemoteConfig.getBoolean(this, "reward_ads_enabled");
    }

    /**
     * Clears and rebuilds the banner area and refreshes the tank. When initAds is true, analytics
     * and crash reporting are switched to follow shouldShowAds, and the new-state flag is cleared,
     * so the switch runs once per time the flag is set.
     */
    private void applyPurchaseState(boolean initAds) {
        hideBannerAds();
        updateBannerLayoutIfNeeded();
        refreshTankDelayed();
        if (initAds) {
            boolean shouldShowAds = PrefHelper.shouldShowAds(this);
            MainApplication.getInstance().setAnalyticsEnabled(shouldShowAds);
            MainApplication.getInstance().setCrashlyticsEnabled(shouldShowAds);
            PrefHelper.setNewState(this, false);
        }
        updateProgressViews();
    }

    /**
     * A call from the consent callback passes true and always proceeds. Other calls proceed only
     * the first time.
     */
    private void initAds(boolean privacyFormSubmitted) {
        if (!privacyFormSubmitted) {
            if (adsInitialized.getAndSet(true))
                return;
        }

        // The mobile ads SDK is configured and initialized only when the purchase manager allows
        // ads. The purchase state is applied in every case.
        if (isBillingAvailable()) {
            MobileAds.setRequestConfiguration(PrefHelper.createRequestConfiguration());
            MobileAds.initialize(this);
        }

        applyPurchaseState(PrefHelper.isNewState(this));
    }

    /**
     * Builds the rewarded ad callbacks only for users who get ads and when billing allows ads.
     * Otherwise the three callback fields keep their earlier values.
     */
    private void createAdCallbacks() {
        if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this) && isBillingAvailable()) {
            /**
             * Defines callbacks for the full screen content.
             */
            fullScreenCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clear the reference so the ad is not shown a second time.
                            rewardedAd = null;
                            AnalyticsLogger.logEvent(EventNames.rewardVideoAdOpened, null, MainActivity.this);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AnalyticsLogger.logErrorEvent(EventNames.rewardAdFailedToShow, adError.getCode(), adError.getMessage(), MainActivity.this);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }
                    };

            /**
             * Defines callback for when the user earns reward.
             */
            rewardListener =
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            onRewardEarned();
                        }
                    };

            /**
             * Defines callbacks for when rewarded ad is loaded.
             */
            rewardedLoadCallback = new RewardedAdLoadCallback() {
                // A loaded or failed rewarded ad both redraw the hint box, so the reward prompt
                // follows whether an ad is ready.
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    refreshHintBox();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    rewardedAd = null;
                    AnalyticsLogger.logErrorEvent(EventNames.rewardVideoAdFailedToLoad, adError.getCode(), adError.getMessage(), MainActivity.this);
                    refreshHintBox();
                }
            };
        }
    }

    /**
     * Decides whether enough time has passed, or enough has been drunk, to offer a free present
     * again. The timestamp used is the last time a rewarded video was shown.
     */
    private boolean canGiveFreePresent() {
        final long lastRewardVideoShownTs = PrefHelper.getLastRewardVideoShown(this);
        // A remote config value in hours becomes milliseconds. For example, 4 h gives 4 * 1000 *
        // 3600 = 14,400,000 ms.
        final long minTimeBetweenFreePresentsMs = RemoteConfig.getLong(this, "min_hours_between_free_presents") * 1000 * 3600;
        final long sixHoursMs = 6 * 1000 * 3600;
        final long twentyFourHoursMs = 24 * 1000 * 3600;
        final long fortyEightHoursMs = 48 * 1000 * 3600;
        final long deltaTime = System.currentTimeMillis() - lastRewardVideoShownTs;
        boolean canGiveFreePresent = false;
        boolean presentAlreadyShownToday = PrefHelper.isPresentShownToday(this);
        ReminderInterval reminderInterval;
        boolean shouldShowRewardVideo = PrefHelper.shouldShowRewardVideo(this);

        // chooseGift sets this flag when no rewarded ad was available. Then only 10 seconds must
        // pass, so the offer comes back almost at once.
        if (shouldShowRewardVideo)
            return deltaTime > 10000;

        reminderInterval = PrefHelper.getPresentInterval(this);
        switch (reminderInterval) {
            case EVERY_6_HOURS: {
                canGiveFreePresent = deltaTime > sixHoursMs;
                break;
            }
            case EVERY_24_HOURS: {
                canGiveFreePresent = deltaTime > twentyFourHoursMs;
                break;
            }
            case EVERY_48_HOURS: {
                canGiveFreePresent = deltaTime > fortyEightHoursMs;
                break;
            }
            // This case and the next also refresh the goalAmount and drankAmount fields as a side
            // effect.
            case DAY_GOAL_REACHED: {
                goalAmount = PrefHelper.getGoal(this);
                drankAmount = ((MainApplication) getApplication()).getTodayAmount(this);
                canGiveFreePresent = drankAmount >= goalAmount && deltaTime > minTimeBetweenFreePresentsMs && !presentAlreadyShownToday;
                break;
            }
            case HALF_DAY_GOAL_REACHED: {
                goalAmount = PrefHelper.getGoal(this);
                drankAmount = ((MainApplication) getApplication()).getTodayAmount(this);
                // Half the goal uses integer division. For example, a goal of 2001 needs 1000
                // drunk.
                canGiveFreePresent = drankAmount >= goalAmount / 2 && deltaTime > minTimeBetweenFreePresentsMs && !presentAlreadyShownToday;
                break;
            }
            default:
                break;
        }
        return canGiveFreePresent;
    }

    /**
     * False until initBilling has created the purchase manager. Subscribed users never call
     * initBilling, so it stays false for them.
     */
    private boolean isBillingAvailable() {
        if (billingClient == null)
            return false;

        return billingClient.isAdsAllowed();
    }

    /**
     * Handles the result of the privacy options form. An error is shown as a toast. On success the
     * new-state flag is set and applied at once, which switches analytics and crash reporting
     * again. The request to show the form is cleared in both cases.
     */
    private void onBillingUpdate(FormError result) {
        if (result != null) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            PrefHelper.setNewState(this, true);
            applyPurchaseState(PrefHelper.isNewState(this));
        }
        PrefHelper.setShouldShowPrivacyForm(this, false);
    }

    /**
     * Callback of the consent flow started in initBilling. Errors are only logged. The privacy
     * options form opens only if chooseGift's failure dialog asked for it and the consent client
     * says the form is required.
     */
    private void onBillingReady(FormError result) {
        if (result != null) {
            int responseCode = result.getErrorCode();
            String responseMessage = result.getMessage();
            Log.w(TAG, String.format("%s: %s", responseCode, responseMessage));
        }

        // Passing true makes initAds run even though the early call in initBilling may already
        // have set the guard.
        if (billingClient.canRequestAds())
            initAds(true);

        if (PrefHelper.shouldShowPrivacyForm(this)) {
            if (billingClient.isPrivacyOptionsRequired()) {
                billingClient.showPrivacyOptionsForm(this, formResult -> onBillingUpdate(formResult));
            }
        }
    }

    private void onBatteryDialogOk(DialogInterface dialog, int which) {
        showManufacturerTips();
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // do nothing
    }

    private void onNotificationDialogEnable(DialogInterface dialog, int which) {
        openNotificationSettings();
    }

    private void onNotificationDialogDisable(DialogInterface dialog, int which) {
        disableNotifications();
    }

    private void onAlarmDialogEnable(DialogInterface dialog, int which) {
        openExactAlarmSettings();
    }

    private void onAlarmDialogDisable(DialogInterface dialog, int which) {
        disableNotifications();
    }

    /**
     * Adds a new AdView to the banner frame on each call and starts loading it. hideBannerAds
     * removes and destroys it again.
     */
    private void showBannerAd(AdSize adSize) {
        ConstraintLayout rootLayout = findViewById(R.id.rootView);
        FrameLayout layout = rootLayout.findViewById(R.id.frame_layout_admob_banner);
        layout.setVisibility(View.VISIBLE);

        String adUnitId = PrefHelper.getAdmobBannerMainMediationId(this);

        bannerAdView = new AdView(this);
        bannerAdView.setId(R.id.adView);
        bannerAdView.setAdUnitId(adUnitId);
        layout.addView(bannerAdView);

        bannerAdView.setAdSize(adSize);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            // On a failed load, the banner is cleared and the 60 dp own banner is shown in its
            // place.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                bannerLoaded = false;
                hideBannerAds();
                updateBannerLayout();
                AnalyticsLogger.logEvent(EventNames.bannerAdFailedToLoad, null, MainApplication.getAppContext());
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                // Marks the banner as loaded, so refreshProgress stops rebuilding it.
                bannerLoaded = true;
                AnalyticsLogger.logEvent(EventNames.bannerAdLoaded, null, MainApplication.getAppContext());
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }
        });

        AdRequest adRequest = PrefHelper.createAdRequest();

        // Start loading the ad in the background.
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Builds the own banner only while ownAdLayout is null. hideBannerAds nulls it, so each
     * rebuild draws a new random choice.
     */
    private void showOwnAdBanner() {
        if (ownAdLayout == null) {
            ownAdLayout = new LinearLayout(this);
            ownAdLayout.setOrientation(LinearLayout.HORIZONTAL);

            final ImageView imageView = new ImageView(this);
            imageView.setPadding(20, 5, 5, 5);
            int adHeightPx = dpToPx(60);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightPx);
            ownAdLayout.setLayoutParams(layoutParams);
            ownAdLayout.setGravity(Gravity.CENTER_VERTICAL);

            ownAdLayout.setPadding(20, 0, 0, 0);
            ownAdLayout.setBackgroundColor(Color.WHITE);

            TextView textView = new TextView(this);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSelected(true);
            textView.setSingleLine(true);
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            textView.setPadding(5, 5, 5, 5);

            Random random = new Random();
            // Half of the draws offer ad removal. Of the rest, a German-language device has an
            // even chance between another app's store listing and sharing, so 25 % each. Other
            // devices always get sharing.
            int randomAd = random.nextBoolean() ? 0 : 1;
            if (randomAd == 0) {
                textView.setText(getString(R.string.settings_remove_ads));
                ownAdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent(EventNames.removeAdsClicked, null, MainApplication.getAppContext());
                        openSalesActivity();
                    }
                });
                imageView.setBackgroundResource(R.drawable.ic_remove_ads);
            } else {
                String lang = Locale.getDefault().getLanguage();
                if ("de".equals(lang) && random.nextBoolean()) {
                    textView.setText("Die beste Koch App");
                    ownAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String cookAppPackage = "rezepte.kochen.free";
                            PrefHelper.openPlayStoreWithReferrer(cookAppPackage, MainActivity.this, "waterapp");
                        }
                    });
                    imageView.setBackgroundResource(R.drawable.cook_ic_launcher);
                } else {
                    textView.setText(getString(R.string.share_with_friends));
                    ownAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefHelper.shareApp(MainActivity.this);
                        }
                    });
                    imageView.setBackgroundResource(R.drawable.ic_share);
                }
            }

            ownAdLayout.addView(imageView);
            ownAdLayout.addView(textView);

            FrameLayout layout = findViewById(R.id.frame_layout_own_ad_banner);
            layout.setVisibility(View.VISIBLE);
            // The same LayoutParams object is used for the row and for adding it, which gives full
            // width and 60 dp height.
            layout.addView(ownAdLayout, layoutParams);
        }
    }

    /**
     * Requests a rewarded ad for users who get ads. createAdCallbacks runs under the same three
     * conditions as the guard above, so rewardedLoadCallback is set before RewardedAd.load uses
     * it.
     */
    private void loadRewardedAd() {
        if (!PrefHelper.isAdsEnabled(this) || !isBillingAvailable() || PrefHelper.isProSubscribed(this))
            return;

        boolean shouldShowRewardVideo = PrefHelper.shouldShowAds(this);

        if (shouldShowRewardVideo) {
            createAdCallbacks();

            RewardedAd.load(MainApplication.getAppContext(), PrefHelper.getAdmobRewardMediationId(this),
                    PrefHelper.createAdRequest(), rewardedLoadCallback);
        } else {
            // With no ad to load, the hint box is still redrawn so that it drops any reward offer.
            refreshHintBox();
        }
    }

    /**
     * Passes the lowercased device maker to NotWorkingDialog. Locale.ROOT keeps lowercasing
     * independent of the user's locale, and a null maker becomes an empty string.
     */
    private void showManufacturerTips() {

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null)
            manufacturer = manufacturer.toLowerCase(Locale.ROOT);
        else
            manufacturer = "";

        NotWorkingDialog notWorkingDialog = new NotWorkingDialog(this);
        notWorkingDialog.show(manufacturer);

    }

    private void openSalesActivity() {
        Intent intent = new Intent(this, SalesActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a rewarded ad load only when the present count has reached the threshold and a free
     * present is due. The load callback then redraws the hint box.
     */
    private void refreshHintBoxIfEligible() {
        if (!PrefHelper.isAdsEnabled(this) || PrefHelper.isProSubscribed(this) || !isBillingAvailable())
            return;
        if (hasReceivableGift(PrefHelper.getReceivedPresentsCount(this)) && canGiveFreePresent())
            loadRewardedAd();
    }

    /**
     * From API 26 the platform action and package extra are used. Older releases use the literal
     * action with package and uid extras.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }

        startActivity(intent);
    }

    /**
     * Opens the system page where this app may be allowed exact alarms. The "package:" URI targets
     * this app. It is reached only from the alarm dialog, which onResume shows from API 31.
     */
    private void openExactAlarmSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Empties both banner frames and destroys any AdView. The frames become INVISIBLE and the
     * bottom spacer is set to 0 height. bannerLoaded is not reset here.
     */
    private void hideBannerAds() {
        ConstraintLayout rootLayout = findViewById(R.id.rootView);
        FrameLayout layout = rootLayout.findViewById(R.id.frame_layout_admob_banner);
        layout.removeAllViews();
        if (bannerAdView != null)
            bannerAdView.destroy();
        layout.setVisibility(View.INVISIBLE);

        FrameLayout layoutOwnAd = rootLayout.findViewById(R.id.frame_layout_own_ad_banner);
        layoutOwnAd.removeAllViews();
        if (ownAdLayout != null) {
            ownAdLayout = null;
        }
        layoutOwnAd.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams params = rootLayout.findViewById(R.id.space_bottom).getLayoutParams();
        params.height = 0;
    }

    /**
     * Stores the pending gift type as earned. onResume later reads it, resets it to -1 and posts a
     * NotificationEvent, and the handler of that event claims the gift.
     */
    private void onRewardEarned() {
        AnalyticsLogger.logEvent(EventNames.rewardAdWatched, null, this);
        PrefHelper.setRewardPresentEarned(this, pendingGiftType);
        refreshHintBox();
    }

    /**
     * True while fewer than min_hours_between_rewards hours have passed since the last rewarded
     * video. Interstitials are held back during that time.
     */
    private boolean wasRewardedRecently() {
        long lastRewardedTs = PrefHelper.getLastRewardVideoShown(this);
        long diff = System.currentTimeMillis() - lastRewardedTs;
        long minInterval = RemoteConfig.getLong(this, "min_hours_between_rewards") * 1000 * 3600;
        return (diff < minInterval);
    }

    /**
     * Reserves 60 dp at the bottom and shows the own banner in it. Used when the ad SDK may not be
     * used or a banner failed.
     */
    private void updateBannerLayout() {
        ConstraintLayout rootLayout = findViewById(R.id.rootView);
        ViewGroup.LayoutParams params = rootLayout.findViewById(R.id.space_bottom).getLayoutParams();
        int height = 60;
        params.height = dpToPx(height);
        showOwnAdBanner();
    }

    /**
     * The reward prompt needs ads shown to this user, rewarded ads enabled remotely, the present
     * threshold reached, something left to unlock and a free present due.
     */
    private boolean shouldShowRewardPrompt(boolean hasReceivableGift, boolean canGiveFreePresent) {
        boolean showReward = PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this);
        if (!showReward)
            return false;
        if (!isRewardAdsEnabled())
            return false;
        return hasReceivableGift && PrefHelper.hasUnlockableItems(this) && canGiveFreePresent;
    }

    /**
     * Two early cases always show a present: at least one drink with exactly 2 presents received,
     * or at least two drinks with 3 presents and 1 background received. Otherwise, when the
     * rewarded path applies, no plain present is shown.
     */
    private boolean shouldShowGiftPrompt(boolean hasReceivableGift, boolean canGiveFreePresent, int numWater, long minWaterAddedToGetPresent) {
        if (!PrefHelper.hasUnlockableItems(this))
            return false;
        int giftNumWaterAdded = PrefHelper.getNumWaterAdded(this);
        int numReceivedPresents = PrefHelper.getReceivedPresentsCount(this);
        int numReceivedBg = PrefHelper.getReceivedBgCount(this);
        if ((numWater >= 1 && numReceivedPresents == 2) ||
                (giftNumWaterAdded >= 2 && numReceivedPresents == 3 && numReceivedBg == 1))
            return true;
        // a rewarded present is offered instead
        if (hasReceivableGift && isRewardAdsEnabled() && PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this))
            return false;
        // The plain present otherwise needs a free present due and at least
        // min_water_before_present_v2 drinks added.
        return canGiveFreePresent && PrefHelper.hasUnlockableItems(this) && numWater >= minWaterAddedToGetPresent;
    }

    /**
     * The rating prompt needs ads shown, at least min_presents_before_rate_v2 presents received,
     * the present threshold not yet reached, no recent request, and the rate preference still
     * false.
     */
    private boolean shouldShowRatePrompt(int numReceivedPresents, long minPresentsReceivedToShowRate, boolean askForRating, boolean ratingAskedRecently, boolean hasReceivableGift) {
        boolean showAds = PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this);
        if (!showAds)
            return false;
        boolean shouldShowRatePrompt = numReceivedPresents >= minPresentsReceivedToShowRate && !hasReceivableGift && !ratingAskedRecently && !askForRating;
        return shouldShowRatePrompt;
    }

    /**
     * Shown by onCreate after the notification service was marked as crashed. It can't be
     * dismissed by tapping outside, and its positive button opens the manufacturer tips.
     */
    private void showBatteryDialog() {
        batteryDialog = new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_share)
                .setTitle(getString(R.string.battery_dialog_title))
                .setMessage(getString(R.string.battery_dialog_message))
                .setPositiveButton(getString(R.string.battery_dialog_positive_button), (dialog, which) -> onBatteryDialogOk(dialog, which))
                .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> ignoreDialogClick(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Opens the daily history at the current time, after the user taps the consumed-amount text.
     */
    private void openDailyHistory() {
        AnalyticsLogger.logEvent(EventNames.statsYesterday, null, this);
        Date dateToShow = new Date(); // show stats for today
        DailyHistoryActivity.start(this, dateToShow.getTime());
    }

    private void showNotificationDialog() {
        notificationDialog = new MaterialAlertDialogBuilder(this, R.style.NotificationDialogTheme)
                .setIcon(R.drawable.ic_share)
                .setTitle(getString(R.string.settings_notifications_title))
                .setMessage(getString(R.string.notification_dialog_disabled))
                .setPositiveButton(getString(R.string.notification_dialog_enable_button), (dialog, which) -> onNotificationDialogEnable(dialog, which))
                .setNegativeButton(getString(R.string.notification_dialog_disable_button), (dialog, which) -> onNotificationDialogDisable(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Unlocks the next fish or background and shows it in PresentDialog. A new fish is also added
     * to the aquarium when the user has all characters selected.
     */
    private void claimGift(int type) {
        String giftId;
        // Any type other than GIFT_TYPE_FISH, including NO_GIFT, takes the background path.
        if (type == GIFT_TYPE_FISH) {
            giftId = PrefHelper.getNextFishToUnlock(this);
            if (giftId != null) {
                PrefHelper.addAllowedFish(this, giftId);
                if (PrefHelper.isAllCharactersSelected(this))
                    PrefHelper.addCharacterForAquarium(this, giftId);
            }
        } else {
            giftId = PrefHelper.getNextBgToUnlock(this);
            if (giftId != null) {
                PrefHelper.addAllowedBg(this, giftId);
            }
        }

        // A null id means nothing was left to unlock. No dialog is shown, and a non-fatal
        // report with the received counts is recorded instead.
        if (giftId != null) {
            PresentDialog.show(this, type, giftId);
        } else {
            ArrayList<String> messages = new ArrayList<>();
            messages.add("NumReceivedFish == " + PrefHelper.getReceivedFishCount(this));
            messages.add("NumReceivedBg == " + PrefHelper.getReceivedBgCount(this));
            AnalyticsLogger.recordCrash(new IllegalArgumentException("It seems there are no more gifts"), messages);
        }
    }

    /**
     * Uses the same title and texts as the notification dialog, but its positive button opens the
     * exact-alarm settings page.
     */
    private void showAlarmDialog() {
        alarmDialog = new MaterialAlertDialogBuilder(this, R.style.NotificationDialogTheme)
                .setIcon(R.drawable.ic_share)
                .setTitle(getString(R.string.settings_notifications_title))
                .setMessage(getString(R.string.notification_dialog_disabled))
                .setPositiveButton(getString(R.string.notification_dialog_enable_button), (dialog, which) -> onAlarmDialogEnable(dialog, which))
                .setNegativeButton(getString(R.string.notification_dialog_disable_button), (dialog, which) -> onAlarmDialogDisable(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Handles a drink returned from the add screen. refreshProgress reloads today's total from the
     * application and compares it with the amount before this drink to fire milestones. Then the
     * rain animation, fish entrance, hint refresh, analytics and drink sound follow.
     */
    private void onWaterDrunk(int drankAlreadyGoalUnit, int addedGoalUnit, String drinkType, float percWater) {
        PrefHelper.incrementNumWaterAdded(this);
        drankAmount += addedGoalUnit;
        refreshProgress(drankAlreadyGoalUnit);
        int waveTop = getWaveTopY();
        int addWaterButtonXY[] = new int[2];
        addWaterButton.getLocationOnScreen(addWaterButtonXY);
        final Resources resources = rootContainer.getResources();
        final List<Bitmap> drinkBitmaps = new ArrayList<>();
        drinkBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain));
        // The list holds a single bitmap, so each confetto uses the rain image.
        final int bitmapCount = drinkBitmaps.size();
        ConfettoGenerator bitmapSource = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                Bitmap bitmap = drinkBitmaps.get(random.nextInt(bitmapCount));
                return new BitmapConfetto(bitmap);
            }
        };
        // Particles start along a line across the top edge, 106 px above the container. They are
        // emitted at 200 per second for 1000 ms, so about 200 drops, and each lives 4.5 s.
        ConfettiManager emitter = new ConfettiManager(this, bitmapSource, new ConfettiSource(0, 0, rootContainer.getWidth(), -106), rootContainer);
        emitter.setVelocityX(0.0f, resources.getDimensionPixelOffset(R.dimen.default_velocity_slow))
                .setVelocityY(resources.getDimensionPixelOffset(R.dimen.default_velocity_fast), resources.getDimensionPixelOffset(R.dimen.default_velocity_slow))
                .setEmissionDuration(1000L)
                .setTTL(4500L)
                .setEmissionRate(200.0f);

        // Drops are kept within a box that runs from the top down to the wave surface plus the
        // heights of the two goal texts.
        Rect rectFrame = new Rect(0, 0, rootContainer.getWidth(), waveTop + goalText.getHeight() + statusText.getHeight());
        emitter.setBound(rectFrame).animate();

        fishTank.playMainFishEntrance();
        refreshHintBox();
        updateProgressViews();
        AnalyticsLogger.logDrinkWater(addedGoalUnit, drinkType, percWater, MainActivity.this);
        // Runs after refreshHintBox, so a rewarded ad is requested only when the new totals make a
        // reward due.
        refreshHintBoxIfEligible();
        if (SoundHelper.isDrinkSoundEnabled(this)) {
            SoundHelper.playDefaultSound(this);
        }
    }

    /**
     * After one second, sets the main fish swimming and recycles all tank items. onStart calls it
     * from its own 100 ms delay.
     */
    private void refreshTankLater() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fishTank.swimMainFish();
                fishTank.recycleAllItems();
            }
        }, 1000);
    }

    /**
     * True while fewer than min_hour_between_ask_for_rating hours have passed since the last
     * rating action. For example, 72 h is 259,200,000 ms.
     */
    private boolean wasRatingAskedRecently() {
        long lastAskRatingTs = PrefHelper.getRateActionTs(this);
        long diff = System.currentTimeMillis() - lastAskRatingTs;
        long minDiff = RemoteConfig.getLong(this, "min_hour_between_ask_for_rating") * 1000 * 3600;
        return (diff < minDiff);
    }

    /**
     * A timer that lasts Long.MAX_VALUE and ticks each second, so it runs until
     * cancelHintAnimations cancels it. The field is kept so that it can be cancelled.
     */
    private void startShakeTimer(View hintView) {
        hintTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secCountdown = (int) -millisUntilFinished / 1000;
                if (secCountdown > 0 && secCountdown % 10 == 0)
                    shakeView(hintView, MainActivity.this);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Lets fish swim across the full wave width and from 50 px below the wave surface to 100 px
     * above the ocean image's bottom. For example, with the wave top at 1160 and the image bottom
     * at 1800, y runs from 1210 to 1700.
     */
    private void updateFishRange() {
        int minX = 0, maxX = waveView.getWidth();
        fishTank.setHorizontalBounds(minX, maxX);

        int minY = getWaveTopY() + 50, maxY = oceanImage.getBottom() - 100;
        fishTank.setVerticalBounds(minY, maxY);

        Log.d("FishRange", waveView.getWidth() + " " + getWaveTopY() + " " + Calendar.getInstance().getTime());
    }

    /**
     * Resets the main fish and repositions items when the activity stops.
     */
    private void stopTank() {
        fishTank.resetMainFish();
        fishTank.repositionItems();
    }

    /**
     * Picks the art for the hint box: reward art when the present comes from a video, present art
     * otherwise, each in a fish or background version.
     */
    private void setGiftImage(int giftType, boolean video) {
        int hintIconRes;
        if (giftType == GIFT_TYPE_FISH) {
            if (video) {
                hintIconRes = R.drawable.reward;
            } else {
                hintIconRes = R.drawable.present;
            }
        } else {
            if (giftType == GIFT_TYPE_BG) {
                if (video) {
                    hintIconRes = R.drawable.reward_bg;
                } else {
                    hintIconRes = R.drawable.present_bg;
                }
            } else {
                // For any other type, the box is left unchanged and a non-fatal report with the
                // received counts is recorded.
                giftState = 0;
                ArrayList<String> messages = new ArrayList<>();
                messages.add("NumReceivedFish == " + PrefHelper.getReceivedFishCount(this));
                messages.add("NumReceivedBg == " + PrefHelper.getReceivedBgCount(this));
                AnalyticsLogger.recordCrash(new IllegalArgumentException("It seems there are no more gifts"), messages);
                return;
            }
        }
        hintBox.setImageResource(hintIconRes);
        hintBox.setVisibility(View.VISIBLE);
    }

    private void cancelHintAnimations() {
        if (hintTimer != null)
            hintTimer.cancel();
        if (shakeAnimation != null)
            shakeAnimation.cancel();
    }

    /**
     * Refreshes the icon in the hint box (present, rate prompt or rewarded present).
     * giftState: 0 none, 1 present, 2 rate prompt, 3 rewarded present.
     */
    public void refreshHintBox() {
        int numWaterAdded = PrefHelper.getNumWaterAdded(this);
        boolean askForRating = PrefHelper.getBooleanPref(this, PrefHelper.rateKey);
        giftState = 0;
        long minWaterAddedToGetPresent = RemoteConfig.getLong(this, "min_water_before_present_v2");
        int numReceivedPresents = PrefHelper.getReceivedPresentsCount(this);
        long minPresentsReceivedToShowRate = RemoteConfig.getLong(this, "min_presents_before_rate_v2");
        boolean canGiveFreePresent = canGiveFreePresent();
        boolean hasReceivableGift = hasReceivableGift(numReceivedPresents);
        boolean ratingAskedRecently = wasRatingAskedRecently();
        boolean shouldHideHintBox = false;

        // The order sets priority: a plain present first, then the rating prompt, then a rewarded
        // present.
        if (shouldShowGiftPrompt(hasReceivableGift, canGiveFreePresent, numWaterAdded, minWaterAddedToGetPresent)) {
            pendingGiftType = computeGiftType();
            setGiftImage(pendingGiftType, false);
            giftState = 1;
        } else if (shouldShowRatePrompt(numReceivedPresents, minPresentsReceivedToShowRate, askForRating, ratingAskedRecently, hasReceivableGift)) {
            hintBox.setImageResource(R.drawable.rateme);
            hintBox.setVisibility(View.VISIBLE);
            giftState = 2;
        } else if (shouldShowRewardPrompt(hasReceivableGift, canGiveFreePresent)) {
            pendingGiftType = computeGiftType();
            setGiftImage(pendingGiftType, true);
            giftState = 3;
        } else {
            shouldHideHintBox = true;
            hintBox.setVisibility(View.GONE);
            cancelHintAnimations();
        }

        // The listener is attached again on each refresh, because a hint box tap clears it to
        // block repeated taps.
        hintBox.setOnClickListener(this);

        if (!shouldHideHintBox) {
            // A running timer is cancelled before a new one starts, so only one shake timer exists
            // at a time.
            cancelHintAnimations();
            startShakeTimer(hintBox);
        }
    }

    /**
     * Chooses what the next present unlocks. The rules are tried in order, and each needs that
     * kind still unlockable. Example: with 10 presents received, the threshold already reached and
     * a background count other than 1, 10 % 5 == 0 picks a background.
     */
    public int computeGiftType() {
        int numWaterAdded = PrefHelper.getNumWaterAdded(this);
        int numPresentReceived = PrefHelper.getReceivedPresentsCount(this);
        int numReceivedBg = PrefHelper.getReceivedBgCount(this);
        int giftType = NO_GIFT;

        // This matches the early present case in shouldShowGiftPrompt, so that present is a fish.
        if (numWaterAdded >= 1 && numPresentReceived == 2 && PrefHelper.hasUnlockableFish(this)) {
            giftType = GIFT_TYPE_FISH;
        } else if (numReceivedBg == 1 && PrefHelper.hasUnlockableBg(this)) {
            giftType = GIFT_TYPE_BG;
        } else if (!hasReceivableGift(numPresentReceived) && PrefHelper.hasUnlockableFish(this)) {
            giftType = GIFT_TYPE_FISH;
        } else if (numPresentReceived % 5 == 0 && PrefHelper.hasUnlockableBg(this)) {
            giftType = GIFT_TYPE_BG;
        } else if (PrefHelper.hasUnlockableFish(this)) {
            giftType = GIFT_TYPE_FISH;
        } else if (PrefHelper.hasUnlockableBg(this)) {
            giftType = GIFT_TYPE_BG;
        }

        return giftType;
    }

    /**
     * Only loads the ad and keeps it in interstitialAd. maybeShowInterstitial shows it. A failed
     * load clears the field, so nothing stale is shown.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = PrefHelper.createAdRequest();
        InterstitialAd.load(MainApplication.getAppContext(), PrefHelper.getAdmobInterstitialMediationId(MainActivity.this),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        DebugLog.log("Error " + loadAdError.getCode() + ": " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * If ads are enabled, shows the adaptive AdMob banner when ads may be requested, otherwise the own banner.
     */
    void updateBannerLayoutIfNeeded() {
        // Subscribed users and users without ads keep the area as hideBannerAds left it.
        if (!PrefHelper.isAdsEnabled(this) || PrefHelper.isProSubscribed(this))
            return;
        ConstraintLayout rootLayout = findViewById(R.id.rootView);
        if (isBillingAvailable()) {
            AdSize adSize = getAdSize();
            // The bottom spacer is sized to the adaptive banner's height, so the layout above it
            // makes room for the banner.
            int heightDp = adSize.getHeight();
            ViewGroup.LayoutParams params = rootLayout.findViewById(R.id.space_bottom).getLayoutParams();
            params.height = dpToPx(heightDp);
            showBannerAd(adSize);
        } else {
            updateBannerLayout();
        }
    }

    /**
     * Starts the shake animation on the given view.
     */
    public void shakeView(View v, Context c) {
        // Cancels the previous shake before starting a new one, so the animations don't overlap.
        if (shakeAnimation != null)
            shakeAnimation.cancel();
        shakeAnimation = AnimationUtils.loadAnimation(c, R.anim.shake_animation);
        v.startAnimation(shakeAnimation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick passes to AddWaterActivity.start.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                float drankAlreadyGoalUnit = data.getFloatExtra("drank_already_in_goal_unit", 0);
                float addedMl = data.getFloatExtra("quantity_ml", 0);
                float percWater = data.getFloatExtra("perc_water", 1.0f);
                // The added amount arrives as a volume and is converted to the goal's unit. Both
                // values are then rounded to whole units, so 8.45 becomes 8.
                float addedGoalUnit = PrefHelper.convertToUnit(this, addedMl);
                String drinkType = data.getStringExtra("image");
                onWaterDrunk(Math.round(drankAlreadyGoalUnit), Math.round(addedGoalUnit), drinkType, percWater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The doneTV and goalTV cases turn off their edit hint and redraw the texts before they
        // open their screens.
        switch (v.getId()) {
            case R.id.addWater:
                AddWaterActivity.start(MainActivity.this, 1, null);
                break;
            case R.id.settings: {
                PrefHelper.openSettings(this);
                AnalyticsLogger.logEvent(EventNames.settingsOpened, null, this);
                break;
            }
            case R.id.stats: {
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                AnalyticsLogger.logEvent(EventNames.statsOpened, null, this);
                break;
            }
            case R.id.doneTV: {
                PrefHelper.setShowHintEditConsumedQuantity(this, false);
                refreshProgress(-1);
                openDailyHistory();
                break;
            }
            case R.id.notificationIcon:
            case R.id.reminderTimeTV: {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("fragmentName", NotificationSettingsFragment.class.getName());
                startActivity(intent);
                break;
            }
            case R.id.goalTV: {
                PrefHelper.setShowHintEditDailyGoal(this, false);
                refreshProgress(-1);
                OnboardingActivity.startWithExtras(this, true, null, null, true, true);
                break;
            }
            case R.id.hintBox: {
                // Clearing the listener makes a second quick tap do nothing until refreshHintBox
                // attaches it again.
                hintBox.setOnClickListener(null);
                switch (giftState) {
                    case 1:
                        claimGift(pendingGiftType);
                        break;
                    case 2:
                        PrefHelper.showDialogFragment(MainActivity.this, new RateAppDialog());
                        AnalyticsLogger.logEvent(EventNames.rateMeDialog, null, MainActivity.this);
                        break;
                    case 3:
                        // The dialog's callbacks cast the activity back to MainActivity. Watching
                        // leads to chooseGift, and cancelling redraws the hint box.
                        EarnRewardDialog.show(MainActivity.this, pendingGiftType, new EarnRewardDialog.EarnRewardListener() {
                            @Override
                            public void onWatchRewardedVideo(int pendingGiftType, Activity activity) {
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.chooseGift(pendingGiftType);
                            }

                            @Override
                            public void onCancelReward(Activity activity) {
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.refreshHintBox();
                            }
                        });
                        AnalyticsLogger.logEvent(EventNames.rewardOfferDialog, null, MainActivity.this);
                        break;
                    default:
                        break;

                }
                break;
            }
        }
    }

    /**
     * A configuration change preloads an interstitial for users who get ads, when one is due.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean shouldShowInterstitial = PrefHelper.shouldShowInterstitial(this, RemoteConfig.getLong(this, "min_days_before_interstitial"),
                RemoteConfig.getLong(this, "max_every_x_hours_interstitial"), PrefHelper.getBooleanPref(this, PrefHelper.rateKey));

        if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this) && shouldShowInterstitial) {
            loadInterstitialAd();
        }
    }

    /**
     * Binds the views, builds the tank and runs onNewIntent for the launch intent. Then come
     * first-run tips, version checks, ad setup, subscription refresh and default drink types.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(MainActivity.this);
        goalAmount = PrefHelper.getGoal(this);

        getSupportActionBar().hide();

        MainApplication application = (MainApplication) getApplication();
        drankAmount = application.getTodayAmount(this);
        rootContainer = findViewById(android.R.id.content);
        percAndReminderLayout = findViewById(R.id.percAndReminderTime);
        percText = findViewById(R.id.percTV);
        notificationIcon = findViewById(R.id.notificationIcon);
        notificationIcon.setOnClickListener(this);
        reminderTimeText = findViewById(R.id.reminderTimeTV);
        reminderTimeText.setOnClickListener(this);
        findViewById(R.id.doneTV).setOnClickListener(this);

        waveView = findViewById(R.id.waveLoadingView);
        waveView.setAnimDuration(2000);
        oceanImage = findViewById(R.id.oceanIV);
        // The tank must exist before onNewIntent below, which calls fishTank.refreshAll. Likewise
        // analytics must be set before it, for trackDailyUsage.
        fishTank = new AquariumManager(this, (RelativeLayout) findViewById(R.id.container), 70);
        // Posting waits until oceanImage has been laid out, so its width, top and bottom are real
        // when the tank bounds are set.
        oceanImage.post(new Runnable() {
            @Override
            public void run() {
                fishTank.setBounds(0, oceanImage.getWidth(), oceanImage.getTop(), oceanImage.getBottom() - 100);
                if (!tankInitialized) {
                    // The wave-dependent updates are posted again on waveView, so its size and
                    // progress are known before the fish range and the percentage row use them.
                    waveView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressViews();
                            updateNotificationIcon();
                            updateFishRange();
                        }
                    });
                    fishTank.createMainFish();
                    fishTank.createItems();
                    tankInitialized = true;
                }
            }
        });
        goalText = findViewById(R.id.goalTV);
        goalText.setOnClickListener(this);
        statusText = findViewById(R.id.doneTV);
        hintBox = findViewById(R.id.hintBox);
        statsButton = findViewById(R.id.stats);
        statsButton.setOnClickListener(this);
        addWaterButton = findViewById(R.id.addWater);
        addWaterButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);
        // The launch intent goes through the same refresh path as later intents.
        onNewIntent(getIntent());

        boolean onboardingCompleted = PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey);
        // The tooltip over the add button shows once after onboarding. The flag is stored right
        // after it opens.
        if (onboardingCompleted && !PrefHelper.getBooleanPref(this, "howtodrink")) {
            new SimpleTooltip
                    .Builder(this)
                    .anchorView(addWaterButton)
                    .text(R.string.onboarding_choose_drink_here)
                    .textColor(Color.WHITE)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorOcean))
                    .gravity(Gravity.TOP)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(false)
                    .build()
                    .show();
            PrefHelper.setBooleanPref(this, "howtodrink", true);
        }

        int percent = 0;
        try {
            percent = (int) ((drankAmount * 1.0f) / goalAmount * 100);
        } catch (Exception e) {

        }
        if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this)) {
            boolean shouldShowInterstitial = PrefHelper.shouldShowInterstitial(this, RemoteConfig.getLong(this, "min_days_before_interstitial"),
                    RemoteConfig.getLong(this, "max_every_x_hours_interstitial"), PrefHelper.getBooleanPref(this, PrefHelper.rateKey));

            if (shouldShowInterstitial && percent > 30 && !wasRewardedRecently()) {
                loadInterstitialAd();
            }
            refreshHintBoxIfEligible();
        }

        int firstInstallVersionCode = PrefHelper.getFirstInstallAppVersion(this);
        boolean newFishCountFixDone = PrefHelper.getBooleanPref(this, "FixNumFish2");
        // A one-time step for installs first made with version code below 50: the received fish
        // count is set to the allowed fish count, and a flag keeps it from running again.
        if (firstInstallVersionCode < 50 && !newFishCountFixDone) {
            Log.d("RRR", "" + PrefHelper.getAppVersionCode(this));
            PrefHelper.setReceivedFishCount(this, PrefHelper.getAllowedFishCount(this));
            PrefHelper.setBooleanPref(this, "FixNumFish2", true);
        }

        final int minAppVersionCode = (int) (RemoteConfig.getLong(this, "pref_min_app_version_on_market"));
        // Asks for an update when the installed version code is below the remote config minimum.
        boolean update = PrefHelper.getAppVersionCode(this) < minAppVersionCode;
        if (update) {
            UpdateDialog.showUpdateDialog(this);
        }
        if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this))
            initBilling();

        boolean isSubscribed = PrefHelper.isProSubscribed(this);
        // Subscriptions are checked again through BillingManager when more than 6 hours have
        // passed since the last check.
        if (isSubscribed && PrefHelper.hoursSinceSubscriptionCheck(this) > 6) {
            BillingManager.getInstance().refreshSubscriptions(this);
        }

        boolean crashed = PrefHelper.isNotificationServiceCrashed(this);
        // The crash flag is cleared after the dialog is shown, so the battery dialog appears once
        // for each recorded crash.
        if (crashed) {
            showBatteryDialog();
            PrefHelper.logDeviceInfoEvent(this, EventNames.userWasNotifiedAboutCrash);
            PrefHelper.setNotificationServiceCrashed(this, false);
        }

        addDefaultDrinkTypes();
    }

    /**
     * Stops the bubble view, destroys the banner, clears the interstitial's callback and
     * reference, frees the ocean sound and ends the billing connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while stopping the bubble view is ignored, so teardown goes on.
        try {
            GravView bubblesView = findViewById(R.id.bubblesLyt2);
            bubblesView.stop();
        } catch (Exception e) {
        }
        hideBannerAds();
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }

        if (oceanSound != null) {
            releaseOceanSound();
        }
        BillingManager.getInstance().endConnection();
    }

    /**
     * Removes banners and, after a delay, resets the fish bounds and swim.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StickyEvent event) {

        EventBus.getDefault().removeStickyEvent(event);
        hideBannerAds();
        refreshTankDelayed();
    }

    /**
     * Each intent, including the launch intent passed from onCreate, records daily usage and sets
     * the notification volume. It sends users who are not onboarded to onboarding, then rebuilds
     * ads, the hint box, progress and the tank and reschedules reminders.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        PrefHelper.trackDailyUsage(this, analytics);

        if (!PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey)) {
            PrefHelper.saveAppVersion(this);
            // Before onboarding, the volume is set to 30. Later starts read the stored volume
            // again instead.
            SoundHelper.setNotificationVolume(this, 30);
            OnboardingActivity.start(MainActivity.this);
        } else {
            SoundHelper.initNotificationVolume(this);
        }

        hideBannerAds();
        updateBannerLayoutIfNeeded();
        createAdCallbacks();
        refreshHintBox();
        refreshProgress(-1);
        updateProgressViews();
        fishTank.refreshAll();

        Ticker.reschedule(this);

        // The null check sits after the refresh steps, so those run even without an intent. Only
        // the launch-source analytics need one.
        if (intent == null)
            return;

        try {
            if (intent.getBooleanExtra("water.activities.EXTRA_OPEN_NOTIFICATION", false)) {
                Log.d("EEE", "From notifications");
                AnalyticsLogger.logEvent(EventNames.openAppFromNotification, null, this);
            } else if (intent.getBooleanExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", false)) {
                Log.d("EEE", "From widget");
                AnalyticsLogger.logEvent(EventNames.openAppFromWidget, null, this);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Pauses the banner, the hint shake and the ocean sound, and dismisses any open reminder
     * dialog. onResume decides again whether to show them.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bannerAdView != null)
            bannerAdView.pause();
        cancelHintAnimations();

        if (oceanSound != null)
            oceanSound.pause();


        if (notificationDialog != null)
            notificationDialog.dismiss();

        if (alarmDialog != null)
            alarmDialog.dismiss();

        if (batteryDialog != null)
            batteryDialog.dismiss();
    }

    /**
     * Clears shown notifications, refreshes the tank and progress, reloads a rewarded ad after an
     * earlier failure, and hands over any earned present. It also manages the ocean sound and
     * checks whether reminders can be delivered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null)
            bannerAdView.resume();

        NotificationService.cancelAllNotifications(this);

        fishTank.refreshAll();
        updateNotificationIcon();
        updateProgressViews();

        boolean shouldShowRewardVideo = PrefHelper.shouldShowRewardVideo(this);

        if (shouldShowRewardVideo) {
            loadRewardedAd();
        }

        refreshHintBox();

        // Posted so that the wave has its size before the row position, the promo check and the
        // fish range use it.
        waveView.post(new Runnable() {
            @Override
            public void run() {
                positionPercentLayout();
                checkGoalRewardPopup();
                updateFishRange();
            }
        });

        final int rewardPresent = PrefHelper.getRewardPresentEarned(this);
        // The earned value is reset to -1 before posting, so one reward is claimed only once. The
        // event is sticky, and the activity registered in onStart, so the NotificationEvent
        // handler receives it on the main thread.
        if (rewardPresent != -1) {
            PrefHelper.setRewardPresentEarned(this, -1);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().postSticky(new NotificationEvent(rewardPresent));
                        }
                    });
                }
            });
            thread.start();
        }

        if (SoundHelper.isOceanSoundEnabled(this) && PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey)) {
            // A new player is made only when there is none. Otherwise the paused one resumes, and
            // its volume always follows the notification volume.
            if (oceanSound == null)
                oceanSound = new SoundEffectPlayer(getApplicationContext(), R.raw.ocean);
            else
                oceanSound.resume();
            oceanSound.setVolumePercent(SoundHelper.getNotificationVolume(this));
        } else if (oceanSound != null) {
            releaseOceanSound();
        }

        boolean notificationsEnabled = PrefHelper.areNotificationsEnabled(this);
        boolean notificationsSettingOn = PrefHelper.isNotificationsSettingOn(this);

        // When the notification setting is on but the system blocks notifications, the
        // notification dialog takes precedence. Only otherwise, from API 31, a missing exact-alarm
        // permission opens the alarm dialog.
        if (notificationsSettingOn && !notificationsEnabled) {
            showNotificationDialog();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (notificationsSettingOn && (!alarmManager.canScheduleExactAlarms()))
                showAlarmDialog();
        }
    }

    /**
     * Registering here delivers any sticky event that was posted while the activity was stopped.
     * The fish range and tank refresh start 100 ms later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFishRange();
                refreshTankLater();
            }
        }, 100);
    }

    /**
     * Unregistering means events posted while stopped stay sticky until the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        stopTank();
    }

    /**
     * Called by GoalReachedDialog's Done button with the progress it showed.
     */
    public void onGoalDialogClosed(int progress) {
        maybeShowInterstitial(progress);
    }

    /**
     * Shows the loaded interstitial only when one is due, today's percentage is at least
     * min_perc_drank_for_interstitial, and an ad has loaded. The show is recorded before the ad
     * opens.
     */
    public void maybeShowInterstitial(int newPercent) {
        long minPercent = RemoteConfig.getLong(this, "min_perc_drank_for_interstitial");
        if (PrefHelper.shouldShowInterstitial(this, RemoteConfig.getLong(this, "min_days_before_interstitial"),
                RemoteConfig.getLong(this, "max_every_x_hours_interstitial"), PrefHelper.getBooleanPref(this, PrefHelper.rateKey))
                && newPercent >= minPercent && interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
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

            PrefHelper.markInterstitialShown(getApplicationContext());
            interstitialAd.show(MainActivity.this);
        }
    }

    /**
     * Shows the rewarded ad for the chosen gift. When none is loaded, it sets the reward-video
     * flag, which shortens canGiveFreePresent to 10 seconds and makes onResume reload. It also
     * offers the privacy form through RewardAdFailedDialog.
     */
    public void chooseGift(int giftType) {
        pendingGiftType = giftType;
        AnalyticsLogger.logEvent(EventNames.rewardAdWatchPressed, null, MainActivity.this);

        if (rewardedAd != null) {
            PrefHelper.setShouldShowRewardVideo(MainActivity.this, false);
            rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            rewardedAd.show(MainActivity.this, rewardListener);
        } else {
            AnalyticsLogger.logEvent(EventNames.rewardVideoAdNotAvailable, null, MainActivity.this);
            PrefHelper.setShouldShowRewardVideo(MainActivity.this, true);

            RewardAdFailedDialog.show(this, new RewardAdFailedDialog.RewardAdListener() {
                @Override
                public void onAllowPersonalizedAds(Activity activity) {
                    if (PrefHelper.isAdsEnabled(MainActivity.this) && !PrefHelper.isProSubscribed(MainActivity.this)) {
                        // The flag asks onBillingReady to open the privacy options form after
                        // initBilling gathers consent again.
                        PrefHelper.setShouldShowPrivacyForm(activity, true);
                        initBilling();
                    }
                }
            });
            refreshHintBox();
        }
    }

    /**
     * Redraws the goal texts, wave and percentage after another screen changed today's data.
     * Passing -1 means no milestone dialog opens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        refreshProgress(-1);
        updateProgressViews();
        updateFishRange();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        claimGift(event.type);
    }

    /**
     * Rebuilds the tank and plays the main fish's entrance after 100 ms, then redraws the hint box
     * because the unlockable items may have changed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TankResetEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        fishTank.refreshAll();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fishTank.playMainFishEntrance();
            }
        }, 100);
        refreshHintBox();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FishRefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        fishTank.refreshAll();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HintRefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        refreshWaterImage();
        refreshHintBox();
    }
}
