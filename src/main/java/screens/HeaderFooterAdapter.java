/*
 * Adapts a list of weight events to a RecyclerView, with four fixed views around them. The view
 * type comes from the position alone, so getItemCount, getItemViewType and getItem must agree on
 * one layout: two views before the events and two after. The fixed views are used as given, and
 * only event rows are inflated. A row's click listener looks up its event when the click happens.
 */
package screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drink.water.OnboardingActivity;
import drink.water.PrefHelper;
import drink.water.data_greendao.WeightEvent;
import drink.water.reminder.aquarium.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The weight list: the hero view (chart and figures) at position 0, a header view at 1, one row
 * per weight event, then two footer views. A row opens the weight editor for its day.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; each of the four fixed types maps to one supplied view.
     */
    private static int TYPE_HERO = 0;
    private static int TYPE_HEADER = 1;
    private static int TYPE_ITEM = 2;
    private static int TYPE_FOOTER1 = 3;
    private static int TYPE_FOOTER2 = 4;

    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is made.
     * Binding relies on it, and RecyclerView always creates a holder before it binds one.
     */
    private Context context;
    View heroView;
    View headerView;
    View footer1View;
    View footer2View;
    /**
     * Not copied: the list the caller passes is the one shown.
     */
    List<WeightEvent> items;

    public HeaderFooterAdapter(View heroView, View headerView, View footer1View, View footer2View, List<WeightEvent> items) {
        this.heroView = heroView;
        this.headerView = headerView;
        this.footer1View = footer1View;
        this.footer2View = footer2View;
        this.items = items;
    }

    public void setItems(List<WeightEvent> items) {
        this.items = items;
        // Redraws everything, since any change in length moves the footer positions.
        notifyDataSetChanged();
    }

    /**
     * Every position takes one column.
     */
    public int getColumnCount(int position) {
        return 1;
    }

    /**
     * Valid only for positions 2 to items.size() + 1: with three events, positions 2, 3 and 4 give
     * events 0, 1 and 2.
     */
    private WeightEvent getItem(int position) {
        // Two views come before the first event.
        return items.get(position - 2);
    }

    @Override
    public int getItemCount() {
        // The four fixed views plus the events: three events give 7 positions, and an empty list
        // gives 4, so the hero, header and footers always show.
        return items.size() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HERO;
        if (position == 1) return TYPE_HEADER;
        // With three events, footer 1 is at 5 and footer 2 at 6.
        if (position == items.size() + 2) return TYPE_FOOTER1;
        if (position == items.size() + 3) return TYPE_FOOTER2;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set again on each call; every holder uses this one context.
        context = parent.getContext();
        if (viewType == TYPE_HERO) return new FixedViewHolder(heroView);
        if (viewType == TYPE_HEADER) return new FixedViewHolder(headerView);
        if (viewType == TYPE_FOOTER1) return new FixedViewHolder(footer1View);
        if (viewType == TYPE_FOOTER2) return new FixedViewHolder(footer2View);

        View v = LayoutInflater.from(context).inflate(R.layout.list_item_weight, parent, false);
        final WeightViewHolder holder = new WeightViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, not when the holder is made, so the event matches the row's
                // current position. NO_POSITION (-1), given while a row is being removed, ends the
                // click early.
                int position = holder.getAdapterPosition();
                if (position < 0) return;
                WeightEvent weightEvent = getItem(position);
                // The day is fixed; the editor can change or delete that day's weight.
                OnboardingActivity.startWithExtras(context, true, weightEvent.getCreatedCalendar(), weightEvent.getId(), false, true);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed views carry their own content and need no binding.
        if (!(holder instanceof WeightViewHolder)) return;
        WeightEvent weightEvent = getItem(position);
        WeightViewHolder weightHolder = (WeightViewHolder) holder;

        Calendar cal = weightEvent.getCreatedCalendar();
        String dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // The relative date text, a comma, then the full weekday name in the device's language.
        weightHolder.dateText.setText(PrefHelper.formatRelativeDate(context, cal) + ", " + dayOfWeek);
        // The weight converted to the chosen unit, then that unit's name.
        weightHolder.weightText.setText(PrefHelper.formatFloat(weightEvent.getWeightKgForUnit(context)) + " " + PrefHelper.getWeightUnitName(context));
    }

    class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }

    class WeightViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView weightText;

        WeightViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.weightDateTV);
            weightText = view.findViewById(R.id.weightTV);
        }
    }
}
