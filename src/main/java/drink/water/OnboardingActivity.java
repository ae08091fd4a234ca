/*
 * Collects body weight, a daily water goal, wake-up and sleep times and optionally a date, either
 * as first-run onboarding or, with edit_mode set, as an editor for a dated weight and goal record.
 * onCreate reads the extras built by startWithExtras, fills the fields from preferences or from a
 * stored WeightEvent, and wires the listeners; typing a weight or changing either unit spinner
 * recomputes the suggested goal through recalculateGoal. Pressing the start button checks the
 * input, writes global preferences only when the selected date is today, saves a new WeightEvent
 * and reschedules reminders. It then leaves through navigateToMain, after a notification
 * permission request where the platform needs one.
 */
package drink.water;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.WeightEvent;
import drink.water.data_greendao.WeightEventDao;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

import java.util.Calendar;
import java.util.Date;

public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Conversion factors shared by the static helpers and the weight and goal arithmetic below;
     * mlPerKg is the suggested intake per kilogram of body weight, so 70 kg suggests 2100 ml.
     */
    public static float mlPerOz = 29.5735f;//1 oz = 29.5735 ml
    public static float kgPerLb = 0.453592f;//1 lb = 0.453592 kg
    public static float mlPerKg = 30;
    private EditText weightET, wakeupET, sleepET, goalET, dateET;
    private Spinner weightUnitSP, goalUnitSP;
    /**
     * Starting values for the weight and goal fields: preferences by default, replaced by the
     * loaded record's values when a WeightEvent was found.
     */
    private float savedWeight;
    private float savedGoal;
    private TimePickerDialog wakeupTimePicker, sleepTimePicker;
    private DatePickerDialog datePickerDialog;
    /**
     * Times held in memory so each picker can refuse a choice equal to the other time.
     */
    private int wakeupHour, wakeupMinute, sleepHour, sleepMinute;
    /**
     * Record looked up from weight_event_id; the delete button acts only when it is non-null.
     */
    private WeightEvent weightEvent;
    private TextView labelTextView;
    private Button startButton;
    private View deleteButton;

    /**
     * All three are overwritten from intent extras in onCreate, where an absent hide_date or
     * disable_date becomes false, not the true set here.
     */
    private boolean editMode = false;
    private boolean hideDate = true;
    private boolean disableDate = true;

    /**
     * Day the saved record is dated with; isToday is recomputed whenever the day changes and
     * decides whether saving writes the weight, goal and unit preferences.
     */
    private Calendar selectedDate;
    private boolean isToday;

    /**
     * Converts fluid ounces to millilitres, e.g. 8 oz gives about 236.6 ml.
     */
    public static float ozToMl(float oz) {
        return oz * mlPerOz;
    }

    /**
     * Runs after the notification permission dialog; navigation goes ahead whether or not the
     * permission was granted.
     */
    private void onPermissionResult(Boolean granted) {
        navigateToMain();
    }
    /**
     * Inverse of ozToMl, e.g. 2100 ml gives about 71.0 oz.
     */
    public static float mlToOz(float ml) {
        return ml / mlPerOz;
    }

    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity is started; the result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    /**
     * In edit mode no activity is started; a sticky ProgressUpdateEvent is posted instead, so a
     * subscriber that registers later still receives it. Otherwise MainActivity is launched with
     * CLEAR_TOP and NEW_TASK. In both cases this screen then finishes.
     */
    private void navigateToMain() {

        if(editMode) {
            EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * First-run entry: not in edit mode, dated now, no stored record, and the date field hidden
     * and disabled.
     */
    public static void start(Context context){
        startWithExtras(context, false, Calendar.getInstance(), null, true, true);
    }

    /**
     * Packs the options into the extras that onCreate reads back; a null calendar means now, and
     * the record id is added only when given, so without one onCreate sees its default of -1.
     */
    public static void startWithExtras(Context context, boolean editMode, Calendar calendar, Long weightEventId, boolean hideDate, boolean disableDate){
        if(calendar == null)
            calendar = Calendar.getInstance();
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra("edit_mode", editMode);
        intent.putExtra("hide_date", hideDate);
        intent.putExtra("disable_date", disableDate);
        intent.putExtra("date_millis", calendar.getTime().getTime());
        if(weightEventId != null)
            intent.putExtra("weight_event_id", weightEventId);
        context.startActivity(intent);
    }

    /**
     * In edit mode only the goal description is shown. Otherwise the agreement sentence is
     * appended and the first occurrence of the terms-of-service title is made clickable, opening
     * the terms through PrefHelper. LinkMovementMethod is what lets the TextView pass taps to the
     * span.
     */
    private void setupTermsText(){
        labelTextView = findViewById(R.id.waterRecLabelTV);
        String text = getString(R.string.onboarding_water_goal_description);
        if(editMode){
            labelTextView.setText(text);
        } else {
            String termsOfUse = getString(R.string.terms_of_service);
            text = text + " " + getString(R.string.onboarding_agree_to_our_terms, termsOfUse);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    PrefHelper.openTermsOfUse(OnboardingActivity.this);
                }
            };
            int startIndex = text.indexOf(termsOfUse);
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(clickableSpan, startIndex, startIndex + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelTextView.setText(spannable);
            labelTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shows PrefHelper's relative date for the selected day, then a comma and the weekday name in
     * the default locale.
     */
    private void updateDateField() {
        String dayName = selectedDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault());
        String formattedDate = PrefHelper.formatRelativeDate(OnboardingActivity.this, selectedDate) + ", " + dayName;
        dateET.setText(formattedDate);
    }

    /**
     * Suggests a goal from the typed weight. Any weight spinner position other than 0 means
     * pounds, which are converted to kilograms; the kilograms are multiplied by mlPerKg and
     * truncated to an int, then shown in ml or converted to oz. E.g. 150 lb becomes 68.04 kg and
     * 2041.16 ml, shown as 2041 ml or 69 oz. An empty or unparsable weight throws, is only logged,
     * and leaves the goal field as it was.
     */
    private void recalculateGoal(){
        try {
            Float weight = Float.parseFloat(weightET.getText().toString());
            float kg = weight;
            if (weightUnitSP.getSelectedItemPosition() != 0) {
                // lbs to kg
                kg = weight * kgPerLb;
            }

            if (goalUnitSP.getSelectedItemPosition() == 0) {
                // show ml
                goalET.setText("" + ((int) (kg * mlPerKg)));
            } else {
                // show oz
                goalET.setText("" + (int) (mlToOz(kg * mlPerKg)));
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // Without extras the activity opens outside edit mode with hideDate and disableDate false.
        Intent intent = getIntent();
        editMode = intent.getBooleanExtra("edit_mode", false);
        hideDate = intent.getBooleanExtra("hide_date", false);
        disableDate = intent.getBooleanExtra("disable_date", false);
        Long weightEventId = intent.getLongExtra("weight_event_id", -1);

        selectedDate = Calendar.getInstance();
        // A missing or non-positive date_millis keeps the current time.
        Long date = getIntent().getLongExtra("date_millis", 0);
        if(date > 0){
            selectedDate.setTimeInMillis(date);
        }
        // isToday decides whether saving also writes the global preferences.
        isToday = PrefHelper.isSameDayDates(selectedDate.getTime(), new Date());

        // Preference values are the fallback; a record found for the id overrides both weight and
        // goal.
        weightEvent = WeightEvent.findById(((MainApplication)getApplication()).getWeightEventDao(), weightEventId);
        savedWeight = PrefHelper.getWeight(this);
        savedGoal = PrefHelper.getGoal(this);
        if(weightEvent != null){
            savedWeight = weightEvent.getWeightKgForUnit(this);
            savedGoal = weightEvent.getGoalForUnit(this);
        }

        startButton = findViewById(R.id.startBtn);

        deleteButton = findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(this);

        final ActionBar bar = getSupportActionBar();
        // Edit mode gets an Up button, a save label, and a delete button only when the date is not
        // today; onboarding never offers delete.
        if(editMode){
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(R.string.settings_goal_and_weight);
            startButton.setText(getString(R.string.save));
            deleteButton.setVisibility(isToday ? View.GONE : View.VISIBLE);
        } else {
            bar.setTitle(R.string.onboarding_welcome_title);
            startButton.setText(getString(R.string.onboarding_continue));
            deleteButton.setVisibility(View.GONE);
        }

        weightET = findViewById(R.id.weightET);
        // A zero weight shows as "0.0", which the focus listener below recognises and clears.
        weightET.setText("" + savedWeight);
        weightET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // On focus a placeholder zero is cleared and the keyboard forced open, so the user
                // types over it instead of after it.
                if(focused) {
                    String weight = weightET.getText().toString();
                    if("0.0".equals(weight) || "0".equals(weight)) {
                        InputMethodManager imm =
                                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(weightET, InputMethodManager.SHOW_FORCED);
                        weightET.setText("");
                    }
                }
            }
        });
        weightET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field does not reach the parse in
                // recalculateGoal.
                if(s.length() != 0)
                    recalculateGoal();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the text parseable and bounded: a leading '.' or ',' becomes "0.", and any
                // value above 999 is clamped to "999". Each replace() runs this watcher again with
                // the new text.
                if(!s.toString().isEmpty()) {
                    if (s.toString().indexOf(".") == 0 || s.toString().indexOf(",") == 0) {
                        s.replace(0, s.length(), "0.");
                    }

                    Float value = Float.parseFloat(s.toString());
                    if (value > 999) {
                        s.replace(0, s.length(), "999");
                    }
                }
            }
        });

        weightUnitSP = findViewById(R.id.weightUnitSP);
        // Weight unit preference 1 means kilograms and maps to spinner position 0; any other value
        // selects position 1, pounds, matching the 1 and 2 written on save.
        if (PrefHelper.getWeightUnitId(this) == 1) {
            weightUnitSP.setSelection(0, false);
        } else {
            weightUnitSP.setSelection(1, false);
        }
        weightUnitSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recalculateGoal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Wake-up and notification settings are hidden in edit mode.
        findViewById(R.id.wakeupLabel).setVisibility(editMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.notificationsLyt).setVisibility(editMode ? View.GONE : View.VISIBLE);

        dateET = findViewById(R.id.dateET);
        // The date is visible only when editing and not asked to hide, and it can be changed only
        // when not disabled.
        dateET.setVisibility(editMode && !hideDate ? View.VISIBLE : View.GONE);
        dateET.setEnabled(!disableDate);
        dateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, opening at the current selectedDate. A pick
                // changes only year, month and day, keeping the time of day, and recomputes
                // isToday.
                datePickerDialog = new DatePickerDialog(OnboardingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectedDate.set(Calendar.YEAR, year);
                        selectedDate.set(Calendar.MONTH, monthOfYear);
                        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        isToday = PrefHelper.isSameDayDates(selectedDate.getTime(), new Date());

                        updateDateField();
                    }
                }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
        updateDateField();

        wakeupET = findViewById(R.id.wakeupET);
        wakeupET.setOnClickListener(this);
        sleepET = findViewById(R.id.sleepET);
        sleepET.setOnClickListener(this);

        // Times start from preferences, and the pickers below write a valid choice straight back
        // to preferences, before the start button is pressed.
        wakeupHour = PrefHelper.getWakeupHour(this);
        wakeupMinute = PrefHelper.getWakeupMinute(this);
        sleepHour = PrefHelper.getSleepHour(this);
        sleepMinute = PrefHelper.getSleepMinute(this);

        wakeupTimePicker = new TimePickerDialog(this, R.style.MyDatePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // A wake-up time equal to the current sleep time is refused with a toast and
                // nothing is stored.
                if(hourOfDay == sleepHour && minute == sleepMinute) {
                    Toast.makeText(OnboardingActivity.this, R.string.error_reminder_start_end_same, Toast.LENGTH_SHORT).show();
                } else {
                    wakeupHour = hourOfDay;
                    wakeupMinute = minute;
                    PrefHelper.setWakeupHour(OnboardingActivity.this, wakeupHour);
                    PrefHelper.setWakeupMinute(OnboardingActivity.this, wakeupMinute);

                    wakeupET.setText(PrefHelper.formatTime(OnboardingActivity.this,
                            hourOfDay, minute));
                }
            }
        }, wakeupHour, wakeupMinute, DateFormat.is24HourFormat(this));
        wakeupET.setText(PrefHelper.formatTime(OnboardingActivity.this,
                wakeupHour, wakeupMinute));


        sleepTimePicker = new TimePickerDialog(this, R.style.MyDatePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Same rule from the other side: sleep may not equal the current wake-up time.
                if(hourOfDay == wakeupHour && minute == wakeupMinute) {
                    Toast.makeText(OnboardingActivity.this, R.string.error_reminder_start_end_same, Toast.LENGTH_SHORT).show();
                } else {
                    sleepHour = hourOfDay;
                    sleepMinute = minute;
                    PrefHelper.setSleepHour(OnboardingActivity.this, sleepHour);
                    PrefHelper.setSleepMinute(OnboardingActivity.this, sleepMinute);

                    sleepET.setText(PrefHelper.formatTime(OnboardingActivity.this,
                            hourOfDay, minute));
                }
            }
        }, sleepHour, sleepMinute, DateFormat.is24HourFormat(this));
        sleepET.setText(PrefHelper.formatTime(OnboardingActivity.this,
                sleepHour, sleepMinute));



        goalET = findViewById(R.id.goalET);
        // The stored goal is rounded to a whole number for display.
        goalET.setText("" + Math.round(savedGoal));
        goalUnitSP = findViewById(R.id.goalUnitSP);
        // Goal unit preference 1 means millilitres at position 0; any other value selects ounces.
        if (PrefHelper.getGoalUnit(this) == 1) {
            goalUnitSP.setSelection(0, false);
        } else {
            goalUnitSP.setSelection(1, false);
        }
        goalUnitSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recalculateGoal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startButton.setOnClickListener(this);
        setupTermsText();

        // The opened event is logged only while onboarding has not been completed.
        if(!PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey))
            AnalyticsLogger.logEvent(EventNames.onboardingOpened, null, this);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every finish, since the weight field may have forced it open.
        super.finish();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow shown in edit mode only closes the screen; nothing is saved.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the text drops the spannable whose anonymous ClickableSpan holds a reference to
        // this activity.
        super.onDetachedFromWindow();
        if(labelTextView != null)
            labelTextView.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Before onboarding is complete, back closes every activity of the task, so no earlier
        // screen is left behind this one.
        if(!PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey)){
            finishAffinity();
        }
    }

    @Override
    public void onClick(View view) {
        WeightEventDao weightEventDao = ((MainApplication) getApplication()).getWeightEventDao();
        switch (view.getId()) {
            case R.id.wakeupET:
                // Each picker is reset to the preference value before it is shown, because the
                // same dialog object is reused.
                wakeupTimePicker.updateTime(PrefHelper.getWakeupHour(this),
                        PrefHelper.getWakeupMinute(this));
                wakeupTimePicker.show();
                break;
            case R.id.sleepET:
                sleepTimePicker.updateTime(PrefHelper.getSleepHour(this),
                        PrefHelper.getSleepMinute(this));
                sleepTimePicker.show();
                break;

            case R.id.startBtn:

                // Empty fields count as 0, and only both being 0 is refused, so a weight without a
                // goal or a goal without a weight is accepted.
                Float weight = 0f;
                float goalMl;
                try {
                    if(!TextUtils.isEmpty(weightET.getText().toString()))
                        weight = Float.parseFloat(weightET.getText().toString());

                    Integer goal = 0;
                    if(!TextUtils.isEmpty(goalET.getText().toString()))
                        goal = Integer.parseInt(goalET.getText().toString());

                    if(weight == 0f && goal == 0){
                        Toast.makeText(this, R.string.onboarding_add_your_weight, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Global weight, goal and unit preferences change only for today's date; a
                    // past day changes just its own record.
                    if(isToday)
                        PrefHelper.setWeight(this, weight);

                    if (weightUnitSP.getSelectedItemPosition() == 0) {
                        if(isToday)
                            PrefHelper.setWeightUnit(this, 1);//kg
                    } else {
                        if(isToday)
                            PrefHelper.setWeightUnit(this, 2);//lb
                    }

                    // Wake and sleep times are written here only during onboarding, where their
                    // fields are visible.
                    if(!editMode) {
                        PrefHelper.setWakeupHour(this, wakeupHour);
                        PrefHelper.setWakeupMinute(this, wakeupMinute);
                        PrefHelper.setSleepHour(this, sleepHour);
                        PrefHelper.setSleepMinute(this, sleepMinute);
                    }

                    if(isToday)
                        PrefHelper.setGoal(this, goal);

                    // goalMl always holds millilitres whatever unit is shown, e.g. a goal of 64 oz
                    // becomes about 1892.7 ml.
                    if (goalUnitSP.getSelectedItemPosition() == 0) {
                        if(isToday)
                            PrefHelper.setGoalUnit(this, 1);//ml
                        goalMl = goal;
                    } else {
                        if(isToday)
                            PrefHelper.setGoalUnit(this, 2);//oz
                        goalMl = ozToMl(goal);
                    }

                    boolean onboarded = PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey);
                    if(!onboarded)
                        AnalyticsLogger.logOnboardingFinished(goal, this);
                    else
                        AnalyticsLogger.logEvent(EventNames.updateTargetAndWeight, null, this);
                } catch (Exception e){
                    // A value that cannot be parsed, such as "2.5" for the integer goal, fails
                    // before any preference is written and stops the save with a toast.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.onboarding_provide_valid_goal_number, Toast.LENGTH_LONG).show();
                    return;
                }

                // This is checked before the flag is set below, so the first completion skips
                // updating today's drink records; later saves for today update them after the new
                // preferences are written.
                if(PrefHelper.getBooleanPref(this, PrefHelper.onboardedKey)){
                    if(isToday) {
                        DrinkEvent.updateTodayGoalAndWeight(this, ((MainApplication) getApplication()).getDrinkEventDao());
                    }
                }

                PrefHelper.setBooleanPref(this, PrefHelper.onboardedKey, true);

                // The record always stores kilograms, e.g. 150 lb is saved as about 68.04 kg.
                float weightKg = weight;
                // The unit comes from the screen's spinner, as in recalculateGoal.
                if(weightUnitSP.getSelectedItemPosition() != 0){
                    // lbs to kg
                    weightKg  = weight * kgPerLb;
                }
                // Dated with selectedDate, so an edit for a past day creates a record for that
                // day.
                WeightEvent newEvent = new WeightEvent(null, selectedDate.getTime(), weightKg, goalMl);
                newEvent.save(weightEventDao);

                // Reminders are rescheduled after the times and the record have been stored.
                Ticker.reschedule(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13+, ask for POST_NOTIFICATIONS if not granted and proceed after the response.
                    boolean granted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                            == android.content.pm.PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        navigateToMain();
                    } else {
                        // In this branch navigation waits for onPermissionResult.
                        permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    }
                } else {
                    // Pre-13: proceed immediately.
                    navigateToMain();
                }
                break;
            case R.id.deleteBtn:
                // Delete removes only the record loaded in onCreate, asks subscribers to refresh
                // through a sticky event, and closes without going through navigateToMain.
                if(weightEvent != null){
                    weightEvent.delete(weightEventDao);
                    EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());
                    finish();
                }
                break;
        }
    }
}
