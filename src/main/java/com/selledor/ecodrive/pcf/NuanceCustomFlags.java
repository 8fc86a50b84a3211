/*
 * A single lazily created instance holds a set-access-token status code and a background flag.
 * Every status write goes through setSetAccessTokenState, which tells registered observers about
 * the change.
 */
package com.selledor.ecodrive.pcf;

import java.util.Observable;

/**
 * Holds the setAccessToken state and notifies observers when it changes.
 */
public class NuanceCustomFlags extends Observable{
	
	private static NuanceCustomFlags instance = null;

	private int setAccessTokenState;
	public static final int SETACCESSTOKEN_NOT_INITIATED = 0;
	public static final int SETACCESSTOKEN_IN_PROGRESS = 1;
	public static final int SETACCESSTOKEN_COMPLETED = 2;
	public static final int SETACCESSTOKEN_FAILED = 3;

	public boolean performSetAccessTokenInBackground =false;
	
	private NuanceCustomFlags(){
		setAccessTokenState = SETACCESSTOKEN_NOT_INITIATED;
	}
	
	public static synchronized NuanceCustomFlags getInstance(){
		if(instance == null)
			instance = new NuanceCustomFlags();
		
		return instance;
	}
	
	public int getSetAccessTokenState(){
		return setAccessTokenState;
	}
	
	public void reset(){
		performSetAccessTokenInBackground = false;
		setSetAccessTokenState(SETACCESSTOKEN_NOT_INITIATED);
	}
	
	/**
	 * setChanged must come before notifyObservers, or Observable skips the notification. Any int
	 * is accepted, not only the four constants.
	 */
	public void setSetAccessTokenState(int state){
		setAccessTokenState = state;
		setChanged();
		notifyObservers();
	}
}
