/*
 * Looks up each view of the battery screen in the source view by its resource id and stores it in
 * the matching field of the target activity, then clears those fields again when unbind() is
 * called. The constructor must run before the activity touches any of these fields. A binding can
 * be unbound only once, because unbind() drops its target after the first call. Every lookup is
 * required, so the layout must contain each id with a view of the stated class, or construction
 * fails.
 */
package com.calmenix.supercooler.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.CircleSeekBar;
import com.calmenix.supercooler.ui.widget.textcounter.NumberAnimTextView;

/**
 * T is the activity being bound; its fields are written directly, so each must be visible from
 * this package and declared on BatteryActivity or a superclass.
 */
public class BatteryActivity_ViewBinding<T extends BatteryActivity> implements Unbinder {
  /**
   * Holds the activity from construction until unbind(); null afterwards marks the binding as
   * cleared.
   */
  protected T target;

  public BatteryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
    // view found is not of the given class; the quoted field text only shapes that error message.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.battery_seekbar, "field 'mSeekBar'", CircleSeekBar.class);
    target.mBatteryTv = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTv'", TextView.class);
    target.mBatteryIv = Utils.findRequiredViewAsType(source, R.id.battery_iv, "field 'mBatteryIv'", ImageView.class);
    target.mBatteryRingIv = Utils.findRequiredViewAsType(source, R.id.battery_ring_iv, "field 'mBatteryRingIv'", ImageView.class);
    target.mBatteryBigRingIv = Utils.findRequiredViewAsType(source, R.id.battery_big_ring_iv, "field 'mBatteryBigRingIv'", ImageView.class);
    target.mBatteryRl = Utils.findRequiredViewAsType(source, R.id.battery_rl, "field 'mBatteryRl'", RelativeLayout.class);
    target.mNumberAnimTextView = Utils.findRequiredViewAsType(source, R.id.battery_scroll_number, "field 'mNumberAnimTextView'", NumberAnimTextView.class);
    target.mBatteryResult = Utils.findRequiredViewAsType(source, R.id.battery_result_rl, "field 'mBatteryResult'", RelativeLayout.class);
    target.mFullAd = Utils.findRequiredViewAsType(source, R.id.full_ad, "field 'mFullAd'", RelativeLayout.class);
    target.mBatteryContent = Utils.findRequiredViewAsType(source, R.id.battery_content, "field 'mBatteryContent'", RelativeLayout.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mAdLayout'", FrameLayout.class);
    target.mAdCoverIv1 = Utils.findRequiredViewAsType(source, R.id.ad_iv_1, "field 'mAdCoverIv1'", ImageView.class);
    target.mAdCoverIv2 = Utils.findRequiredViewAsType(source, R.id.ad_iv_2, "field 'mAdCoverIv2'", ImageView.class);
    target.mAdIconIv = Utils.findRequiredViewAsType(source, R.id.ad_icon, "field 'mAdIconIv'", ImageView.class);
    target.mAdTitleTv = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'mAdTitleTv'", TextView.class);
    target.mAdBodyTv = Utils.findRequiredViewAsType(source, R.id.ad_summary, "field 'mAdBodyTv'", TextView.class);
    target.mAdActionTv = Utils.findRequiredViewAsType(source, R.id.ad_action, "field 'mAdActionTv'", TextView.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.battery_number, "field 'mNumber'", LinearLayout.class);
    target.mExtend = Utils.findRequiredViewAsType(source, R.id.battery_extend, "field 'mExtend'", TextView.class);
    target.mBatteryOptimize = Utils.findRequiredViewAsType(source, R.id.battery_optimize, "field 'mBatteryOptimize'", TextView.class);
    // MainTitle is used without an import, so it resolves to a type in this same package.
    target.mMainTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mMainTitle'", MainTitle.class);
    target.mTxtBatteryHealth = Utils.findRequiredViewAsType(source, R.id.txt_battery_health, "field 'mTxtBatteryHealth'", TextView.class);
    target.mTxtBatteryTechnology = Utils.findRequiredViewAsType(source, R.id.txt_battery_technology, "field 'mTxtBatteryTechnology'", TextView.class);
    target.mTxtBatteryVoltage = Utils.findRequiredViewAsType(source, R.id.txt_battery_voltage, "field 'mTxtBatteryVoltage'", TextView.class);
    target.mTxtBatteryTemperature = Utils.findRequiredViewAsType(source, R.id.txt_battery_temperature, "field 'mTxtBatteryTemperature'", TextView.class);
    target.mTxtBatteryLevel = Utils.findRequiredViewAsType(source, R.id.txt_battery_level, "field 'mTxtBatteryLevel'", TextView.class);
    target.mBatteryInfoLl = Utils.findRequiredViewAsType(source, R.id.battery_info_ll, "field 'mBatteryInfoLl'", LinearLayout.class);
    target.mAdChoicesContainer = Utils.findRequiredViewAsType(source, R.id.ad_choices_container, "field 'mAdChoicesContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the activity's references to the views, so a later use of any of
    // them fails with a NullPointerException instead of reaching a view from the old layout.
    target.mSeekBar = null;
    target.mBatteryTv = null;
    target.mBatteryIv = null;
    target.mBatteryRingIv = null;
    target.mBatteryBigRingIv = null;
    target.mBatteryRl = null;
    target.mNumberAnimTextView = null;
    target.mBatteryResult = null;
    target.mFullAd = null;
    target.mBatteryContent = null;
    target.mAdLayout = null;
    target.mAdCoverIv1 = null;
    target.mAdCoverIv2 = null;
    target.mAdIconIv = null;
    target.mAdTitleTv = null;
    target.mAdBodyTv = null;
    target.mAdActionTv = null;
    target.mNumber = null;
    target.mExtend = null;
    target.mBatteryOptimize = null;
    target.mMainTitle = null;
    target.mTxtBatteryHealth = null;
    target.mTxtBatteryTechnology = null;
    target.mTxtBatteryVoltage = null;
    target.mTxtBatteryTemperature = null;
    target.mTxtBatteryLevel = null;
    target.mBatteryInfoLl = null;
    target.mAdChoicesContainer = null;

    // Cleared last, so the null check above rejects any further call.
    this.target = null;
  }
}
