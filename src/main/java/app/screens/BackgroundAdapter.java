/*
 * Reuses FishAdapter's layout of header, cells and footer for backgrounds, overriding only the two
 * hooks that choose the highlighted item and what a tap does.
 */
package app.screens;

import android.content.Context;
import android.view.View;

import drink.water.ChooseBgActivity;
import drink.water.PrefHelper;

import java.util.List;

/**
 * Grid of backgrounds for ChooseBgActivity, laid out like the fish grid. Locked backgrounds are
 * shown faded; a tap hands the background to ChooseBgActivity.selectBackground, which refuses
 * locked ones.
 */
public class BackgroundAdapter extends FishAdapter {

    public BackgroundAdapter(View header, View footer, View logo, View grayText, List<String> items) {
        super(header, footer, logo, grayText, items);
    }

    @Override
    protected String getSelected(Context context) {
        // The highlighted cell is the background saved in PrefHelper.
        return PrefHelper.getSelectedBg(context);
    }

    /**
     * The context is cast, so this adapter works only inside ChooseBgActivity.
     */
    @Override
    protected void select(Context context, String bg) {
        ((ChooseBgActivity) context).selectBackground(bg);
    }
}
