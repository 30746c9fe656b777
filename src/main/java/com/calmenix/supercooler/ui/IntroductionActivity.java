/*
 * Displays the feature introduction layout, records a screen visit and closes when the title bar's
 * left button is pressed.
 */
package com.calmenix.supercooler.ui;

import android.os.Bundle;
import android.view.View;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.utils.AnalyticsTracker;

/**
 * 功能介绍Activity
 */
public class IntroductionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_intro);
		
		// Recorded on each creation, including re-creation after a configuration change.
		AnalyticsTracker.trackScreen("introduction_screen_visit");
		
		MainTitle mainTitle = (MainTitle)findViewById(R.id.main_title);
		mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntroductionActivity.this.finish();
			}
		});
	}
	
}
