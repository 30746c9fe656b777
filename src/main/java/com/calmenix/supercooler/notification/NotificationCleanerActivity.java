/*
 * Shows the notifications held by NotificationMonitorService as a swipeable list where each row
 * can be opened, closed, swiped away, or all cleared at once, and closes itself when the list
 * empties. With more than one notification it requests a native ad, trying Facebook first and the
 * du loader on error, and inserts at most one ad row at index 1. Because that row is in the
 * adapter but not in the service, click handlers shift positions after the ad down by one before
 * removing the service entry. The flags destroyed, cleanAllClicked and adRequested stop late ad
 * callbacks from adding a row.
 */
package com.calmenix.supercooler.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.duapps.ad.c_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.DividerDecoration;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.ads.AdHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

public class NotificationCleanerActivity extends AppCompatActivity implements CustomItemAnimator.AnimationFinishListener,
        AdClickListener,NotificationClickListener,NotificationCloseListener {

    /**
     * Rows given to the adapter; the ad paths insert into this list and then tell the adapter to
     * refresh, and onItemClick reads it by adapter position.
     */
    private List<NotificationEntry> items = new ArrayList<NotificationEntry>();
    private SwipeMenuRecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private NotificationMonitorService monitorService;
    private boolean destroyed;
    private boolean cleanAllClicked;
    /**
     * Set once an ad row is inserted, so each screen shows at most one ad and loadDuAd stops.
     */
    private boolean adRequested;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 drops the top row; returning false lets the Handler's own
                // handleMessage run afterwards.
                case 1:
                    adapter.removeNotification(0);
                    break;
            }
            return false;
        }
    });
    c_2 duAdListener = new c_2() {
        @Override
        public void a(final com.duapps.ad.f duNativeAd) {
            Log.d("CleanerActivity", "du onAdLoaded");
            // The insertion runs on the main thread because it changes the list and the adapter;
            // it uses the same guard as the Facebook path.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adRequested && !destroyed && adapter.getItemCount() >= 1 && !cleanAllClicked) {
                        adRequested = true;
                        adapter.setAdClickListener(NotificationCleanerActivity.this);
                        NotificationEntry entry = new NotificationEntry();
                        entry.duAd = duNativeAd;
                        items.add(1, entry);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void a(com.duapps.ad.f duNativeAd, com.duapps.ad.a_2 duAdError) {
            Log.d("CleanerActivity","onError : " + duAdError.b());
        }

        @Override
        public void b(com.duapps.ad.f duNativeAd) {
            Log.d("CleanerActivity","onClick : click ad");
        }
    };
    private com.duapps.ad.f duAdLoader;

    private void loadFacebookAd() {
        NativeAd nativeAd = new NativeAd(getApplicationContext(), AdHelper.getAdUnitId(getApplicationContext(), "ad_message_result"));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inserts only once, only while the screen is alive, not after clear all, and only
                // when a row exists; e.g. notifications A, B, C become rows A, ad, B, C.
                if (!adRequested && !destroyed && adapter.getItemCount() >= 1 && !cleanAllClicked) {
                    adRequested = true;
                    adapter.setAdClickListener(NotificationCleanerActivity.this);
                    NotificationEntry entry = new NotificationEntry();
                    entry.nativeAd = (NativeAd) ad;
                    items.add(1, entry);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                //加载失败时改用du广告
                loadDuAd();
            }
        });
        nativeAd.loadAd();
    }

    private void loadDuAd() {
        // Skipped once an ad row is already shown.
        if (!adRequested) {
            duAdLoader = new com.duapps.ad.f(this, 150875);
            if (duAdLoader != null) {
                duAdLoader.a(duAdListener);
                duAdLoader.f();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        Log.d("CleanerActivity", "onItemClick: " + position);
        int realPosition;
        // Maps an adapter row to the service's entry index: with the ad at row 1, tapping row 3
        // removes service entry 2, while rows 0 and 1 map unchanged; -1 means there is no ad row.
        if (adapter.getAdPosition() != -1 && position > adapter.getAdPosition()) {
            realPosition = position - 1;
        } else {
            realPosition = position;
        }
        Log.d("CleanerActivity", "realPosition: " + realPosition);
        // Ad rows carry no notification, so tapping one does nothing here.
        if (items.get(position).notification != null) {
            //处理点击通知事件
            try {
                Notification notification = items.get(position).notification.getNotification();
                //get contentIntent and send it
                PendingIntent intent = notification.contentIntent;
                if (intent != null) {
                    // An empty Intent is passed as the fill-in, so the pending intent fires with
                    // its own extras; failures such as a cancelled intent are only logged and the
                    // row is still removed.
                    intent.send(getApplicationContext(), 0, new Intent());
                }
                Log.d("CleanerActivity", "onItemClick: contentIntent-->" + intent);
            } catch (Exception e) {
                Log.d("CleanerActivity", "onItemClick: Exception");
            }
            // Both the row and the service entry are removed so the list and the service stay in
            // step; the screen closes once nothing is left.
            adapter.removeNotification(position);
            monitorService.removeEntry(realPosition);
            if (adapter.getItemCount() == 0) {
                finish();
            }
        }
    }

    @Override
    public void onCloseClick(int position) {
        // Here the row is removed before the index shift is computed, so realPosition uses the ad
        // position the adapter reports after removal.
        adapter.removeNotification(position);
        int realPosition;
        if (adapter.getAdPosition() != -1 && position > adapter.getAdPosition()) {
            realPosition = position - 1;
        } else {
            realPosition = position;
        }
        Log.d("CleanerActivity", "onItemClosed: position" + position);
        Log.d("CleanerActivity", "onItemClosed: adPosition" + adapter.getAdPosition());
        Log.d("CleanerActivity", "onItemClosed: realPosition" + realPosition);
        monitorService.removeEntry(realPosition);
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }

    @Override
    public void onAdClick(int position) {
        // Only the ad row is removed; the service holds no entry for it.
        adapter.removeNotification(position);
        adapter.setAdPosition(-1);//广告位置重置为-1
    }

    @Override
    public void onAnimationFinished() {
        // The CustomItemAnimator set up in clear all is built with this activity, so the screen
        // closes when the clear animation ends.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_layout);
        //给标题栏加监听事件
        ((NotificationMainTitle)findViewById(R.id.main_title)).setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((NotificationMainTitle)findViewById(R.id.main_title)).setRightButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NotificationSettingsActivity.class);
                startActivity(intent);
            }
        });
        //get the notification list from the service
        monitorService = NotificationMonitorService.getInstance();
        // Without a service instance the list starts empty.
        if (monitorService != null) {
            //先添加所有的列表，然后再插入广告
            items.addAll(monitorService.getEntries());
        }
        Log.d("CleanerActivity", "onCreate: " + items.size());
        recyclerView = (SwipeMenuRecyclerView)findViewById(R.id.notification_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new NotificationListAdapter(getApplicationContext(), items);
        adapter.setItemClickListener(this);
        adapter.setCloseListener(this);
        recyclerView.setItemViewSwipeEnabled(true);
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                return false;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int i = srcHolder.getAdapterPosition();
                // View type 0 is handled as a notification row and any other type as the ad row.
                if (adapter.getItemViewType(i) == 0) {
                    onCloseClick(i);
                } else {
                    onAdClick(i);
                }
                // Closes the screen once the last row is swiped away.
                if (adapter.getItemCount() == 0) {
                    finish();
                }
            }
        });
        recyclerView.addItemDecoration(new DividerDecoration(getResources(), R.color.transparent, R.dimen.notification_divide_height, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_clean_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before clearing so an ad that loads later is not inserted into the emptied
                // list.
                cleanAllClicked = true;
                AnalyticsTracker.trackEvent("notification_cleaner_list", "notification_cleaner_list_clear_all");
                if (adapter.getItemCount() > 0) {
                    // The custom animator is installed before clearing so the removals animate and
                    // its finish callback closes the screen; nothing happens when the list is
                    // already empty.
                    CustomItemAnimator itemAnimator = new CustomItemAnimator(NotificationCleanerActivity.this);
                    recyclerView.setItemAnimator(itemAnimator);
                    adapter.clearNotifications();
                    monitorService.clearAll();
                }
            }
        });
        // An ad is requested only when there are at least two notifications.
        if (items.size() > 1) {
            loadFacebookAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone so ad callbacks that arrive later skip the insert.
        destroyed = true;
        adapter.stopFlicker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, including returns from the settings screen.
        AnalyticsTracker.trackScreen("notification_cleaner_list_screen");
    }
}
