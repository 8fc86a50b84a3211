/*
 * Keeps one shared Timer behind a lazily created singleton. cancel stops the timer, drops its
 * pending tasks and clears the singleton, so the next getInstance creates a fresh Timer. The
 * schedule methods always use the current singleton's timer, and "when" is a delay in
 * milliseconds.
 */
package com.selledor.ecodrive.utils;

import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {
	
	private static Scheduler 	singleton    = null;
	private Timer				timer		 = null;
	
	private Scheduler () {
		timer = new Timer ();
	}
	
	public static Scheduler getInstance () {
		if (singleton == null)
			singleton = new Scheduler ();
		
		return singleton;
	}
	
	public void cancel() {
		timer.cancel ();
		timer.purge ();
		singleton = null;
	}
	
	public void scheduleOnce(TimerTask task, long when) {
		Scheduler.getInstance ().timer.schedule (task, when);		
	}
	
	public void schedulePeriodic (TimerTask task, long period) {
		Scheduler.getInstance ().timer.schedule (task, 0, period);
	}

}
