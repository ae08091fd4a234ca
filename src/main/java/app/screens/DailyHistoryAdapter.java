/*
 * Lists one day's drink events, one row per event, plus one trailing row after the last event.
 * getItemCount reports the event count plus one, and isAddPosition picks out that last position.
 * getItemViewType and onBindViewHolder both use it to give the extra row its own layout and to
 * skip binding it. Event rows show the amount with the volume unit, the time, a water percentage
 * when it is not 1, and an icon found among the app's drawables by file name or else loaded from
 * the stored path. Tapping an event row passes its fields to the host activity's edit screen.
 */
package app.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import drink.water.DailyHistoryActivity;
import drink.water.PrefHelper;
import drink.water.data_greendao.DrinkEvent;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyHistoryAdapter extends RecyclerView.Adapter<DailyHistoryAdapter.HistoryViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static int TYPE_SMALL = 2;
    private static int TYPE_SMALL_ALT = 3;
    private static int TYPE_ADD = 4;
    View headerView;
    View footerView;
    View emptyView;
    View loadingView;
    List<DrinkEvent> items;
    /**
     * Context and unitLabel are both set in onCreateViewHolder, which runs before any bind reads
     * them.
     */
    private Context context;
    String unitLabel;

    public DailyHistoryAdapter(View headerView, View footerView, View emptyView, View loadingView, ArrayList<DrinkEvent> items) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.items = items;
    }

    private DrinkEvent getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Turns a stored image path into a drawable id by its bare file name, so a path ending in
     * /tea.png looks up a drawable named tea in the app package. It returns 0 when no drawable
     * matches or the path can't be parsed. A null path, or one with no dot, makes substring throw,
     * and the catch returns 0.
     */
    private int getIconResId(String imageUrl) {
        try {
            String fileNameExtracted = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
            fileNameExtracted = fileNameExtracted.substring(0, fileNameExtracted.lastIndexOf('.'));
            int resId = context.getResources().getIdentifier(fileNameExtracted, "drawable", PrefHelper.getAppPackageName(context));
            if (resId != 0) {
                return resId;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    private boolean isAddPosition(int position) {
        // Positions 0 to size - 1 hold events and position size holds the extra row, so with 3
        // events it is position 3. A null list matches no position.
        return this.items != null && ((this.items.size() + 1) - 1) == position;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // The extra row takes no event data.
        if (isAddPosition(position)) return;
        final DrinkEvent drinkEvent = getItem(holder.getAdapterPosition());
        String title = drinkEvent.formatQuantity(context) + " " + unitLabel;
        // The percentage shows whenever the fraction differs from exactly 1, above or below.
        // Otherwise it is hidden, so a recycled row doesn't keep a stale value.
        if (drinkEvent.getPercWater() > 1 || drinkEvent.getPercWater() < 1) {
            holder.waterPercent.setVisibility(View.VISIBLE);
            holder.waterPercent.setText(PrefHelper.formatPercentValue(drinkEvent.getPercWater()));
        } else {
            holder.waterPercent.setVisibility(View.GONE);
        }
        holder.categoryTitle.setText(title);
        // Only the hour and minute of the event's creation time are shown, formatted by
        // PrefHelper.
        Calendar date = Calendar.getInstance();
        date.setTime(drinkEvent.getCreated());
        holder.timeText.setText(PrefHelper.formatTime(context, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)));

        // A drawable id found from the file name is used first. Failing that, a non-empty path
        // goes to Glide as it is, and a null or empty path clears the image.
        int iconResId = getIconResId(drinkEvent.getImageUrl());
        if (iconResId != 0) {
            Glide.with(context).load(iconResId).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The loading overlay is hidden only once an image arrives and stays visible
                    // on failure. Returning false lets Glide still place the image into the view.
                    holder.loadingLayout.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.categoryImage);
        } else if (!TextUtils.isEmpty(drinkEvent.getImageUrl())) {
            Glide.with(context).load(drinkEvent.getImageUrl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingLayout.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.categoryImage);
        } else {
            // Clears any image left over from a recycled row, and any load still pending for it.
            Glide.with(context).clear(holder.categoryImage);
            holder.categoryImage.setImageResource(0);
        }
    }

    /**
     * Swaps in a new list and redraws every row. The list must not be null, since getItemCount
     * calls size on it.
     */
    public void setItems(List<DrinkEvent> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        if (isAddPosition(position)) {
            return false;
        }
        getItem(position);
        return false;
    }

    @Override
    // Create new views (invoked by the layout manager)
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each created holder captures the parent context and reads the unit label again. Binds
        // use the label from the most recent create.
        this.unitLabel = PrefHelper.getVolumeUnit(context = parent.getContext());
        if (viewType == TYPE_ADD) {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_history_add, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(inflatedView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return holder;
        }

        View inflatedView = null;
        // Both event view types inflate the same small layout.
        if (viewType == TYPE_SMALL) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_history_small, parent, false);
        } else if (viewType == TYPE_SMALL_ALT) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_history_small, parent, false);
        }
        final HistoryViewHolder holder = new HistoryViewHolder(inflatedView);
        if (inflatedView != null) {
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items == null) return;
                    // A negative position means the row is no longer in the adapter, for example
                    // after a data change, so the tap is ignored.
                    if (holder.getAdapterPosition() < 0) return;
                    // The event is looked up at tap time. Its id, image path, quantities, water
                    // fraction and creation time go to the edit screen. context must be a
                    // DailyHistoryActivity, or the cast throws.
                    DrinkEvent drinkEvent = getItem(holder.getAdapterPosition());
                    ((DailyHistoryActivity) context).openEditEvent(context, drinkEvent.getId(), drinkEvent.getImageUrl(), drinkEvent.getQuantityMl(), drinkEvent.getRawQuantityMl(), drinkEvent.getPercWater(), drinkEvent.getCreated());
                }
            });
        }
        return holder;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Adds one row for the trailing entry, so an empty list still yields one row.
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) return TYPE_ADD;
        getItem(position);
        return TYPE_SMALL_ALT;
    }

    // Provide a reference to the type of views you're using
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once per holder and reused on every bind.
         */
        public ImageView categoryImage;
        public ImageView actionIcon;
        public TextView categoryTitle;
        public TextView timeText;
        public TextView waterPercent;
        public LinearLayout loadingLayout;

        public HistoryViewHolder(View v) {
            super(v);
            categoryImage = v.findViewById(R.id.categoryImg);
            actionIcon = v.findViewById(R.id.actionIV);
            categoryTitle = v.findViewById(R.id.categoryTitleTxt);
            timeText = v.findViewById(R.id.timeTV);
            waterPercent = v.findViewById(R.id.waterPerc);
            loadingLayout = v.findViewById(R.id.loadingImageLyt);
        }
    }
}
