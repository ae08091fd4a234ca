/*
 * Holds the process-wide application object, the greenDAO session over "water-db" and the Firebase
 * Analytics and Crashlytics switches. onCreate runs a fixed order: preference store, notification
 * channel, static instance, reapplying both tracking switches, Crashlytics logging and keys when
 * allowed, then the database session and the default fish. recordException and CrashlyticsTree
 * reach the object through getInstance, and the DAO getters read the session field, so both need
 * onCreate to have run. Daily totals sum DrinkEvent rows for one calendar day and convert them to
 * the user's unit.
 */
package drink.water;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import base.BaseApplication;
import org.greenrobot.greendao.database.Database;
import logging.DebugLog;
import drink.water.data_greendao.DaoMaster;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.data_greendao.MigratingOpenHelper;
import drink.water.data_greendao.WeightEventDao;
import drink.water.notifications.NotificationService;
import drink.water.reminder.aquarium.R;
import prefs.PreferenceStore;
import org.greenrobot.greendao.query.QueryBuilder;
import storage.DaoSession;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainApplication extends BaseApplication {

    private static MainApplication instance;
    private static Context appContext;
    private DaoSession database;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Each call opens the helper and returns a fresh session; onCreate keeps one in the database
     * field, which the DAO getters share.
     */
    public static DaoSession buildDatabase(Context c) {
        MigratingOpenHelper helper = new MigratingOpenHelper(c, "water-db");
        Database db = helper.getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    /**
     * Does nothing when Crashlytics is off or e is null; getInstance() is dereferenced, so
     * onCreate must have set the instance.
     */
    public static void recordException(Throwable e) {
        if (!getInstance().isCrashlyticsEnabled()) {
            return;
        }
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public int getTodayAmount(Context c){
        return getAmountForDay(c, Calendar.getInstance());
    }

    /**
     * Sums quantityMl of each DrinkEvent created from 00:00:00.000 to 23:59:59.000 of the given
     * day, both ends included by between, then converts the sum with PrefHelper.convertToUnit. The
     * day is cloned so the caller's Calendar stays unchanged. Goal unit 2 rounds the converted
     * total and any other unit truncates it: 1234.6 gives 1235 or 1234.
     */
    public int getAmountForDay(Context c, Calendar day) {

        float total = 0F;

        Calendar cal = (Calendar) day.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date dateStart = cal.getTime();

        cal = (Calendar) day.clone();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        Date dateEnd = cal.getTime();

        QueryBuilder<DrinkEvent> builder = getDrinkEventDao().queryBuilder();
        List<DrinkEvent> list = builder.where(DrinkEventDao.Properties.Created.between(dateStart.getTime(), dateEnd.getTime())).orderAsc(DrinkEventDao.Properties.Created)
                .build().list();

        for (DrinkEvent event : list) {
            total += event.getQuantityMl();
        }
        total = PrefHelper.convertToUnit(c, total);

        int goalUnit = PrefHelper.getGoalUnit(this);
        if (goalUnit == 2) {
            return Math.round(total);
        }
        return (int) total;
    }

    public DaoSession getDatabase() {
        return database;
    }

    public DrinkEventDao getDrinkEventDao() {
        return getDatabase().getDrinkEventDao();
    }

    public DrinkTypeDao getDrinkTypeDao() {
        return getDatabase().getDrinkTypeDao();
    }

    public WeightEventDao getWeightEventDao() { return getDatabase().getWeightEventDao(); }

    public boolean isAnalyticsEnabled() {
        return isPrefEnabled(getApplicationContext().getString(R.string.tracking_analytics_firebase));
    }

    public boolean isCrashlyticsEnabled() {
        return isPrefEnabled(getApplicationContext().getString(R.string.tracking_crashlytics));
    }

    /**
     * True only when ads are enabled, the user is not subscribed and the stored boolean is true. A
     * missing key is first written as false; an exception during the read is printed and yields
     * false.
     */
    public boolean isPrefEnabled(String key) {
        if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this)) {
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!sp.contains(key))
                    sp.edit().putBoolean(key, false).commit();

                return sp.getBoolean(key, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * commit writes synchronously, so the stored value is in place before the SDK collection flag
     * is switched; setCrashlyticsEnabled follows the same pattern.
     */
    public void setAnalyticsEnabled(boolean isEnabled) {
        String key = getApplicationContext().getString(R.string.tracking_analytics_firebase);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, isEnabled).commit();

        if (isEnabled) {
            DebugLog.print("Analytics Firebase enabled");
            FirebaseAnalytics.getInstance(MainApplication.this).setAnalyticsCollectionEnabled(true);
        } else {
            DebugLog.print("Analytics Firebase disabled");
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
    }

    public void setCrashlyticsEnabled(boolean isEnabled) {
        String key = getApplicationContext().getString(R.string.tracking_crashlytics);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, isEnabled).commit();
        if (isEnabled) {
            DebugLog.print("crashlytics enabled");
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } else {
            DebugLog.print("crashlytics disabled");
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        new PreferenceStore.Builder().setContext(this).setDebug(true).build();

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationService.ensureChannel(this, nm);

        // Set before the Crashlytics tree is added below, because CrashlyticsTree.log calls
        // getInstance().
        instance = this;

        // Writes each effective value back and pushes it to the SDK on every launch; for
        // subscribed or ad-free users isPrefEnabled returns false, so their stored switches become
        // false here.
        setCrashlyticsEnabled(isCrashlyticsEnabled());
        setAnalyticsEnabled(isAnalyticsEnabled());

        if (isCrashlyticsEnabled()) {
            DebugLog.addTree(new CrashlyticsTree());
            FirebaseCrashlytics.getInstance().setCustomKey("Language", PrefHelper.getLanguage(appContext).toString());
            // True when the user is subscribed or ads are off.
            boolean isPaid = (PrefHelper.isProSubscribed(appContext) || !PrefHelper.isAdsEnabled(appContext));
            FirebaseCrashlytics.getInstance().setCustomKey("isPaidVersion", isPaid);
            FirebaseCrashlytics.getInstance().setCustomKey("isPowerSafeMode", PrefHelper.isPowerSaveMode(appContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                FirebaseCrashlytics.getInstance().setCustomKey("isBatteryOptimizationIgnored", PrefHelper.isIgnoringBatteryOptimizations(appContext));
            FirebaseCrashlytics.getInstance().setCustomKey("BatteryPercent", PrefHelper.getBatteryLevel(appContext));
        }

        // getDrinkEventDao and the other DAO getters dereference this field, so they need onCreate
        // to have reached this line.
        database = buildDatabase(this);

        PrefHelper.ensureDefaultFish(this);
    }

    /**
     * Forwards DebugLog entries to Crashlytics, dropping verbose and debug entries, entries while
     * Crashlytics is off and entries without a throwable. An error adds only its message to the
     * Crashlytics log, a warning records the throwable as a non-fatal, and other priorities are
     * ignored.
     */
    private static class CrashlyticsTree extends DebugLog.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            if (!getInstance().isCrashlyticsEnabled()) {
                return;
            }
            if (t == null)
                return;

            if (priority == Log.ERROR)
                FirebaseCrashlytics.getInstance().log(message);
             else if (priority == Log.WARN)
                FirebaseCrashlytics.getInstance().recordException(t);
        }
    }
}
