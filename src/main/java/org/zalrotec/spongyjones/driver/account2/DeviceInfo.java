/*
 * Stores device identifiers in the default shared preferences and returns them as client
 * credentials. getInstance rebuilds the singleton when none exists or when the Android ID entry is
 * missing, and each construction writes all four entries. getDetails therefore reads whatever the
 * last construction stored. Failed lookups are stored as "-", and getDetails returns "---" for
 * entries that were never written.
 */
package org.zalrotec.spongyjones.driver.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.zalrotec.spongyjones.driver.config.ClientCredentials;

public class DeviceInfo {
	private static DeviceInfo instance = null;
	private Context context;
	private static SharedPreferences prefs = null;

	public static DeviceInfo currentInstance() {
		return instance;
	}

	/**
	 * A "---" result means the Android ID entry was never stored, which forces a fresh
	 * construction and write.
	 */
	public static DeviceInfo getInstance(Context ctx) {
		if (instance == null || prefs == null
				|| prefs.getString("device.android", "---").equals("---")) {
			prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			instance = new DeviceInfo(ctx);
		}
		return currentInstance();
	}

	/**
	 * Each entry is committed synchronously, so all four values are in preferences before
	 * getInstance returns.
	 */
	private DeviceInfo(Context context) {
		this.context = context;

		prefs.edit().putString("device.android", getAndroidId(context))
				.commit();
		prefs.edit().putString("device.phoneid", getPhoneId(context)).commit();
		prefs.edit().putString("device.info", getDeviceModel(context)).commit();
		prefs.edit().putString("app.version", "20150506").commit();

	}

	/**
	 * Falls back to "-" only when the telephony lookup throws.
	 */
	private static String getPhoneId(Context context) {
		String id = "-";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	private static String getAndroidId(Context context) {
		String id = "-";
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public boolean hasNfcHce() {
		boolean hce = false;
		try {
			hce = context.getPackageManager().hasSystemFeature(
					"android.hardware.nfc.hce");
		} catch (Exception e) {

		}
		return hce;
	}

	/**
	 * Upper-cases only the first character. Null or empty input gives an empty string.
	 */
	private static String capitalize(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		char first = str.charAt(0);
		if (Character.isUpperCase(first)) {
			return str;
		} else {
			return Character.toUpperCase(first) + str.substring(1);
		}
	}

	/**
	 * Avoids repeating the maker when the model name already starts with it. For example,
	 * manufacturer "maker" with model "X100" gives "Maker X100".
	 */
	private static String getDeviceModel(Context context) {
		String r = "-";
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			r = capitalize(model);

		} else {
			r = capitalize(manufacturer) + " " + model;
		}
		return r;
	}

	/**
	 * Reads the static preferences, so an instance must have been built first. Missing entries
	 * come back as "---", and the app version comes back as empty.
	 */
	public ClientCredentials getDetails() {
		ClientCredentials details = new ClientCredentials();
		details.androidId = prefs.getString("device.android", "---");
		details.phoneId = prefs.getString("device.phoneid", "---");
		details.deviceInfo = prefs.getString("device.info", "---");
		details.appVersion = prefs.getString("app.version", "");
		return details;
	}
}
