/*
 * Binds a caller-owned list of DrinkType to rows and adds one extra row at the end that runs the
 * listener set by setOnAddClickListener. Each drink row shows its quantity converted from
 * millilitres to the user's unit through PrefHelper, plus its water share. A tap calls
 * AddWaterActivity.saveAndFinish, so the adapter must be used inside that activity. Changes to the
 * list show only after refresh.
 */
package app.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drink.water.AddWaterActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;
import model.DrinkType;

import java.util.List;

/**
 * The drinks AddWaterActivity offers, one row each with its image and amount in the user's unit,
 * followed by a "+" row for a new drink. A tap on a drink saves it.
 */
public class DrinkSizeAdapter extends RecyclerView.Adapter<DrinkSizeAdapter.DrinkSizeViewHolder> {
    /**
     * Shared with the caller, not copied, so the caller's changes show once refresh is called.
     */
    private List<DrinkType> drinks;
    /**
     * May be null, in which case the add row has no click listener.
     */
    private View.OnClickListener addClickListener;

    /**
     * The adapter shows this list itself, so the caller refills it and calls refresh().
     */
    public DrinkSizeAdapter(List<DrinkType> drinks) {
        this.drinks = drinks;
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        this.addClickListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The last row is the "+" row.
        return drinks.size() + 1;
    }

    @Override
    public DrinkSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_drink_size, parent, false);
        return new DrinkSizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DrinkSizeViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // The index one past the last drink is the add row: with 3 drinks it is position 3.
        if (position == drinks.size()) {
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.descriptionText.setText("");
            // Every field is set because the holder may be recycled from a drink row, which would
            // otherwise keep its old listener.
            holder.itemView.setOnClickListener(addClickListener);
            return;
        }

        final DrinkType drink = drinks.get(position);
        holder.image.setImageResource(drink.getImageResId(context));
        // The quantity is stored in ml, converted to the user's unit, formatted, and followed by
        // the unit label.
        String text = PrefHelper.formatFloat(PrefHelper.convertToUnit(context, drink.getQuantity()))
                + " " + PrefHelper.getVolumeUnit(context);
        // The water share shows only for drinks that are not pure water.
        if (drink.getPercWater() < 1) {
            text += " (" + PrefHelper.formatPercentValue(drink.getPercWater()) + ")";
        }
        holder.descriptionText.setText(text);
        // A new listener on each bind captures this row's drink; the context cast ties the adapter
        // to AddWaterActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddWaterActivity) context).saveAndFinish(drink);
            }
        });
    }

    public static class DrinkSizeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView descriptionText;

        public DrinkSizeViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.img);
            this.descriptionText = v.findViewById(R.id.tvDescription);
        }
    }
}
