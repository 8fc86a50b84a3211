/*
 * RadioButton that draws its label in a font loaded from the app's assets at fonts/<name>.ttf. It
 * reads the font name from the FontTextView attribute set rather than a set of its own. It works
 * like FontButton: inflation constructors read the name, and setTypefaceAsset stores it and loads
 * it at once.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.torlelor.uconnectmobile.Styleable;

public class FontRadioButton extends RadioButton {

    private String typefaceAsset;
    private Context context;

    public FontRadioButton(Context context) {
        super(context);
        this.context = context;
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Falls back to the platform text view style, not a radio button style, for attribute
        // defaults.
        applyAttributes(context, attrs, android.R.attr.textViewStyle);
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                Styleable.FontTextView, defStyle, 0);
        // A missing attribute gives null, which loadTypeface treats as nothing to load.
        setTypefaceAsset(ta.getString(0));

        ta.recycle();
    }

    public void setTypefaceAsset(String typefaceAsset) {
        this.typefaceAsset = typefaceAsset;
        loadTypeface();
    }

    private void loadTypeface() {
        if (typefaceAsset != null) {
            try {
                // If the asset can't be opened, the exception is dropped and the current typeface
                // is kept.
                Typeface tf = Typeface.createFromAsset(
                        context.getAssets(), "fonts/" + typefaceAsset + ".ttf");
                setTypeface(tf);
            } catch (Exception e) {
            }
        }
    }
}
