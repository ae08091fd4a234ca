/*
 * Shows a list of drink types, each row with an image, a volume line and an overflow popup menu,
 * and hands row taps and menu choices to two listeners set from outside. onCreateViewHolder stores
 * the parent's context, and onBindViewHolder then uses it for image loading, unit conversion and
 * the popup, so every bind comes after a create. The adapter keeps the caller's list reference
 * rather than a copy, so changes to that list show once the caller notifies the adapter.
 */
package app.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.List;

import app.listeners.OnItemClickListener;
import app.listeners.OnMenuItemClickListener;
import model.DrinkType;

public class CustomWaterTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set on each onCreateViewHolder from the parent, and null until the first view holder is
     * created.
     */
    private Context context;
    private List<DrinkType> items;
    private OnItemClickListener itemClickListener;
    private OnMenuItemClickListener menuClickListener;

    public CustomWaterTypeAdapter(List<DrinkType> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A position past the end of the list is not bound, and the row keeps whatever it showed
        // before.
        if (position >= items.size()) {
            return;
        }

        // The cast holds because onCreateViewHolder only creates this holder type.
        final CustomWaterTypeViewHolder viewHolder = (CustomWaterTypeViewHolder) holder;
        final DrinkType item = items.get(position);
        Glide.with(context).load(item.getImageResId(context)).into(viewHolder.image);

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners must be set before the user taps a row or a menu item. The row's
                // current position is read at the tap, as moves and removals don't rebind it.
                itemClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });

        // The stored volume is converted to the user's unit for display, and the line reads as the
        // formatted number, a space, then the unit label.
        float volumeInUnit = PrefHelper.convertToUnit(context, item.getVolume());
        String description = PrefHelper.formatFloat(volumeInUnit) + " " + PrefHelper.getVolumeUnit(context);
        // Only a drink whose water fraction is below 1 gets its percentage in brackets after the
        // volume. A fraction of exactly 1 shows the volume alone.
        if (item.getWaterPercent() < 1) {
            description += " (" + PrefHelper.formatPercentValue(item.getWaterPercent()) + ")";
        }
        viewHolder.descriptionText.setText(description);

        // A new popup menu is built on every bind and acts on this row's current position.
        final PopupMenu popupMenu = new PopupMenu(context, viewHolder.popupMenuIcon);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns the listener's answer, which tells the popup whether the click was
                // handled.
                return menuClickListener.onMenuItemClick(menuItem, viewHolder.getAdapterPosition());
            }
        });

        viewHolder.popupMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is captured here for the binds that follow.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_customize_water_type, parent, false);
        return new CustomWaterTypeViewHolder(view);
    }

    /**
     * Looks up the row's views once so that binding does no view searches. The whole row view
     * serves as the click target.
     */
    public class CustomWaterTypeViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView image;
        public TextView descriptionText;
        public ImageView popupMenuIcon;

        public CustomWaterTypeViewHolder(View v) {
            super(v);
            this.itemLayout = v;
            this.image = v.findViewById(R.id.img);
            this.descriptionText = v.findViewById(R.id.tvDescription);
            this.popupMenuIcon = v.findViewById(R.id.img_popup_menu);
        }
    }
}
