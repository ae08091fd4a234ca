/*
 * Static helpers that keep the app's settings and progress in the default SharedPreferences and
 * wrap common platform actions around them. Fish and backgrounds are unlocked one at a time into
 * comma-separated id lists, which feed counters, the aquarium selection and widget refreshes,
 * while global unlock flags bypass those lists. Subscription state is a stored product id, and it
 * gates present intervals, fish options, tanks and sounds. Ad and present timing compare stored
 * millisecond timestamps with the clock. The rest builds intents, reads notification channel state
 * and formats dates, times, units and numbers. Most writes use commit(), so a getter called right
 * after a setter sees the new value.
 */
package drink.water;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import achievements.Achievement;
import app.analytics.AnalyticsLogger;
import app.analytics.ParamNames;
import model.DrinkType;
import logging.DebugLog;
import app.screens.ReminderInterval;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.notifications.NotificationService;
import drink.water.reminder.aquarium.R;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no instance state: every method is static, and every persisted value sits in the default
 * SharedPreferences under one of the key fields below.
 */
public class PrefHelper {

    /**
     * Upper bound for the generated fish names, so getFishList yields fish1 to fish271 and
     * unlockAllFish can offer that many.
     */
    public static int fishMaxCount = 271;

    /**
     * Public keys, unlike the private ones below, so other classes can read or write these entries
     * directly.
     */
    public static String rateKey = "rate";
    public static String ratedKey = "rated";
    public static String onboardedKey = "onboarded";

    public static enum Language {DE, EN};

    /**
     * Upper bound for the generated background names, so getOceanBgList yields ocean1 to ocean58.
     */
    public static int bgMaxCount = 58;

    public static String shouldShowRewardVideoKey = "should_show_reward_video";
    public static String isNewStateKey = "pref_is_new_state";
    public static String shouldShowPrivacyFormKey = "pref_should_show_privacy_form";
    /**
     * Stores the fish the user has received as one comma-separated string, for example
     * "fish1,fish7,fish2", in the order they were added.
     */
    public static String allowedCharactersKey = "pref_allowed_characters";

    private static String goalKey = "pref_goal";
    private static String goalUnitKey = "pref_goal_unit";
    private static String selectedCharacterKey = "pref_selected_character";
    /**
     * Holds a string set of fish names picked for the aquarium, which refreshUnlockedItems trims
     * back to the received fish.
     */
    private static String charactersAllowedForAquariumKey = "pref_characters_allowed_for_aquarium";
    private static String charactersAllowedForAquariumSelectedAllKey = "pref_characters_allowed_for_aquarium_selected_all";
    private static String weightKey = "pref_weight";
    /**
     * The stored key text is spelled as written here, and changing it would leave earlier saved
     * weight units unread.
     */
    private static String weightUnitKey = "pref_wight_unit";
    private static String wakeupHourKey = "pref_wakeup_hour";
    private static String wakeupMinuteKey = "pref_wakeup_minute";
    private static String sleepHourKey = "pref_sleep_hour";
    private static String sleepMinuteKey = "pref_sleep_minute";
    private static String staticWaterTypesStoredKey = "pref_static_water_types_stored";
    private static String lastSuccessDateKey = "pref_last_success_date";
    private static String lastDrinkTimestampKey = "pref_last_drink_ts";
    private static String lastSubscriptionCheckingTsKey = "pref_last_subscription_checking_ts";
    private static String lastProSubmarineSwimTsKey = "pref_last_pro_submarine_swim_ts";
    private static String numWaterAddedKey = "pref_num_water_added";
    private static String lastAppOpenedKey = "pref_last_app_opened";
    private static String lastAppOpenedDateKey = "pref_last_app_opened_date";
    private static String numDaysUsedKey = "pref_num_days_used";
    private static String lastPresentShownTsKey = "pref_last_present_shown_ts";
    private static String frequencyInMinutesKey = "pref_frequency_in_minutes";

    private static String lastInterstitialShownKey = "pref_last_time_interstitial_shown";
    private static String rateActionTimestampKey = "pref_rate_action_ts";
    private static String notificationSoundCustomKey = "pref_notification_sound_custom";
    private static String receivedPresentsCountKey = "pref_num_received_presents";
    private static String lastRewardVideoShownKey = "pref_last_reward_video_shown_ts";
    private static String homescreenWidgetsKey = "pref_has_homescreen_widgets";
    private static String adsEnabledKey = "pref_ads_enabled";
    private static String subProductKey = "pref_sub_product";
    private static String notificationServiceCrashedKey = "pref_notification_service_crashed";
    private static String halfGoalReachedCountKey = "pref_num_half_goal_reached";
    private static String goalReachedCountKey = "pref_num_goal_reached";
    private static String firstInstallAppVersionKey = "pref_first_install_app_version";

    private static String selectedBgKey = "pref_selected_bg";
    /**
     * Same comma-separated format as allowedCharactersKey, but for background ids such as
     * "ocean1,ocean3".
     */
    private static String allowedBgKey = "pref_allowed_bg";
    private static String receivedFishCountKey = "pref_num_received_fish";
    private static String receivedBgCountKey = "pref_num_received_bg";
    /**
     * Read back with a default of -1, so -1 means no reward present has been recorded.
     */
    private static String rewardPresentEarnedKey = "pref_reward_present_earned";
    private static String showHintEditDailyGoalKey = "pref_show_hint_edit_daily_goal";
    private static String showHintEditConsumedQuantityKey = "pref_show_hint_edit_consumed_quantity";
    private static String unlockAllFishKey = "pref_unlock_all_fish";
    private static String unlockAllBgKey = "pref_unlock_all_bg";


    /**
     * Each of these three getters only resolves a string resource, so the ad unit ids change with
     * the build's resources and not at runtime.
     */
    public static String getAdmobBannerMainMediationId(Context context) {
        return context.getString(R.string.admobBannerMainMediation);
    }

    public static String getAdmobInterstitialMediationId(Context context) {
        return context.getString(R.string.admobInterstitialMediation);
    }

    public static String getAdmobRewardMediationId(Context context) {
        return context.getString(R.string.admobRewardMediation);
    }


    /**
     * Both hint flags default to true, so a hint shows until its setter stores false; these two
     * setters use apply(), which writes to disk in the background.
     */
    public static boolean isShowHintEditConsumedQuantity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(showHintEditConsumedQuantityKey, true);
    }

    public static void setShowHintEditConsumedQuantity(Context context, boolean isShow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(showHintEditConsumedQuantityKey, isShow).apply();
    }

    public static boolean isShowHintEditDailyGoal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(showHintEditDailyGoalKey, true);
    }

    public static void setShowHintEditDailyGoal(Context context, boolean isShow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(showHintEditDailyGoalKey, isShow).apply();
    }

    /**
     * When nothing is stored, the default is every fish currently available, which means either
     * all generated names or only the received ones, depending on the unlock-all flag.
     */
    public static Set<String> getCharactersAllowedForAquarium(Context context) {
        // by default - all species
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(charactersAllowedForAquariumKey, new HashSet<String>(PrefHelper.getAvailableFishList(context)));
    }

    /**
     * Reads the stored interval by enum name, but only returns it when the feature flag resource
     * is true and the user has a pro subscription; in every other case the result is every six
     * hours.
     */
    public static ReminderInterval getPresentInterval(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        ReminderInterval defaultValue = ReminderInterval.EVERY_6_HOURS;
        String defValue = String.valueOf(defaultValue);
        // The stored string must match a ReminderInterval constant name, because valueOf parses
        // it.
        ReminderInterval v = ReminderInterval.valueOf(sharedPreferences.getString(context.getString(R.string.settings_present_interval_key), defValue));
        if (context.getResources().getBoolean(R.bool.FF_CONFIGURE_PRESENT_TRIGGER) && isProSubscribed(context)) {
            return v;
        } else {
            return defaultValue;
        }
    }

    public static boolean isUnlockAllBg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(unlockAllBgKey, false);
    }

    /**
     * Stored synchronously with commit() because isProSubscribed reads this value right away.
     */
    public static void setSubProduct(Context context, String subId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(subProductKey, subId).commit();
    }

    public static String formatDateDots(Date date) {
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(date);
        return tmp.get(Calendar.YEAR) + "." + tmp.get(Calendar.MONTH) + "." + tmp.get(Calendar.DAY_OF_MONTH);
    }

    public static String getSelectedBg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(selectedBgKey, null);
    }

    public static boolean isUnlockAllFish(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(unlockAllFishKey, false);
    }

    /**
     * Stores today's date as yyyy.MM.dd text, produced by formatCurrentDateDots.
     */
    public static void saveLastSuccessDate(Context context) {
        String lastDateString = formatCurrentDateDots();

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(lastSuccessDateKey, lastDateString).commit();
    }

    /**
     * A timestamp of 0 is the "never stored" default used across this class, so it maps to null
     * instead of the 1970 date.
     */
    private static String formatMillisAsDate(long ts) {
        if (ts == 0) {
            return null;
        }
        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(ts);
        return DateFormat.format("yyyy-MM-dd", tmp).toString();
    }

    /**
     * Whole hours since the stored check, using integer division by 3,600,000 ms; for example
     * 5,400,000 ms elapsed gives 1. With no stored check the timestamp is 0, so the result is the
     * hours since 1970.
     */
    public static long hoursSinceSubscriptionCheck(Context context) {
        long lastChecking = getLastSubscriptionCheckingTs(context);
        return (System.currentTimeMillis() - lastChecking) / 3600000;
    }

    /**
     * Notification channels exist only from Android O, so older systems always report false here.
     */
    public static boolean isVibrateEnabled(android.content.Context context) {
        if (PrefHelper.isOreoOrAbove()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(NotificationService.getChannelId(context));
            return channel.shouldVibrate();
        }

        return false;
    }

    /**
     * Same hour calculation as hoursSinceSubscriptionCheck, based on the last stored swim time.
     */
    public static long hoursSinceProSubmarineSwim(Context context) {
        long lastSwim = getLastProSubmarineSwimTs(context);
        return (System.currentTimeMillis() - lastSwim) / 3600000;
    }

    /**
     * With no selection stored, ocean1 is used and also added to the received backgrounds, which
     * counts as a present the first time; the selection itself is not saved here.
     */
    public static int getSelectedBgResourceId(Context context) {
        String selectedBg = PrefHelper.getSelectedBg(context);
        if(selectedBg == null) {
            selectedBg = "ocean1";
            addAllowedBg(context, "ocean1");
        }
        // getIdentifier returns 0 when no drawable with that name exists in the app package.
        return context.getResources().getIdentifier(selectedBg, "drawable", getAppPackageName(context));
    }

    /**
     * Order matters: the list is cleared and the counter zeroed before addAllowedBg, which then
     * finds ocean1 missing and raises both the background and present counters, so the background
     * count ends at 1.
     */
    public static void resetBg(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(allowedBgKey).commit();
        PrefHelper.setReceivedBgCount(context, 0);
        addAllowedBg(context, "ocean1");
        PrefHelper.setSelectedBg(context, "ocean1");
        PrefHelper.setUnlockAllBg(context, false);
    }

    public static void setUnlockAllBg(Context context, boolean unlock) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(unlockAllBgKey, unlock).commit();
    }

    /**
     * Returns the shorter screen side in dp; for example 1080 x 1920 px at density 3 gives 360 x
     * 640 dp, so the result is 360.
     */
    public static float getScreenSizeDp(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float widthPx = dm.widthPixels;
        float heightPx = dm.heightPixels;
        float dens = dm.density;
        float widthDp = widthPx / dens;
        float heightDp = heightPx / dens;

        return Math.min(widthDp, heightDp);
    }

    /**
     * Defaults to fish1 when no main fish has been chosen.
     */
    public static String getSelectedCharacter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(selectedCharacterKey, "fish1");
    }

    /**
     * Mirrors resetBg: the list is cleared first so addAllowedFish re-adds fish1 and raises the
     * fish and present counters, leaving the fish count at 1, the aquarium set to just fish1 and
     * the main fish to fish1.
     */
    public static void resetFish(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(allowedCharactersKey).commit();
        PrefHelper.setReceivedFishCount(context, 0);
        addAllowedFish(context, "fish1");
        PrefHelper.setSelectedFish(context, "fish1");

        HashSet<String> newCharactersForAquarium = new HashSet<String>();
        newCharactersForAquarium.add("fish1");
        PrefHelper.setCharactersAllowedForAquarium(context, newCharactersForAquarium);

        PrefHelper.setUnlockAllFish(context, false);
    }

    public static void setUnlockAllFish(Context context, boolean unlock) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(unlockAllFishKey, unlock).commit();
    }

    /**
     * Takes the file name between the last '/' and the last '.', so "res/drawable/fish12.png"
     * resolves the drawable "fish12".
     */
    public static int getDrawableIdFromPath(Context context, String drawableStr) {
        try {
            drawableStr = drawableStr.substring(drawableStr.lastIndexOf('/') + 1, drawableStr.length());
            drawableStr = drawableStr.substring(0, drawableStr.lastIndexOf('.'));

            return context.getResources().getIdentifier(drawableStr, "drawable", getAppPackageName(context));
        } catch(Exception e) {
            return 0;
        }
    }

    public static int getSelectedFishResourceId(Context context) {
        String selectedFish = PrefHelper.getSelectedCharacter(context);
        if (selectedFish != null) {
            return context.getResources().getIdentifier(selectedFish, "drawable", getAppPackageName(context));
        } else {
            return R.drawable.fish1;
        }
    }

    /**
     * Battery charge as a percentage from 0 to 100, read through BatteryManager.
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * PowerManager.isIgnoringBatteryOptimizations exists only from API 23; logDeviceInfoEvent
     * checks the version before calling it.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String name = context.getPackageName();
        return pwrm.isIgnoringBatteryOptimizations(name);
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pwrm.isPowerSaveMode();
    }

    /**
     * Sends one analytics event with power-related device details; on systems below M the
     * battery-optimization parameter is left out of the bundle.
     */
    public static void logDeviceInfoEvent(Context context, String eventName) {
        Bundle extras = new Bundle();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            extras.putBoolean(ParamNames.isBatteryOptimizationDisabled, isIgnoringBatteryOptimizations(context));
        }
        extras.putBoolean(ParamNames.isPowerSaveMode, isPowerSaveMode(context));
        extras.putInt(ParamNames.batteryPercent, getBatteryLevel(context));
        AnalyticsLogger.logEvent(eventName, extras, context);
    }

    /**
     * Returns false when ads are off or the user is pro. Unless doNotCheckDays is set, it also
     * returns false before minDaysUsed days of use. Otherwise it returns true once more than
     * howManyHours hours have passed since markInterstitialShown.
     */
    public static boolean shouldShowInterstitial(Context context, long minDaysUsed, long howManyHours, boolean doNotCheckDays) {
        if(!isAdsEnabled(context) || isProSubscribed(context)) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int daysUsed = getNumDaysUsed(context);
        if(!doNotCheckDays && daysUsed < minDaysUsed) {
            return false;
        }

        try {
            // A missing timestamp reads as 0, so the elapsed time is huge and the first
            // interstitial is allowed as soon as the other checks pass.
            long lastShownTs = prefs.getLong(lastInterstitialShownKey, 0);
            long elapsedMs = System.currentTimeMillis() - lastShownTs;
            // For example howManyHours = 24 gives 86,400,000 ms; the int product 3,600,000 is
            // widened to long when it is multiplied by howManyHours.
            long minIntervalMs = 1000 * 60 * 60 * howManyHours;

            boolean shouldShow = elapsedMs > minIntervalMs;
            DebugLog.log("interstitial show e=" + shouldShow + " in="+(minIntervalMs-elapsedMs));
            return shouldShow;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * A fixed-size view over the resource array, so adding or removing elements on the result
     * throws.
     */
    public static List getWaterTanks(Context context) {
        String[] array = context.getResources().getStringArray(R.array.waterTanks);
        return Arrays.asList(array);
    }

    public static boolean shouldShowPrivacyForm(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(shouldShowPrivacyFormKey, false);
    }

    /**
     * Reads the settings-screen switch for notifications, which defaults to on; this is separate
     * from the system-level check in areNotificationsEnabled.
     */
    public static boolean isNotificationsSettingOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_notifications_key), true);
    }

    /**
     * Uses the dialog's class name as the tag. Any fragment already shown with that tag is removed
     * in the same transaction, so repeated calls leave only one instance on screen.
     */
    public static void showDialogFragment(AppCompatActivity activity, DialogFragment dialog) {
        String fragmentTag = dialog.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if(f != null) {
            transaction.remove(f);
        }
        // Putting the transaction on the back stack lets the back key undo it, which dismisses the
        // dialog.
        transaction.addToBackStack(null);
        dialog.show(transaction, fragmentTag);
    }

    /**
     * Returns a fresh, modifiable ArrayList so callers such as addAllowedBg can append to it; no
     * stored value gives an empty list.
     */
    public static List<String> getAllowedBgList(Context context) {
        String idsCommaSeparated = PreferenceManager.getDefaultSharedPreferences(context).getString(allowedBgKey, null);
        if(idsCommaSeparated == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(idsCommaSeparated.split(",")));
    }

    public static boolean shouldShowRewardVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(shouldShowRewardVideoKey, false);
    }

    /**
     * True when any of the small, medium or big widget flags is set; those flags are written by
     * setHomescreenWidgetEnabled with the same "_type_" suffixes.
     */
    public static boolean hasHomescreenWidgets(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean small = pref.getBoolean(homescreenWidgetsKey + "_type_small", false);
        boolean medium = pref.getBoolean(homescreenWidgetsKey + "_type_medium", false);
        boolean big = pref.getBoolean(homescreenWidgetsKey + "_type_big", false);

        return small || medium || big;
    }

    /**
     * Chooses the English URL only for Language.EN and the other resource URL for every other
     * language.
     */
    public static void openDataPrivacy(Context context) {
        if(getLanguage(context) == Language.EN) {
            openUrl(context, context.getString(R.string.dataprivacy_url_en));
        } else {
            openUrl(context, context.getString(R.string.dataprivacy_url));
        }
    }

    /**
     * Builds a plain-text share message with the app name and a store link made from the package
     * name. A failure to start the activity is ignored, so the call simply does nothing when no
     * app can share.
     */
    public static void shareApp(Context context) {
        String packageName = getAppPackageName(context);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String playStoreLink = "https://play.google.com/store/apps/details?id="+packageName;
        String text = context.getString(com.github.glomadrian.grav.R.string.app_name) + " \uD83D\uDC20\n" + "\n" + "Android App: " + playStoreLink + "\n\n" + " iTunes App: https://itunes.apple.com/app/id0000000000";
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(sendIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Same parsing as getAllowedBgList, applied to the received fish ids.
     */
    public static List<String> getAllowedFishList(Context context) {
        String allowedIds = PreferenceManager.getDefaultSharedPreferences(context).getString(allowedCharactersKey, null);
        if(allowedIds == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(allowedIds.split(",")));
    }

    /**
     * Any failure to open the URL, such as no browser being installed, is only printed and never
     * reaches the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unlockAllBg(Context context) {
        setUnlockAllBg(context, true);
    }

    /**
     * Returns -1 when nothing has been stored.
     */
    public static int getRewardPresentEarned(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(rewardPresentEarnedKey, -1);
    }

    public static void openAppInStore(Context context) {
        openPlayStore(context, context.getApplicationContext().getPackageName());
    }

    /**
     * When the aquarium is in select-all mode, the aquarium set is widened to every generated fish
     * name before the flag is set, so the new fish appear at once.
     */
    public static void unlockAllFish(Context context) {
        if(PrefHelper.isAllCharactersSelected(context)) {
            PrefHelper.setCharactersAllowedForAquarium(context, new HashSet<String>(getFishList()));
        }
        PrefHelper.setUnlockAllFish(context, true);
    }

    /**
     * Adds the key of each achievement whose threshold is at most the goal-reached count; for
     * example a count of 12 matches thresholds 1, 5 and 10, giving achievement1 to achievement3.
     */
    public static HashSet<String> getUnlockedAchievements(Context context) {
        HashSet<String> unlocked = new HashSet<String>();
        HashMap<Integer, String> achievementsMap = PrefHelper.getAchievementsMap();
        int count = PrefHelper.getGoalReachedCount(context);
        // Tries each number from 1 to the count against the map, so the work grows with the count
        // and not with the number of achievements.
        for(int i = 1; i <= count; i++) {
            if(achievementsMap.containsKey(i)) {
                unlocked.add(achievementsMap.get(i));
            }
        }
        return unlocked;
    }

    /**
     * Sleep time defaults to 22:00, together with getSleepMinute's default of 0.
     */
    public static int getSleepHour(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(sleepHourKey, 22);
    }

    private static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Brings the aquarium set and the main fish back in line with what the user actually owns, so
     * it should run after subscription or unlock state changes.
     */
    public static void refreshUnlockedItems(Context context) {
        // Free users lose any custom aquarium choice: select-all is switched on and the set is
        // reset to every available fish.
        if(!isProSubscribed(context)) {
            // reset for free version
            PrefHelper.selectAllCharacters(context);
            PrefHelper.setCharactersAllowedForAquarium(context, new HashSet<String>(getAvailableFishList(context)));
        }

        // With all fish unlocked, every stored choice is valid, so no trimming is needed.
        if(PrefHelper.isUnlockAllFish(context)) {
            return;
        }

        Set<String> charactersAllowedForAquarium = PrefHelper.getCharactersAllowedForAquarium(context);
        if(charactersAllowedForAquarium == null) {
            return;
        }

        // Keeps only aquarium fish that are in the received list; for example an aquarium set
        // {fish1, fish9} with received fish1,fish2 becomes {fish1}.
        HashSet<String> newCharactersForAquarium = new HashSet<String>();
        List<String> allowedFishList = getAllowedFishList(context);
        for(String fish : charactersAllowedForAquarium) {
            if(allowedFishList.contains(fish)) {
                newCharactersForAquarium.add(fish);
            }
        }
        PrefHelper.setCharactersAllowedForAquarium(context, newCharactersForAquarium);

        // A main fish outside the available list falls back to fish1, which also refreshes the
        // widgets through setSelectedFish.
        String selectedCharacter = PrefHelper.getSelectedCharacter(context);
        if(!PrefHelper.getAvailableFishList(context).contains(selectedCharacter)) {
            PrefHelper.setSelectedFish(context, "fish1");
        }
    }

    /**
     * Falls back to the running version code, so before saveAppVersion has ever stored a value
     * this reports the current version.
     */
    public static int getFirstInstallAppVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(firstInstallAppVersionKey, getAppVersionCode(context));
    }

    public static int getSleepMinute(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(sleepMinuteKey, 0);
    }

    /**
     * Opens the store page for another package with install-referrer parameters built from
     * appMedium; for example "x" yields utm_source=x&utm_medium=device&utm_campaign=x, which is
     * URL-encoded to utm_source%3Dx%26utm_medium%3Ddevice%26utm_campaign%3Dx.
     */
    public static void openPlayStoreWithReferrer(String appPackageName, Context context, String appMedium) {
        String appSource = appMedium;
        String appName = appMedium;
        String referrer = "utm_source=" + appSource + "&utm_medium=device&utm_campaign=" + appName;

        // The referrer string is built before this check, but nothing is started when the context
        // or the package name is null.
        if (context == null || appPackageName == null)
            return;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("market://details?id=");
            sb.append(appPackageName);
            if (referrer != null && !referrer.equals("")) {
                try {
                    sb.append("&referrer=" + URLEncoder.encode(referrer, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }

            // The slide animation applies only when the context is an AppCompatActivity, because
            // overridePendingTransition needs an activity. Any failure here shows a short toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            // slide in
            if (context instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) context;
                activity.overridePendingTransition(R.anim.modal_child_in, R.anim.modal_parent_out);
            }

        } catch (Exception e) {
            Toast.makeText(context, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns without work when no widget has been recorded. Otherwise it sends one update
     * broadcast to each of the three widget providers, carrying that provider's current widget
     * ids, so every placed widget redraws.
     */
    public static void updateWidgets(Context context) {
        if(!hasHomescreenWidgets(context)) {
            return;
        }



        Intent intent = new Intent(context, SmallWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SmallWidgetProvider.class)));
        context.sendBroadcast(intent);

        Intent intentBig = new Intent(context, BigWidgetProvider.class);
        intentBig.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentBig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BigWidgetProvider.class)));
        context.sendBroadcast(intentBig);

        Intent intentMedium = new Intent(context, MediumWidgetProvider.class);
        intentMedium.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentMedium.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MediumWidgetProvider.class)));
        context.sendBroadcast(intentMedium);
    }

    /**
     * Returns the localized "today" or "yesterday" string when the date falls on that calendar day
     * in the default time zone, and otherwise the system's short date format.
     */
    public static String formatRelativeDate(Context context, Calendar date) {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        if (isSameDay(today,date)) {
            return context.getString(R.string.today);
        } else if (isSameDay(yesterday, date)) {
            return context.getString(R.string.yesterday);
        } else {
            return DateFormat.getDateFormat(context).format(date.getTime());
        }
    }

    /**
     * Returns 0 for the default sound, which getNotificationSoundPref also returns for a pro sound
     * the user may not use; otherwise it resolves the name as a raw resource, where 0 also means
     * not found.
     */
    public static int getNotificationSoundId(Context context) {
        String soundPath = PrefHelper.getNotificationSoundPref(context);
        if(soundPath == null || soundPath.equals("default")) {

            return 0;
        } else {
            return getRawResourceId(context, soundPath);
        }
    }

    public static void openSettings(Context context) {
        try {
            Intent intent = new Intent(context, SettingsActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the distinct local dates (yyyy-MM-dd) on which the app was opened. The first call on
     * a new date stores that date, raises the day counter and sends the total as an analytics user
     * property, and every call refreshes the last-opened timestamp.
     */
    public static void trackDailyUsage(Context context, FirebaseAnalytics firebaseAnalytics) {
        String currentDate = formatMillisAsDate(System.currentTimeMillis());
        String storedDate = getLastAppOpenedDate(context);
        // Any date different from the stored one counts as a new day, including the first call
        // when nothing is stored yet.
        if(!currentDate.equals(storedDate)) {
            setLastAppOpenedDate(context, currentDate);
            incrementNumDaysUsed(context);
            String days = "" + getNumDaysUsed(context);
            firebaseAnalytics.setUserProperty("num_days_used", days);
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastAppOpenedKey, System.currentTimeMillis()).commit();
    }

    /**
     * A null calendar formats the current date.
     */
    public static String formatCalendarDate(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if(calendar == null) {
            calendar = Calendar.getInstance();
        }
        return simpleDateFormat.format( calendar.getTime() );
    }

    /**
     * Returns the text "null" and not a null reference when no product is stored, so callers can
     * compare it with equals without a null check.
     */
    public static String getSubProduct(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(subProductKey, "null");
    }

    public static void openTermsOfUse(Context context) {
        if(getLanguage(context) == Language.EN) {
            openUrl(context, context.getString(R.string.terms_url_en));
        } else {
            openUrl(context, context.getString(R.string.terms_url));
        }
    }

    public static void markPresentShown(Context context) {
        PrefHelper.setLastPresentShownTs(context, System.currentTimeMillis());
    }

    public static int getFrequencyInMinutes(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(frequencyInMinutesKey, 90);
    }
    /**
     * Only the two exact product ids count as pro; any other stored id, or none, returns false.
     */
    public static boolean isProSubscribed(Context context) {
        String productId = PrefHelper.getSubProduct(context);
        return
                "sub_pro_monthly".equals(productId) ||
                        "sub_pro_yearly".equals(productId);
    }

    /**
     * Like isVibrateEnabled, this reads the app's notification channel from Android O on and
     * returns false below it.
     */
    public static boolean isLightEnabled(Context context) {
        boolean lightColorEnabled = false;
        if(isOreoOrAbove()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(NotificationService.getChannelId(context));
            lightColorEnabled = channel.shouldShowLights();
        }
        return lightColorEnabled;
    }

    public static void markRewardVideoShown(Context context) {
        PrefHelper.setLastRewardVideoShownTs(context, System.currentTimeMillis());
    }

    public static int getGoal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(goalKey, 0);
    }

    public static void markInterstitialShown(Context context) {
        PrefHelper.setLastInterstitialShownTs(context, System.currentTimeMillis());
    }

    /**
     * An unset unit (0) is chosen from the device country each time and is not stored: US gives 2
     * (fluid ounces), and every other country gives 1 (millilitres).
     */
    public static int getGoalUnit(Context context) {
        int goalUnit = PreferenceManager.getDefaultSharedPreferences(context).getInt(goalUnitKey, 0);
        if(goalUnit == 0) {
            String country = Locale.getDefault().getCountry();
            boolean ounce = country.equals("US");
            if(ounce) {
                goalUnit = 2;
            } else {
                goalUnit = 1;
            }
        }
        return goalUnit;
    }

    /**
     * Zero-padded form, for example 2024.03.05, based on the current local time.
     */
    private static String formatCurrentDateDots() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy.MM.dd" );
        return simpleDateFormat.format( calendar.getTime() );
    }

    public static void saveAppVersion(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(firstInstallAppVersionKey, getAppVersionCode(context)).commit();
    }

    public static void markRateActionShown(Context context) {
        PrefHelper.setRateActionTs(context, System.currentTimeMillis());
    }

    /**
     * Only unit 1 gives "ml"; every other value gives "fl oz".
     */
    public static String getVolumeUnit(Context context) {
        int goalUnit = getGoalUnit(context);
        return goalUnit == 1 ? "ml" : "fl oz";
    }

    /**
     * Underlines only the first occurrence of each part, and parts not found in the text are
     * skipped; for example text "Read terms" with part "terms" underlines positions 5 to 10.
     */
    public static SpannableString underlineText(String text, String... underlineParts) {
        SpannableString spanString = new SpannableString(text);
        for(int i = 0; i< underlineParts.length; i++) {
            String underlinePart = underlineParts[i];
            int start = text.indexOf(underlinePart);
            int end = start + underlinePart.length();
            if(start >= 0 && start < text.length()) {
                spanString.setSpan(new UnderlineSpan(), start, end, 0);
            }
        }
        return spanString;
    }

    public static void setGoal(Context context, int goal) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(goalKey, goal).commit();
    }

    /**
     * With all backgrounds unlocked, any choice is valid. Otherwise a selection outside the
     * received list, including none, is reset to ocean1.
     */
    public static void validateSelectedBg(Context context) {
        if(PrefHelper.isUnlockAllBg(context)) {
            return;
        }
        List<String> availableBgList = getAvailableBgList(context);
        String selectedBg = PrefHelper.getSelectedBg(context);
        if(!availableBgList.contains(selectedBg)) {
            PrefHelper.setSelectedBg(context, "ocean1");
        }
    }

    /**
     * Returns 0 for a null name, which matches what getIdentifier returns for a missing drawable.
     */
    public static int getDrawableId(Context context, String drawableName) {
        if(drawableName != null) {
            return context.getResources().getIdentifier(drawableName, "drawable", context.getApplicationContext().getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Splits the minutes into hours and a remainder to pick a wording. For example 60 is hourly,
     * 90 is one hour and 30 minutes, 150 is 2 hours and 30 minutes, 120 is 2 hours and 45 is 45
     * minutes; 0 and negative values give an empty string.
     */
    public static String formatFrequency(Context context, int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String frequencyString;
        if (hours == 1 && minutes == 0) {
            frequencyString = context.getString(R.string.frequency_hourly);
        } else if (hours == 1 && minutes > 0) {
            frequencyString = context.getString(R.string.frequency_custom_one_hour_and_minutes, minutes);
        } else if (hours > 0 && minutes > 0) {
            frequencyString = context.getString(R.string.frequency_custom_hours_and_minutes, hours, minutes);
        } else if (hours > 0) {
            frequencyString = context.getString(R.string.frequency_custom_hours, hours);
        } else if (minutes > 0) {
            frequencyString = context.getString(R.string.frequency_custom_minutes, minutes);
        } else {
            frequencyString = "";
        }
        return frequencyString;
    }

    public static void setGoalUnit(Context context, int goalUnit) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(goalUnitKey, goalUnit).commit();
    }

    /**
     * Wake-up time defaults to 08:00, together with getWakeupMinute's default of 0.
     */
    public static int getWakeupHour(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(wakeupHourKey, 8);
    }

    public static void setSleepHour(Context context, int hour) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(sleepHourKey, hour).commit();
    }

    public static boolean isNewState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(isNewStateKey, true);
    }

    public static int getWakeupMinute(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(wakeupMinuteKey, 0);
    }

    public static void setSleepMinute(Context context, int minute) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(sleepMinuteKey, minute).commit();
    }

    public static boolean isNotificationServiceCrashed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(notificationServiceCrashedKey, false);
    }

    /**
     * Weight is read as a float, and a value stored as an int throws ClassCastException; that case
     * is converted to float and written back so later reads succeed directly.
     */
    public static float getWeight(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return prefs.getFloat(weightKey, 0);
        } catch(ClassCastException ex) { // stored as integer
            float weight = (float) prefs.getInt(weightKey, 0);
            prefs.edit().putFloat(weightKey, weight).commit();
            return weight;
        }
    }

    public static void setWakeupHour(Context context, int wakeupHour) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(wakeupHourKey, wakeupHour).commit();
    }

    /**
     * Reads the "lang" preference, which defaults from the device language, and only the exact
     * value "de-DE" gives DE; any other stored text gives EN.
     */
    public static Language getLanguage(Context context) {
        String defVal = null;
        if(Locale.getDefault().getLanguage().equals("de"))  {
            defVal = "de-DE";
        } else {
            defVal = "en-US";
        }
        String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("lang", defVal);
        if(lang.equals("de-DE")) {
            return Language.DE;
        } else  {
            return Language.EN;
        }
    }

    /**
     * Like getGoalUnit, an unset value is chosen from the device country without storing it, and
     * here US or MM gives 2.
     */
    public static int getWeightUnitId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int weightUnitId = prefs.getInt(weightUnitKey, 0);
        if(weightUnitId == 0) {
            String country = Locale.getDefault().getCountry();
            boolean ounce = (country.equals("US") || country.equals("MM"));
            if(ounce) {
                weightUnitId = 2;
            } else {
                weightUnitId = 1;
            }
        }
        return weightUnitId;
    }

    public static void setWakeupMinute(android.content.Context context, int wakeupMinute) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(wakeupMinuteKey, wakeupMinute).commit();
    }

    public static String getLastAppOpenedDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(lastAppOpenedDateKey, null);
    }

    /**
     * Unit 1 takes the first entry of the weight-unit array, and every other id takes the second.
     */
    public static String getWeightUnitName(Context context) {
        int unitId = getWeightUnitId(context);
        if(unitId == 1) {
            return context.getResources().getStringArray(R.array.array_weights)[0];
        } else {
            return context.getResources().getStringArray(R.array.array_weights)[1];
        }
    }

    public static void setWeight(Context context, float weight) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(weightKey, weight).commit();
    }

    /**
     * Any read failure, such as a value stored under another type, is reported as 0, the same as
     * never having drunk.
     */
    public static long getLastDrinkTimestamp(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(lastDrinkTimestampKey, 0);
        } catch(Exception ex) {
            return 0;
        }
    }

    /**
     * Month-level key text such as "2024.03" for grouping by month.
     */
    public static String formatYearMonth(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM");
        return f.format(date);
    }

    public static void setWeightUnit(Context context, int weightUnitId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(weightUnitKey, weightUnitId).commit();
    }

    public static long getLastPresentShownTs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(lastPresentShownTsKey, 0);
    }

    /**
     * True when the stored timestamp falls between local midnight today and 23:59:59 today; the
     * default of 0 never matches.
     */
    public static boolean isPresentShownToday(Context context) {
        long lastTsPresentShown = getLastPresentShownTs(context);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar lastMinuteOfToday = (Calendar) today.clone();
        lastMinuteOfToday.set(Calendar.HOUR_OF_DAY, 23);
        lastMinuteOfToday.set(Calendar.MINUTE, 59);
        lastMinuteOfToday.set(Calendar.SECOND, 59);
        lastMinuteOfToday.set(Calendar.MILLISECOND, 0);

        return lastTsPresentShown >= today.getTimeInMillis() && lastTsPresentShown < lastMinuteOfToday.getTimeInMillis();
    }

    public static boolean isStaticWaterTypesStored(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(staticWaterTypesStoredKey, false);
    }

    /**
     * Copies the stored set before adding, because a set returned by getStringSet must not be
     * modified in place. An already present fish causes no write.
     */
    public static void addCharacterForAquarium(Context context, String character) {
        HashSet<String> newCharactersForAquarium = new HashSet<String>(PrefHelper.getCharactersAllowedForAquarium(context));
        if(newCharactersForAquarium.contains(character)) {
            return;
        }
        newCharactersForAquarium.add(character);
        PrefHelper.setCharactersAllowedForAquarium(context, newCharactersForAquarium);

    }

    public static long getLastProSubmarineSwimTs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(lastProSubmarineSwimTsKey, 0);
    }

    /**
     * Generic access for any key, with a default of false.
     */
    public static boolean getBooleanPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Opens an email draft to the feedback address, adding a block of app and device details under
     * the question text; a failure to open it is ignored.
     */
    public static void sendFeedbackEmail(Context context) {
        String packageName = getAppPackageName(context);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject) + " - " + packageName);
        String extra = context.getString(R.string.feedback_question) + "\n\n\n" + "----------------------------\n";
        extra += "APP: "+packageName+"\n";
        extra += "SDK: "+ Build.VERSION.SDK_INT +"\n";
        extra += "RELEASE: "+Build.VERSION.RELEASE+"\n";
        extra += "MANUFACTURER: "+Build.MANUFACTURER+"\n";
        extra += "MODEL: "+Build.MODEL+"\n";
        extra += "LOCALE: "+Locale.getDefault().getLanguage()+"\n";
        extra += "COUNTRY: "+Locale.getDefault().getCountry()+"\n";
        extra += "APP VERSION: "+ getAppVersionCode(context)+"\n";
        extra += "APP VERSION Name: "+ getAppVersionName(context)+"\n";
        extra += "----------------------------\n\n";
        i.putExtra(Intent.EXTRA_TEXT, extra);
        try {
            context.startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * Appends the id only when it is new, and only in that case raises both the present counter
     * and the background counter, so repeat gifts of the same background are not counted.
     */
    public static void addAllowedBg(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> allowed = getAllowedBgList(context);
        if(allowed.contains(id)) {
            return;
        }
        allowed.add(id);
        String allowedStr = TextUtils.join(",", allowed);
        prefs.edit().putString(allowedBgKey, allowedStr).commit();
        incrementReceivedPresents(context);
        incrementReceivedBg(context);
    }

    public static long getLastRewardVideoShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(lastRewardVideoShownKey, 0);
    }

    /**
     * Returns true when consent is given or when hasPurchases is false; it reads no stored
     * preference of its own.
     */
    public static boolean shouldShowAds(Context context) {
        return PurchaseManager.hasConsent(context) || !hasPurchases(context);
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(adsEnabledKey, enabled).commit();
    }

    /**
     * Same logic as addAllowedBg for fish: a new id is appended to the comma list and raises the
     * present and fish counters.
     */
    public static void addAllowedFish(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> allowed = getAllowedFishList(context);
        if(allowed.contains(id)) {
            return;
        }
        allowed.add(id);
        String allowedStr = TextUtils.join(",", allowed);
        prefs.edit().putString(allowedCharactersKey, allowedStr).commit();
        incrementReceivedPresents(context);
        incrementReceivedFish(context);
    }

    public static long getLastSubscriptionCheckingTs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(lastSubscriptionCheckingTsKey, 0);
    }

    public static boolean hasUnlockableBg(Context context) {
        return getNextBgToUnlock(context) != null;
    }

    /**
     * Replaces the whole aquarium set synchronously; callers pass a new set instead of changing
     * the stored one.
     */
    public static void setCharactersAllowedForAquarium(Context context, HashSet<String> charactersToShow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(charactersAllowedForAquariumKey, charactersToShow).commit();
    }

    /**
     * Sets the select-all mode that unlockAllFish checks and that refreshUnlockedItems switches on
     * for free users.
     */
    public static void selectAllCharacters(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(charactersAllowedForAquariumSelectedAllKey, true)
                .commit();
    }

    public static void deselectAllCharacters(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(charactersAllowedForAquariumSelectedAllKey, false)
                .commit();
    }

    /**
     * Returns null when all backgrounds are unlocked or every name from ocean1 to ocean58 has been
     * received. Otherwise ocean1 comes first, then the lowest-numbered background not yet
     * received.
     */
    public static String getNextBgToUnlock(Context context) {
        if(isUnlockAllBg(context)) {
            return null;
        }

        List<String> allBgs = getOceanBgList();
        List<String> allowedBgs = getAllowedBgList(context);

        if(!allowedBgs.contains("ocean1")) {
            return "ocean1";
        }

        for(String bg : allBgs) {
            if(!allowedBgs.contains(bg)) {
                return bg;
            }
        }

        return null;
    }

    public static void setRewardPresentEarned(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(rewardPresentEarnedKey, value).commit();
    }

    /**
     * From Android O on, notifications count as enabled only when the app channel exists, its
     * importance is above none and the app-level switch is on. Below O only the app-level switch
     * is checked.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if(isOreoOrAbove()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(NotificationService.getChannelId(context));
            boolean enabled = false;
            if(channel != null) {
                boolean channelEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                boolean appNotificationsEnabled = notificationManager.areNotificationsEnabled();
                if(channelEnabled && appNotificationsEnabled) {
                    enabled = true;
                }
            }
            return enabled;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean hasUnlockableFish(Context context) {
        return getNextFishToUnlock(context) != null;
    }

    /**
     * Picks the next fish in a fixed order: fish1, then fish2, then the lowest-numbered missing
     * name up to fish271. It returns null when everything is owned or the unlock-all flag is set.
     */
    public static String getNextFishToUnlock(Context context) {
        if(isUnlockAllFish(context)) {
            return null;
        }

        List<String> allFish = getFishList();
        List<String> allowedFish = getAllowedFishList(context);

        if(!allowedFish.contains("fish1")) {
            return "fish1";
        }

        if(!allowedFish.contains("fish2")) {
            return "fish2";
        }

        for(String fish : allFish) {
            if(!allowedFish.contains(fish)) {
                return fish;
            }
        }

        return null;
    }

    /**
     * True when either a fish or a background can still be given.
     */
    public static boolean hasUnlockableItems(Context context) {
        return getNextFishToUnlock(context) != null || getNextBgToUnlock(context) != null;
    }

    public static void setFrequencyInMinutes(Context context, int minutes) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(frequencyInMinutesKey, minutes).commit();
    }

    /**
     * Converts with densityDpi / 160 and truncates; for example 16 dp at 480 dpi gives 48 px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Below Android O, or when the channel's importance is not default or high, or when the
     * channel has no sound, the result is null.
     */
    public static Uri getNotificationSoundUri(Context context) {
        if(isOreoOrAbove()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(NotificationService.getChannelId(context));

            // only a channel with default or high importance plays its sound
            if(channel.getImportance() == NotificationManager.IMPORTANCE_DEFAULT || channel.getImportance() == NotificationManager.IMPORTANCE_HIGH) {
                if (channel.getSound() != null) {
                    return channel.getSound();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static boolean hasNoUnlockableBg(Context context) {
        return getNextBgToUnlock(context) == null;
    }

    /**
     * type is appended after "_type_", so only "small", "medium" and "big" affect
     * hasHomescreenWidgets.
     */
    public static void setHomescreenWidgetEnabled(Context context, String type, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(homescreenWidgetsKey + "_type_" + type, enabled).commit();
    }

    public static void removeSubProduct(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(subProductKey).commit();
    }

    /**
     * A stored pro sound is hidden behind "default" while the user is not subscribed, without
     * changing what is stored, so the choice returns if pro is bought again.
     */
    public static String getNotificationSoundPref(Context context) {
        String soundPref = PreferenceManager.getDefaultSharedPreferences(context).getString(notificationSoundCustomKey, "default");

        if(soundPref.equals("default") || isSoundAvailable(soundPref, context)) {
            return soundPref;
        }
        return "default";
    }

    public static boolean hasNoUnlockableFish(Context context) {
        return getNextFishToUnlock(context) == null;
    }

    public static void setNewState(Context context, Boolean isNewState) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(isNewStateKey, isNewState).commit();
    }

    /**
     * Compares year, month and day fields in each calendar's own time zone, and ignores the time
     * of day.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    public static List getNotificationSounds(Context context) {
        String[] array = context.getResources().getStringArray(R.array.notificationSouns);
        return Arrays.asList(array);
    }

    /**
     * Read-then-write increment; two calls that overlap could both read the same count, and the
     * same holds for the other increment methods below.
     */
    public static void incrementGoalReached(Context context) {
        int goalReachedCount = getGoalReachedCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(goalReachedCountKey, goalReachedCount + 1).commit();
    }

    public static void setNotificationServiceCrashed(Context context, boolean hasCrashed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(notificationServiceCrashedKey, hasCrashed).commit();
    }

    /**
     * Exports every drink event as CSV lines of date, quantity and unit, newest first, into an
     * email draft opened through a chooser. Quantities are converted to ounces when the goal unit
     * is 2, and a failure to start is recorded as a crash report.
     */
    public static void sendDataByEmail(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.github.glomadrian.grav.R.string.app_name) + " - data");
        StringBuilder sb = new StringBuilder();
        sb.append("# Your drink events data as CSV: \n");

        // The context's application object must be MainApplication, which owns the drink-event
        // DAO; any other application class makes this cast throw.
        MainApplication app = ((MainApplication)context.getApplicationContext());
        QueryBuilder<DrinkEvent> queryBuilder = app.getDrinkEventDao().queryBuilder();
        Query<DrinkEvent> drinkEvents = queryBuilder.orderDesc(DrinkEventDao.Properties.Created).build();

        boolean ounce = getGoalUnit(context) == 2;
        String unit = PrefHelper.getVolumeUnit(context);

        sb.append("DATE,QUANTITY,UNIT\n");
        for(DrinkEvent drinkEvent : drinkEvents.list()) {
            sb.append(drinkEvent.getCreated().toString()).append(",");
            if(ounce) {
                sb.append(OnboardingActivity.mlToOz(drinkEvent.getQuantityMl().floatValue()));
            } else {
                sb.append(drinkEvent.getQuantityMl());
            }
            sb.append(",");
            sb.append(unit);
            sb.append("\n");
        }

        i.putExtra(Intent.EXTRA_TEXT, sb.toString());

        try {
            context.startActivity(Intent.createChooser(i, context.getString(R.string.share_with)));
        } catch (Exception e) {
            AnalyticsLogger.recordCrash(e, new ArrayList<>());
        }
    }

    public static int getNumDaysUsed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(numDaysUsedKey, 0);
    }

    public static void incrementHalfGoalReached(Context context) {
        int halfGoalReachedCount = getHalfGoalReachedCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(halfGoalReachedCountKey, halfGoalReachedCount + 1).commit();
    }

    public static void setLastAppOpenedDate(Context context, String date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(lastAppOpenedDateKey, date).commit();
    }

    /**
     * Applies a larger camera distance only on API level N from the manufacturer matched in the
     * string; for example density 3 gives -1280 * 3 * 5 = -19200.
     */
    public static void fixCameraDistance(Context context, View view) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float distance = -1280f * metrics.density * 5;
            view.setCameraDistance(distance);
        }
    }

    public static int getAllowedFishCount(Context context) {
        return getAllowedFishList(context).size();
    }

    public static void incrementNumDaysUsed(Context context) {
        int numDaysUsed = getNumDaysUsed(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(numDaysUsedKey, numDaysUsed + 1).commit();
    }

    public static void saveLastDrinkTimestamp(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastDrinkTimestampKey, System.currentTimeMillis()).commit();
        } catch(Exception ex) {

        }
    }

    /**
     * Whole values print without a decimal point, and others print with at most one decimal; for
     * example 2.0 gives "2" and 2.46 gives "2.5".
     */
    public static String formatFloat(float value) {
        long valueLong = (long) value;
        if (value == valueLong) {
            return String.format("%d", valueLong);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            return decimalFormat.format(value);
        }
    }

    public static int getGoalReachedCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(goalReachedCountKey, 0);
    }

    public static void incrementReceivedBg(Context context) {
        int numReceivedBg = getReceivedBgCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(receivedBgCountKey, numReceivedBg + 1).commit();
    }

    public static void setLastPresentShownTs(Context context, long lastPresentShownTs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastPresentShownTsKey, lastPresentShownTs).commit();
    }

    /**
     * Formats an hour and minute of today in the user's 12- or 24-hour preference, for example
     * 13:07 as "13:07" or "01:07 PM".
     */
    public static String formatTime(Context context, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);

        try {
            SimpleDateFormat sdf;
            if (DateFormat.is24HourFormat(context)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("hh:mm a");
            }
            return sdf.format(cal.getTime());
        } catch(Exception ex) {
            // fallback
            if(android.text.format.DateFormat.is24HourFormat(context)) {
                return String.format("%02d:%02d", hourOfDay, minute);
            } else {
                if(hourOfDay > 12) {
                    return String.format("%d:%02d PM", hourOfDay-12, minute);
                } else if (hourOfDay == 12) {
                    return String.format("12:%02d PM", minute);
                } else if (hourOfDay == 0) {
                    return String.format("12:%02d AM", minute);
                } else {
                    return String.format("%d:%02d AM", hourOfDay, minute);
                }
            }
        }
    }

    public static int getHalfGoalReachedCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(halfGoalReachedCountKey, 0);
    }

    public static void incrementReceivedFish(Context context) {
        int numReceivedFish = getReceivedFishCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(receivedFishCountKey, numReceivedFish + 1).commit();
    }

    public static void setLastProSubmarineSwimNow(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastProSubmarineSwimTsKey, System.currentTimeMillis()).commit();
    }

    /**
     * Ad requests and request configurations are built with no extra options.
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static int getReceivedBgCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(receivedBgCountKey, 0);
    }

    public static void incrementReceivedPresents(Context context) {
        int numReceivedPresents = getReceivedPresentsCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(receivedPresentsCountKey, numReceivedPresents + 1).commit();
    }

    public static void setLastRewardVideoShownTs(Context context, long lastRewardVideoShownTs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastRewardVideoShownKey, lastRewardVideoShownTs).commit();
    }

    /**
     * Ads default to enabled until setAdsEnabled stores false.
     */
    public static boolean isAdsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PrefHelper.adsEnabledKey, true);
    }

    public static int getReceivedFishCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(receivedFishCountKey, 0);
    }

    public static void incrementNumWaterAdded(Context context) {
        int numWaterAdded = getNumWaterAdded(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(numWaterAddedKey, numWaterAdded + 1).commit();
    }

    public static void saveLastSubscriptionCheckingNow(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastSubscriptionCheckingTsKey, System.currentTimeMillis()).commit();
    }

    /**
     * Builds a new list on every call, ordered ocean1 to ocean58, and this order decides which
     * background getNextBgToUnlock gives next.
     */
    public static List<String> getOceanBgList() {
        List<String> bgList = new ArrayList<>();
        for(int i = 1; i <= bgMaxCount; i++) {
            bgList.add("ocean" + i);
        }
        return bgList;
    }

    public static int getReceivedPresentsCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(receivedPresentsCountKey, 0);
    }

    /**
     * Adds fish1 only when the received-fish key is absent, so a first start owns one fish; this
     * also counts as one received present.
     */
    public static void ensureDefaultFish(Context context) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getString(allowedCharactersKey, null) == null) {
            addAllowedFish(context, "fish1");
        }
    }

    public static void setLastInterstitialShownTs(Context context, long lastInterstitialShownTs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastInterstitialShownKey, lastInterstitialShownTs).commit();
    }

    /**
     * Builds a new list on every call, ordered fish1 to fish271.
     */
    public static List<String> getFishList() {
        List<String> fishList = new ArrayList<>();
        for(int i = 1; i <= fishMaxCount; i++) {
            fishList.add("fish" + i);
        }
        return fishList;
    }

    public static int getNumWaterAdded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(numWaterAddedKey, 0);
    }

    /**
     * Defaults to true, so a new install treats every fish as picked for the aquarium.
     */
    public static boolean isAllCharactersSelected(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(charactersAllowedForAquariumSelectedAllKey, true);
    }

    public static void setNotificationSoundPref(Context context, String soundPref) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(notificationSoundCustomKey, soundPref).commit();
    }

    /**
     * Chooses which fish names the aquarium shows. With the look-like-main option, only the main
     * fish is shown. With the limit feature flag off, or for free users, every available fish is
     * shown. Only pro users with the flag on see their own aquarium set.
     */
    public static List<String> getVisibleFishList(Context context) {
        if(isAllFishLookLikeMain(context)) {
            return Collections.singletonList(PrefHelper.getSelectedCharacter(context));
        } else {
            if(!context.getResources().getBoolean(R.bool.FF_SHOW_LIMIT_FISH_SPECIES)) {
                return getAvailableFishList(context);
            }

            if (!PrefHelper.isProSubscribed(context)) {
                // for free users all allowed fish are shown
                return getAvailableFishList(context);
            } else {
                // for pro users only selected characters
                return new ArrayList(PrefHelper.getCharactersAllowedForAquarium(context));
            }
        }
    }

    /**
     * The stored count is used only when the feature flag is on and the user is pro; otherwise
     * three fish are shown at a time.
     */
    public static int getNumberOfFishShown(Context context) {
        if(context.getResources().getBoolean(R.bool.FF_NUMBER_OF_FISH) && isProSubscribed(context)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int numFishShown = sharedPreferences.getInt(context.getString(R.string.settings_number_fish_shown_same_time_key), 3);
            return numFishShown;
        } else {
            return 3;
        }
    }

    /**
     * A tank is blocked only when its name is in the pro tank list and the user is not subscribed.
     */
    public static boolean isTankAvailable(DrinkType drinkType, Context context) {
        List proIds = Arrays.asList(context.getResources().getStringArray(R.array.waterTanksPro));
        return isProSubscribed(context) || !proIds.contains(drinkType.getName());
    }

    public static void setReceivedBgCount(Context context, int bgCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(receivedBgCountKey, bgCount).commit();
    }

    public static String getAppPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Multiplies by 100 and truncates, so 0.756 gives "75%".
     */
    public static String formatPercentValue(float value) {
        int percentage = (int) (value * 100);
        return percentage + "%";
    }

    /**
     * A sound is available unless it is in the pro sound list and the user is not subscribed.
     */
    private static boolean isSoundAvailable(String sound, Context context) {
        List ids = Arrays.asList(context.getResources().getStringArray(R.array.notificationSounsPro));
        return isProSubscribed(context) || !ids.contains(sound);
    }

    public static void setReceivedFishCount(Context context, int fishCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(receivedFishCountKey, fishCount).commit();
    }

    /**
     * Any failure to read the package info returns 0, and getAppVersionName returns an empty
     * string in the same case.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch(Exception ex) {
            return 0;
        }
    }

    public static List getWaterTanksPro(Context context) {
        String[] array = context.getResources().getStringArray(R.array.waterTanksPro);
        return Arrays.asList(array);
    }

    /**
     * Unlike getNotificationSoundPref, this reports whether the stored sound itself may be used
     * and does not substitute a fallback.
     */
    public static boolean isNotificationSoundAllowed(Context context) {
        String soundPref = PreferenceManager.getDefaultSharedPreferences(context).getString(notificationSoundCustomKey, "default");
        return soundPref.equals("default") || isSoundAvailable(soundPref, context);
    }

    public static void setRateActionTs(Context context, long returnedWithRateTs) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(rateActionTimestampKey, returnedWithRateTs).commit();
        } catch(Exception ex) {

        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch(Exception ex) {
            return "";
        }
    }

    public static List getNotificationSoundsPro(Context context) {
        String[] array = context.getResources().getStringArray(R.array.notificationSounsPro);
        return Arrays.asList(array);
    }
    public static void setStaticWaterTypesStored(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(staticWaterTypesStoredKey, value).commit();
    }

    /**
     * Reads a UTF-8 asset line by line and ends each line with "\n", so the result always ends
     * with a newline; a read error returns null.
     */
    public static String readAssetText(Context context, String assetFileName) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(assetFileName), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            StringBuilder fullAsset = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null) {
                fullAsset.append(line + "\n");
            }

            reader.close();
            return fullAsset.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only unit 2 converts to ounces; any other unit returns the millilitres unchanged.
     * convertUnitToMl below applies the reverse rule.
     */
    public static float convertToUnit(Context context, float valueMl) {
        int goalUnit = PrefHelper.getGoalUnit(context);
        if(goalUnit == 2) {
            return OnboardingActivity.mlToOz(valueMl);
        }
        else {
            return valueMl;
        }
    }

    /**
     * All three must hold: a pro subscription, the user setting and the feature flag resource.
     */
    public static boolean isAllFishLookLikeMain(Context context) {
        if(!isProSubscribed(context)) {
            return false;
        }
        boolean allFishLookLikeMain = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_all_fish_look_like_main_fish_key), false);
        allFishLookLikeMain = allFishLookLikeMain && context.getResources().getBoolean(R.bool.FF_MAKE_ALL_FISH_LOOK_LIKE_MAIN_FISH);
        return allFishLookLikeMain;
    }

    /**
     * Widgets show the selected background, so they are refreshed right after the write.
     */
    public static void setSelectedBg(Context context, String bgId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(selectedBgKey, bgId).commit();
        updateWidgets(context);
    }

    /**
     * Unlock-all exposes every generated background; otherwise only the received ones are
     * available.
     */
    public static List<String> getAvailableBgList(Context context) {
        if(isUnlockAllBg(context)) {
            return getOceanBgList();
        } else {
            return getAllowedBgList(context);
        }
    }

    public static float convertUnitToMl(Context context, float quantity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int unit = getGoalUnit(context);
        if(unit == 2) {
            return OnboardingActivity.ozToMl(quantity);
        } else {
            return quantity;
        }
    }

    public static boolean hasPurchases(Context context) {
        return PurchaseManager.isGdprApplies(context);
    }

    /**
     * Widgets show the main fish, so they are refreshed right after the write.
     */
    public static void setSelectedFish(Context context, String fish) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(selectedCharacterKey, fish).commit();
        updateWidgets(context);
    }

    /**
     * Unlock-all exposes every generated fish; otherwise only the received ones are available.
     */
    public static List<String> getAvailableFishList(Context context) {
        if(isUnlockAllFish(context)) {
            return getFishList();
        } else {
            return getAllowedFishList(context);
        }
    }

    public static long getRateActionTs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(rateActionTimestampKey, 0);
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void setShouldShowPrivacyForm(Context context, Boolean shouldShowPrivacyForm) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(shouldShowPrivacyFormKey, shouldShowPrivacyForm).commit();
    }

    /**
     * Maps each threshold to its achievement key, which lets getUnlockedAchievements test each
     * reached count directly.
     */
    public static HashMap<Integer, String> getAchievementsMap() {
        HashMap<Integer, String> achievementsMap = new HashMap<>();
        List<Achievement> achievements = getAchievements();
        for(Achievement achievement : achievements) {
            achievementsMap.put(achievement.value, achievement.key);
        }
        return achievementsMap;
    }

    /**
     * getIdentifier returns 0 for an unknown name; any exception is printed, and 0 is returned in
     * that case too.
     */
    public static int getRawResourceId(Context context, String soundPref) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(soundPref, "raw", getAppPackageName(context));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    public static void setShouldShowRewardVideo(Context context, Boolean shouldShowRewardVideo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(shouldShowRewardVideoKey, shouldShowRewardVideo).commit();
    }

    /**
     * Thresholds are counts of reached goals, in rising order, from 1 up to 1095.
     */
    public static List<Achievement> getAchievements() {
        List<Achievement> achievements = new ArrayList<Achievement>();
        achievements.add(new Achievement(1, "achievement1"));
        achievements.add(new Achievement(5, "achievement2"));
        achievements.add(new Achievement(10, "achievement3"));

        achievements.add(new Achievement(15, "achievement4"));
        achievements.add(new Achievement(20, "achievement5"));
        achievements.add(new Achievement(25, "achievement6"));
        achievements.add(new Achievement(30, "achievement7"));

        achievements.add(new Achievement(35, "achievement8"));
        achievements.add(new Achievement(40, "achievement9"));
        achievements.add(new Achievement(45, "achievement10"));
        achievements.add(new Achievement(50, "achievement11"));

        achievements.add(new Achievement(55, "achievement12"));
        achievements.add(new Achievement(60, "achievement13"));
        achievements.add(new Achievement(75, "achievement14"));
        achievements.add(new Achievement(100, "achievement15"));

        achievements.add(new Achievement(120, "achievement16"));
        achievements.add(new Achievement(150, "achievement17"));
        achievements.add(new Achievement(180, "achievement18"));
        achievements.add(new Achievement(200, "achievement19"));

        achievements.add(new Achievement(250, "achievement20"));
        achievements.add(new Achievement(365, "achievement21"));
        achievements.add(new Achievement(730, "achievement22"));
        achievements.add(new Achievement(1095, "achievement23"));

        return achievements;
    }

    public static RequestConfiguration createRequestConfiguration() {
        return new RequestConfiguration.Builder().build();
    }

    /**
     * Compares the yyyyMMdd text of both dates in the default time zone, so any two times on the
     * same local day match.
     */
    public static boolean isSameDayDates(Date date1, Date date2) {
        SimpleDateFormat yMd = new SimpleDateFormat("yyyyMMdd");
        return yMd.format(date1).equals(yMd.format(date2));
    }

    /**
     * Undoes unlockAllFish: only the fish received one by one stay available, and the aquarium
     * set and the main fish fall back to those.
     */
    public static void lockAllFish(Context context) {
        // The flag must be cleared first, because refreshUnlockedItems returns early while
        // unlock-all is set.
        setUnlockAllFish(context, false);
        refreshUnlockedItems(context);
    }

    /**
     * Undoes unlockAllBg: the selected background falls back to ocean1 when it was not received.
     */
    public static void lockAllBackgrounds(Context context) {
        // The flag must be cleared first, because validateSelectedBg accepts any selection while
        // unlock-all is set.
        setUnlockAllBg(context, false);
        validateSelectedBg(context);
    }
}
