// Stand-in for the DU ad SDK's native ad under its obfuscated name (com.duapps.ad.f): a(c_2) sets
// the listener, f() loads, g() destroys, h() is the title, i() the body, m() the call to action,
// j() the icon URL, k() the image URL, a(View, List) registers views for clicks.
// The ad network is not rebuilt: a load always answers "no fill" through the listener's error
// callback, posted on the main looper, so the caller's ad chain runs to its end. An ad that never
// filled has no content, so its text and URL getters give null.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.List;

public class f {
    private final int placementId;
    private c_2 listener;

    public f(Context context, int placementId) {
        this.placementId = placementId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads the ad: answers "no fill" on the main looper, after this call returns.
     */
    public void f() {
        Log.d("DuNativeAd", "load: no fill for " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(f.this, new a_2("no fill"));
                }
            }
        });
    }

    /**
     * Destroys the ad: the listener is dropped, so an answer still pending is not delivered.
     */
    public void g() {
        listener = null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    public String j() {
        return null;
    }

    public String k() {
        return null;
    }

    public String m() {
        return null;
    }

    /**
     * Registers the given views: a click on one of them is the ad's click.
     */
    public void a(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(f.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(click);
        }
    }
}
