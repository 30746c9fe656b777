/*
 * Assigns CoolResultActivity's seven bound views and its ad-action label from the source view, and
 * clears those views in unbind(). Each view id must exist with the given class, or construction
 * throws IllegalStateException.
 */
package com.calmenix.supercooler.ui;

import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.FlickerButton;

public class CoolResultActivity_ViewBinding<T extends CoolResultActivity> implements Unbinder {
  protected T target;

  public CoolResultActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mDownSnowIv = Utils.findRequiredViewAsType(source, R.id.lv_down_snow, "field 'mDownSnowIv'", ImageView.class);
    target.mDesRestTx = Utils.findRequiredViewAsType(source, R.id.tv_rest_des, "field 'mDesRestTx'", TextView.class);
    target.mAdInstallTv = Utils.findRequiredViewAsType(source, R.id.native_ad_call_to_action, "field 'mAdInstallTv'", FlickerButton.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mAdLayout'", LinearLayout.class);
    target.mAdFbLayout = Utils.findRequiredViewAsType(source, R.id.native_ad_unit, "field 'mAdFbLayout'", PercentRelativeLayout.class);
    target.mResultIntroduction = Utils.findRequiredViewAsType(source, R.id.result_introduction, "field 'mResultIntroduction'", CardView.class);
    target.mCoolResultRelative = Utils.findRequiredViewAsType(source, R.id.cool_result_relative, "field 'mCoolResultRelative'", RelativeLayout.class);
    // Read from the source view's resources when the binding is built, so it uses the
    // configuration in effect at that moment.
    target.mAbcAdAction = source.getResources().getString(R.string.cool_result_ad_action);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the views are reset; mAbcAdAction keeps its string after unbind().
    target.mDownSnowIv = null;
    target.mDesRestTx = null;
    target.mAdInstallTv = null;
    target.mAdLayout = null;
    target.mAdFbLayout = null;
    target.mResultIntroduction = null;
    target.mCoolResultRelative = null;

    this.target = null;
  }
}
