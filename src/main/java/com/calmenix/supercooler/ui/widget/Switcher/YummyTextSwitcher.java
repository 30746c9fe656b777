/*
 * start runs a ValueAnimator over the whole numbers 0 to FRAME_COUNT for FRAME_COUNT ×
 * FRAME_DURATION ms. Each time that number changes, the label for that frame is fetched from the
 * formatter and passed to setText, which makes the TextSwitcher swap its two TextViews using the
 * slide animations. The last frame gives the to value, and shownFrame is reset on every start, so
 * a restart shows every label again.
 */
package com.calmenix.supercooler.ui.widget.Switcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenix.supercooler.R;

/**
 * Rolls through the labels of its TemperatureLabelFormatter, each new label sliding in from
 * below. The formatter is read on every frame, so it may be set just after start().
 */
public class YummyTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private static final int FRAME_COUNT = 10;
    private static final int FRAME_DURATION = 150;
    private TemperatureLabelFormatter formatter;
    /**
     * -1 is below every frame, so frame 0 always counts as a change.
     */
    private int shownFrame = -1;

    public YummyTextSwitcher(Context context) {
        this(context, null);
    }

    public YummyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory has to be set before any setText, because the TextSwitcher builds its two
        // TextViews from makeView.
        setFactory(this);
        // The incoming label moves up from one height below into place, while the outgoing label
        // moves from its place to one height above; both distances are relative to the view's own
        // height.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // Integer arithmetic gives 150 × 2 / 3 = 100 ms, so a slide finishes well before the next
        // label arrives, which is on average 150 ms later.
        animation.setDuration(FRAME_DURATION * 2 / 3);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.temperature_text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setLabelFormatter(TemperatureLabelFormatter formatter) {
        this.formatter = formatter;
    }

    public void start() {
        shownFrame = -1;
        // ofInt passes through each whole number from 0 to 10, so up to 11 labels are shown, frame
        // 0 through frame 10.
        ValueAnimator animator = ValueAnimator.ofInt(0, FRAME_COUNT);
        animator.setDuration(FRAME_COUNT * FRAME_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (int) animation.getAnimatedValue();
                // No formatter yet (the first frame comes inside start()): nothing to show.
                if (formatter != null && frame != shownFrame) {
                    // Updates arrive on every animation frame, several per whole number. The
                    // shownFrame check sets the text once per number, so each label slides in only
                    // once.
                    shownFrame = frame;
                    setText(formatter.getLabel(frame, FRAME_COUNT));
                }
            }
        });
        animator.start();
    }
}
