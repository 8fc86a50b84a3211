/*
 * RadioButton used as a tab in a row of equal tabs. Its width is the screen width divided by a
 * group count, minus two dp margins, and onMeasure imposes this width whatever the parent offers.
 * When checked, it fills a small downward-pointing triangle at the top centre in an attribute
 * color. The width is computed once at construction from the default display's metrics. The paint
 * comes from a second read of the same attribute set.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.torlelor.uconnectmobile.Styleable;

public class IndicatorRadioButton extends RadioButton {
    private Context context;
    private Paint paint;

    /**
     * Pixel width fixed in applyAttributes; onMeasure uses it in place of the measured width.
     */
    private int indicatorWidth;
    private int leftMarginDp;
    /**
     * Both margins are kept in dp and converted to pixels each time they are asked for.
     */
    private int rightMarginDp;

    public IndicatorRadioButton(Context context) {
        super(context);
        applyAttributes(context, null);

        this.context = context;
        paint = createPaint(context, null);
    }

    public IndicatorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);

        this.context = context;
        paint = createPaint(context, attrs);
    }

    public IndicatorRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);

        this.context = context;
        paint = createPaint(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // register attribites to get values
        TypedArray typedArr = context.obtainStyledAttributes(
                attrs, Styleable.IndicatorRadioButton);
        // The group count defaults to 1, meaning full screen width. It must be non-zero, since it
        // is a divisor below.
        int groupCount = typedArr.getInt(0, 1);
        // Margins are read as plain integers and treated as dp.
        leftMarginDp = typedArr.getInt(2, 0);
        rightMarginDp = typedArr.getInt(3, 0);

        // now let's set width as % of screen
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // For example, on a 1080 px wide screen at 480 dpi with 3 tabs and 8 dp margins, the width
        // is 360 − 24 − 24 = 312 px.
        indicatorWidth =
                (metrics.widthPixels / groupCount) -
                        (int) dpToPx(leftMarginDp, context) -
                        (int) dpToPx(rightMarginDp, context);
        setMinimumWidth(indicatorWidth);

        // release
        typedArr.recycle();
    }

    private Paint createPaint(Context context, AttributeSet attrs) {
        // register attributes to get values
        TypedArray typedArr = context.obtainStyledAttributes(
                attrs, Styleable.IndicatorRadioButton);
        // Defaults to transparent, so without this attribute the checked arrow is drawn but can't
        // be seen.
        int indicatorColor = typedArr.getColor(1, Color.TRANSPARENT);

        // initialize paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);

        // release
        typedArr.recycle();

        return paint;
    }

    public int getLeftMarginPX() {
        // Uses the context field, which the constructors set before any caller can reach this.
        return (int) dpToPx(leftMarginDp, context);
    }

    public int getRightMarginPX() {
        return (int) dpToPx(rightMarginDp, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); // supper first

        if (this.isChecked()) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The arrow size scales with height. For example, a 70 px tall button gives 10.
            int arrowTreshold = height / 7;

            Point centerPoint = new Point();
            // we want to draw middle-to-down-pointing indicator arrow
            centerPoint.set(width / 2 - arrowTreshold, 0);
            Path arrowPath = createArrowPath(centerPoint, arrowTreshold * 2, IndicatorRadioButton.Direction.SOUTH);
            // The open three-point path is filled as a closed triangle because the paint style is
            // FILL.
            canvas.drawPath(arrowPath, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The measured width is replaced by the fixed indicator width, while the height stays the
        // size the parent offered.
        setMeasuredDimension(indicatorWidth, height);
    }

    public enum Direction {
        NORTH, SOUTH, EAST, WEST // to the top, to the bottom...
    }

    /**
     * Convert specified extent from device independent pixels (DP) to device
     * pixels (PX)
     *
     * @param dp source extent in DP
     * @return extent in PX
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to 160 dpi. For example, 8 dp at 480 dpi is 8 × 3 = 24 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Create Arrow directed to the specified direction
     * @param start upper left point of arrow triangle
     * @param treshold size of the arrow in pixels
     * @param direction direction the arrow points to
     * @return triangle path of the arrow
     */

    public static Path createArrowPath(Point start, int treshold, Direction direction) {
        // The direction must be one of the four constants. For null, both points stay null and the
        // lineTo calls throw.
        Point lowerLeft = null, lowerRight = null;

        if (direction == Direction.NORTH) {
            // For NORTH, the apex lies a full size above the base, not half as in SOUTH.
            lowerLeft = new Point(start.x + treshold, start.y);
            lowerRight = new Point(start.x + treshold / 2, start.y - treshold);
        } else if (direction == Direction.SOUTH) {
            // For SOUTH with start (90, 0) and size 20, the points are (110, 0) and the apex (100,
            // 10), which is half the size below the base.
            lowerLeft = new Point(start.x + treshold, start.y);
            lowerRight = new Point(start.x + treshold / 2, start.y + treshold / 2);
        } else if (direction == Direction.EAST) {
            lowerLeft = new Point(start.x, start.y + treshold);
            // EAST and WEST use a vertical base of length size down from start, with the apex size
            // away to the left or right at mid-height.
            lowerRight = new Point(start.x - treshold, start.y + treshold / 2);
        } else if (direction == Direction.WEST) {
            lowerLeft = new Point(start.x, start.y + treshold);
            lowerRight = new Point(start.x + treshold, start.y + treshold / 2);
        }

        Path arrowPath = new Path();
        arrowPath.moveTo(start.x, start.y);
        arrowPath.lineTo(lowerLeft.x, lowerLeft.y);
        arrowPath.lineTo(lowerRight.x, lowerRight.y);

        return arrowPath;
    }
}
