/*
 * Feeds a RecyclerView with daily drink entries framed by a header row at position 0 and a footer
 * row after the last entry. Adapter position p therefore maps to history index p-1, and the footer
 * sits at history.size()+1. getItemViewType gives the footer typeAdd, position 0 typeHeader and
 * every entry typeItemAlt; onCreateViewHolder picks a view for each type, and onBindViewHolder
 * fills entry rows with the amount text, a day label and a capped progress percent. The Context
 * used while binding and on taps is captured in onCreateViewHolder, which RecyclerView calls
 * before any bind. Tapping an entry row opens DailyHistoryActivity for that entry's date.
 */
package app.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.CircleProgress;

import app.history.DailyHistoryEntry;
import drink.water.PrefHelper;
import drink.water.DailyHistoryActivity;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;

    String unitLabel;

    /**
     * The header row is this caller-supplied view itself; the adapter never inflates a header.
     */
    View headerView;
    View loadingView;
    View emptyView;
    View footerView;

    List<DailyHistoryEntry> history;

    /**
     * View-type codes, compared in onCreateViewHolder against the value getItemViewType returns.
     */
    private static int typeItem = 2;
    private static int typeItemAlt = 3;
    private static int typeAdd = 4;
    private static int typeHeader = 0;

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Also wraps the footer row. Its fields are only read for entry rows, because onBindViewHolder
     * returns early for the footer.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public CircleProgress progressView;
        public TextView dayLabel;
        public TextView countLabel;
        public View itemView;

        public ItemViewHolder(View view) {
            super(view);
            progressView = view.findViewById(R.id.drinkProgress);
            dayLabel = view.findViewById(R.id.dayNumberTV);
            countLabel = view.findViewById(R.id.consumedTV);

            itemView = view;
        }
    }

    /**
     * data must not be null: getItemCount calls history.size() without a check.
     */
    public HistoryAdapter(View headerView, View emptyView, View footerView, View loadingView, ArrayList<DailyHistoryEntry> data) {
        super();

        this.headerView = headerView;
        this.emptyView = emptyView;
        this.footerView = footerView;
        this.loadingView = loadingView;
        this.history = data;
    }

    private DailyHistoryEntry getItem(int position) {
        // Skips the header slot, so position 1 gives history.get(0). Position 0 would ask for
        // index -1 and throw, so callers rule out the header first.
        return history.get(position -1/*header*/ );
    }

    private boolean isFooter(int position)
    {
        int footerPosition = -1;
        // With 3 entries the header is at 0, the entries at 1 to 3 and the footer at 4. With null
        // history the value stays -1, which matches no position.
        if(history != null) footerPosition = history.size()+ 1;
        return footerPosition == position;
    }

    private boolean isHeader(int position)
    {
        return 0 == position;
    }



    public void setHistory( List<DailyHistoryEntry> data) {
        history = data;
        // Every row is rebound, because a new list can move the footer and change any entry row.
        notifyDataSetChanged();
    }

    public boolean isEnabledAt(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // One header plus one footer, so 3 entries give 5 rows.
        count += 2;  // header and footer

        count += history.size();

        return count;
    }

    @Override
    public int getItemViewType (int position) {
            if(isFooter(position)) return typeAdd;
            if(isHeader(position)) return typeHeader;

            DailyHistoryEntry entry = getItem(position);

            // All entry rows share one view type.
            return typeItemAlt;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // load the drink amount
        if(isHeader(position) || isFooter(position)) return;


        int drinkAmount;
        int goalAmount;

        int goalProgressPercent;

        DailyHistoryEntry entry = getItem(holder.getAdapterPosition());

        drinkAmount = entry.getConsumedAmount(context);
        goalAmount = entry.getGoalAmount();
        // For example, 1500 consumed against a goal of 2000 gives "1500 / 2000 " followed by the
        // unit from PrefHelper.getVolumeUnit.
        String drinkLabel = Integer.toString(drinkAmount) + " / " + Integer.toString(goalAmount) + " " + PrefHelper.getVolumeUnit(context);


        ItemViewHolder drinkHolder = (ItemViewHolder)holder;
        drinkHolder.countLabel.setText(drinkLabel);

        Calendar cal = Calendar.getInstance();
        cal.setTime(entry.date);
        // The full day name in the device locale is appended after the relative date text.
        String dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String dayLabel = PrefHelper.formatRelativeDate(context, cal) + ", " + dayOfWeek;
        drinkHolder.dayLabel.setText(dayLabel);

        // For example, 1500/2000 gives 75, and 2500/2000 gives 125, which is capped to 100. A goal
        // of 0 makes the float division Infinity (rounded to Integer.MAX_VALUE, then capped to
        // 100) or NaN for 0/0 (rounded to 0).
        goalProgressPercent = Math.round((float)drinkAmount / (float)goalAmount * 100);
        if(goalProgressPercent > 100) {
            goalProgressPercent = 100;
        }

        drinkHolder.progressView.setProgress(goalProgressPercent);


    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        View v = null;

        // Cache unit string
        context = parent.getContext();
        this.unitLabel = PrefHelper.getVolumeUnit(context);

        if(viewType == typeAdd) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_daily_history_add, parent, false);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return new ItemViewHolder(item);
        }

        // History entries

        if(viewType == typeHeader) {
            return new HeaderViewHolder(headerView);
        }

        // Both entry view types inflate the same list_item_history layout.
        if (viewType == typeItem) {
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_history, parent, false);

        } else if (viewType == typeItemAlt){

            // create a new view
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_history, parent, false);
        }

        final ItemViewHolder holder = new ItemViewHolder(v);

        if(v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (history != null) {

                        // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed
                        // or updates are pending. The check below ignores taps in that state.
                        int adapterPosition = holder.getAdapterPosition();

                        if (adapterPosition >= 0) {

                            DailyHistoryEntry entry = getItem(adapterPosition);

                            long timestamp = entry.date.getTime();
                            // Passes the entry's date as epoch milliseconds to
                            // DailyHistoryActivity.
                            DailyHistoryActivity.start(context, timestamp);
                        }
                    }

                }
            });
        }

        return holder;

    }

}
