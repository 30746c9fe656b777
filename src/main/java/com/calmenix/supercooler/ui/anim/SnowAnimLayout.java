/*
 * Plays a one-shot snowflake and ring burst over a cool-down text. onFinishInflate finds the views
 * and shrinks them to nothing. getSnowAnimSet builds the timed AnimatorSet for the caller to start
 * and refuses to build another until disableHardwareLayer clears the busy flag.
 * disableHardwareLayer ends the run by dropping the hardware layer and hiding the layout.
 * enableHardwareLayer and disableHardwareLayer switch a hardware layer on and off around the run.
 */
package com.calmenix.supercooler.ui.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.supercooler.R;

public class SnowAnimLayout extends LinearLayout {
    private ImageView snowImage;
    private ImageView bigRingImage;
    private ImageView smallRingImage;
    private AnimatorSet snowAnimSet;
    private TextView coolDownText;
    /**
     * Set when a set is handed out. It is cleared only by disableHardwareLayer, not by
     * cancelAnimation.
     */
    private boolean snowAnimating;

    public SnowAnimLayout(Context context) {
        super(context);
    }

    public SnowAnimLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Start state: the snow and both rings are invisible and scaled to zero, and the text is fully
     * opaque.
     */
    private void resetViews() {
        smallRingImage.setAlpha(0);
        smallRingImage.setScaleX(0f);
        smallRingImage.setScaleY(0f);
        bigRingImage.setAlpha(0);
        bigRingImage.setScaleX(0f);
        bigRingImage.setScaleY(0f);
        snowImage.setAlpha(0);
        snowImage.setScaleX(0f);
        snowImage.setScaleY(0f);
        coolDownText.setAlpha(1);
    }

    public void enableHardwareLayer() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Ends a run. Besides dropping the layer, it clears the busy flag and hides the whole layout,
     * so it is the call that lets getSnowAnimSet build again.
     */
    public void disableHardwareLayer() {
        setLayerType(View.LAYER_TYPE_NONE, null);
        snowAnimating = false;
        setVisibility(GONE);
    }

    /**
     * Cancels the set but leaves snowAnimating true, so getSnowAnimSet still returns null until
     * disableHardwareLayer runs.
     */
    public void cancelAnimation() {
        if (null != snowAnimSet) {
            snowAnimSet.cancel();
        }
    }

    /**
     * Returns null while a run is marked busy; otherwise it builds a fresh set, marks the run busy
     * and leaves starting it to the caller. The snow grows and turns for 900 ms. At 900 ms the
     * snow finishes its turn and both rings pop in over 400 ms. At 1300 ms the small ring fades
     * for 300 ms. At 1600 ms the big ring, snow and text fade out, so the set runs 2000 ms.
     */
    public AnimatorSet getSnowAnimSet() {
        if (snowAnimating) {
            return null;
        }
        snowAnimSet = null;
        snowAnimating = true;
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("rotation", 0, 60);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleX", 0, 0.7f);
        PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("scaleY", 0, 0.7f);
        PropertyValuesHolder holder4 = PropertyValuesHolder.ofFloat("alpha", 0, 0.5f);
        ObjectAnimator snowFlipAnim = ObjectAnimator.ofPropertyValuesHolder(snowImage, holder1, holder2, holder3, holder4);
        snowFlipAnim.setDuration(900);
        snowFlipAnim.setInterpolator(new AccelerateInterpolator());
        PropertyValuesHolder holder5 = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1);
        PropertyValuesHolder holder6 = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1);
        PropertyValuesHolder holder7 = PropertyValuesHolder.ofFloat("rotation", 60, 120);
        PropertyValuesHolder holder8 = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1);
        // Picks up where snowFlipAnim ends (rotation 60, scale 0.7, alpha 0.5), so the two stages
        // join without a jump.
        ObjectAnimator snowFlipAnim1 = ObjectAnimator.ofPropertyValuesHolder(snowImage, holder5, holder6, holder7, holder8);
        snowFlipAnim1.setDuration(400);
        snowFlipAnim1.setInterpolator(new LinearInterpolator());
        PropertyValuesHolder bigRingScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 0.8f);
        PropertyValuesHolder bigRingScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 0.8f);
        PropertyValuesHolder bigRingRotation = PropertyValuesHolder.ofFloat("rotation", 30, 60);
        PropertyValuesHolder bigRingAlpha = PropertyValuesHolder.ofFloat("alpha", 0.2f, 1);
        ObjectAnimator bigRingFlipAnim = ObjectAnimator.ofPropertyValuesHolder(bigRingImage, bigRingScaleX,
                bigRingScaleY, bigRingRotation, bigRingAlpha);
        bigRingFlipAnim.setDuration(400);
        bigRingFlipAnim.setInterpolator(new LinearInterpolator());
        PropertyValuesHolder smallRingScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 0.8f);
        PropertyValuesHolder smallRingScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 0.8f);
        PropertyValuesHolder smallRingRotation = PropertyValuesHolder.ofFloat("rotation", 30, 60);
        PropertyValuesHolder smallRingAlpha = PropertyValuesHolder.ofFloat("alpha", 0.2f, 1);
        ObjectAnimator smallRingFlipAnim = ObjectAnimator.ofPropertyValuesHolder(smallRingImage, smallRingScaleX,
                smallRingScaleY, smallRingRotation, smallRingAlpha);
        smallRingFlipAnim.setDuration(400);
        smallRingFlipAnim.setInterpolator(new LinearInterpolator());

        PropertyValuesHolder smallRingFadeScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f);
        PropertyValuesHolder smallRingFadeScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f);
        PropertyValuesHolder smallRingFadeRotation = PropertyValuesHolder.ofFloat("rotation", 30, 60);
        PropertyValuesHolder smallRingFadeAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator smallRingFadeAnim = ObjectAnimator.ofPropertyValuesHolder(smallRingImage, smallRingFadeScaleX,
                smallRingFadeScaleY, smallRingFadeRotation, smallRingFadeAlpha);
        smallRingFadeAnim.setInterpolator(new DecelerateInterpolator(0.8f));
        smallRingFadeAnim.setDuration(300);
        // No duration is set, so this uses the ValueAnimator default of 300 ms and ends before the
        // 400 ms snow and text fades.
        ObjectAnimator bigRingFadeAnim = ObjectAnimator.ofFloat(bigRingImage, "alpha", 1, 0);
        ObjectAnimator snowImageFlipAnim = ObjectAnimator.ofFloat(snowImage, "alpha", 1, 0);
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(coolDownText, "alpha", 1, 0);
        bigRingFadeAnim.setInterpolator(new DecelerateInterpolator());
        smallRingFlipAnim.setDuration(400);
        snowImageFlipAnim.setInterpolator(new DecelerateInterpolator());
        snowImageFlipAnim.setDuration(400);
        textAnim.setInterpolator(new DecelerateInterpolator());
        textAnim.setDuration(400);
        snowAnimSet = new AnimatorSet();
        snowAnimSet.play(snowFlipAnim).before(snowFlipAnim1);
        snowAnimSet.play(snowFlipAnim1).with(bigRingFlipAnim).with(smallRingFlipAnim);
        // Keyed on bigRingFlipAnim, which starts with snowFlipAnim1, so the small ring fade
        // follows the 400 ms pop.
        snowAnimSet.play(bigRingFlipAnim).before(smallRingFadeAnim);
        snowAnimSet.play(bigRingFadeAnim).with(snowImageFlipAnim).with(textAnim).after(smallRingFadeAnim);
        return snowAnimSet;
    }

    /**
     * Finds the child views after inflation; getSnowAnimSet and the other view methods need these
     * fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        snowImage = (ImageView) findViewById(R.id.img_snow);
        smallRingImage = (ImageView) findViewById(R.id.img_small_ring);
        bigRingImage = (ImageView) findViewById(R.id.img_big_ring);
        coolDownText = (TextView) findViewById(R.id.tv_cool_down);
        resetViews();
    }
}
