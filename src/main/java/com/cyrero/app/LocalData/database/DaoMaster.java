/*
 * Ties the User, Chat and ChatRoom DAOs into one greenDAO schema at version 1. The constructor
 * registers each DAO class, so the base class holds one config per table in daoConfigMap. Every
 * newSession call passes that shared map to a new DaoSession, which makes its own copies of the
 * configs. OpenHelper calls createAllTables only when the database is first created.
 */
package com.cyrero.app.LocalData.database;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

// Written by hand in the form greenDAO 3 generates.
/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same number goes to the base class and to OpenHelper, so the schema the DAOs expect and
     * the version stored in the database file stay equal.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        ChatDao.createTable(db, ifNotExists);
        ChatRoomDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(ChatDao.class);
        registerDaoClass(ChatRoomDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * type sets the identity scope that DaoSession gives to each copied config. The no-argument
     * overload above always asks for Session scope.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first made.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is enough here because onCreate only runs for a database that has no
            // tables yet.
            createAllTables(db, false);
        }
    }
}
