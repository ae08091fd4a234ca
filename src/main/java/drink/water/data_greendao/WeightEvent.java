/*
 * Holds one weight reading together with the daily drinking goal derived from it, stored through
 * greenDAO. save keeps at most one row per local calendar day: it counts rows whose creation time
 * falls on the same local date as this entity, then either rewrites weight and goal on those rows
 * with raw SQL or inserts this entity as a new row. The unit-aware getters convert the stored
 * kilograms and millilitres into the units chosen in preferences, while the plain getters return
 * the stored values unchanged.
 */
package drink.water.data_greendao;

import android.content.Context;
import android.database.Cursor;

import drink.water.OnboardingActivity;
import drink.water.PrefHelper;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.greendao.query.Query;

public class WeightEvent {

    private Long id;

    private Date created;

    private Float weightKg;

    private Float goalMl;

    public WeightEvent() {
    }

    public WeightEvent(Long id, Date created, Float weightKg, Float goalMl) {
        this.id = id;
        this.created = created;
        this.weightKg = weightKg;
        this.goalMl = goalMl;
    }

    /**
     * An id of -1 is treated as "no id" and returns null without a query. Any other id returns the
     * first row with that key, or null when none matches.
     */
    public static WeightEvent findById(WeightEventDao weightEventDao, Long id) {

        if (id != -1) {
            Query<WeightEvent> query = weightEventDao.queryBuilder().where(WeightEventDao.Properties.Id.eq(id)).build();
            if (query.list().size() > 0) {
                return query.list().get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * created must be set before calling, since Calendar.setTime is given it directly. Rows are
     * matched only when formatCalendarDate produces the same year-month-day text that strftime
     * builds.
     */
    public void save(WeightEventDao weightEventDao) {
        Calendar createdDate = Calendar.getInstance();
        createdDate.setTime(getCreated());
        String formattedDate = PrefHelper.formatCalendarDate(createdDate);

        // The created column holds milliseconds, so dividing by 1000 gives the seconds that
        // 'unixepoch' expects. 'localtime' then moves the value into the device zone, so a reading
        // taken at 23:30 local time is counted on that local day rather than on its UTC day.
        String countWeightEventsForDateQuery = "SELECT COUNT(1) FROM WEIGHT_EVENT WHERE strftime('%Y-%m-%d'," + WeightEventDao.Properties.Created.columnName + "/1000,'unixepoch', 'localtime') = '" + formattedDate + "'";

        boolean eventRecordExists = false;
        Cursor countWeightEventsForDateQueryResult = weightEventDao.getDatabase().rawQuery(countWeightEventsForDateQuery, new String[]{});
        // COUNT returns exactly one row, so the flag ends up true whenever at least one row exists
        // for the day.
        for (countWeightEventsForDateQueryResult.moveToFirst(); !countWeightEventsForDateQueryResult.isAfterLast(); countWeightEventsForDateQueryResult.moveToNext()) {
            if (countWeightEventsForDateQueryResult.getInt(0) > 0) {
                eventRecordExists = true;
            } else {
                eventRecordExists = false;
            }
        }
        countWeightEventsForDateQueryResult.close();

        if (eventRecordExists) {

            // This updates every row on that day, not only one. This entity's id is not filled in
            // on this path.
            String updateSql = "UPDATE WEIGHT_EVENT SET " + WeightEventDao.Properties.WeightKg.columnName + " = " + weightKg + ", " + WeightEventDao.Properties.GoalMl.columnName + " = " + goalMl + " WHERE strftime('%Y-%m-%d'," + WeightEventDao.Properties.Created.columnName + "/1000,'unixepoch', 'localtime') = '" + formattedDate + "';";
            weightEventDao.getDatabase().execSQL(updateSql);
            // The raw UPDATE bypasses greenDAO's identity scope, so cached entities would keep the
            // old weight and goal. Detaching them makes later loads read the new values from the
            // database.
            weightEventDao.detachAll();

        } else {
            weightEventDao.insert(this);
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return this.created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Returns a new Calendar on each call, so callers may change it without affecting this entity.
     */
    public Calendar getCreatedCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(getCreated());
        return c;
    }

    public float getWeightKgForUnit(Context context) {
        // Zero, or no stored weight, gives zero. Unit 2 divides by kgPerLb; any other unit stays in
        // kilograms.
        if (weightKg == null || weightKg == 0f) {
            return 0f;
        } else if (PrefHelper.getWeightUnitId(context) == 2) {
            return weightKg / OnboardingActivity.kgPerLb;
        } else {
            return weightKg;
        }
    }

    public Float getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(Float weightKg) {
        this.weightKg = weightKg;
    }

    /**
     * Goal unit 2 is converted with mlToOz. Any other unit returns the stored millilitres.
     */
    public Float getGoalForUnit(Context context) {
        if (PrefHelper.getGoalUnit(context) == 2) {
            return OnboardingActivity.mlToOz(goalMl);
        } else {
            return goalMl;
        }
    }

    public Float getGoalMl() {
        return goalMl;
    }

    public void setGoalMl(Float goalMl) {
        this.goalMl = goalMl;
    }

    public void delete(WeightEventDao weightEventDao) {
        // Deletes by primary key without detaching, so an instance of this entity already loaded
        // in the session stays cached.
        weightEventDao.queryBuilder().where(WeightEventDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
