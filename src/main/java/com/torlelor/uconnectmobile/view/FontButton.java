/*
 * Button that draws its text in a font loaded from the app's assets at fonts/<name>.ttf. The two
 * inflation constructors read the name from styled attributes and pass it to setTypefaceAsset,
 * which stores it and loads the font straight away. The one-argument constructor keeps the default
 * typeface until setTypefaceAsset is called.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.torlelor.uconnectmobile.Styleable;

public class FontButton extends Button {

    private String typefaceAsset;
    private Context context;

    public FontButton(Context context) {
        super(context);
        this.context = context;
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // With no explicit style, the platform button style supplies fallback attribute values.
        applyAttributes(context, attrs, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs,
                Styleable.FontButton, defStyle, 0);

        // getString returns null when the attribute is absent, and loadTypeface then leaves the
        // typeface alone.
        setTypefaceAsset(ta.getString(0));

        ta.recycle();
    }

    public void setTypefaceAsset(String typefaceAsset) {
        this.typefaceAsset = typefaceAsset;
        loadTypeface();
    }

    private void loadTypeface() {
        if (typefaceAsset != null) {
            // Any load failure, such as a missing asset, is caught and ignored, so the current
            // typeface stays.
            try {
                Typeface tf = Typeface.createFromAsset(
                        context.getAssets(), "fonts/" + typefaceAsset + ".ttf");
                setTypeface(tf);
            } catch (Exception e) {
            }
        }
    }
}
