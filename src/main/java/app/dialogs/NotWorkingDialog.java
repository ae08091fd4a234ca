/*
 * Chooses and shows one help dialog about reminders that stop working, based on the device
 * manufacturer string and on which vendor system screens the package manager can resolve. show
 * passes the manufacturer to showForManufacturer, which checks screens through canResolveIntent
 * and then builds either the auto-start dialog, the Huawei tip dialog or the generic fix dialog.
 * Every dialog is built with AlertDialog.Builder on the held activity. The e-mail support buttons
 * pass that activity to PrefHelper.sendFeedbackEmail, and the Huawei button runs a shell am start
 * command that targets the current user's serial number.
 */
package app.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * "Reminders not working?": tips for the device's maker on keeping the reminders alive, with the
 * way to the maker's settings screen where one is installed, and e-mail support.
 */
public class NotWorkingDialog {

    /**
     * Supplies strings, resources, the package manager and system services, and hosts every
     * dialog; it is held for the object's whole life.
     */
    private final Activity activity;

    public NotWorkingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Delegates unchanged to showForManufacturer, so both entry points give the same dialog.
     */
    public void show(String manufacturer) {
        showForManufacturer(manufacturer);
    }

    /**
     * Checks run in order and the first match wins. Checks for installed system screens come
     * before plain manufacturer-name matches, and an empty message leaves only the general advice
     * text.
     */
    public void showForManufacturer(String manufacturer) {
        // Null becomes an empty string so the contains checks below need no null check. Matching
        // is by lowercased substring, so both "HUAWEI" and "Huawei Technologies" reach the huawei
        // branch.
        String manufacturerLowerCase = manufacturer != null ? manufacturer.toLowerCase() : "";
        String appName = activity.getString(R.string.app_name);
        // A resolvable Huawei protect screen wins even when the manufacturer string names another
        // maker.
        if (isHuaweiProtectActivityAvailable()) {
            showHuaweiTipDialog();
        } else if (manufacturerLowerCase.contains("huawei")) {
            // Reached on Huawei devices without that protect screen: this dialog has text only and
            // no settings button.
            showFixDialog(activity.getString(R.string.settings_notifications_fix_huawei, appName));
        } else if (showAutoStartDialog(manufacturerLowerCase)) {
            // auto-start dialog already shown
        } else if (isSamsungBatteryActivityAvailable()) {
            // A resolvable Samsung battery screen only chooses this text; the fix dialog has no
            // button that opens the screen.
            showFixDialog(activity.getString(R.string.settings_notifications_fix_samsung1, appName));
        } else if (manufacturerLowerCase.contains("samsung")) {
            showFixDialog(activity.getString(R.string.settings_notifications_fix_samsung2, appName));
        } else if (manufacturerLowerCase.contains("asus")) {
            showFixDialog(activity.getString(R.string.settings_notifications_fix_asus, appName));
        } else if (manufacturerLowerCase.contains("zte")) {
            // This string takes the app name twice, so it is passed twice.
            showFixDialog(activity.getString(R.string.settings_notifications_fix_zte, appName, appName));
        } else if (manufacturerLowerCase.contains("lenovo")) {
            showFixDialog(activity.getString(R.string.settings_notifications_fix_lenovo, appName));
        } else {
            // Nothing matched: the message starts with an empty line and then holds only the
            // general advice.
            showFixDialog("");
        }
    }

    /**
     * The check uses the explicit class name and is true only when the package manager finds that
     * activity.
     */
    private boolean isHuaweiProtectActivityAvailable() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        return canResolveIntent(intent);
    }

    /**
     * Only three manufacturers get a component. Any exception is swallowed and reported as false
     * so the caller goes on to the next check.
     */
    private boolean showAutoStartDialog(String manufacturer) {
        try {
            final Intent autoStartIntent = new Intent();
            // These checks use exact equality, unlike the contains checks in the caller, so the
            // lowercased string must be exactly xiaomi, oppo or vivo.
            if ("xiaomi".equals(manufacturer)) {
                autoStartIntent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equals(manufacturer)) {
                autoStartIntent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equals(manufacturer)) {
                autoStartIntent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            }

            // The component belongs to a system app that may be missing; resolving first avoids
            // starting an activity that does not exist.
            if (autoStartIntent.getComponent() != null && canResolveIntent(autoStartIntent)) {
                new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(activity.getString(R.string.settings_notifications_not_working))
                        .setMessage(activity.getString(R.string.settings_notification_fix_xiaomi_oppo_vivo,
                                activity.getString(R.string.app_name)))
                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the vendor screen that was resolved above; the listener
                                // captures the final intent.
                                activity.startActivity(autoStartIntent);
                            }
                        })
                        .setNeutralButton(activity.getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrefHelper.sendFeedbackEmail(activity);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // True tells the caller that a dialog is up, so it stops searching.
                return true;
            }
        } catch (Exception e) {
            // The exception is only printed, and the method then returns false.
            e.printStackTrace();
        }

        // Reached for other manufacturers, for a vendor screen that is not installed, and after an
        // exception.
        return false;
    }

    /**
     * The positive button launches the protected apps screen through a shell command, not through
     * startActivity.
     */
    private void showHuaweiTipDialog() {
        // With a null parent the layout is inflated detached and then attached by setView.
        View promptsView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_huawei, null);

        String appName = activity.getString(R.string.app_name);
        // The Huawei description comes first, then a newline, then the general advice; both are
        // formatted with the app name.
        String message = activity.getString(R.string.settings_notifications_not_working_huawai_protected_apps_description, appName) +
                "\n" + activity.getString(R.string.settings_notifications_fix_general, appName);

        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(activity.getString(R.string.settings_notifications_not_working_huawai_protected_apps))
                .setMessage(message)
                .setView(promptsView)
                .setPositiveButton(R.string.settings_notifications_not_working_huawai_protected_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shell command's errors are ignored, so a failed launch gives no
                        // feedback.
                        openHuaweiProtectedApps();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showFixDialog(String message) {
        // The general advice is always appended, even when the manufacturer-specific message is
        // empty.
        String fullMessage = message + "\n" + activity.getString(R.string.settings_notifications_fix_general, activity.getString(R.string.app_name));

        // Apart from Cancel, the only button is e-mail support; this dialog opens no settings
        // screen.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(activity.getString(R.string.settings_notifications_not_working))
                .setMessage(fullMessage)
                .setPositiveButton(activity.getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefHelper.sendFeedbackEmail(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Checked the same way as the Huawei screen, by explicit component; true only if that
     * component resolves.
     */
    private boolean isSamsungBatteryActivityAvailable() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        return canResolveIntent(intent);
    }

    private boolean canResolveIntent(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity could launch.
        List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null list counts the same as an empty one: either way the screen is treated as absent.
        return resolveInfo != null && resolveInfo.size() > 0;
    }

    private void openHuaweiProtectedApps() {
        try {
            // The command targets the current user through its serial number. If that lookup
            // fails, the command ends with an empty user argument.
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerialNumber();
            // exec starts the process and returns without waiting for it; its output and exit code
            // are never read.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Uses reflection to call Process.myUserHandle and UserManager.getSerialNumberForUser. Returns
     * an empty string if the service is missing, the serial is null, or a reflective call fails.
     */
    private String getUserSerialNumber() {
        Object userManager = activity.getSystemService(Context.USER_SERVICE);
        if (userManager == null) return "";

        try {
            // getMethod with null parameter types finds the no-argument method. invoke ignores the
            // receiver for a static method, so passing the Process class has no effect.
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            // The parameter type is the handle's runtime class, and it must match the declared
            // parameter type exactly for getMethod to find the method.
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            // The boxed result is cast to Long; a null result leads to the empty string below.
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {

        }
        // Reached after any of the caught reflective failures.
        return "";
    }
}
