package com.calmenix.supercooler;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmenix.supercooler.ui.CPUPathView;
import com.calmenix.supercooler.ui.MainTitle;
import com.calmenix.supercooler.ui.SettingMenuView;
import com.calmenix.supercooler.ui.widget.NewCircularProgressBar;

public class CPUActivity_ViewBinding<T extends CPUActivity> implements Unbinder {
    protected T target;

    public CPUActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or the view has a different type, so
        // the layout must contain all of these ids.
        target.mSettingMenu = Utils.findRequiredViewAsType(source, R.id.setting_menu, "field 'mSettingMenu'", SettingMenuView.class);
        target.mMainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mMainTitle'", MainTitle.class);
        target.mTemperature = Utils.findRequiredViewAsType(source, R.id.cpu_temperature, "field 'mTemperature'", TextView.class);
        target.mTemperatureText = Utils.findRequiredViewAsType(source, R.id.temperature_text, "field 'mTemperatureText'", TextView.class);
        target.mCircularProgressBarCpu = Utils.findRequiredViewAsType(source, R.id.main_cpu_pb, "field 'mCircularProgressBarCpu'", NewCircularProgressBar.class);
        target.mCircularProgressBarMemory = Utils.findRequiredViewAsType(source, R.id.main_memory_pb, "field 'mCircularProgressBarMemory'", NewCircularProgressBar.class);
        target.mCpuTv = Utils.findRequiredViewAsType(source, R.id.main_cpu_tv, "field 'mCpuTv'", TextView.class);
        target.mMemoryTv = Utils.findRequiredViewAsType(source, R.id.main_memory_tv, "field 'mMemoryTv'", TextView.class);
        target.mCPUPathView = Utils.findRequiredViewAsType(source, R.id.beizer, "field 'mCPUPathView'", CPUPathView.class);
        target.mClearBtn = Utils.findRequiredViewAsType(source, R.id.btn_detect_overheating, "field 'mClearBtn'", Button.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();

        // Colors are resolved against the context theme.
        target.warning_red = Utils.getColor(res, theme, R.color.main_page_warning_red);
        target.white = Utils.getColor(res, theme, R.color.white);
        target.blue = Utils.getColor(res, theme, R.color.main_page_detect_overheating_btn_text_color_blue);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind can run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Only view references are cleared, and the color ints keep their values.
        target.mSettingMenu = null;
        target.mMainTitle = null;
        target.mTemperature = null;
        target.mTemperatureText = null;
        target.mCircularProgressBarCpu = null;
        target.mCircularProgressBarMemory = null;
        target.mCpuTv = null;
        target.mMemoryTv = null;
        target.mCPUPathView = null;
        target.mClearBtn = null;

        this.target = null;
    }
}
