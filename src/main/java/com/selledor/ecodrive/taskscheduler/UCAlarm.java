package com.selledor.ecodrive.taskscheduler;

import android.app.PendingIntent;

/**
 * An alarm set with the AlarmManager, kept so that it can be cancelled: its pending intent, its
 * type and when it fires (wall-clock milliseconds).
 */
public class UCAlarm {

	public PendingIntent alarm;
	public int alarmType;
	public long triggerAtMillis;

	public UCAlarm(PendingIntent alarm, int alarmType, long triggerAtMillis) {
		this.alarm = alarm;
		this.alarmType = alarmType;
		this.triggerAtMillis = triggerAtMillis;
	}
}
