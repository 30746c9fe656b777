/*
 * Base for screens that use ButterKnife; only the layout-resource overload of setContentView
 * binds.
 */
package com.calmenix.supercooler.base;

import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Binds the subclass's ButterKnife fields and listeners as soon as its content view is set.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding needs the inflated views, so it must follow super.setContentView.
        ButterKnife.bind(this);
    }
}
