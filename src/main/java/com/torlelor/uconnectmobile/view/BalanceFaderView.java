/*
 * Draws the balance/fader point inside an inset field and turns touches into new values. Both axes
 * map -9..9 linearly across the field after the offsets are subtracted, and values set from code
 * or by touch are clamped to that range. Listeners are called only when a value actually changes.
 * When rear speakers are absent, the vertical axis is not drawn and touches leave the fader
 * unchanged.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Square field of the car's cabin with a point at the current balance (x, -9 left .. 9 right) and
 * fader (y, 9 front at the top .. -9 rear at the bottom). Touching the field moves the point and
 * reports the new values. Without rear speakers the fader stays where it is.
 */
public class BalanceFaderView extends View {

	private static final int MAX = 9;

	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int balance;
	private int fader;
	private int offsetLeft, offsetTop, offsetRight, offsetBottom;
	private boolean rearSpeakersPresent = true;
	private OnBalanceChangeListener balanceListener;
	private OnFaderChangeListener faderListener;

	public BalanceFaderView(Context context) {
		this(context, null);
	}

	public BalanceFaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BalanceFaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStrokeWidth(2);
		pointPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
	}

	public void setBalance(int balance) {
		this.balance = clamp(balance);
		invalidate();
	}

	public void setFader(int fader) {
		this.fader = clamp(fader);
		invalidate();
	}

	/**
	 * Margins in pixels between the view's edges and the field the point moves in.
	 */
	public void setOffsets(int left, int top, int right, int bottom) {
		offsetLeft = left;
		offsetTop = top;
		offsetRight = right;
		offsetBottom = bottom;
		invalidate();
	}

	public void setRearSpeakersPresent(boolean present) {
		setRearSpeakersPresentNoInvalidate(present);
		invalidate();
	}

	public void setRearSpeakersPresentNoInvalidate(boolean present) {
		rearSpeakersPresent = present;
	}

	public void setOnBalanceChangeListener(OnBalanceChangeListener listener) {
		balanceListener = listener;
	}

	public void setOnFaderChangeListener(OnFaderChangeListener listener) {
		faderListener = listener;
	}

	/**
	 * Keeps any value within -MAX..MAX, so 12 becomes 9 and -30 becomes -9.
	 */
	private static int clamp(int value) {
		return Math.max(-MAX, Math.min(MAX, value));
	}

	private float fieldWidth() {
		// At least one pixel, so the divisions in onDraw and onTouchEvent never divide by zero or
		// go negative when the offsets take up the whole view.
		return Math.max(1, getWidth() - offsetLeft - offsetRight);
	}

	private float fieldHeight() {
		return Math.max(1, getHeight() - offsetTop - offsetBottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = fieldWidth(), h = fieldHeight();
		float cx = offsetLeft + w / 2, cy = offsetTop + h / 2;
		canvas.drawLine(offsetLeft, cy, offsetLeft + w, cy, gridPaint);
		if (rearSpeakersPresent) {
			canvas.drawLine(cx, offsetTop, cx, offsetTop + h, gridPaint);
		}
		// Balance -9 lands on the field's left edge and 9 on its right edge; with w 180, balance 0
		// gives offsetLeft + 90.
		float x = offsetLeft + (balance + MAX) * w / (2 * MAX);
		// Fader is inverted so that 9 (front) is at the top; fader 9 gives offsetTop and -9 gives
		// offsetTop + h.
		float y = offsetTop + (MAX - fader) * h / (2 * MAX);
		canvas.drawCircle(x, y, Math.min(w, h) / 20, pointPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes no touch, so its values stay unchanged.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Inverse of the drawing formula: with offsetLeft 0 and a width of 180, x 135
				// gives round(135*18/180) = 14, and 14 minus 9 is balance 5.
				int newBalance = clamp(Math.round((event.getX() - offsetLeft) * 2 * MAX / fieldWidth()) - MAX);
				int newFader = clamp(MAX - Math.round((event.getY() - offsetTop) * 2 * MAX / fieldHeight()));
				if (newBalance != balance) {
					balance = newBalance;
					if (balanceListener != null) {
						balanceListener.onBalanceChanged(balance);
					}
				}
				if (rearSpeakersPresent && newFader != fader) {
					fader = newFader;
					if (faderListener != null) {
						faderListener.onFaderChanged(fader);
					}
				}
				// Redraws on every handled event, even when neither value changed.
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
