/*
 * Manages the reminder settings screen: the notifications switch, the reminder window's start and
 * end times, frequency, weekdays, sound, vibration and light. onCreate inflates
 * settings_notifications, caches the preferences, loads the stored wake-up and sleep times into
 * fields and builds the time pickers. onResume syncs the checkboxes with PrefHelper, refreshes
 * summaries, checks the system notification and exact-alarm permissions, registers for preference
 * changes and calls Ticker.reschedule; onPause unregisters and dismisses any permission dialog.
 * Accepted time changes, disabling notifications and changes to the notification keys all end in
 * Ticker.reschedule. On API 23 and older, times are picked through TimePickerActivity, and its
 * result only updates the summary here.
 */
package app.screens;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import app.dialogs.WeekdaysDialog;
import app.dialogs.NotWorkingDialog;
import drink.water.PrefHelper;
import drink.water.FrequencyActivity;
import drink.water.MainApplication;
import drink.water.NotificationSoundActivity;
import drink.water.TimePickerActivity;
import drink.water.WeekdaysActivity;
import drink.water.notifications.NotificationService;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;
import java.util.Locale;

public class NotificationSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Current reminder window. It is loaded in onCreate and updated by the pickers, and each
     * picker compares against the other end to reject a start equal to the end.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private PreferenceScreen frequencyPref;
    private PreferenceScreen weekdaysPref;
    private PreferenceScreen soundCustomizePref;
    private CheckBoxPreference vibrationPref;
    private CheckBoxPreference lightPref;
    private CheckBoxPreference soundPref;
    private CheckBoxPreference notificationsPref;
    /**
     * Kept so onPause can dismiss them.
     */
    private AlertDialog notificationDialog;
    private AlertDialog exactAlarmDialog;

    /**
     * Created only when SDK_INT > 23 and null otherwise. The click branches use them only under
     * the same check.
     */
    private TimePickerDialog startTimePicker;
    private TimePickerDialog endTimePicker;

    /**
     * Request codes that tell the two TimePickerActivity results apart in onActivityResult. They
     * are final with constant initializers, so they can serve as case labels.
     */
    private final int requestEndTime = 101;
    private final int requestStartTime = 102;

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Context context = MainApplication.getAppContext();
        if (preference.getKey().equals(context.getString(R.string.settings_notifications_not_working))) {
            // Logs the tap with no extra parameters before the help dialog opens.
            AnalyticsLogger.logEvent(EventNames.notificationsProblem, null, getActivity());


            // Locale.ROOT keeps the lowercasing independent of the device language, for example
            // the Turkish dotted and dotless i.
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);

            if (manufacturer != null){
                manufacturer = manufacturer.toLowerCase();
            } else {
                manufacturer = "";
            }

            new NotWorkingDialog(getActivity()).showForManufacturer(manufacturer);

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_notifications_sound_customize_key))) {

            NotificationSoundActivity.start(getActivity());

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_notifications_weekdays))) {

            WeekdaysActivity.start(getActivity());

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_notifications_frequency))) {

            FrequencyActivity.start(getActivity());

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_notifications_ending_time))) {
            // SDK_INT > 23 means API 24 (Android 7.0) and newer. updateTime reloads the stored
            // sleep time, so the picker opens on the current value even if it changed elsewhere.
            if (Build.VERSION.SDK_INT > 23) {
                endTimePicker.updateTime(PrefHelper.getSleepHour(getActivity()),
                        PrefHelper.getSleepMinute(getActivity()));
                endTimePicker.show();
            } else {
                // Android 6.0 and older, use activity to display the native time picker
                Intent intent = new Intent(getActivity(), TimePickerActivity.class);
                intent.putExtra("option", "sleep");
                // The result comes back to onActivityResult under requestEndTime.
                startActivityForResult(intent, requestEndTime);
            }

            return true;
        } else if (preference.getKey().equals(context.getString(R.string.settings_notifications_starting_time))) {
            // Mirrors the ending-time branch, using the wake-up time and requestStartTime.
            if (Build.VERSION.SDK_INT > 23) {
                startTimePicker.updateTime(PrefHelper.getWakeupHour(getActivity()),
                        PrefHelper.getWakeupMinute(getActivity()));
                startTimePicker.show();
            } else {
                // Android 6.0 and older, use activity to display the native time picker
                Intent intent = new Intent(getActivity(), TimePickerActivity.class);
                intent.putExtra("option", "wakeup");
                startActivityForResult(intent, requestStartTime);
            }

            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Left empty because the XML is added in onCreate, after super.onCreate has set up the
     * preference manager.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, or one without both extras, is ignored. resultCode is not checked.
        if (data == null || !data.hasExtra("hour") || !data.hasExtra("minute"))
            return;

        int hour = data.getIntExtra("hour", startHour);
        int minute = data.getIntExtra("minute", startMinute);


        Context context = MainApplication.getAppContext();
        // Only the matching summary is updated here. The time fields and the reminder schedule are
        // left unchanged.
        switch (requestCode) {
            case requestStartTime:
                PreferenceScreen timePref = (PreferenceScreen) findPreference(context.getString(R.string.settings_notifications_starting_time));
                timePref.setSummary(PrefHelper.formatTime(getActivity(), hour, minute));
                break;
            case requestEndTime:
                timePref = (PreferenceScreen) findPreference(context.getString(R.string.settings_notifications_ending_time));
                timePref.setSummary(PrefHelper.formatTime(getActivity(), hour, minute));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate; every findPreference call below depends on this hierarchy.
        addPreferencesFromResource(R.xml.settings_notifications);

        lightPref = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_light_key));
        soundCustomizePref = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_sound_customize_key));
        vibrationPref = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_vibration_key));
        soundPref = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_sound_key));
        notificationsPref = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_key));

        // Runs after the checkbox lookups because it sets their checked state when they are found.
        syncNotificationPrefs();

        // Loaded before the pickers are built, since the pickers take them as initial times and
        // for the equality check.
        startHour = PrefHelper.getWakeupHour(getActivity());
        startMinute = PrefHelper.getWakeupMinute(getActivity());
        endHour = PrefHelper.getSleepHour(getActivity());
        endMinute = PrefHelper.getSleepMinute(getActivity());

        // Wakeup
        final PreferenceScreen startTimePref = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_starting_time));
        startTimePref.setSummary(PrefHelper.formatTime(getActivity(), startHour, startMinute));

        // For example, with an end time of 22:00, choosing 22:00 as the start shows a toast and
        // stores nothing. Only an identical hour and minute is rejected; a start later than the
        // end is accepted.
        if (Build.VERSION.SDK_INT > 23)
            startTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    if (hour != endHour || minute != endMinute) {

                        startHour = hour;
                        startMinute = minute;

                        // The field, the stored value and the summary are updated together, and
                        // then reminders are rescheduled.
                        PrefHelper.setWakeupHour(getActivity(), startHour);
                        PrefHelper.setWakeupMinute(getActivity(), startMinute);
                        startTimePref.setSummary(PrefHelper.formatTime(getActivity(), startHour, startMinute));

                        Ticker.reschedule(getActivity());
                    } else {
                        Toast.makeText(getActivity(), R.string.error_reminder_start_end_same, Toast.LENGTH_LONG).show();
                    }
                }
            }, startHour, startMinute, DateFormat.is24HourFormat(getActivity()));

        // Sleep
        final PreferenceScreen endTimePref = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_ending_time));
        endTimePref.setSummary(PrefHelper.formatTime(getActivity(), endHour, endMinute));
        if (Build.VERSION.SDK_INT > 23)
            endTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // The same check as the start picker, compared against the current start time.
                    if (hour != startHour || minute != startMinute) {
                        endHour = hour;
                        endMinute = minute;

                        PrefHelper.setSleepHour(getActivity(), endHour);
                        PrefHelper.setSleepMinute(getActivity(), endMinute);
                        endTimePref.setSummary(PrefHelper.formatTime(getActivity(), endHour, endMinute));

                        Ticker.reschedule(getActivity());
                    } else {
                        Toast.makeText(getActivity(), R.string.error_reminder_start_end_same, Toast.LENGTH_LONG).show();
                    }
                }
            }, endHour, endMinute, DateFormat.is24HourFormat(getActivity()));

        // Frequency
        frequencyPref = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_frequency));
        // The frequency summary is formatted from the stored minutes. onResume sets it again after
        // FrequencyActivity returns.
        frequencyPref.setSummary(PrefHelper.formatFrequency(getActivity(), PrefHelper.getFrequencyInMinutes(getActivity())));

        // Days
        weekdaysPref = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_weekdays));

        // Get the current weekdays and set the described text as summary
        WeekdaysDialog.getSelectedWeekdays(getActivity().getApplicationContext());
        // weekdaysPref is used without a null check, so the weekdays entry must exist in the XML.
        updateWeekdaysSummary();

        // Get the sound uri and set it as summary
        updateSoundSummary();


    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops change callbacks while the screen is hidden. onResume may build a new dialog on
        // each visit, so dismissing here keeps an older one from staying on screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        if (notificationDialog != null) {
            notificationDialog.dismiss();
        }
        if (exactAlarmDialog != null) {
            exactAlarmDialog.dismiss();
        }
    }


    /**
     * From Oreo on, the vibration, sound and light checkboxes and their stored booleans are
     * overwritten with the values PrefHelper reports. commit writes each value before the next step
     * runs.
     */
    private void syncNotificationPrefs() {
        // Applies to Oreo and above only, where these settings are taken from PrefHelper rather
        // than from the checkboxes.
        if (PrefHelper.isOreoOrAbove()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            boolean vibrationOn = PrefHelper.isVibrateEnabled(getActivity());
            sharedPreferences.edit()
                    .putBoolean(getActivity().getString(R.string.settings_notifications_vibration_key),
                            vibrationOn)
                    .commit();
            if (vibrationPref != null) {
                vibrationPref.setChecked(vibrationOn);
            }

            // Sound counts as on whenever a notification sound URI is present.
            boolean soundOn = PrefHelper.getNotificationSoundUri(getActivity()) != null;
            sharedPreferences.edit()
                    .putBoolean(getActivity().getString(R.string.settings_notifications_sound_key),
                            soundOn)
                    .commit();
            if (soundPref != null)
                soundPref.setChecked(soundOn);

            boolean lightOn = PrefHelper.isLightEnabled(getActivity());
            sharedPreferences.edit()
                    .putBoolean(getActivity().getString(R.string.settings_notifications_light_key),
                            lightOn)
                    .commit();
            if (lightPref != null)
                lightPref.setChecked(lightOn);
        }

        // The master switch is synced on every Android version, not only from Oreo on.
        if (notificationsPref != null) {
            boolean notificationsOn = PrefHelper.isNotificationsSettingOn(getActivity());

            notificationsPref.setChecked(notificationsOn);
        }
    }

    private void updateSoundSummary() {
        if(this.soundCustomizePref == null)
            return;

        this.soundCustomizePref.setSummary(PrefHelper.getNotificationSoundPref(getActivity()));
    }

    private void updateWeekdaysSummary() {
        this.weekdaysPref.setSummary(WeekdaysDialog.getWeekdaysSummary(MainApplication.getAppContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncing and the permission check run before the listener is registered, so the commits
        // made here do not reach onSharedPreferenceChanged.
        syncNotificationPrefs();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        checkNotificationPermissions();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // sync summaries
        this.frequencyPref.setSummary(PrefHelper.formatFrequency(getActivity(), PrefHelper.getFrequencyInMinutes(getActivity())));

        updateSoundSummary();
        updateWeekdaysSummary();

        // Also runs after returning from those screens.
        Ticker.reschedule(getActivity());
    }

    /**
     * The four button handlers ignore dialog and which. Both negative buttons lead to
     * disableNotifications.
     */
    private void onEnableNotificationsClicked(Context context, DialogInterface dialog, int which) {
        openNotificationSettings(context);
    }

    private void onDisableNotificationsClicked(Context context, DialogInterface dialog, int which) {
        disableNotifications(context);
    }

    private void onEnableExactAlarmClicked(Context context, DialogInterface dialog, int which) {
        openExactAlarmSettings(context);
    }

    private void onDisableExactAlarmClicked(Context context, DialogInterface dialog, int which) {
        disableNotifications(context);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. If the
     * listener is registered, this change also reaches onSharedPreferenceChanged for the
     * notifications key.
     */
    private void disableNotifications(Context context) {
        // Update shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .putBoolean(context.getString(R.string.settings_notifications_key), false)
                .apply();

        Ticker.reschedule(context);

        syncNotificationPrefs();
    }

    /**
     * On Oreo and newer the documented EXTRA_APP_PACKAGE is used; older versions get "app_package"
     * and "app_uid" extras instead.
     */
    private void openNotificationSettings(Context context) {
        Intent settingsIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra("app_package", context.getPackageName())
                    .putExtra("app_uid", context.getApplicationInfo().uid);
        }
        startActivity(settingsIntent);
    }

    private void openExactAlarmSettings(Context context) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The "package:" data URI points the exact-alarm settings page at this app.
        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
        startActivity(settingsIntent);
    }

    private void checkNotificationPermissions() {
        // The notification check comes first, and the exact-alarm check runs only when it passes,
        // so one call shows at most one dialog. Either dialog is shown only while the in-app
        // notifications setting is on.
        if (PrefHelper.isNotificationsSettingOn(getActivity()) && !PrefHelper.areNotificationsEnabled(getActivity())) {
            showNotificationDialog(getActivity());
        } else if (Build.VERSION.SDK_INT >= 31 && getActivity() != null) {
            // From Android 12 or above and the preference is enabled
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            if (PrefHelper.isNotificationsSettingOn(getActivity()) && !alarmManager.canScheduleExactAlarms()) {
                showExactAlarmDialog(getActivity());
            }
        }
    }


    private void showNotificationDialog(Context context) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must pick enable or disable.
        notificationDialog = new MaterialAlertDialogBuilder(context, R.style.NotificationDialogTheme)
                .setIcon(R.drawable.ic_share)
                .setTitle(getString(R.string.settings_notifications_title))
                .setMessage(getString(R.string.notification_dialog_disabled))
                .setPositiveButton(getString(R.string.notification_dialog_enable_button), (dialog, which) -> onEnableNotificationsClicked(context, dialog, which))
                .setNegativeButton(getString(R.string.notification_dialog_disable_button), (dialog, which) -> onDisableNotificationsClicked(context, dialog, which))
                .setCancelable(false)
                .show();
    }

    private void showExactAlarmDialog(Context context) {
        // Uses the same title and message as the notification dialog; only the positive action
        // differs, opening the exact-alarm settings page.
        exactAlarmDialog = new MaterialAlertDialogBuilder(context, R.style.NotificationDialogTheme)
                .setIcon(R.drawable.ic_share)
                .setTitle(getString(R.string.settings_notifications_title))
                .setMessage(getString(R.string.notification_dialog_disabled))
                .setPositiveButton(getString(R.string.notification_dialog_enable_button), (dialog, which) -> onEnableExactAlarmClicked(context, dialog, which))
                .setNegativeButton(getString(R.string.notification_dialog_disable_button), (dialog, which) -> onDisableExactAlarmClicked(context, dialog, which))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Android reports a null key when the preferences are cleared.
        if (key == null) {
            return;
        }
        Context context = MainApplication.getAppContext();
        if (key.equals(context.getString(R.string.settings_notifications_key))) {
            try {
                // Unregistered while the switch change is handled, so writes made during it do not
                // call back here. If anything throws, the exception is recorded and the listener
                // stays off until the next onResume.
                prefs.unregisterOnSharedPreferenceChangeListener(this);

                // The channel is rebuilt only when notifications are now on.
                if (PrefHelper.isNotificationsSettingOn(context)) {
                    NotificationService.recreateChannel(context);
                }

                checkNotificationPermissions();

                Ticker.reschedule(getActivity());
                prefs.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                MainApplication.recordException(e);
            }
        } else if (key.equals(context.getString(R.string.settings_notifications_vibration_key))) {
            // From Oreo on, a channel's sound, vibration and light cannot be changed after it is
            // created. Each of these keys therefore rebuilds the channel and reschedules
            // reminders.
            NotificationService.recreateChannel(context);
            Ticker.reschedule(getActivity());
        } else if (key.equals(context.getString(R.string.settings_notifications_reset_reminder_key))) {
            NotificationService.recreateChannel(context);
            Ticker.reschedule(getActivity());
        } else if (key.equals(context.getString(R.string.settings_notifications_light_key))) {
            NotificationService.recreateChannel(context);
            Ticker.reschedule(getActivity());
        } else if (key.equals(context.getString(R.string.settings_notifications_sound_key))) {
            NotificationService.recreateChannel(context);
            Ticker.reschedule(getActivity());
        }
    }


}
