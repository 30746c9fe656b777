/*
 * Touches are intercepted only while pulling is enabled. The down point is stored, and a move that
 * goes mostly away from the edge and past the touch slop is taken from the children. Later moves
 * translate child 0, and the release either finishes the activity or snaps the content back.
 * Pulling is off by default, so every touch passes through until setEnablePullToBack(true).
 */
package com.calmenix.supercooler.locker.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the screen's content (child 0), which follows a drag away from the chosen edge. Let go
 * past a third of the way, the content slides out and the activity finishes; short of that, it
 * slides back.
 */
public class PullBackLayout extends FrameLayout {
    private static final float FINISH_FRACTION = 0.3f;

    public enum Edge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * The system distance a finger must move before the motion counts as a drag.
     */
    private final int touchSlop;
    private Edge edge = Edge.LEFT;
    private boolean enablePullToBack;
    /**
     * Where the gesture started; set on each ACTION_DOWN seen by onInterceptTouchEvent and read by
     * every later distance.
     */
    private float downX;
    private float downY;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    public void setEdge(Edge edge) {
        this.edge = edge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Taken from the children once the finger moves away from the edge more than across.
            float pulled = pulled(ev);
            // Example: edge LEFT, down at x 100, then a move to x 140 and y 110 with slop 16:
            // pulled 40 beats both 16 and the cross distance 10, so the drag is taken.
            return pulled > touchSlop && pulled > Math.abs(across(ev));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) return super.onTouchEvent(ev);
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so the content never moves past its resting place toward the edge.
                setOffset(content, Math.max(0, pulled(ev)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(content);
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private boolean horizontal() {
        return edge == Edge.LEFT || edge == Edge.RIGHT;
    }

    // How far the finger has moved away from the edge.
    private float pulled(MotionEvent ev) {
        switch (edge) {
            case LEFT:
                return ev.getX() - downX;
            case RIGHT:
                return downX - ev.getX();
            case TOP:
                return ev.getY() - downY;
            default:
                return downY - ev.getY();
        }
    }

    private float across(MotionEvent ev) {
        return horizontal() ? ev.getY() - downY : ev.getX() - downX;
    }

    private void setOffset(View content, float distance) {
        // LEFT and TOP pull toward a positive translation, RIGHT and BOTTOM toward a negative one.
        float signed = edge == Edge.LEFT || edge == Edge.TOP ? distance : -distance;
        if (horizontal()) {
            content.setTranslationX(signed);
        } else {
            content.setTranslationY(signed);
        }
    }

    private void release(View content) {
        int size = horizontal() ? getWidth() : getHeight();
        // The distance is read back from the translation, so it reflects the clamped drag rather
        // than the raw finger position.
        float pulled = Math.abs(horizontal() ? content.getTranslationX() : content.getTranslationY());
        // Example: width 1000 gives a threshold of 300. A 350 pull slides out to 1000 (or -1000
        // for RIGHT) and finishes; a 200 pull slides back to 0.
        final boolean away = pulled > size * FINISH_FRACTION;
        float to = away ? size : 0;
        if (edge == Edge.RIGHT || edge == Edge.BOTTOM) to = -to;
        ObjectAnimator animator = ObjectAnimator.ofFloat(content,
                horizontal() ? View.TRANSLATION_X : View.TRANSLATION_Y, to);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (away) {
                    // The context must be an Activity, which BaseLockerActivity provides.
                    Activity activity = (Activity) getContext();
                    activity.finish();
                    // There is no exit transition, since the content has already slid off screen.
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        animator.start();
    }
}
