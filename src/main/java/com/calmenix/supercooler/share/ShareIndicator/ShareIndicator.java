/*
 * Hosts one pluggable Navigator as the frame's only child. setNavigator detaches the old one,
 * clears all children, and, if the new one is a View, adds it full-size and then calls onAttach.
 */
package com.calmenix.supercooler.share.ShareIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ShareIndicator extends FrameLayout {

  private Navigator navigator;

  public ShareIndicator(Context context) {
    super(context);
  }

  public ShareIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Navigator getNavigator() {
    return navigator;
  }

  public void setNavigator(Navigator navigator) {
    // Same instance: return early so it is not detached and re-added.
    if (this.navigator == navigator) {
      return;
    }
    if (this.navigator != null) {
      this.navigator.onDetach();
    }
    this.navigator = navigator;
    removeAllViews();
    // A non-View navigator is stored but never added or attached, and null leaves the frame empty.
    if (this.navigator instanceof View) {
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      addView((View) this.navigator, lp);
      this.navigator.onAttach();
    }
  }
}
