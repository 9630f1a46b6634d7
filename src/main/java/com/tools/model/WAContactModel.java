/*
 * Holds one row of the phone's contacts query; the three strings are fixed at construction and
 * only passwordSet changes.
 */
package com.tools.model;

/**
 * A phone contact that can be locked.
 */
public class WAContactModel {
    String contactName;
    String contactNumber;
    String contactImage;
    /**
     * Set by UserListActivity when a locked UsersModel has the same name; the match is by name,
     * not number, so contacts sharing a name are all marked.
     */
    boolean passwordSet;

    public WAContactModel(String contactName, String contactNumber, String contactImage) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactImage = contactImage;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactImage() {
        return contactImage;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }
}
