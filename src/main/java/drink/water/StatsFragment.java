/*
 * Shows the drinking history as a line chart and a list, for the last 7 days, 30 days or 12
 * months, either as percent of goal or as volume. reloadStats shows the loading state, reads both
 * spinner positions on the main thread and runs loadChartData on a single background worker.
 * loadChartData sums drink events per local day in SQL, builds one chart point per day or month,
 * and returns a ChartData that showChart draws back on the main thread. Reloads come from spinner
 * changes, onResume, the retry button and history-change events received over EventBus between
 * onStart and onStop.
 */
package drink.water;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.dialogs.WeekdaysDialog;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.reminder.aquarium.R;
import app.history.DailyHistoryEntry;
import app.screens.HistoryAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.AbstractDao;

public class StatsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Tag used for the debug and error log lines in this fragment.
     */
    private static final String logTag = "drink.water.o";

    /**
     * Left at the default value 0, so the three states are 0, 1 and 2 and showState compares
     * against them.
     */
    private static int STATE_LOADING;
    private static int STATE_RETRY = 1;
    private static int STATE_CONTENT = 2;

    /**
     * Set in onAttach and cleared in onDetach; onAttach throws if the host does not implement the
     * interface.
     */
    private FragmentInteractionListener listener;

    //UI references
    private RecyclerView recyclerView;
    /**
     * Created as a GridLayoutManager in onCreateView; reloadStats casts it back, so it must stay
     * that type.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Always a HistoryAdapter; showChart and the span lookup cast it to that type.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayout loadingLayout, retryLayout;

    /**
     * Found inside the adapter's header view by setupViews, together with both spinners and the
     * chart.
     */
    private View chartLayout;
    private Spinner timeframeSpinner;
    // One worker for all reloads, so results are shown in the order they were asked for.
    private final Executor executor = Executors.newSingleThreadExecutor();
    private Spinner unitSpinner;
    private LineChart chart;


    /**
     * Carries one finished result from the background worker to showChart on the main thread. It
     * holds the per-day rows for the list, the points and labels for the chart, and the axis
     * settings.
     */
    public class ChartData {
        List<DailyHistoryEntry> entries;
        int labelCount;
        int granularity;
        IAxisValueFormatter formatter;
        ArrayList<Entry> chartEntries;
        ArrayList<String> labels;
        int leftAxisMax;

        public ChartData(List<DailyHistoryEntry> _entries, int _labelCount, int _granularity,
                         IAxisValueFormatter _formatter,
                         ArrayList<Entry> _chartEntries,
                         ArrayList<String> _labels,
                         int _leftAxisMax){
            entries = _entries;
            labelCount = _labelCount;
            granularity = _granularity;
            formatter = _formatter;
            chartEntries = _chartEntries;
            labels = _labels;
            leftAxisMax = _leftAxisMax;
        }
    }


    /**
     * Accumulates one calendar month of daily rows for the 12-month chart; loadChartData calls
     * addAmount and addDay once per day with data.
     */
    public static class PeriodTotals {
        // Number of days that had data
        int dayCount = 0;
        // Number of days with data that were over goal
        int overGoalCount = 0;
        // Total amount of fluid for this period
        float total = 0;
        // Calendar for this period
        Calendar calendar = null;
        // User's goal
        int goal = 0;

        public PeriodTotals(Date startDate, int goal) {
            calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            this.goal = goal;
        }

        private int getDayCount() {
            return dayCount;
        }

        private void addDay() {
            dayCount += 1;
        }

        public void addAmount(float amount) {
            this.total += amount;
        }

        /**
         * Averages over the days with data and expresses the average against the goal, capped at
         * 100. Example: 6000 over 3 days gives 2000, and with a goal of 2500 that is 80. A total
         * of 0 returns early, so dayCount is never a divisor while it is still 0.
         */
        public int getPercent() {
            if (this.total == 0)
                return 0;

            float avg = this.total / this.getDayCount();
            int percent = Math.round((avg / goal) * 100);
            return percent > 100 ? 100 : percent;
        }

        /**
         * Rounds the per-day average and caps it at the goal. Example: 7500 over 3 days averages
         * 2500, and a goal of 2000 returns 2000. The context parameter is not read.
         */
        public int getCappedAverage(Context context) {
            if (this.total == 0)
                return 0;

            float avg = this.total / this.getDayCount();
            int result = Math.round(avg);
            return result > this.goal ? this.goal : result;
        }

        public void markOverGoal() {
            this.overGoalCount += 1;
        }
    }

    /**
     * Turns an x value back into the label at the same index; loadChartData builds the label list
     * oldest first so that index i matches the point at x = i.
     */
    public class LabelFormatter implements IAxisValueFormatter
    {
        private ArrayList<String> labels;


        public LabelFormatter(ArrayList<String> _labels){
            this.labels = _labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Takes the value modulo the list size, so the index stays inside the list. Example: 7
            // labels and value 3.0 give index 3.
            int index = (int) (value % this.labels.size());
            return this.labels.get(index);
        }
    }

    /**
     * A null result means loadChartData found no activity, so the retry state is shown instead.
     * Without an activity nothing is drawn and the current state is kept.
     */
    private void showChart(ChartData chartData) {
        if (chartData == null) {
            showState(STATE_RETRY);
            return;
        }

        if(getActivity() == null)
        {
            return;
        }

        ((HistoryAdapter)adapter).setHistory(chartData.entries);


        int leftAxisMax = chartData.leftAxisMax;

        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(false);

        // disable scaling and dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // With the 30-day data the granularity is 2, so axis labels are at least two days apart.
        xAxis.setGranularity(chartData.granularity);
        xAxis.setLabelCount(chartData.labelCount);
        xAxis.setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.grayText));
        xAxis.setValueFormatter(chartData.formatter);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Uses 100 in percent mode; in volume mode it is the larger of the goal and the highest
        // point, so no point is drawn above the axis.
        leftAxis.setAxisMaximum(leftAxisMax);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.grayText));
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(false);

        chart.getAxisRight().setEnabled(false);

        Legend l = chart.getLegend();


        // The unit in the label is read from preferences at draw time, so it matches the volume
        // unit offered by the unit spinner.
        LineDataSet dataSet = new LineDataSet(chartData.chartEntries, "Wasser " + PrefHelper.getVolumeUnit(getActivity()));
        dataSet.setDrawIcons(false);

        dataSet.setColor(MainApplication.getAppContext().getResources().getColor(R.color.colorOcean));
        dataSet.setCircleColor(MainApplication.getAppContext().getResources().getColor(R.color.colorOcean));

        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);

        dataSet.setLineWidth(2f);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.setFormLineWidth(1f);
        DashPathEffect dPath = new DashPathEffect(new float[] { 10,5 }, 0);
        dataSet.setFormLineDashEffect(dPath);
        dataSet.setFormSize(15f);
        dataSet.setFillColor(0xff000000);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        LineData data = new LineData(dataSets);
        chart.setData(data);

        l.setForm(Legend.LegendForm.LINE);

        l.setEnabled(false);

        chart.invalidate();
        // The content state is shown only after the chart has new data and has been invalidated.
        showState(STATE_CONTENT);
    }

    /**
     * Runs on the executor thread. timeframe 0, 1 and 2 mean 7 days, 30 days and 12 months, and
     * unit 0 means percent, which matches the "%" entry at position 0 of the unit spinner. Returns
     * null only when the fragment has no activity.
     */
    private ChartData loadChartData(int timeframe, int unit) {
        List<DailyHistoryEntry> entries = new ArrayList<>();

        // Read once: the fragment may detach while this runs, and getActivity then gives null.
        Activity activity = getActivity();
        if(activity == null)
        {
            return null;
        }
        AbstractDao<DrinkEvent, Long> eventDao = ((MainApplication) activity.getApplication()).getDrinkEventDao();
        String quantityColumn = DrinkEventDao.Properties.QuantityMl.columnName;
        String goalColumn = DrinkEventDao.Properties.Goal.columnName;
        String createdColumn = DrinkEventDao.Properties.Created.columnName;

        // Groups all drink events by their local calendar day. Created is divided by 1000 because
        // 'unixepoch' expects seconds. The query sums the quantity, averages the goal, and orders
        // days newest first, which the later loops rely on.
        String sql = "SELECT SUM(" + quantityColumn + ") AS QUANTITY, " +
                "AVG(" + goalColumn + ") AS GOAL, " +
                "strftime('%Y-%m-%d'," + createdColumn + "/1000,'unixepoch', 'localtime') AS CREATED_DATE " +
                "FROM DRINK_EVENT " +
                "GROUP BY strftime('%Y-%m-%d'," + createdColumn + "/1000,'unixepoch', 'localtime') " +
                "ORDER BY CREATED_DATE DESC";

        Cursor cursor = eventDao.getDatabase().rawQuery(sql, new String[]{});

        // On an empty result isAfterLast is true at once, so the loop is skipped and entries stays
        // empty.
        cursor.moveToFirst();

        // go through the group by date
        while (!cursor.isAfterLast()) {
            float q_ml = cursor.getFloat(0);
            float goal = cursor.getFloat(1);
            String dateStr = cursor.getString(2);
            String[] dateParts = dateStr.split("-");
            int year = Integer.parseInt(dateParts[0]);
            int month = Integer.parseInt(dateParts[1]);
            int day = Integer.parseInt(dateParts[2]);

            // Only the year, month and day are set, so the hour and minute keep the current time
            // of day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            Date date = calendar.getTime();

            entries.add(new DailyHistoryEntry(date, q_ml, goal));
            cursor.moveToNext();
        }

        cursor.close();

        //if unit == 0 -> percentage, otherwise raw values
        boolean percentage = unit == 0;

        //list of data entries to be displayed on chart
        ArrayList<Entry> chartEntries = new ArrayList<>();

        int labelCount;
        int granularity;

        ArrayList<String> xAxisVals = new ArrayList<>();

        int leftAxisMax = 100;

        if (timeframe == 0) {
            Map<Integer, String> weekdayNames = WeekdaysDialog.getWeekdayNames(1);

            //24h values for last 7 days
            labelCount = 7;
            granularity = 1;
            // Only the 7 newest days with data go into the map. Because rows are newest first, any
            // day in the last 7 calendar days that has data is among them.
            HashMap<String, DailyHistoryEntry> map = new HashMap<>();
            for (int i = 0; i < 7; i++) {
                if (entries.size() > i) {
                    DailyHistoryEntry e = entries.get(i);
                    map.put(PrefHelper.formatDateDots(e.date), e);
                }
            }

            // Walks backwards from today, one day per pass; days missing from the map keep the
            // value 0.
            Calendar calendar = Calendar.getInstance();

            for (int i = 0; i < 7; i++) {
                Date date = calendar.getTime();
                String key = PrefHelper.formatDateDots(date);
                int percent = 0;
                if (map.containsKey(key)) {
                    DailyHistoryEntry entry = map.get(key);

                    if (entry != null) {
                        if (percentage) {
                            percent = entry.getPercent(activity);
                        } else {
                            percent = entry.getConsumedAmount(activity);
                            // In volume mode the axis maximum grows to the largest daily amount
                            // seen.
                            if (percent > leftAxisMax) {
                                leftAxisMax = percent;
                            }
                        }
                    }
                }
                // The weekday label is taken for the day the calendar points at, before it moves
                // back one day.
                String day = weekdayNames.get(calendar.get(Calendar.DAY_OF_WEEK));
                // Inserting at the front makes the list run from oldest to newest, the same order
                // as the points.
                xAxisVals.add(0, day);
                //we start with least days back (6) and increase to today (0)
                chartEntries.add(0, new Entry(6 - i, percent, null));
                //move back 1 day
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }

        } else if (timeframe == 1) {
            //last 30 days
            labelCount = 30;
            // Thirty labels would be crowded, so each label step covers at least two days.
            granularity = 2;
            // Works like the 7-day case: the 30 newest days with data are keyed by date and then
            // matched against each of the last 30 calendar days.
            HashMap<String, DailyHistoryEntry> map = new HashMap<>();
            for (int i = 0; i < 30; i++) {
                if (entries.size() > i) {
                    DailyHistoryEntry e = entries.get(i);
                    map.put(PrefHelper.formatDateDots(e.date), e);
                }
            }

            Calendar calendar = Calendar.getInstance();

            for (int i = 0; i < 30; i++) {
                Date date = calendar.getTime();
                String key = PrefHelper.formatDateDots(date);
                int percent = 0;
                if (map.containsKey(key)) {
                    DailyHistoryEntry entry = map.get(key);

                    if (entry != null) {
                        if (percentage) {
                            percent = entry.getPercent(activity);
                        } else {
                            percent = entry.getConsumedAmount(activity);
                            if (percent > leftAxisMax) {
                                leftAxisMax = percent;
                            }
                        }
                    }
                }
                // Labels show the day-of-month number, for example "14".
                String label = "" + calendar.get(Calendar.DAY_OF_MONTH);
                xAxisVals.add(0, label);
                //we start with least days back (29) and increase to today (0)
                chartEntries.add(0, new Entry(30 - 1 - i, percent, null));
                //move back 1 day
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (timeframe == 2) {
            // last 12 months
            Map<Integer, String> monthNames = WeekdaysDialog.getMonthNames(1);
            labelCount = 12;
            granularity = 1;
            // Month key to its totals. The loop below fills it by walking the newest-first rows,
            // which keeps all the days of one month next to each other.
            HashMap<String, PeriodTotals> map = new HashMap<>();
            // Stays null until the first row opens a group, so the save step is skipped on the
            // first row.
            PeriodTotals total = null;

            String currentGroup = "0000.00"; // start things off with a bad date

            // Reads at most the first 372 daily rows; indexes past the end of entries do nothing.
            for (int i = 0; i < 366 + 6; i++) {
                if (i < entries.size()) {
                    DailyHistoryEntry e = entries.get(i);

                    String groupKey = PrefHelper.formatYearMonth(e.date);
                    if (!groupKey.equals(currentGroup)) {
                        // we've reached a new group, save the previous one
                        if (total != null) {
                            map.put(currentGroup, total);
                        }

                        // Stops once 12 months are saved; the row that opened the 13th month is
                        // not counted.
                        if (map.size() >= 12)
                            break;

                        total = new PeriodTotals(e.date, e.getGoalAmount());
                        currentGroup = groupKey;
                    }

                    // A day counts as over goal when its own percent reaches 100.
                    if (e.getPercent(activity.getApplicationContext()) >= 100) {
                        total.markOverGoal();
                    }

                    total.addAmount(e.getConsumedAmount(activity.getApplicationContext()));
                    total.addDay();
                }
            }

            //if there's a leftover month, push it into the map too
            if (total != null && total.getCappedAverage(activity.getApplicationContext()) > 0) {
                map.put(currentGroup, total);
            }

            // Walks back from the current month; months with no totals keep the value 0.
            Calendar calendar = Calendar.getInstance();

            for (int i = 0; i < 12; i++) {
                Date date = calendar.getTime();
                String key = PrefHelper.formatYearMonth(date);

                int percent = 0;
                if (map.containsKey(key)) {
                    PeriodTotals periodTotals = map.get(key);

                    if (periodTotals != null) {
                        if (percentage) {
                            percent = periodTotals.getPercent();
                        } else {
                            // In volume mode a month shows its average daily amount, capped at
                            // that month's goal.
                            percent = periodTotals.getCappedAverage(activity);
                            if (percent > leftAxisMax) {
                                leftAxisMax = percent;
                            }
                        }
                    }
                }

                String label = monthNames.get(calendar.get(Calendar.MONTH));
                xAxisVals.add(0, label);
                //we start with least months back (11) and increase to this month (0)
                chartEntries.add(0, new Entry(12 - 1 - i, percent, null));
                //move back 1 month
                calendar.add(Calendar.MONTH, -1);
            }
        } else {
            // Any other position leaves the point and label lists empty, and the chart is drawn
            // with no data.
            Log.e(logTag, "Unsupported timerange");
            labelCount = 7;
            granularity = 1;
        }

        // In volume mode the axis always reaches at least the goal, even on days when all amounts
        // are lower.
        if (!percentage) {
            //raw amounts
            leftAxisMax = Math.max(PrefHelper.getGoal(activity), leftAxisMax);
        }

        LabelFormatter formatter = new LabelFormatter(xAxisVals);
        return new ChartData(entries, labelCount, granularity, formatter, chartEntries, xAxisVals, leftAxisMax);
    }

    /**
     * Shows exactly one of loading, retry or content, where content means the list and the chart
     * together. Any other value leaves the visibility as it is.
     */
    private void showState(int state) {
        if (state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
        } else if (state == STATE_RETRY) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
        } else if (state == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view passed in is the adapter's header, so the spinners and chart sit inside the list's
     * first item.
     */
    private void setupViews(View view) {
        chartLayout = view.findViewById(R.id.chartLayout);
        this.timeframeSpinner = view.findViewById(R.id.stats_timeframe);
        ArrayAdapter<CharSequence> timeframeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.stats_timeframe, R.layout.spinner_item);
        timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.timeframeSpinner.setAdapter(timeframeAdapter);
        // Both spinners share this fragment as listener; any selection, including the first one
        // set here, reaches onItemSelected, which reloads.
        this.timeframeSpinner.setOnItemSelectedListener(this);
        this.timeframeSpinner.setSelection(0);

        this.unitSpinner = view.findViewById(R.id.stats_unit);
        // Position 0 is "%" and position 1 is the volume unit; loadChartData treats position 0 as
        // percent mode.
        List<String> spinnerData1 = new ArrayList<>();
        spinnerData1.add("%");
        spinnerData1.add(PrefHelper.getVolumeUnit(getActivity()));

        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, spinnerData1);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.unitSpinner.setAdapter(unitAdapter);
        this.unitSpinner.setOnItemSelectedListener(this);
        this.unitSpinner.setSelection(0);

        chart = view.findViewById(R.id.chart);
    }

    /**
     * Needs an attached activity to read the display metrics. Whatever the measurements are, the
     * result is 1.
     */
    public int getSpanCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int w_px = metrics.widthPixels;
        int h_px = metrics.heightPixels;

        float dpWidth = metrics.widthPixels / metrics.density;
        float dpHeight = metrics.heightPixels / metrics.density;

        float dp_min = Math.min(dpWidth, dpHeight);

        int orientation = this.getResources().getConfiguration().orientation;

        return 1;
    }

    /**
     * Skips the reload only while the activity is finishing. A detached fragment still goes ahead,
     * and loadChartData then returns null.
     */
    public void reloadStats() {
        if(getActivity() != null && getActivity().isFinishing())
        {
            return;
        }

        showState(STATE_LOADING);

        // Resets the grid span count on each reload in case the display has changed.
        final int spanCount = getSpanCount();
        GridLayoutManager glm = ((GridLayoutManager) layoutManager);
        glm.setSpanCount(spanCount);

        // Spinner positions are read here on the main thread and handed to the worker as plain
        // ints, so the worker never touches views.
        final int timeframePosition = timeframeSpinner.getSelectedItemPosition();
        final int unitPosition = unitSpinner.getSelectedItemPosition();

        // Results are posted to the main looper because showChart changes views.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {

                final ChartData chartData = loadChartData(timeframePosition, unitPosition);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // An exception while drawing is printed, not thrown, so a bad result does
                        // not crash the app; the loading state then stays on screen.
                        try {
                            showChart(chartData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentInteractionListener; any other host fails at attach time
        // with a RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            this.listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment layout holds the list plus the loading and retry panels; the chart lives in
        // the header inflated below.
        View fragmentView = inflater.inflate(R.layout.fragment_stats_water, container, false);
        int spanCount = this.getSpanCount();
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = fragmentView.findViewById(R.id.loadingLyt);
        retryLayout = fragmentView.findViewById(R.id.retryLyt);
        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button follows the same finishing check as reloadStats before starting
                // a new load.
                if(getActivity() != null && getActivity().isFinishing())
                {
                    return;
                }
                reloadStats();
            }
        });
        // The header is stretched to full width so the chart and spinners span the list.
        View headerView = inflater.inflate(R.layout.diagram_water, container, false);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        View footerView = new View(getActivity());
        ArrayList<DailyHistoryEntry> history = new ArrayList<>();

        // The adapter starts with an empty history; showChart replaces it after each load.
        adapter = new HistoryAdapter(headerView, new View(getActivity()), footerView, new View(getActivity()), history);
        recyclerView.setAdapter(adapter);
        GridLayoutManager glm = ((GridLayoutManager) layoutManager);

        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ((HistoryAdapter) adapter).isEnabledAt(position);
                // Every position, header included, takes one span.
                return 1;
            }
        });
        // Must run after the adapter exists, because the spinners' first selection can trigger
        // reloadStats, which reads the layout manager.
        setupViews(headerView);
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.stats_timeframe) {
            Log.d(logTag, "timeframe: " + position);
        } else if (adapterView.getId() == R.id.stats_unit) {
            Log.d(logTag, "unit: " + position);
        }

        // Either spinner change reloads using both current positions.
        this.reloadStats();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, so changes made elsewhere are
        // shown.
        reloadStats();
    }

    public interface FragmentInteractionListener {
    }

    /**
     * Reloads the stats when the history has changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HistoryActivity.HistoryChangedEvent event)
    {
        reloadStats();
        // Posted as sticky, so a subscriber that registers later still receives the latest
        // progress update.
        EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; history-change events sent while stopped are not
        // delivered here, and onResume reloads anyway.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
