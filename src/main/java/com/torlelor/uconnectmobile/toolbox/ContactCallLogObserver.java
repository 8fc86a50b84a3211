/*
 * A single shared ContentObserver keeps lists of contacts and call-log entries, fills them through
 * ContactLoader in a background AsyncTask, and reloads them whenever the contacts or call-log
 * provider reports a change. When each load finishes, the optional contacts listener and then the
 * call-log listener are called on the main thread. init must supply a context and activity before
 * any load can run, and it registers the instance for both content URIs. The getters and listener
 * setters are synchronized on the instance, while the task writes the list fields directly from
 * its background thread.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.torlelor.uconnectmobile.contacts.CallLogEntry;
import com.torlelor.uconnectmobile.contacts.Contact;
import com.torlelor.uconnectmobile.contacts.ContactLoader;

import java.util.List;

public class ContactCallLogObserver extends ContentObserver {

	/**
	 * Created lazily by whichever of getInstance or init runs first, and shared after that.
	 */
	private static ContactCallLogObserver instance = null;
	private List<Contact> contacts = null;
	private List<CallLogEntry> callLogs = null;
	private LoadContactsTask loadTask = null;
	/**
	 * Set by init and read by ContactLoader.loadContacts; the constructor executes its task only
	 * when this is non-null.
	 */
	private static Context appContext;
	private static Activity activity;
	private ContactsListener contactsListener;
	private CallLogListener callLogListener;

	private static Boolean isInit = Boolean.valueOf(false);

	private static Handler handler;
	
	private ContactCallLogObserver(Handler handler) {
		super(handler);
		// A new instance has no data yet, so a load starts at construction once a context is stored.
		if(loadTask == null || getContacts() == null || getCallLogs() == null || getContacts().isEmpty() || getCallLogs().isEmpty()){
			loadTask = new LoadContactsTask();
			if(appContext != null){
				loadTask.execute();
			}
		}
	}

	/**
	 * Called before init, this builds an instance whose task is not executed, because appContext
	 * is null; a later init then runs that task, since its status is still PENDING.
	 */
	public synchronized static ContactCallLogObserver getInstance() {
		if (instance == null) {
			instance = new ContactCallLogObserver(handler);
		}

		return instance;
	}
	
	public synchronized List<CallLogEntry> getCallLogs(){
		return callLogs;
	}

	/**
	 * A change on either URI starts a fresh task that reloads both lists; the previous task
	 * reference is replaced, not cancelled.
	 */
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		if(uri.equals(CallLog.Calls.CONTENT_URI)){
			loadTask = new LoadContactsTask();
			loadTask.execute();
		}else{
			loadTask = new LoadContactsTask();
			loadTask.execute();
		}
	}

	public static synchronized ContactCallLogObserver init(Context context,Activity activity) {

		appContext = context;
		ContactCallLogObserver.activity = activity;
		if (instance == null) {
			instance = new ContactCallLogObserver(handler);
		} else if (instance.loadTask != null && instance.loadTask.getStatus() == AsyncTask.Status.PENDING) {
			instance.loadTask.execute();
		}
		// This runs on every init call; with notifyForDescendants false, changes reported only on
		// more specific child URIs are not delivered.
		appContext.getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, false, instance);
		appContext.getContentResolver().registerContentObserver(
				android.provider.CallLog.Calls.CONTENT_URI, false, instance);
		isInit = true;

		return instance;
	}
	
	public synchronized List<Contact> getContacts(){		
		return contacts;
	}
	
	public synchronized void setContactsListener(ContactsListener listener){
		contactsListener = listener;
	}
	
	public synchronized void setCallLogListener(CallLogListener listener){
		callLogListener = listener;
	}
	
	public static interface ContactsListener{
		void onContactsLoaded();
	}
	
	public static interface CallLogListener{
		void onCallLogsLoaded();
	}
	
	
	
	private class LoadContactsTask extends
			AsyncTask<Void, Void, Integer> {



		@Override
		protected Integer doInBackground(Void... params) {
			

			// Both lists are replaced on every run, even when only one source changed.
			contacts = ContactLoader.loadContacts(appContext);
			callLogs = ContactLoader.loadCallLog(activity);
			
			if(getContacts() != null && !getContacts().isEmpty()){
				
			}
			
			if(getCallLogs() != null && !getCallLogs().isEmpty()){
				
			}
			
			
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// This runs on the main thread after every load, whether the lists came back null,
			// empty or filled.
			super.onPostExecute(result);
			
			if(contactsListener != null){
				contactsListener.onContactsLoaded();
			}
			
			if(callLogListener != null){
				callLogListener.onCallLogsLoaded();
			}
		}
	}
	
	/**
	 * Reports the status of the most recently created task.
	 */
	public AsyncTask.Status getLoadStatus(){
		return loadTask.getStatus();
	}
}
