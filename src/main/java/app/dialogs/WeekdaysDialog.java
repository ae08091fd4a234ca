/*
 * Stores the weekdays reminders may fire on as a string set of Calendar DAY_OF_WEEK numbers in the
 * default shared preferences, and lets the user edit them in a checkbox dialog. Static helpers
 * read, summarize, save and clear that set for other screens. onCreateView labels the seven boxes
 * with locale day names and checks them from the stored set. The done button writes the new set,
 * reschedules reminders through Ticker and finishes WeekdaysActivity. A missing preference reads
 * as all seven days, and removing the key is how an empty choice is stored.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import drink.water.PrefHelper;
import drink.water.WeekdaysActivity;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class WeekdaysDialog extends DialogFragment implements View.OnClickListener {
    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private CheckBox sundayBox;
    private static String weekdaysPrefKey = "pref_weekdays_string_set";

    public static Set<String> getSelectedWeekdays(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> defaults = new HashSet<>();
        // The set returned by getStringSet must not be modified, so callers should copy it before
        // changing it.
        Set<String> selectedWeekdaysStrings = pref.getStringSet(weekdaysPrefKey, null);

        // No stored value means every day, "1" (Sunday) through "7" (Saturday), matching
        // Calendar.SUNDAY through Calendar.SATURDAY.
        if (selectedWeekdaysStrings == null) {
            defaults.add("2");
            defaults.add("3");
            defaults.add("4");
            defaults.add("5");
            defaults.add("6");
            defaults.add("7");
            defaults.add("1");
            selectedWeekdaysStrings = defaults;
        }

        return selectedWeekdaysStrings;
    }

    public static String getWeekdaysSummary(Context context) {
        Map<Integer, String> names = getWeekdayNames(Calendar.LONG);
        Set<String> selectedWeekdaysStrings = getSelectedWeekdays(context);

        // An empty set and a set of all seven days both read as every day.
        if (selectedWeekdaysStrings.isEmpty() || selectedWeekdaysStrings.size() == 7) {
            return context.getString(R.string.settings_notifications_weekdays_all);
        } else {
            // The TreeSet sorts the strings, and since all are single digits, text order equals
            // numeric order with Sunday ("1") first. For example, {"6","1","2"} becomes
            // ["1","2","6"]; Sunday is then moved to the end, giving ["2","6","1"], which is shown
            // as Monday, Friday, Sunday in the locale's long names.
            ArrayList<String> sortedWeekdays = new ArrayList<>(new TreeSet<>(selectedWeekdaysStrings));

            if (sortedWeekdays.size() > 0 && sortedWeekdays.get(0).equals("1")) {
                sortedWeekdays.remove(0);
                sortedWeekdays.add("1");
            }

            List<String> selectedWeekdayNames = new ArrayList<>();

            for (String day : sortedWeekdays) {
                selectedWeekdayNames.add(names.get(Integer.parseInt(day)));
            }

            return TextUtils.join(", ", selectedWeekdayNames);
        }
    }

    public static Map<Integer, String> getMonthNames(int style) {
        Calendar cal = Calendar.getInstance();
        Map<String, Integer> monthNamesAndPositionsMap = cal.getDisplayNames(Calendar.MONTH, style, Locale.getDefault());
        SortedMap<String, Integer> sortedMap = new TreeMap<>(monthNamesAndPositionsMap);
        Map<Integer, String> monthNames = new HashMap<>();

        // getDisplayNames maps each name to its field value, and this loop inverts that to
        // value-to-name. If two names share a value, the one later in sorted name order wins.
        for (Map.Entry<String, Integer> entry : sortedMap.entrySet()) {
            monthNames.put(entry.getValue(), entry.getKey());
        }

        return monthNames;
    }

    public static Map<Integer, String> getWeekdayNames(int style) {
        Calendar cal = Calendar.getInstance();
        Map<String, Integer> weekDayNamesAndPositionsMap = cal.getDisplayNames(Calendar.DAY_OF_WEEK, style, Locale.getDefault());
        SortedMap<String, Integer> sortedMap = new TreeMap<>(weekDayNamesAndPositionsMap);
        Map<Integer, String> weekDayNames = new HashMap<>();

        // This is the same inversion, keyed by Calendar.SUNDAY through Calendar.SATURDAY, so
        // lookups by day constant return the locale's name.
        for (Map.Entry<String, Integer> entry : sortedMap.entrySet()) {
            weekDayNames.put(entry.getValue(), entry.getKey());
        }

        return weekDayNames;
    }

    public static void clearWeekdays(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so a following read or reschedule sees the removal.
        preferences.edit().remove(weekdaysPrefKey).commit();
    }

    public static void saveWeekdays(Context context, Set<String> weekdays) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        preferences.edit()
                .putStringSet(weekdaysPrefKey, weekdays)
                .commit();
    }

    public static void showWeekdaysDialog(AppCompatActivity activity) {
        try {
            WeekdaysDialog dialog = new WeekdaysDialog();
            PrefHelper.showDialogFragment(activity, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.doneBtn) {
            Set<String> values = new HashSet<>();

            // The box-to-value mapping follows the Calendar day constants, Monday "2" through
            // Saturday "7" and Sunday "1". It must stay in step with the checks in onCreateView.
            if (mondayBox.isChecked()) {
                values.add("2");
            }

            if (tuesdayBox.isChecked()) {
                values.add("3");
            }

            if (wednesdayBox.isChecked()) {
                values.add("4");
            }

            if (thursdayBox.isChecked()) {
                values.add("5");
            }

            if (fridayBox.isChecked()) {
                values.add("6");
            }

            if (saturdayBox.isChecked()) {
                values.add("7");
            }

            if (sundayBox.isChecked()) {
                values.add("1");
            }

            // An empty choice removes the key instead of storing an empty set. getSelectedWeekdays
            // then reports all seven days, so unchecking every box means every day.
            if (!values.isEmpty()) {
                saveWeekdays(getActivity().getApplicationContext(), values);
            } else {
                clearWeekdays(getActivity().getApplicationContext());
            }

            // This runs after the synchronous commit, so rescheduling reads the new weekdays. The
            // host must be WeekdaysActivity for the finish call that follows.
            Ticker.reschedule(getActivity().getApplicationContext());
            ((WeekdaysActivity) getActivity()).finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.dialog_weekdays, container);
        rootView.findViewById(R.id.doneBtn).setOnClickListener(this);
        mondayBox = rootView.findViewById(R.id.cbMonday);
        tuesdayBox = rootView.findViewById(R.id.cbTuesday);
        wednesdayBox = rootView.findViewById(R.id.cbWednesday);
        thursdayBox = rootView.findViewById(R.id.cbThursday);
        fridayBox = rootView.findViewById(R.id.cbFriday);
        saturdayBox = rootView.findViewById(R.id.cbSaturday);
        sundayBox = rootView.findViewById(R.id.cbSunday);

        // Labels come from the default locale's long names keyed by Calendar constants, so the box
        // text follows the device language.
        Map<Integer, String> weekdayNames = getWeekdayNames(Calendar.LONG);

        mondayBox.setText(weekdayNames.get(Calendar.MONDAY));
        tuesdayBox.setText(weekdayNames.get(Calendar.TUESDAY));
        wednesdayBox.setText(weekdayNames.get(Calendar.WEDNESDAY));
        thursdayBox.setText(weekdayNames.get(Calendar.THURSDAY));
        fridayBox.setText(weekdayNames.get(Calendar.FRIDAY));
        saturdayBox.setText(weekdayNames.get(Calendar.SATURDAY));
        sundayBox.setText(weekdayNames.get(Calendar.SUNDAY));

        Set<String> values = getSelectedWeekdays(getActivity().getApplicationContext());

        // An empty stored set leaves the boxes checked as the layout declares them.
        if (!values.isEmpty()) {
            mondayBox.setChecked(values.contains("2"));
            tuesdayBox.setChecked(values.contains("3"));
            wednesdayBox.setChecked(values.contains("4"));
            thursdayBox.setChecked(values.contains("5"));
            fridayBox.setChecked(values.contains("6"));
            saturdayBox.setChecked(values.contains("7"));
            sundayBox.setChecked(values.contains("1"));
        }

        rootView.findViewById(R.id.doneBtn).setOnClickListener(this);
        return rootView;
    }

    /**
     * Keeps a retained dialog from being closed when its view is recreated.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
