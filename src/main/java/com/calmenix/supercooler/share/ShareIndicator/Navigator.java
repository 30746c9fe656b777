/*
 * Callbacks ShareIndicator fires as it installs or replaces a navigator.
 */
package com.calmenix.supercooler.share.ShareIndicator;

public interface Navigator {

  void onAttach();

  void onDetach();
}
