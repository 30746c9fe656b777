/*
 * Callback contract: apply acts on one AnimTarget given by the caller.
 */
package com.calmenix.supercooler.ui.apply;

import com.calmenix.supercooler.ui.animator.AnimTarget;

public interface ItemApplier {
    void apply(AnimTarget animTarget);
}
