/*
 * Tests the statistics screen: a ViewPager with a water tab and a weight tab, each a fragment
 * whose RecyclerView holds a chart header and rows. Stats load off the main thread, so the tests
 * insert data, open a tab, lay out its list by hand and poll with waitFor until the chart or text
 * shows up. The header spinners are driven through select to switch between percent and absolute
 * values and between 7-day and 12-month views. The weight tab is checked for its current, heaviest
 * and lowest values and for the Onboarding intents its rows and add button start.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import drink.water.data_greendao.WeightEvent;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * Set in setUp before every test. The preferences written there decide the units in every
     * asserted label.
     */
    private Application app;
    private HistoryActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A 2000 ml goal makes the percent values easy to trace: 1500 ml is 75 %.
        PrefHelper.setGoal(app, 2000);
        PrefHelper.setGoalUnit(app, 1);
        PrefHelper.setWeightUnit(app, 1);
    }

    /** Opens the statistics and lays out the list of the given tab. */
    private RecyclerView open(int tab) {
        // Each call builds a new activity and replaces the field, so shadowOf(activity) later
        // reads the intents of the latest screen only.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return tabList(tab);
    }

    private RecyclerView tabList(int tab) {
        // Takes the fragment at the tab's index in the manager's list, as showsWaterAndWeightTabs
        // checks: index 0 is water and index 1 is weight.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(tab);
        return layout((RecyclerView) f.getView().findViewById(R.id.recyclerView));
    }

    private static RecyclerView layout(RecyclerView rv) {
        // A RecyclerView creates row views only during layout. The fixed 1080 x 5000 size is tall
        // enough for every row the tests read, and callers lay out again after each reload so new
        // items get views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** The stats (and Glide's images) load on a worker thread and are shown through the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, idling the main looper each time so results posted
        // from the worker are delivered. The final assertTrue turns a timeout into a failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Selects a position in a header spinner and calls its listener at once: the spinner's own
     * posted call is dropped when a reload that is still running rebinds the header first.
     */
    private static void select(RecyclerView rv, int spinnerId, int position) {
        // The spinners sit in the header, which is row 0 of the list.
        Spinner spinner = AddWaterActivityTest.row(rv, 0).findViewById(spinnerId);
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
    }

    private static ILineDataSet line(RecyclerView rv) {
        LineChart chart = AddWaterActivityTest.row(rv, 0).findViewById(R.id.chart);
        // Returns null while the chart has no data yet, which the tests use as the signal that a
        // load has finished.
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(0);
    }

    private static float y(RecyclerView rv, int x) {
        // The x argument is the entry index. In the 7-day view, 6 is today.
        return line(rv).getEntryForIndex(x).getY();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Calendar monthsBack(int months, int dayOfMonth) {
        // Day 1 is set before the months are subtracted, so a short month cannot roll the date
        // over. On 31 March, monthsBack(1, 2) goes to 1 March, then 1 February, then 2 February.
        Calendar c = DailyHistoryActivityTest.day(0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c;
    }

    @Test
    public void showsWaterAndWeightTabs() {
        // Opening only tab 0 is enough; both fragments are still in the manager.
        open(0);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Water", tabs.getTabAt(0).getText().toString());
        assertEquals("Weight", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof StatsFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof StatsWeightFragment);
    }

    @Test
    public void waterStatsSumEachDayAgainstItsGoal() throws InterruptedException {
        // Today gets 500 + 1000 = 1500 ml, yesterday gets 3000 ml, and the day before gets
        // nothing.
        DailyHistoryActivityTest.drink(DailyHistoryActivityTest.day(0), 500f, 1f);
        DailyHistoryActivityTest.drink(DailyHistoryActivityTest.day(0), 1000f, 1f);
        DailyHistoryActivityTest.drink(DailyHistoryActivityTest.day(1), 3000f, 1f);
        final RecyclerView rv = open(0);
        // Four items, with the chart filled, mark the finished load.
        waitFor(() -> layout(rv).getAdapter().getItemCount() == 4 && line(rv) != null);

        // Row 0 is the header, so row 1 is today and row 2 is yesterday.
        View todayRow = AddWaterActivityTest.row(rv, 1);
        assertEquals("1500 / 2000 ml", text(todayRow, R.id.consumedTV));
        assertEquals(75, ((CircleProgress) todayRow.findViewById(R.id.drinkProgress)).getProgress());
        assertEquals("3000 / 2000 ml", text(AddWaterActivityTest.row(rv, 2), R.id.consumedTV));
        // 3000 of 2000 is 150 %, but the circle stops at 100.
        assertEquals(100, ((CircleProgress) AddWaterActivityTest.row(rv, 2).findViewById(R.id.drinkProgress)).getProgress());
        // 7 days, today last, in % of the goal
        assertEquals(7, line(rv).getEntryCount());
        // Index 6 is today at 75 %, index 5 is yesterday at 100 % (capped), and index 4 is the
        // empty day at 0.
        assertEquals(75f, y(rv, 6), 0.01f);
        assertEquals(100f, y(rv, 5), 0.01f);
        assertEquals(0f, y(rv, 4), 0.01f);

        // Unit position 1 plots millilitres instead of percent, and the values are no longer
        // capped: yesterday reads 3000.
        select(rv, R.id.stats_unit, 1);
        waitFor(() -> y(layout(rv), 6) == 1500f);
        assertEquals(3000f, y(rv, 5), 0.01f);

        // Tapping today's row opens the day view. Only the day of the "millis" extra is compared,
        // not its time.
        AddWaterActivityTest.row(rv, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefHelper.isSameDayDates(DailyHistoryActivityTest.day(0).getTime(), new java.util.Date(next.getLongExtra("millis", 0))));
    }

    @Test
    public void twelveMonthsAverageTheDaysWithDrinks() throws InterruptedException {
        // Last month has 1000 and 2000 ml on two days, and the month before has 4000 ml on one
        // day.
        DailyHistoryActivityTest.drink(monthsBack(1, 1), 1000f, 1f);
        DailyHistoryActivityTest.drink(monthsBack(1, 2), 2000f, 1f);
        DailyHistoryActivityTest.drink(monthsBack(2, 1), 4000f, 1f);
        final RecyclerView rv = open(0);
        waitFor(() -> line(layout(rv)) != null);

        // Timeframe position 2 is the 12-month view, with the current month at index 11.
        select(rv, R.id.stats_timeframe, 2);
        waitFor(() -> line(layout(rv)).getEntryCount() == 12);
        // last month: 3000 over 2 days is 1500 a day, 75 %; the month before is capped at 100 %
        assertEquals(75f, y(rv, 10), 0.01f);
        // Index 9 is the month before. Its 4000 ml is over the goal, so the percent is capped at
        // 100.
        assertEquals(100f, y(rv, 9), 0.01f);
        // No drinks fall in the current month, so it stays at 0.
        assertEquals(0f, y(rv, 11), 0.01f);

        select(rv, R.id.stats_unit, 1);
        // In millilitres, last month's average reads 1500.
        waitFor(() -> y(layout(rv), 10) == 1500f);
        assertEquals(2000f, y(rv, 9), 0.01f);
    }

    @Test
    public void weightStatsShowCurrentHeaviestAndLowest() throws InterruptedException {
        open(1);
        // With no weights stored, waiting for any current-weight text marks a finished load.
        // Lowest then shows the "- kg" placeholder.
        waitFor(() -> !text(AddWaterActivityTest.row(layout(tabList(1)), 0), R.id.weightCurrentTV).isEmpty());
        assertEquals("- kg", text(AddWaterActivityTest.row(tabList(1), 0), R.id.weightLowestTV));

        // Today's event is kept so its generated id can be compared with the extra that the tap
        // sends later.
        WeightEvent today = new WeightEvent(null, DailyHistoryActivityTest.day(0).getTime(), 70f, 2100f);
        MainApplication.getInstance().getWeightEventDao().insert(today);
        MainApplication.getInstance().getWeightEventDao().insert(new WeightEvent(null, DailyHistoryActivityTest.day(3).getTime(), 75f, 2250f));
        // The 68 kg entry is ten days old, outside the 7-day chart, but it still counts as the
        // lowest.
        MainApplication.getInstance().getWeightEventDao().insert(new WeightEvent(null, DailyHistoryActivityTest.day(10).getTime(), 68f, 2040f));
        // The tab is opened again so the new rows are read. Waiting for "70.0 kg" also ensures the
        // latest event is the current weight.
        final RecyclerView list = open(1);
        waitFor(() -> text(AddWaterActivityTest.row(layout(list), 0), R.id.weightCurrentTV).equals("70.0 kg"));

        View hero = AddWaterActivityTest.row(list, 0);
        assertEquals("75.0 kg", text(hero, R.id.weightHeaviestTV));
        assertEquals("68.0 kg", text(hero, R.id.weightLowestTV));
        // In the 7-day chart, index 6 is today and index 3 is three days back.
        assertEquals(70f, y(list, 6), 0.01f);
        assertEquals(75f, y(list, 3), 0.01f);
        // hero, header, three weights newest first, two footers
        assertEquals(7, list.getAdapter().getItemCount());
        // Row 2 is the first weight row, and newest first makes it today's 70 kg.
        assertEquals("70 kg", text(AddWaterActivityTest.row(list, 2), R.id.weightTV));

        AddWaterActivityTest.row(list, 2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The tap passes the tapped event's id as "weight_event_id".
        assertEquals((long) today.getId(), next.getLongExtra("weight_event_id", -1));

        // The add button lives in the weight fragment's view, not in the list. It opens Onboarding
        // in edit mode.
        activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.addWeightBtn).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("edit_mode", false));
    }
}
