/*
 * Runs once per reminder or widget alarm delivered by Ticker. The static start method decides
 * whether the work is needed, takes a shared partial wake lock and starts the service, as a
 * foreground service from Oreo on. onCreate then calls startForeground. onHandleIntent either
 * refreshes the widgets or posts a reminder when today's goal is unmet and the current time is
 * inside the wake window; in both cases it reschedules the next alarm and stops. onDestroy
 * releases the wake lock. From Oreo on, the notification channel id ends in a counter kept in
 * preferences. Android does not let an app change a channel's sound once the channel exists, so
 * settings that affect the channel are applied by deleting it and creating a new one under the
 * next id.
 */
package drink.water.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;

import drink.water.PrefHelper;
import drink.water.MainActivity;
import drink.water.MainApplication;
import drink.water.reminder.aquarium.R;

import java.util.Calendar;

import services.IntentServiceBase;

public class NotificationService extends IntentServiceBase {

    private static final String TAG = NotificationService.class.getName();

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d(TAG, "running service");

        // The widget_update extra comes from the daily widget alarm, which only refreshes widgets
        // and never posts a reminder.
        if( intent != null && intent.hasExtra("widget_update")) {
            PrefHelper.updateWidgets(this);
        } else {
            int goal = PrefHelper.getGoal(this);
            int amount = ((MainApplication) getApplication()).getTodayAmount(this);
            int wakeupHour = PrefHelper.getWakeupHour(this);
            int wakeupMinute = PrefHelper.getWakeupMinute(this);
            int sleepHour = PrefHelper.getSleepHour(this);
            int sleepMinute = PrefHelper.getSleepMinute(this);

            // A goal of 0 means no reminders are sent. For example, with amount 1200 and goal 2000
            // a reminder is shown, but only if the current minute is inside the wake window.
            if ((amount < goal) & (goal > 0)) {

                if (isInAllowedWindow(wakeupHour, wakeupMinute, sleepHour, sleepMinute, Calendar.getInstance())) {
                    showNotification(amount, goal);
                }
            }
        }
        // Rescheduling runs on every path, so the chain of one-shot alarms continues whether or
        // not a notification was posted.
        Ticker.reschedule(this);
        stopSelf();
    }

    /**
     * Does nothing before Oreo, where sound, light and vibration are set on each notification
     * instead. A missing channel is created. An existing channel is rebuilt with the "default"
     * sound preference when isNotificationSoundAllowed reports false.
     */
    public static void ensureChannel(Context context, NotificationManager notificationManager) {

        if (PrefHelper.isOreoOrAbove()) {

            if (notificationManager.getNotificationChannel(getChannelId(context)) != null) {
                // channel already exists
                if (!PrefHelper.isNotificationSoundAllowed(context)) {
                    PrefHelper.setNotificationSoundPref(context, "default");
                    recreateChannel(context);
                }
            } else {
                createChannel(notificationManager, context);
            }
        }
    }
    /**
     * The order matters: the old channel is deleted under the current number, the number is then
     * raised so getChannelId returns a new id, and the channel is created under that id. For
     * example, counter 3 deletes "<name>_3" and creates "<name>_4".
     */
    public static void recreateChannel(Context context) {
        if (PrefHelper.isOreoOrAbove()) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.deleteNotificationChannel(getChannelId(context));
            setChannelNumber(context, getChannelNumber(context) + 1);
            createChannel(nm, context);
        }
    }

    private static void createChannel(NotificationManager notificationManager, Context context) {

        if (PrefHelper.isOreoOrAbove()) {
            String id = getChannelId(context);
            // With the notifications setting off, the channel is created at IMPORTANCE_NONE, so
            // its notifications are blocked.
            int importance = NotificationManager.IMPORTANCE_NONE;
            if (PrefHelper.isNotificationsSettingOn(context)) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }
            NotificationChannel channel = new NotificationChannel(id,
                    context.getString(R.string.settings_notifications_title), importance);

            if (isSoundEnabled(context)) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();

                // Falls back to the default alarm sound when no default notification sound exists.
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
                int notificationSound = PrefHelper.getNotificationSoundId(context);

                // The missing sound is only recorded; the channel is still created, with a null
                // sound URI.
                if (soundUri == null && notificationSound == 0) {
                    AnalyticsLogger.recordCrash(new IllegalArgumentException("soundUri mustn't be null"), null);
                }
                // A non-zero id is a raw resource and is addressed through an android.resource URI
                // for this package. A value of 0 means the system default found above is used.
                Uri chosenSound = notificationSound != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + notificationSound) : soundUri;
                channel.setSound(chosenSound, attributes);
            } else {
                channel.setSound(null, null);
            }
            channel.setDescription(context.getString(R.string.settings_notifications_title) + " - " + context.getString(R.string.settings_notifications_sum));
            channel.enableLights(isLightEnabled(context));
            channel.setLightColor(Color.BLUE);

            // The first entry is the wait before vibration starts and the second is the length of
            // the vibration, so the pattern is 1 s of silence followed by 1 s of vibration.
            channel.setVibrationPattern(new long[]{1000, 1000});
            channel.enableVibration(isVibrationEnabled(context));
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            // lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rezept-des-tages-notification");
            wakeLock.setReferenceCounted(true);
        }
        return (wakeLock);
    }

    /**
     * For example, with the stored counter at 0 the id is the channel-name string followed by
     * "_0".
     */
    public static String getChannelId(Context context) {
        int channelNr = getChannelNumber(context);
        return context.getString(R.string.settings_notifications_oreo_plus_channel_name_key) + "_" + channelNr;
    }

    private static int getChannelNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.settings_notifications_oreo_plus_channel_number_key), 0);
    }

    private static void setChannelNumber(Context context, int channelNumber) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.settings_notifications_oreo_plus_channel_number_key), channelNumber)
                .apply();
    }

    /**
     * Shared by every start and service instance; getWakeLock creates it lazily on first use.
     */
    static PowerManager.WakeLock wakeLock = null;

    /**
     * When today's goal is already reached, a reminder alarm only schedules the next alarm,
     * without taking the wake lock; a widget-update alarm still runs the service. The lock is
     * acquired before the service starts, so the device stays awake until onDestroy releases it.
     * If starting fails, the lock is released and the next alarm is still scheduled.
     */
    public static void start(Context context, Intent alarm) {
        Log.d(NotificationService.TAG, "StartNotService");

        int todayAmount = ((MainApplication) context.getApplicationContext()).getTodayAmount(context);
        // With a goal of 0, any amount satisfies this check, so reminder alarms only reschedule
        // and never start the service.
        if (todayAmount >= PrefHelper.getGoal(context) && !alarm.hasExtra("widget_update")) {
            Ticker.reschedule(context);
            return;
        }

        getWakeLock(context).acquire();

        Intent serviceIntent = new Intent(context, NotificationService.class)
                .putExtra("com.water.notification.EXTRA_NO_NOTIFICATION", false);

        // The flag is copied so that onHandleIntent takes the widget branch.
        if (alarm.hasExtra("widget_update")) {
            serviceIntent.putExtra("widget_update", alarm.getStringExtra("widget_update"));
        }

        PrefHelper.logDeviceInfoEvent(context, EventNames.foregroundServiceWillStart);

        try {
            if (PrefHelper.isOreoOrAbove()) {
                // startForegroundService requires the service to call startForeground shortly
                // afterwards, which onCreate does.
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            AnalyticsLogger.recordCrash(e, null);
            PrefHelper.setNotificationServiceCrashed(context, true);
            // This release balances the acquire above, because onDestroy will not run for a
            // service that never started.
            getWakeLock(context).release();

            e.printStackTrace();

            Ticker.reschedule(context);
        }
    }

    public static boolean isSoundEnabled(Context c) {
        if (c == null) {
            return true;
        }
        // A null context gives true. The stored defaults are false for sound, false for light
        // (below) and true for vibration.
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.settings_notifications_sound_key), false);
    }

    public static boolean isLightEnabled(Context c) {
        if (c == null) {
            return true;
        }
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.settings_notifications_light_key), false);
    }

    public static boolean isVibrationEnabled(Context c) {
        if (c == null) {
            return true;
        }
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.settings_notifications_vibration_key), true);
    }

    private void showNotification(int amount, int goal) {

        Log.d(TAG, "showNot");

        Intent intent = new Intent(NotificationService.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("water.activities.EXTRA_OPEN_NOTIFICATION", true);
        // Using the current millis as the action makes each new intent's action differ from those
        // of earlier notifications.
        intent.setAction("" + System.currentTimeMillis());


        String notificationContentTitle = getString(R.string.notification_title);
        String subTitle = getString(R.string.notification_sub_title);

        // An amount of 0 switches to the fresh-day subtitle.
        if (amount == 0) {
            subTitle = getString(R.string.notification_sub_title_fresh_day);
        }

        postNotification(this, notificationContentTitle, subTitle, intent);

    }

    public static boolean isResetReminderEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_notifications_reset_reminder_key), true);
    }

    /**
     * Times are minutes since midnight and both ends are inclusive. For example, wake 22:00 (1320)
     * and sleep 06:00 (360) wrap midnight, so 23:00 (1380) is inside and 12:00 (720) is outside.
     * When wake and sleep are equal and do not wrap, only that single minute is inside.
     */
    public static boolean isInAllowedWindow(int wakeupHour, int wakeupMinute, int sleepHour, int sleepMinute, Calendar date) {
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);

        int now = hour * 60 + minute;
        int end = sleepHour * 60 + sleepMinute;
        int start = wakeupHour * 60 + wakeupMinute;

        boolean crossesMidnight = (end < start);

        if (crossesMidnight) {

            return (now <= end || now >= start);

        } else {

            // Wake and sleep both stored as 24:00 are treated as midnight, so the window becomes
            // the single minute 00:00.
            if (end == 1440 && start == 1440) {
                start = 0;
                end = 0;
            }

            return start <= now && now <= end;
        }
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted.
        nm.cancelAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PrefHelper.isOreoOrAbove()) {
            // run as a foreground service on Oreo and above
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationService.getChannelId(this));
            PrefHelper.logDeviceInfoEvent(this, EventNames.startForegroundWillInvoke);

            try {
                // Uses notification id 100, which is separate from id 1 used for reminders, so the
                // foreground notification does not replace a reminder.
                startForeground(100, builder.build());
            } catch (Exception e) {
                AnalyticsLogger.recordCrash(e, null);
                PrefHelper.setNotificationServiceCrashed(this, true);

                e.printStackTrace();

                // When startForeground fails, the next alarm is still scheduled so the reminder
                // chain continues.
                Ticker.reschedule(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If no lock exists yet, this creates a new one that is not held, so nothing is
            // released.
            PowerManager.WakeLock lock = getWakeLock(this);
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        } catch (Exception e) {
            Log.e(NotificationService.TAG, e.getMessage());
        }
    }

    public void postNotification(Context context, String contentTitle, String contentText, Intent intent) {

        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(NOTIFICATION_SERVICE);


        // The channel must be ensured before its id is read below, because ensureChannel may
        // recreate the channel under a new id.
        NotificationService.ensureChannel(context, notificationManager);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationService.getChannelId(context));


        builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.glass_outline)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo("Info");

        // Before Oreo, vibration, lights and sound are set on each notification. From Oreo on, the
        // channel created in createChannel controls them.
        if (!PrefHelper.isOreoOrAbove()) {

            if (NotificationService.isVibrationEnabled(context)) {
                long[] pattern = {1000, 1000};
                builder.setVibrate(pattern);
            } else {
                // A pattern of a single zero wait with no vibration step means the device does not
                // vibrate.
                long[] noPattern = {0};
                builder.setVibrate(noPattern);
            }
            if (NotificationService.isLightEnabled(context)) {
                // The LED is set to 1 ms on and 1 ms off.
                builder.setLights(Color.BLUE, 1, 1);
            }

            if (NotificationService.isSoundEnabled(context)) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
                int notificationSound = PrefHelper.getNotificationSoundId(context);
                Uri chosenSound = notificationSound != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + notificationSound) : soundUri;
                builder.setSound(chosenSound);
            }
        }
        // MainActivity's parent stack is added so that pressing back after opening the
        // notification moves through the app's own activities.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(Ticker.alarmRequestCode,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);

        // Every reminder uses id 1, so a new reminder replaces the previous one instead of
        // stacking.
        notificationManager.notify(1, builder.build());
    }

}
