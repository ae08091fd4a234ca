/*
 * Receives alarm and system broadcasts and schedules the next reminder and widget alarms.
 * reschedule cancels and re-registers both alarms: a widget refresh shortly after midnight, and a
 * reminder whose time computeNextAlarm derives from the preference values. The reminder time is
 * also saved as next_alarm_time for display by getNextAlarmTimeText. onReceive re-registers alarms
 * after boot or an app update and otherwise hands the broadcast to NotificationService.start,
 * which calls reschedule again, so each alarm sets up the next. To find the reminder time,
 * resolveAlarmCalendar first picks a base time, either the last drink or the wake time, and
 * computeNextTime then steps it forward one interval at a time until it is valid.
 */
package drink.water.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.analytics.EventNames;

import drink.water.PrefHelper;
import drink.water.MainApplication;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import app.dialogs.WeekdaysDialog;

public class Ticker extends BroadcastReceiver {

    /**
     * Request code of the reminder alarm. It also serves as the request code of the notification's
     * content PendingIntent, and it must differ from widgetRequestCode so that the two alarms do
     * not replace each other.
     */
    public static int alarmRequestCode;
    private static int widgetRequestCode = 2;

    /**
     * Reads every schedule setting, takes the current moment as the reference time and delegates
     * to computeNextTime.
     */
    public static Calendar computeNextAlarm(Context context) {
        int wakeupHour = PrefHelper.getWakeupHour(context);
        int wakeupMinute = PrefHelper.getWakeupMinute(context);
        int sleepHour = PrefHelper.getSleepHour(context);
        int sleepMinute = PrefHelper.getSleepMinute(context);
        int frequencyInMinutes = PrefHelper.getFrequencyInMinutes(context);
        long lastDrinkTimestamp = PrefHelper.getLastDrinkTimestamp(context);
        Set<String> selectedWeekdays = WeekdaysDialog.getSelectedWeekdays(context.getApplicationContext());
        boolean isResetReminderEnabled = NotificationService.isResetReminderEnabled(context);

        return computeNextTime(Calendar.getInstance(),
                wakeupHour, wakeupMinute, sleepHour, sleepMinute,
                frequencyInMinutes, lastDrinkTimestamp,selectedWeekdays, isResetReminderEnabled);
    }

    /**
     * Starts from resolveAlarmCalendar, then steps frequencyInMinutes at a time until the alarm is
     * strictly after now, inside the wake window and on a selected weekday. Weekdays hold
     * Calendar.DAY_OF_WEEK numbers as strings (1 = Sunday). frequencyInMinutes must be positive or
     * the loop cannot advance. With null or empty weekdays the base time is returned unchecked.
     */
    public static Calendar computeNextTime(Calendar date,
                                           int wakeupHour, int wakeupMinute,
                                           int sleepHour, int sleepMinute,
                                           int frequencyInMinutes,
                                           long lastDrinkTimestamp, Set<String> weekdays, boolean isResetReminderEnabled) {

        // A null date means the current moment is used.
        Calendar today = date;
        if (today == null) {
            today = Calendar.getInstance();
        }

        boolean isNearSlotEnd = isNearSlotEnd(sleepHour, sleepMinute, wakeupHour, wakeupMinute, frequencyInMinutes);

        Calendar alarmTime = resolveAlarmCalendar(today, wakeupHour, wakeupMinute, sleepHour, sleepMinute, frequencyInMinutes, lastDrinkTimestamp, isResetReminderEnabled, isNearSlotEnd);

        if (weekdays != null && !weekdays.isEmpty()) {

            boolean isCurrentTimeInAllowedWindow = NotificationService.isInAllowedWindow(wakeupHour, wakeupMinute, sleepHour, sleepMinute, alarmTime);
            boolean isCurrentDayAllowed = weekdays.contains(String.valueOf(alarmTime.get(Calendar.DAY_OF_WEEK)));

            // set when a future slot had to be skipped because of the time window or weekday
            boolean skippedFutureSlot = false;

            // alarmTime is always a new Calendar, so stepping it never changes the caller's date.
            while (!alarmTime.getTime().after(today.getTime()) || !isCurrentTimeInAllowedWindow || !isCurrentDayAllowed) {
                // This marks a slot that lay in the future but was rejected for its window or
                // weekday. For example, with sleep at 21:00, now at 21:00 and a 60-minute
                // interval, the slot 21:30 is after now but outside the window, so the flag is
                // set.
                if (today.getTime().before(alarmTime.getTime())) {
                    skippedFutureSlot = true;
                }
                alarmTime.add(Calendar.MINUTE, frequencyInMinutes);
                isCurrentTimeInAllowedWindow = NotificationService.isInAllowedWindow(wakeupHour, wakeupMinute, sleepHour, sleepMinute, alarmTime);
                isCurrentDayAllowed = weekdays.contains(String.valueOf(alarmTime.get(Calendar.DAY_OF_WEEK)));
            }

            // After a gap, the first reminder lands on the wakeup time of the day reached, not on
            // the frequencyInMinutes grid. For example, with wake 08:00 and frequencyInMinutes 90,
            // a loop ending at 08:30 is moved to 08:00.
            if (skippedFutureSlot) {
                alarmTime.set(Calendar.HOUR_OF_DAY, wakeupHour);
                alarmTime.set(Calendar.MINUTE, wakeupMinute);
            }
        } else {
            // The error is only recorded. The base time is returned as it is, even if it is in the
            // past; scheduleAlarm later steps it past now.
            MainApplication.recordException(new IllegalArgumentException("List with allowed days for notifications is null or empty"));
        }
        return alarmTime;
    }

    /**
     * The intent must have the same data URI and request code that scheduleAlarm used so that the
     * same PendingIntent is found. Extras play no part in that match.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, Ticker.class).setData(Uri.parse("water_alarm://" + requestCode));
        alarmManager.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        PrefHelper.logDeviceInfoEvent(context, EventNames.broadcastIntentReceived);

        String action = intent.getAction();
        // Alarms registered with AlarmManager do not survive a reboot, so boot and app-update
        // broadcasts only register them again.
        if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)
                || TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Ticker.reschedule(context);
        } else {
            NotificationService.start(context, intent);
        }
    }


    /**
     * Formats the stored reminder time in local time. When nothing is stored, the default string
     * parses to 0, which is the start of the epoch.
     */
    public static String getNextAlarmTimeText() {

        String nextAlarmTime = "000000000";
        nextAlarmTime = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance())
                .getString("next_alarm_time", nextAlarmTime);

        Date nextDate = new Date(Long.parseLong(nextAlarmTime));

        return DateFormat.getTimeInstance(DateFormat.SHORT).format(nextDate);
    }

    /**
     * With reset enabled and a last drink later than one interval before today's wake time, the
     * base is the last drink itself, so reminders are counted from it. Otherwise the base is the
     * start of the current wake window. When the window is shorter than one interval and one
     * interval after the last drink falls outside it, the base is the window start instead, moved
     * one day later if it would still come before the last drink plus one interval.
     */
    private static Calendar resolveAlarmCalendar(Calendar date,
                                          int wakeupHour, int wakeupMinute,
                                          int sleepHour, int sleepMinute,
                                          int frequencyInMinutes,
                                          long lastDrinkTimestamp, boolean isResetReminderEnabled,
                                          boolean isNearSlotEnd) {

        boolean isNextAlarmInAllowedWindow = true;
        if (isNearSlotEnd) {
            // Computes the last drink time plus one interval and checks whether that moment falls
            // inside the wake window.
            Calendar nextAlarm = Calendar.getInstance();
            nextAlarm.setTimeInMillis(lastDrinkTimestamp);
            nextAlarm.add(Calendar.MINUTE, frequencyInMinutes);
            isNextAlarmInAllowedWindow = NotificationService.isInAllowedWindow(wakeupHour, wakeupMinute, sleepHour, sleepMinute, nextAlarm);
        }

        boolean lastDrinkAfterLeadTime = isAfterLeadTime(date, lastDrinkTimestamp, wakeupHour, wakeupMinute, frequencyInMinutes);

        Calendar alarmTime;
        if (isResetReminderEnabled && lastDrinkAfterLeadTime) {

            if (isNearSlotEnd && !isNextAlarmInAllowedWindow) {
                alarmTime = atStartTime(wakeupHour, wakeupMinute, sleepHour, sleepMinute, date);
                if (alarmTime.getTimeInMillis() < lastDrinkTimestamp + (frequencyInMinutes * 60 * 1000L)) {
                    // Adding 1 to DAY_OF_WEEK moves the date forward one day.
                    alarmTime.add(Calendar.DAY_OF_WEEK, 1);
                }
            } else {
                alarmTime = Calendar.getInstance();
                alarmTime.setTimeInMillis(lastDrinkTimestamp);
            }
        } else {
            alarmTime = atStartTime(wakeupHour, wakeupMinute, sleepHour, sleepMinute, date);
        }

        return alarmTime;
    }

    private static Calendar atStartTime(int wakeupHour, int wakeupMinute,
                                        int sleepHour, int sleepMinute, Calendar referenceDate) {

        // Equal wake and sleep times do not count as crossing midnight here.
        boolean crossesMidnight = (sleepHour == wakeupHour ? sleepMinute < wakeupMinute : sleepHour < wakeupHour);

        Calendar day = Calendar.getInstance();
        day.setTime(referenceDate.getTime());


        // In a window that wraps midnight, a reference time before the sleep time still belongs to
        // the window that began the previous day. For example, with wake 22:00, sleep 06:00 and
        // reference 03:00 (180 < 360), the result is 22:00 on the previous day; reference 12:00
        // gives 22:00 on the same day.
        if (crossesMidnight) {
            int refMin = referenceDate.get(Calendar.HOUR_OF_DAY) * 60 + referenceDate.get(Calendar.MINUTE);
            int sleepMin = sleepHour * 60 + sleepMinute;
            if (refMin < sleepMin) {
                day.setTimeInMillis(day.getTimeInMillis() - DateUtils.DAY_IN_MILLIS);
            }
        }

        day.set(Calendar.HOUR_OF_DAY, wakeupHour);
        day.set(Calendar.MINUTE, wakeupMinute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Times are minutes since midnight. The awake window is 1440 − wakeup + sleep when it wraps,
     * otherwise sleep − wakeup. Returns true when the window is shorter than one interval: wake
     * 08:00, sleep 09:00 and interval 90 give 60 < 90, so true.
     */
    private static boolean isNearSlotEnd(int sleepHour, int sleepMinute, int wakeupHour, int wakeupMinute, int frequencyInMinutes) {
        int sleepMinutes = sleepHour * 60 + sleepMinute;
        int wakeupMinutes = wakeupHour * 60 + wakeupMinute;
        boolean crossesMidnight = (sleepMinutes < wakeupMinutes);

        if (crossesMidnight) {

            return (1440 - wakeupMinutes + sleepMinutes) < frequencyInMinutes;
        } else {

            return (sleepMinutes - wakeupMinutes) < frequencyInMinutes;
        }
    }

    /**
     * True when the timestamp is later than one interval before the wake time on date's day. For
     * example, with wake 08:00 and a 60-minute interval the threshold is 07:00, so a drink at
     * 07:30 returns true. Seconds and milliseconds are copied from date, not zeroed.
     */
    private static boolean isAfterLeadTime(Calendar date, long leadTimeTimestamp,
                                           int wakeupHour, int wakeupMinute, int frequencyInMinutes) {
        Calendar wakeupTime = Calendar.getInstance();
        wakeupTime.setTimeInMillis(date.getTimeInMillis());
        wakeupTime.set(Calendar.HOUR_OF_DAY, wakeupHour);
        wakeupTime.set(Calendar.MINUTE, wakeupMinute);

        long latestAllowedLeadTime = wakeupTime.getTimeInMillis() - frequencyInMinutes * 60 * 1000L;
        return leadTimeTimestamp > latestAllowedLeadTime;
    }

    private static void scheduleAlarm(Context context, Calendar alarmTime, int requestCode) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar today = Calendar.getInstance();

        Intent intent = new Intent(context, Ticker.class).setData(Uri.parse("water_alarm://" + requestCode));
        intent.putExtra("water_id", requestCode);
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long delayMillis = alarmTime.getTimeInMillis() - today.getTimeInMillis();
        int frequencyInMinutes = PrefHelper.getFrequencyInMinutes(context);

        // Steps a past time forward one interval at a time, so the interval must be positive. For
        // example, an alarm at 10:00 with now at 10:20 and a 15-minute interval moves to 10:15,
        // which is still past, and then to 10:30.
        while (delayMillis < 0) {
            alarmTime.add(Calendar.MINUTE, frequencyInMinutes);
            delayMillis = alarmTime.getTimeInMillis() - today.getTimeInMillis();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without exact-alarm permission this returns without setting any alarm, so no
            // reminder fires until reschedule runs again.
            if (!alarmManager.canScheduleExactAlarms()) {
                return;
            }
        }

        // From Marshmallow this is a one-shot exact alarm that also fires in Doze, and the next
        // one is set when the service reschedules. Earlier versions repeat every
        // frequencyInMinutes minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), 60000L * frequencyInMinutes, pi);
        }

        Log.d("CCC", "Fire in s: " + delayMillis / 1000  + "   " +delayMillis + "(" + alarmTime.get(Calendar.HOUR_OF_DAY) + ":" + alarmTime.get(Calendar.MINUTE) +
                "  " + alarmTime.get(Calendar.DAY_OF_MONTH) + "." + (alarmTime.get(Calendar.MONTH)+1) + "." + alarmTime.get(Calendar.YEAR) +")");
    }

    /**
     * The widget alarm is handled first and does not depend on the notifications setting. The old
     * reminder is cancelled before the setting is checked, so turning notifications off also
     * removes any pending reminder.
     */
    public static void reschedule(Context context) {

        if(PrefHelper.hasHomescreenWidgets(context)) {
            scheduleWidgetUpdate(context);
        } else {
            cancelAlarm(context, widgetRequestCode);
        }

        cancelAlarm(context, alarmRequestCode);
        if (!PrefHelper.isNotificationsSettingOn(context)) {
            return;
        }

        Calendar calAlarm = computeNextAlarm(context);

        // store new alarm point
        PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance())
                .edit()
                .putString("next_alarm_time", Long.toString(calAlarm.getTimeInMillis()))
                .commit();

        scheduleAlarm(context, calAlarm, alarmRequestCode);
    }

    /**
     * Targets 00:01:00 today and moves forward one day at a time until that time is no longer in
     * the past. For example, at 15:00 it targets 00:01 tomorrow. Milliseconds keep the current
     * value because they are not reset.
     */
    private static void scheduleWidgetUpdate(Context context) {


        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, Ticker.class).setData(Uri.parse("water_alarm://" + widgetRequestCode));
        intent.putExtra("widget_update", "true");
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), widgetRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);

        Calendar today = Calendar.getInstance();


        while (cal.getTime().before(today.getTime())) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }


        long delayMillis = cal.getTimeInMillis() - today.getTimeInMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                return;
            }
        }

        // From Marshmallow this sets a one-shot alarm, and the service run it triggers calls
        // reschedule to set the next one. Earlier versions repeat the alarm once a day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }

        Log.d("CCC", "Fire widget update in s: " + delayMillis / 1000  + "   " +delayMillis + "(" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
                "   " + cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH)+1) + "." + cal.get(Calendar.YEAR) +")");
    }
}
