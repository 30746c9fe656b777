/*
 * Shows one RecyclerView row per app with its icon, title, a 1–5 risk level and a checkbox, and
 * tells a SelectionListener whether any row is checked. Binding derives riskLevel from score and
 * writes it back into the AppInfo, so only items that have been bound get a level. A checkbox
 * click flips the item's checked flag, redraws all rows, then rescans the list for the listener; a
 * tap elsewhere on the row opens a detail dialog.
 */
package com.calmenix.supercooler.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.dialog.AppDetailDialog;
import com.calmenix.supercooler.model.AppInfo;
import com.calmenix.supercooler.ui.widget.MaterialRippleLayout;
import com.calmenix.supercooler.utils.DebouncedClickListener;
import com.calmenix.supercooler.utils.TemperatureUtils;

import java.util.List;

/**
 * Lists apps with a checkbox each. The check state lives in AppInfo.checked, and items is the
 * caller's list, not a copy.
 */
public class MemoryCleanAdapter extends RecyclerView.Adapter<MemoryCleanAdapter.MemoryCleanViewHolder> {

    private List<AppInfo> items;
    private Context context;
    /**
     * Must be non-null: every checkbox click calls it.
     */
    private MemoryCleanAdapter.SelectionListener selectionListener;

    public MemoryCleanAdapter(List<AppInfo> items, Context context,SelectionListener selectionListener) {
        this.items = items;
        this.context = context;
        this.selectionListener = selectionListener;
    }

    /**
     * Reports true if any item is checked and false for an empty list; it runs after the click
     * handler has flipped the flag, so it sees the new state.
     */
    private void dispatchSelectionState() {
        boolean hasSelection = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).checked) {
                hasSelection = true;
            }
        }
        selectionListener.onSelectionChanged(hasSelection);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MemoryCleanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final MemoryCleanViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Position must be in range. A null entry skips all binding, so a recycled holder keeps its
     * previous row's content.
     */
    public void bindItem(final MemoryCleanViewHolder holder, final int position) {
        final AppInfo info = items.get(position);
        if (info != null) {
            Drawable drawable = TemperatureUtils.getAppIcon(info.packageName);
            holder.icon.setImageDrawable(drawable);
            holder.name.setText(info.title);
            holder.itemView.setTag(position);
            // Reset on every bind because holders are recycled; only levels 4 and 5 show the
            // warning again.
            holder.warningIcon.setVisibility(View.GONE);
            // Thresholds are strict: above 21 is 5, above 16 is 4, above 11 is 3, above 5 is 2,
            // else 1. A score of 17 fails the first test and passes the second, so it shows 4 with
            // the warning icon.
            if(info.score > 21){
                holder.level.setText("5");
                holder.progressBar.setProgress(5);
                info.riskLevel=5;
                holder.warningIcon.setVisibility(View.VISIBLE);
            }else if(info.score > 16){
                holder.level.setText("4");
                holder.progressBar.setProgress(4);
                info.riskLevel=4;
                holder.warningIcon.setVisibility(View.VISIBLE);
            }else if(info.score > 11){
                holder.level.setText("3");
                holder.progressBar.setProgress(3);
                info.riskLevel = 3;
            }else if(info.score > 5){
                holder.progressBar.setProgress(2);
                holder.level.setText("2");
                info.riskLevel=2;
            }else{
                holder.progressBar.setProgress(1);
                holder.level.setText("1");
                info.riskLevel=1;
                // A zero score is stored back as 1 once the item is bound.
                if(info.score == 0) info.score = 1;
            }

            // Set in both branches since a recycled checkbox keeps its old state.
            if (info.checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // The listener captures this bind's AppInfo and is replaced on each rebind, so a
            // reused checkbox toggles only its current item.
            holder.checkBox.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onClicked(View view) {
                    if (info.checked) {
                        info.checked = false;
                    } else {
                        info.checked = true;
                    }
                    // Redraws every row, which resets each checkbox from its item's flag.
                    notifyDataSetChanged();
                    dispatchSelectionState();
                }
            });

            holder.ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AppDetailDialog(context, info).show();
                }
            });
        }
    }

    /**
     * Reports the range that now ends the list: with 3 items and 2 added, it reports 2 insertions
     * at position 3.
     */
    public void addItems(List<AppInfo> newItems) {
        items.addAll(newItems);
        notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
    }

    public MemoryCleanAdapter.MemoryCleanViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.listview_memory_clean, parent, false);
        return new MemoryCleanViewHolder(view);
    }

    /**
     * Removes from the front and sends one range removal; an empty list sends no notification.
     */
    public void clearItems() {
        final int itemCount = items.size();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                items.remove(0);
            }
            notifyItemRangeRemoved(0, itemCount);
        }
    }

    /**
     * Looks up the row's views once per inflated layout; the ids must exist in
     * listview_memory_clean.
     */
    public static class MemoryCleanViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView level;
        CheckBox checkBox;
        CpuGuardProgressBar progressBar;
        private final MaterialRippleLayout ripple;
        private final ImageView warningIcon;

        public MemoryCleanViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            level = (TextView) itemView.findViewById(R.id.level);
            checkBox = (CheckBox) itemView.findViewById(R.id.cpu_checkbox);
            progressBar = (CpuGuardProgressBar) itemView.findViewById(R.id.cpu_guard_progress_bar);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.ripple);
            warningIcon= (ImageView) itemView.findViewById(R.id.icon_warning);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean selectionEnabled);
    }

}
