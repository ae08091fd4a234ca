/*
 * Shows the saved drink types, filtered to the user's goal unit and to available tanks, and keeps
 * the in-memory list and the DrinkTypeDao in step. The list field is shared with
 * CustomWaterTypeAdapter, so every change edits it in place and then notifies the adapter. Edits
 * go through CustomDrinkDialog, which calls onDrinkSaved with the typed text. editedDrink
 * remembers the row being edited and survives rotation through its id. Drag moves only swap list
 * entries, and onDragFinished writes the order numbers in one transaction; a swipe or the delete
 * menu item deletes at once.
 */
package drink.water;

import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.CustomDrinkDialog;
import app.listeners.OnItemClickListener;
import app.listeners.OnMenuItemClickListener;
import app.screens.CustomWaterTypeAdapter;
import app.screens.ItemMoveCallback;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.reminder.aquarium.R;
import listeners.ItemMoveListener;
import model.DrinkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drink types AddWaterActivity offers, in their order. A row's menu edits or deletes the type,
 * and dragging a row reorders the list; the new order is saved when the drag ends.
 */
public class EditWaterTankActivity extends AppCompatActivity implements ItemMoveListener, CustomDrinkDialog.CustomDrinkListener {

    /**
     * Owned here and shown by the adapter; it is never reassigned, only cleared and refilled.
     */
    private List<DrinkType> drinks = new ArrayList<>();
    private CustomWaterTypeAdapter adapter;
    /**
     * The drink the edit dialog works on; it stays set after the dialog closes.
     */
    private DrinkType editedDrink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_water_tank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new CustomWaterTypeAdapter(drinks);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                editDrink(position);
            }
        });
        adapter.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item, int position) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        editDrink(position);
                        return true;
                    case R.id.delete:
                        deleteDrink(position);
                        return true;
                }
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // ItemMoveCallback reports drags and swipes back to this activity through
        // ItemMoveListener.
        new ItemTouchHelper(new ItemMoveCallback(this)).attachToRecyclerView(recyclerView);

        // Runs after the adapter is attached, so its notifyDataSetChanged reaches the adapter.
        loadEntries();
        // Rebuilt after a rotation, the drink's dialog is still open.
        if (savedInstanceState != null && savedInstanceState.containsKey("editedDrinkId")) {
            // Only the id is saved, so the drink is fetched again from the DAO.
            editedDrink = MainApplication.getInstance().getDrinkTypeDao().load(savedInstanceState.getLong("editedDrinkId"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editedDrink != null) {
            outState.putLong("editedDrinkId", editedDrink.getId());
        }
    }

    /**
     * The same drinks AddWaterActivity lists: the user's unit, visible ones, by ORDER_NUMBER.
     */
    private void loadEntries() {
        // Clearing in place keeps the adapter pointed at the same list.
        drinks.clear();
        List<DrinkType> allDrinks = MainApplication.getInstance().getDrinkTypeDao()
                .queryBuilder().orderAsc(DrinkTypeDao.Properties.OrderNumber).build().list();
        int goalUnit = PrefHelper.getGoalUnit(this);
        for (DrinkType dt : allDrinks) {
            // Drinks in another unit, or with a tank that PrefHelper reports as unavailable, stay
            // in the database but are hidden here.
            if (goalUnit == dt.getUnit() && PrefHelper.isTankAvailable(dt, this)) {
                drinks.add(dt);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void editDrink(int position) {
        // The position indexes the filtered list, not the database order.
        editedDrink = drinks.get(position);
        CustomDrinkDialog.showEditDrink(this, editedDrink, PrefHelper.getWaterTanks(this), PrefHelper.getWaterTanksPro(this), this);
    }

    private void deleteDrink(int position) {
        // Removed from the list before the DAO delete; the order numbers of the remaining rows are
        // not rewritten here.
        DrinkType drink = drinks.remove(position);
        MainApplication.getInstance().getDrinkTypeDao().delete(drink);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDrinkSaved(Editable quantityText, Editable percentText, String image) {
        // Same rules as a new drink in AddWaterActivity: the size is typed in the user's unit and
        // the share is capped at 100.
        float size = PrefHelper.convertUnitToMl(this, Float.parseFloat(quantityText.toString()));
        // A typed 150 becomes 1.0 and a typed 50 becomes 0.5, so a 500 ml drink then stores 250 ml
        // of water.
        float perc = Math.min(Float.parseFloat(percentText.toString()), 100f) / 100f;
        editedDrink.setQuantity(size);
        editedDrink.setWaterQuantity(size * perc);
        editedDrink.setPercWater(perc);
        editedDrink.setImage(image);
        // Updated by primary key. When the dialog was opened in this instance, editedDrink is the
        // object in the list, so notifying redraws it.
        MainApplication.getInstance().getDrinkTypeDao().update(editedDrink);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // During a drag only memory changes; the database gets the new order in onDragFinished.
        Collections.swap(drinks, fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // A swipe deletes without confirmation, the same as the delete menu item.
        deleteDrink(position);
    }

    @Override
    public void onDragFinished() {
        // Visible drinks get 0 to n-1 in their shown order; hidden drinks keep their stored
        // numbers.
        for (int i = 0; i < drinks.size(); i++) {
            drinks.get(i).setOrderNumber(i);
        }
        // The whole list is written in one transaction.
        MainApplication.getInstance().getDrinkTypeDao().updateInTx(drinks);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
