/*
 * Holds one call-log entry as three plain strings (a number, a date-time text and a relative
 * time-ago text), set in the constructor and replaceable through setters, with no parsing or
 * formatting done here.
 */
package com.tools.model;

public class CallLogHistoryModel {

    String number;
    String datetime;
    String timeago;

    public CallLogHistoryModel(String number, String datetime, String timeago) {
        this.number = number;
        this.datetime = datetime;
        this.timeago = timeago;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getNumber() {
        return number;
    }

    public String getTimeago() {
        return timeago;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTimeago(String timeago) {
        this.timeago = timeago;
    }
}
