/*
 * LinearLayout that takes over multi-finger touches from its children and reports them to a
 * delegate. When a second pointer goes down and a delegate is set, onInterceptTouchEvent claims
 * the stream, so later events come to this layout's onTouchEvent. The delegate's onGesture is
 * called when one of those pointers is lifted. With no delegate set, children get every touch.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Intercepts touches made with two or more pointers and reports them to its
 * delegate instead of passing them on to the children.
 */

public class InterceptTouchLayout extends LinearLayout {
    public interface TouchDelegate {
        public void onGesture();
    }

    private TouchDelegate delegate;

    public TouchDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TouchDelegate d) {
        delegate = d;
    }

    public InterceptTouchLayout(Context context) {
        super(context);
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // All three conditions must hold. Single-finger touches and moves pass through to the
        // children.
        if (ev.getPointerCount() >= 2 &&
                (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) &&
                (delegate != null)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only a lift while two or more pointers are still counted ends the gesture. Other events
        // are consumed so the stream keeps coming here.
        if (event.getPointerCount() >= 2 &&
                (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_POINTER_UP)) {
            if (delegate != null) {
                delegate.onGesture();
                // Returning false after the callback stops this view from taking the rest of the
                // stream.
                return false;
            }
        }
        // Touches that reach this layout directly, for example on space no child covers, are
        // consumed even without a delegate.
        return true;
    }
}
