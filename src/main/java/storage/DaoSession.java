/*
 * Builds and holds the greenDAO DAOs for drink events, drink types and weight events over one
 * database. For each table, the constructor clones the shared DaoConfig and gives the clone its
 * own identity scope of the given type. It then makes the DAO from that clone and registers the
 * DAO by entity class, so the session's generic calls find the right DAO.
 */
package storage;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.data_greendao.WeightEvent;
import drink.water.data_greendao.WeightEventDao;
import model.DrinkType;

/**
 * Session made by DaoMaster.newSession: one DAO per table, sharing the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig drinkEventDaoConfig;
    private final DaoConfig drinkTypeDaoConfig;
    private final DaoConfig weightEventDaoConfig;

    private final DrinkEventDao drinkEventDao;
    private final DrinkTypeDao drinkTypeDao;
    private final WeightEventDao weightEventDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the shared config map, so separate
        // sessions do not share cached entities.
        drinkEventDaoConfig = daoConfigMap.get(DrinkEventDao.class).clone();
        drinkEventDaoConfig.initIdentityScope(type);

        drinkTypeDaoConfig = daoConfigMap.get(DrinkTypeDao.class).clone();
        drinkTypeDaoConfig.initIdentityScope(type);

        weightEventDaoConfig = daoConfigMap.get(WeightEventDao.class).clone();
        weightEventDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have identity scopes, because each DAO takes
        // its scope from the config when it is constructed.
        drinkEventDao = new DrinkEventDao(drinkEventDaoConfig, this);
        drinkTypeDao = new DrinkTypeDao(drinkTypeDaoConfig, this);
        weightEventDao = new WeightEventDao(weightEventDaoConfig, this);

        // Maps each entity class to its DAO for the session's generic insert, load and delete.
        // DrinkType comes from the model package, and the other two entities come from the
        // data_greendao package.
        registerDao(DrinkEvent.class, drinkEventDao);
        registerDao(DrinkType.class, drinkTypeDao);
        registerDao(WeightEvent.class, weightEventDao);
    }

    public DrinkEventDao getDrinkEventDao() {
        return drinkEventDao;
    }

    public DrinkTypeDao getDrinkTypeDao() {
        return drinkTypeDao;
    }

    public WeightEventDao getWeightEventDao() {
        return weightEventDao;
    }

}
