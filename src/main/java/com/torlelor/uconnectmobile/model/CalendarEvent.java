/*
 * Serializable data holder for one calendar event: id, title, description, start and end dates and
 * an all-day flag. The Date objects are stored and returned by reference. Description and the
 * all-day flag have setters but no getters, so they are read back only through toString.
 */
package com.torlelor.uconnectmobile.model;

import java.io.Serializable;
import java.util.Date;

public class CalendarEvent implements Serializable {

    private long       id;
    private String     title;
    private String     description;
    private Date       dateStart;
    private Date       dateEnd;
    private boolean    allDay;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints every field; unset references appear as "null".
        return "CalendarEvent{" + "id=" + id + ", title='" + title + '\'' + ", description='"
                + description + '\'' + ", dateStart=" + dateStart + ", dateEnd=" + dateEnd
                + ", allDay=" + allDay + '}';
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

}
