/*
 * Wraps one day's summed intake and goal for the history screens. The intake is converted into the
 * goal unit only when asked, through PrefHelper.convertToUnit, which needs a Context.
 */
package app.history;

import android.content.Context;

import drink.water.PrefHelper;

import java.util.Date;

/**
 * One day of the water statistics: the day's drinks summed in millilitres and the day's goal as
 * stored with its drinks, which is in the goal unit. Amounts are handed out in the goal unit too,
 * so amount and goal compare directly.
 */
public class DailyHistoryEntry {
    public Date date;
    private float quantityMl;
    private float goal;

    public DailyHistoryEntry(Date date, float quantityMl, float goal) {
        this.date = date;
        this.quantityMl = quantityMl;
        this.goal = goal;
    }

    /**
     * The day's amount in the goal unit, rounded: 1892.7 ml is 64 fl oz when the unit is fl oz.
     */
    public int getConsumedAmount(Context context) {
        return Math.round(PrefHelper.convertToUnit(context, quantityMl));
    }

    public int getGoalAmount() {
        return Math.round(goal);
    }

    /**
     * Amount over goal in percent, rounded and capped at 100: 1500 of 2000 gives 75.
     */
    public int getPercent(Context context) {
        // Uses the rounded consumed amount, not the raw quantity, so it can differ by a point from
        // a percent computed on unrounded values.
        int percent = Math.round(getConsumedAmount(context) * 100f / goal);
        // Only the upper bound is capped, so days over the goal read 100.
        return percent > 100 ? 100 : percent;
    }
}
