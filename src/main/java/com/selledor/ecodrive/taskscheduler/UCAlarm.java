package com.selledor.ecodrive.taskscheduler;

import android.app.PendingIntent;

/**
 * An alarm set with the AlarmManager, kept so that it can be cancelled by its pending intent.
 */
public class UCAlarm {

	public PendingIntent alarm;

	public UCAlarm(PendingIntent alarm, int alarmType, long triggerAtMillis) {
		this.alarm = alarm;
	}
}
