package com.torlelor.uconnectmobile.toolbox;

/**
 * Classifies audio source codes.
 */
public class AudioSourceTypes {

	/**
	 * 0 for incoming, 1 for every other code, unknown codes included.
	 */
	public static byte toNotIncomingFlag(int type){
		return (byte) (isIncoming(type) ? 0 : 1);
	}
	
	/**
	 * Codes in the group one and group two sets do not count as known.
	 */
	public static boolean isKnownType(int type){
		return isIncoming(type) || isOutgoing(type) || isMissed(type);
	}
	
	public static boolean isIncoming(int type){		
		return type == 1;
	}
	
	public static boolean isMissed(int type){
		
		return type == 3 || type == 17; 
	}
	
	public static boolean isOutgoing(int type){
		
		return type == 2 || type == 11;
	}
	
	public static boolean isGroupOne(int type){
		return type == 9 || type == 6 || type == 10;
	}
	
	public static boolean isGroupTwo(int type){
		return type == 13 || type == 15 || type == 12;
	}
}
