/*
 * Holds an Android Context for subclasses, given either to the constructor or later through
 * setContext, and null until then.
 */
package com.selledor.ecodrive.taskscheduler.facade;

import android.content.Context;

public class FiatServiceFacade {
	protected Context context=null;
	public FiatServiceFacade(){
		
	}
	public void setContext(Context cxt){
		this.context=cxt;
	}
	public FiatServiceFacade(Context cxt) {
		this.context=cxt;
	}
	
}
