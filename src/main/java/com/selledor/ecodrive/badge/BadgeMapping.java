package com.selledor.ecodrive.badge;

import com.selledor.ecodrive.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Names, titles and pictures of the five badges. The position of a name in mBadgesName is the
 * badge's index on the badge screen. Picture keys are the name plus the brand suffix ("", "_JEEP"
 * or "_LANCIA"); title keys are the name alone.
 */
public class BadgeMapping {

	public static final String[] mBadgesName = { "newbie", "drive_social", "traveller", "driving_king",
			"drive_greenlover" };

	public static final Map<String, Integer> bTitleMap = new HashMap<String, Integer>();
	public static final Map<String, Integer> bImageMap = new HashMap<String, Integer>();
	public static final Map<String, Integer> bImagePressedMap = new HashMap<String, Integer>();
	public static final Map<String, Integer> bImageMapMiddle = new HashMap<String, Integer>();
	public static final Map<String, Integer> bLockImageMap = new HashMap<String, Integer>();
	public static final Map<String, Integer> bLockImageMapMiddle = new HashMap<String, Integer>();
	public static final Map<String, Integer> bLockImageMapSuperApp = new HashMap<String, Integer>();

	static {
		int[] titles = { R.string.ecodrive_badge_newbie_title, R.string.ecodrive_badge_drive_social_title,
				R.string.ecodrive_badge_traveller_title, R.string.ecodrive_badge_driving_king_title,
				R.string.ecodrive_badge_drive_greenlover_title };
		int[] images = { R.drawable.ecodrive_badge_newbie, R.drawable.ecodrive_badge_drive_social,
				R.drawable.ecodrive_badge_traveller, R.drawable.ecodrive_badge_driving_king,
				R.drawable.ecodrive_badge_drive_greenlover };
		String[] brandSuffixes = { "", "_JEEP", "_LANCIA" };
		for (int i = 0; i < mBadgesName.length; i++) {
			bTitleMap.put(mBadgesName[i], titles[i]);
			for (String suffix : brandSuffixes) {
				String key = mBadgesName[i] + suffix;
				bImageMap.put(key, images[i]);
				bImageMapMiddle.put(key, images[i]);
				bImagePressedMap.put(key, R.drawable.ecodrive_badge_pressed);
				bLockImageMap.put(key, R.drawable.ecodrive_badge_locked);
				bLockImageMapMiddle.put(key, R.drawable.ecodrive_badge_locked);
				bLockImageMapSuperApp.put(key, R.drawable.ecodrive_badge_locked);
			}
		}
	}
}
