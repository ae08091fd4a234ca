/*
 * Builds a version-4 database by hand and opens it through MigratingOpenHelper so its upgrade
 * runs. The test expects the version to be raised to DaoMaster.SCHEMA_VERSION. It also expects the
 * drink types, which had no order number or name, to be numbered newest first and named after
 * their image file.
 */
package drink.water.data_greendao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.DrinkType;

@RunWith(RobolectricTestRunner.class)
public class MigratingOpenHelperTest {

    @Test
    public void upgradeFromVersion4NumbersDrinkTypesNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old-db"), null);
        // This old table lacks the order number and name that the query and assertions below read,
        // so both can only come from the migration.
        old.execSQL("CREATE TABLE DRINK_TYPE (_id INTEGER PRIMARY KEY, CREATED INTEGER NOT NULL, QUANTITY_ML REAL,"
                + " IMAGE_URL TEXT, UNIT INTEGER NOT NULL, RAW_QUANTITY_ML REAL, PERC_WATER REAL, IS_CUSTOM INTEGER NOT NULL)");
        // CREATED is 1000, 3000 and 2000 for ids 1, 2 and 3, so newest first gives 2, 3, 1; id 3
        // is marked custom and still takes its place in that order.
        old.execSQL("INSERT INTO DRINK_TYPE VALUES (1, 1000, 100, 'cup1.png', 1, 100, 1, 0)");
        old.execSQL("INSERT INTO DRINK_TYPE VALUES (2, 3000, 300, 'glass1.png', 1, 300, 1, 0)");
        old.execSQL("INSERT INTO DRINK_TYPE VALUES (3, 2000, 200, 'cup2.png', 1, 200, 1, 1)");
        DrinkEventDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        WeightEventDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        // Stamping version 4 and closing the file makes the helper's open find an older version
        // and run its upgrade on this same database.
        old.setVersion(4);
        old.close();

        Database db = new MigratingOpenHelper(context, "old-db").getWritableDb();
        List<DrinkType> types = new DaoMaster(db).newSession().getDrinkTypeDao().queryBuilder()
                .orderAsc(DrinkTypeDao.Properties.OrderNumber).list();

        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) db.getRawDatabase()).getVersion());
        assertEquals(3, types.size());
        assertEquals(Long.valueOf(2), types.get(0).getId());
        assertEquals(Long.valueOf(3), types.get(1).getId());
        assertEquals(Long.valueOf(1), types.get(2).getId());
        assertEquals("glass1", types.get(0).getName());
    }
}
