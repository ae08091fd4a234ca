package drink.water.data_greendao;

import android.content.Context;
import android.database.Cursor;

import drink.water.AppUtils;
import drink.water.OnboardingActivity;

import java.util.Calendar;
import java.util.Date;

import x9.f_2;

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
     * An id of -1 means no stored event and gives null without a query. Null is also returned when
     * no row matches; otherwise the first match is returned.
     */
    public static WeightEvent findById(WeightEventDao weightEventDao, Long id) {

        if (id != -1) {
            f_2<WeightEvent> weightEventQueryList = weightEventDao.B().n(WeightEventDao.Properties.Id.b(id)).c();
            if (weightEventQueryList.d().size() > 0) {
                return weightEventQueryList.d().get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void save(WeightEventDao weightEventDao) {
        Calendar createdDate = Calendar.getInstance();
        createdDate.setTime(getCreated());
        String formattedDate = AppUtils.formatCalendarDate(createdDate);

        // Keeps at most one event per local calendar day. Created holds epoch milliseconds, so it
        // is divided by 1000 for 'unixepoch' and shifted to 'localtime' before the comparison.
        // formattedDate must therefore be in the same year-month-day form.
        String countWeightEventsForDateQuery = "SELECT COUNT(1) FROM WEIGHT_EVENT WHERE strftime('%Y-%m-%d'," + WeightEventDao.Properties.Created.e + "/1000,'unixepoch', 'localtime') = '" + formattedDate + "'";

        boolean eventRecordExists = false;
        Cursor countWeightEventsForDateQueryResult = weightEventDao.m().c(countWeightEventsForDateQuery, new String[]{});
        for (countWeightEventsForDateQueryResult.moveToFirst(); !countWeightEventsForDateQueryResult.isAfterLast(); countWeightEventsForDateQueryResult.moveToNext()) {
            if (countWeightEventsForDateQueryResult.getInt(0) > 0) {
                eventRecordExists = true;
            } else {
                eventRecordExists = false;
            }
        }
        countWeightEventsForDateQueryResult.close();

        // If an event already exists for that day, its weight and goal are overwritten in place
        // and its id and created time are kept. Otherwise this event is inserted.
        if (eventRecordExists) {

            String SQL_update = "UPDATE WEIGHT_EVENT SET " + WeightEventDao.Properties.WeightKg.e + " = " + weightKg + ", " + WeightEventDao.Properties.GoalMl.e + " = " + goalMl + " WHERE strftime('%Y-%m-%d'," + WeightEventDao.Properties.Created.e + "/1000,'unixepoch', 'localtime') = '" + formattedDate + "';";
            weightEventDao.m().d(SQL_update);
            weightEventDao.i();

        } else {
            weightEventDao.r(this);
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

    public Calendar getCreatedCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(getCreated());
        return c;
    }

    public float getWeightKgForUnit(Context context) {
        // Zero is returned as is. Unit 2 divides by kgPerLb; any other unit stays in kilograms.
        if (weightKg == 0f) {
            return weightKg;
        } else if (AppUtils.getWeightUnit(context) == 2) {
            return weightKg / OnboardingActivity.kgPerLb;
        } else {
            return weightKg;
        }
    }

    public Float getWeightKg() {
        return weightKg;
    }

    public Float getGoalForUnit(Context context) {
        if (AppUtils.getVolumeUnit(context) == 2) {
            return OnboardingActivity.mlToOz(goalMl);
        } else {
            return goalMl;
        }
    }

    public Float getGoalMl() {
        return goalMl;
    }

    public void delete(WeightEventDao weightEventDao) {
        weightEventDao.B().n(WeightEventDao.Properties.Id.b(id)).d().d();
    }
}
