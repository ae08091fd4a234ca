/*
 * Checks three things: WeightEvent.save keeps one row per local day, with a day's later save
 * replacing its earlier one; delete and findById agree; and a stored null weight reads back as
 * zero.
 */
package drink.water.data_greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import drink.water.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class WeightEventTest {

    @Test
    public void saveKeepsOneRowPerLocalDay() {
        WeightEventDao dao = ((MainApplication) RuntimeEnvironment.getApplication()).getWeightEventDao();
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 23);
        evening.set(Calendar.MINUTE, 30);
        Calendar morning = (Calendar) evening.clone();
        morning.set(Calendar.HOUR_OF_DAY, 8);
        Calendar nextDay = (Calendar) evening.clone();
        // 23:30 plus one hour is 00:30 on the next date, so this is a different local day although
        // it is only an hour later.
        nextDay.add(Calendar.HOUR_OF_DAY, 1);

        new WeightEvent(null, morning.getTime(), 70f, 2100f).save(dao);
        // This is the same day as the morning save, so the test expects this 71 kg, 2130 ml entry
        // to replace that row rather than add one.
        new WeightEvent(null, evening.getTime(), 71f, 2130f).save(dao);
        new WeightEvent(null, nextDay.getTime(), 72f, 2160f).save(dao);

        List<WeightEvent> rows = dao.queryBuilder().orderAsc(WeightEventDao.Properties.Created).list();
        assertEquals(2, rows.size());
        assertEquals(71f, rows.get(0).getWeightKg(), 0.01f);
        assertEquals(2130f, rows.get(0).getGoalMl(), 0.01f);
        assertEquals(72f, rows.get(1).getWeightKg(), 0.01f);

        rows.get(0).delete(dao);
        assertNull(WeightEvent.findById(dao, rows.get(0).getId()));
        assertEquals(1, dao.count());

        // A row without a weight, which the column allows, shows as zero.
        WeightEvent noWeight = new WeightEvent(null, morning.getTime(), null, 2100f);
        dao.insert(noWeight);
        // Clearing the identity scope makes load build a new entity from the stored row instead of
        // handing back the cached noWeight object.
        dao.detachAll();
        assertEquals(0f, dao.load(noWeight.getId()).getWeightKgForUnit(RuntimeEnvironment.getApplication()), 0f);
    }
}
