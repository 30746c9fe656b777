/*
 * Title bar built by inflating main_title into this layout and filling it from the MainTitle XML
 * attributes. Those attributes give the title text, optional left and right icons that also make
 * their buttons visible, and a red-point flag. When the flag is on, the right icon is chosen from
 * the "red_point_once" preference. Any StringHolder event on the default EventBus then switches it
 * to the plain icon on the main thread. The view registers with the bus while loading attributes
 * and unregisters when detached.
 */
package com.calmenix.supercooler.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.event.StringHolder;
import com.calmenix.supercooler.ui.widget.MaterialRippleLayout;
import com.calmenix.supercooler.utils.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTitle extends RelativeLayout {

    private String titleText;
    private Drawable rightButtonIcon;
    private Drawable leftButtonIcon;
    private ImageView leftIconView;
    private ImageView rightIconView;
    private MaterialRippleLayout leftButton;
    private MaterialRippleLayout rightButton;
    private TextView titleView;
    private boolean showRedPoint;

    /**
     * Skips loadAttributes, so no child views are inflated and no bus registration happens, while
     * the setters need the views that loadAttributes finds.
     */
    public MainTitle(Context context) {
        super(context);
    }

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);

    }

    public MainTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MainTitle);

        // showRedPoint defaults to true.
        titleText = attributes.getString(R.styleable.MainTitle_titleText);
        leftButtonIcon = attributes.getDrawable(R.styleable.MainTitle_leftIcon);
        rightButtonIcon = attributes.getDrawable(R.styleable.MainTitle_rightIcon);
        showRedPoint = attributes.getBoolean(R.styleable.MainTitle_showRedPoint, true);


        attributes.recycle();

        inflate(getContext(), R.layout.main_title, this);
        leftIconView = (ImageView) findViewById(R.id.main_title_left_icon);
        rightIconView = (ImageView) findViewById(R.id.main_title_right_icon);
        leftButton = (MaterialRippleLayout) findViewById(R.id.main_title_left_button);
        rightButton = (MaterialRippleLayout) findViewById(R.id.main_title_right_button);

        titleView = (TextView) findViewById(R.id.main_title_text);


        // A missing or empty title leaves whatever text the inflated layout holds.
        if (titleText != null && !titleText.equals("")) {
            titleView.setText(titleText);
        }

        if (rightButtonIcon != null) {
            setRightButtonIcon(rightButtonIcon);
        }
        if (leftButtonIcon != null) {
            setLeftButtonIcon(leftButtonIcon);
        }

        // Runs after setRightButtonIcon, so the red-point icon replaces any rightIcon attribute;
        // it does not change the right button's visibility.
        if (showRedPoint) {
            updateRedPointIcon();
        }
    }

    public void updateRedPointIcon() {
        // true is passed as the fallback value for this read.
        if (SharedPrefs.getInstance(getContext()).getBoolean("red_point_once", true)) {
            rightIconView.setImageDrawable(getResources().getDrawable(R.mipmap.title_bar_red_button_info));
        } else {
            rightIconView.setImageDrawable(getResources().getDrawable(R.mipmap.title_bar_button_info));
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
            EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MainTitle", "onTouchEvent: ");
        return super.onTouchEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void redPointEventBus(StringHolder event) {
        Log.d("MainTitle", "redPointEventBus: ");
        rightIconView.setImageDrawable(getResources().getDrawable(R.mipmap.title_bar_button_info));
    }

    public void setLeftButtonIcon(Drawable leftButtonIcon) {
        leftIconView.setImageDrawable(leftButtonIcon);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonOnclickListener(OnClickListener listener) {

        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonIcon(Drawable rightButtonIcon) {
        rightIconView.setImageDrawable(rightButtonIcon);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonOnclickListener(OnClickListener listener) {

        rightButton.setOnClickListener(listener);
    }

}
