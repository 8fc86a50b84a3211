/*
 * Fetches a DQObjectPicture's image over HTTP and hands it to a PictureListener as a Drawable,
 * with a 10-second timeout run on the main looper. Only mode 1 builds a request; for any other
 * mode startRequest returns false and nothing is fetched. A response or a failure cancels the
 * pending timeout before reporting to the listener, and if the timeout runs first the listener
 * receives an E_TIMEOUT error.
 */
package com.dralelix.sdk.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class PictureRequester implements RemoteRequestListener {
	PictureListener listener = null;
	
	private DQObjectPicture picture = null;
	private RemoteRequest request = null;
	private TimeoutScheduler timeoutScheduler = null;
	private int timeoutMillis;
	private int mode;
	
	PictureRequester(DQObjectPicture picture, int mode, PictureListener listener) {
		this.listener = listener;
		
		this.picture = picture;
		
		this.timeoutScheduler = new TimeoutScheduler(this, picture);
		
		this.timeoutMillis = 10000;
		
		this.mode = mode;
		
		// Mode 0 and unknown modes leave request null, which startRequest reads as nothing to
		// fetch.
		switch(mode) {
		case 0:
			request = null;
			break;
		case 1:
			HttpGet method;
			method = new HttpGet("https://api-server.example/api/v1/picture/" + picture.pictureId);
			
			this.request = new RemoteRequest(method, this); 
			this.timeoutMillis = 10000;
			break;
		default:
			this.request = null;
			break;
		}
	}
	
	int getMode() {
		return this.mode;
	}
	
	@Override
	public void onRequestFailed(String requestURI, String reason) {
		// Cancelling first keeps a timeout that has not yet run from posting a second error for
		// this request.
		this.timeoutScheduler.cancel();
		
		DQError error = null;
		error = new DQError(DQError.E_GENERIC, reason);
		this.listener.onRequestError(this.picture, this, new DQError(DQError.E_GENERIC, error.getMessage()));
	}

	@Override
	public void onResponseReceived(String requestURI, HttpResponse response) {
		this.timeoutScheduler.cancel();
		
		try {
			// The entity's content stream is decoded directly, and the second argument only names
			// the source. Any exception while reading is reported as a generic error carrying its
			// message.
			Drawable drawable = Drawable.createFromStream(response.getEntity().getContent(), "dqobj-"+this.picture.pictureId);
			this.listener.onPictureReceived(this.picture, drawable);
		} catch (Exception e) {
			this.listener.onRequestError(this.picture, this, new DQError(DQError.E_GENERIC, e.getMessage()));
		}
	}
	
	/**
	 * The timer starts right after performRequest and only when a request exists; on false,
	 * neither the request nor the timer runs.
	 */
	boolean startRequest() {
		if(this.request == null) {
			return false;
		}
		
		this.request.performRequest();
		this.timeoutScheduler.start(this.timeoutMillis);
		
		return true;
	}
	
	class TimeoutScheduler {
		private Handler handler = null;
		private TimeoutTask timeoutTask = null;
		
		TimeoutScheduler(PictureRequester owner, DQObjectPicture picture) {
			this.timeoutTask = new TimeoutTask(owner, picture);
			// Bound to the main looper, so the timeout callback runs on the main thread.
			this.handler = new Handler(Looper.getMainLooper());
		}
		
		/**
		 * Removing before posting means a repeated start restarts the timeout instead of adding a
		 * second one.
		 */
		private void postTask(Handler h, TimeoutTask t, int millis) {
			h.removeCallbacks(t);
			h.postDelayed(t, millis);	
		}
		
		void start(int millis) {
			this.postTask(this.handler, this.timeoutTask, millis);
		}
		
		void cancel() {
			this.handler.removeCallbacks(this.timeoutTask);
		}
		
		class TimeoutTask implements Runnable {
			protected final DQObjectPicture picture; 
			protected final PictureRequester owner;
			
			TimeoutTask(PictureRequester owner, DQObjectPicture picture) {
				this.owner = owner;
				this.picture = picture;
			}
			
			@Override
			public void run() {
				// Unlike the response paths, the timeout checks for a null listener before it
				// reports.
				if(this.owner.listener != null) {
					this.owner.listener.onRequestError(this.picture, this.owner, 
													   new DQError(DQError.E_TIMEOUT, " DQObjectPictureRequest.performRequest()"));
				}
			}
		}
	}
	
	interface PictureListener {
		void onPictureReceived(DQObjectPicture picture, Drawable drawable);
		void onRequestError(DQObjectPicture picture, PictureRequester requester, DQError error);
	}

}
