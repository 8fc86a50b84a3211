/*
 * Shows dialogs and toasts and routes debug output. The two-argument inlineDebug and
 * printStackTrace have empty bodies, and the exception helpers return the fixed text "Error". The
 * four-argument inlineDebug forwards to the app's Log wrapper by level, and only when debug is
 * true. Dialogs cannot be dismissed except through their single OK button.
 */
package com.selledor.ecodrive.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selledor.ecodrive.util.Log;

public class MessageUtility
{

	/**
	 * Used only by the instance showDialog; the static overloads take their own context.
	 */
	private Context context;
	
	public MessageUtility(Context context)
	{
		this.context = context;
	}

	public static void inlineDebug (String TAG, String message)
	{
	}

	public static void printStackTrace(Exception ex)
	{
	}

	public static String getExceptionMessage(Exception ex)
	{
        return "Error";
	}

	public static String getExceptionLocalizedMessage(Exception ex)
	{
        return "Error";
	}

	public static String getExceptionClassName(Exception ex)
	{
        return "Error";
	}

	public static void inlineDebug(String TAG, String message, boolean debug, int option)
	{
		if(debug)
		{
			// DEBUG and any unknown level fall through to Log.d.
			switch (option) {
				case android.util.Log.VERBOSE:
					Log.v(TAG, message);
					break;
				case android.util.Log.INFO:
					Log.i(TAG, message);
					break;
				case android.util.Log.WARN:
					Log.w(TAG, message);
					break;
				case android.util.Log.ERROR:
					Log.e(TAG, message);
					break;
				default:
					Log.d(TAG, message);
					break;
			}
		}
	}
	
	public void showDialog(String message, String title) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				
			}
		});
		AlertDialog dialog = builder.create();
		if(dialog!=null)
		{
			dialog.show();
		}
		else
		{
			MessageUtility.showLongToast(message);
		}

	}
	
	/**
	 * Wraps show() because the context may no longer be able to host a window. The failure is
	 * passed to the no-op inlineDebug, so the dialog silently does not appear.
	 */
	public static void showDialog(String message, String title, Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		if(dialog!=null)
		{
			try
			{
				dialog.show();
			} catch (Exception ex)
			{
				MessageUtility.inlineDebug("DIALOG", MessageUtility.getExceptionClassName(ex) + "Exception thrown");
			}
		}
		else
		{
			MessageUtility.showLongToast(message);
		}
	}
	
	/**
	 * Uses the context from ApplicationContextProvider, so no activity is needed. Android requires
	 * the calling thread to have a Looper.
	 */
	public static void showLongToast(String message)
	{
		Toast.makeText(ApplicationContextProvider.getContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public static void showShortToast(String message)
	{
		Toast.makeText(ApplicationContextProvider.getContext(), message, Toast.LENGTH_SHORT).show();
	}

}
