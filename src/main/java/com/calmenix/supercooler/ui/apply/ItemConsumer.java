/*
 * Same single-method shape as ItemApplier: apply receives one AnimTarget.
 */
package com.calmenix.supercooler.ui.apply;

import com.calmenix.supercooler.ui.animator.AnimTarget;

public interface ItemConsumer {
    void apply(AnimTarget animTarget);
}
