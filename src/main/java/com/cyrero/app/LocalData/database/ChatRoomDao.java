/*
 * Maps ChatRoom to the CHAT_ROOM table for greenDAO, in the same form as ChatDao but with the
 * string roomId as key. Column indices 0 to 3 must agree between Properties, the DDL, bind
 * positions (index + 1) and cursor offsets. Because the key is not a row id, an insert never
 * changes the entity's key.
 */
package com.cyrero.app.LocalData.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

// Written by hand in the form greenDAO 3 generates.
/**
 * DAO for table "CHAT_ROOM".
 */
public class ChatRoomDao extends AbstractDao<ChatRoom, String> {

    public static final String TABLENAME = "CHAT_ROOM";

    /**
     * Properties of entity ChatRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * RoomId is the only key property and uses the column name ROOM_ID, not "_id".
         */
        public final static Property RoomId = new Property(0, String.class, "roomId", true, "ROOM_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property AnotherMember = new Property(2, String.class, "anotherMember", false, "ANOTHER_MEMBER");
        public final static Property LastModify = new Property(3, String.class, "lastModify", false, "LAST_MODIFY");
    }

    public ChatRoomDao(DaoConfig config) {
        super(config);
    }

    public ChatRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A second insert with the same roomId violates the primary key, and a null roomId
        // violates NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ROOM\" (" + //
                "\"ROOM_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: roomId
                "\"TITLE\" TEXT," + // 1: title
                "\"ANOTHER_MEMBER\" TEXT," + // 2: anotherMember
                "\"LAST_MODIFY\" TEXT);"); // 3: lastModify
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatRoom entity) {
        // Clearing first lets unbound null fields go in as SQL NULL rather than values from a
        // previous entity.
        stmt.clearBindings();

        String roomId = entity.getRoomId();
        if (roomId != null) {
            // roomId binds at position 1, matching column index 0.
            stmt.bindString(1, roomId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String anotherMember = entity.getAnotherMember();
        if (anotherMember != null) {
            stmt.bindString(3, anotherMember);
        }

        String lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindString(4, lastModify);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatRoom entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read back as text at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ChatRoom readEntity(Cursor cursor, int offset) {
        ChatRoom entity = new ChatRoom( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // roomId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // anotherMember
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // lastModify
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatRoom entity, int offset) {
        entity.setRoomId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnotherMember(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastModify(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(ChatRoom entity, long rowId) {
        // rowId is ignored; the key stays the roomId the caller set.
        return entity.getRoomId();
    }

    @Override
    public String getKey(ChatRoom entity) {
        if (entity != null) {
            return entity.getRoomId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatRoom entity) {
        // True once roomId is set, which must happen before insert.
        return entity.getRoomId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run updates for this entity type.
        return true;
    }

}
