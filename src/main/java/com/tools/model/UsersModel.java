/*
 * A SugarRecord entity: each instance maps to a table row and its fields to columns, and
 * UserListActivity queries the ispassword column by that name.
 */
package com.tools.model;

import com.orm.SugarRecord;

/**
 * A locked contact or group. The flags are stored as the text "true" or "false".
 */
public class UsersModel extends SugarRecord {
    String name;
    String number;
    /**
     * Has a setter but no getter.
     */
    String status;
    String password;
    /**
     * Stored as the text "true" or "false"; UserListActivity finds locked contacts with ispassword
     * = "true", so any other spelling would not match.
     */
    String ispassword;
    /**
     * The same text flag form; LockGroupListActivity supplies "true" for groups.
     */
    String isgroup;
    String profile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIspassword() {
        return ispassword;
    }

    public void setIspassword(String ispassword) {
        this.ispassword = ispassword;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
