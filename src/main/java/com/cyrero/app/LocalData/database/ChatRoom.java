/*
 * greenDAO entity whose four text fields are the columns of CHAT_ROOM, read and written by
 * ChatRoomDao. Unlike Chat, the key is a string supplied by the caller and is never generated, so
 * it must be set before insert.
 */
package com.cyrero.app.LocalData.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One chat room kept on the device, keyed by the server's room id.
 */
@Entity
public class ChatRoom {

    @Id
    private String roomId;
    private String title;
    private String anotherMember;
    private String lastModify;

    public ChatRoom() {
    }

    /**
     * The argument order matches the order in which ChatRoomDao.readEntity reads the columns.
     */
    public ChatRoom(String roomId, String title, String anotherMember, String lastModify) {
        this.roomId = roomId;
        this.title = title;
        this.anotherMember = anotherMember;
        this.lastModify = lastModify;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnotherMember() {
        return anotherMember;
    }

    public void setAnotherMember(String anotherMember) {
        this.anotherMember = anotherMember;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }
}
