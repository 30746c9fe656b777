package com.calmenix.supercooler.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Force-stops apps by clicking the stop button on Settings app-info screens found by text, then
 * confirming the dialog. Events are ignored while the static paused flag is true.
 */
public class SettingAbService extends AccessibilityService {
	private String[] okTextArray;
	private int remainingIndex = 0;
	HashSet okTexts;
	HashSet okButtonIds;
	public static boolean paused = false;

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
		if (paused) return;
		processKillEvent(accessibilityEvent);
	}

	private void processKillEvent(AccessibilityEvent accessibilityEvent) {
		Logger.log("SettingAbService", "processKillApplication: ");
		Context applicationContext = getApplicationContext();
		String[] stopTextArray = applicationContext.getResources().getStringArray(R.array.force_stop);
		String className = (String) accessibilityEvent.getClassName();
		// Reset on every event; clickStopButton tries the stop texts from last to first.
		remainingIndex = stopTextArray.length;
		// Events with no source node are skipped, and only packages containing "com.android." are
		// handled.
		if (accessibilityEvent.getSource() != null) {
			String packageName = (String) accessibilityEvent.getPackageName();
			if (packageName.contains("com.android.")) {
				List<AccessibilityNodeInfo> stopAppButtonsList = null;
				String title = "";
				try {

					if (accessibilityEvent.getText().size() > 0) {
						title = (String) accessibilityEvent.getText().get(0);
					} else {
						title = "";
					}
				} catch (Exception e) {
					title = "";
				}
				Logger.log("SettingAbService", "processKillApplication: +className" + className);
				// App-info screens are recognised by class name or by window title in English or
				// Chinese.
				if ("com.android.settings.applications.InstalledAppDetailsTop".equals(className) ||
						"com.android.settings.SubSettings".equals(className) ||
						"com.oppo.manageapplication.InstalledAppDetails".equals(className) ||
						"App info".equals(title) || "应用信息".equals(title) || "应用程序信息".equals(title)) {
					try {
						clickStopButton(accessibilityEvent, stopTextArray, stopAppButtonsList, title);
					} catch (Exception e) {
						goBack();
					}
				} else if ("android.app.AlertDialog".equals(className) ||
						"com.htc.widget.HtcAlertDialog".equals(className) ||
						"com.htc.lib1.cc.widget.HtcAlertDialog".equals(className) ||
						"com.yulong.android.view.dialog.AlertDialog".equals(className)) {
					try {
						// Tries to confirm vendor alert dialogs, then always goes back whether or
						// not a click happened.
						handleOk(accessibilityEvent.getSource());
					} catch (Exception e) {
					}
					goBack();
				}
				Logger.log("SettingAbService", "processKillApplication: className" + className + "getPackageName" + packageName);
			}
		}
	}

	private void clickStopButton(AccessibilityEvent accessibilityEvent, String[] stopTextArray, List<AccessibilityNodeInfo> stopAppButtonsList, String title) {
		Logger.log("SettingAbService", "processKillApplication: titleObject" + title);
		int count = accessibilityEvent.getSource().getChildCount();
		for (int i = 0; i < count; i++) {
			AccessibilityNodeInfo info = accessibilityEvent.getSource().getChild(i);
			try {
				if (info.getText() == null) continue;
				Logger.log("SettingAbService", "processKillApplication: " + info.getText());
			} catch (Exception e) {
			}
		}
		// Moves remainingIndex down until a stop text matches, clicks every enabled Button with
		// that text, then stops after the first matching text. The child loop above only logs.
		while ((stopAppButtonsList == null || stopAppButtonsList.size() == 0) && remainingIndex != 0) {
			stopAppButtonsList = accessibilityEvent.getSource().findAccessibilityNodeInfosByText(stopTextArray[remainingIndex - 1]);
			if (stopAppButtonsList == null || stopAppButtonsList.isEmpty()) {
				remainingIndex--;
				continue;
			}
			for (int i = 0; i < stopAppButtonsList.size(); i++) {
				AccessibilityNodeInfo node = stopAppButtonsList.get(i);
				if (node.getClassName().equals("android.widget.Button")) {
					if (node.isEnabled()) {
						node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					}
				}
			}
			break;
		}
	}

	private boolean handleOk(AccessibilityNodeInfo accessibilityNodeInfo) {
		okTextArray = getApplicationContext().getResources().getStringArray(R.array.dlg_ok);
		boolean clicked = false;
		okButtonIds = new HashSet();
		okButtonIds.add("android:id/button1");
		List<AccessibilityNodeInfo> okNodes = new ArrayList<AccessibilityNodeInfo>();
		Logger.log("SettingAbService", "handleOk: localList" + okNodes.size());

		okTexts = new HashSet();
		for(int i=0;i< okTextArray.length;i++){
			okTexts.add(okTextArray[i]);
		}
		// okNodes starts empty, so the search always runs and keeps only the first OK text that
		// matches any node.
		if (okNodes.size() <= 0) {
			for (Object okText : okTexts) {
				List<AccessibilityNodeInfo> infosByText = accessibilityNodeInfo.findAccessibilityNodeInfosByText((String) okText);
				if (infosByText != null && infosByText.size() > 0) {
					okNodes.addAll(infosByText);
					break;
				}
			}
		}
		if (okNodes.size() > 0) {
			for (AccessibilityNodeInfo node : okNodes) {
				String text = node.getText().toString();
				// Clicks only nodes whose exact text is an OK text and which are clickable and
				// enabled; every found node is recycled.
				if (okTexts.contains(text)) {
					if (node.isClickable() && node.isEnabled()) {
						node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
						clicked = true;
					}
				}
				node.recycle();
			}
		}
		return clicked;
	}

	public void goBack() {
		try {
			// Blocks the event thread for 500 ms before pressing back.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		performGlobalAction(GLOBAL_ACTION_BACK);
	}

	@Override
	protected void onServiceConnected() {
		Logger.log("SettingAbService", "onServiceConnected: ");
		AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
		// TYPES_ALL_MASK sets every bit, subscribing to all event types, limited to the Settings package and
		// throttled to one per 100 ms.
		serviceInfo.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
		serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		serviceInfo.packageNames = new String[]{"com.android.settings"};
		serviceInfo.notificationTimeout = 100L;
		setServiceInfo(serviceInfo);
		super.onServiceConnected();
	}
}
