/*
 * Subclasses the platform WebView only to swallow a NullPointerException thrown while window focus
 * changes; the constructors just forward to WebView's.
 */
package com.facebook.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	
	public CustomWebView(Context context, AttributeSet atrs, int defStyle){
		super(context, atrs, defStyle);
	}

	public CustomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	
	public CustomWebView(Context context) {
		super(context);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    // Only NullPointerException is swallowed; any other exception from the superclass still
	    // propagates.
	    try {
	        super.onWindowFocusChanged(hasWindowFocus);
	    } catch (NullPointerException e) {
	        // ignored: the platform WebView can throw here
	    }
	}

}
