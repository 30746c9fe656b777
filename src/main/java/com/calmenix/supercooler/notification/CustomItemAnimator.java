/*
 * Animates RecyclerView item adds and removals only. animateAdd and animateRemove queue holders,
 * and runPendingAnimations starts them all at once. An add slides in from the left while fading
 * in; a removal slides out to the right while fading out. Both are staggered by 30 ms per
 * position. Each holder leaves its queue only in its end callback, so isRunning() stays true until
 * every queued animation has ended. A removal's delay reads back the position tag stored on the
 * view when it was animated in.
 */
package com.calmenix.supercooler.notification;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calmenix.supercooler.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomItemAnimator extends SimpleItemAnimator {
    /**
     * Called after each removal animation ends, once the holder has been dispatched as finished.
     */
    public interface AnimationFinishListener {
         void onAnimationFinished();
    }
    /**
     * Set once by the constructor and called from every removal end callback.
     */
    AnimationFinishListener listener;
    public CustomItemAnimator(AnimationFinishListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Holders are queued by the overrides below and all animated together in runPendingAnimations().
     */
    List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<RecyclerView.ViewHolder>();
    /**
     * isRunning() reads both lists, and holders leave them only through the animation end
     * callbacks.
     */
    List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<RecyclerView.ViewHolder>();

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Returning false asks for no later runPendingAnimations() call for moves, and no move is
        // animated.
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        pendingRemovals.add(holder);
        // Returning true asks RecyclerView for a later runPendingAnimations() call, which starts
        // the queued removal.
        return true;
    }

    /**
     * Does nothing, so an animation already started for this holder runs on to its own end
     * callback.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {

        // Returning false means changes get no animation from this class.
        return false;
    }

    @Override
    public void runPendingAnimations() {
        if (!pendingAdds.isEmpty()) {
            for (final RecyclerView.ViewHolder holder : pendingAdds) {
                final View view = holder.itemView;
                view.setPivotX(view.getMeasuredWidth() / 2);
                view.setPivotY(view.getMeasuredHeight() / 2);
                // the position is kept on the view for the staggered removal delay
                view.setTag(holder.getLayoutPosition());
                AnimatorSet set = new AnimatorSet();
                // The view starts one full width to the left of its place and slides back to 0.
                ObjectAnimator translation =
                        ObjectAnimator.ofFloat(view, "translationX",
                                new float[] {
                                        -view.getMeasuredWidth(), 0.0f,
                                });
                // Fades from the current alpha, which animateAdd set to 0, up to fully opaque.
                ObjectAnimator alpha =
                        ObjectAnimator.ofFloat(view, "alpha", new float[] {
                                view.getAlpha(), 1.0f,
                        });
                set.playTogether(translation, alpha);
                set.setTarget(view);
                set.setDuration(300);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                // Delay is the holder.getLayoutPosition() value times 30 ms; for example, 4 gives 120 ms.
                set.setStartDelay(holder.getLayoutPosition() * 300 / 10);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Keeps isRunning() true until each add animation has ended.
                        pendingAdds.remove(holder);
                        dispatchAddFinished(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
            }
        }



        if (!pendingRemovals.isEmpty()) {
            // Counts how many removals of this batch have ended; it is used only in the log below.
            itemCount = 0;
            for (final RecyclerView.ViewHolder holder : pendingRemovals) {
                final View view = holder.itemView;
                view.setPivotX(view.getMeasuredWidth() / 2);
                view.setPivotY(view.getMeasuredHeight() / 2);
                // The view slides from its place one full view width to the right.
                ObjectAnimator translation =
                        ObjectAnimator.ofFloat(view, "translationX",
                                new float[] {
                                        0.0f, view.getMeasuredWidth()
                                });
                // Fades from the current alpha down to fully transparent, so the view is gone when
                // it ends.
                ObjectAnimator alpha =
                        ObjectAnimator.ofFloat(view, "alpha", new float[] {
                                view.getAlpha(), 0.0f,
                        });
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translation, alpha);
                set.setTarget(view);
                set.setDuration(300);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                Logger.log("CustomItemAnimator", "runPendingAnimations: viewHolder.getPosition()" + view.getTag());
                // Uses the position tag stored when this view was added, not the holder's current
                // position; for example, a tag of 2 gives 2 * 300 / 10 = 60 ms.
                set.setStartDelay((int) view.getTag() * 300 / 10);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        itemCount++;
                        pendingRemovals.remove(holder);
                        dispatchRemoveFinished(holder);
                        Logger.log("CustomItemAnimator","onAnimationEnd: mItemCount: "+itemCount+"--size :"+pendingRemovals.size());
                        // The listener fires once per removed holder, not once per batch, so three
                        // removals call it three times.
                        listener.onAnimationFinished();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    private int itemCount;
    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        // True while any queued add or removal has not yet reached its end callback.
        return !pendingAdds.isEmpty() || !pendingRemovals.isEmpty();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Alpha 0 hides the new view until its delayed add animation fades it in from this value.
        holder.itemView.setAlpha(0);
        pendingAdds.add(holder);
        return true;
    }

}
