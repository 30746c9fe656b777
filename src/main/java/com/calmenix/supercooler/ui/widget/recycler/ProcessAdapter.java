/*
 * Adapts the list given to the constructor into rows of one 56 dp ImageView each, showing the icon
 * that TemperatureUtils.getAppIcon gives for the entry's packageName. The list is kept as the same
 * object, not copied, so removeItem changes the caller's list too. removeItem deletes the entry
 * and notifies the RecyclerView at the same index, so the item animator can play the removal.
 */
package com.calmenix.supercooler.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmenix.supercooler.model.AppInfo;
import com.calmenix.supercooler.utils.TemperatureUtils;

import java.util.ArrayList;

/**
 * Shows the icon of each app being closed. Items are removed one by one as the apps close.
 */
public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<AppInfo> data;

    public ProcessAdapter(Context context, ArrayList<AppInfo> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Positions count from 1: removeItem(1) removes the first app still shown.
     */
    public void removeItem(int position) {
        // Position 0, or a position above the current size, makes ArrayList.remove throw
        // IndexOutOfBoundsException.
        data.remove(position - 1);
        // Notifying at the same index as the removal keeps the adapter and the RecyclerView in
        // step; the rows after it then move up under the item animator.
        notifyItemRemoved(position - 1);
    }

    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        ImageView icon = new ImageView(context);
        // Each row is a fixed 56 dp high, fills the width of its column, and has 8 dp of padding
        // around the icon.
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density)));
        int padding = (int) (8 * density);
        icon.setPadding(padding, padding, padding, padding);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(icon);
    }

    /**
     * The icon is looked up again on every bind, on the thread doing the binding.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // packageName holds the package name (ShortcutActivity.collectRunningProcesses).
        holder.icon.setImageDrawable(TemperatureUtils.getAppIcon(data.get(position).packageName));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ViewHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
        }
    }
}
