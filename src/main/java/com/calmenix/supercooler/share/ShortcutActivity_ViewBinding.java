/*
 * Connects ShortcutActivity's fields and click methods to views in its layout. The constructor
 * finds each required view by id, casts it where a type is needed and assigns it to the field. It
 * also wires the result layout, close button and root view to ignore, close and hide through
 * debounced listeners. unbind reverses this by clearing every field and listener, and it can run
 * only once.
 */
package com.calmenix.supercooler.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.Switcher.YummyTextSwitcher;

/**
 * The type parameter T lets the same binding serve ShortcutActivity or any subclass of it.
 */
public class ShortcutActivity_ViewBinding<T extends ShortcutActivity> implements Unbinder {
    /**
     * Held until unbind; a null here afterwards marks the bindings as cleared.
     */
    protected T target;

    /**
     * The three clicked views are kept so that unbind can detach their listeners.
     */
    private View layoutResultView;

    private View closeButtonView;

    private View rootView;

    /**
     * Every lookup is required: a missing id or a wrong view type throws at once, with the quoted
     * field or method text in the message, instead of leaving a null field.
     */
    public ShortcutActivity_ViewBinding(final T target, View view) {
        this.target = target;

        target.mAdBodyTv = Utils.findRequiredViewAsType(view, R.id.native_ad_body, "field 'mAdBodyTv'", TextView.class);
        target.adButton = Utils.findRequiredViewAsType(view, R.id.native_ad_call_to_action, "field 'adButton'", Button.class);
        target.adChoicesContainer = Utils.findRequiredViewAsType(view, R.id.ad_choices_container, "field 'adChoicesContainer'", LinearLayout.class);
        target.mAdIconIv = Utils.findRequiredViewAsType(view, R.id.native_ad_icon, "field 'mAdIconIv'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mAdTitleTv = Utils.findRequiredViewAsType(view, R.id.native_ad_title, "field 'mAdTitleTv'", TextView.class);
        target.mBlade = Utils.findRequiredViewAsType(view, R.id.blade, "field 'mBlade'", ImageView.class);
        target.mEngine = Utils.findRequiredViewAsType(view, R.id.engin, "field 'mEngine'", ImageView.class);
        target.mAdImage = Utils.findRequiredViewAsType(view, R.id.native_ad_imge, "field 'mAdImage'", ImageView.class);
        target.mLayoutAnim = Utils.findRequiredView(view, R.id.layout_anim, "field 'mLayoutAnim'");

        // One lookup of layout_shortcut_result serves both as the mLayoutResult field and as the
        // click source for ignore.
        View clickView = Utils.findRequiredView(view, R.id.layout_shortcut_result, "field 'mLayoutResult' and method 'ignore'");
        target.mLayoutResult = clickView;
        layoutResultView = clickView;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // runs the method only once.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ignore();
            }
        });

        target.mTextOptimized = Utils.findRequiredViewAsType(view, R.id.text_just_optimized, "field 'mTextOptimized'", TextView.class);
        target.mTextUnit = Utils.findRequiredViewAsType(view, R.id.text_unit, "field 'mTextUnit'", TextView.class);
        target.mViewDropped = Utils.findRequiredView(view, R.id.layout_dropped, "field 'mViewDropped'");
        target.mediaView = Utils.findRequiredViewAsType(view, R.id.native_ad_media, "field 'mediaView'", MediaView.class);
        target.mLayoutAds = Utils.findRequiredView(view, R.id.view_ads_container, "field 'mLayoutAds'");
        target.yummyTextSwitcher = Utils.findRequiredViewAsType(view, R.id.text_cooler, "field 'yummyTextSwitcher'", YummyTextSwitcher.class);
        target.mAdLayout = Utils.findRequiredViewAsType(view, R.id.ad_layout, "field 'mAdLayout'", LinearLayout.class);
        target.mDropLayout = Utils.findRequiredViewAsType(view, R.id.shortcut_relative, "field 'mDropLayout'", RelativeLayout.class);

        // btn_close and rootView are looked up only for their click methods, so no activity field
        // is set for them.
        clickView = Utils.findRequiredView(view, R.id.btn_close, "method 'close'");
        closeButtonView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });

        clickView = Utils.findRequiredView(view, R.id.rootView, "method 'hide'");
        rootView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hide();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mAdBodyTv = null;
        target.adButton = null;
        target.adChoicesContainer = null;
        target.mAdIconIv = null;
        target.mRecyclerView = null;
        target.mAdTitleTv = null;
        target.mBlade = null;
        target.mEngine = null;
        target.mAdImage = null;
        target.mLayoutAnim = null;
        target.mLayoutResult = null;
        target.mTextOptimized = null;
        target.mTextUnit = null;
        target.mViewDropped = null;
        target.mediaView = null;
        target.mLayoutAds = null;
        target.yummyTextSwitcher = null;
        target.mAdLayout = null;
        target.mDropLayout = null;

        // Listeners are removed so the views no longer hold the activity through the anonymous
        // listener classes.
        layoutResultView.setOnClickListener(null);
        layoutResultView = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;

        rootView.setOnClickListener(null);
        rootView = null;

        this.target = null;
    }
}
