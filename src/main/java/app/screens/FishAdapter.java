/*
 * Lays out four caller-supplied extra views around a list of item names: position 0 is the header,
 * positions 1 to n are the items, then come the footer, the logo and the gray text. Only item
 * cells are inflated and bound; the extra views are wrapped as they are. Two protected hooks,
 * getSelected and select, decide which item is highlighted and what a tap does, and
 * BackgroundAdapter overrides both. Lock state comes from the unlocked set given to setItems; it
 * starts empty, so every item shows faded until then.
 */
package app.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import drink.water.ChooseFishActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.HashSet;
import java.util.List;

/**
 * Grid of fish for ChooseFishActivity: the header first, then one cell per fish, then the footer,
 * the logo and the gray text. Locked fish are shown faded; a tap hands the fish to
 * ChooseFishActivity.selectFish, which refuses locked ones.
 */
public class FishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType maps positions to these types, and onCreateViewHolder chooses the holder
     * from them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_LOGO = 3;
    private static final int TYPE_GRAY_TEXT = 4;

    private View header;
    private View footer;
    private View logo;
    private View grayText;
    private List<String> items;
    /**
     * Names drawn at full opacity; setItems replaces the set by reference.
     */
    private HashSet<String> unlocked = new HashSet<>();

    public FishAdapter(View header, View footer, View logo, View grayText, List<String> items) {
        this.header = header;
        this.footer = footer;
        this.logo = logo;
        this.grayText = grayText;
        this.items = items;
    }

    public void setItems(List<String> items, HashSet<String> unlocked) {
        this.items = items;
        this.unlocked = unlocked;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        // Items take positions 1 to n: with 5 items the footer is at 6, the logo at 7 and the gray
        // text at 8.
        if (position <= items.size()) return TYPE_ITEM;
        if (position == items.size() + 1) return TYPE_FOOTER;
        if (position == items.size() + 2) return TYPE_LOGO;
        return TYPE_GRAY_TEXT;
    }

    @Override
    public int getItemCount() {
        // Four extra rows: header, footer, logo and gray text.
        return items.size() + 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The supplied extra views are wrapped directly instead of being inflated.
        if (viewType == TYPE_HEADER) return new ExtraViewHolder(header);
        if (viewType == TYPE_FOOTER) return new ExtraViewHolder(footer);
        if (viewType == TYPE_LOGO) return new ExtraViewHolder(logo);
        if (viewType == TYPE_GRAY_TEXT) return new ExtraViewHolder(grayText);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fish, parent, false);
        return new FishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Extra rows keep their supplied content, so only item cells are bound.
        if (!(holder instanceof FishViewHolder)) return;

        final Context context = holder.itemView.getContext();
        // Shifted by one to skip the header row.
        final String fish = items.get(position - 1);
        ImageView image = ((FishViewHolder) holder).image;
        image.setImageResource(PrefHelper.getDrawableId(context, fish));
        // Locked items are only faded and still take taps; the select hook decides what happens.
        image.setAlpha(unlocked.contains(fish) ? 1f : 0.3f);

        // The selection is read on every bind, so a change shows after the next notify.
        if (fish.equals(getSelected(context))) {
            image.setBackgroundResource(R.color.colorPrimary);
        } else {
            image.setBackgroundResource(R.color.colorWaterItemBg);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(context, fish);
            }
        });
    }

    protected String getSelected(Context context) {
        return PrefHelper.getSelectedCharacter(context);
    }

    /**
     * The default hook casts the context, which ties this class to ChooseFishActivity unless a
     * subclass overrides it.
     */
    protected void select(Context context, String fish) {
        ((ChooseFishActivity) context).selectFish(fish);
    }

    static class FishViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        FishViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgView);
        }
    }

    static class ExtraViewHolder extends RecyclerView.ViewHolder {
        ExtraViewHolder(View itemView) {
            super(itemView);
        }
    }
}
