/*
 * Shows one day's drink events in a grid, newest first, and lets the user add, edit or delete them
 * and switch days. The day lives in the calendar field, which starts from the millis extra and is
 * later changed by the date picker. loadEvents queries greenDAO for events between that day's
 * first and last second and gives them to DailyHistoryAdapter. Results from AddWaterActivity and
 * EditWaterTypeActivity update the database, widgets and goal counter, then reload the list and
 * post EventBus events so HistoryActivity and MainActivity refresh.
 */
package drink.water;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import app.screens.DailyHistoryAdapter;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.reminder.aquarium.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The calendar and datePickerDialog fields are package-visible so the nested listeners can read
 * and replace them.
 */
public class DailyHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private static int LOADING_STATE = 0;
    private static int RETRY_STATE = 1;
    private static int CONTENT_STATE = 2;
    private FloatingActionButton addWaterButton;

    Calendar calendar;
    DatePickerDialog datePickerDialog;

    /**
     * dayMillis must not be zero; onCreate closes the screen when it is.
     */
    public static void start(Context context, long dayMillis) {
        Intent intent = new Intent(context, DailyHistoryActivity.class);
        intent.putExtra("millis", dayMillis);
        context.startActivity(intent);
    }

    /**
     * The query covers the whole day of the calendar field. For a calendar at 14:30, the bounds
     * are 00:00:00.000 and 23:59:59.000 of the same date, and the results are ordered by creation
     * time, newest first. This method never shows the loading state; reload does that first.
     */
    final void loadEvents() {
        int spanCount = getSpanCount();
        ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        List<DrinkEvent> items = new ArrayList<>();
        // Clones are used so that changing the hour fields does not move the shared calendar the
        // date picker reads from.
        Calendar startCalendar = (Calendar)calendar.clone();
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        Calendar endCalendar = (Calendar)calendar.clone();
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 0);

        Date startDate = startCalendar.getTime();
        Date endDate = endCalendar.getTime();

        AbstractDao<DrinkEvent, Long> eventDao = ((MainApplication) getApplication()).getDrinkEventDao();
        QueryBuilder<DrinkEvent> queryBuilder = eventDao.queryBuilder().where(DrinkEventDao.Properties.Created.between(startDate.getTime(), endDate.getTime())).orderDesc(DrinkEventDao.Properties.Created);

        Query<DrinkEvent> query = queryBuilder.build();
        for (DrinkEvent event : query.list()) {
            items.add(event);
        }
        ((DailyHistoryAdapter)adapter).setItems(items);
        showState(CONTENT_STATE);

    }

    private void showState(int state) {
        if (state == LOADING_STATE) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == RETRY_STATE) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == CONTENT_STATE) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the event into extras for EditWaterTypeActivity. The result comes back to the given
     * context's onActivityResult under REQUEST_EDIT_EVENT, so that context must be an
     * AppCompatActivity.
     */
    public void openEditEvent(Context context, Long id, String image, float quantity, float rawQuantity, float percWater, Date created) {
        Intent intent = new Intent(context, EditWaterTypeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("image", image);
        intent.putExtra("quantity_ml", quantity);
        intent.putExtra("type", "DrinkEvent");
        intent.putExtra("perc_water", percWater);
        intent.putExtra("raw_quantity_ml", rawQuantity);
        intent.putExtra("is_event", true);
        intent.putExtra("created", created.getTime());
        ((AppCompatActivity) context).startActivityForResult(intent, AddWaterActivity.REQUEST_EDIT_EVENT);
    }

    /**
     * Three columns by default, four in landscape once the stored screen size exceeds 500 dp. For
     * example, 600 dp in landscape gives 4.
     */
    public int getSpanCount() {
        float dps = PrefHelper.getScreenSizeDp(this);

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int span = 3;
        if (isLandscape && dps > 720.0f) {
            span = 4;
        } else if (isLandscape && dps > 500.0f) {
            span = 4;
        }
        return span;
    }

    /**
     * Shows the loading state, then queries at once; it does nothing while the activity is
     * finishing.
     */
    public void reload() {
        if (isFinishing()) {
            return;
        }
        showState(LOADING_STATE);
        loadEvents();
    }

    /**
     * Request code 1 is the add flow started by the add button; REQUEST_EDIT_EVENT is the edit flow
     * from openEditEvent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Defaults are used when an extra is missing: 0 for both amounts and a water share
                // of 1.
                float drankAlreadyInGoalUnit = data.getFloatExtra("drank_already_in_goal_unit", 0);
                float quantityMl = data.getFloatExtra("quantity_ml", 0);
                float percWater = data.getFloatExtra("perc_water", 1);

                // The goal comparison below is made in goal units, so the millilitres are
                // converted first.
                float quantityInGoalUnit = PrefHelper.convertToUnit(this, quantityMl);
                String image = data.getStringExtra("image");

                PrefHelper.updateWidgets(this);

                float goalValue = PrefHelper.getGoal(this);

                // Fires only when the water of this drink crosses the goal. For example, with a goal
                // of 2.0, having drunk 1.8 and adding 0.3 reaches 2.1 and fires; starting at 2.0 does not.
                if (drankAlreadyInGoalUnit < goalValue
                        && drankAlreadyInGoalUnit + quantityInGoalUnit * percWater >= goalValue) {
                    PrefHelper.incrementGoalReached(this);
                }

                // The current list is reloaded, and the other screens are told so they can refresh
                // their history and progress.
                reload();
                EventBus.getDefault().post(new HistoryActivity.HistoryChangedEvent());
                EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());

                AnalyticsLogger.logWaterIntake(EventNames.addDrinkEvent, image, quantityInGoalUnit, percWater, this);

            }
        } else if(requestCode == AddWaterActivity.REQUEST_EDIT_EVENT && resultCode == RESULT_OK) {
                // -1 means no id came back; a delete is only run when a real id is present.
                long id = data.getLongExtra("id", -1);
                boolean delete = data.getBooleanExtra("delete", false);
                if (delete && id != -1){
                    AbstractDao<DrinkEvent, Long> eventDao = ((MainApplication) getApplication()).getDrinkEventDao();
                    // The row is removed with a bulk delete query by id, without detaching cached
                    // entities.
                    eventDao.queryBuilder().where(DrinkEventDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
                    Toast.makeText(this, "Gelöscht", Toast.LENGTH_SHORT).show();

                    PrefHelper.updateWidgets(this);

                    String image = data.getStringExtra("image");
                    float quantityMl = data.getFloatExtra("quantity_ml", 0);
                    float percWater = data.getFloatExtra("perc_water", 1);

                    AnalyticsLogger.logWaterIntake(EventNames.deleteDrinkEvent, image, quantityMl, percWater, this);
                } else {
                    // In the edit case the entry is looked up by id and only updated if it still
                    // exists.
                    String image = data.getStringExtra("image");
                    float quantityMl = data.getFloatExtra("quantity_ml", 0);
                    float percWater = data.getFloatExtra("perc_water", 1);
                    Date created = new Date();
                    created.setTime(data.getLongExtra("created", -1));
                    AbstractDao<DrinkEvent, Long> eventDao = ((MainApplication) getApplication()).getDrinkEventDao();
                    QueryBuilder<DrinkEvent> queryBuilder = eventDao.queryBuilder().where(DrinkEventDao.Properties.Id.eq(id));
                    Query<DrinkEvent> query = queryBuilder.build();
                    if (query.list().size() > 0) {
                        DrinkEvent event = query.list().get(0);
                        event.setImageUrl(image);
                        // The stored quantity is the water part and the raw quantity is the full
                        // drink. For example, 500 ml at 0.8 stores 400 and 500.
                        event.setQuantityMl(quantityMl * percWater);
                        event.setPercWater(percWater);
                        event.setRawQuantityMl(quantityMl);
                        event.setCreated(created);
                        eventDao.update(event);
                        AnalyticsLogger.logWaterIntake(EventNames.editDrinkEvent, event.getImageUrl(), event.getRawQuantityMl(), event.getPercWater(), this);
                    }

                    PrefHelper.updateWidgets(this);
                }
                // Runs after both the delete and the edit paths, so the list and other screens
                // update either way.
                reload();
                EventBus.getDefault().post(new HistoryActivity.HistoryChangedEvent());
                EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);
        // A missing extra reads as 0, which closes the screen before any views are set up.
        long dayMillis = getIntent().getLongExtra("millis", 0);
        if (dayMillis == 0) {
            finish();
            return;
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayMillis);

        String dateText = PrefHelper.formatRelativeDate(this, calendar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowCustomEnabled(true);
            // A custom action bar view shows the date in an EditText; tapping it opens the date
            // picker instead of editing text.
            View view = getLayoutInflater().inflate(R.layout.action_bar_with_date_chooser, null);
            EditText editText = view.findViewById(R.id.dateET);
            editText.setText(dateText);
            editText.setOnClickListener(new DatePickerClickListener(this, editText));
            ab.setCustomView(view);
        }

        int spanCount = getSpanCount();

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = findViewById(R.id.loadingLyt);

        retryLayout = findViewById(R.id.retryLyt);
        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                reload();
            }
        });

        // Placeholder views for the adapter's header rows; the top one has zero height.
        View topEmptyView = new View(this);
        topEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0
        ));
        View spaceView = new View(this);
        View titleView = new View(this);
        View emptyStateView = new View(this);

        adapter = new DailyHistoryAdapter(topEmptyView, spaceView, titleView, emptyStateView, new ArrayList<DrinkEvent>());
        recyclerView.setAdapter(adapter);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isHeader = ((DailyHistoryAdapter) adapter).isHeader(position);
                return isHeader ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
            }

        });

        addWaterButton = findViewById(R.id.addWaterBtn);
        addWaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks the add flow in onActivityResult; the chosen day's calendar
                // is passed so the new drink belongs to it.
                AddWaterActivity.start(DailyHistoryActivity.this, 1, calendar);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is dismissed so its window does not outlive the activity.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (addWaterButton != null) {
            // The listener and field are cleared; the null check covers onCreate having finished
            // early for a zero day.
            addWaterButton.setOnClickListener(null);
            addWaterButton = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes on the up arrow but still lets the superclass see the item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, including after the add and edit screens close.
        reload();
    }

    /**
     * Opens a DatePickerDialog seeded with the activity's current day and stores it on the
     * activity so onDestroy can dismiss it.
     */
    static class DatePickerClickListener implements View.OnClickListener {

        DailyHistoryActivity activity;
        EditText dateText;

        DatePickerClickListener(DailyHistoryActivity activity, EditText editText) {
            this.activity = activity;
            this.dateText = editText;
        }

        @Override
        public void onClick(View view) {
            DatePickerDialog.OnDateSetListener onDateSetListener = new DateSetListener(this);
            activity.datePickerDialog = new DatePickerDialog(activity, onDateSetListener,
                    activity.calendar.get(Calendar.YEAR),
                    activity.calendar.get(Calendar.MONTH),
                    activity.calendar.get(Calendar.DAY_OF_MONTH));
            activity.datePickerDialog.show();
        }

        /**
         * Moves the shared calendar to the picked date, keeping its time of day, and refreshes the
         * label and the list. It calls loadEvents directly, so no loading state or finishing check
         * is applied. The month uses the zero-based Calendar numbering that DatePicker also
         * reports.
         */
        static class DateSetListener implements DatePickerDialog.OnDateSetListener {

            DatePickerClickListener clickListener;

            DateSetListener(DatePickerClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                clickListener.activity.calendar.set(Calendar.YEAR, year);
                clickListener.activity.calendar.set(Calendar.MONTH, monthOfYear);
                clickListener.activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                clickListener.dateText.setText(PrefHelper.formatRelativeDate(clickListener.activity, clickListener.activity.calendar));
                clickListener.activity.loadEvents();
            }
        }
    }
}
