package com.calmenix.supercooler.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.locker.SmartLockerActivity;
import com.calmenix.supercooler.share.ShortcutActivity;
import com.calmenix.supercooler.ui.BatteryActivity;
import com.calmenix.supercooler.ui.CleanActivity;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.TemperatureUtils;
import com.calmenix.supercooler.utils.temperature.TemperatureReader;
import com.calmenix.supercooler.utils.daemon.DaemonService;
import com.calmenix.supercooler.utils.daemon.JobService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ControlService extends Service {
	private static ControlService instance;

	/**
	 * Starts the service only while no instance exists in this process; onCreate sets instance and
	 * nothing here clears it, so later calls do nothing.
	 */
	public static void start(Context context) {
		if (instance == null) {
			context.startService(new Intent(context, ControlService.class));
		}
	}

	public class ControlBinder extends Binder {

	}

	AlarmManager alarmManager;
	private ArrayList<Object> items;
	private int batteryTemp;
	private float temperature;
	private boolean charging;
	private SharedPrefs prefs;
	private ControlBinder binder = new ControlBinder();
	private TemperatureReader temperatureReader;
	private Context appContext;
	private BatteryReceiver batteryReceiver;
	private boolean autoStartEnabled;
	private static String TAG = "ControlService";
	private Random random = new Random();
	private static long lastCheckTime = 0;
	private FirebaseRemoteConfig remoteConfig;
	private PendingIntent alarmIntent;

	/**
	 * Handles battery-changed and screen-off broadcasts; registered in registerBatteryReceiver.
	 */
	public class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case Intent.ACTION_BATTERY_CHANGED:

					Bundle bundle = intent.getExtras();
					// EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division
					// keeps whole degrees, e.g. 365 becomes 36.
					batteryTemp = ((int) bundle.get(BatteryManager.EXTRA_TEMPERATURE) / 10);
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					// A full battery counts as charging as well.
					charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
					// The flag works as a one-shot latch: cleared on the first charging broadcast
					// so the notification chance is taken once per plug-in, and set back to true
					// by any non-charging broadcast below.
					autoStartEnabled = prefs.getBoolean("BATTERY_CHARGING_AUTO_START_KEY", true);
					if (autoStartEnabled && charging) {
						prefs.putBoolean("BATTERY_CHARGING_AUTO_START_KEY", false);
						// nextInt(5) yields 0 to 4 and only 0 passes, so roughly one plug-in in
						// five shows the notification.
						if (random.nextInt(5) < 1) {
							showBatteryNotification();
							AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
							logger.logEvent("notification_battery_onclick");
						}
					}
					if (!charging) {
						SharedPrefs.getInstance(ControlService.this).putBoolean("BATTERY_CHARGING_AUTO_START_KEY", true);
					}
					break;
				case Intent.ACTION_SCREEN_OFF:
					saveBatteryStats();
					long installTime = prefs.getLong("installation_time");
					// Stats are saved on every screen-off. The locker and shortcut need more than
					// 12 hours (43,200,000 ms) since "installation_time" and "open_lock" true,
					// which defaults to true until a config fetch writes it.
					if (System.currentTimeMillis() - installTime > 1000 * 60 * 60 * 12 && prefs.getBoolean("open_lock", true)) {
						SmartLockerActivity.launch(ControlService.this);
						createShortcut();
					}
					break;
			}

		}
	}

	/**
	 * Fired by the repeating alarm. It blends the sensor reading with the battery temperature,
	 * checks the reminder, then refreshes remote config.
	 */
	BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				double readings = temperatureReader.readTemperature();
				if (!SharedPrefs.getInstance(appContext).getBoolean("temperature_exception", false)) {
					// Weighted 30/70, e.g. a reading of 40 and a battery at 35 give 12 + 24.5 =
					// 36.5.
					temperature = (float) ((readings * 0.3) + (batteryTemp * 0.7));
				} else {
					temperature = batteryTemp + random.nextInt(1);
				}
				// Rounds to one decimal, e.g. 36.47 becomes 36.5.
				temperature = Math.round(temperature * 10.0f) / 10.0f;
				remindIfHot();
			} catch (Exception e) {
				// A failure while reading or reminding is only reported; the config fetch below
				// still runs.
				FirebaseCrash.report(new Exception("ControlService bug 253 line "));
			}
			fetchRemoteConfigNoCache();
		}
	};

	/**
	 * The receiver is registered before the alarm is armed, because the first alarm is due
	 * immediately and fires again every 30 minutes. The fixed request code and FLAG_UPDATE_CURRENT
	 * return the same PendingIntent that onDestroy cancels.
	 */
	private void startAlarm() {
		IntentFilter intentFilter = new IntentFilter("com.calmenix.supercooler.Control");
		registerReceiver(controlReceiver, intentFilter);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(SystemClock.elapsedRealtime());
		calendar.add(Calendar.MINUTE, 1);
		alarmIntent = PendingIntent.getBroadcast(this, 1,
				new Intent("com.calmenix.supercooler.Control"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
	}

	/**
	 * Fetch with a one-hour cache; developer mode is switched off just above, so cacheExpiration
	 * stays 3600.
	 */
	private void fetchRemoteConfig() {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		remoteConfig.setConfigSettings(configSettings);

		long cacheExpiration = 3600; // 1 hour in seconds.
		// If in developer mode cacheExpiration is set to 0 so each fetch will retrieve values from
		// the server.
		if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}

		remoteConfig.fetch(cacheExpiration)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						// Only a successful fetch is activated. On failure the listener still
						// reads "version" from the values already active, or the default, and
						// rewrites "open_lock".
						if (task.isSuccessful()) {
							remoteConfig.activateFetched();
						}
						Long remoteVersion = remoteConfig.getLong("version");
						Logger.log(TAG, "jieshou: version" + remoteVersion + "currentVersionCode1");
						// "open_lock" is true only when the remote "version" is greater than 1.
						if (1 < remoteVersion) {
							prefs.putBoolean("open_lock", true);
						} else {
							prefs.putBoolean("open_lock", false);
						}
					}
				});
	}

	/**
	 * Same as fetchRemoteConfig but with no cache, so every alarm tick asks the server. Relies on
	 * remoteConfig, which onCreate assigns before startAlarm.
	 */
	private void fetchRemoteConfigNoCache() {

		remoteConfig.fetch(0)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							remoteConfig.activateFetched();
						}
						Long remoteVersion = remoteConfig.getLong("version");
						Logger.log(TAG, "jieshou: version" + remoteVersion + "currentVersionCode1");
						if (1 < remoteVersion) {
							prefs.putBoolean("open_lock", true);
						} else {
							prefs.putBoolean("open_lock", false);
						}
					}
				});

	}

	/**
	 * Runs at most once an hour (3,600,000 ms). lastCheckTime is static and onCreate sets it to
	 * now, so the first check comes at least an hour after the service starts.
	 */
	private void remindIfHot() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastCheckTime > 1000 * 60 * 60) {
			lastCheckTime = currentTimeMillis;
			// Above 38 degrees the notification can repeat at every hourly check, gated only by
			// "temperature_remind".
			if (temperature > 38.0f) {
				if (prefs.getBoolean("temperature_remind", true)) {
					showTemperatureNotification();
				}
			} else {
				try {
					final PackageManager packageManager = getPackageManager();
					long lastTime = prefs.getLong("last_time", 0);
					// On the first pass last_time is seeded with the install time and no
					// notification is shown.
					if (lastTime == 0) {
						PackageInfo packageInfo = null;
						try {
							packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						long firstInstallTime = packageInfo.firstInstallTime;
						prefs.putLong("last_time", firstInstallTime);
					} else if (currentTimeMillis - lastTime > 1000 * 60 * 60 * 12 && temperature > 34.0f) {
						showTemperatureNotification();
						prefs.putLong("last_time", currentTimeMillis);
					}
				} catch (Exception e) {
					FirebaseCrash.report(new Exception("ControlService bug 248 line "));
				}
			}
		}
	}

	/**
	 * Uses id 4 under the same tag as the temperature notification (id 3), so each replaces only
	 * its own earlier copy.
	 */
	private void showBatteryNotification() {
		try {

			Intent batteryIntent = new Intent(appContext, BatteryActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(appContext, 1, batteryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.battery_notification);
			Notification notification = new NotificationCompat.Builder(appContext)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.low_battery_notification_icon)
					.setTicker(Html.fromHtml(appContext.getString(R.string.cpu_guard_notifi_title)))
					.setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContent(remoteViews)
					.build();
			NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify("FrontLPNotification", 4, notification);
		} catch (Exception ignored) {

		}
	}

	private void showTemperatureNotification() {
		try {

			Intent intent = new Intent(appContext, CleanActivity.class);
			intent.putExtra("temperature", temperature);
			intent.putExtra("notification", true);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent so the temperature extra is
			// current.
			PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.front_lp_notification);
			Notification notification = new NotificationCompat.Builder(appContext)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ds_ic_notify_scene_cpucool)
					.setTicker(Html.fromHtml(appContext.getString(R.string.cpu_guard_notifi_title)))
					.setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContent(remoteViews)
					.build();
			NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify("FrontLPNotification", 3, notification);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Requests a launcher shortcut once per versionCode. "version_key" is stored only after the
	 * broadcast is sent, so another request happens only after an upgrade. Any failure is
	 * swallowed.
	 */
	private void createShortcut() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersion = packageInfo.versionCode;

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int lastVersion = sp.getInt("version_key", 0);
			if (currentVersion > lastVersion) {
				Logger.log(TAG, "onCreate: currentVersion" + currentVersion);
				Intent installShortcutIntent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 不允许重复创建
				String name = getResources().getString(R.string.shortcut_name);
				Intent launchIntent = new Intent(appContext, ShortcutActivity.class);
				installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				installShortcutIntent.putExtra("duplicate", false);

				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
						.fromContext(appContext, R.mipmap.ic_shortcut);
				installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						iconRes);
				launchIntent.putExtra("shortcut", "shortcut1");
				installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						launchIntent);

				this.sendBroadcast(installShortcutIntent);
				sp.edit().putInt("version_key", currentVersion).commit();
			}
		} catch (Exception ignored) {

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so start stops issuing further starts.
		instance = this;
		// Failures of the keep-alive helpers are swallowed so the rest of onCreate still runs.
		try {
			DaemonService.start(this);
		} catch (Exception e) {
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				JobService.schedule(this);
			} else {
				com.c.a.b_2.a(this, ControlService.class, 120);
			}
		} catch (Exception e) {
		}
		// appContext and prefs must be set before the receivers are registered, since
		// BatteryReceiver reads prefs.
		this.appContext = getApplicationContext();
		prefs = SharedPrefs.getInstance(appContext);
		registerBatteryReceiver();
		if (temperatureReader == null) {
			temperatureReader = new TemperatureReader(this);
		}

		lastCheckTime = System.currentTimeMillis();

		items = new ArrayList<Object>();
		// Must precede startAlarm: the alarm is due at once, and its handler uses remoteConfig.
		fetchRemoteConfig();
		startAlarm();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(controlReceiver);
		unregisterReceiver(batteryReceiver);
		alarmManager.cancel(alarmIntent);
	}

	/**
	 * If registration fails it is ignored; batteryTemp then stays 0 and charging false.
	 */
	public void registerBatteryReceiver() {
		try {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);


			batteryReceiver = new BatteryReceiver();
			registerReceiver(batteryReceiver, intentFilter);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Runs on a new thread each time. The CPU usage fraction is stored as a percent, e.g. 0.42
	 * becomes 42, and the temperature is stored as an int.
	 */
	public void saveBatteryStats() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (temperatureReader == null) {
					temperatureReader = new TemperatureReader(appContext);
				}
				double readings = temperatureReader.readTemperature();
				float temp;
				if (!SharedPrefs.getInstance(appContext).getBoolean("temperature_exception", false)) {
					temp = (float) ((readings * 0.3) + (batteryTemp * 0.7));
				} else {
					temp = batteryTemp + random.nextInt(2);
				}
				temp = Math.round(temp * 10.0f) / 10;
				float cpuUsage = TemperatureUtils.getCpuUsage();
				int cpuPercent = (int) (cpuUsage * 100);
				SharedPrefs.getInstance(ControlService.this).putInt("BATTERY_CUP_PERCENT_KEY", cpuPercent);
				SharedPrefs.getInstance(ControlService.this).putInt("BATTERY_TEMPERATURE_KEY", (int) temp);

			}
		}).start();
	}
}
