/*
 * Builds the notification settings screen from one of two preference layouts, picked by whether
 * the device runs Oreo or later. Each entry is wired to a time picker, another activity or the
 * system channel settings page, and summaries are filled from values read through AppHelper.
 * Changing the start or end time saves it and then calls Ticker.reschedule so reminders follow the
 * new window. On Oreo and later, checkbox states are copied from AppHelper into shared preferences
 * on create and resume. The change listener is attached in onResume and removed in onPause, so
 * changes are handled only while the screen is visible.
 */
package drink.water;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import drink.water.helpers.WeekdaysSettings;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class SettingsNotificationsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created once in onCreate and reused on every click; the click handlers refresh their time
     * with updateTime before showing them.
     */
    private TimePickerDialog startTimePickerDialog;
    private TimePickerDialog endTimePickerDialog;

    /**
     * Cached copies of the reminder window, set from AppHelper in onCreate and overwritten by the
     * picker callbacks before being persisted.
     */
    private int startHour, startMinute;
    private int endHour, endMinute;
    private PreferenceScreen weekdaysPreference;
    private PreferenceScreen frequencyPreference;

    /**
     * Filled only when the pre-Oreo layout is loaded, so it stays null on Oreo; loadCheckBoxStates
     * checks for null before using it.
     */
    private CheckBoxPreference lightPreference;
    private CheckBoxPreference vibrationPreference;
    private CheckBoxPreference soundPreference;
    /**
     * Can be null when the loaded layout has no entry for its key; updateSoundSummary and onCreate
     * both check for that before use.
     */
    private PreferenceScreen soundCustomizePreference;
    private CheckBoxPreference notificationsPreference;

    /**
     * Returns false and does nothing below Oreo, so callers can fall back to an in-app screen. On
     * Oreo it opens the system settings page for the channel whose id matches this fixed string,
     * then returns true.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public boolean openChannelSettings(Context c){
        if (!AppHelper.isOreo())
            return false;
        String channelId = "my_water_channel_id_01";
        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppHelper.getAppPackageName(c));
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the pre-Oreo layout looks up the light checkbox; on Oreo the field stays null.
        if (AppHelper.isOreo()) {
            addPreferencesFromResource(R.xml.settings_notifications_oreo);
        } else {
            addPreferencesFromResource(R.xml.settings_notifications);
            lightPreference = (CheckBoxPreference)findPreference(getString(R.string.settings_notifications_light_key));
        }

        soundCustomizePreference = (PreferenceScreen)findPreference(getString(R.string.settings_notifications_sound_customize_key));
        vibrationPreference = (CheckBoxPreference)findPreference(getString(R.string.settings_notifications_vibration_key));
        soundPreference = (CheckBoxPreference)findPreference(getString(R.string.settings_notifications_sound_key));
        notificationsPreference = (CheckBoxPreference)findPreference(getString(R.string.settings_notifications_key));
        // Runs before any listener is registered, so the preference writes it makes cannot trigger
        // onSharedPreferenceChanged.
        loadCheckBoxStates();

        startHour = AppHelper.getStartHour(getActivity());
        startMinute = AppHelper.getStartMinute(getActivity());

        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        final PreferenceScreen startTimePreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_starting_time));
        startTimePreference.setSummary(AppHelper.formatTime(getActivity(), startHour, startMinute));
        // The dialog starts with the times read in onCreate; later clicks reset it from storage so
        // it never shows a stale value.
        startTimePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The fields and storage are updated before Ticker.reschedule, so the reschedule
                // runs after the new start time is saved.
                startHour = hourOfDay;
                startMinute = minute;


                AppHelper.setStartHour(getActivity(), startHour);
                AppHelper.setStartMinute(getActivity(), startMinute);

                startTimePreference.setSummary(AppHelper.formatTime(getActivity(), startHour, startMinute));
                Ticker.reschedule(getActivity());
            }
        }, startHour, startMinute, DateFormat.is24HourFormat(getActivity()));
        startTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads from AppHelper rather than the cached fields, so the dialog shows what is
                // actually stored.
                startTimePickerDialog.updateTime(AppHelper.getStartHour(getActivity()), AppHelper.getStartMinute(getActivity()));
                startTimePickerDialog.show();
                return true;
            }
        });

        endHour = AppHelper.getEndHour(getActivity());
        endMinute = AppHelper.getEndMinute(getActivity());

        final PreferenceScreen endTimePreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_ending_time));
        endTimePreference.setSummary(AppHelper.formatTime(getActivity(), endHour, endMinute));
        // Same flow as the start time: update fields, persist, refresh the summary, then
        // reschedule.
        endTimePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                endHour = hourOfDay;
                endMinute = minute;

                AppHelper.setEndHour(getActivity(), endHour);
                AppHelper.setEndMinute(getActivity(), endMinute);


                endTimePreference.setSummary(AppHelper.formatTime(getActivity(), endHour, endMinute));
                Ticker.reschedule(getActivity());
            }
        }, endHour, endMinute, DateFormat.is24HourFormat(getActivity()));
        endTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                endTimePickerDialog.updateTime(AppHelper.getEndHour(getActivity()), AppHelper.getEndMinute(getActivity()));
                endTimePickerDialog.show();
                return true;
            }
        });

        frequencyPreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_frequency));
        // Frequency is edited in a separate activity; onResume refreshes this summary when the
        // user comes back.
        frequencyPreference.setSummary(AppHelper.formatFrequency(getActivity(), AppHelper.getFrequency(getActivity())));
        frequencyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FrequencyActivity.start(getActivity());
                return true;
            }
        });

        weekdaysPreference = (PreferenceScreen)findPreference(getString(R.string.settings_notifications_weekdays));
        // Weekday settings must be loaded before updateWeekdaysSummary builds its text from them.
        WeekdaysSettings.load(getActivity().getApplicationContext());
        updateWeekdaysSummary();
        weekdaysPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WeekdaysActivity.start(getActivity());
                return true;
            }
        });

        updateSoundSummary();
        // On Oreo a click opens the system channel page; below Oreo openChannelSettings returns
        // false and the in-app sound picker opens instead.
        if (soundCustomizePreference != null) {
            soundCustomizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!openChannelSettings(getActivity()))
                        NotificationSoundActivity.start(getActivity());
                    return true;
                }
            });
        }
        Preference notWorkingPreference = findPreference(getActivity().getString(R.string.settings_notifications_not_working));
        notWorkingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((SettingsActivity)getActivity()).onNotificationsHelpRequested();
                // Lower-casing with Locale.ROOT keeps the manufacturer comparisons independent of
                // the device language, e.g. a maker name in capitals becomes all lower case before
                // the contains checks.
                String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                String manufacturerLowerCase = manufacturer != null? manufacturer.toLowerCase(): "";
                // The branches are tried in order and the first match wins. First comes a
                // device-specific protected-apps screen, then a manufacturer-name match, then the
                // auto-start dialog (which shows itself and returns true only if its component
                // resolves), then a battery screen, then further name matches.
                if (isHuaweiProtectActivityAvailable()) {
                    showHuaweiTipDialog();
                } else if(manufacturerLowerCase.contains("huawei")){
                    showFixDialog(getString(R.string.settings_notifications_fix_huawei, getString(R.string.app_name)));
                } else if(showAutoStartDialog()) {
                    // auto-start dialog already shown
                } else if (isSamsungBatteryActivityAvailable()){
                    showFixDialog(getString(R.string.settings_notifications_fix_samsung1, getString(R.string.app_name)));
                } else if(manufacturerLowerCase.contains("samsung")) {
                    showFixDialog(getString(R.string.settings_notifications_fix_samsung2, getString(R.string.app_name)));
                } else if(manufacturerLowerCase.contains("asus")){
                    showFixDialog(getString(R.string.settings_notifications_fix_asus, getString(R.string.app_name)));
                } else if(manufacturerLowerCase.contains("zte")){
                    showFixDialog(getString(R.string.settings_notifications_fix_zte, getString(R.string.app_name), getString(R.string.app_name)));
                } else if(manufacturerLowerCase.contains("lenovo")){
                    showFixDialog(getString(R.string.settings_notifications_fix_lenovo, getString(R.string.app_name)));
                } else {
                    // With an empty message the dialog shows only the general advice, preceded by
                    // a newline.
                    showFixDialog("");
                }
                return true;
            }
        });
    }
    /**
     * Shows the stored sound name, or the literal text "default" when AppHelper returns null; does
     * nothing if the layout has no customize entry.
     */
    private void updateSoundSummary(){
        if (soundCustomizePreference == null)
            return;
        String soundSummary = AppHelper.getNotificationSoundName(getActivity());
        if(soundSummary == null)
            soundSummary = "default";
        soundCustomizePreference.setSummary(soundSummary);
    }
    private void updateWeekdaysSummary(){
        weekdaysPreference.setSummary(WeekdaysSettings.getSummary(getActivity().getApplicationContext()));
    }

    /**
     * Reloads state because the user may have changed values in the channel page, the frequency
     * screen or the weekdays screen while this fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Loading happens before the listener is attached, so the commits inside
        // loadCheckBoxStates do not reopen the channel settings page.
        loadCheckBoxStates();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
        frequencyPreference.setSummary(AppHelper.formatFrequency(getActivity(), AppHelper.getFrequency(getActivity())));
        updateSoundSummary();
        updateWeekdaysSummary();
        // Rescheduling on every resume picks up frequency and weekday changes made in the other
        // activities.
        Ticker.reschedule(getActivity());
    }

    /**
     * Does nothing below Oreo. On Oreo it reads vibration, sound and light from AppHelper, writes
     * each value to the default shared preferences and sets the matching checkbox if it exists.
     * The notifications checkbox is only set on screen and is not written back.
     */
    private void loadCheckBoxStates(){
        if(AppHelper.isOreo()) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean vibration = AppHelper.isVibrationEnabled(getActivity());
            // commit writes synchronously, so the value is stored before the checkbox is updated.
            sharedPrefs.edit().putBoolean(getActivity().getString(R.string.settings_notifications_vibration_key), vibration).commit();
            if (vibrationPreference != null)
                vibrationPreference.setChecked(vibration);
            { // sound
                // Sound counts as enabled whenever AppHelper returns a non-null sound; null leaves
                // the box unchecked.
                boolean sound = AppHelper.getNotificationSound(getActivity()) != null;
                sharedPrefs.edit().putBoolean(getActivity().getString(R.string.settings_notifications_sound_key), sound).commit();
                if (soundPreference != null)
                    soundPreference.setChecked(sound);
            }
            {// light
                boolean light = AppHelper.isLightEnabled(getActivity());
                sharedPrefs.edit().putBoolean(getActivity().getString(R.string.settings_notifications_light_key), light).commit();
                if(lightPreference != null)
                    lightPreference.setChecked(light);
            }
            if (notificationsPreference != null) {
                boolean showNotifications = AppHelper.isNotificationsEnabled(getActivity());
                notificationsPreference.setChecked(showNotifications);
            }
        }
    }

    /**
     * Matches the registration in onResume so no callbacks arrive while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reacts to four keys only: notifications, vibration, light and sound. Each one opens the
     * channel page (a no-op below Oreo) and reschedules; any other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals(getString(R.string.settings_notifications_key))){
            try {
                // The listener is detached while the channel page opens and the reminders are
                // rescheduled, so preference writes made during those calls do not re-enter this
                // method; it is attached again afterwards.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                openChannelSettings(getActivity());
                Ticker.reschedule(getActivity());
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if (key.equals(getString(R.string.settings_notifications_vibration_key))){
            openChannelSettings(getActivity());
            Ticker.reschedule(getActivity());
        }
        else if (key.equals(getString(R.string.settings_notifications_light_key))){
            openChannelSettings(getActivity());
            Ticker.reschedule(getActivity());
        }
        else if (key.equals(getString(R.string.settings_notifications_sound_key))){
            openChannelSettings(getActivity());
            Ticker.reschedule(getActivity());
        }
    }

    /**
     * True only when that exact system component resolves on this device, as checked by
     * canResolveIntent.
     */
    private boolean isHuaweiProtectActivityAvailable() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        return canResolveIntent(intent);
    }

    /**
     * Targets an auto-start management screen chosen by an exact, case-insensitive manufacturer
     * match. Returns true only after the dialog is shown; a non-matching maker or any exception
     * yields false, and the caller then tries its next branch.
     */
    private boolean showAutoStartDialog(){
        try {
            final Intent autoStartIntent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                autoStartIntent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)){
                autoStartIntent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                autoStartIntent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            }

            // The dialog offers three choices: open the auto-start screen, email support, or
            // cancel.
            if (canResolveIntent(autoStartIntent)) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(getString(R.string.settings_notifications_not_working))
                        .setMessage(getString(R.string.settings_notification_fix_xiaomi_oppo_vivo,
                                getString(R.string.app_name)))
                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().startActivity(autoStartIntent);
                            }
                        })
                        .setNeutralButton(getString(R.string.settings_notifications_email_support),  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.sendSupportEmail(getActivity());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                        // Returning true tells the help handler a dialog was shown, so it skips
                        // its remaining branches.
                        return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Combines the protected-apps description and the general advice into one message, and shows
     * it with a custom view; the positive button launches the protected-apps screen.
     */
    private void showHuaweiTipDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View promptsView = inflater.inflate(R.layout.dialog_notifications_tip_huawei, null);

        String appName = getString(R.string.app_name);
        String message = getString(R.string.settings_notifications_not_working_huawai_protected_apps_description, appName) +
                "\n" + getString(R.string.settings_notifications_fix_general, appName);

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.settings_notifications_not_working_huawai_protected_apps))
                .setMessage(message)
                .setView(promptsView)
                .setPositiveButton(R.string.settings_notifications_not_working_huawai_protected_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openHuaweiProtectedApps();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    /**
     * The general advice is always appended after a newline; for example, message "A" becomes "A",
     * a newline, then the general text.
     */
    private void showFixDialog(String message){
        String fullMessage = message + "\n" + getString(R.string.settings_notifications_fix_general, getString(R.string.app_name));

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.settings_notifications_not_working))
                .setMessage(fullMessage)
                .setPositiveButton(getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.sendSupportEmail(getActivity());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * True when the device has that battery management activity.
     */
    private boolean isSamsungBatteryActivityAvailable() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        return  canResolveIntent(intent);
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept the default category; a null or empty
     * list gives false.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.size() > 0;
    }

    /**
     * Launches the screen through a shell "am start" command rather than startActivity. On API 17
     * and later the current user's serial is appended; an IOException is swallowed, so a failed
     * launch has no visible effect.
     */
    private void openHuaweiProtectedApps() {
        try {
            String cmd;
            if(Build.VERSION.SDK_INT >= 17) {
                cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerialNumber();
            }else {
                cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }
    /**
     * Uses reflection to get the current user handle from Process.myUserHandle and pass it to
     * getSerialNumberForUser on the user service. A serial of 5 returns "5"; a missing service, a
     * null serial or any of the caught reflection errors returns "".
     */
    private String getUserSerialNumber() {
        Object userManager = getActivity().getSystemService(Context.USER_SERVICE);
        if (userManager == null) return "";

        try {
            // A null parameter array selects the no-argument overload, and the static method is
            // invoked with the class as its target.
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {

        }
        return "";
    }
}
