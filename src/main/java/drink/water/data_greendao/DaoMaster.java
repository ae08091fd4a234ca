/*
 * Sets up the greenDAO schema at version 5 for the drink event, drink type and weight event
 * tables. The constructor registers the three DAO classes so their configs land in daoConfigMap,
 * which every new session receives. createAllTables and the nested OpenHelper build the tables on
 * a fresh database, while upgrades are left to subclasses.
 */
package drink.water.data_greendao;

import android.content.Context;
import android.util.Log;

/**
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
       /**
        * Handed to the open helper, so raising it makes databases stored at a lower version go
        * through onUpgrade.
        */
       public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        DrinkEventDao.createTable(db, ifNotExists);
        DrinkTypeDao.createTable(db, ifNotExists);
        WeightEventDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // No IF NOT EXISTS guard is used, so this succeeds only on a database that has none of
            // the three tables.
            createAllTables(db, false);
        }
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DrinkEventDao.class);
        registerDaoClass(DrinkTypeDao.class);
        registerDaoClass(WeightEventDao.class);
    }
    
    public storage.DaoSession newSession() {
        return new storage.DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public storage.DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new storage.DaoSession(db, type, daoConfigMap);
    }
    
}
