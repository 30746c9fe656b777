/*
 * Connects a SmartLockerActivity to its layout. The constructor finds each required view, casts it
 * to the field's type and assigns it, wires debounced clicks on the CPU, battery and temperature
 * rings to cpu(), battery() and temp(), and loads the ring colours and slide text from resources.
 * The three ring views are kept so unbind can remove their listeners. unbind clears every view
 * field it set and then the target, so it can run once; the colour and string fields keep their
 * values.
 */
package com.calmenix.supercooler.locker;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.CircularProgressBar;
import com.calmenix.supercooler.ui.widget.FlickerButton;
import com.romainpiel.shimmer.ShimmerTextView;

public class SmartLockerActivity_ViewBinding<T extends SmartLockerActivity> implements Unbinder {
  protected T target;

  /**
   * Ring views kept only so unbind can detach their listeners; the same objects are also the
   * activity's ring fields.
   */
  private View viewCpu;

  private View viewBattery;

  private View viewTemp;

  public SmartLockerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLockerTimeTv = Utils.findRequiredViewAsType(source, R.id.simple_locker_time, "field 'mLockerTimeTv'", TextView.class);
    target.mLockerDateTv = Utils.findRequiredViewAsType(source, R.id.simple_locker_date, "field 'mLockerDateTv'", TextView.class);
    // Each ring is found once as a plain View, so one object serves both the typed field, after
    // castView checks its class, and the click listener.
    view = Utils.findRequiredView(source, R.id.simple_locker_cup_pb, "field 'mCpuPb' and method 'cpu'");
    target.mCpuPb = Utils.castView(view, R.id.simple_locker_cup_pb, "field 'mCpuPb'", CircularProgressBar.class);
    viewCpu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cpu();
      }
    });
    view = Utils.findRequiredView(source, R.id.simple_locker_battery_pb, "field 'mBatteryPb' and method 'battery'");
    target.mBatteryPb = Utils.castView(view, R.id.simple_locker_battery_pb, "field 'mBatteryPb'", CircularProgressBar.class);
    viewBattery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.battery();
      }
    });
    view = Utils.findRequiredView(source, R.id.simple_locker_temp_pb, "field 'mTempPb' and method 'temp'");
    target.mTempPb = Utils.castView(view, R.id.simple_locker_temp_pb, "field 'mTempPb'", CircularProgressBar.class);
    viewTemp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.temp();
      }
    });
    // The remaining views are only assigned to fields and get no listeners.
    target.mCpuPbTv = Utils.findRequiredViewAsType(source, R.id.simple_locker_cup_pb_tv, "field 'mCpuPbTv'", TextView.class);
    target.mBatteryPbTv = Utils.findRequiredViewAsType(source, R.id.simple_locker_cup_battery_pb_tv, "field 'mBatteryPbTv'", TextView.class);
    target.mTempPbTv = Utils.findRequiredViewAsType(source, R.id.simple_locker_temp_pb_tv, "field 'mTempPbTv'", TextView.class);
    target.mUnLockTv = Utils.findRequiredViewAsType(source, R.id.unlock_tips_text, "field 'mUnLockTv'", ShimmerTextView.class);
    target.mSlideMainFL = Utils.findRequiredViewAsType(source, R.id.slide_layout, "field 'mSlideMainFL'", FrameLayout.class);
    target.mAdCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.smart_locker_ad_cl, "field 'mAdCoordinatorLayout'", CoordinatorLayout.class);
    target.mAdMainLl = Utils.findRequiredViewAsType(source, R.id.native_ad_unit, "field 'mAdMainLl'", PercentRelativeLayout.class);
    target.mAdInstallTv = Utils.findRequiredViewAsType(source, R.id.native_ad_call_to_action, "field 'mAdInstallTv'", FlickerButton.class);
    // Colours are resolved with the source view's theme as well as its resources, so
    // theme-dependent colour values follow that context.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.redColor = Utils.getColor(res, theme, R.color.ring_red);
    target.yellowColor = Utils.getColor(res, theme, R.color.ring_yellow);
    target.greenColor = Utils.getColor(res, theme, R.color.ring_green);
    // This string is the text initContent puts on the shimmering unlock label.
    target.mSlideStr = res.getString(R.string.charging_screen_slide_to_enter);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLockerTimeTv = null;
    target.mLockerDateTv = null;
    target.mCpuPb = null;
    target.mBatteryPb = null;
    target.mTempPb = null;
    target.mCpuPbTv = null;
    target.mBatteryPbTv = null;
    target.mTempPbTv = null;
    target.mUnLockTv = null;
    target.mSlideMainFL = null;
    target.mAdCoordinatorLayout = null;
    target.mAdMainLl = null;
    target.mAdInstallTv = null;

    // Clearing each listener drops its captured reference to the activity before the view
    // references are released.
    viewCpu.setOnClickListener(null);
    viewCpu = null;
    viewBattery.setOnClickListener(null);
    viewBattery = null;
    viewTemp.setOnClickListener(null);
    viewTemp = null;

    this.target = null;
  }
}
