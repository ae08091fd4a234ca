/*
 * Upgrades an existing database to the current schema by running version-tagged migration steps in
 * turn. onUpgrade builds the step list sorted by version and runs every step whose version is
 * above the stored one. A database at version 2 therefore gets the version 3, 4 and 5 steps, in
 * that order. Most steps add columns with ALTER TABLE and backfill them. The version 3 step also
 * reads goal and weight from PrefHelper through the Context held here.
 */
package drink.water.data_greendao;

import android.content.Context;
import android.database.Cursor;

import drink.water.PrefHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.Property;

public class MigratingOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Used only to hand to the version 3 migration when the step list is built.
     */
    private Context context;

    public MigratingOpenHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    /**
     * getVersion is the schema version a step produces; it serves as both the sort key and the
     * threshold compared with oldVersion.
     */
    private interface Migration {
        void migrate(org.greenrobot.greendao.database.Database database);
        Integer getVersion();
    }

    private static class MigrationV2 implements Migration {
        @Override
        public void migrate(org.greenrobot.greendao.database.Database db) {
            // Existing events get rawQuantityMl equal to their quantityMl and a percWater of 1.0;
            // drink types get the same treatment below.
            Property rawQuantityMl = DrinkEventDao.Properties.RawQuantityMl;
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + rawQuantityMl.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + rawQuantityMl.columnName + " = " +
                    DrinkEventDao.Properties.QuantityMl.columnName);

            Property percWater = DrinkEventDao.Properties.PercWater;
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + percWater.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + percWater.columnName + " = 1.0");

            rawQuantityMl = DrinkTypeDao.Properties.RawQuantityMl;
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + rawQuantityMl.columnName + " REAL");
            db.execSQL("UPDATE DRINK_TYPE SET " + rawQuantityMl.columnName + " = " +
                    DrinkTypeDao.Properties.QuantityMl.columnName);

            percWater = DrinkTypeDao.Properties.PercWater;
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + percWater.columnName + " REAL");
            db.execSQL("UPDATE DRINK_TYPE SET " + percWater.columnName + " = 1.0");

            Property isCustom = DrinkTypeDao.Properties.IsCustom;
            // SQLite requires a default when adding a NOT NULL column to a table that may hold
            // rows, hence DEFAULT 0; the update that follows writes the same 0 again.
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + isCustom.columnName + " INTEGER DEFAULT "
                    + "0 NOT NULL");
            db.execSQL("UPDATE DRINK_TYPE SET " + isCustom.columnName + " = " + 0);
        }

        @Override
        public Integer getVersion() {
            return 2;
        }
    }

    private static class MigrationV3 implements Migration {

        private Context context;

        public MigrationV3(Context context) {
            this.context = context;
        }

        @Override
        public void migrate(org.greenrobot.greendao.database.Database db) {
            // These columns are new, so every existing event receives the current preference goal
            // and weight as its value.
            int goalMl = PrefHelper.getGoal(context);
            Property goal = DrinkEventDao.Properties.Goal;
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + goal.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + goal.columnName + " = " + ((float) goalMl));

            float weightKg = PrefHelper.getWeight(context);
            Property weight = DrinkEventDao.Properties.Weight;
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + weight.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + weight.columnName + " = " + weightKg);

            // the context is no longer needed after this migration
            context = null;
        }

        @Override
        public Integer getVersion() {
            return 3;
        }
    }

    private static class MigrationV4 implements Migration {

        @Override
        public void migrate(org.greenrobot.greendao.database.Database db) {
            // IF NOT EXISTS keeps this step from failing when the weight table is already present.
            WeightEventDao.createTable(db, true);
        }

        @Override
        public Integer getVersion() {
            return 4;
        }
    }

    private static class MigrationV5 implements Migration {

        @Override
        public void migrate(org.greenrobot.greendao.database.Database db) {
            Property orderNumber = DrinkTypeDao.Properties.OrderNumber;
            // The column is added, then rows are numbered by descending creation time, newest
            // first from 0. Three types created at times 10, 20 and 30 get order numbers 2, 1 and
            // 0.
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + orderNumber.columnName + " LONG");

            Cursor typeCursor = db.rawQuery("SELECT * FROM DRINK_TYPE ORDER BY " +
                    DrinkTypeDao.Properties.Created.columnName + " DESC", null);
            typeCursor.moveToFirst();
            Long orderNumberValue = 0L;
            // On an empty table, isAfterLast is already true after moveToFirst, so the loop does
            // nothing.
            while (!typeCursor.isAfterLast()) {
                // Column 0 of SELECT * is _id, because it is first in the table definition and
                // ALTER TABLE only appends columns.
                String id = typeCursor.getString(0);
                db.execSQL("UPDATE DRINK_TYPE SET " + orderNumber.columnName + " = " +
                        orderNumberValue + " WHERE " + DrinkTypeDao.Properties.Id.columnName + " " +
                        "= " + id);
                orderNumberValue++;
                typeCursor.moveToNext();
            }
            typeCursor.close();
        }

        @Override
        public Integer getVersion() {
            return 5;
        }
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV2());
        migrations.add(new MigrationV3(context));
        migrations.add(new MigrationV4());
        migrations.add(new MigrationV5());
        // Sorting by version makes steps run in ascending order whatever order they are added in
        // above.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration o1, Migration o2) {
                return o1.getVersion().compareTo(o2.getVersion());
            }
        });
        return migrations;
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        for(Migration m : getMigrations()) {
            // newVersion is not consulted; with oldVersion 3, only the version 4 and 5 steps run.
            if(oldVersion < m.getVersion()) {
                m.migrate(db);
            }
        }
    }
}
