/*
 * Shows an alert dialog for creating or editing a drink: a grid of drink icons, a quantity field
 * in the user's volume unit and a water-percent field. The show methods build the fragment with
 * the name lists; allDrinkNames holds the custom names followed by the default names, and
 * selectedIndex points into that list. The grid's selection listener keeps selectedIndex current.
 * The Save button is rewired in the show listener, so the dialog closes only after isInputInvalid
 * passes, and then the raw texts and the chosen icon name go to the listener. onAttach replaces
 * that listener with the host activity, and onDismiss reports every close to it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;
import model.DrinkType;
import app.screens.WaterTypeGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomDrinkDialog extends DialogFragment {

    /**
     * True when built by showNewDrink; then drinkEntry stays null and the fields start with an
     * empty quantity and 100 percent.
     */
    private boolean isNewDrink;
    private DrinkType drinkEntry;

    /**
     * Holds custom names first, then default names, so with 3 custom names index 3 is the first
     * default name. Both selectedIndex and the save handler index this list.
     */
    private List<String> allDrinkNames = new ArrayList<String>();
    private List<String> customNames;
    private List<String> defaultNames;
    private WaterTypeGridAdapter adapter;
    private int selectedIndex;

    public interface CustomDrinkListener {
        void onDrinkSaved(Editable quantityText, Editable percentText, String drinkName);

        void onDialogDismissed();
    }

    private CustomDrinkListener listener;
    private Context context;

    /**
     * This constructor leaves context, name lists and listener unset. The show methods use the
     * private constructors instead; the system uses this one to restore the dialog after the
     * process ended, and onCreate then closes it. onAttach sets the context.
     */
    public CustomDrinkDialog() { }

    private CustomDrinkDialog(Context context, List<String> customNames, List<String> defaultNames, CustomDrinkListener listener) {
        this.context = context;
        this.isNewDrink = true;
        this.customNames = customNames;
        this.defaultNames = defaultNames;
        allDrinkNames.addAll(customNames);
        allDrinkNames.addAll(defaultNames);
        this.listener = listener;
        // -1 means no icon is chosen yet; isInputInvalid refuses to save in that state.
        this.selectedIndex = -1;
    }

    private CustomDrinkDialog(Context context, DrinkType drinkEntry, List<String> customNames, List<String> defaultNames, CustomDrinkListener listener) {
        this.context = context;
        this.drinkEntry = drinkEntry;
        this.isNewDrink = false;
        this.customNames = customNames;
        this.defaultNames = defaultNames;
        allDrinkNames.addAll(customNames);
        allDrinkNames.addAll(defaultNames);
        this.listener = listener;
        // A name in neither list gives -1, so an edited drink whose icon is gone needs a new icon
        // before it can be saved. A name in both lists resolves to its position in the custom
        // list.
        this.selectedIndex = allDrinkNames.indexOf(drinkEntry.getName());
    }

    /**
     * Returns true, after showing one toast, when the input must not be saved. The quantity is
     * checked before the icon, so only the first problem is reported.
     */
    private boolean isInputInvalid(Editable quantityText, Editable percentText, int selectedIndex) {
        boolean isInputEmpty = true;

        try {
            // A quantity that does not parse, such as "1,5" or ".", throws and is treated as
            // empty, and "0" or "0.00" parse to 0 and fail too. The percent is only checked for
            // emptiness here; values above 100 are handled by the filter in setupPercentField.
            if (!(TextUtils.isEmpty(quantityText) || Float.valueOf(quantityText.toString()) == 0 || TextUtils.isEmpty(percentText))) {
                isInputEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInputEmpty = true;
        }


        if (isInputEmpty) {
            Toast.makeText(MainApplication.getInstance(), R.string.drink_choose_quantity, Toast.LENGTH_SHORT).show();
            return true;
        }

        if (selectedIndex == -1) {
            Toast.makeText(MainApplication.getAppContext(), R.string.drink_choose_image, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    private View createContentView() {

        //inflate layout
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customize_drink, null);

        //set up the ui
        setupDrinkGrid(v);
        setupQuantityField(v);
        setupPercentField(v);

        //set the unit text
        ((TextView) v.findViewById(R.id.goalUnitTV)).setText(PrefHelper.getVolumeUnit(context));

        //set the label
        String label = "% " + getString(R.string.water);
        ((TextView) v.findViewById(R.id.customWaterLabelTV)).setText(label);


        return v;
    }

    private void setupQuantityField(View v) {
        EditText quantityET = v.findViewById(R.id.customQuantityET);

        //set up a decimal or regular numeric input depending on the selected measurement type
        int type = PrefHelper.getGoalUnit(context);
        // Only goal unit 2 accepts a decimal point; every other unit allows whole numbers only.
        if (type == 2) {
            quantityET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantityET.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            quantityET.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantityET.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        //convert quantity to user's unit
        if (!isNewDrink && drinkEntry != null) {
            float quantity = drinkEntry.getAmount();
            // The stored amount is converted into the user's unit before display, matching the
            // unit label set in createContentView.
            quantity = PrefHelper.convertToUnit(context, quantity);
            quantityET.setText(PrefHelper.formatFloat(quantity));
        }

    }

    private void setupPercentField(View v) {
        final EditText percentET = v.findViewById(R.id.customWaterPercET);

        if (!isNewDrink && drinkEntry != null) {
            // The stored percent is a fraction that is scaled and truncated, so 0.755 is shown as
            // 75, not 76.
            percentET.setText(Integer.toString((int) (drinkEntry.getPercent() * 100)));
        } else {
            percentET.setText("100");
        }

        // The filter is installed after the initial text, so the prefilled value is never checked
        // by it.
        percentET.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {


                try {

                    Button saveBtn = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

                    // Builds the text as it will be after this edit by putting source in place of
                    // dest from dstart to dend. With "10" in the field and "5" typed at the end,
                    // this gives 105.
                    int input = Integer.parseInt(dest.toString().substring(0, dstart) +
                            source + dest.toString().substring(dend));

                    // Above 100 the field turns red and Save is disabled; an edit back to 100 or
                    // less restores the tint and re-enables Save.
                    if (input > 100) {
                        percentET.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                        saveBtn.setEnabled(false);
                        Toast.makeText(MainApplication.getAppContext(), "100 " + getString(R.string.drink_one_hundred_is_max), Toast.LENGTH_LONG).show();
                    } else {
                        percentET.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.edit_bg_tint)));
                        saveBtn.setEnabled(true);
                    }

                } catch (Exception nfe) {
                }

                // Returning null accepts the edit as typed, because the filter only flags values
                // and never rejects characters. When the new text does not parse, for example
                // after the field is cleared, the exception is ignored and the tint and button
                // keep their last state.
                return null;
            }

        }});
    }

    /**
     * The adapter gets the starting index, so an edited drink shows its icon as chosen, while -1
     * leaves none chosen.
     */
    private void setupDrinkGrid(View v) {
        //set up the drink image gridview
        adapter = new WaterTypeGridAdapter(context, customNames, defaultNames, selectedIndex, Glide.with(this));
        adapter.setOnItemSelectedListener(new WaterTypeGridAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // This is the only place selectedIndex changes after construction, and the save
                // handler reads the value set here.
                selectedIndex = index;
            }
        });

        //set up the gridview
        GridView gridView = v.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setSelection(selectedIndex);
    }

    /**
     * Opens the dialog for a new drink with no icon chosen and a percent of 100.
     */
    public static void showNewDrink(AppCompatActivity activity, List<String> customNames, List<String> defaultNames, CustomDrinkListener listener) {
        PrefHelper.showDialogFragment(activity, new CustomDrinkDialog(activity, customNames, defaultNames, listener));
    }

    /**
     * Opens the dialog prefilled from drink; its name must be in one of the lists for its icon to
     * start out selected.
     */
    public static void showEditDrink(AppCompatActivity activity, DrinkType drink, List<String> customNames, List<String> defaultNames, CustomDrinkListener listener) {
        PrefHelper.showDialogFragment(activity, new CustomDrinkDialog(activity, drink, customNames, defaultNames, listener));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained dialog builds its next window on the activity it is now attached to.
        this.context = context;
        try {
            // The host activity must implement CustomDrinkListener. It replaces any listener given
            // to the show methods, so callbacks go to the activity the fragment is currently
            // attached to.
            listener = (CustomDrinkListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the lists, drinkEntry and the chosen icon across
        // configuration changes, since none of them is stored in a Bundle.
        setRetainInstance(true);
        // Restored without the show methods' drink and lists, there is nothing to edit.
        if (customNames == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The builder uses the context of the activity the dialog is attached to.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyLightAlertDialogStyle);
        // Save gets a null listener here and its real handler in the show listener, so a tap with
        // invalid input leaves the dialog open instead of the builder closing it.
        AlertDialog alertDialog = builder.setTitle(R.string.drink_adapt_drink_type)
                .setView(createContentView())
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(final DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Editable quantityEditable = ((EditText) getDialog().findViewById(R.id.customQuantityET)).getText();
                        Editable percentEditable = ((EditText) getDialog().findViewById(R.id.customWaterPercET)).getText();

                        if (!isInputInvalid(quantityEditable, percentEditable, selectedIndex)) {
                            // selectedIndex was checked against -1 just above, so it indexes
                            // allDrinkNames. The listener receives the name, not the index.
                            String iconName = allDrinkNames.get(CustomDrinkDialog.this.selectedIndex);

                            // The Editables are passed unparsed, so the listener has to parse
                            // quantity and percent itself.
                            listener.onDrinkSaved(quantityEditable, percentEditable, iconName);


                            dismiss();
                        }
                    }
                });
            }

        });

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including after a save, so a save reports onDrinkSaved and then
        // onDialogDismissed.
        this.listener.onDialogDismissed();
    }

    @Override
    public void onResume() {
        super.onResume();

        //notify the adapter that data has changed
        this.adapter.notifyDataSetChanged();
    }

}
