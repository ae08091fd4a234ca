/*
 * Maps DrinkEvent objects to and from the DRINK_EVENT table for greenDAO. Each ordinal in
 * Properties is the cursor offset used when reading and one less than the bind index used when
 * writing. So createTable, both bindValues overloads and both readEntity methods must list the
 * columns in the same order. A null id is left unbound on insert so SQLite assigns a row id, and
 * updateKeyAfterInsert writes it back into the entity.
 */
package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

/**
 * DAO for table "DRINK_EVENT".
*/
public class DrinkEventDao extends org.greenrobot.greendao.AbstractDao<DrinkEvent, Long> {

    public static final String TABLENAME = "DRINK_EVENT";

    /**
     * Properties of entity DrinkEvent.<br/>
    */
    public static class Properties {
        /**
         * Changing an ordinal without moving its column in createTable, bindValues and readEntity
         * would shift every read and write by one field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property WaterType = new Property(2, Long.class, "waterType", false, "WATER_TYPE");
        public final static Property QuantityMl = new Property(3, Float.class, "quantityMl", false, "QUANTITY_ML");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property RawQuantityMl = new Property(5, Float.class, "rawQuantityMl", false, "RAW_QUANTITY_ML");
        public final static Property PercWater = new Property(6, Float.class, "percWater", false, "PERC_WATER");
        /**
         * These column names are also spliced into raw SQL by DrinkEvent.updateTodayGoalAndWeight
         * and the version 3 migration, so renaming them changes those statements too.
         */
        public final static Property Goal = new Property(7, Float.class, "goal", false, "GOAL");
        public final static Property Weight = new Property(8, Float.class, "weight", false, "WEIGHT");
    }


    public DrinkEventDao(org.greenrobot.greendao.internal.DaoConfig config, storage.DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With true, both the table and its index are guarded, so the call does nothing on a
        // database that already has them; with false, it fails if either exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only CREATED is NOT NULL apart from the key. This matches bindValues, which binds
        // created unconditionally and skips other null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DRINK_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"WATER_TYPE\" INTEGER," + // 2: waterType
                "\"QUANTITY_ML\" REAL," + // 3: quantityMl
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"RAW_QUANTITY_ML\" REAL," + // 5: rawQuantityMl
                "\"PERC_WATER\" REAL," + // 6: percWater
                "\"GOAL\" REAL," + // 7: goal
                "\"WEIGHT\" REAL);"); // 8: weight
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DRINK_EVENT_CREATED_QUANTITY_ML" +
                " ON \"DRINK_EVENT\"" +
                " (\"CREATED\" ASC,\"QUANTITY_ML\" ASC);");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DrinkEvent entity) {
        // The statement may be reused across entities, so without clearing, a field skipped for a
        // null value would keep the previous entity's binding instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite chooses the INTEGER PRIMARY KEY value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Stored as epoch milliseconds; a null created date throws here.
        stmt.bindLong(2, entity.getCreated().getTime());
 
        Long waterType = entity.getWaterType();
        if (waterType != null) {
            stmt.bindLong(3, waterType);
        }
 
        Float quantityMl = entity.getQuantityMl();
        if (quantityMl != null) {
            stmt.bindDouble(4, quantityMl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        Float rawQuantityMl = entity.getRawQuantityMl();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getPercWater();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
 
        Float goal = entity.getGoal();
        if (goal != null) {
            stmt.bindDouble(8, goal);
        }
 
        Float weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(9, weight);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DrinkEvent entity) {
        // Same binding as the overload above, but against greenDAO's statement wrapper; the two
        // must stay identical or writes differ by code path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCreated().getTime());
 
        Long waterType = entity.getWaterType();
        if (waterType != null) {
            stmt.bindLong(3, waterType);
        }
 
        Float quantityMl = entity.getQuantityMl();
        if (quantityMl != null) {
            stmt.bindDouble(4, quantityMl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        Float rawQuantityMl = entity.getRawQuantityMl();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getPercWater();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
 
        Float goal = entity.getGoal();
        if (goal != null) {
            stmt.bindDouble(8, goal);
        }
 
        Float weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(9, weight);
        }
    }

    @Override
    public Long getKey(DrinkEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DrinkEvent entity) {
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
    public DrinkEvent readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so rows where these columns
        // follow others can be read; with offset 4, created comes from column 5. Created has no
        // null check because its column is NOT NULL.
        DrinkEvent entity = new DrinkEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // waterType
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // quantityMl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rawQuantityMl
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // percWater
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // goal
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8) // weight
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, DrinkEvent entity, int offset) {
        // Overwrites every field of an existing entity, setting a field to null when its column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(new Date(cursor.getLong(offset + 1)));
        entity.setWaterType(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setQuantityMl(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRawQuantityMl(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setPercWater(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setGoal(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setWeight(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DrinkEvent entity, long rowId) {
        // Copies SQLite's assigned row id into the entity so later updates and identity-scope
        // lookups use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
