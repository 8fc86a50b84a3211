/*
 * TextView whose font comes from fonts/<name>.ttf in the app's assets. A null or empty name is
 * replaced by a built-in default before loading. Unlike the sibling font views, any call to
 * setTypefaceAsset (including the one made during inflation) always tries to load a font. The
 * one-argument constructor loads nothing until setTypefaceAsset is called.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torlelor.uconnectmobile.Styleable;

/**
 * Usage: Use exactly like a Text View with the exception of another
 * property typefaceAsset, which instructs what asset from /assets/fonts
 * to load. Without it the "futura-medium.ttf" file is loaded.
 */
public class FontTextView extends TextView {

    private String typefaceAsset;
    private Context context;

    public FontTextView(Context context) {
        super(context);
        this.context = context;
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        applyAttributes(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs,
                Styleable.FontTextView, defStyle, 0);

        // Even when the attribute is absent, this call runs and falls through to the default font.
        setTypefaceAsset(ta.getString(0));

        ta.recycle();
    }

    public void setTypefaceAsset(String typefaceAsset) {
        this.typefaceAsset = typefaceAsset;
        loadTypeface();
    }

    private void loadTypeface() {

        // The default is written back into the field. For example, setTypefaceAsset("") leaves
        // typefaceAsset as "futura-medium" and loads fonts/futura-medium.ttf.
        if (typefaceAsset == null || typefaceAsset.length() == 0)
            typefaceAsset = "futura-medium";

        if (typefaceAsset != null) {
            try {
                // Load failures are caught and ignored, so the previous typeface remains.
                Typeface tf = Typeface.createFromAsset(
                        context.getAssets(), "fonts/" + typefaceAsset + ".ttf");
                setTypeface(tf);
            } catch (Exception e) {
            }
        }
    }
}
