/*
 * A custom title bar that inflates main_title into itself and fills its text and its left and
 * right icon buttons from the MainTitle styleable attributes. A button becomes visible only when
 * an icon is set on it. The right icon can be replaced by an info icon whose red or plain form
 * depends on a stored flag.
 */
package com.calmenix.supercooler.notification;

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
import com.calmenix.supercooler.ui.widget.MaterialRippleLayout;
import com.calmenix.supercooler.utils.SharedPrefs;

public class NotificationMainTitle extends RelativeLayout{

    private MaterialRippleLayout leftButton;
    private MaterialRippleLayout rightButton;
    private TextView titleView;
    private ImageView leftIconView;
    private ImageView rightIconView;
    private boolean showRedDot = true;

    private String title;
    private Drawable leftIcon;
    private Drawable rightIcon;
    /**
     * Only the constructors that take attributes run init. With this one nothing is inflated, and
     * the view fields stay null.
     */
    public NotificationMainTitle(Context context) {
        super(context);
    }

    public NotificationMainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotificationMainTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The attributes are read and recycled before the layout is inflated, then the views are
     * looked up. The red-dot update runs last, so it replaces any rightIcon set just above it.
     */
    private void init(Context context, AttributeSet attrs) {
        // showRedPoint defaults to true.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainTitle);
        title = array.getString(R.styleable.MainTitle_titleText);
        leftIcon = array.getDrawable(R.styleable.MainTitle_leftIcon);
        rightIcon = array.getDrawable(R.styleable.MainTitle_rightIcon);
        showRedDot = array.getBoolean(R.styleable.MainTitle_showRedPoint, true);
        array.recycle();
        inflate(getContext(), R.layout.main_title, this);
        leftIconView = (ImageView)findViewById(R.id.main_title_left_icon);
        rightIconView = (ImageView)findViewById(R.id.main_title_right_icon);
        leftButton = (MaterialRippleLayout)findViewById(R.id.main_title_left_button);
        rightButton = (MaterialRippleLayout)findViewById(R.id.main_title_right_button);
        titleView = (TextView)findViewById(R.id.main_title_text);
        // A missing or empty title keeps whatever text the main_title layout gives.
        if(title != null && !title.equals("")){
            titleView.setText(title);
        }
        if(rightIcon != null){
            setRightButtonIcon(rightIcon);
        }
        if(leftIcon != null){
            setLeftButtonIcon(leftIcon);
        }
        if(showRedDot){
            updateRedDot();
        }
    }

    /**
     * Shows the red info icon while "red_point_once" is true or missing, and the plain one
     * otherwise. It changes only the image, not the right button's visibility.
     */
    public void updateRedDot(){
        boolean showRedPoint = SharedPrefs.getInstance(getContext()).getBoolean("red_point_once",true);
        if(showRedPoint){
            rightIconView.setImageDrawable(getResources().getDrawable(R.mipmap.title_bar_red_button_info));
        }else{
            rightIconView.setImageDrawable(getResources().getDrawable(R.mipmap.title_bar_button_info));
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs each touch that reaches the bar itself, then keeps the default handling.
        Log.d("MainTitle", "onTouchEvent: ");
        return super.onTouchEvent(event);
    }

    public void setLeftButtonIcon(Drawable drawable){
        leftIconView.setImageDrawable(drawable);
        // Setting an icon is what makes the button visible.
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonOnclickListener(View.OnClickListener onClickListener) {
        // The listener goes on the ripple wrapper, not on the icon view inside it.
        leftButton.setOnClickListener(onClickListener);
    }

    public void setRightButtonIcon(Drawable drawable){
        rightIconView.setImageDrawable(drawable);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonOnclickListener(View.OnClickListener onClickListener) {
        rightButton.setOnClickListener(onClickListener);
    }
}
