/*
 * Lists sound names for a ListView. The regular names come first, followed by the pro names, all
 * in one internal list. Each row shows its name and an icon: red for pro sounds without a
 * subscription, white for pro sounds with one, and hidden for the rest. getItem returns null and
 * getItemId returns 0, so rows are told apart only by position.
 */
package app.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.List;

public class SoundListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items =new ArrayList<>();
    private List<String> proSounds;

    public SoundListAdapter(Context context, List<String> items, List<String> proSounds) {
        this.context = context;
        this.proSounds = proSounds;
        // Pro names are appended after the regular ones. With 3 regular and 2 pro names, positions
        // 3 and 4 are the pro rows.
        this.items.addAll(items);
        this.items.addAll(proSounds);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, with no parent and ignoring convertView.
        View view =  inflater.inflate(R.layout.list_item_sounds,null);

        TextView titleTv = view.findViewById(R.id.title_tv);
        if (titleTv!=null){
            titleTv.setText(items.get(position));
        }

        // Pro status is decided by name, so a regular name equal to a pro name would also get the
        // pro icon.
        boolean isPro = proSounds.contains(items.get(position));
        ImageView iconPro = view.findViewById(R.id.icon_pro_iv);
        if (iconPro!=null){
            // Subscription status is read again for each row.
            if (isPro && !PrefHelper.isProSubscribed(context))
                iconPro.setImageResource(R.drawable.ic_red_pro_icon);
            else if (isPro && PrefHelper.isProSubscribed(context))
                iconPro.setImageResource(R.drawable.ic_white_pro_icon);
            else
                iconPro.setVisibility(View.GONE);
        }


        return view;
    }
}
