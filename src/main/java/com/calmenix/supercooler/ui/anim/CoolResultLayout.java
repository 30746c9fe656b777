/*
 * Shows the result of a cooling run. onFinishInflate finds the child views and hides the panels.
 * showResult fills in the content for a result state and plays a staged entrance: the ad panel
 * fades in, then the ad, mountain and result panels slide up together. The animating flag makes
 * repeat showResult calls do nothing while the entrance plays. Afterwards callers can show a
 * temperature drop or custom text and play the snowflake flip, and cancelAnimations stops whatever
 * is still running.
 */
package com.calmenix.supercooler.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.dialog.RateUsDialog;
import com.calmenix.supercooler.ui.MainTitle;
import com.calmenix.supercooler.ui.widget.ThermometerDrawable;
import com.calmenix.supercooler.utils.SharedPrefs;

import java.util.Random;

public class CoolResultLayout extends LinearLayout  {
    /**
     * Codes for showResult. Any other value falls to applyState's default branch, so no content
     * changes, but the entrance still plays.
     */
    private final static int STATE_COOL_DOWN = 99;
    private final static int STATE_COOL_OPT = 98;
    private final static int STATE_COOL_NO_TASK = 97;
    private final static int STATE_COOL_RESTORE = 0;
    /**
     * Pixel sizes from loadDimens. This one and vectorHeight and mountainHeight set how far the
     * ad, result and mountain panels start below their resting place.
     */
    private int adLayoutHeight;
    private ObjectAnimator adFadeAnim;
    private ObjectAnimator roundFadeAnim;
    private ObjectAnimator roundScaleAnim;
    private ObjectAnimator adSlideAnim;
    private ObjectAnimator snowRotateAnim;
    private TextView optimizeText;
    private LinearLayout resultLayout;
    private FrameLayout mountainLayout;
    private TextView restTimeText;
    private LinearLayout restLayout;
    private TextView restDesText;
    private ImageView snowImage;
    private ThermometerDrawable snowDrawable;
    private LinearLayout adLayout;
    private Context context;
    private AnimatorSet enterAnimSet;
    /**
     * Set when the entrance starts and cleared by its end listener, which also runs on cancel, so
     * showResult is blocked only while the entrance plays.
     */
    private boolean animating;
    private int vectorHeight;
    private int mountainHeight;
    private MainTitle mainTitle;
    private RelativeLayout rightLayout;
    private ImageView roundImage;

    public CoolResultLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        animating = false;
        vectorHeight = -1;
        mountainHeight = -1;
        this.context = context;
        loadDimens();
    }

    public CoolResultLayout(Context context) {
        super(context);
        animating = false;
        vectorHeight = -1;
        mountainHeight = -1;
        this.context = context;
        loadDimens();
    }

    /**
     * Chooses the content for a state. The two cool-down states hide the right panel and show a
     * freshly started ThermometerDrawable with the temperature title. The no-task state shows the
     * right panel, starts its round image effects and shows the no-process text.
     */
    private void applyState(int state) {
        switch (state) {
            case CoolResultLayout.STATE_COOL_DOWN:
                rightLayout.setVisibility(View.GONE);
                snowImage.setVisibility(View.VISIBLE);
                snowDrawable = new ThermometerDrawable();
                snowDrawable.init(getContext());
                snowDrawable.start();
                snowImage.setImageDrawable(snowDrawable);
                // Indents the thermometer by left_edge; playSnowRotate clears this padding when it
                // swaps in the static snowflake.
                snowImage.setPadding((int) getResources().getDimension(R.dimen.left_edge), 0, 0, 0);
                optimizeText.setVisibility(GONE);
                restLayout.setVisibility(VISIBLE);
                restDesText.setText(R.string.cooler_temp_down_title);
                break;
            case CoolResultLayout.STATE_COOL_OPT:
                restLayout.setVisibility(GONE);
                optimizeText.setVisibility(VISIBLE);
                optimizeText.setText(R.string.cool_optimize_text);
                break;
            case CoolResultLayout.STATE_COOL_NO_TASK: {
                rightLayout.setVisibility(View.VISIBLE);
                snowImage.setVisibility(View.GONE);
                restLayout.setVisibility(GONE);
                optimizeText.setVisibility(VISIBLE);
                // Grows, turns and fades in the round image; repeat count 1 plays the 1800 ms run
                // twice.
                PropertyValuesHolder roundScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 0.8f);
                PropertyValuesHolder roundScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 0.8f);
                PropertyValuesHolder roundRotation = PropertyValuesHolder.ofFloat("rotation", 30f, 60f);
                PropertyValuesHolder roundAlpha = PropertyValuesHolder.ofFloat("alpha", 0.2f, 1);
                roundScaleAnim = ObjectAnimator.ofPropertyValuesHolder(roundImage, roundScaleX,
                        roundScaleY, roundRotation, roundAlpha);
                roundScaleAnim.setDuration(1800);
                roundScaleAnim.setInterpolator(new LinearInterpolator());
                roundScaleAnim.setRepeatMode(ValueAnimator.RESTART);
                roundScaleAnim.setRepeatCount(1);
                roundScaleAnim.start();
                // round rotate animation

                PropertyValuesHolder roundFadeScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f);
                PropertyValuesHolder roundFadeScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f);
                PropertyValuesHolder roundFadeRotation = PropertyValuesHolder.ofFloat("rotation", 30f, 60f);
                PropertyValuesHolder roundFadeAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
                // Started at the same moment as roundScaleAnim on the same view: scale 0.8 to 1
                // and alpha 1 to 0 over 1500 ms, also played twice.
                roundFadeAnim = ObjectAnimator.ofPropertyValuesHolder(roundImage, roundFadeScaleX,
                        roundFadeScaleY, roundFadeRotation, roundFadeAlpha);
                roundFadeAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                roundFadeAnim.setDuration(1500);
                roundFadeAnim.setRepeatCount(1);
                roundFadeAnim.start();
                optimizeText.setText(R.string.no_process_optimized_result_msg);
                break;
            }
            case CoolResultLayout.STATE_COOL_RESTORE:
                rightLayout.setVisibility(View.GONE);
                snowImage.setVisibility(View.VISIBLE);
                snowDrawable = new ThermometerDrawable();
                snowDrawable.init(getContext());
                snowDrawable.start();
                snowImage.setImageDrawable(snowDrawable);
                snowImage.setPadding((int) getResources().getDimension(R.dimen.left_edge), 0, 0, 0);
                optimizeText.setVisibility(GONE);
                restLayout.setVisibility(VISIBLE);
                restDesText.setText(R.string.cooler_temp_down_title);
                break;
            default:
                break;
        }
    }

    /**
     * Called from both constructors, so the heights are set before onFinishInflate's resetViews
     * uses them.
     */
    public void loadDimens() {
        Resources resources = getResources();
        vectorHeight = resources.getDimensionPixelSize(R.dimen.img_vector_height);
        mountainHeight = resources.getDimensionPixelSize(R.dimen.left_mountain_height);
        adLayoutHeight = resources.getDimensionPixelSize(R.dimen.ad_layout_height);
    }

    /**
     * Runs only when no entrance is playing. The content is chosen and the views are reset to
     * their hidden, offset positions before the set is built, so nothing shows until the animators
     * move it.
     */
    public void showResult(int state) {
        if (!animating) {
            applyState(state);
            animating = true;
            resetViews();
            // ad 淡入
            PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            // The ad panel fades in while rising only part of the way. With adLayoutHeight 100 it
            // moves from 100 to 40 px, and adSlideAnim covers the last 40.
            PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("translationY", adLayoutHeight, adLayoutHeight * 0.4f);
            adFadeAnim = ObjectAnimator.ofPropertyValuesHolder(adLayout, holder1, holder2);
            adFadeAnim.setDuration(300);
            adFadeAnim.setInterpolator(new AccelerateInterpolator(2f));
            // mountain 移入
            ObjectAnimator mountainAnim = ObjectAnimator.ofFloat(mountainLayout, "translationY",
                    adLayoutHeight * 0.4f + mountainHeight, 0);
            // The mountain starts that 40 px plus its own height below rest, for example 160 px
            // for a 120 px mountain, and rises to 0.
            mountainAnim.setDuration(300);
            mountainAnim.setInterpolator(new AccelerateInterpolator());
            adSlideAnim = ObjectAnimator.ofFloat(adLayout, "translationY", adLayoutHeight * 0.4f, 0);
            adSlideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mountainLayout.setVisibility(VISIBLE);
                }

            });
            adSlideAnim.setDuration(200);
            adSlideAnim.setInterpolator(new LinearInterpolator());
            // The result panel rises by vectorHeight while fading in, from where resetViews put
            // it.
            PropertyValuesHolder holder4 = PropertyValuesHolder.ofFloat("translationY", vectorHeight, 0);
            PropertyValuesHolder holder5 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            ObjectAnimator resultAnim = ObjectAnimator.ofPropertyValuesHolder(resultLayout, holder4, holder5);
            resultAnim.setDuration(300);
            resultAnim.setInterpolator(new AccelerateInterpolator());
            enterAnimSet = new AnimatorSet();
            // The 300 ms ad fade plays first. Then the 200 ms slide and the two 300 ms rises start
            // together, so the entrance lasts 600 ms.
            enterAnimSet.play(adFadeAnim).before(adSlideAnim);
            enterAnimSet.play(adSlideAnim).with(mountainAnim).with(resultAnim);
            enterAnimSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }
            });
            enterAnimSet.start();
        }
    }

    /**
     * Start state for the entrance: all three panels are pushed down by their heights, and the ad
     * and result panels are also made transparent. Runs on inflation and at each showResult.
     */
    public void resetViews() {
        resultLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);
        resultLayout.setAlpha(0);
        resultLayout.setTranslationY(vectorHeight);
        mountainLayout.setTranslationY(mountainHeight);
        adLayout.setAlpha(0);
        adLayout.setTranslationY(adLayoutHeight);
    }

    /**
     * Shows a random drop from 2.0 to 3.9 degrees: nextInt(20) gives 0 to 19, so a draw of 7
     * yields 2.7. The temperature_unit preference, true when unset, picks Celsius. Otherwise 2.7
     * becomes 2.7 * 18 = 48.6, rounded to 49, which shows as 4.9˚F.
     */
    public void updateTemperature() {
        float temperature = (float) (new Random().nextInt(20) / 10.0 + 2.0);
        // Keeps one decimal: 2.7 times 10 rounds to 27, and 27 / 10 gives 2.7.
        temperature = (float) (Math.round(temperature * 10)) / 10;
        if (SharedPrefs.getInstance(context).getBoolean("temperature_unit", true)) {
            restTimeText.setText(temperature + "˚C");
        } else {
            // The drop is in Celsius degrees; 1 ˚C of difference is 1.8 ˚F.
            restTimeText.setText(Math.round(temperature * 18) / 10f + "˚F");
        }
        restDesText.setText(R.string.cooler_temp_has_down);
    }

    /**
     * Stops the thermometer, swaps in the static snowflake and flips it half a turn about its
     * vertical axis. When the flip ends, the rating dialog opens if red_point_twice is true or
     * unset.
     */
    public void playSnowRotate() {
        if (null != snowDrawable) {
            snowDrawable.stop();
        }
        snowImage.setPadding(0, 0, 0, 0);
        snowImage.setImageDrawable(getResources().getDrawable(R.drawable.cpu_cool_down_snow));
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("rotationY", 0, 180);
        snowRotateAnim = ObjectAnimator.ofPropertyValuesHolder(snowImage, holder1);
        snowRotateAnim.start();
        snowRotateAnim.setDuration(1000);
        snowRotateAnim.setInterpolator(new AccelerateInterpolator());
        snowRotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Any exception from the preference read or the dialog is caught here, so the end
                // callback does not throw.
                try {
                    if (SharedPrefs.getInstance(getContext()).getBoolean("red_point_twice", true)) {
                        RateUsDialog dialog = new RateUsDialog(context);
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Each animator is null-checked because applyState, showResult and playSnowRotate create them
     * only when they run, so any subset may exist.
     */
    public void cancelAnimations() {
        if (roundScaleAnim != null) {
            roundScaleAnim.cancel();
        }
        if (null != roundFadeAnim) {
            roundFadeAnim.cancel();
        }
        if (null != adFadeAnim) {
            adFadeAnim.cancel();
        }
        if (null != adSlideAnim) {
            adSlideAnim.cancel();
        }
        // Also stops the mountain and result animators, which have no fields of their own, and the
        // set's end listener resets animating.
        if (null != enterAnimSet) {
            enterAnimSet.cancel();
        }
        if (null != snowRotateAnim) {
            // Cancel also reports the end, so the listener goes first: the rating dialog is for
            // a rotation that finishes.
            snowRotateAnim.removeAllListeners();
            snowRotateAnim.cancel();
        }
        if (null != snowDrawable) {
            snowDrawable.stop();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resultLayout = (LinearLayout) findViewById(R.id.layout_cool_result);
        mountainLayout = ((FrameLayout) findViewById(R.id.mountain_layout));
        restTimeText = (TextView) findViewById(R.id.tv_rest_time);
        adLayout = ((LinearLayout) findViewById(R.id.ad_layout));
        optimizeText = ((TextView) findViewById(R.id.optimize_text));
        restLayout = ((LinearLayout) findViewById(R.id.anim_cool_rest_layout));
        snowImage = ((ImageView) findViewById(R.id.lv_down_snow));
        restDesText = ((TextView) findViewById(R.id.tv_rest_des));
        mainTitle = (MainTitle) findViewById(R.id.main_title);
        rightLayout = (RelativeLayout) findViewById(R.id.right_rl);
        roundImage = (ImageView) findViewById(R.id.round_iv);
        resetViews();
    }

    /**
     * Writes caller text into the same view that updateTemperature uses; whichever call runs last
     * wins.
     */
    public void setSecond(String second) {
        restTimeText.setText(second);
    }
}
