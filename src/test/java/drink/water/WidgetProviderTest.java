/*
 * Checks the home screen widgets: what they show for the selected fish, background and today's
 * drinks, that a tap opens MainActivity, and that they refresh after a drink added through
 * MainActivity and after the daily alarm. Each test uses the Robolectric application with a goal
 * of 2000 set in setUp and stores drinks straight into the DAO. It reads the widget views that
 * ShadowAppWidgetManager keeps for each created widget id.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import drink.water.data_greendao.DrinkEvent;
import drink.water.notifications.NotificationService;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // With a goal of 2000, drinking 1500 gives 75% and drinking 500 gives 25%.
        PrefHelper.setGoalUnit(app, 1);
        PrefHelper.setGoal(app, 2000);
    }

    /**
     * Stores a drink dated now straight into the database, with ml passed in two places; every
     * other argument is the same for every drink.
     */
    private void drink(float ml) {
        ((MainApplication) app).getDrinkEventDao().insert(new DrinkEvent(null, new Date(), 1L, ml, "glass", ml, 1f, 2000f, 70f));
    }

    private String percent(int widgetId) {
        // Reads the progress text from the view the shadow keeps for the widget id.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.progressTV)).getText().toString();
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose action matches; Android only
     * to the named provider. So only the provider under test is left to receive the updates.
     */
    private void onlyProvider(AppWidgetProvider provider) {
        // Every registered AppWidgetProvider is unregistered first. Then only the given one is
        // registered for ACTION_APPWIDGET_UPDATE.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        app.registerReceiver(provider, new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    private int image(int widgetId, int viewId) {
        ImageView view = widgets.getViewFor(widgetId).findViewById(viewId);
        // Gives the drawable resource id the image was created from, for comparison with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsFishBackgroundAndPercentOfGoal() {
        PrefHelper.setSelectedFish(app, "fish2");
        PrefHelper.setSelectedBg(app, "ocean2");
        drink(1500);
        // The widget shows the selected fish2 and ocean2, and 1500 of 2000 as 75%.
        int medium = widgets.createWidget(MediumWidgetProvider.class, R.layout.widget_medium);
        assertEquals("75%", percent(medium));
        assertEquals(R.drawable.fish2, image(medium, R.id.fishIV));
        assertEquals(R.drawable.ocean2, image(medium, R.id.bgIV));

        // Above the goal the percentage stops at 100; a fish without a drawable keeps the
        // layout's own fish.
        drink(1100);
        int big = widgets.createWidget(BigWidgetProvider.class, R.layout.widget_big);
        assertEquals("100%", percent(big));
        PrefHelper.setSelectedFish(app, "no_such_fish");
        int small = widgets.createWidget(SmallWidgetProvider.class, R.layout.widget_small);
        assertEquals("100%", percent(small));
        assertEquals(R.drawable.fish1, image(small, R.id.fishIV));
        // The selected background still applies even when the fish falls back.
        assertEquals(R.drawable.ocean2, image(small, R.id.bgIV));
    }

    @Test
    public void tapOpensTheAppAlsoAfterARefresh() {
        onlyProvider(new SmallWidgetProvider());
        int id = widgets.createWidget(SmallWidgetProvider.class, R.layout.widget_small);
        widgets.getAppWidgetProviderFor(id).onEnabled(app);
        // updateWidgets refreshes the widgets through a broadcast, which idling delivers. The tap
        // must still open the app after this refresh.
        PrefHelper.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();

        widgets.getViewFor(id).findViewById(R.id.fishIV).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the open-from-widget extra set to true.
        assertTrue(next.getBooleanExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", false));
    }

    @Test
    public void widgetsFollowDrinksAndTheDailyAlarm() {
        // Exact alarms are allowed so the daily widget alarm is among the scheduled alarms
        // searched below.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        onlyProvider(new BigWidgetProvider());
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        int id = widgets.createWidget(BigWidgetProvider.class, R.layout.widget_big);
        widgets.getAppWidgetProviderFor(id).onEnabled(app);
        // There are no drinks yet, so the new widget shows 0%.
        assertEquals("0%", percent(id));

        // A drink that AddWaterActivity saved reaches MainActivity, which refreshes the widgets.
        // The fish swim forever: frames run only as the clock is moved on, not while idling, and
        // the broadcasts wait for the next frame.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.addWater).performClick();
        // The add-water screen itself is not run. Its intent is taken, the drink is stored, and
        // the OK result with quantity_ml is handed back to MainActivity.
        Intent add = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        drink(500);
        shadowOf(main.get()).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("quantity_ml", 500f));
        // Moving the clock on two seconds lets the paused frames, and the refresh broadcasts
        // waiting behind them, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("25%", percent(id));
        main.pause().stop().destroy();

        // The 00:01 alarm runs the service, which refreshes the widgets as well.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The widget alarm is the one whose saved intent has the widget_update extra; if several
        // match, the last one is kept.
        ShadowAlarmManager.ScheduledAlarm widgetAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("widget_update")) {
                widgetAlarm = alarm;
            }
        }
        // The trigger time is read in the default time zone and must be 00:01.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(widgetAlarm.getTriggerAtMs());
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, at.get(Calendar.MINUTE));
        // Also once today's goal is reached.
        drink(1500);
        // With 500 plus 1500 now drunk, the alarm's own intent is handed to Ticker just as
        // AlarmManager would deliver it.
        new Ticker().onReceive(app, shadowOf(widgetAlarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Ticker may start more than one service; those before the one carrying widget_update are
        // skipped.
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.hasExtra("widget_update")) {
            service = shadowOf(app).getNextStartedService();
        }
        // The service is created and its onHandleIntent is called directly on this thread.
        // Afterwards the widget shows 2000 of 2000 as 100%.
        Robolectric.buildService(NotificationService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("100%", percent(id));
    }
}
