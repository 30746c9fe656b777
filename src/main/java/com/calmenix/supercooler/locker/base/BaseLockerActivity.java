/*
 * The subclass's layout becomes child 0 of a PullBackLayout, which is the view that gets dragged.
 * Pulling stays off until a subclass enables it through getPullBackLayout(); setPullEdge can be
 * called at any time because the layout reads the edge on each touch.
 */
package com.calmenix.supercooler.locker.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * A locker screen that the user pulls away to close: the subclass's layout is placed inside a
 * PullBackLayout and bound, then initContent() fills it in.
 */
public abstract class BaseLockerActivity extends AppCompatActivity {
    private PullBackLayout pullBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullBackLayout = new PullBackLayout(this);
        getLayoutInflater().inflate(getLayoutId(), pullBackLayout, true);
        setContentView(pullBackLayout);
        // Binding comes before initContent so the subclass finds its fields set; getLayoutId and
        // initContent both run inside this onCreate, before anything a subclass does after
        // super.onCreate.
        ButterKnife.bind(this);
        initContent();
    }

    public abstract int getLayoutId();

    public abstract void initContent();

    public PullBackLayout getPullBackLayout() {
        return pullBackLayout;
    }

    public void setPullEdge(PullBackLayout.Edge edge) {
        pullBackLayout.setEdge(edge);
    }
}
