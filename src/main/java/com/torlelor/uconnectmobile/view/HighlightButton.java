/*
 * Button that shows pressed and disabled states by fading itself. It drops to 0.3 alpha while
 * pressed or disabled and otherwise goes back to the last alpha set through setAlpha.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HighlightButton extends Button {

    protected float savedAlpha = this.getAlpha();

    public HighlightButton(Context context) {
        super(context);
    }

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (isPressed() || !isEnabled()) {
            // super.setAlpha is used so the dimmed value does not overwrite savedAlpha.
            super.setAlpha(0.3f);
        } else {
            setBackgroundResource(android.R.color.transparent);
            super.setAlpha(this.savedAlpha);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Records the caller's alpha so that it is the value restored after a press or re-enable.
        this.savedAlpha = alpha;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-applies the fade right away rather than waiting for the next drawable state change.
        this.drawableStateChanged();
    }
}
