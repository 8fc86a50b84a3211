package com.torlelor.uconnectmobile;

/**
 * The attribute sets the custom views read, by index, from their layout attributes. They are the
 * styleables declared in res/values/attrs.xml, whose attributes keep the order of the indexes the
 * views use.
 */
public final class Styleable {

    public static final int[] FontTextView = R.styleable.FontTextView;

    public static final int[] FontButton = R.styleable.FontButton;

    public static final int[] LevelBar = R.styleable.LevelBar;

    public static final int[] RoundCornerImageButton = R.styleable.RoundCornerImageButton;

    public static final int[] IndicatorRadioButton = R.styleable.IndicatorRadioButton;

    private Styleable() {
    }
}
