/*
 * Holds one occurrence of a calendar event with its own start and end dates, tied to its event
 * only through eventId. The dates are kept by reference, and an unset id or eventId reads as 0.
 */
package com.torlelor.uconnectmobile.model;

import java.util.Date;

/**
 * item of calendar
 */

public class CalendarEventInstance {
    private long               id;
    private long               eventId;
    private Date               startDate;
    private Date               endDate;

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public String toString() {
        return "CalendarEventInstance{" + "id=" + id + ", eventId=" + eventId + ", startDate="
                + startDate + ", endDate=" + endDate + '}';
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

}
