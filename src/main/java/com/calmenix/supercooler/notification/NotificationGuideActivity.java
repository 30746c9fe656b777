/*
 * Plays a staged onboarding animation for the notification cleaner, then sends the user either to
 * the cleaner's settings or to the system notification-listener settings. Each stage starts the
 * next one from an animator end listener, in this order: the description fades in, the head grows,
 * the scan item is removed while the count fades in, each remaining container child is removed,
 * the head shrinks back, and the stars pulse without end. The chain shares currentIndex and the
 * accumulated translationY of containerLayout. onDestroy removes listeners before it cancels, so
 * no stage starts after the screen is gone. onResume and the clean button both forward to
 * NotificationSettingsActivity when the listener is enabled.
 */
package com.calmenix.supercooler.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.SharedPrefs;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds every view and animator of the guide. The stages are chained through listeners on the main
 * thread, so the shared fields are read and written there one after another.
 */
public class NotificationGuideActivity extends AppCompatActivity {

    private View headItem;
    private View headItemTitle;
    private View scanItem;
    private View fileItem;
    private View twitterItem;
    private LinearLayout containerLayout;
    private TextView notificationNumsText;
    private View notificationNumsContainer;
    private View tooManyDesView;
    private ImageView imageBg;

    /**
     * The five stars pulsed by startStarsAnimation. createStarAnimator indexes this array
     * directly, so its index runs from 0 to 4.
     */
    private View[] starViews = new View[5];
    private FrameLayout flContainer;
    /**
     * Bound to the looper of the thread that constructs the activity. It is used only for the
     * delayed header start and is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Pop-in targets for the count. The scan stage uses slot 0, and each later removal uses slot
     * currentIndex.
     */
    private View[] notificationViews = new View[3];

    private LinearLayout notificationsContainer;
    /**
     * These sets and animators are kept as fields only so that onDestroy can remove their
     * listeners and cancel whichever stage is still running.
     */
    private AnimatorSet titleAnimSet;
    private AnimatorSet scanAnimSet;
    private AnimatorSet notificationAnimSet;
    private AnimatorSet starsAnimSet;
    private ObjectAnimator headScaleAnimator;
    private ObjectAnimator headFadeAnimator;
    /**
     * Posted 800 ms after onCreate to begin the chain. onDestroy removes it through
     * removeCallbacksAndMessages.
     */
    private Runnable startHeaderRunnable = new Runnable() {
        @Override
        public void run() {
            startHeaderAnimation();
        }
    };
    /**
     * Step counter shared by the scan and removal stages. It is 0 during the scan and goes up by
     * one in each pop-in end listener. It selects the next containerLayout child to remove, the
     * notificationViews slot to pop in, and the count shown, which is currentIndex + 1.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_guide_layout);
        ((NotificationMainTitle) findViewById(R.id.main_title)).setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's left button closes the guide without opening anything.
                finish();
            }
        });

        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        tooManyDesView = findViewById(R.id.tv_too_many_notifi_des);
        imageBg = (ImageView) findViewById(R.id.image_bg);
        headItem = findViewById(R.id.head_item);
        headItemTitle = findViewById(R.id.head_item_title);
        notificationNumsContainer = findViewById(R.id.notification_nums_container);
        notificationNumsText = (TextView) findViewById(R.id.notification_nums);
        notificationsContainer = (LinearLayout) findViewById(R.id.ll_notifications_container);
        notificationViews[0] = findViewById(R.id.notification_one);
        notificationViews[1] = findViewById(R.id.notification_two);
        notificationViews[2] = findViewById(R.id.notification_three);

        scanItem = findViewById(R.id.scan_item);
        starViews[0] = findViewById(R.id.star_one);
        starViews[1] = findViewById(R.id.star_two);
        starViews[2] = findViewById(R.id.star_three);
        starViews[3] = findViewById(R.id.star_four);
        starViews[4] = findViewById(R.id.star_five);
        fileItem = findViewById(R.id.file_item);
        twitterItem = findViewById(R.id.twitter_item);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);

        // Only the placement differs between the branches. With a bar, the button container sits
        // at the bottom with one margin. Without one, it uses a second bottom margin and the
        // description also gets a top margin. New params replace whatever gravity and margins the
        // layout XML gave these views.
        if (hasNavigationBar(getApplicationContext())) {//有虚拟导航栏
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.notification_btn_margin_bottom);
            flContainer.setLayoutParams(layoutParams);
        } else {//无虚拟导航栏
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The cast binds before the division, so the dimension is truncated first: 16.5 px
            // becomes 16, then 8.
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.activity_vertical_margin) / 2;
            tooManyDesView.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.BOTTOM;
            layoutParams2.bottomMargin = (int) getResources().getDimension(R.dimen.notification_btn_margin_bottom_two);
            flContainer.setLayoutParams(layoutParams2);
        }
        findViewById(R.id.btn_clean_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass. If the permission is granted but getInstance() returns
                // null, the else branch runs and the listener settings open again.
                if (NotificationMonitorService.isListenerEnabled(getApplicationContext()) && NotificationMonitorService.getInstance() != null) {
                    AnalyticsTracker.trackEvent("notification_cleaner_guide", "notification_cleaner_guide_open_cleaner");
                    //通知栏清理开关
                    SharedPrefs.getInstance(getApplicationContext()).putBoolean("notification_cleaner_switch_key", true);
                    startActivity(new Intent(getApplicationContext(), NotificationSettingsActivity.class));
                    // Finishing here keeps Back from the settings screen from returning to the
                    // guide.
                    finish();

                } else {
                    // The permission path reports to both analytics sinks before it sends the user
                    // to the system listener settings.
                    AnalyticsTracker.trackEvent("notification_cleaner_guide", "notification_cleaner_guide_request_permission");
                    AppEventsLogger.newLogger(getApplicationContext()).logEvent("notification_cleaner_guide_request_permission");
                    NotificationMonitorService.openListenerSettings(getApplicationContext());

                }
            }
        });
        // Delay before the first stage. If the activity is destroyed before the delay ends,
        // onDestroy removes this callback and nothing starts.
        handler.postDelayed(startHeaderRunnable, 800);

    }

    /**
     * Removes one container child, pops in the next count icon, then recurses from its own end
     * listener. The container slides up from its current translation by the view's height plus
     * extra_translate_y, so the shifts add up: at -100 px, with an 80 px view and 10 px extra, it
     * moves to -190. Expects currentIndex to be below notificationViews.length, which is 3,
     * because the pop-in target is read from that slot.
     */
    private void animateNotificationRemoval(final View view) {
        float currentScrollY = containerLayout.getTranslationY();
        PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, currentScrollY, currentScrollY - view.getMeasuredHeight() - getResources().getDimension(R.dimen.extra_translate_y));

        ObjectAnimator translateYAnimator = ObjectAnimator.ofPropertyValuesHolder(containerLayout, translate);
        translateYAnimator.setDuration(350);
        translateYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        PropertyValuesHolder scaleXAnimator = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.7f);
        PropertyValuesHolder scaleYAnimator = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.3f);
        ObjectAnimator removeAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXAnimator, scaleYAnimator);
        removeAnimator.setDuration(350);
        removeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        removeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Reads currentIndex when the stage is built. The previous stage's end listener has
        // already advanced it before calling here.
        ObjectAnimator addAnimator = ObjectAnimator.ofPropertyValuesHolder(notificationViews[currentIndex], PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f));
        addAnimator.setDuration(100);
        addAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding uses INVISIBLE rather than GONE, so the container's measured layout and
                // the accumulated translation keep lining up.
                view.setVisibility(View.INVISIBLE);

                currentIndex = currentIndex + 1;
                // When no child is left, the container is hidden and the head shrinks back, which
                // in turn starts the stars.
                if(currentIndex<containerLayout.getChildCount()){
                    animateNotificationRemoval(containerLayout.getChildAt(currentIndex));
                }else{
                    containerLayout.setVisibility(View.GONE);
                    startHeadScaleAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The shown count is one ahead of the index: the scan stage shows 1, and the
                // removal with currentIndex 1 shows 2.
                notificationNumsText.setText("" + (currentIndex+1));
                // The icons start hidden. The scale is zeroed before the icon is made visible, so
                // it grows from nothing instead of flashing at full size.
                if (currentIndex<notificationViews.length&&notificationViews[currentIndex] != null) {
                    notificationViews[currentIndex].setScaleX(0);
                    notificationViews[currentIndex].setScaleY(0);
                    notificationViews[currentIndex].setVisibility(View.VISIBLE);
                }
            }
        });

        notificationAnimSet = new AnimatorSet();
        // After the 300 ms start delay, the translate and the shrink run together for 350 ms. The
        // 100 ms pop-in starts when the translate ends.
        notificationAnimSet.play(translateYAnimator).with(removeAnimator).before(addAnimator);
        notificationAnimSet.setStartDelay(300);
        notificationAnimSet.start();
    }

    /**
     * 开始头部文字动画
     */
    private void startHeaderAnimation() {

        // The description fades in while it rises from notification_header_des_translate_y to its
        // place over 400 ms. Its end listener starts the title stage.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, getResources().getDimension(R.dimen.notification_header_des_translate_y), 0f);
        headFadeAnimator = ObjectAnimator.ofPropertyValuesHolder(tooManyDesView, alpha, translationY);
        headFadeAnimator.setDuration(400);

        headFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startTitleAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The start values are set here because the view becomes visible in this same
                // callback, before the first animated frame.
                tooManyDesView.setTranslationY(getResources().getDimension(R.dimen.notification_header_des_translate_y));
                tooManyDesView.setAlpha(0f);
                tooManyDesView.setVisibility(View.VISIBLE);
            }
        });
        headFadeAnimator.start();
    }

    private void startTitleAnimation() {
        ObjectAnimator headGrowAnimator = createHeadScaleAnimator();
        Animator headTitleAnimator = createHeaderTitleAnimator();
        // The set holds only the head grow, from 1.0 to 1.3 over 600 ms, after an 800 ms delay.
        // The set's end listener starts the scan stage.
        titleAnimSet = new AnimatorSet();
        titleAnimSet.playTogether(headGrowAnimator);
        titleAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startScanAnimation();
            }
        });
        titleAnimSet.setStartDelay(800);
        titleAnimSet.start();
    }

    /**
     * Returns a sequence of two animations. First the title fades out and moves up by the
     * description offset over 350 ms. Then the count container fades in and rises into place over
     * 200 ms, 550 ms in all. Each call builds new animators, so the caller must start the returned
     * set.
     */
    private Animator createHeaderTitleAnimator() {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -getResources().getDimension(R.dimen.notification_header_des_translate_y));
        ObjectAnimator titleFadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(headItemTitle, alpha, translationY);
        titleFadeOutAnimator.setInterpolator(new LinearInterpolator());
        titleFadeOutAnimator.setDuration(350);

        PropertyValuesHolder headFadeIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1);
        PropertyValuesHolder headTranslationIn = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, getResources().getDimension(R.dimen.notification_header_title_translate_y), 0f);
        ObjectAnimator headFadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(notificationNumsContainer, headFadeIn, headTranslationIn);
        headFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The start values are applied before the container is shown, so it does not
                // appear at its final place for a frame.
                notificationNumsContainer.setAlpha(0f);
                notificationNumsContainer.setTranslationY(getResources().getDimension(R.dimen.notification_header_title_translate_y));
                notificationNumsContainer.setVisibility(View.VISIBLE);
            }
        });
        headFadeInAnimator.setDuration(200);

        AnimatorSet headAnimSet = new AnimatorSet();
        headAnimSet.playSequentially(titleFadeOutAnimator, headFadeInAnimator);
        return headAnimSet;
    }


    /**
     * The first removal stage. The container slides up from its current translation by scanItem's
     * height, with no extra_translate_y, while scanItem shrinks to 0.7 by 0.4 and the header swaps
     * its title for the count. Then notificationViews[0] pops in, and the chain continues with
     * child 1 if the container has one.
     */
    private void startScanAnimation() {

        float currentScrollY = containerLayout.getTranslationY();
        PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, currentScrollY, currentScrollY - scanItem.getMeasuredHeight());

        ObjectAnimator translateYAnimator = ObjectAnimator.ofPropertyValuesHolder(containerLayout, translate);
        translateYAnimator.setDuration(350);
        translateYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        PropertyValuesHolder scaleXAnimator = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.7f);
        PropertyValuesHolder scaleYAnimator = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.4f);
        ObjectAnimator removeAnimator = ObjectAnimator.ofPropertyValuesHolder(scanItem, scaleXAnimator, scaleYAnimator);
        removeAnimator.setDuration(350);
        removeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        removeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator addAnimator = ObjectAnimator.ofPropertyValuesHolder(notificationViews[0], PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f));
        addAnimator.setDuration(100);
        addAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scanItem.setVisibility(View.INVISIBLE);
                currentIndex = currentIndex + 1;
                // Unlike the removal stage, this branch has no else: with a single container child
                // the chain stops here, without hiding the container or shrinking the head.
                if(currentIndex<containerLayout.getChildCount()){
                    animateNotificationRemoval(containerLayout.getChildAt(currentIndex));
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                notificationNumsText.setText("" + (currentIndex+1));
                // The guard tests currentIndex against the array length but always uses slot 0. On
                // the path from onCreate, currentIndex is 0 here.
                if (currentIndex < notificationViews.length && notificationViews[0] != null) {
                    notificationViews[0].setScaleX(0);
                    notificationViews[0].setScaleY(0);
                    notificationViews[0].setVisibility(View.VISIBLE);
                }
            }
        });

        scanAnimSet = new AnimatorSet();
        scanAnimSet.setStartDelay(200);
        Animator headTitleAnimator = createHeaderTitleAnimator();
        // addAnimator waits only for translateYAnimator (350 ms). That is the moment the count
        // container starts fading in, so the 1 appears as the container becomes visible.
        scanAnimSet.play(translateYAnimator).with(removeAnimator).with(headTitleAnimator).before(addAnimator);
        scanAnimSet.start();
    }

    private void startHeadScaleAnimation() {
        // Reverses the grow from the title stage, from 1.3 back to 1.0 over 400 ms after a 100 ms
        // delay. Its end listener starts the stars.
        headScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(headItem, PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3f, 1.0f), PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3f, 1.0f));
        headScaleAnimator.setDuration(400);
        headScaleAnimator.setInterpolator(new LinearInterpolator());
        headScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startStarsAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        headScaleAnimator.setStartDelay(100);
        headScaleAnimator.start();
    }

    private void startStarsAnimation() {
        Animator starOneAnimator = createStarAnimator(0);
        Animator starTwoAnimator = createStarAnimator(1);
        Animator starThreeAnimator = createStarAnimator(2);
        Animator starFourAnimator = createStarAnimator(3);
        Animator starFiveAnimator = createStarAnimator(4);
        starsAnimSet = new AnimatorSet();
        starsAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The stars begin at 0.2 scale and alpha, matching the animators' start values.
                // The phone background switches to its second image as they appear.
                for (int i = 0; i < starViews.length; i++) {
                    starViews[i].setScaleX(0.2f);
                    starViews[i].setScaleY(0.2f);
                    starViews[i].setAlpha(0.2f);
                    starViews[i].setVisibility(View.VISIBLE);
                }
                imageBg.setImageResource(R.drawable.notification_phone_bg_two);

            }
        });
        // All five stars play together, but the set never ends because each star repeats forever.
        // Only onDestroy stops them.
        starsAnimSet.playTogether(starOneAnimator, starTwoAnimator, starThreeAnimator, starFourAnimator, starFiveAnimator);
        starsAnimSet.setStartDelay(100);
        starsAnimSet.start();
    }

    /**
     * Pulses one star between 0.2 and full scale and alpha, reversing on each repeat. The duration
     * grows by 20 ms per index (600, 620, 640, 660 and 680 ms), so the stars drift out of phase.
     */
    public Animator createStarAnimator(int index) {
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f, 1.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f, 1.0f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 1.0f);
        ObjectAnimator starAnimator = ObjectAnimator.ofPropertyValuesHolder(starViews[index], scaleY, scaleX, alpha);
        starAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        starAnimator.setInterpolator(new LinearInterpolator());
        starAnimator.setRepeatMode(ValueAnimator.REVERSE);
        starAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starAnimator.setDuration(600 + index * 20);
        return starAnimator;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        String mainKeysValue = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // qemu.hw.mainkeys overrides the framework's navigation bar setting
            try {
                // SystemProperties is reached through reflection. Any failure, such as a missing
                // class or method, leaves the value null, so the resource result stands.
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                mainKeysValue = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                mainKeysValue = null;
            }
        }
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which selects the menu-key
        // fallback.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean result = rs.getBoolean(id);
            if ("1".equals(mainKeysValue)) {
                result = false;
            } else if ("0".equals(mainKeysValue)) {
                result = true;
            }
            hasNavigationBar = result;
        } else {
            hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNavigationBar;
    }

    /**
     * Grows headItem from 1.0 to 1.3 on both axes over 600 ms at constant speed.
     * startHeadScaleAnimation later scales it back from 1.3.
     */
    public ObjectAnimator createHeadScaleAnimator() {
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.3f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.3f);
        ObjectAnimator headGrowAnimator = ObjectAnimator.ofPropertyValuesHolder(headItem, scaleY, scaleX);
        headGrowAnimator.setDuration(600);
        headGrowAnimator.setInterpolator(new LinearInterpolator());
        headGrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        return headGrowAnimator;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending header start, so no stage begins after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (headScaleAnimator != null) {
            // Listeners are removed before cancel because cancel also delivers onAnimationEnd,
            // which would otherwise start the next stage on a destroyed activity.
            headScaleAnimator.removeAllListeners();
            headScaleAnimator.cancel();
        }
        if(headFadeAnimator != null){
            headFadeAnimator.removeAllListeners();
            headFadeAnimator.cancel();
        }
        if(titleAnimSet != null){
            // The set's own end listener starts the scan stage, so it goes too.
            titleAnimSet.removeAllListeners();
            List<Animator> childAnimations = titleAnimSet.getChildAnimations();
            for(Animator an:childAnimations){
                if (an != null) {
                    an.removeAllListeners();
                    an.cancel();
                }
            }
        }
        // These sets have listeners only on their child animators, so clearing the children is
        // enough to stop the chain.
        if (scanAnimSet != null) {
            List<Animator> childAnimations = scanAnimSet.getChildAnimations();
            for (Animator an : childAnimations) {
                if (an != null) {
                    an.removeAllListeners();
                    an.cancel();
                }
            }
        }
        // Only the latest removal set is held, because each removal stage overwrites this field.
        // Earlier sets have already ended by the time it is replaced.
        if (notificationAnimSet != null) {
            List<Animator> childAnimations = notificationAnimSet.getChildAnimations();
            for (Animator an : childAnimations) {
                if (an != null) {
                    an.removeAllListeners();
                    an.cancel();
                }
            }
        }
        // The star animators repeat forever, so they must be cancelled here. Only the ones still
        // running are touched.
        if (starsAnimSet != null) {
            List<Animator> childAnimations = starsAnimSet.getChildAnimations();
            for (Animator an : childAnimations) {
                Log.d("GuideActivity", "onDestroy: endAnim");
                if (an != null&&an.isRunning()) {
                    an.removeAllListeners();
                    an.cancel();
                }
            }

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("notification_cleaner_guide_screen");
        // Skips the guide whenever the listener is enabled, unless the intent's "from" extra
        // equals "menu_notification". Resuming after access is granted in system settings
        // therefore goes straight to NotificationSettingsActivity. Unlike the button, this path
        // neither checks getInstance() nor sets the cleaner switch.
        if (NotificationMonitorService.isListenerEnabled(getApplicationContext()) && !(getIntent() != null && "menu_notification".equals(getIntent().getStringExtra("from")))) {
            startActivity(new Intent(getApplicationContext(), NotificationSettingsActivity.class));
            finish();
        }
    }


}
