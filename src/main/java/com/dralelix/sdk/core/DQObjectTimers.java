/*
 * Schedules per-object connect and disconnect timeouts of 10 seconds on two background
 * HandlerThreads that all instances share. Starting a timer replaces any pending run of the same
 * task, and stopping it removes the pending run, so a timer stopped before it fires reports
 * nothing. When the connect timer fires, a timeout DQError goes to the object's listener and to
 * DQManager. When the disconnect timer fires, the object and all its units are first marked
 * disconnected, and then the listener and the manager are told.
 */
package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.dralelix.sdk.utils.DQLog;

class DQObjectTimers {
	private Handler connectHandler = null;
	private Handler disconnectHandler = null;
	private ConnectTimerTask connectTimerTask = null;
	private DisconnectTimerTask disconnectTimerTask = null;
	private static final HandlerThread connectThread = 
			new HandlerThread("DQObjectTimersHandlerConnectHandlerThread");
	private static final HandlerThread disconnectThread = 
			new HandlerThread("DQObjectTimersHandlerDisconnectHandlerThread");
	
	/**
	 * The class lock makes only one caller start the shared threads. The state of the connect
	 * thread stands for both, since the two are only started together here. getLooper waits until
	 * the started thread has its looper.
	 */
	DQObjectTimers(DQObject dqObj) {
		/*
		 * Start the disconnect/connect timer threads once; all objects share them.
		 */
		synchronized (DQObjectTimers.class) {
			if (connectThread.getState() == Thread.State.NEW) {
				connectThread.start();
				disconnectThread.start();
			}
		}
		
		this.connectHandler = new Handler(this.connectThread.getLooper());
		this.disconnectHandler = new Handler(this.disconnectThread.getLooper());
		
		// Each instance owns its own task objects, so removeCallbacks on the shared threads
		// cancels only this object's timers.
		this.connectTimerTask = new ConnectTimerTask(dqObj);
		this.disconnectTimerTask = new DisconnectTimerTask(dqObj);
	}
	
	/**
	 * Removing first means a second start restarts the countdown instead of queuing a second run.
	 */
	private void postDelayedTask(Handler h, ObjectTimerTask t, int millis) {
		h.removeCallbacks(t);
		h.postDelayed(t, millis);
	}
	
	void stopConnectTimer() {
		DQLog.i("DQObjectTimersHandler", "stopConnectTimer");
		this.connectHandler.removeCallbacks(connectTimerTask);
	}
	
	void startDisconnectTimer() {
		DQLog.i("DQObjectTimersHandler", "startDisconnectTimer");
		this.postDelayedTask(this.disconnectHandler, this.disconnectTimerTask, 10000);
	}
	
	void stopDisconnectTimer() {
		DQLog.i("DQObjectTimersHandler", "stopDisconnectTimer");
		this.disconnectHandler.removeCallbacks(this.disconnectTimerTask);
	}
	
	void startConnectTimer() {
		DQLog.i("DQObjectTimersHandler", "startConnectTimer");
		this.postDelayedTask(this.connectHandler, this.connectTimerTask, 10000);
	}
	
	/**
	 * Tasks run on the shared background threads, so listener callbacks arrive there and not on
	 * the main thread.
	 */
	abstract class ObjectTimerTask implements Runnable {
		protected final DQObject object; 
		
		ObjectTimerTask(DQObject dqObj) {
			this.object = dqObj;
		}
		
		public abstract void run();
	}
	
	class ConnectTimerTask extends ObjectTimerTask {
		ConnectTimerTask(DQObject dqObj) {
			super(dqObj);
		}
		
		public void run() {
			DQError connectionError = new DQError(DQError.E_TIMEOUT, "DQObject.connect()");
			if(this.object.listener != null) {
				this.object.listener.onConnectionFailed(connectionError);
			}
			
			DQManager.MAIN_INSTANCE.notifyObjectConnectionFailed(this.object, connectionError);
		}
	}
	
	class DisconnectTimerTask extends ObjectTimerTask {
		DisconnectTimerTask(DQObject dqObj) {
			super(dqObj);
		}
		
		/**
		 * State is cleared before the callbacks, so listeners and the manager already see the
		 * object as disconnected.
		 */
		public void run() {
			for (DQUnit unit : this.object.units) {
				unit.connected = false;
		    }
			this.object.connected = false;
			
			DQError error = new DQError(DQError.E_TIMEOUT, "DQObject.disconnect()");
			if(this.object.listener != null) {
				this.object.listener.onDisconnection();
				this.object.listener.onErrorOccurred(error);
			}
			
			DQManager.MAIN_INSTANCE.notifyObjectDisconnectedWithError(this.object, error);
		}
	}
}
