/*
 * Image span that holds its drawable only through a weak reference and fetches it again from
 * ImageSpan.getDrawable when the reference has been cleared. Measuring and drawing both go through
 * loadDrawable, so they share one instance while it is reachable. Line metrics are copied from the
 * paint so the icon does not change line height.
 */
package com.torlelor.uconnectmobile.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class LazyDrawableSpan extends ImageSpan {

    private WeakReference<Drawable> drawableRef;

    public LazyDrawableSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = loadDrawable();
        // save and restore keep the translation from affecting whatever is drawn on the canvas
        // afterwards.
        canvas.save();
        int height = d.getIntrinsicHeight();
        int fontAscent = paint.getFontMetricsInt().ascent;
        int fontDescent = paint.getFontMetricsInt().descent;
        // Starts from bottom alignment and shifts by half of the icon height minus the font height
        // (descent minus ascent). Example: bottom 100, a 20 px icon, ascent -30, descent 10 give
        // 100 - 20 + (20 - 10 - 30) / 2 = 70, so the icon spans 70 to 90.
        int yPos = bottom - d.getBounds().bottom + (height - fontDescent + fontAscent) / 2;
        canvas.translate(x, yPos);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = loadDrawable();
        Rect rect = d.getBounds();

        // fm is null when the layout needs only the width; when present, copying the paint's
        // metrics keeps the line height that of the text, whatever the icon size.
        if (fm != null) {
            Paint.FontMetricsInt linePaintFM = paint.getFontMetricsInt();
            fm.ascent = linePaintFM.ascent;
            fm.descent = linePaintFM.descent;
            fm.top = linePaintFM.top;
            fm.bottom = linePaintFM.bottom;
        }
        // The width reported to the layout is the right edge of the drawable's bounds.
        return rect.right;
    }
}
