/*
 * Maps WeightEvent objects to and from the WEIGHT_EVENT table for greenDAO. Properties fixes
 * ordinals that set the column order shared by table creation, binding and reading. Weight and
 * goal are nullable floats, bound only when set and read back as null. The created time is a
 * required millisecond integer. A null id lets SQLite assign the key, which updateKeyAfterInsert
 * copies back.
 */
package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

/**
 * DAO for table "WEIGHT_EVENT".
*/
public class WeightEventDao extends org.greenrobot.greendao.AbstractDao<WeightEvent, Long> {

    public static final String TABLENAME = "WEIGHT_EVENT";

    /**
     * Properties of entity WeightEvent.<br/>
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset in readEntity and one less than the bind index;
         * changing one without reordering the columns breaks reads and writes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property WeightKg = new Property(2, Float.class, "weightKg", false, "WEIGHT_KG");
        public final static Property GoalMl = new Property(3, Float.class, "goalMl", false, "GOAL_ML");
    }


    public WeightEventDao(org.greenrobot.greendao.internal.DaoConfig config, storage.DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With true, both the table and its index are guarded, so the call does nothing on a
        // database that already has them.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only CREATED is NOT NULL apart from the key, matching bindValues, which binds it
        // unconditionally and skips null weight and goal.
        db.execSQL("CREATE TABLE " + constraint + "\"WEIGHT_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"WEIGHT_KG\" REAL," + // 2: weightKg
                "\"GOAL_ML\" REAL);"); // 3: goalMl
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WEIGHT_EVENT_CREATED_WEIGHT_KG" +
                " ON \"WEIGHT_EVENT\"" +
                " (\"CREATED\" ASC,\"WEIGHT_KG\" ASC);");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WeightEvent entity) {
        // Clearing matters because a reused statement would otherwise keep the previous entity's
        // weight or goal when the current one is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert SQLite chooses the INTEGER PRIMARY KEY value.
            stmt.bindLong(1, id);
        }
        // Epoch milliseconds; a null created date throws here, so it must be set before writing.
        stmt.bindLong(2, entity.getCreated().getTime());
 
        Float weightKg = entity.getWeightKg();
        if (weightKg != null) {
            stmt.bindDouble(3, weightKg);
        }
 
        Float goalMl = entity.getGoalMl();
        if (goalMl != null) {
            stmt.bindDouble(4, goalMl);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, WeightEvent entity) {
        // Must mirror the SQLiteStatement overload above, or writes differ depending on which
        // statement type greenDAO uses.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCreated().getTime());
 
        Float weightKg = entity.getWeightKg();
        if (weightKg != null) {
            stmt.bindDouble(3, weightKg);
        }
 
        Float goalMl = entity.getGoalMl();
        if (goalMl != null) {
            stmt.bindDouble(4, goalMl);
        }
    }

    @Override
    public Long getKey(WeightEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WeightEvent entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO refresh existing entity objects in place through the three-argument
        // readEntity.
        return true;
    }
    
    /** @inheritdoc */
    @Override    
    public WeightEvent readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 2, weightKg comes
        // from column 4. Created is read without a null check because its column is NOT NULL.
        WeightEvent entity = new WeightEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // weightKg
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // goalMl
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, WeightEvent entity, int offset) {
        // Overwrites every field of an existing entity, setting weight or goal to null when its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(new Date(cursor.getLong(offset + 1)));
        entity.setWeightKg(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setGoalMl(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WeightEvent entity, long rowId) {
        // Copies SQLite's assigned row id into the entity so later updates and identity-scope
        // lookups use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, under the same offset rule as readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
