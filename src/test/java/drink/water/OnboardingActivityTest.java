/*
 * Tests the onboarding and weight screen in three uses: first-run setup, editing the goal from the
 * main screen, and recording or deleting a weight for a past day. Each test opens the activity
 * from an intent, either a plain one or one captured after startWithExtras or a stats button, and
 * fills the spinners and fields. It then presses the start button and checks the preferences, the
 * stored WeightEvents, alarms, EventBus and the next activity. The goal shown is 30 ml per kg,
 * shown in the goal unit the spinner picks.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import drink.water.data_greendao.WeightEvent;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    /**
     * Set in setUp. Intents started through the application itself are read from its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted by default. A test that wants the permission dialog denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Sticky events from earlier tests would make the ProgressUpdateEvent check meaningless.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private OnboardingActivity open(Intent intent) {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        // Idling lets the screen's posted setup run before fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Both spinners are set to the same position: 0 is kg and ml, 1 is lb and fl oz.
     */
    private void fill(OnboardingActivity a, int unitPos, String weight) {
        ((Spinner) a.findViewById(R.id.weightUnitSP)).setSelection(unitPos);
        ((Spinner) a.findViewById(R.id.goalUnitSP)).setSelection(unitPos);
        ((EditText) a.findViewById(R.id.weightET)).setText(weight);
    }

    private String goalText(OnboardingActivity a) {
        return ((EditText) a.findViewById(R.id.goalET)).getText().toString();
    }

    private List<WeightEvent> weights() {
        return MainApplication.getInstance().getWeightEventDao().loadAll();
    }

    @Test
    public void firstRunSavesSettingsAndOpensMain() {
        // Denied, so pressing start has to request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Allowing exact alarms lets the reminder alarm be scheduled, which is checked below.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        OnboardingActivity a = open(new Intent(app, OnboardingActivity.class));
        // 30 ml a kg; lb are turned into kg and the goal shown in fl oz.
        fill(a, 1, "150");
        // 150 lb is about 68.04 kg; times 30 gives about 2041 ml, shown as 69 fl oz.
        assertEquals("69", goalText(a));
        fill(a, 0, "70");
        // 70 kg times 30 gives 2100 ml.
        assertEquals("2100", goalText(a));

        a.findViewById(R.id.startBtn).performClick();

        // The last fill, 70 kg in ml, is what gets saved.
        assertEquals(2100, PrefHelper.getGoal(app));
        assertEquals(70f, PrefHelper.getWeight(app), 0.01f);
        assertEquals(1, PrefHelper.getWeightUnitId(app));
        assertTrue(PrefHelper.getBooleanPref(app, PrefHelper.onboardedKey));
        // One WeightEvent records the first weight together with its goal.
        List<WeightEvent> w = weights();
        assertEquals(1, w.size());
        assertEquals(2100f, w.get(0).getGoalMl(), 0.01f);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // the notification permission is asked; main opens whatever the answer
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        // Answering "denied" still starts MainActivity and finishes onboarding.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, ask.requestedPermissions[0]);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void equalWakeAndSleepTimesAreRefused() {
        OnboardingActivity a = open(new Intent(app, OnboardingActivity.class));
        a.findViewById(R.id.wakeupET).performClick();
        // The time picker opened by the wake-up field is the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        int wake = PrefHelper.getWakeupHour(app);
        // Setting wake-up equal to sleep time is refused with a toast, and the stored hour stays
        // as it was.
        picker.updateTime(PrefHelper.getSleepHour(app), PrefHelper.getSleepMinute(app));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.error_reminder_start_end_same), ShadowToast.getTextOfLatestToast());
        assertEquals(wake, PrefHelper.getWakeupHour(app));

        // A different time is accepted, and both the hour and the minute are saved.
        picker.updateTime(6, 30);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, PrefHelper.getWakeupHour(app));
        assertEquals(30, PrefHelper.getWakeupMinute(app));
    }

    @Test
    public void editGoalPostsProgressUpdate() {
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        PrefHelper.setGoalUnit(app, 1);
        PrefHelper.setGoal(app, 2000);
        OnboardingActivity.startWithExtras(app, true, null, null, true, true);
        // The intent started by startWithExtras is read from the application and opened.
        OnboardingActivity a = open(nextIntent());
        ((EditText) a.findViewById(R.id.goalET)).setText("2500");

        // Saving the goal posts a sticky ProgressUpdateEvent for the main screen. The screen then
        // finishes without starting another activity.
        a.findViewById(R.id.startBtn).performClick();

        assertEquals(2500, PrefHelper.getGoal(app));
        assertNotNull(EventBus.getDefault().getStickyEvent(MainActivity.ProgressUpdateEvent.class));
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void weightForPastDayKeepsOneRowAndCanBeDeleted() {
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        PrefHelper.setWeight(app, 70);
        PrefHelper.setWeightUnit(app, 1);
        // Three days back, so the weight is for a past day, not today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Two saves for the same day keep one row, holding the later value of 81.
        for (String weight : new String[]{"80", "81"}) {
            OnboardingActivity.startWithExtras(app, true, day, null, false, false);
            OnboardingActivity a = open(nextIntent());
            fill(a, 0, weight);
            a.findViewById(R.id.startBtn).performClick();
        }
        List<WeightEvent> w = weights();
        assertEquals(1, w.size());
        assertEquals(81f, w.get(0).getWeightKg(), 0.01f);
        // Another day's weight leaves today's setting alone.
        assertEquals(70f, PrefHelper.getWeight(app), 0.01f);

        // Passing the stored event's id opens it for editing, and its delete button removes it.
        OnboardingActivity.startWithExtras(app, true, day, w.get(0).getId(), false, false);
        OnboardingActivity a = open(nextIntent());
        a.findViewById(R.id.deleteBtn).performClick();
        assertEquals(0, weights().size());
    }

    @Test
    public void weightForPickedPastDayFromStatsKeepsTodaysSettings() {
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        PrefHelper.setWeight(app, 70);
        PrefHelper.setWeightUnit(app, 1);
        PrefHelper.setGoal(app, 2100);
        PrefHelper.setGoalUnit(app, 1);
        // The add-weight button on the stats weight tab gives the intent. It is reused for both
        // passes.
        HistoryActivity stats = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        stats.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.addWeightBtn).performClick();
        Intent plus = shadowOf(stats).getNextStartedActivity();
        // 68 kg three days back, 150 lb four days back
        for (int unitPos = 0; unitPos < 2; unitPos++) {
            // Pass 0 enters 68 kg three days back, and pass 1 enters 150 lb four days back.
            Calendar day = DailyHistoryActivityTest.day(3 + unitPos);
            OnboardingActivity a = open(plus);
            // The date field opens a date picker, and OK with the updated date moves the entry to
            // that day.
            a.findViewById(R.id.dateET).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
            fill(a, unitPos, unitPos == 0 ? "68" : "150");
            a.findViewById(R.id.startBtn).performClick();
        }

        List<WeightEvent> w = weights();
        assertEquals(2, w.size());
        for (WeightEvent e : w) {
            // 150 lb comes to about 68.04 kg, so both rows match 68 within 0.1.
            assertEquals(68f, e.getWeightKg(), 0.1f);
            // Both rows are dated before two days back, so neither landed on today.
            assertTrue(e.getCreated().before(DailyHistoryActivityTest.day(2).getTime()));
        }
        // Past-day entries leave today's weight, unit and goal untouched, even though the second
        // pass picked lb.
        assertEquals(70f, PrefHelper.getWeight(app), 0.01f);
        assertEquals(1, PrefHelper.getWeightUnitId(app));
        assertEquals(2100, PrefHelper.getGoal(app));
    }
}
