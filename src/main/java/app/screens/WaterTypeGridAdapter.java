/*
 * Supplies drink type images to an AdapterView, regular types first and then pro types, and keeps
 * one selected position drawn with the primary color. A tap on a pro type without a subscription
 * opens the sales screen. Any other tap selects the item, tells the registered listener its
 * position and redraws the grid. Images load through the RequestManager the caller passes in.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

import drink.water.SalesActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.List;

public class WaterTypeGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();
    private int selectedPosition = -1;

    private List<String> proItems;
    private List<String> regularItems;

    private RequestManager requestManager;

    /**
     * selectedIndex is used directly as the selected position, so it must index into regularItems
     * followed by proItems. null leaves nothing selected.
     */
    public WaterTypeGridAdapter(Context context, List<String> regularItems, List<String> proItems, Integer selectedIndex, RequestManager requestManager) {
        this.context = context;
        items.addAll(regularItems);
        items.addAll(proItems);

        this.regularItems = regularItems;
        this.proItems = proItems;
        if (selectedIndex != null) {
            selectedPosition = selectedIndex;
        }

        this.requestManager = requestManager;
    }

    /**
     * Must be set before the user taps a selectable item, since the tap calls it directly.
     */
    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Items aren't exposed by object or id: getItem returns null for every position and
        // getItemId returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and only a new cell is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_edit_water_type, null);
        }

        ImageView image = convertView.findViewById(R.id.imgView);
        String imageName = items.get(position);
        // The name is resolved to a drawable id and loaded with the caller's RequestManager.
        int drawableId = PrefHelper.getDrawableId(context, imageName);
        requestManager.load(drawableId).into(image);


        if (this.selectedPosition == position) {
            image.setBackgroundResource(R.color.colorPrimary);
        } else {
            image.setBackgroundResource(R.color.colorWaterItemBg);
        }

        // Pro status is found by value in the pro list, so a name present in both lists counts as
        // pro.
        boolean isPro = proItems.contains(items.get(position));
        ImageView proIcon = convertView.findViewById(R.id.icon_pro_iv);
        // The pro badge is updated only when the layout contains one.
        if (proIcon != null) {
            if (isPro && !PrefHelper.isProSubscribed(context)) {
                proIcon.setImageResource(R.drawable.ic_red_pro_icon);
                proIcon.setVisibility(View.VISIBLE);
            } else if (isPro && PrefHelper.isProSubscribed(context)) {
                proIcon.setImageResource(R.drawable.ic_blue_pro_icon);
                proIcon.setVisibility(View.VISIBLE);
            } else {
                proIcon.setVisibility(View.GONE);
            }
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured in this getView call. notifyDataSetChanged makes the
                // grid call getView again, so redrawn cells get new listeners.
                if (proItems.contains(items.get(position)) && !PrefHelper.isProSubscribed(context)) {
                    Intent intent = new Intent(context, SalesActivity.class);
                    context.startActivity(intent);
                } else {
                    selectedPosition = position;
                    // The listener hears of the choice before the grid redraws.
                    listener.onItemSelected(position);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }
}
