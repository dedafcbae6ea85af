/*
 * greenDAO entity whose private fields are columns of the CHAT table. ChatDao reads and writes
 * them through the getters, setters and the all-fields constructor. The id stays null until
 * insert, when ChatDao copies in the SQLite row id. Date and room id are kept as plain text.
 */
package com.cyrero.app.LocalData.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One chat message kept on the device. status: 1 = new, 2 = read; messageType is a
 * app.format.MessageType name.
 */
@Entity
public class Chat {

    /**
     * With autoincrement, SQLite never reuses the id of a deleted row for a new message.
     */
    @Id(autoincrement = true)
    private Long id;
    private String roomId;
    private String sender;
    private String message;
    private String messageType;
    private String date;
    /**
     * A primitive, so its column is NOT NULL, and a Chat built with the empty constructor holds 0,
     * which is neither new nor read.
     */
    private int status;
    private String owner;

    public Chat() {
    }

    /**
     * The argument order matches the order in which ChatDao.readEntity reads the columns.
     */
    public Chat(Long id, String roomId, String sender, String message, String messageType, String date, int status,
            String owner) {
        this.id = id;
        this.roomId = roomId;
        this.sender = sender;
        this.message = message;
        this.messageType = messageType;
        this.date = date;
        this.status = status;
        this.owner = owner;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
