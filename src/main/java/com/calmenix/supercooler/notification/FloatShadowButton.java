/*
 * A button container that inflates an image button into itself and gives press feedback: it
 * shrinks to 95% on touch down and grows back on release or cancel, while still passing every
 * touch on to its children. A bounce animator slides it up 200 pixels into place and makes it
 * visible as that animation starts. setCleanButtonDrawable swaps the image.
 */
package com.calmenix.supercooler.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmenix.supercooler.R;

public class FloatShadowButton extends FrameLayout {
    private ImageView cleanButton;
    private ObjectAnimator pressAnimator;
    private ObjectAnimator releaseAnimator;
    private ObjectAnimator bounceAnimator;
    public FloatShadowButton(Context context) {
        super(context);
        initView();
    }

    public FloatShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this frame makes the returned root this view, so the image is looked up by
        // id inside it.
        View bounceBtnLayout = inflater.inflate(R.layout.include_clean_bounce_button, this, true);
        cleanButton = (ImageView)bounceBtnLayout.findViewById(R.id.clean_btn_iv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is in pixels and exists only from API 21; older devices get no shadow.
            setElevation(10);//设置阴影
        }
        pressAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f));
        pressAnimator.setDuration(100);
        pressAnimator.setInterpolator(new AccelerateInterpolator());

        releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1f));
        releaseAnimator.setDuration(100);
        releaseAnimator.setInterpolator(new AccelerateInterpolator());

        // Starts 200 pixels below its laid-out spot and settles at 0 with a bounce over 800 ms.
        bounceAnimator = ObjectAnimator.ofFloat(this, "translationY", 200f, 0f);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.setDuration(800);
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);//反弹动画执行前显示控件
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The raw action is compared, so down and up codes of secondary pointers do not trigger
        // the animations.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressAnimator.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Log.d("FloatShadowButton", "onInterceptTouchEvent: ");
            // Ending the press animation first jumps it to 0.95 so it does not fight the release
            // animation over the same scale properties.
            if(pressAnimator.isRunning()){
                pressAnimator.end();
            }
            releaseAnimator.start();
        }
        // The result comes from normal dispatch, so the children still handle their clicks.
        return super.dispatchTouchEvent(event);
    }

    public void setCleanButtonDrawable(Drawable drawable) {
        cleanButton.setImageDrawable(drawable);
    }
}
