package app.analytics2;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.server.model.request.NetworkType;

public class SystemEventsService {

	/**
	 * Time of the last BACK key-up, read by onHomePressed.
	 */
	private static final AtomicLong lastKeyPressMillis = new AtomicLong(0);
	public static final AtomicBoolean storageFullReported = new AtomicBoolean(false);

	/**
	 * The state is always sent as "UNKNOWN". Nothing is recorded while no activity is current.
	 */
	public static void onBatteryLevel(int batteryLevel) {
		if (ActivityService.getCurrentActivity() != null) {
			Map<String, String> params = new HashMap<>();
			params.put("level", String.valueOf(batteryLevel));
			params.put("state", "UNKNOWN");
			StreamingService.addEventWithParams("BATTERY_STATUS", params);
		}
	}

	public static void onHomePressed() {
		if (UserXSdk.isScreenEnabled()) {
			// A press counts as home only when more than 1000 ms have passed since the last BACK.
			long current = System.currentTimeMillis();
			long prev = lastKeyPressMillis.get();
			// a back key press just before is not reported as home
			if (((current - prev) > 1000)) {
				Logger2.debugInfo("SystemEventsService", "onHomePressed");
				StreamingService.addEvent("KEY_PRESSED", "key", "HOME");
			}
		}
	}

	public static void stopManualSession() {
		StreamingService.addEvent("MANUAL_SESSION_RECORDING",
				"action", "STOP");
	}

	public static void stopManualVideo() {
		StreamingService.addEvent("MANUAL_VIDEO_RECORDING",
				"action", "STOP");
	}

	public static void startManualSession() {
		StreamingService.addEvent("MANUAL_SESSION_RECORDING",
				"action", "START");
	}

	public static void startManualVideo() {
		StreamingService.addEvent("MANUAL_VIDEO_RECORDING",
				"action", "START");
	}

	public static void onNetworkType(NetworkType networkType) {
		if (ActivityService.getCurrentActivity() != null) {
			StreamingService.addEvent("USERX_NETWORK_TYPE", "value", networkType.getValue());
		}
	}

	/**
	 * Reported at most once while the flag stays true. The flag is set only when an activity is
	 * current, so calls made without one can still report later.
	 */
	public static void onStorageFull() {
		if (SystemEventsService.storageFullReported.get()) {
			return;
		}
		if (ActivityService.getCurrentActivity() != null) {
			SystemEventsService.storageFullReported.set(true);
			StreamingService.addEvent(
					"SKIP_SCREEN_CAPTURE",
					"clause",
					"NOT_ENOUGH_SPACE");
		}
	}

	public static void onScreenshotTaken() {
		Logger2.debugInfo("SystemEventsService", "onScreenShotTaken");
		if (ActivityService.getCurrentActivity() != null) {
			StreamingService.addSimpleEvent("SCREENSHOT_TAKEN");
		}
	}

	/**
	 * Returns whether an event was recorded, which only happens while a stream is active.
	 */
	public static boolean onTrimMemory(int level) {
		if (StreamingService.getActiveStreamCount() > 0) {
			StreamingService.addEvent("ON_TRIM_MEMORY",
					"level", String.valueOf(level));
			return true;
		}
		return false;
	}

	public static void onSystemKey(KeyEvent event) {
		// Only key-up is handled, so each press produces one event rather than two.
		if ( UserXSdk.isScreenEnabled() && event.getAction() ==  KeyEvent.ACTION_UP ) {

			String keyPressed;

			if (UserXSdk.isScreenEnabled() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Logger2.debugInfo("SystemEventsService", "onSystemKeyClicked: KEYCODE_BACK");
				keyPressed = "BACK";
				lastKeyPressMillis.set(System.currentTimeMillis());
			} else if (UserXSdk.isScreenEnabled() && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				Logger2.debugInfo("SystemEventsService", "onSystemKeyClicked: KEYCODE_VOLUME_UP");
				keyPressed = "VOLUME_UP";
			} else if (UserXSdk.isScreenEnabled() && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				Logger2.debugInfo("SystemEventsService", "onSystemKeyClicked: KEYCODE_VOLUME_DOWN");
				keyPressed = "VOLUME_DOWN";
			} else {
				return;
			}

			StreamingService.addEvent("KEY_PRESSED", "key", keyPressed);
		}
	}

}
