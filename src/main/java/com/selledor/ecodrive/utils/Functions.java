/*
 * Static helpers for the app's screens and network code. They map server error codes to localized
 * string resources, validate user input with regular expressions, convert between epoch seconds
 * and expiry checks, and read dates from pickers. Error lookup works in two steps: the JSON
 * overload picks the codes and the int overload resolves each code to a title and message pair.
 * Several validators call stringIsNullOrEmpty, which treats whitespace-only text as empty.
 */
package com.selledor.ecodrive.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.DatePicker;

import com.selledor.ecodrive.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions
{
	/**
	 * Returns true only when no flag is set, including when called with no arguments; the loop
	 * does not stop early.
	 */
	public static boolean allFlagsFalse(boolean... flags)
	{
		boolean result = true;
		for(boolean f:flags)
		{
			if(f)
			{
				result=false;
			}
		}
		return result;
    }
	
	/**
	 * A zero-length string counts, but a whitespace-only one does not, unlike stringIsNullOrEmpty.
	 */
	public static boolean atLeastOneNullOrEmpty(final String... strings)
	{
		for(String s: strings)
		{
			if(s==null)
			{
				return true;
			}
			if (s.length()==0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the top-level "code" is positive. The title always comes from the
	 * top-level code. The description is built from every entry in "subs" whose own code is
	 * negative, one message per line, and falls back to the top-level message when no such entry
	 * exists.
	 */
	public static String[] getIAMErrorTitleAndDescription(final Context context, JSONObject obj) {
		if(obj == null)
			return getIAMErrorTitleAndDescription(context, -1);
		
		// Stays -1 when "code" is missing, so a response without a code resolves the resources for
		// code 1.
		int newCode = -1;
		try
		{
			newCode = obj.getInt ("code");
		} catch (JSONException ignored) {
		}
		if(newCode > 0)
			return null;
		
		JSONArray subs = null;
		try
		{
			subs = obj.getJSONArray("subs");
		} catch (JSONException e)
		{
			MessageUtility.printStackTrace(e);
		}
		String msgs = null;
		if(subs != null && subs.length() > 0)
		{
			for(int i = 0; i < subs.length(); i++)
			{
				JSONObject sy = null;
				try
				{
					sy = subs.getJSONObject(i);
				} catch (JSONException e)
				{
					MessageUtility.printStackTrace(e);
				}
				if (sy != null)
				{
					// Defaults to 1 so that an entry without a readable code is skipped by the
					// negative check below.
					int syCode = 1;
					try
					{
						syCode = sy.getInt("code");
					} catch (JSONException e)
					{
						MessageUtility.printStackTrace(e);
					}
					if (syCode < 0)
					{
						if (Functions.stringIsNullOrEmpty(msgs)) msgs = "";
						msgs = msgs.concat(getIAMErrorTitleAndDescription(context, syCode)[1] + "\n");
					}
				}
			}
		}

		String[] described = getIAMErrorTitleAndDescription(context, newCode);
		
		return new String[] { described[0], Functions.stringIsNullOrEmpty(msgs)? described[1] : msgs };
	}
	
	/**
	 * Resource names use the negated code, so -3 looks up ecodrive_IAM_ERR_T_3 and
	 * ecodrive_IAM_ERR_M_3. getIdentifier returns 0 for a missing name, and each half then falls
	 * back separately to the 0000 strings.
	 */
	public static String[] getIAMErrorTitleAndDescription(final Context context, int errorCode)
	{
		String[] titleAndMessage = new String[2];
		int titleResId = context.getResources().getIdentifier("ecodrive_IAM_ERR_T_" + errorCode * -1, "string", context.getPackageName());
		int messageResId = context.getResources().getIdentifier("ecodrive_IAM_ERR_M_" + errorCode * -1, "string", context.getPackageName());
		if (titleResId == 0)
		{
			titleAndMessage[0] = context.getString(R.string.ecodrive_IAM_ERR_T_0000);
		}
		else
		{
			titleAndMessage[0] = context.getString(titleResId);
		}
		if (messageResId == 0)
		{
			titleAndMessage[1] = context.getString(R.string.ecodrive_IAM_ERR_M_0000);
		}
		else
		{
			titleAndMessage[1] = context.getString(messageResId);
		}
		return titleAndMessage;
	}
	
	/**
	 * The code is appended as given, so "E12" looks up ecodrive_PING_ERR_E12. Blank or unknown
	 * codes give the E000 text.
	 */
	public static String getPINGErrorDescription(final Context context, String errorCode)
	{
		if(!stringIsNullOrEmpty(errorCode)){
			int iden = context.getResources().getIdentifier("ecodrive_PING_ERR_" + errorCode, "string", context.getPackageName());
			if(iden == 0){
				return context.getString(R.string.ecodrive_PING_ERR_E000);
			} else {
				return context.getString(iden);
			}
		} else {
			return context.getString(R.string.ecodrive_PING_ERR_E000);	
		}
	}
	
	/**
	 * The three values are placed between the tags exactly as passed, and expiration is written as
	 * a decimal number.
	 */
	public static String buildSetAccessTokenXmlRequestBody(String userId, String accessToken, long expiration) {
		String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                             "<request>" +
                             "<credentials>" +
                             "<userId>" + userId + "</userId>" +
                             "<accessToken>" + accessToken + "</accessToken>" +
                             "<accessTokenExpiration>" + expiration + "</accessTokenExpiration>" +
                             "</credentials>" +
                             "</request>";
		return requestBody;
	}
	
	/**
	 * Both the input bytes and the result use the platform default charset. Android Base64.decode
	 * throws IllegalArgumentException on malformed input.
	 */
	public static String convertBase64ToString(String data)
	{
		if(data != null) {
			byte[] converted = Base64.decode(data.getBytes(), Base64.DEFAULT);
			return new String(converted);
		}else {
			return "";
		}
	}
	
	/**
	 * Calendar.getInstance starts at the current moment and set only replaces year, month and day,
	 * so the time of day stays the current one. DatePicker months are zero-based, matching
	 * Calendar.
	 */
	public static Calendar getDateFromDatePicket(DatePicker datePicker)
	{
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year =  datePicker.getYear();
		Calendar dob = Calendar.getInstance();
		dob.set(year, month, day);
		return dob;
	}
	
	public static boolean isThisRunningOnMainThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * Indexes 2 and 3 both return the Canada array. Any index outside 0 to 18 returns 0, which is
	 * not a valid resource id.
	 */
	public static int getRegionArrayFromCountry(int countryIndex)
	{
		switch (countryIndex)
		{
			case 0:
				return R.array.ecodrive_austria_region;
			case 1:
				return R.array.ecodrive_belgium_region;
			case 2:
				return R.array.ecodrive_canada_region;
			case 3:
				return R.array.ecodrive_canada_region;
			case 4:
				return R.array.ecodrive_switzerland_region;
			case 5:
				return R.array.ecodrive_germany_region;
			case 6:
				return R.array.ecodrive_denmark_region;
			case 7:
				return R.array.ecodrive_spain_region;
			case 8:
				return R.array.ecodrive_france_region;
			case 9:
				return R.array.ecodrive_greece_region;
			case 10:
				return R.array.ecodrive_ireland_region;
			case 11:
				return R.array.ecodrive_italy_region;
			case 12:
				return R.array.ecodrive_netherlands_region;
			case 13:
				return R.array.ecodrive_poland_region;
			case 14:
				return R.array.ecodrive_portugal_region;
			case 15:
				return R.array.ecodrive_sweden_region;
			case 16:
				return R.array.ecodrive_turkey_region;
			case 17:
				return R.array.ecodrive_united_kingdom_region;
			case 18:
				return R.array.ecodrive_united_states_region;
			default:
				return 0;
				
		}
	};
	
	/**
	 * Both values are epoch seconds. Returns true once fewer than 600 seconds remain: with now
	 * 1000, an expiration of 1500 gives true because 1000 < 900 fails, while 1700 gives false. The
	 * two-argument inlineDebug has an empty body, so these log calls produce nothing.
	 */
	public static boolean isExpiredOrExpiring(long expiration_date)
	{
		long now = System.currentTimeMillis()/1000;
		MessageUtility.inlineDebug("PCF", "Check on expiration.");
		MessageUtility.inlineDebug("PCF", "Current: " + now + " - Expiration: " + expiration_date);
		MessageUtility.inlineDebug("PCF", "Expiration - Current = " + (expiration_date - now));
		if (now < expiration_date - 600)
		{
			MessageUtility.inlineDebug("PCF", "Difference is bigger than 600. Not expiring" );
			return false;
		}
		else
		{
			MessageUtility.inlineDebug("PCF", "Difference is less than 600. Expiring or Expired");
			return true;
		}
	}
	
	public static boolean isExpired(long expiration_date)
	{
		long now = System.currentTimeMillis()/1000;
		// Being exactly at the expiration second still counts as valid.
		if (now <= expiration_date)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
		
	/**
	 * Adds a relative lifetime in seconds to the current epoch second, producing the value
	 * isExpired and isExpiredOrExpiring expect.
	 */
	public static long getExpirationDate(long expiration_seconds)
	{
		long now = System.currentTimeMillis()/1000;
		return now + expiration_seconds;
	}
	
	/**
	 * Lowercases everything after the first character using the default locale, so "hELLO" becomes
	 * "Hello". Null, empty or whitespace-only input is returned unchanged.
	 */
	public static String onlyFirstLetterToUpperCase (String string)
	{
		if(!stringIsNullOrEmpty(string))
		{
			if(string.length()==1)
			{
				string = string.toUpperCase();
			}
			else
			{
				String temp = string.toLowerCase();
				String firstCapital = ("" + temp.charAt(0)).toUpperCase();
				string = firstCapital + temp.substring(1, temp.length());
			}
		}
		return string;
	}
	
	public static boolean validateName(String name)
	{
		boolean check = false;
		if(stringIsNullOrEmpty(name))
		{
			check = false;
		}
		else
		{
			Pattern pattern;
			Matcher matcher;
			// ASCII letters only, with words separated by exactly one whitespace character: "Anna
			// Maria" matches, but "Anna  Maria", " Anna" and accented letters do not.
			String Name_PATTERN = "^[A-Za-z]+(?:\\s[A-Za-z]+)*$";
			
			pattern = Pattern.compile(Name_PATTERN);
			matcher = pattern.matcher(name);
			check = matcher.matches();
		}
		return check;
	}
	/**
	 * email must not be null, because Pattern.matcher throws NullPointerException on null. Domain
	 * labels allow only letters and digits, and the last label needs at least two letters.
	 */
	public static boolean validateEmail(String email)
	{
		boolean check = false;
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		check = matcher.matches();
		return check;
	}
	
	/**
	 * Validates the new password and rejects it if it shares any group of 3 characters with the old one.
	 */
	public static boolean validatePasswords(String oldPassword, String newPassword)
	{
		// check the pattern
		if(!validatePassword(newPassword))
		{
			return false;
		}
		
		// new check to not have the same patter from old password to  new
		if((oldPassword.length()>=3) && (newPassword.length()>=3))
		{
			// for each group of 3 characters
			for(int i = 0; i <= oldPassword.length() - 3; i++)
			{
				// check if even one combination is equal
				for(int j = 0; j <= newPassword.length() - 3; j++)
				{
					if((oldPassword.substring(i,i+3)).equals((newPassword.substring (j,j+3))))
					{
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Validates password
	 */
	public static boolean validatePassword(String password)
	{
		boolean check = false;
		Pattern pattern;
		Matcher matcher;
		
		// Lookaheads require a digit, a lowercase and an uppercase letter. Because matches() spans
		// the whole input, the length must be 8 to 64 characters.
		String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,64})";
		
		pattern = Pattern.compile(PASSWORD_PATTERN);
		matcher = pattern.matcher(password);
		
		// A password made only of letters and digits is rejected, so at least one other character
		// is required: "Abcdef1!" passes, "Abcdef12" fails.
		boolean checkAlpha = Pattern.matches("[a-zA-Z0-9]+", password);
		if(checkAlpha == false)
		{
			if(matcher.matches())
			{
				check = true;
			}
		}
		else
		{
			check = false;
		}
		
		
		if(check == false)
		{
			return check;
		}
		else
		{
			// reject three identical adjacent characters
			int count_pattern = 0;
			// Stops at length - 2 so that i + 2 stays in range. "Aaaa1!xy" fails on "aaa".
			for( int i = 0; i < password.length() - 2; i++)
			{
				char c0 = password.charAt(i);
				char c1 = password.charAt(i+1);
				char c2 = password.charAt(i+2);
				if((c0==c1)&&(c1==c2))
				{
					count_pattern++;
				}
			}
			return count_pattern == 0;
		}
	}
	
	/**
	 * Validates password and check with possible username set.
	 * If username is equals or incorporated in the password returns false.
	 */
	public static boolean validatePassword(String password, String username)
	{
		// The pattern result is computed first, but containing the username, case-sensitively,
		// rejects the password whatever it is. The username check is skipped when either string is
		// blank.
		boolean validate = validatePassword(password);
		if ((!stringIsNullOrEmpty(password)) && (!stringIsNullOrEmpty(username)) )
		{
			if(password.contains(username))
				return false;
		}

		return validate;
		
	}
	
	public static boolean validatePhone(String phone)
	{
		if(stringIsNullOrEmpty(phone))
		{
			return false;
		}
		else
		{
			Pattern pattern;
			Matcher matcher;
			// An optional leading plus followed by 6 to 13 digits with nothing else: "+123456"
			// matches, while "12345" and "123 456" do not.
			String PHONE_PATTERN = "^(\\+?)(\\d{6,13})$";
			pattern = Pattern.compile(PHONE_PATTERN);
			matcher = pattern.matcher(phone);
			return matcher.matches();
		}
	}
	
	public static boolean stringIsNullOrEmpty(String string)
	{
		if(string == null)
		{
			return true;
		}
		if(string.isEmpty())
		{
			return true;
		}
		// trim removes characters up to U+0020, so "   " counts as empty.
		if(string.trim().isEmpty())
		{
			return true;
		}
		return false;
	}
	
	public static void printPostRequest(HttpPost request)
	{
	}
	
	public static void printLongLog(String TAG, String text)
	{
	}
	
	public static void readflags(int decodedflags) 
	{
	}

}
