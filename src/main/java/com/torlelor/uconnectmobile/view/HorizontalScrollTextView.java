/*
 * Single-line marquee built on FontTextView. When the text is wider than the view, it scrolls the
 * text left with a linear Scroller at 100 pixels per second. Each pass starts just off the right
 * edge. The view stays invisible until updateScroll has decided whether scrolling is needed. A
 * size change sets pendingReset and, while the window is visible, starts a pass from offset 0.
 * From then on, each text change restarts from 0. computeScroll chains passes: when one finishes
 * it calls updateScroll again.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class HorizontalScrollTextView extends
        FontTextView {

    private Scroller scroller;
    /**
     * Starts at 0, which equals View.VISIBLE, so a size change before any window visibility
     * callback still starts scrolling.
     */
    private int windowVisibility;
    private int viewWidth;
    private int viewHeight;
    private int scrollOffset = 0;
    /**
     * True between updateScroll arming a pass and startScrolling launching it. This blocks a
     * second startScrolling call from restarting a pass that is already running.
     */
    private boolean readyToScroll = true;
    private boolean scrolling;
    private boolean pendingReset;



    /**
     * Basic constructor for the HorizontalScrollTextView.
     *
     * @param context
     */
    public HorizontalScrollTextView(Context context) {
        super(context);
        this.initView();
    }

    private int computeTextWidth() {
        TextPaint paint = this.getPaint();
        // determine the length of the text
        final Rect textBounds = new Rect();
        String text = this.getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Adding the view width gives the full distance for the text to travel until it has left
        // the view.
        return textBounds.width() + this.getWidth();
    }

    private void initView() {
        this.setSingleLine();
        this.setEllipsize(null);
        // Kept hidden until updateScroll either finds the text fits or launches a scroll.
        this.setVisibility(View.INVISIBLE);


        // restart the scrolling upon text change
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Only resets after the first size change, because pendingReset is set only in
                // onSizeChanged.
                if (pendingReset) {
                    scrollTo(0, 0);
                    setScroller(null);
                    updateScroll(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        this.scroller = new Scroller(this.getContext(), new LinearInterpolator());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // A finished pass with readyToScroll false means startScrolling has run and its animation
        // has ended.
        if (scroller != null && scrolling && scroller.isFinished() && !readyToScroll) {
            // Starting at -viewWidth puts the text just past the right edge, so later passes
            // scroll in from the right.
            updateScroll(viewWidth * -1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != viewWidth || h != viewHeight) {
            pendingReset = true;
            viewWidth = w;
            viewHeight = h;
            // While the window is hidden, only the size is recorded, and no pass is started.
            if (windowVisibility == View.VISIBLE) {
                updateScroll(0);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisibility = visibility;
    }

    private void updateScroll(int scrollOffset) {
        float targetWidth = this.getPaint().measureText(this.getText().toString());
        // Text that fits is shown still, and scrolling is cleared so computeScroll will not chain
        // passes.
        if (targetWidth <= viewWidth) {
            setVisibility(View.VISIBLE);
            scrolling = false;
            return;
        }
        scrolling = true;
        this.scrollOffset = scrollOffset;
        readyToScroll = true;
        startScrolling();
    }

    public HorizontalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public HorizontalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public void startScrolling() {
        if (!readyToScroll) {
            return;
        }
        this.setHorizontallyScrolling(true);
        this.setScroller(scroller);
        // This works out to text width minus scrollOffset. For example, with 500 px of text in a
        // 300 px view, the first pass moves 500 px. A chained pass from -300 moves 800 px.
        int toMove = this.computeTextWidth() - (this.getWidth() + scrollOffset);
        this.setVisibility(View.VISIBLE);
        // The duration is toMove × 10 ms, or 100 px per second. For example, 800 px takes 8000 ms.
        scroller.startScroll(scrollOffset, 0, toMove, 0, (int) (toMove * 1000 / 100.0f));
        invalidate();
        readyToScroll = false;
    }
}
