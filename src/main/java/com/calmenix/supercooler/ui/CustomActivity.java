/*
 * Starts ControlService and finishes at once in onCreate, so launching this activity triggers the
 * service and leaves no screen behind.
 */
package com.calmenix.supercooler.ui;

import android.os.Bundle;

import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.service.ControlService;

public class CustomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ControlService.start(this);
		CustomActivity.this.finish();
		
	}
}
