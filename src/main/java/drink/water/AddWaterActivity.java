/*
 * Shows a horizontal list of drink sizes for the current goal unit and records the one the user
 * picks as a drink event. The date comes from the "date_millis" extra that start puts on the
 * intent, and the chosen size comes back to the caller through the activity result. The drinks
 * list is the adapter's own backing list: loadEntries clears and refills it, and createEntry
 * prepends to it, so each change must be followed by adapter.refresh. onResume reloads it from the
 * DAO, so edits made in EditWaterTankActivity show up when the user returns.
 */
package drink.water;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import app.screens.DrinkSizeAdapter;
import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import app.dialogs.CustomDrinkDialog;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;
import model.DrinkType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddWaterActivity extends AppCompatActivity implements View.OnClickListener, CustomDrinkDialog.CustomDrinkListener {

    public static int REQUEST_EDIT_EVENT = 2;

    private LinearLayout emptySpaceLayout;

    private RecyclerView recyclerView;
    private DrinkSizeAdapter adapter;

    private ImageView drinkSizesButton;
    private List<DrinkType> drinks;
    private Calendar calendar;

    /**
     * Builds a custom drink from the dialog's text. The size is parsed and converted to ml, and
     * the percent is capped at 100 and scaled to a fraction, so "40" gives 0.4 and a 250 ml drink
     * holds 100 ml of water. Text that is not a number makes Float.parseFloat throw. Every
     * existing drink's order number is raised by one (0,1,2 become 1,2,3) so the new one can take
     * 0. A copy goes into the list and the original is returned.
     */
    private DrinkType createEntry(Editable sizeStr, Editable percStr, String image) {
        DrinkType drink = new DrinkType();
        drink.setUnit(PrefHelper.getGoalUnit(this));
        drink.setDate(Calendar.getInstance().getTime());
        float size = PrefHelper.convertUnitToMl(this, Float.parseFloat(sizeStr.toString()));
        float perc = Math.min(Float.parseFloat(percStr.toString()), 100f) / 100f;

        drink.setQuantity(size);
        drink.setWaterQuantity(size * perc);
        drink.setImage(image);
        drink.setPercWater(perc);
        drink.setCustom(true);
        drink.setOrderNumber(0);
        for (DrinkType d : drinks) {
            d.setOrderNumber(d.getOrderNumber() + 1);
        }
        drinks.add(0, drink.copy());
        return drink;
    }


    /**
     * A null date means now; the date travels as epoch millis, which onCreate reads back. The
     * method always returns true.
     */
    public static boolean start(AppCompatActivity activity, int requestCode, Calendar date) {
        if (date == null) {
            date = Calendar.getInstance();
        }
        Intent intent = new Intent(activity, AddWaterActivity.class);
        intent.putExtra("date_millis", date.getTime().getTime());
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Keeps only drink types whose unit equals the goal unit and whose tank PrefHelper reports as
     * available. It adds copies in ascending order-number order, so the list can be changed
     * without touching the DAO's objects.
     */
    public void loadEntries() {
        drinks.clear();
        List<DrinkType> allDrinks = ((MainApplication) getApplication()).getDrinkTypeDao()
                .queryBuilder().orderAsc(DrinkTypeDao.Properties.OrderNumber).build().list();
        int goalUnit = PrefHelper.getGoalUnit(this);
        for (DrinkType dt : allDrinks) {
            if (goalUnit == dt.getUnit() && PrefHelper.isTankAvailable(dt, this)) {
                drinks.add(dt.copy());
            }
        }
        adapter.refresh();
    }

    public void showAddDialog() {
        CustomDrinkDialog.showNewDrink(this, PrefHelper.getWaterTanks(this), PrefHelper.getWaterTanksPro(this), this);
    }

    /**
     * Reads the day's total before inserting, so the result carries the amount drunk before this
     * drink. The event stores the current goal and weight alongside the quantities, and the
     * reminder ticker is rescheduled after the last-drink timestamp is saved.
     */
    public void saveAndFinish(DrinkType drink) {
        float drankAlreadyInGoalUnit = ((MainApplication) getApplication()).getAmountForDay(this, calendar);
        ((MainApplication) getApplication()).getDrinkEventDao().insert(new DrinkEvent(null,
                calendar.getTime(), drink.getId(), drink.getWaterQuantity(), drink.getImage(),
                drink.getQuantity(),
                drink.getPercWater(),
                Float.valueOf(PrefHelper.getGoal(this)),
                Float.valueOf(PrefHelper.getWeight(this))));
        PrefHelper.saveLastDrinkTimestamp(this);
        Ticker.reschedule(this);

        Intent intent = new Intent();
        float quantityMl = drink.getQuantity();
        intent.putExtra("drank_already_in_goal_unit", drankAlreadyInGoalUnit);
        intent.putExtra("quantity_ml", quantityMl);
        intent.putExtra("perc_water", drink.getPercWater());
        intent.putExtra("image", drink.getImage());
        Log.d("OOO", "" + drink.getQuantity());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each way out of the screen goes through here, so every exit plays the zoom-exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onDialogDismissed() {
    }

    /**
     * All order numbers changed in createEntry, so the whole list is written in one transaction
     * rather than just the new row. The list scrolls to position 0 because the new drink is first,
     * and a sticky progress event lets the main screen pick up the change even if it subscribes
     * later.
     */
    @Override
    public void onDrinkSaved(Editable sizeText, Editable percentText, String image) {
        DrinkType drink = createEntry(sizeText, percentText, image);
        MainApplication.getInstance().getDrinkTypeDao().insertOrReplaceInTx(drinks);
        AnalyticsLogger.logWaterIntakeRecord(EventNames.addCustomWaterType, drink, this);
        adapter.refresh();
        recyclerView.scrollToPosition(0);
        EventBus.getDefault().postSticky(new MainActivity.ProgressUpdateEvent());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editDrinkSizesBtn:
                startActivity(new Intent(this, EditWaterTankActivity.class));
                break;
            // Tapping the area outside the panel closes it without recording anything.
            case R.id.emptySpace:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_water);
        emptySpaceLayout = findViewById(R.id.emptySpace);
        emptySpaceLayout.setOnClickListener(this);
        calendar = Calendar.getInstance();
        // A missing extra gives 0, which leaves the calendar at the current time.
        Long millis = getIntent().getLongExtra("date_millis", 0);
        if (millis > 0) {
            calendar.setTimeInMillis(millis);
        }
        recyclerView = findViewById(R.id.horizontal_recycler_view);
        drinkSizesButton = findViewById(R.id.editDrinkSizesBtn);
        drinkSizesButton.setOnClickListener(this);

        // The same list instance is handed to the adapter and later filled by loadEntries and
        // createEntry.
        drinks = new ArrayList<>();
        adapter = new DrinkSizeAdapter(drinks);
        adapter.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the views so they no longer hold click callbacks into it.
        if (emptySpaceLayout != null) {
            emptySpaceLayout.setOnClickListener(null);
        }
        if (drinkSizesButton != null) {
            drinkSizesButton.setOnClickListener(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadEntries();
    }
}
