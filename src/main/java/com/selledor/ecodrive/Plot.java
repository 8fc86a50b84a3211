/*
 * Draws eco-index scores (0 at the bottom, 100 at the top) as a filled, smoothed area chart that
 * can be panned and zoomed horizontally, with grid lines, score labels on the left, a dot per
 * point, notches and date labels along the bottom, and arrows when points lie off-screen. Each
 * onDraw rebuilds the points from mJourneys (or the built-in ARRAY), builds the path, then maps
 * the points through the same three matrices so dots, notches and tap rectangles follow the path.
 * onTouchEvent and the zoom buttons only change mTranslateX and mScaleX and invalidate, so all
 * drawing happens in onDraw. makeGraph must run before setNewPoints, because it fills mMatrixError
 * and mMatrixToLastPoint, and setPointLabel must run before a tap can be matched against
 * mRectList.
 */
package com.selledor.ecodrive;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Touch handling reads mPointList and mRectList, which are filled only while drawing, so tap
 * hit-testing relies on at least one completed onDraw.
 */
public class Plot extends View {
    /**
     * Callback with an empty default body; subclasses override tapOnPoint, which receives the
     * index of the tapped point in mPointList (the same index as in mJourneys).
     */
    public static class PlotListener {
        public void tapOnPoint(int index) {

        }
    }

    /**
     * Sizes here are in density-independent units and are multiplied by SCALE_FACTOR before use;
     * the scale bounds and zoom factors apply to mScaleX.
     */
    protected class Parameters {
        protected static final float TRANSLATION_PARAM = 1.0f;
        protected static final int NOTCH_HEIGHT = 5;// In-out scale motches height
        protected static final int BOTTON_SIZE = 10;
        protected static final float SCALE_FACTOR_LOWER_BOUND = 1.0f;
        protected static final float SCALE_FACTOR_UPPER_BOUND = 3.0f;
        protected static final float ZOOM_IN_FACTOR = 1.5f;
        protected static final float ZOOM_OUT_FACTOR = 0.75f;
        protected static final float ARROW_SIZE = 20;
        protected static final int TOUCHABLE_AREA = 18; //it represent the tappable area around dot,
        protected static final float POSITION_DATE_LABEL = 10f;
        protected static final float OFFSET_POSITION_DATE_FIRST_LABEL = 3f;
    }

    /**
     * Initialised after the View constructor has run, so getResources() is already usable; it
     * holds the display density, e.g. 2.0 on a 320 dpi screen.
     */
    private final float SCALE_FACTOR = getScaleFactor();
    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM once a second finger lands far
     * enough away, NONE after a finger lifts.
     */
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private int mode = NONE;


    /**
     * Mutable x/y pair in pixels; the same instance is reused as a cursor in makeGraph, so its
     * fields are copied rather than the object being kept.
     */
    private class Point {
        float x = 0;
        float y = 0;
        
        /**
         * mPointList.indexOf relies on this coordinate comparison, so two points at identical
         * coordinates resolve to the first one's index.
         */
        @Override
        public boolean equals(Object obj) {
            Point sec = (Point)obj; 
            
            if (this.x == sec.x && this.y == sec.y) return true;
            
            return false;
        }

        /**
         * Truncated sum of the coordinates, so points that are equal under equals() always get the
         * same hash.
         */
        @Override
        public int hashCode() {
            int hash = 0;
            hash = (int) (x +y);
            return hash;
        }

    }
    /**
     * Scores drawn when no journeys are set; ARRAY_DATE gives a label for each of them at the same
     * index.
     */
    private static final int[] ARRAY = {50, 77, 16, 58, 0, 77, 16, 58, 99, 78};
    private static final String[] ARRAY_DATE = {"10 Giugno",
                                                "11 Giugno",
                                                "12 Giugno",
                                                "13 Giugno",
                                                "14 Giugno",
                                                "15 Giugno",
                                                "16 Giugno",
                                                "17 Giugno",
                                                "18 Giugno",
                                                "19 Giugno"
                                                };

    /**
     * Shared formatter; getDateString resets its time zone before each use, so the zone from a
     * previous call never leaks into the next label.
     */
    private static DateFormat mDateFormat = new SimpleDateFormat("d MMM yy, H:mm");
    private int mHeight;
    private int mWidth;
    /**
     * Rebuilt on every draw; after setNewPoints it holds screen coordinates rather than data
     * coordinates.
     */
    private ArrayList<Point> mPointList;
    /**
     * Divisor for the horizontal spacing, so roughly this many points fit across the width at zoom
     * 1.
     */
    private static int DEFAULT_VISIBLE_POINTS_NUMBER = 5;

    private Path mPath;
    /**
     * Pan then zoom: translate by mTranslateX, then scale x by mScaleX around mMidPoint.
     */
    private Matrix mMatrix;
    /**
     * Correction shift that makeGraph uses to pull a gap at either edge back to the view edge.
     */
    private Matrix mMatrixError;
    /**
     * Non-identity only on the very first draw, where it moves the newest point to the right edge.
     */
    private Matrix mMatrixToLastPoint;
    private Context mContext;
    /**
     * Anchor of the current drag; moved to the finger after each accepted step, so every move
     * applies only the increment since the last one.
     */
    private PointF mPointFStart = new PointF();
    private float mOldDist = 1f;
    private float mNewDist = 1f;
    /**
     * Zoom pivot, fixed to the centre of the view size seen on the first draw.
     */
    private Point mMidPoint;
    private Point mStartPoint;
    /**
     * Guards the one-time mMidPoint setup; mIsFirstTime separately guards the shift to the last
     * point.
     */
    private boolean mFirstTime;

    /**
     * Bounds of the path as drawn last, read by checkTranslateBounds before the next draw.
     */
    private RectF mRectFGraphBounds;
    /**
     * Accumulated pan in data pixels; makeGraph also adjusts it, so edge corrections persist
     * across draws.
     */
    private float mTranslateX;
    /**
     * Horizontal zoom, kept between SCALE_FACTOR_LOWER_BOUND and SCALE_FACTOR_UPPER_BOUND by the
     * zoom-button and pinch handlers.
     */
    private float mScaleX;
    private float mTranslationStep;
    private boolean mWasDragging = false;

    private ZoomButtonsController zoom;

    private boolean mIsFirstTime;
    private Bitmap bitmap;
    private Bitmap mBitmapLeftArrow;
    private Bitmap mBitmapRightArrow;

    private Journey [] mJourneys;
    private PlotListener mPlotListener;

    /**
     * One rectangle per drawn dot, in the same order as mPointList, rebuilt by setPointLabel.
     */
    private ArrayList<Rect> mRectList;

    private boolean mOneFingerUp;

    public Plot (Context context) {
        super(context);
        mContext = context;
        mMidPoint = new Point();
        mStartPoint = new Point();
        mFirstTime = true;
        mRectFGraphBounds = new RectF();
        mTranslateX = 0;
        mScaleX = 1;
        mTranslationStep = 0;
        
        // On-screen zoom buttons are created only when the device has no multitouch, since pinch
        // zoom needs two pointers.
        if (!isMultiTouchSupported(context)) {
            zoom = addZoomButton();
        }
        
        bitmap = BitmapFactory.decodeResource(getResources(),
                (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_graphics_superapp_dot : R.drawable.ecodrive_ecoindex_ball_blue);

        mBitmapLeftArrow = BitmapFactory.decodeResource(getResources(),
                (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_small_arrow : R.drawable.ecodrive_left_arrow);
        mBitmapRightArrow = BitmapFactory.decodeResource(getResources(),
                (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_small_arrow_right : R.drawable.ecodrive_right_arrow);
        mIsFirstTime = true;

        // Renders this view in software.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The journeys must be non-null here because their length is logged straight away.
     */
    public Plot(Journey[] journeys, Context context) {
        this(context);
        mJourneys = journeys;
        Log.d(mContext.getPackageName(), "istanced plot journeys: " + mJourneys.length);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // il costruttore di quadto prevede i punti di controllo,ovvero come il path deve iniziare
    private void addLine(Path path, Point firstPoint, Point secondPoint) {
        // Joins the two points with two quadratic curves meeting at their midpoint; each control
        // point sits a quarter of the way along in x at the y of the nearer endpoint, so the curve
        // leaves and arrives horizontally. Example: (0,100) to (40,20) gives midpoint (20,60),
        // controls (10,100) and (30,20).
        Point midPoint = new Point();
        midPoint.x = (firstPoint.x + secondPoint.x) / 2;
        midPoint.y = (firstPoint.y + secondPoint.y) / 2;
        float x = (float) ((firstPoint.x + midPoint.x) / 2.0);
        float y = firstPoint.y;
        path.quadTo(x, y, midPoint.x, midPoint.y);
        x = (float) ((midPoint.x + secondPoint.x) / 2.0);
        y = secondPoint.y;
        path.quadTo(x, y, secondPoint.x, secondPoint.y);
    }

    /**
     * Zoom-button handler: in multiplies by 1.5 up to 3, out multiplies by 0.75 down to 1, then
     * redraws. Example: 2.5 zoomed in would be 3.75 and is clamped to 3; 1.2 zoomed out would be
     * 0.9 and is set to 1.
     */
    private ZoomButtonsController addZoomButton() {
        zoom = new ZoomButtonsController(this);
        zoom.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
            public void onVisibilityChanged(boolean visible) {
            }
            public void onZoom(boolean zoomIn) {
                if (zoomIn) {
                    if (mScaleX * Parameters.ZOOM_IN_FACTOR <= Parameters.SCALE_FACTOR_UPPER_BOUND)
                        mScaleX *= Parameters.ZOOM_IN_FACTOR;
                    else
                        mScaleX = Parameters.SCALE_FACTOR_UPPER_BOUND;
                }
                else {
                    if (mScaleX * Parameters.ZOOM_OUT_FACTOR > Parameters.SCALE_FACTOR_LOWER_BOUND)
                        mScaleX *= Parameters.ZOOM_OUT_FACTOR;
                    else
                        mScaleX = Parameters.SCALE_FACTOR_LOWER_BOUND;
                }
                if ( (mScaleX >= Parameters.SCALE_FACTOR_LOWER_BOUND) && (mScaleX <=Parameters.SCALE_FACTOR_UPPER_BOUND) ) {
                    Plot.this.invalidate();
                }
            }
        });
        return zoom;
    }

    /**
     * Tests a pan step against the bounds from the previous draw; the step is refused if it would
     * pull the graph's left edge right of 0 or its right edge left of mWidth, leaving an empty
     * strip. Example: bounds -200..800 with width 480 accept a step of 150 (left -50) but refuse
     * 250 (left 50).
     */
    private boolean checkTranslateBounds(float step) {
        Matrix matrix = new Matrix();
        RectF rectFSuperBound = new RectF();
        matrix.setTranslate(step, 0);
        matrix.mapRect(rectFSuperBound, mRectFGraphBounds);
        if ( ((rectFSuperBound.left>0) || (rectFSuperBound.right<mWidth)) ) {
            Utils.shortLong("  False Translation "+mTranslationStep);
            return false;
        }
        return true;
    }

    /**
     * Horizontal gap between the first two pointers only, made positive and multiplied by the
     * density, because zooming is horizontal only.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) * SCALE_FACTOR - event.getX(1) * SCALE_FACTOR;
        if (x < 0) {
            x *= -1f;
        }
        return x;
    }

    /**
     * Expects screen coordinates from setNewPoints; draws at most one left and one right arrow,
     * vertically centred, as soon as any point lies beyond that edge, and stops scanning once both
     * are drawn.
     */
    private void drawArrow(Canvas canvas) {
        boolean leftArrowDrawn = false;
        boolean rightArrowDrawn = false;
        for (Point point: mPointList) {
            if (leftArrowDrawn && rightArrowDrawn) {
                break;
            }
            // The left arrow starts at x = 1 and is ARROW_SIZE dp square; the right one ends
            // exactly at mWidth.
            if (!leftArrowDrawn && point.x < 0)  {
                Rect rectBitmapLeftArrow = new Rect(1, (int)(mHeight / 2 - Parameters.ARROW_SIZE * SCALE_FACTOR / 2),
                                                    (int)(Parameters.ARROW_SIZE * SCALE_FACTOR),
                                                    (int)(mHeight / 2 + Parameters.ARROW_SIZE * SCALE_FACTOR / 2));
                canvas.drawBitmap(mBitmapLeftArrow, null, rectBitmapLeftArrow, null);
                leftArrowDrawn = true;
            }
            if (!rightArrowDrawn && point.x > mWidth) {
                Rect rectBitmapRightArrow = new Rect(mWidth - (int)(Parameters.ARROW_SIZE * SCALE_FACTOR), (int)(mHeight / 2 - Parameters.ARROW_SIZE * SCALE_FACTOR / 2), mWidth,
                                        (int)(mHeight / 2 + Parameters.ARROW_SIZE * SCALE_FACTOR / 2));
                canvas.drawBitmap(mBitmapRightArrow, null, rectBitmapRightArrow, null);
                rightArrowDrawn = true;
            }
        }
    }

    /**
     * Writes the date of the first and last visible points under their notches, at mHeight minus
     * POSITION_DATE_LABEL dp. drawNotchOnGraph returns both entries null or both set, and the same
     * point twice when only one is visible. Any exception is logged and swallowed so drawing goes
     * on without labels.
     */
    private void drawLabelOnGraph(Canvas canvas, Point[] firstNear_and_last, Bitmap bitmapLeft, Bitmap bitmapRight) {
        try {
            Point firstVisibleIntersectionPoint = firstNear_and_last[0];
            Point lastVisibleIntersectionPoint = firstNear_and_last[1];
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(SCALE_FACTOR * 15f);
            paint.setTypeface(Utils.getTypeface(mContext, "Frutiger_Bold.ttf"));
            if (Constants.LAUNCH_SUPER_APP) {
                paint.setColor(mContext.getResources().getColor(R.color.ecodrive_header));
            } else {
                paint.setColor(mContext.getResources().getColor(R.color.ecodrive_cobalt));
            }

            // A single visible point gets one label, centred, then pushed inside whichever edge it
            // crosses.
            final boolean oneTime = (firstVisibleIntersectionPoint != null && firstVisibleIntersectionPoint.equals(lastVisibleIntersectionPoint)); 
            boolean done = false;
            
            if (firstVisibleIntersectionPoint != null && oneTime) {
                int index = mPointList.indexOf(firstVisibleIntersectionPoint);
                String date = getDateString(index);
                float dim = paint.measureText(date);
                float pivot = firstVisibleIntersectionPoint.x - dim / 2.f;
                float[] pos = new float[]{pivot, mHeight - SCALE_FACTOR * Parameters.POSITION_DATE_LABEL};
                // Example: point at x = 10 and a label 80 px wide gives pivot -30, which is
                // off-screen, so the label starts OFFSET_POSITION_DATE_FIRST_LABEL dp from the
                // left; at x = 470 in a 480 px view it would end at 510 and is moved to start at
                // 400.
                if (!isVisible(pos[0])) {
                    pos[0] = SCALE_FACTOR * Parameters.OFFSET_POSITION_DATE_FIRST_LABEL;
                }
                if (!isVisible(pos[0] + dim)) {
                    pos[0] = mWidth - dim;
                }
                canvas.drawText(getDateString(index), pos[0], pos[1], paint);
                done = true;
            }

            Rect sub1 = null;
            // The first label only needs its left edge kept on screen, since the last label is
            // placed to its right.
            if (firstVisibleIntersectionPoint != null && !done) {
                int index = mPointList.indexOf(firstVisibleIntersectionPoint);               
                String date = getDateString(index); 
                float dim = paint.measureText(date);
                float pivot = firstVisibleIntersectionPoint.x - dim / 2.f;
                float[] pos = new float[]{pivot, mHeight - SCALE_FACTOR * Parameters.POSITION_DATE_LABEL};
                if (!isVisible(pos[0])) {
                    pos[0] = SCALE_FACTOR * Parameters.OFFSET_POSITION_DATE_FIRST_LABEL;
                }
                Canvas c = new Canvas();
                c.drawText(getDateString(index), pos[0], pos[1], paint);
                sub1 = new Rect();
                // One-pixel-high rectangle recording only the first label's horizontal span, so
                // Rect.intersects tests horizontal overlap alone.
                sub1.set((int)(pos[0]), 0, (int) (pos[0] + dim), 1);
                canvas.drawText(getDateString(index), pos[0], pos[1], paint);
            }

            // The last label is pulled in from the right edge when needed, then checked against
            // the first label's span.
            if (lastVisibleIntersectionPoint != null && !done) {
                int index = mPointList.indexOf(lastVisibleIntersectionPoint);
                String date = getDateString(index);
                float dim = paint.measureText(date);
                float pivot = lastVisibleIntersectionPoint.x - dim / 2.f;
                float[] pos = new float[]{pivot, mHeight - SCALE_FACTOR * Parameters.POSITION_DATE_LABEL};
                if (!isVisible(pos[0] + dim)) {
                    pos[0] = mWidth - dim;
                }
                Rect sub2 = new Rect();
                sub2.set((int)(pos[0]), 0, (int) (pos[0] + dim), 1); 

                // On overlap the last label is moved to POSITION_DATE_LABEL dp after the first
                // label's right end, even if that runs past the view edge.
                if (sub1 != null && Rect.intersects(sub1, sub2) == false) {
                    canvas.drawText(getDateString(index), pos[0], pos[1], paint);
                } else {
                    canvas.drawText(getDateString(index), sub1.right + Parameters.POSITION_DATE_LABEL * SCALE_FACTOR, pos[1], paint);
                }
            }      
        } catch (Exception e) {
            com.selledor.ecodrive.util.Log.e("com.selledor.ecodrive", "BOOMMMMMMMMM");
        }
    }

    /**
     * Draws a white notch at the bottom for every point and returns the first and last points
     * whose x lies within the view.
     */
    private Point[] drawNotchOnGraph(Canvas canvas, int notchMeasure ) {
        Point[] firstNear_and_last_VisibleIntersectionPoint = new Point[2];
        Paint paintNotches = new Paint();
        paintNotches.setColor(Color.WHITE);
        paintNotches.setStrokeWidth(3);
        int color = paintNotches.getColor();
        Point firstVisibleIntersectionPoint = null;
        Point lastVisibleIntersectionPoint = null;
        for (Point point: mPointList) {
            canvas.drawLine(point.x, mHeight - notchMeasure, point.x, mHeight,
                            paintNotches);
            // Each visible point is drawn in the accent colour; the previous last visible point is
            // then repainted white, unless it is the first visible one, so only the first and the
            // latest visible notches stay highlighted.
            if (isVisible(point)) {
                if (firstVisibleIntersectionPoint == null) {
                    paintNotches.setColor(Color.parseColor("#31748b"));
                    canvas.drawLine(point.x, mHeight - notchMeasure, point.x, mHeight,
                                    paintNotches);
                    firstVisibleIntersectionPoint = point;
                } else  {
                    // lastVisibleIntersectionPoint is already set here, because the first visible
                    // point set it on an earlier pass.
                    if (!firstVisibleIntersectionPoint.equals(lastVisibleIntersectionPoint)) {
                        canvas.drawLine(lastVisibleIntersectionPoint.x, mHeight - notchMeasure, lastVisibleIntersectionPoint.x, mHeight,
                                        paintNotches);  
                    }
                    paintNotches.setColor(Color.parseColor("#31748b"));
                    canvas.drawLine(point.x, mHeight - notchMeasure, point.x, mHeight,
                                    paintNotches);
                }
                // Restores white so the next non-visible notch and the repaint of the previous
                // point use it.
                paintNotches.setColor(color);
                lastVisibleIntersectionPoint = point;
            }
        }
        firstNear_and_last_VisibleIntersectionPoint[0] = firstVisibleIntersectionPoint;
        firstNear_and_last_VisibleIntersectionPoint[1] = lastVisibleIntersectionPoint;
        return firstNear_and_last_VisibleIntersectionPoint;
    }

    /**
     * The index must be valid for ARRAY_DATE or mJourneys, whichever is in use.
     */
    private String getDateString( int index ) {
        String stringDate = null;
        if (mJourneys == null) {
            stringDate = ARRAY_DATE[index];
        } else {
            // Each journey's start time is formatted in the time zone that start time carries, so
            // trips recorded in different zones show local times.
            mDateFormat.setTimeZone(mJourneys[index].getStartTime().getTimeZone());
            stringDate = mDateFormat.format(mJourneys[index].getStartTime().getTime());
        }
        return stringDate;
    }

    /**
     * Integer spacing: mWidth / dataLength + 2, e.g. 480 / 5 + 2 = 98 px.
     */
    private int getPointSpacing(int dataLength) {
        return mWidth / dataLength + 2;
    }

    private float getScaleFactor () {
        float scaleFactor;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scaleFactor = dm.density;
        return scaleFactor;
    }

    /**
     * Checks the PackageManager multitouch feature flag.
     */
    private boolean isMultiTouchSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /**
     * Inclusive on both ends, so a point exactly at x = 0 or x = mWidth counts as visible.
     */
    private  boolean isVisible(Point p) {
        if ( (p.x >= 0) && (p.x <= mWidth))
            return true;
        return false;
    }

    private boolean isVisible( float x ) {
        if ( (x >= 0) && (x <= mWidth) ) {
        	return true;
        }
        return false;
    }

    /**
     * Converts the data-space points to screen space by applying the same matrices as the path, in
     * the same order, then replaces the list contents.
     */
    private void setNewPoints() {
        float src[] = new float[mPointList.size() * 2];
        int index = 0;
        for (Point point: mPointList) {
            src[index++] = point.x;
            src[index++] = point.y;
        }
        // A flat x,y array lets each matrix map every point in one call.
        mMatrix.mapPoints(src);
        mMatrixError.mapPoints(src);
        mMatrixToLastPoint.mapPoints(src);
        mPointList.clear();

        for (int i = 0; i < src.length; i++) {
            Point p = new Point();
            // Coordinates are truncated to whole pixels, so a dot can sit up to one pixel left of
            // or above the curve.
            p.x = (int)src[i];
            p.y = (int)src[++i];
            mPointList.add(p);
        }

    }

    /**
     * Straight-line distance between the first two pointers in raw pixels, unlike distance(),
     * which is horizontal and density-scaled.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Maps a score to a y position with integer maths: 100 gives 0 (top), 0 gives mHeight.
     * Example: height 300, score 77 gives 300 - 231 = 69.
     */
    private int translateIndex(int index) {
        return mHeight - (mHeight * index / 100);
    }

    /**
     * Hides the zoom buttons so they are not left on screen after the view goes away.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (zoom != null)
            zoom.setVisible(false);
        super.onDetachedFromWindow();
    }

    /**
     * Overrides View.getScaleX to report the chart's horizontal zoom, not the view's scale
     * property.
     */
    public float getScaleX() {
        return mScaleX;
    }

    /**
     * Builds the filled area in mPath: it starts at the bottom-left, curves through each point,
     * adds one closing point, drops to the bottom, then applies pan and zoom. Afterwards it trims
     * any gap at either edge and, on the first draw only, moves the newest data to the right edge.
     * Each correction is also added to mTranslateX, so the next draw begins already aligned.
     */
    protected void makeGraph(Canvas canvas, ArrayList<Point> pointList, Paint paint){
		Point beforePoint = new Point();
		beforePoint.x = 0;   // initial position
		beforePoint.y = mHeight;

		// Starting at (0, mHeight) makes the first curve rise from the bottom-left corner.
		mPath.moveTo(beforePoint.x, beforePoint.y);
		for (Point point : pointList) {
		    addLine(mPath, beforePoint, point);
		    beforePoint.x = point.x;
		    beforePoint.y = point.y;
		}
		Point lastPoint = new Point();

		// With fewer than DEFAULT_VISIBLE_POINTS_NUMBER points the area is stretched to the right
		// edge; otherwise it continues one spacing past the last point at the same height.
		if (pointList.size() < DEFAULT_VISIBLE_POINTS_NUMBER) {
		    lastPoint.x = mWidth;
		}
		else {
		    lastPoint.x = beforePoint.x + getPointSpacing(pointList.size());
		}
		lastPoint.y = beforePoint.y;
		addLine(mPath, beforePoint, lastPoint);
		// Dropping to the baseline closes the shape, so FILL paints the area under the curve.
		mPath.lineTo(lastPoint.x, mHeight);
 		mPath.transform(mMatrix);

		// Bounds use control points (exact = false), so they can reach slightly beyond the curve
		// itself.
		mPath.computeBounds(mRectFGraphBounds, false);
        Utils.shortLong(" BEFORE LEFT BOUND "+mRectFGraphBounds.left);
        Utils.shortLong(" BEFORE RIGHT BOUND "+mRectFGraphBounds.right);
		// A positive left bound means an empty strip on the left; shifting by -left puts the
		// path's left edge at 0.
		if(mRectFGraphBounds.left>0) {
			mMatrixError.setTranslate(-mRectFGraphBounds.left, 0);
			mPath.transform(mMatrixError);
			mTranslateX -= mRectFGraphBounds.left;
		}
		// A right bound short of mWidth leaves a strip on the right; the path is pushed right by
		// the difference.
		if(mRectFGraphBounds.right<mWidth) {
			float dimBounds = mWidth-mRectFGraphBounds.right;
			mMatrixError.setTranslate(dimBounds, 0);
			mPath.transform(mMatrixError);
			float dim = mWidth-mRectFGraphBounds.right;
			mTranslateX += dim;
		}
		mPath.computeBounds(mRectFGraphBounds, false);
        Utils.shortLong(" LAST LEFT BOUND "+mRectFGraphBounds.left);
        Utils.shortLong(" LAST RIGHT BOUND "+mRectFGraphBounds.right+" WIDTH "+mWidth);

		// on the first draw, shift the graph so that its last point is at the right edge
		if (mIsFirstTime) {
			// Example: width 480, ten journeys 98 px apart put the closing point at 1078, so the
			// translation is -(1078 - 480) = -598 and mTranslateX becomes -598.
			int translation = (int) ((mRectFGraphBounds.right - mWidth) * -1);
			mMatrixToLastPoint.postTranslate(translation, 0);
            Utils.shortLong(" INT "+ (mRectFGraphBounds.right-mWidth )*-1 );
			mPath.transform(mMatrixToLastPoint);
			mIsFirstTime = false;
			mTranslateX += translation;
		}

		canvas.drawPath(mPath, paint);
		return;
    }

    /**
     * Sample-data layout: x starts at 0 and steps by mWidth / points_number, e.g. 0, 96, 192, ...
     * for width 480 and 5.
     */
    protected ArrayList<Point> makePointList(int[] array,int points_number) {
        ArrayList<Point> pointList = new ArrayList<Point>();
        int xDelta = 0;
        int i = 0;
        while (i < array.length) {	// init point list
            Point point = new Point();
            point.x = xDelta;
            point.y = translateIndex(array[i ++]);
            xDelta += mWidth / points_number;
            pointList.add(point);
        }
        return pointList;
    }

    /**
     * Journey layout: the first point sits one getPointSpacing step in from the left, e.g. 98,
     * 196, ... for width 480, and the y positions come from each journey's eco index.
     */
    protected ArrayList<Point> makePointList(Journey[] journeys,int points_number) {
        ArrayList<Point> pointList = new ArrayList<Point>();
        int xDelta = getPointSpacing(points_number);
        int x = xDelta;
        int i = 0;
        while (i < journeys.length) {	// init point list
            Point point = new Point();
            point.x = x;
            point.y = translateIndex(journeys[i++].getEcoIndex());
            x += xDelta;
            pointList.add(point);
        }
        return pointList;
    }
    
    /**
     * Redraws everything from scratch: sizes, points, path and matrices are rebuilt each time, and
     * only mTranslateX, mScaleX, mMidPoint and the first-time flags carry over between draws.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured size is read on every draw, so a layout change takes effect on the next frame,
        // though the zoom pivot keeps its first value.
        mHeight = super.getMeasuredHeight();
        mWidth = super.getMeasuredWidth();
        if (mFirstTime) {
            mMidPoint.x = mWidth / 2;
            mMidPoint.y = mHeight / 2;
            mFirstTime = false;
        }

        // Null journeys fall back to ARRAY and ARRAY_DATE.
        if (mJourneys == null) {
            mPointList = makePointList(ARRAY, DEFAULT_VISIBLE_POINTS_NUMBER);
        } else {
            mPointList = makePointList(mJourneys, DEFAULT_VISIBLE_POINTS_NUMBER);
        }

        // Fresh matrices each time mean mMatrixError and mMatrixToLastPoint start as identity
        // until makeGraph sets them.
        mPath = new Path();        
        mMatrix = new Matrix();
        mMatrixError = new Matrix();
        mMatrixToLastPoint = new Matrix();

        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        mMatrix.setTranslate(mTranslateX, 0);
        // postScale runs after the translation: screen x = mid.x + mScaleX * (x + mTranslateX -
        // mid.x). That is why drag steps are divided by mScaleX.
        mMatrix.postScale(mScaleX, 1, mMidPoint.x, mMidPoint.y);
        Paint paintRect = new Paint();
        if (Constants.LAUNCH_SUPER_APP) {
        	// With fewer than two journeys, or none set, the area fill is fully transparent, while
        	// dots, grid and labels are still drawn.
        	if (mJourneys != null && mJourneys.length > 1) {
	        	Shader mShader;
	            mShader = new LinearGradient(0, mHeight, 0, 0,
	                                Color.rgb(66, 107, 150),Color.rgb(67, 107, 150),
	                                Shader.TileMode.MIRROR);
	            paintRect.setShader(mShader);
        	} else {
        		paintRect.setShader(new LinearGradient(0, mHeight, 0, 0, 0x00000000,0x00000000, Shader.TileMode.MIRROR));
        	}
        } else {
	    	
	    	if (mJourneys != null && mJourneys.length > 1) {
	        	Shader mShader;
	            mShader = new LinearGradient(0, mHeight, 0, 0,
	                                Color.rgb(85, 195, 232),Color.rgb(137, 221, 255),
	                                Shader.TileMode.MIRROR);
	            paintRect.setShader(mShader);
	    	} else {
	    		paintRect.setShader(new LinearGradient(0, mHeight, 0, 0, 0x00000000,0x00000000, Shader.TileMode.MIRROR));
	    	}
		}

        
        paintRect.setStrokeWidth(2);
        paintRect.setAntiAlias(true);
        paintRect.setStyle(Paint.Style.FILL);
        // Order matters: the path sets the matrices and bounds, setNewPoints needs those matrices,
        // and the dots, arrows and notches need the mapped points. Later calls paint over earlier
        // ones.
        makeGraph(canvas, mPointList, paintRect);
        setMarker(canvas, mHeight, mWidth, 5, paint);
        setNewPoints();
        setPointLabel(canvas, bitmap, mPointList);
        drawArrow(canvas);
        setEcoIndexLabelMarker(canvas, mHeight, mWidth, 5, paint);
        setGraphLabel(canvas, (int)(Parameters.NOTCH_HEIGHT * SCALE_FACTOR),
                      mBitmapLeftArrow, mBitmapRightArrow);
        
    }

    /**
     * Consumes every event. Dragging pans, a two-finger horizontal pinch zooms, and lifting a
     * finger tests the touch position against every dot.
     */
    public boolean onTouchEvent (MotionEvent event) {
        // Any touch reveals the zoom buttons on devices that have them.
        if (zoom != null) {
            zoom.setVisible(true);
        }
       
        final int fingerX = (int)event.getX();
        final int fingerY = (int)event.getY();

        final int fingerCount = event.getPointerCount();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Utils.shortLong("PLOT TOUCH ACTION_DOWN");
                mPointFStart.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // Lifting one of two fingers ends the pinch and then runs the same tap test as a final
            // lift.
            case MotionEvent.ACTION_POINTER_UP:
                Utils.shortLong("PLOT TOUCH ACTION_POINTER_UP");
                    mode = NONE;
                // continues with the ACTION_UP handling
            case MotionEvent.ACTION_UP:
                Utils.shortLong("PLOT TOUCH ACTION_UP");

                for (int i = 0; i < mPointList.size(); i++) {
                        Point point = mPointList.get(i);
                        Rect rect = mRectList.get(i);
                        
                        // Each dot's hit box is its drawn rectangle widened by TOUCHABLE_AREA dp
                        // on every side. Example at density 2: a 40 px dot becomes a 112 px
                        // square.
                        Rect rect2 = new Rect((int) (rect.left - Parameters.TOUCHABLE_AREA * SCALE_FACTOR),
                            (int)(rect.top - Parameters.TOUCHABLE_AREA * SCALE_FACTOR),
                                    (int)(rect.right + Parameters.TOUCHABLE_AREA * SCALE_FACTOR),
                                    (int)(rect.bottom + Parameters.TOUCHABLE_AREA * SCALE_FACTOR )); 
                        
                        // Only the first matching dot in list order is reported, and only when a
                        // listener is set.
                        if ( rect2.contains(fingerX, fingerY)) {
                            if (mPlotListener != null) {
                                mPlotListener.tapOnPoint(i);
                                break;
                            }
                        }

                }
                    
                    
                mWasDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Utils.shortLong("PLOT TOUCH ACTION_POINTER_DOWN");
                    // Records the starting finger gap for the pinch.
                    mOldDist = distance(event);
                    // Pinch starts only when distance() is above 10, which avoids
                    // dividing by a tiny distance.
                    if (mOldDist > 10f) {
                        mode = ZOOM;
                    }
                break;
            case MotionEvent.ACTION_MOVE:
                Utils.shortLong("PLOT TOUCH ACTION_MOVE"+ " fingerCount " + fingerCount);
                if (mode == ZOOM) {
                        mNewDist = distance(event);
                        if (mNewDist > 10f) {
                            // The ratio of the new to the previous gap is applied incrementally,
                            // because mOldDist is updated after every move.
                            float scale = (mNewDist / mOldDist);
                            if ( ((scale != Float.NaN) || (scale != Float.NEGATIVE_INFINITY)
                                    || (scale != Float.POSITIVE_INFINITY)) && scale<2) {
                                // Ratios of 2 or more are ignored, zoom never drops below 1, and
                                // it is capped at 3. Example: 2.8 × 1.2 = 3.36 becomes 3.
                                if (mScaleX * scale >= Parameters.SCALE_FACTOR_LOWER_BOUND) {
                                    mScaleX = Math.min(mScaleX * scale, Parameters.SCALE_FACTOR_UPPER_BOUND);
                                    Plot.this.invalidate();
                                }
                            }
                            mWasDragging = true;
                        }
                        mOldDist = mNewDist;
                } else if (mode == DRAG) {
                        // The finger's movement is divided by the zoom so the path follows the
                        // finger on screen, since the pan is applied before scaling.
                        mTranslationStep = ((event.getX() - this.mPointFStart.x) * Parameters.TRANSLATION_PARAM) / mScaleX;
                        if (mOneFingerUp && (mTranslationStep>3 || mTranslationStep<-3) ) {
                                mOneFingerUp = false;
                            mPointFStart.x = event.getX();
                            mWasDragging = true;
                        } else {
                                if ((mTranslationStep != Float.NaN) || (mTranslationStep != Float.NEGATIVE_INFINITY)
                                        || (mTranslationStep != Float.POSITIVE_INFINITY)) {
                                    // A refused step leaves the anchor where it was, so the next
                                    // move is measured from the last accepted position.
                                    if (checkTranslateBounds(mTranslationStep)) {
                                        mWasDragging = true;
                                        mTranslateX += mTranslationStep;
                                        mPointFStart.x = event.getX();
                                        mPointFStart.y = event.getY();
                                        invalidate();
                                        }
                                }
                        }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hides the zoom buttons whenever the window stops being visible.
     */
    protected void onWindowVisibilityChanged(int visibility) {
        if ((visibility !=  android.view.View.VISIBLE)) {
            if (zoom != null)
                zoom.setVisible(false);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Draws the score images on the left: "100" at the top, then one image centred on each grid
     * line from the first to the second-to-last. With segment 5 and height 300 the lines are at
     * 60, 120, 180 and 240 and get 80, 60, 40 and 20, which match translateIndex at those heights.
     */
    protected void setEcoIndexLabelMarker(Canvas canvas, int totalHeight, int totalWidth, int segment, Paint paint) {
        Bitmap bitmapEcoIndexLabels = BitmapFactory.decodeResource(getResources(),
                (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_graphics_superapp_100 : R.drawable.ecodrive_ecoindex_100);
        // The top label is 30 × 20 dp and anchored at the top-left corner.
        Rect rectBitmapEcoIndexLabel = new Rect(0, 0 + 0, (int) (30 * SCALE_FACTOR),
                                                (int) (20 * SCALE_FACTOR) + 0);
        canvas.drawBitmap(bitmapEcoIndexLabels, null, rectBitmapEcoIndexLabel, null);

        int mask = totalHeight / segment;
        for (int i = mask + 0; i <= totalHeight - mask; i += mask)
        {
            Bitmap bitmap;
            // The image is chosen by the line's position: the first three multiples of mask get
            // 80, 60 and 40, and any later line gets 20.
            if (i == mask) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        ( Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_graphics_superapp_80 : R.drawable.ecodrive_ecoindex_80);
            } else if (i == mask * 2) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_graphics_superapp_60 : R.drawable.ecodrive_ecoindex_60);
            } else if (i == mask * 3) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_graphics_superapp_40 : R.drawable.ecodrive_ecoindex_40);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        (Constants.LAUNCH_SUPER_APP) ? R.drawable.ecodrive_graphics_superapp_20 : R.drawable.ecodrive_ecoindex_20);
            }

            // Centred on the line, 2 × BOTTON_SIZE dp tall and 30 dp wide.
            rectBitmapEcoIndexLabel = new Rect(0, i - (int)(Parameters.BOTTON_SIZE * SCALE_FACTOR),
                                                (int) (30 * SCALE_FACTOR), i + (int) (Parameters.BOTTON_SIZE * SCALE_FACTOR));
            canvas.drawBitmap(bitmap, null, rectBitmapEcoIndexLabel, null);
        }
    }

    public void setFocusable(boolean newValue) {
        super.setFocusable(newValue);
    }

    public void setFocusableInTouchMode(boolean newValue) {
        super.setFocusableInTouchMode(newValue);
    }

    /**
     * Trackball events are consumed and ignored.
     */
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * The notches run first because they find the visible points that the labels are placed under.
     */
    protected void setGraphLabel(Canvas canvas, int notchMeasure, Bitmap bitmapLeftArrow, Bitmap bitmapRightArrow) {
        Point[] firstNear_and_last_VisibleIntersectionPoint = drawNotchOnGraph(canvas, notchMeasure);
        drawLabelOnGraph(canvas, firstNear_and_last_VisibleIntersectionPoint, bitmapLeftArrow, bitmapRightArrow);
    }

    /**
     * Takes effect on the next draw, which rebuilds the points from these journeys; it does not
     * request a redraw itself.
     */
    public void setJourney(Journey [] journeys) {
        mJourneys = journeys;
    }

    /**
     * Horizontal grid lines at every multiple of totalHeight / segment, including the bottom edge.
     * Example: height 300 and segment 5 give lines at 60, 120, 180, 240 and 300.
     */
    protected void setMarker(Canvas canvas, int totalHeight, int totalWidth, int segment, Paint paint) {
        int mask = totalHeight / segment;
        for (int i = mask; i <= totalHeight; i += mask)
        {
            canvas.drawLine(0, i, totalWidth, i, paint);
        }
    }

    public void setPlotListener(PlotListener listener) {
        mPlotListener = listener;
    }

    /**
     * Draws the dot bitmap into a square 2 × BOTTON_SIZE dp wide centred on each point, keeping
     * each square for hit-testing.
     */
    protected void setPointLabel(Canvas canvas, Bitmap bitmap, ArrayList<Point> pointList) {
        final int bitmapMeasure = (int) (Parameters.BOTTON_SIZE * SCALE_FACTOR);
        // Replaced on every draw, so hit boxes always match the latest dot positions and the index
        // order of mPointList.
        mRectList = new ArrayList<Rect>(pointList.size());

        for (Point point: pointList) {
            Rect rectBitmap = new Rect((int) point.x - bitmapMeasure, (int)point.y - bitmapMeasure,
                                       (int)point.x + bitmapMeasure, (int)point.y + bitmapMeasure);
            mRectList.add(rectBitmap);
            canvas.drawBitmap(bitmap, null, rectBitmap, null);
        }
    }

    /**
     * Sets the zoom directly, bypassing the bounds the gesture handlers keep, and does not redraw.
     */
    public void setScaleX( float scale ) {
        mScaleX = scale;
    }
}
