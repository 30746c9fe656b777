/*
 * Wires CleanActivity's fields to views in its layout and hooks the force-clean button, then
 * undoes both in unbind(). The button view is also kept in a field of this binding so unbind() can
 * still reach it after the target's fields are nulled.
 */
package com.calmenix.supercooler.ui;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.waveview.WaveView;
import com.calmenix.supercooler.ui.widget.RippleBackground;
import com.calmenix.supercooler.windowmanager.DeepCleanAnimView;

/**
 * Binds CleanActivity's views and routes clicks on the force-clean button to target.startForceClean().
 */
public class CleanActivity_ViewBinding<T extends CleanActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.mBtnCleanForce because unbind() removes the listener after that target
   * field has already been set to null.
   */
  private View cleanForceView;

  public CleanActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mMainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mMainTitle'", MainTitle.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mScanAnimLayout = Utils.findRequiredViewAsType(source, R.id.scan_anim_layout, "field 'mScanAnimLayout'", RippleBackground.class);
    target.mTemperatureText = Utils.findRequiredViewAsType(source, R.id.temperature_text, "field 'mTemperatureText'", TextView.class);
    target.app_bar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'app_bar'", AppBarLayout.class);
    target.mClearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'mClearButton'", Button.class);
    // The untyped lookup returns the View itself so the same instance can get the click listener
    // and be cast for the field; a missing id throws with a message naming both the field and the
    // method.
    View view = Utils.findRequiredView(source, R.id.btn_clean_force, "field 'mBtnCleanForce' and method 'startForceClean'");
    // castView throws IllegalStateException if the view found is not a Button.
    target.mBtnCleanForce = Utils.castView(view, R.id.btn_clean_force, "field 'mBtnCleanForce'", Button.class);
    cleanForceView = view;
    // Further clicks are ignored until the main thread has run once after a click, so a rapid
    // double tap calls startForceClean() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startForceClean();
      }
    });
    target.mDeepCleanAnimView = Utils.findRequiredViewAsType(source, R.id.deep_clean_anim_view, "field 'mDeepCleanAnimView'", DeepCleanAnimView.class);
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMainTitle = null;
    target.mRecyclerView = null;
    target.mScanAnimLayout = null;
    target.mTemperatureText = null;
    target.app_bar = null;
    target.mClearButton = null;
    target.mBtnCleanForce = null;
    target.mDeepCleanAnimView = null;
    target.mWaveView = null;

    // Removing the listener drops the anonymous class, which captures target, so the button no
    // longer holds on to the activity.
    cleanForceView.setOnClickListener(null);
    cleanForceView = null;

    this.target = null;
  }
}
