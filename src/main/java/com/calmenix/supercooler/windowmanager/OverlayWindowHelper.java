/*
 * Holds one process-wide overlay. show builds a dimmed FrameLayout with a centred icon and adds it
 * as a full-screen system window, showAppIcon swaps in an icon and animates it, and the listener's
 * onCleanStep, called after each animation, moves the clean forward. hide removes the window
 * again.
 */
package com.calmenix.supercooler.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmenix.supercooler.ui.animator.step.util.DensityUtil;

/**
 * A full-screen window over the settings pages that the force clean opens, showing the icon of
 * the app being stopped.
 */
public class OverlayWindowHelper {
    /**
     * Created on first use, with no locking; every caller shares the fields below, so only one
     * overlay exists at a time.
     */
    private static OverlayWindowHelper instance;
    private WindowManager windowManager;
    private FrameLayout overlayView;
    private ImageView iconView;
    private OverlayListener listener;
    /**
     * Tracks whether overlayView is attached, so KeyWatcherBroadcastReceiver calls hide only while
     * it is.
     */
    private boolean showing;

    public static OverlayWindowHelper getInstance() {
        if (instance == null) {
            instance = new OverlayWindowHelper();
        }
        return instance;
    }

    public void show(Context context) {
        // Each call builds a new view and replaces these fields, so show and hide must alternate:
        // hide removes only the most recent overlayView.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayView = new FrameLayout(context);
        overlayView.setBackgroundColor(0xE0000000);
        iconView = new ImageView(context);
        int iconSize = (int) DensityUtil.dpToPx(context, 64);
        overlayView.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        // TYPE_APPLICATION_OVERLAY is required from Android 8 on, where apps may no longer add
        // TYPE_SYSTEM_ALERT windows; both types need the draw-over-other-apps permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                // Not focusable, so the back and home keys still reach the screens below.
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(overlayView, params);
        showing = true;
    }

    public void hide() {
        // Requires an earlier show, since windowManager and overlayView are null until then.
        windowManager.removeView(overlayView);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Pops the icon in, then calls onCleanStep, which opens that app's settings page.
     */
    public void showAppIcon(Drawable icon) {
        // Also requires show first, because iconView exists only from then on.
        iconView.setImageDrawable(icon);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(iconView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        // 500 ms from an invisible point to full size. There is no shrink afterwards, so the icon
        // stays until the next call replaces it.
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener must be set before any icon is shown, or this line throws when the
                // animation ends.
                listener.onCleanStep();
            }
        });
        animator.start();
    }

    public interface OverlayListener {
        void onCleanStep();
    }
}
