/*
 * Shows the user's weight history as a line chart with a list of weight records below it. The
 * spinners, the retry button, onResume and a history-changed event all lead to refreshData.
 * refreshData runs loadStats on one background thread and posts the result to updateChart on the
 * main thread. loadStats reads every record, derives current, heaviest and lowest weight, and
 * builds one chart point per day or month for the chosen timeframe. The chart, spinners and
 * summary texts sit in a header view owned by the adapter, so bindViews must run in onCreateView
 * before any refresh reads them.
 */
package drink.water;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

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

import drink.water.data_greendao.WeightEvent;
import drink.water.data_greendao.WeightEventDao;
import drink.water.reminder.aquarium.R;

import app.dialogs.WeekdaysDialog;
import screens.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * A fragment showing the weight statistics as a chart.
 * <p/>
 * Activities containing this fragment MUST implement the {@link StatsListener}
 * interface.
 */
public class StatsWeightFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "drink.water.p";

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private StatsListener listener;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private View chartLayout;

    private LineChart chart;

    private Spinner timeframeSpinner;
    // One worker for all refreshes, so the chart shows the result of the last one.
    private final Executor myExecutor = Executors.newSingleThreadExecutor();
    private Spinner unitSpinner;


    private RecyclerView.Adapter adapter;

    /**
     * Screen states passed to showState; each shows one of the loading, retry or content panels.
     */
    private static int STATE_LOADING = 0;
    private static int STATE_RETRY = 1;
    private static int STATE_CONTENT = 2;

    /**
     * Summary labels in the chart header, filled by updateChart, which shows a dash when a value
     * was never set.
     */
    private TextView lowestText;
    private TextView heaviestText;
    private TextView currentText;


    /**
     * Runs on the main thread with the result of loadStats. A null result means the activity was
     * gone during loading, so the retry panel is shown. Otherwise the record list goes to the
     * adapter, the three summary texts are set, the chart is configured and given the new data,
     * and the content panel is shown.
     */
    private void updateChart(StatsData data){

        if(data == null) {
            showState(STATE_RETRY);
            return;
        }

        ((HeaderFooterAdapter) adapter).setItems(data.records);


        // A zero current or heaviest weight means no record set it, so with no records both texts
        // read as a dash followed by the unit name.
        String current = (data.currentWeight == 0) ? "-" : (data.currentWeight+"");
        current += " " + PrefHelper.getWeightUnitName(getActivity());
        currentText.setText(current);

        String heaviest = (data.heaviestWeight == 0) ? "-" : (data.heaviestWeight+"");
        heaviest += " " + PrefHelper.getWeightUnitName(getActivity());
        heaviestText.setText(heaviest);

        // Lowest starts at Integer.MAX_VALUE in loadStats and only drops when a record is read, so
        // an unchanged value means no records; the comparison holds because both sides get the
        // same int-to-float conversion.
        String lowest = (data.lowestWeight == Integer.MAX_VALUE)  ? "-" : (data.lowestWeight+"");
        lowest += " " + PrefHelper.getWeightUnitName(getActivity());
        lowestText.setText(lowest);

        int labelCount = data.labelCount;
        int granularity = data.granularity;
        IAxisValueFormatter formatter = data.labelFormatter;
        ArrayList<Entry> values = data.entries;
        float max = data.leftAxisMax;

        // The chart is display only: touch, drag, scale and pinch zoom are all off, so the axes
        // set below stay as configured.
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

        // These come from the timeframe: granularity 1 with 7 labels for a week, 2 with 30 for a
        // month, 1 with 12 for a year.
        xAxis.setGranularity(granularity);
        xAxis.setLabelCount(labelCount);

        xAxis.setTextColor(getActivity().getResources().getColor(R.color.grayText));
        xAxis.setValueFormatter(formatter);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // The Y axis runs from 0 to the largest plotted value; days or months without data are
        // plotted at 0, on the bottom line.
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.grayText));
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);



        LineDataSet set1;

        // One data set holds every entry; values, icons and fill are off, so only the line and
        // solid circles are drawn.
        set1 = new LineDataSet(values, "Wasser " + PrefHelper.getVolumeUnit(getActivity()));
        set1.setDrawIcons(false);
        set1.setColor(getActivity().getResources().getColor(R.color.colorOcean));
        set1.setCircleColor(getActivity().getResources().getColor(R.color.colorOcean));
        set1.setDrawValues(false);
        set1.setDrawFilled(false);
        set1.setLineWidth(2.0f);
        set1.setCircleRadius(3.0f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15f);
        set1.setFillColor(Color.BLACK);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData lineData = new LineData(dataSets);

        // set data
        chart.setData(lineData);

        // The legend is turned off, so the data set label is not shown.
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
        // Redraws the chart with the new data and axis settings.
        chart.invalidate();

        showState(STATE_CONTENT);


    }

    /**
     * Runs on the executor thread and returns null only when the fragment has no activity.
     * Timeframe 0 gives seven days, 1 gives thirty days and 2 gives twelve monthly averages. Every
     * point without matching records is 0, and leftAxisMax is the largest plotted value.
     */
    private StatsData loadStats(int timeframe){

        List<WeightEvent> records = new ArrayList<WeightEvent>();


        // Read once: the fragment may detach while this runs, and getActivity then gives null.
        Activity activity = getActivity();
        if(activity == null){
            return null;
        }

        // Sorted by creation time, newest first, so index 0 is the latest record; the
        // per-timeframe code below relies on that order.
        QueryBuilder<WeightEvent> queryBuilder = ((MainApplication) activity.getApplication()).getWeightEventDao().queryBuilder();
        List<WeightEvent> results = queryBuilder.orderDesc(WeightEventDao.Properties.Created).build().list();
        // highest starts at 0 and lowest at Integer.MAX_VALUE so that the first record sets both;
        // updateChart treats these start values as no data.
        float highest = 0f;
        float lowest = Integer.MAX_VALUE;
        float current = 0f;


        for(WeightEvent rec : results){
            records.add(rec);
            if(rec.getWeightKgForUnit(activity) >= highest){
                highest = rec.getWeightKgForUnit(activity);
            }
            if(rec.getWeightKgForUnit(activity) <= lowest){
                lowest = rec.getWeightKgForUnit(activity);
            }
            // current takes the first nonzero weight in newest-first order, so it is the latest
            // recorded weight.
            if(current == 0){
                current = rec.getWeightKgForUnit(activity);
            }
        }

        // These defaults stay in place for an unsupported timeframe.
        int labelCount = 7;
        int granularity = 1;
        float max = 0f;
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> labels = new ArrayList<String>();

        switch (timeframe) {
            case 0: //Last 7 days
                labelCount = 7;
                granularity = 1;
                Map<Integer, String> dayNames = WeekdaysDialog.getWeekdayNames(1);

                // HashMap holding all available data
                HashMap<String, WeightEvent> dateMap = new HashMap<String, WeightEvent>();

                // Maps the newest seven records by their dotted date string. When several records
                // share a date, the one put last, which is the older, stays.
                for (int i = 0; i < 7; i++) {
                    if (records.size() > i) {
                        WeightEvent rec = records.get(i);
                        dateMap.put(PrefHelper.formatDateDots(rec.getCreated()), rec);
                    }

                }


                // Walks back from today one day per step, and each day looks up its record by the
                // same date string. Inserting at index 0 leaves both lists oldest first, and x =
                // 6-i puts today at 6 and six days ago at 0.
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < 7; i++) {
                    String dateStr = PrefHelper.formatDateDots(calendar.getTime());

                    float value = 0;

                    WeightEvent rec = null;
                    if (dateMap.containsKey(dateStr)) {
                        rec = dateMap.get(dateStr);

                        if (rec != null) {
                            value = rec.getWeightKgForUnit(activity);
                            if (value > max) {
                                max = value;
                            }
                        }

                    }

                    // dayNames is keyed by Calendar.DAY_OF_WEEK, so each label is the weekday of
                    // that step.
                    labels.add(0, dayNames.get(calendar.get(Calendar.DAY_OF_WEEK)));

                    entries.add(0, new Entry(6-i, value));
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                break;
            case 1: //Last 30 days
                labelCount = 30;
                granularity = 2;

                // HashMap holding all available data
                dateMap = new HashMap<String, WeightEvent>();

                // Same scheme as the week, over the newest thirty records and thirty days back.
                for (int i = 0; i < 30; i++) {
                    if (records.size() > i) {
                        WeightEvent rec = records.get(i);
                        dateMap.put(PrefHelper.formatDateDots(rec.getCreated()), rec);
                    }

                }


                calendar = Calendar.getInstance();
                for (int i = 0; i < 30; i++) {
                    String dateStr = PrefHelper.formatDateDots(calendar.getTime());

                    float value = 0;

                    WeightEvent rec = null;
                    if (dateMap.containsKey(dateStr)) {
                        rec = dateMap.get(dateStr);

                        if (rec != null) {
                            value = rec.getWeightKgForUnit(activity);
                            if (value > max) {
                                max = value;
                            }
                        }

                    }

                    labels.add(0, calendar.get(Calendar.DAY_OF_MONTH) + "");

                    // x runs from 0 for 29 days ago to 29 for today, and each label is the day of
                    // the month.
                    entries.add(0, new Entry((29-i), value));
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                break;
            case 2: //Last 12 months
                labelCount = 12;
                granularity = 1;

                Map<Integer, String> monthNames = WeekdaysDialog.getMonthNames(1);

                // Groups records by year-month into a running sum and count, then plots the
                // average of each of the last twelve calendar months.
                HashMap<String, AverageAccumulator> monthMap = new HashMap<String, AverageAccumulator>();

                // The month now being summed and its accumulator; both change when a record's
                // year-month string differs from lastDateStr.
                String lastDateStr = "0000.00";
                AverageAccumulator monthAcc = null;

                // Reads at most 12*31 = 372 records, newest first. Because records are in date
                // order, each month forms one run, and a finished run is stored when the next
                // month starts.
                for(int i=0; i<(12*31); i++){

                    if(i < records.size()){
                        WeightEvent rec = records.get(i);

                        String monthStr = PrefHelper.formatYearMonth(rec.getCreated());

                        if(!Objects.equals(lastDateStr, monthStr)){
                            if(monthAcc != null){
                                monthMap.put(lastDateStr, monthAcc);
                            }
                            // Checked after storing, so the loop stops once twelve months are
                            // stored, before a thirteenth is opened.
                            if(monthMap.size() >= 12){
                                break;
                            }
                            monthAcc = new AverageAccumulator(rec.getCreated());
                            lastDateStr = monthStr;
                        }

                        // The sum and count rise together, so average() divides by the number of
                        // records in the month; for example, 70 and 72 give 142 / 2 = 71.
                        monthAcc.add(rec.getWeightKgForUnit(activity.getApplicationContext()));
                        monthAcc.increment();
                    }

                }
                // When the records run out, the loop never stores the last run, so it is stored
                // here; a run whose sum is 0 is left out.
                if(monthAcc != null && monthAcc.total > 0) {
                    monthMap.put(lastDateStr, monthAcc);
                }

                // Walks back from the current month; months without data plot 0. x = 11-i puts the
                // current month at 11, and labels come from monthNames, keyed by Calendar.MONTH.
                calendar = Calendar.getInstance();
                for (int i = 0; i < 12; i++) {
                    String dateStr = PrefHelper.formatYearMonth(calendar.getTime());

                    float value = 0;

                    AverageAccumulator accumulator = null;
                    if (monthMap.containsKey(dateStr)) {
                        accumulator = monthMap.get(dateStr);

                        if (accumulator != null) {
                            value = accumulator.average();

                            if (value > max) {
                                max = value;
                            }
                        }

                    }

                    labels.add(0, monthNames.get(calendar.get(Calendar.MONTH)));

                    entries.add(0, new Entry(11-i, value));
                    calendar.add(Calendar.MONTH, -1);
                }
                break;
            // Any other position leaves the entries and labels empty and keeps the default label
            // count and granularity.
            default:
                Log.e(TAG, "Unsupported timerange");
        }

        // The formatter keeps the labels list, so chart x positions map to the labels built above.
        LabelFormatter formatter = new LabelFormatter(labels);

        return new StatsData(
                records,
                labelCount,
                granularity,
                formatter,
                entries,
                labels,
                max,
                current,
                highest,
                lowest
        );
    }

    /**
     * After each call exactly one panel shows: loading, retry, or the list and chart together;
     * other state values change nothing.
     */
    private void showState(int state){
        if(state == STATE_LOADING){
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
        } else if (state == STATE_RETRY){
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
        } else if (state == STATE_CONTENT){
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the chart, summary texts and spinners inside the hero view given to the adapter,
     * not in the fragment root. refreshData reads the spinners, so this must run before it.
     */
    private void bindViews(View view){

        chartLayout = view.findViewById(R.id.chartLayout);

        currentText = view.findViewById(R.id.weightCurrentTV);
        heaviestText = view.findViewById(R.id.weightHeaviestTV);
        lowestText = view.findViewById(R.id.weightLowestTV);



        timeframeSpinner = view.findViewById(R.id.stats_timeframe);


        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> timeframeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.stats_timeframe, R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        timeframeSpinner.setAdapter(timeframeAdapter);
        // This fragment listens to both spinners, and any selection reloads the data.
        timeframeSpinner.setOnItemSelectedListener(this);
        timeframeSpinner.setSelection(0);


        unitSpinner = view.findViewById(R.id.stats_unit);

        // The unit spinner holds one entry, the current weight unit name.
        List<String> unitList = new ArrayList<String>();
        unitList.add(PrefHelper.getWeightUnitName(getActivity()));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, unitList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        unitSpinner.setAdapter(dataAdapter);
        unitSpinner.setOnItemSelectedListener(this);
        unitSpinner.setSelection(0);


        chart = view.findViewById(R.id.chart);
    }

    /**
     * Gives the span count for the record grid; the result is 1 whatever the display size or
     * orientation.
     */
    public int computeColumnCount(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;


        // Pixels divided by density give dp; for example, 1080 px at density 2.625 is about 411
        // dp.
        float widthDps = widthPixels/displayMetrics.density;
        float heightDps = heightPixels/displayMetrics.density;
        float minDps = Math.min(widthDps, heightDps);

        int orientation = getResources().getConfiguration().orientation;
        return 1;
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StatsWeightFragment() {
    }


    /**
     * Throws when the host does not implement StatsListener, so the fragment can only be attached
     * to such an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StatsListener) {
            listener = (StatsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a grid whose adapter holds the chart header, three empty header and footer views, and
     * the weight records, which start empty. The retry button reloads the data, and the add button
     * opens OnboardingActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_weight, container, false);

        int columnCount = computeColumnCount();

        List<WeightEvent> items = new ArrayList<WeightEvent>();

        // Set the adapter
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        loadingLayout = view.findViewById(R.id.loadingLyt);
        retryLayout = view.findViewById(R.id.retryLyt);


        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No reload while the activity is finishing.
                if (getActivity() != null && getActivity().isFinishing()) return;
                refreshData();
            }
        });


        view.findViewById(R.id.addWeightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnboardingActivity.startWithExtras(getActivity(), true, null, null, false, false);
            }
        });


        // Inflate the hero section holding the chart; header and footers are empty views.
        View heroLayout = inflater.inflate(R.layout.diagram_weight, container, false);
        // The hero view fills the list width and takes its own height.
        heroLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        View header1Layout = new View(getActivity());
        View footer1Layout = new View(getActivity());
        View footer2Layout = new View(getActivity());


        adapter = new HeaderFooterAdapter(
                heroLayout,
                header1Layout,
                footer1Layout,
                footer2Layout,
                items);

        recyclerView.setAdapter(adapter);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Every position takes one span of the grid.
            @Override
            public int getSpanSize(int position) {
                ((HeaderFooterAdapter) adapter).getColumnCount(position);

                return 1;
            }
        });

        // Binds the chart views from the hero view, since it is there and not in the fragment root
        // that they live.
        bindViews(heroLayout);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Both spinners report here. The position is only logged; refreshData reads the current
     * selections itself.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (parent.getId() == R.id.stats_timeframe) {
                Log.d(TAG, "timeframe: " + position);
            } else if (parent.getId() == R.id.stats_unit) {
                Log.d(TAG, "unit: " + position);
            }
            refreshData();
    }

    /**
     * Turns an x position into its label by index, wrapping with modulo the list size. In the
     * 30-day view, x = 29 gives labels[29], and x = 31 would give labels[1].
     */
    public class LabelFormatter implements IAxisValueFormatter {

        private ArrayList<String> labels;

        public LabelFormatter(ArrayList<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
             return labels.get((int) (value % labels.size()));
        }
    }

    /**
     * Running sum and record count for one month; the calendar holds the date of the record that
     * opened it.
     */
    public static class AverageAccumulator {
        float total = 0f;
        int count;
        Calendar calendar;

        public AverageAccumulator(Date date){
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }

        private void increment(){
            this.count++;
        }

        public void add(float value){
            total += value;
        }

        /**
         * A zero total returns 0 before dividing, so an accumulator with no records gives 0 rather
         * than NaN from 0/0.
         */
        public float average(){
            if(total == 0){
                return 0f;
            }
            return total / count;
        }
    }

    /**
     * Result of loadStats, handed from the executor thread to updateChart on the main thread.
     */
    public class StatsData {
        int labelCount;
        int granularity;

        IAxisValueFormatter labelFormatter;
        ArrayList<Entry> entries;
        ArrayList<String> labels;
        float leftAxisMax;

        List<WeightEvent> records;

        float currentWeight;
        float heaviestWeight;
        float lowestWeight;

        public StatsData(
                List<WeightEvent> records,
                int labelCount,
                int granularity,
                IAxisValueFormatter labelFormatter,
                ArrayList<Entry> entries,
                ArrayList<String> labels,
                float leftAxisMax,
                float currentWeight,
                float heaviestWeight,
                float lowestWeight
        ){
            this.records = records;
            this.labelCount = labelCount;
            this.granularity = granularity;
            this.labelFormatter = labelFormatter;
            this.entries = entries;
            this.labels = labels;
            this.leftAxisMax = leftAxisMax;
            this.currentWeight = currentWeight;
            this.heaviestWeight = heaviestWeight;
            this.lowestWeight = lowestWeight;

        }
    }

    /**
     * Shows the loading panel, runs loadStats on the single worker thread and posts updateChart to
     * the main looper. The spinner selection is read here on the main thread, so the background
     * work uses the selection made at call time.
     */
    public void refreshData(){
        if (getActivity() != null && getActivity().isFinishing()) return;

        showState(STATE_LOADING);

        // Applies the span count again on each refresh.
        int columnCount = computeColumnCount();
        GridLayoutManager gLayoutManager = (GridLayoutManager) layoutManager;
        gLayoutManager.setSpanCount(columnCount);




        int timeframe = timeframeSpinner.getSelectedItemPosition();
        int unit = unitSpinner.getSelectedItemPosition();

        Handler myHandler = new Handler(Looper.getMainLooper());
        myExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //background thread
                final StatsData data = loadStats(timeframe);

                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //ui thread
                        try {
                            // Any exception thrown while applying the data is printed and not
                            // rethrown, so the main thread keeps running.
                            updateChart(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface StatsListener {
    }

    /**
     * Reloads on every resume so that records added on other screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Delivered on the main thread only while registered, between onStart and onStop. Reloads,
     * then posts a sticky progress-update event, which EventBus keeps for subscribers that
     * register later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HistoryActivity.HistoryChangedEvent e){
        refreshData();
        EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());
    }


    @Override
    public void onStart(){
        super.onStart();
        // Must stay paired with the unregister in onStop, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
