/*
 * Shows a result screen that plays a shredder animation and then reports a random "debris" figure.
 * onCreate fills in the figure, starts a 2000 ms shred, and posts delayedTask for 4000 ms later.
 * That task swaps the animation layout for the result layout and sets finishAllowed, so the hide
 * button only works from then on. As an ad listener it fills the native ad views when an ad loads,
 * and the screen finishes itself whenever it is paused.
 */
package com.calmenix.supercooler.install;

import android.animation.AnimatorSet;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.Logger;

import java.util.Random;

/**
 * 卸载后的界面
 */
public class UnloadActivity extends BaseActivity implements AdListener,UnloadCallback{
    /**
     * Becomes true only in onAdLoaded and is reset to false in onCreate.
     */
    public boolean adLoaded=false;
    String logTag;
    @BindView(R.id.layout_shortcut_result)
    public View mLayoutResult;
    @BindView(R.id.layout_dropped)
    public View mViewDropped;

    @BindView(R.id.text_just_optimized)
    public TextView mTextOptimized;
    @BindView(R.id.text_unit)
    public TextView mTextUnit;
    @BindView(R.id.text_cooler)
    public TextView textCooled;

    @BindView(R.id.engin)
    public PaperShredderView mShredderView;
    @BindView(R.id.layout_anim)
    public View mLayoutAnim;

    @BindView(R.id.native_ad_media)
    public MediaView mediaView;
    @BindView(R.id.native_ad_icon)
    public ImageView adIcon;
    @BindView(R.id.native_ad_title)
    public TextView adTitle;
    @BindView(R.id.native_ad_imge)
    public ImageView mAdImage;
    @BindView(R.id.view_ads_container)
    public View mLayoutAds;
    @OnClick(R.id.btn_shortcut_result_unclick_close)
    public void close(){
        finish();
    }
    @BindView(R.id.native_ad_call_to_action)
    public Button adButton;
    @BindView(R.id.native_ad_body)
    public TextView adBody;
    @BindView(R.id.ad_choices_container)
    public LinearLayout adChoicesContainer;
    private NativeAd nativeAd;
    @OnClick(R.id.ignore)
    public void ignore(){}
    @OnClick(R.id.hide)
    public void hide(){
        // finishAllowed is set only by delayedTask, so taps on hide during the first 4000 ms of
        // animation do nothing.
        if(finishAllowed) {
            finish();
        }
    }


    private Runnable delayedTask;
    private Handler handler;
    private AnimatorSet animatorSet;
    private boolean finishAllowed;

    private void showDebrisResult(){

        // nextInt(20) gives 0 to 19, so debrisSize runs from 3.0 to 4.9; for example, 7 gives 7/10
        // + 3 = 3.7.
        int tenths = new Random().nextInt(20);
        float debrisSize = tenths/10.0f+3;
        // Rounds to one decimal so float error, such as 3.6999998, prints as 3.7.
        float roundedDebrisSize = Math.round(debrisSize*10) / 10f;
        mTextOptimized.setVisibility(View.GONE);
        mViewDropped.setVisibility(View.VISIBLE);
        textCooled.setText(UnloadActivity.this.getString(R.string.text_optimized_debris)+" "+roundedDebrisSize);
        mTextUnit.setText("M");
    }
    private void startShredding(){
        mShredderView.setShredType(PaperShredderView.ShredType.Piece);
        // The shred lasts 2000 ms with this activity as the callback, but onUnloaded is empty, so
        // the layout switch is driven by the handler instead.
        mShredderView.shred(2000,this);
        animatorSet = new AnimatorSet();
        animatorSet.start();
        // Fires 4000 ms after the shred starts, leaving time after the 2000 ms shred before the
        // result layout appears.
        handler.postDelayed(delayedTask,4000);
    }

    @Override
    public void onUnloaded() {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.log(logTag, "onAdLoaded: " );
        adLoaded=true;
        mLayoutAds.setVisibility(View.VISIBLE);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        adTitle.setText(nativeAd.getAdTitle());

        mediaView.setNativeAd(nativeAd);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The media view gets 2/7 of the display height in integer math; for example, a height of
        // 1920 gives 3840 / 7 = 548.
        int height = size.y * 2 / 7;
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = height;

        adBody.setText(nativeAd.getAdBody());

        // Add adChoices icon
        adChoicesContainer.addView(new AdChoicesView(this, nativeAd, true));
        adButton.setText(nativeAd.getAdCallToAction());

        // Registers the whole ad container, so taps anywhere in it count as ad interactions.
        nativeAd.registerViewForInteraction(mLayoutAds);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.log(logTag, "onError: " );
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_uninstall);
        AnalyticsTracker.trackScreen("uninstall_visit");

        adLoaded=false;
        // The no-argument Handler binds to the thread that calls onCreate, the main thread, so
        // delayedTask can touch views safely.
        handler=new Handler();
        delayedTask = new Runnable() {
            @Override
            public void run() {
                mLayoutAnim.setVisibility(View.GONE);
                mLayoutResult.setVisibility(View.VISIBLE);
                finishAllowed = true;
            }
        };
        // The result text is filled in here while its layout stays hidden behind the animation
        // until delayedTask runs.
        showDebrisResult();
        startShredding();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen closes as soon as it loses the foreground, so it is never resumed later.
        finish();

    }
}
