/*
 * Edits a drink entry on a dialog-like screen. It fills a quantity field, a water-percentage field
 * and a horizontal image picker from the launching intent's extras. For event entries it also
 * shows date and time fields backed by the shared calendar field, which the picker dialogs update
 * before refreshing both labels. Save checks the inputs, converts the quantity back to millilitres
 * and returns everything in a result intent. Delete returns only the id and a delete flag. Both
 * paths post a sticky data-changed event before setting the result and closing with a zoom-out
 * transition.
 */
package drink.water;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.screens.WaterTypeAdapter;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick switch on the view id handles the backdrop, save and delete views.
 */
public class EditWaterTypeActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private WaterTypeAdapter adapter;
    private List<String> imageNames;
    private EditText customQuantityField;
    private EditText percentField;
    private TextView goalUnitView;
    private View eventDateTimeLayout;
    private TextView eventDateView;
    private TextView eventTimeView;
    private boolean isEvent;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * Holds the entry's timestamp. It starts as the moment the screen was built and is replaced
     * from the "created" extra for events. The pickers edit it, and save returns it as "created",
     * so a non-event save reports when the screen opened.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_water_type);

        findViewById(R.id.emptySpace).setOnClickListener(this);
        findViewById(R.id.saveWaterType).setOnClickListener(this);
        goalUnitView = findViewById(R.id.goalUnitTV);
        findViewById(R.id.deleteWaterType).setOnClickListener(this);
        customQuantityField = findViewById(R.id.customQuantityET);
        customQuantityField.requestFocus();
        // When the goal unit is 2 the field takes decimals and defaults to 9. Any other
        // unit takes whole numbers only and defaults to 300.
        if (PrefHelper.getGoalUnit(this) == 2) {
            customQuantityField.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo
                    .TYPE_NUMBER_FLAG_DECIMAL);
            customQuantityField.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo
                    .TYPE_NUMBER_FLAG_DECIMAL);
            customQuantityField.setText("9");
        } else {
            customQuantityField.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            customQuantityField.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER);
            customQuantityField.setText("300");
        }
        percentField = findViewById(R.id.customWaterPercET);
        eventDateTimeLayout = findViewById(R.id.eventDateTimeLyt);
        eventDateView = (EditText) findViewById(R.id.eventDateET);
        eventTimeView = (EditText) findViewById(R.id.eventTimeET);

        goalUnitView.setText(PrefHelper.getVolumeUnit(this));

        recyclerView = findViewById(R.id.horizontal_recycler_view);

        // This order sets the adapter positions, and the index search for the incoming image below
        // depends on it.
        imageNames = new ArrayList<>();

        imageNames.add("cup1.png");
        imageNames.add("cup2.png");
        imageNames.add("glass1.png");
        imageNames.add("bottle1.png");
        imageNames.add("bottle2.png");
        imageNames.add("bottle3.png");
        imageNames.add("bottle4.png");
        imageNames.add("bottle5.png");
        imageNames.add("coffee_to_go.png");
        imageNames.add("coffee.png");
        imageNames.add("tea.png");
        imageNames.add("juice_glass.png");
        imageNames.add("milk_bottle.png");
        imageNames.add("milk_glass.png");
        imageNames.add("soup.png");

        adapter = new WaterTypeAdapter(imageNames, new ArrayList<String>());
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(adapter);

        // Preselects the incoming image by matching its name against the list. If no name matches,
        // nothing is selected and the list stays scrolled to the start.
        Intent intent = getIntent();
        String existingImage = intent.getStringExtra("image");
        if (!TextUtils.isEmpty(existingImage)) {
            int index = 0;
            for (String drinkImage : imageNames) {
                if (drinkImage.equals(existingImage)) {
                    adapter.setSelectedPosition(index);
                    recyclerView.scrollToPosition(index);
                    break;
                }
                index++;
            }
        }
        // A stored quantity above zero is converted from millilitres to the user's unit and
        // replaces the default text set above.
        float existingRawQuantityMl = intent.getFloatExtra("raw_quantity_ml", 0f);
        if (existingRawQuantityMl > 0) {
            float userUnitLiquid = PrefHelper.convertToUnit(this, existingRawQuantityMl);
            customQuantityField.setText(PrefHelper.formatFloat(userUnitLiquid));
        }
        // The fraction is shown as a whole percentage, truncated: the default 1 shows "100", and
        // 0.755 shows "75".
        float percWater = intent.getFloatExtra("perc_water", 1f);
        percentField.setText(""+(int)(percWater*100));

        isEvent = intent.getBooleanExtra("is_event", false);
        if (isEvent) {
            eventDateTimeLayout.setVisibility(View.VISIBLE);

            // The stored epoch-millisecond value becomes the calendar's time, so both pickers open
            // on the entry's own date and time.
            Date created = new Date();
            created.setTime(intent.getLongExtra("created", -1));
            calendar = Calendar.getInstance();
            calendar.setTime(created);

            updateTimeText();

            eventTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens at the calendar's current hour and minute, in 24-hour mode
                    // when the device setting asks for it. Choosing a time refreshes both labels.
                    timePickerDialog = new TimePickerDialog(EditWaterTypeActivity.this,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute);
                                    updateTimeText();
                                    updateDateText();
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(EditWaterTypeActivity.this));
                    timePickerDialog.show();
                }
            });

            updateDateText();

            eventDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker's month is zero-based like Calendar.MONTH, so it is stored
                    // without adjustment.
                    datePickerDialog = new DatePickerDialog(EditWaterTypeActivity.this, new
                            DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    updateDateText();
                                    updateTimeText();
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });
        } else {
            eventDateTimeLayout.setVisibility(View.GONE);
        }
    }

    private void updateTimeText() {
        String formattedTime = PrefHelper.formatTime(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        eventTimeView.setText(formattedTime);
    }

    /**
     * The label is the relative date text, a comma, then the long weekday name in the device
     * locale, such as "…, Monday".
     */
    private void updateDateText() {
        String weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.getDefault());
        eventDateView.setText(PrefHelper.formatRelativeDate(this, calendar) + ", " + weekday);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the empty backdrop closes the screen without setting any result.
            case R.id.emptySpace:
                closeActivity();
                break;
            case R.id.deleteWaterType:
                // Only the incoming id, or -1 when none was passed, is returned with the delete
                // flag. The caller decides what to remove.
                Intent deleteIntent = new Intent();
                deleteIntent.putExtra("id", getIntent().
                        getLongExtra("id",
                                -1));
                deleteIntent.putExtra("delete", true);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new MainActivity.DataChangedEvent());
                setResult(Activity.RESULT_OK, deleteIntent);
                closeActivity();
                break;
            case R.id.saveWaterType:
                // Saving needs a selected image. Without one, a toast asks for it and no result is
                // set.
                String image = adapter.getSelectedItem();
                if (!TextUtils.isEmpty(image)) {
                    boolean error = false;
                    float quantity = 0f;
                    String quantityString = customQuantityField.getText().
                            toString();

                    // A comma is read as the decimal separator, so "1,5" parses as 1.5.
                    if (!TextUtils.isEmpty(quantityString)) {
                        quantityString = quantityString.replace(",", ".");
                    }
                    try {
                        // The empty check runs first, so Float.valueOf never sees an empty string.
                        // A zero quantity, an unparseable one (caught below) or an empty
                        // percentage field counts as an error and keeps the screen open.
                        error = TextUtils.isEmpty(customQuantityField.getText()) ||
                                Float.valueOf(quantityString) == 0.0f || TextUtils.isEmpty
                                (percentField.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = true;
                    }
                    if (error) {
                        Toast.makeText(this, R.string.drink_choose_quantity, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }

                    quantity = Float.valueOf(quantityString);
                    float percentageWater = 1f;
                    try{
                        percentageWater = Float.parseFloat(percentField.getText().toString());
                    } catch (Exception e) {
                        // ignore
                    }
                    // Values above 100 are capped before becoming a fraction: "80" gives 0.8 and
                    // "150" gives 1.0.
                    percentageWater = Math.min(percentageWater, 100f);
                    percentageWater /= 100f;

                    Intent intent = new Intent();
                    intent.putExtra("image", image);
                    // The quantity is returned in millilitres, the reverse of the conversion used
                    // when the field was filled.
                    intent.putExtra("quantity_ml", PrefHelper.convertUnitToMl(this, quantity));
                    intent.putExtra("type", getIntent().
                            getStringExtra("type"));
                    intent.putExtra("id", getIntent().
                            getLongExtra("id",
                                    -1));
                    intent.putExtra("perc_water", percentageWater);
                    // Every saved entry is marked custom. Type and id pass through unchanged from
                    // the launching intent.
                    intent.putExtra("is_custom", true);
                    intent.putExtra("created",
                            calendar.getTime().getTime());
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new MainActivity.DataChangedEvent());
                    setResult(Activity.RESULT_OK, intent);
                    closeActivity();
                } else {
                    Toast.makeText(this, R.string.drink_choose_image, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Single exit point. The finish override below adds the zoom-out exit animation.
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }
}
