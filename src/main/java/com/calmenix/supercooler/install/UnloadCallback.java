/*
 * Single-method callback interface whose implementers receive onUnloaded() with no arguments.
 */
package com.calmenix.supercooler.install;

public interface UnloadCallback {
    public void onUnloaded();
}
