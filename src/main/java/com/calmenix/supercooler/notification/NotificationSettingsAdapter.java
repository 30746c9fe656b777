/*
 * Lists apps with a star toggle that adds each app's package to the shared notification ignore
 * list or removes it. Rows come from the NotificationAppItem list given to the constructor, kept
 * by reference. Binding shows the icon, the name and a star whose off image means the app is
 * ignored. A tap flips the item's flag, redraws all rows and writes the change to the ignore list.
 */
package com.calmenix.supercooler.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.TemperatureUtils;

import java.util.List;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NotificationAppItem> items;
    /**
     * One shared instance obtained through the application context, and every toggle writes
     * straight into it.
     */
    private final NotificationIgnoreList ignoreList;

    public NotificationSettingsAdapter(Context context, List<NotificationAppItem> items) {
        this.context = context;
        this.items = items;
        this.ignoreList = NotificationIgnoreList.getInstance(context.getApplicationContext());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_settings_item_layout,
                parent, false);
        return (new SettingsViewHolder(view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder originHolder, final int position) {
        SettingsViewHolder holder = (SettingsViewHolder) originHolder;
        // The icon comes from TemperatureUtils by package name, and the name comes from the item's
        // stored appName.
        holder.iconView.setImageDrawable(TemperatureUtils.getAppIcon(items.get(position).packageName));
        holder.nameView.setText(items.get(position).appName);
        // An ignored app shows the off star and any other app shows the on star, so the on star
        // marks apps not in the ignore list.
        if (items.get(position).ignored) {
            holder.switchView.setImageResource(R.drawable.notification_settings_star_off);
        }
        else {
            holder.switchView.setImageResource(R.drawable.notification_settings_star_on);
        }

        // A fresh listener is set on every bind, and it captures the position the row was bound
        // at.
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before notifyDataSetChanged() runs and before the new state is written to the
                // ignore list, keeping the item and the list in step.
                items.get(position).ignored = !items.get(position).ignored;
                // Redraws every row, which re-runs binding and swaps this row's star image.
                notifyDataSetChanged();
                    if (items.get(position).ignored) {
                        // Adds the package when the flag is now true and removes it when false,
                        // passing the adapter's context.
                        ignoreList.addIgnoredPackage(context, items.get(position)
                                .packageName);
                    } else {
                        ignoreList.removeIgnoredPackage(context, items.get(position)
                                .packageName);
                    }
            }
        });
    }

    /**
     * Redraws every row from items, which the activity may have filled or changed meanwhile.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView switchView;

        public SettingsViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.app_icon);
            this.nameView = view.findViewById(R.id.app_name);
            this.switchView = view.findViewById(R.id.app_switch);
        }
    }
}
