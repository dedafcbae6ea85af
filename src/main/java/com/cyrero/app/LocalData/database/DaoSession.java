/*
 * Holds the three DAOs for one session. The constructor clones each config that DaoMaster built,
 * so the identity scope set on this session's copies does not reach other sessions. It then builds
 * a DAO on each copy and registers it under its entity class. That registration lets the session's
 * generic insert, update and load calls find the right DAO. The getters return those same
 * instances for the whole life of the session.
 */
package com.cyrero.app.LocalData.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

// Written by hand in the form greenDAO 3 generates.
/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig chatDaoConfig;
    private final DaoConfig chatRoomDaoConfig;

    private final UserDao userDao;
    private final ChatDao chatDao;
    private final ChatRoomDao chatRoomDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Calling initIdentityScope on the shared map entry would give every session the same
        // cache, so the entry is cloned first. If a DAO class is missing from daoConfigMap, get
        // returns null and this line throws a NullPointerException.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        chatRoomDaoConfig = daoConfigMap.get(ChatRoomDao.class).clone();
        chatRoomDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        chatDao = new ChatDao(chatDaoConfig, this);
        chatRoomDao = new ChatRoomDao(chatRoomDaoConfig, this);

        // This entity-to-DAO mapping is what routes a call such as session.insert(new User(...))
        // to userDao.
        registerDao(User.class, userDao);
        registerDao(Chat.class, chatDao);
        registerDao(ChatRoom.class, chatRoomDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public ChatRoomDao getChatRoomDao() {
        return chatRoomDao;
    }

}
