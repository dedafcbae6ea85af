/*
 * Maps Chat to the CHAT table for greenDAO. Properties describes each column by index, field name,
 * key flag and column name. createTable issues the DDL, bindValues writes an entity into a
 * statement, and readEntity builds or refills one from a cursor. A column's index must agree in
 * all four places: Properties ordinal, DDL order, bind position (index + 1) and cursor offset.
 * AbstractDao calls these hooks on insert, update and load.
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
 * DAO for table "CHAT".
 */
public class ChatDao extends AbstractDao<Chat, Long> {

    /**
     * Must match the table name in the DDL of createTable.
     */
    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key and maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        public final static Property Sender = new Property(2, String.class, "sender", false, "SENDER");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property MessageType = new Property(4, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Owner = new Property(7, String.class, "owner", false, "OWNER");
    }

    public ChatDao(DaoConfig config) {
        super(config);
    }

    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"SENDER\" TEXT," + // 2: sender
                "\"MESSAGE\" TEXT," + // 3: message
                "\"MESSAGE_TYPE\" TEXT," + // 4: messageType
                "\"DATE\" TEXT," + // 5: date
                "\"STATUS\" INTEGER NOT NULL," + // 6: status
                "\"OWNER\" TEXT);"); // 7: owner
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chat entity) {
        // Clearing first means a null field leaves its parameter unbound, which is SQL NULL,
        // instead of a value left over from the previous entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            // Bind positions are 1-based: column index 0 (id) binds at position 1.
            stmt.bindLong(1, id);
        }

        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(3, sender);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }

        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(5, messageType);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
        // status is a primitive, so it is always bound, which satisfies the NOT NULL column.
        stmt.bindLong(7, entity.getStatus());

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(8, owner);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chat entity) {
        // The SQLiteStatement form wraps the statement and delegates, so both paths share one
        // binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its index; status uses getInt without a null check
        // because its column is NOT NULL.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sender
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // messageType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // owner
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessageType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setOwner(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Chat entity, long rowId) {
        // Example: an insert that returns row id 42 sets the entity's id to 42, and 42 becomes its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Chat entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chat entity) {
        // True once the entity carries an id; an entity from new Chat() has none until it is
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run updates for this entity type.
        return true;
    }

}
