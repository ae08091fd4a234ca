/*
 * Shows fish names as a grid in which the allowed set decides opacity and whether a tap counts,
 * and the selected set decides the highlight. updateData replaces all three by reference, and
 * selectAll and resetSelection change the selection in bulk. A tap on an allowed fish first checks
 * the pro subscription and opens SalesActivity for users without one. Otherwise it toggles the
 * fish and calls the ChangeListener. getSelected returns the live set, not a copy.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import drink.water.reminder.aquarium.R;

import java.util.HashSet;
import java.util.List;

/**
 * Grid of the other fish for ChooseOtherFishActivity. A tap on an available fish adds it to or
 * takes it out of the selection, which pro users only may change; locked fish are shown faded and
 * cannot be selected.
 */
public class FishAdapter extends RecyclerView.Adapter<FishAdapter.ViewHolder> {

    public interface ChangeListener {
        void onSelectionChanged();
    }

    private List<String> items;
    /**
     * Both sets start empty, so until updateData nothing is allowed or selected.
     */
    private HashSet<String> allowed = new HashSet<>();
    private HashSet<String> selected = new HashSet<>();
    private ChangeListener listener;

    public FishAdapter(List<String> items, ChangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateData(List<String> items, HashSet<String> allowed, HashSet<String> selected) {
        this.items = items;
        this.allowed = allowed;
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Live reference: callers see later toggles, and their own changes affect the grid.
     */
    public HashSet<String> getSelected() {
        return selected;
    }

    /**
     * Every available fish is selected, the main fish included.
     */
    public void selectAll() {
        // A new set, so a set obtained earlier from getSelected no longer follows the selection.
        selected = new HashSet<>(allowed);
        notifyDataSetChanged();
    }

    /**
     * Unselects the fish in the list; the main fish, which the list leaves out, keeps its state.
     */
    public void resetSelection() {
        // Changes the current set in place, unlike selectAll.
        selected.removeAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fish, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final String fish = items.get(position);
        holder.image.setImageResource(PrefHelper.getDrawableId(context, fish));
        holder.image.setAlpha(allowed.contains(fish) ? 1f : 0.3f);

        if (selected.contains(fish)) {
            holder.image.setBackgroundResource(R.color.colorPrimary);
        } else {
            holder.image.setBackgroundResource(R.color.colorWaterItemBg);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked fish ignore taps entirely.
                if (!allowed.contains(fish)) {
                    return;
                }
                if (!PrefHelper.isProSubscribed(context)) {
                    // Users without pro are sent to the sales screen, and the selection stays as
                    // it was.
                    context.startActivity(new Intent(context, SalesActivity.class));
                    return;
                }
                if (selected.contains(fish)) {
                    selected.remove(fish);
                } else {
                    selected.add(fish);
                }
                // Redraws every cell, then tells the listener.
                notifyDataSetChanged();
                listener.onSelectionChanged();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgView);
        }
    }
}
