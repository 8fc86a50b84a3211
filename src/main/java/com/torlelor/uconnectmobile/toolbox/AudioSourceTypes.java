/*
 * Static checks that sort Constants.AudioSource codes into AM, FM, DAB, media and phone groups;
 * isTuner and toNotAmFlag are built from the single-group checks below them.
 */
package com.torlelor.uconnectmobile.toolbox;

import com.torlelor.dquidmiddleware.utils.Constants;

/**
 * Classifies audio source codes.
 */
public class AudioSourceTypes {

	/**
	 * 0 for AM, 1 for every other code, unknown codes included.
	 */
	public static byte toNotAmFlag(int type){
		return (byte) (isAm(type) ? 0 : 1);
	}
	
	/**
	 * Media and phone codes are not tuner codes.
	 */
	public static boolean isTuner(int type){
		return isAm(type) || isFm(type) || isDab(type);
	}
	
	public static boolean isAm(int type){		
		return type == Constants.AudioSource.AM;
	}
	
	public static boolean isDab(int type){
		
		// The traffic-announcement code DAB_TA counts as DAB, so it also passes isTuner.
		return type == Constants.AudioSource.DAB || type == Constants.AudioSource.DAB_TA; 
	}
	
	public static boolean isFm(int type){
		
		// TA is grouped with FM, so an FM traffic announcement passes both isFm and isTuner.
		return type == Constants.AudioSource.FM || type == Constants.AudioSource.TA;
	}
	
	public static boolean isMedia(int type){
		return type == Constants.AudioSource.A2DP || type == Constants.AudioSource.USB || type == Constants.AudioSource.AUX;
	}
	
	public static boolean isPhone(int type){
		return type == Constants.AudioSource.VOICE || type == Constants.AudioSource.RINGER || type == Constants.AudioSource.HFP;
	}
}
