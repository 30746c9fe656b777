/*
 * Connects an UnloadActivity to the views of its inflated layout. The constructor finds each
 * required view by id, stores it in the activity's fields and attaches debounced click listeners
 * that forward taps to the activity's ignore, close and hide methods. The three clicked views are
 * also kept here so unbind can detach their listeners. unbind nulls every field the constructor
 * set and then its own target, so it can run once; a second call throws.
 */
package com.calmenix.supercooler.install;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.calmenix.supercooler.R;

public class UnloadActivity_ViewBinding<T extends UnloadActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener; the same view is also the activity's
   * mLayoutResult.
   */
  private View viewLayoutResult;

  /**
   * No activity field holds the close button, so this reference is the only way unbind can reach
   * it.
   */
  private View viewBtnClose;

  private View viewRootView;

  public UnloadActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.adBody = Utils.findRequiredViewAsType(source, R.id.native_ad_body, "field 'adBody'", TextView.class);
    target.adButton = Utils.findRequiredViewAsType(source, R.id.native_ad_call_to_action, "field 'adButton'", Button.class);
    target.adChoicesContainer = Utils.findRequiredViewAsType(source, R.id.ad_choices_container, "field 'adChoicesContainer'", LinearLayout.class);
    target.adIcon = Utils.findRequiredViewAsType(source, R.id.native_ad_icon, "field 'adIcon'", ImageView.class);
    target.adTitle = Utils.findRequiredViewAsType(source, R.id.native_ad_title, "field 'adTitle'", TextView.class);
    target.mAdImage = Utils.findRequiredViewAsType(source, R.id.native_ad_imge, "field 'mAdImage'", ImageView.class);
    target.mShredderView = Utils.findRequiredViewAsType(source, R.id.engin, "field 'mShredderView'", PaperShredderView.class);
    target.mLayoutAnim = Utils.findRequiredView(source, R.id.layout_anim, "field 'mLayoutAnim'");
    // The result layout is both a bound field and a click target, so one lookup feeds the field,
    // the listener and viewLayoutResult; the quoted text names both for Butter Knife's error when
    // the id is absent.
    view = Utils.findRequiredView(source, R.id.layout_shortcut_result, "field 'mLayoutResult' and method 'ignore'");
    target.mLayoutResult = view;
    viewLayoutResult = view;
    // Debounced, so rapid repeat taps reach ignore() once rather than once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ignore();
      }
    });
    target.mTextOptimized = Utils.findRequiredViewAsType(source, R.id.text_just_optimized, "field 'mTextOptimized'", TextView.class);
    target.mTextUnit = Utils.findRequiredViewAsType(source, R.id.text_unit, "field 'mTextUnit'", TextView.class);
    target.mViewDropped = Utils.findRequiredView(source, R.id.layout_dropped, "field 'mViewDropped'");
    target.mediaView = Utils.findRequiredViewAsType(source, R.id.native_ad_media, "field 'mediaView'", MediaView.class);
    target.mLayoutAds = Utils.findRequiredView(source, R.id.view_ads_container, "field 'mLayoutAds'");
    target.textCooled = Utils.findRequiredViewAsType(source, R.id.text_cooler, "field 'textCooled'", TextView.class);
    // Found only to attach a listener, hence the description names a method and no field.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // A tap anywhere on the root view that no child consumes ends up calling hide().
    view = Utils.findRequiredView(source, R.id.rootView, "method 'hide'");
    viewRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hide();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adBody = null;
    target.adButton = null;
    target.adChoicesContainer = null;
    target.adIcon = null;
    target.adTitle = null;
    target.mAdImage = null;
    target.mShredderView = null;
    target.mLayoutAnim = null;
    target.mLayoutResult = null;
    target.mTextOptimized = null;
    target.mTextUnit = null;
    target.mViewDropped = null;
    target.mediaView = null;
    target.mLayoutAds = null;
    target.textCooled = null;

    // Listeners are cleared before the references are dropped, because each anonymous listener
    // captures target and would keep the activity reachable from the views.
    viewLayoutResult.setOnClickListener(null);
    viewLayoutResult = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewRootView.setOnClickListener(null);
    viewRootView = null;

    this.target = null;
  }
}
