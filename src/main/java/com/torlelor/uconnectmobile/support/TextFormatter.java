package com.torlelor.uconnectmobile.support;

import android.text.Html;

/**
 * Turns a string resource that holds simple HTML markup (line breaks, bold) into styled text for
 * a TextView.
 */
public class TextFormatter {

    public static CharSequence format(String text) {
        return Html.fromHtml(text);
    }
}
