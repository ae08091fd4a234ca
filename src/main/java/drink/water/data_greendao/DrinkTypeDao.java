/*
 * Maps model.DrinkType objects to and from the DRINK_TYPE table for greenDAO. The Properties
 * ordinals fix the column order that createTable, both bindValues overloads and both readEntity
 * methods must share. Nullable wrapper fields are bound only when set and read back as null.
 * Created, unit, the custom flag and the order number are NOT NULL columns that are always bound
 * and read without null checks.
 */
package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

/**
 * DAO for table "DRINK_TYPE".
*/
public class DrinkTypeDao extends org.greenrobot.greendao.AbstractDao<model.DrinkType, Long> {

    public static final String TABLENAME = "DRINK_TYPE";

    /**
     * Properties of entity DrinkType.<br/>
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset in readEntity and one less than the bind index in
         * bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property QuantityMl = new Property(2, Float.class, "quantityMl", false, "QUANTITY_ML");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Unit = new Property(4, int.class, "unit", false, "UNIT");
        public final static Property RawQuantityMl = new Property(5, Float.class, "rawQuantityMl", false, "RAW_QUANTITY_ML");
        public final static Property PercWater = new Property(6, Float.class, "percWater", false, "PERC_WATER");
        /**
         * The version 2 and 5 migrations build SQL from the IsCustom, OrderNumber and Created
         * column names, so renaming them changes those upgrades as well.
         */
        public final static Property IsCustom = new Property(7, boolean.class, "isCustom", false, "IS_CUSTOM");
        public final static Property OrderNumber = new Property(8, int.class, "orderNumber", false, "ORDER_NUMBER");
    }


    public DrinkTypeDao(org.greenrobot.greendao.internal.DaoConfig config, storage.DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With true, both the table and its index are guarded; with false, creation fails if
        // either already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIT, IS_CUSTOM and ORDER_NUMBER are NOT NULL with no default, so every insert must
        // supply them, which bindValues does unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"DRINK_TYPE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"QUANTITY_ML\" REAL," + // 2: quantityMl
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"UNIT\" INTEGER NOT NULL ," + // 4: unit
                "\"RAW_QUANTITY_ML\" REAL," + // 5: rawQuantityMl
                "\"PERC_WATER\" REAL," + // 6: percWater
                "\"IS_CUSTOM\" INTEGER NOT NULL ," + // 7: isCustom
                "\"ORDER_NUMBER\" INTEGER NOT NULL );"); // 8: orderNumber
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DRINK_TYPE_CREATED_QUANTITY_ML" +
                " ON \"DRINK_TYPE\"" +
                " (\"CREATED\" ASC,\"QUANTITY_ML\" ASC);");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, model.DrinkType entity) {
        // Clearing matters because a reused statement would otherwise keep the previous entity's
        // value for any field skipped as null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Epoch milliseconds; a null created date throws here, so it must be set before an insert
        // or update.
        stmt.bindLong(2, entity.getCreated().getTime());
 
        Float quantityMl = entity.getQuantityMl();
        if (quantityMl != null) {
            stmt.bindDouble(3, quantityMl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
        stmt.bindLong(5, entity.getUnit());
 
        Float rawQuantityMl = entity.getRawQuantityMl();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getPercWater();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(8, entity.isCustom() ? 1L: 0L);
        stmt.bindLong(9, entity.getOrderNumber());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, model.DrinkType entity) {
        // Must mirror the SQLiteStatement overload above field for field, or writes differ
        // depending on which statement type greenDAO uses.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCreated().getTime());
 
        Float quantityMl = entity.getQuantityMl();
        if (quantityMl != null) {
            stmt.bindDouble(3, quantityMl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
        stmt.bindLong(5, entity.getUnit());
 
        Float rawQuantityMl = entity.getRawQuantityMl();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getPercWater();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
        stmt.bindLong(8, entity.isCustom() ? 1L: 0L);
        stmt.bindLong(9, entity.getOrderNumber());
    }

    @Override
    public Long getKey(model.DrinkType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(model.DrinkType entity) {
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
    public model.DrinkType readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. Any nonzero IS_CUSTOM reads as
        // true, so a stored 2 also counts as custom.
        model.DrinkType entity = new model.DrinkType(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // quantityMl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.getInt(offset + 4), // unit
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rawQuantityMl
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // percWater
            cursor.getShort(offset + 7) != 0, // isCustom
            cursor.getInt(offset + 8) // orderNumber
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, model.DrinkType entity, int offset) {
        // Overwrites every field of an existing entity, applying the same null and nonzero rules
        // as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(new Date(cursor.getLong(offset + 1)));
        entity.setQuantityMl(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnit(cursor.getInt(offset + 4));
        entity.setRawQuantityMl(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setPercWater(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setCustom(cursor.getShort(offset + 7) != 0);
        entity.setOrderNumber(cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(model.DrinkType entity, long rowId) {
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
