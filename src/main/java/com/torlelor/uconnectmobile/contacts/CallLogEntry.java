/*
 * Mutable holder for one call-log row: the call time, the looked-up contact name, the number and
 * the numeric call type.
 */
package com.torlelor.uconnectmobile.contacts;

import java.util.Date;

public class CallLogEntry {

    /**
     * Null until setDate is called; ContactLoader fills it from the provider's epoch-millisecond
     * DATE column.
     */
    private Date date;
    private String name;
    private String number;
    /**
     * Holds a CallLog.Calls type code, such as the outgoing, incoming or missed code, exactly as
     * ContactLoader passes it.
     */
    private int type;

    public Date getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setDate(Date callDayTime) {
        this.date = callDayTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int dircode) {
        this.type = dircode;
    }

    public void setDuration(String duration) {

    }

    public void setTypeLabel(String dir) {

    }
}
