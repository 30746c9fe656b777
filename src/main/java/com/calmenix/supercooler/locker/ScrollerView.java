/*
 * FrameLayout that scrolls its content with a Scroller and paints a background image that stays
 * put while the content moves. onDraw shifts the canvas by the current scroll offset, so the image
 * always covers the visible area. computeScroll advances any active scroller by one step per frame
 * and keeps asking for redraws until it finishes.
 */
package com.calmenix.supercooler.locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ScrollerView extends FrameLayout {

	private Scroller scroller;

	public ScrollerView(Context context) {
		this(context, null);
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// FrameLayout skips onDraw by default; clearing this flag is what lets the background
		// image be painted.
		setWillNotDraw(false);
	}

	@Override
	public void computeScroll() {
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// The redraw calls computeScroll again, so the scroll advances one step per frame
			// until computeScrollOffset returns false.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (backgroundImage != null) {
			backgroundImage.setBounds(0, 0, getWidth(), getHeight());
			int x = getScrollX();
			int y = getScrollY();
			// The OR is zero only when both offsets are zero; with a scroll of (0, 40) the canvas
			// moves down 40 so the image lands on the visible region, then moves back for the
			// children.
			if ((x | y) == 0) {
				backgroundImage.draw(canvas);
			} else {
				canvas.translate(x, y);
				backgroundImage.draw(canvas);
				canvas.translate(-x, -y);
			}
		}
	}

	private Drawable backgroundImage;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asks every ancestor not to intercept this gesture, so a scrolling parent cannot take
		// over touches that start in this view.
		super.requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * A resource id of 0 removes the image and redraws only if one was set; any other value loads
	 * that drawable.
	 */
	public void setBackgroundDrawable(int resid) {

		if (resid != 0) {
			backgroundImage = getResources().getDrawable(resid);
			// Bounds come from the current size, and each draw sets them again, so an image set
			// before layout is drawn once the view has its size.
			backgroundImage.setBounds(0, 0, getWidth(), getHeight());
			invalidate();
		} else if (backgroundImage != null) {
			backgroundImage = null;
			invalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
