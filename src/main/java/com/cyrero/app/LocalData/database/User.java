/*
 * An entity that UserDao maps to the USER table: a nullable, auto-incremented id and two nullable
 * text fields. The two-argument constructor leaves id null, so an insert lets SQLite choose the
 * key, and UserDao writes it back. UserDao.readEntity uses the three-argument constructor to
 * rebuild a stored row.
 */
package com.cyrero.app.LocalData.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Local credentials table: row 1 holds the login (username/password), row 2 the device token and
 * its "Synced"/"Not Synced" marker.
 */
@Entity
public class User {

    @Id(autoincrement = true)
    private Long id;
    private String username;
    private String password;

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public User(Long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
