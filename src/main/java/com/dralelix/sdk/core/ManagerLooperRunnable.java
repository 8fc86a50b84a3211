package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
* Runnable that prepares a Looper on the current thread, assigns a Handler for it to the Manager and runs the loop<br>
*/
class ManagerLooperRunnable implements Runnable
{
	// ===========================================================
	// Fields
	// ===========================================================

	final DQManager manager;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	ManagerLooperRunnable(final DQManager manager)
	{
		this.manager = manager;
	}

	/*
	================================================================================
	Overridden Methods
	================================================================================
	*/
	@Override
	public void run()
	{
		// Looper.prepare throws if the thread already has a looper, so it is called only when none
		// exists.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		// Created after prepare so the handler is bound to this thread's looper; Looper.loop then
		// blocks until the looper quits.
		manager.handler = new Handler();
		Looper.loop();
	}
}
