/*
 * Holds one logged drink as a row of DRINK_EVENT: its time, type key, quantities, water share, and
 * a goal and weight copied onto it. The getters and setters feed the DAO's binding and reading.
 * formatQuantity renders the raw amount in the chosen unit. A static helper rewrites goal and
 * weight on all of today's rows directly in SQL.
 */
package drink.water.data_greendao;

import android.content.Context;

import drink.water.OnboardingActivity;
import drink.water.PrefHelper;

/**
 * Entity mapped to table "DRINK_EVENT".
 */
public class DrinkEvent {

    private Long id;
    /**
     * Must be non-null before an insert or update, because the DAO binds its millisecond time
     * without a null check.
     */
    private java.util.Date created;
    private Long waterType;
    private Float quantityMl;
    private String imageUrl;
    private Float rawQuantityMl;
    private Float percWater;
    private Float goal;
    private Float weight;

    public DrinkEvent() {
    }

    public DrinkEvent(Long id, java.util.Date created, Long waterType, Float quantityMl, String imageUrl, Float rawQuantityMl, Float percWater, Float goal, Float weight) {
        this.id = id;
        this.created = created;
        this.waterType = waterType;
        this.quantityMl = quantityMl;
        this.imageUrl = imageUrl;
        this.rawQuantityMl = rawQuantityMl;
        this.percWater = percWater;
        this.goal = goal;
        this.weight = weight;
    }

    /**
     * Writes the current preference goal and weight into every event whose creation time falls on
     * today's local calendar date. CREATED holds milliseconds, so it is divided by 1000 for the
     * unixepoch modifier; for example, a stored 1500 becomes second 1. It is then shifted to local
     * time before strftime yields a year-month-day string. The match is an exact string
     * comparison, so rows are found only if formatCalendarDate produces the same pattern.
     */
    public static void updateTodayGoalAndWeight(Context context, DrinkEventDao eventDao) {
        float goal = PrefHelper.getGoal(context);
        float weight = PrefHelper.getWeight(context);
        String calendarDate = PrefHelper.formatCalendarDate(null);

        String sql = "UPDATE DRINK_EVENT SET " +
                DrinkEventDao.Properties.Goal.columnName + " = " + goal +
                ", " +
                DrinkEventDao.Properties.Weight.columnName + " = " + weight +
                " WHERE strftime('%Y-%m-%d'," + DrinkEventDao.Properties.Created.columnName +
                "/1000,'unixepoch', 'localtime') = '" + calendarDate + "'";
        // The update bypasses the DAO, so entities already cached in the identity scope would keep
        // the old values; detachAll drops them so later loads read the updated rows.
        eventDao.getDatabase().execSQL(sql);
        eventDao.detachAll();
    }

    public java.util.Date getCreated() {
        return created;
    }

    public Float getGoal() {
        return goal;
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Float getPercWater() {
        return percWater;
    }

    public Float getQuantityMl() {
        return quantityMl;
    }

    /**
     * Formats rawQuantityMl, not quantityMl. For any unit other than 2 it rounds to whole
     * millilitres, so 249.6 becomes "250".
     */
    public String formatQuantity(Context context) {
        int goalUnit = PrefHelper.getGoalUnit(context);
        // unit 2 shows the quantity converted from ml
        if (goalUnit == 2) {
            float imperialQuantity = OnboardingActivity.mlToOz(rawQuantityMl);
            return PrefHelper.formatFloat(imperialQuantity);
        } else {
            return  "" + Math.round(rawQuantityMl);
        }
    }

    public Float getRawQuantityMl() {
        return rawQuantityMl;
    }

    public Long getWaterType() {
        return waterType;
    }

    public Float getWeight() {
        return weight;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPercWater(Float percWater) {
        this.percWater = percWater;
    }

    public void setQuantityMl(Float quantityMl) {
        this.quantityMl = quantityMl;
    }

    public void setRawQuantityMl(Float rawQuantityMl) {
        this.rawQuantityMl = rawQuantityMl;
    }

    public void setWaterType(Long waterType) {
        this.waterType = waterType;
    }

    public void setGoal(Float goal) {
        this.goal = goal;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

}
