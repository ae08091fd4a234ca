/*
 * Shows a list of drink type images, regular types first and then pro types, and tracks one
 * selected position drawn with the primary color behind its image. Tapping a pro type without a
 * subscription opens the sales screen instead of selecting it. Any other tap moves the selection
 * and redraws all rows. Callers read the choice through getSelectedItem.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import drink.water.SalesActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.List;

public class WaterTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> items = new ArrayList<>();
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    private List<String> proItems;
    private List<String> regularItems;

    /**
     * Positions 0 to regularItems.size() - 1 are regular types and the rest are pro types, in the
     * order given.
     */
    public WaterTypeAdapter(List<String> regularItems, List<String> proItems) {
        this.regularItems = regularItems;
        this.proItems = proItems;
        items.addAll(regularItems);
        items.addAll(proItems);
    }

    public String getSelectedItem() {
        // An out-of-range position, including -1, yields null.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            return items.get(selectedPosition);
        }
        return null;
    }

    /**
     * Rows are not redrawn here. The new highlight shows once rows are bound again.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WaterTypeViewHolder viewHolder = (WaterTypeViewHolder) holder;

        if (this.selectedPosition == position) {
            viewHolder.image.setBackgroundResource(R.color.colorPrimary);
        } else {
            viewHolder.image.setBackgroundResource(R.color.colorWaterItemBg);
        }

        String type = items.get(position);
        // Each entry is resolved to a drawable id by PrefHelper and loaded through Glide.
        int drawableId = PrefHelper.getDrawableIdFromPath(context, type);
        Glide.with(context).load(drawableId).into(viewHolder.image);

        // Pro status is found by value, so an entry present in both lists counts as pro at every
        // position where it appears.
        boolean isPro = proItems.contains(items.get(position));

        // Pro entries show a red icon before subscribing and a blue one after. Regular entries
        // hide the icon so a recycled row doesn't keep it.
        if (isPro && !PrefHelper.isProSubscribed(context)) {
            viewHolder.proIcon.setImageResource(R.drawable.ic_red_pro_icon);
            viewHolder.proIcon.setVisibility(View.VISIBLE);
        } else if (isPro && PrefHelper.isProSubscribed(context)) {
            viewHolder.proIcon.setImageResource(R.drawable.ic_blue_pro_icon);
            viewHolder.proIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.proIcon.setVisibility(View.GONE);
        }

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind. The full redraw after each selection rebinds
                // every row with current positions.
                if (proItems.contains(items.get(position)) && !PrefHelper.isProSubscribed(context)) {
                    Intent intent = new Intent(context, SalesActivity.class);
                    context.startActivity(intent);
                } else {
                    selectedPosition = position;
                    // Redrawing every row clears the old highlight and draws the new one.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is captured here for the binds that follow creation.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_edit_water_type, parent, false);
        return new WaterTypeViewHolder(view);
    }

    public class WaterTypeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View waterImageLayout;
        public ImageView proIcon;

        public WaterTypeViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.imgView);
            this.waterImageLayout = v.findViewById(R.id.waterImageLyt);
            this.proIcon = v.findViewById(R.id.icon_pro_iv);
        }
    }
}
