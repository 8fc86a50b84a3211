/*
 * A plain mutable holder for one user's profile fields, with string constants for status codes and
 * social provider keys. It implements Android's Parcelable so instances can travel between
 * components: writeToParcel flattens seven fields into one string array in a fixed order, and the
 * Parcel constructor reads them back by index in that same order.
 */
package com.selledor.ecodrive.registration;

import android.os.Parcel;
import android.os.Parcelable;

public class User  implements Parcelable
{
	public static final String USER_NEEDS_DOUBLE_OPT_IN = "200";
	public static final String USER_ACTIVE = "201";
	public static final String USER_UNKNOWN = "202";
	public static final String USER_DISABLED = "204";
	public static final String USER_FROZEN = "206";

	public static final String SOCIAL_PROVIDER_FACEBOOK = "b2CSocialFacebookID";
    public static final String SOCIAL_PROVIDER_GOOGLE = "b2CSocialGoogleID";
	public static final String SOCIAL_PROVIDER_APPLE = "b2CSocialAppleID";
	public static final String SOCIAL_PROVIDER_LINKEDIN = "b2CSocialLinkedInID";
	public static final String SOCIAL_PROVIDER_YAHOO = "b2CSocialYahooID";
	public static final String SOCIAL_PROVIDER_TWITTER = "b2CSocialTwitterID";

	public String Name = "";
	public String Surname = "";
	public String Phone = "";
	public String Email = "";
	public String SocialID = "";
	public String SocialProvider = "";
	public String Username = "";
	/**
	 * Every profile field starts as an empty string rather than null, so a User built with the
	 * no-argument constructor can be read without null checks.
	 */
	public String UserStatus = ""; // Must match one of the defined values above

	public User()
	{

	}

	/**
	 * Android's Parcel looks up this static CREATOR to rebuild User objects; createFromParcel
	 * delegates to the Parcel constructor below.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()
	{
		public User createFromParcel(Parcel in)
		{
			return new User(in);
		}

		public User[] newArray(int size)
		{
			return new User[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The element order here is the parcel layout, and the Parcel constructor reads by fixed
		// index, so any reorder or addition must be made in both places together.
		dest.writeStringArray(new String[] { this.Name, this.Surname, this.Email, this.SocialID, this.Phone, this.SocialProvider, this.Username });
	}

	public User(Parcel in)
	{
		// readStringArray fills this array in place, so its length has to equal the seven elements
		// written by writeToParcel.
		String[] data = new String[7];

		in.readStringArray(data);
		this.Name = data[0];
		this.Surname = data[1];
		this.Email = data[2];
		this.SocialID = data[3];
		this.Phone = data[4];
		this.SocialProvider = data[5];
		this.Username = data[6];
	}
}
