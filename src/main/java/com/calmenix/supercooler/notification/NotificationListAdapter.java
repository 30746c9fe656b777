/*
 * Binds NotificationEntry objects to RecyclerView rows, showing either a plain notification row or
 * an ad row for each entry. getItemViewType picks type 0 or 1 from the entry's ad fields.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it and
 * copies the adapter's current click listeners into the holder. The items list is the caller's own
 * list, kept by reference, so clearNotifications and removeNotification change it in place and
 * then notify the view. Binding an ad row also records its holder in adHolder, which stopFlicker
 * later uses.
 */
package com.calmenix.supercooler.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.FlickerButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows notification entries and ad entries in one list. View type 0 is a notification row and
 * type 1 is an ad row, as chosen by getItemViewType(int).
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, so removals made here show up in the caller's list too; getItemCount
     * treats null as empty, while type lookup and binding index it directly.
     */
    private List<NotificationEntry> items;
    private Context context;
    /**
     * Copied into each notification holder at bind time, so a listener set later reaches a row
     * only once that row is bound again; closeListener and adClickListener work the same way.
     */
    private NotificationClickListener itemClickListener;
    private NotificationCloseListener closeListener;
    private AdClickListener adClickListener;
    /**
     * The most recently bound ad holder, null until an ad row is bound; stopFlicker acts only on
     * this one.
     */
    private NativeAdViewHolder adHolder;
    /**
     * -1 means no position is recorded yet. getItemViewType(int) overwrites it with the latest ad position it is
     * asked about, and setAdPosition sets it directly.
     */
    private int adPosition = -1;

    public NotificationListAdapter(Context context, List<NotificationEntry> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns null when the package is not installed, because the lookup exception is swallowed;
     * setImageDrawable(null) then leaves the icon view empty.
     */
    private Drawable loadAppIcon(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            icon = ai.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return icon;
    }

    /**
     * Gives null for a null package name or for one the PackageManager cannot find; otherwise it
     * returns the label as a String.
     */
    private String loadAppLabel(String packageName) {
        if (null == packageName) {
            return null;
        }
        String applicationName = null;
        PackageManager pm = this.context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            applicationName = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a plain notification. Type 1 applies when either ad field is set, and that
        // case also records the position in adPosition, including calls made from binding.
        int type = 0;
        // Entries carrying an ad use the ad layout
        if (this.items.get(position).nativeAd != null || this.items.get(position).duAd != null) {
            type = 1;
            adPosition = position;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both helpers switch on the same values, so type 0 pairs the normal layout with
        // NotificationViewHolder and type 1 pairs the ad layout with NativeAdViewHolder.
        return newViewHolder(inflateItemView(parent, viewType), viewType);
    }

    public RecyclerView.ViewHolder newViewHolder(View contentView, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than 0 or 1 returns null, and each holder looks up its views by id, so it
        // needs the layout inflated for the same type.
        switch (viewType) {
            case 0:
                holder = new NotificationViewHolder(contentView);
                break;
            case 1:
                holder = new NativeAdViewHolder(contentView);
                break;
        }
        return holder;
    }

    /**
     * Formats as 24-hour HH:mm in the default locale and time zone, with a new formatter on each
     * call, and drops the date; for example, a time of 0 gives 00:00 when the default zone is UTC.
     */
    public String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder originHolder, int position) {

        // The type is recomputed from the entry, and this call also updates adPosition when the
        // row is an ad.
        switch (getItemViewType(position)) {
            case 0:
                NotificationViewHolder holder = (NotificationViewHolder) originHolder;
                // An entry without a notification leaves the holder's views as they were.
                if (items.get(position).notification != null) {
                    // onClick uses this tag as the position when getAdapterPosition() returns -1.
                    holder.itemView.setTag(position);
                    holder.clickListener = itemClickListener;
                    holder.closeListener = closeListener;
                    // These are the Notification extras keys for title and text; Bundle.getString
                    // returns null when a key is missing or holds a non-String value, which sends
                    // the row into the no-title branch.
                    String title = items.get(position).notification.getNotification().extras.getString("android.title");
                    String message = items.get(position).notification.getNotification().extras.getString("android.text");
                    // Icon and label are looked up from the PackageManager on every bind, and an
                    // uninstalled package gives null for both.
                    holder.iconView.setImageDrawable(loadAppIcon(items.get(position).notification.getPackageName()));
                    holder.appNameView.setText(loadAppLabel(items.get(position).notification.getPackageName()));
                    Log.d("NotificationList", "onBindViewHolder: " + title + "-->" + message);

                    // Without a title, a generic string replaces it and the message view is
                    // hidden; with one, the message view is shown again.
                    if (title == null) {
                        holder.titleView.setText(R.string.a_new_notification);
                        holder.messageView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.titleView.setText(title);
                        holder.messageView.setText(message);
                        holder.messageView.setVisibility(View.VISIBLE);
                    }
                    // Only the clock time of the post time is shown, through formatTime.
                    holder.whenView.setText(formatTime(items.get(position).notification.getPostTime()));
                }
                break;
            case 1:
                NativeAd nativeAd = this.items.get(position).nativeAd;
                // Every ad bind replaces adHolder, so after scrolling it points to the last ad row
                // bound.
                adHolder = (NativeAdViewHolder) originHolder;
                // When both ad fields are set, nativeAd takes this branch and duAd is not used.
                if (this.items.get(position).nativeAd != null) {
                    adHolder.adClickListener = adClickListener;
                    adHolder.itemView.setTag(position);
                    // Show the ad unit.
                    adHolder.adUnitLayout.setVisibility(View.VISIBLE);
                    // Set the Text.
                    adHolder.titleView.setText(nativeAd.getAdTitle());
                    adHolder.socialContextView.setText(nativeAd.getAdSocialContext());

                    adHolder.bodyView.setText(nativeAd.getAdBody());
                    adHolder.callToActionButton.setText(nativeAd.getAdCallToAction());

                    // Use the ad's built-in image load helper to load the icon
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adHolder.iconView);
                    // Use MediaView to display the ad media, in place of the other ad kind's image
                    adHolder.mediaView.setVisibility(View.VISIBLE);
                    adHolder.imagesView.setVisibility(View.GONE);
                    adHolder.mediaView.setNativeAd(nativeAd);

                    // Add this ad's adChoices icon, in place of one a recycled holder shows
                    adHolder.adChoicesContainer.removeAllViews();
                    // A new AdChoicesView is built for this ad on each bind.
                    AdChoicesView adChoices = new AdChoicesView(context, nativeAd, true);
                    adHolder.adChoicesContainer.addView(adChoices);


                    // Register the title, CTA button and media view to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.titleView);
                    clickableViews.add(adHolder.callToActionButton);
                    clickableViews.add(adHolder.mediaView);
                    nativeAd.registerViewForInteraction(adHolder.adUnitLayout, clickableViews);

                } else if (this.items.get(position).duAd != null) {
                    adHolder.adClickListener = adClickListener;
                    adHolder.itemView.setTag(position);
                    com.duapps.ad.f duAd = this.items.get(position).duAd;
                    // Show the ad unit.
                    adHolder.adUnitLayout.setVisibility(View.VISIBLE);
                    adHolder.mediaView.setVisibility(View.GONE);
                    // Set the Text.
                    adHolder.titleView.setText(duAd.h());
                    adHolder.imagesView.setVisibility(View.VISIBLE);
                    adHolder.bodyView.setText(duAd.i());
                    adHolder.callToActionButton.setText(duAd.m());

                    // Register the title, CTA button and image to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.titleView);
                    clickableViews.add(adHolder.callToActionButton);
                    clickableViews.add(adHolder.imagesView);
                    // The unit layout and the three clickable views are passed to a(...) in the
                    // same shape as the registerViewForInteraction call above.
                    duAd.a(adHolder.adUnitLayout, clickableViews);
                    // Glide loads the k() result into imagesView and the j() result into iconView
                    // asynchronously, so both images can appear after binding returns.
                    Glide.with(context).load(duAd.k()).into(adHolder.imagesView);
                    Glide.with(context).load(duAd.j()).into(adHolder.iconView);
                }
                break;
        }
    }



    public void setAdClickListener(AdClickListener listener) {
        this.adClickListener = listener;
    }

    public void setItemClickListener(NotificationClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCloseListener(NotificationCloseListener listener) {
        this.closeListener = listener;
    }

    public View inflateItemView(ViewGroup parent, int itemType) {
        View view = null;
        switch (itemType) {
            case 0:
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself; the parent is still passed so the layout params come from it.
                view = LayoutInflater.from(this.context).inflate(R.layout.notification_normal_item_layout, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(this.context).inflate(R.layout.notification_ad_item_layout, parent, false);
                break;
        }
        return view;
    }



    /**
     * Static, so it holds no adapter reference; its listeners arrive by assignment during binding.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        NotificationClickListener clickListener;
        public TextView titleView;
        public TextView messageView;
        public TextView appNameView;
        public TextView whenView;
        NotificationCloseListener closeListener;
        public ImageView closeButton;

        public NotificationViewHolder(View view) {
            super(view);
            // The row and the close button share this onClick, which tells them apart by view id.
            view.setOnClickListener(this);
            this.iconView = view.findViewById(R.id.notification_icon);
            this.closeButton = view.findViewById(R.id.notification_close);
            this.closeButton.setOnClickListener(this);
            this.titleView = view.findViewById(R.id.notification_title);
            this.messageView = view.findViewById(R.id.notification_message);
            this.appNameView = view.findViewById(R.id.app_name);
            this.whenView = view.findViewById(R.id.notification_when);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.notification_close) {
                if (closeListener != null) {
                    // When getAdapterPosition() returns -1, the position stored in the tag during binding is used
                    // instead.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        closeListener.onCloseClick(getAdapterPosition());
                    }
                    else {
                        // Fall back to the position stored in the item view's tag
                        try {
                            // A null tag makes the Integer unboxing throw a NullPointerException,
                            // which the catch below turns into a crash report instead of a
                            // callback.
                            closeListener.onCloseClick((Integer)this.itemView.getTag());
                        }
                        catch (Exception e) {
                            // The report carries only a fixed message, and the click is not
                            // delivered.
                            FirebaseCrash.report(new Exception("NotificationListAdapter bug " +
                                    "getAdapterPosition() return -1"));
                        }
                    }
                }
            } else {
                // Any click that is not on the close button, meaning the row itself, reaches
                // onItemClick with the same fallback to the tag.
                if (clickListener != null) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                    else {
                        try {
                            clickListener.onItemClick((Integer)this.itemView.getTag());
                        }
                        catch (Exception e) {
                            FirebaseCrash.report(new Exception("NotificationListAdapter bug " +
                                    "getAdapterPosition() return -1"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Row for either ad kind. A row click passes getAdapterPosition() to the listener with no -1 fallback.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public FlickerButton callToActionButton;
        public TextView titleView;
        public TextView socialContextView;
        public ImageView iconView;
        public MediaView mediaView;
        public ImageView imagesView;
        public PercentRelativeLayout adUnitLayout;
        public TextView bodyView;
        public AdClickListener adClickListener;
        public LinearLayout adChoicesContainer;

        public NativeAdViewHolder(View view) {
            super(view);
            // This makes the whole row the click target for adClickListener.
            view.setOnClickListener(this);
            this.callToActionButton = view.findViewById(R.id.native_ad_call_to_action);
            this.adUnitLayout = view.findViewById(R.id.native_ad_unit);
            this.imagesView = view.findViewById(R.id.native_ad_imges);
            this.iconView = view.findViewById(R.id.native_ad_icon);
            this.titleView = view.findViewById(R.id.native_ad_title);
            this.mediaView = view.findViewById(R.id.native_ad_media);
            this.socialContextView = view.findViewById(R.id.native_ad_social_context);
            this.bodyView = view.findViewById(R.id.native_ad_body);
            this.adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        }

        @Override
        public void onClick(View v) {
            if (adClickListener != null) {
                this.adClickListener.onAdClick(getAdapterPosition());
            }
        }
    }

    /**
     * Only the last bound ad holder is stopped; other ad rows still on screen are not reached.
     */
    public void stopFlicker()
    {
        if (adHolder != null) {
            adHolder.callToActionButton.stopFlicker();
        }
    }

    /**
     * A value set here lasts until getItemViewType next meets an ad row and overwrites it.
     */
    public void setAdPosition(int position) {
        this.adPosition = position;
    }

    public void clearNotifications() {
        // The length is captured first because the list shrinks on every removal. notifyItemRangeRemoved(0, length) is
        // then called once with the original count.
        int length = this.items.size();
        Log.d("NotificationList", "clearNotifications: " + this.items.size());
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // Always index 0: with 3 entries it removes three times and leaves the list empty,
                // and the range call then covers positions 0 to 2.
                items.remove(0);
            }
            notifyItemRangeRemoved(0, length);
        }
    }

    /**
     * A position past the end removes nothing, but notifyItemRemoved(position) is still called.
     */
    public void removeNotification(int position) {
        // A null list also skips removal; otherwise later entries shift down by one, which matches
        // what notifyItemRemoved tells RecyclerView.
        if (this.items != null && this.items.size() > position)
            this.items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns -1 until an ad row's type is queried or setAdPosition is called.
     */
    public int getAdPosition() {
        return adPosition;
    }
}
