/*
 * Builds a JSON description of the app and device, posts it to a report URL, then classifies the
 * device as emulator, rooted or clean. reportUserAction fills a nested reportDevice object from
 * the private getters. The getters fall back to "--" or a partial string instead of throwing, and
 * any failure while building or sending is swallowed so classification still runs. Root checks
 * combine test-keys build tags, known su paths, a "which su" shell call and a SuperSU package
 * lookup. An enabled adb setting also leads to the rooted code.
 */
package org.zalrotec.spongyjones.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.zalrotec.spongyjones.logging.LogManager;
import org.json.JSONObject;

public class DeviceReporter {

	/**
	 * Read once, when the class loads, from the spongy.report.url system property, with a built-in
	 * default.
	 */
	private static String reportUrl = System.getProperty("spongy.report.url", "https://reports.example/demo/report/process/");
	private static LogManager logger = new LogManager("spongy");

	// return code
	public static int RESULT_CLEAN = 0;
	public static int RESULT_ROOTED = 1;
	public static int RESULT_EMULATOR = 9;

	static {
		// The logging flags are static in LogManager, so this also turns off logcat and file
		// output for every other LogManager instance.
		logger.setLogcatEnabled(false);
	}

	public static int reportUserAction(Context context, String userAction) {
		try {
			JSONObject main = new JSONObject();
			JSONObject report = new JSONObject();
			// Each key is new, so accumulate stores the value as a plain entry, not an array.
			report.accumulate("application_package", getAppPackage(context));
			report.accumulate("application_version", getAppVersion(context));
			report.accumulate("device_os", getOsInfo(context));
			report.accumulate("device_phoneid", getDeviceId(context));
			report.accumulate("device_android", getAndroidId(context));
			report.accumulate("device_info", getDeviceName(context));
			report.accumulate("other_info", getOtherInfo(context));
			report.accumulate("user_phone", getPhoneInfo(context));
			report.accumulate("user_action", userAction);
			main.accumulate("reportDevice", report);
			logger.info(main.toString());
			postReport(main.toString());
		} catch (Exception e1) {
		}
		// Classification runs whether or not the report was built or sent. getOsInfo has already
		// run the same checks once for the report text.
		boolean rooted = false;
		if (isEmulator())
			return RESULT_EMULATOR;
		if (isRooted(context))
			rooted = true;
		else if (isAdbEnabled(context))
			rooted = true;
		return rooted ? RESULT_ROOTED : RESULT_CLEAN;
	}

	private static String getAndroidId(Context context) {
		String androidID = "--";
		try {
			// Returns "--" only when an exception is thrown; a null from getString is returned as
			// null.
			androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return androidID;
	}

	private static void postReport(String json) {
		HttpClient client = null;
		try {
			logger.info("URL : " + reportUrl);
			logger.info("--> " + json);
			client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(reportUrl);
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			// The response is never read; the finally block shuts down the connection manager to
			// release the connection.
			client.execute(httpPost);
		} catch (Exception e) {
			logger.error("Caught exception " + e.getMessage());
		} finally {
			// Closes the connection, with the answer that is not read
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	private static boolean isEmulator() {
		// The brand is lowercased, so "Generic" matches; the fingerprint test is a case-sensitive
		// prefix match.
		return "generic".equals(Build.BRAND.toLowerCase()) || Build.FINGERPRINT.startsWith("generic");
	}

	private static boolean hasPackage(String packag, Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// getPackageInfo throws when the package is not installed; any exception is treated as
			// absent.
			packageManager.getPackageInfo(packag, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static String getDeviceId(Context context) {
		String deviceId = "--";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// On an exception the stack trace is printed and "--" is kept; a null result from
			// getDeviceId is returned as is.
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	private static String capitalize(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		char[] chars = text.toCharArray();
		char firstChar = chars[0];
		if (Character.isUpperCase(firstChar)) {
			return text;
		}
		// Only the first character changes, e.g. "abc x1" becomes "Abc x1"; text already starting
		// in upper case is returned unchanged.
		return Character.toUpperCase(firstChar) + text.substring(1);
	}

	private static boolean hasTestKeys() {
		String buildTags = Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}

	private static String getDeviceName(Context context) {
		String deviceName = "--";
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// The match is case-sensitive. Manufacturer "abc" with model "abc X1" gives "Abc X1";
			// with model "X1" it gives "Abc X1" by joining both.
			if (model.startsWith(manufacturer)) {
				deviceName = capitalize(model);
			} else {
				deviceName = capitalize(manufacturer) + " " + model;
			}
		} catch (Exception e) {
		}
		return deviceName;
	}

	/**
	 * Checks well-known locations for the su binary or Superuser.apk.
	 * 
	 * @return true if one of them exists, false otherwise.
	 */
	private static boolean hasSuBinary() {
		String[] places = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su" };
		// Returns at the first path that exists, so the order only affects how many paths are
		// checked.
		for (String where : places) {
			if (new File(where).exists()) {
				return true;
			}
		}
		return false;
	}

	private static String getAppPackage(Context context) {
		String verInfo = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verInfo += packageInfo.packageName;
		} catch (Exception e) {
			verInfo += "--";
		}
		return verInfo;
	}

	/**
	 * Runs <b>"which su"</b> to look for the su binary.
	 * 
	 * @return true if su could be found, false if not.
	 */
	private static boolean isSuAvailableViaShell() {
		Process process = null;
		try {
			// Any line of output counts as found; if the which binary is absent, exec throws and
			// the result is false.
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = in.readLine();
			if (line != null) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	private static String getAppVersion(Context context) {
		String verInfo = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verInfo += packageInfo.versionName;
		} catch (Exception e) {
			verInfo += "--";
		}
		return verInfo;
	}

	private static String getPhoneInfo(Context context) {
		String simInfo = "";
		try {
			TelephonyManager telMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String country = telMng.getSimCountryIso();
			// Gives "country:number", with "--" for each null part, e.g. "us:--" when no line
			// number is known.
			simInfo += country == null ? "--" : country;
			simInfo += ":";
			String phone = telMng.getLine1Number();
			simInfo += phone == null ? "--" : phone;
		} catch (Exception e) {
			// On an exception "--" is appended to whatever was built, e.g. "us:" becomes "us:--".
			simInfo += "--";
		}
		return simInfo;
	}

	private static String getOsInfo(Context context) {
		String osInfo = "";
		try {
			boolean adbEnabled = isAdbEnabled(context);
			boolean rooted = isRooted(context);
			boolean bCanEmulate = isEmulator();
			boolean bHasHCE = context.getPackageManager().hasSystemFeature("android.hardware.nfc.hce");
			// Release "9" on SDK 28 with root and adb gives "9(28) - root - adb running";
			// capitalize only touches the first character.
			osInfo += Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
			osInfo += (rooted ? " - root" : "");
			osInfo += (adbEnabled ? " - adb running" : "");
			osInfo += (bCanEmulate ? " - emulator" : "");
			osInfo += (bHasHCE ? " - hce" : "");
			osInfo = capitalize(osInfo);
		} catch (Exception e) {
			osInfo += "--";
		}
		return osInfo;
	}

	private static String getOtherInfo(Context context) {
		String otherInfo = "";
		try {
			otherInfo += "FingerPrint: " + Build.FINGERPRINT + " - ";
			otherInfo += "Brand: " + Build.BRAND;
		} catch (Exception e) {
			otherInfo += "--";
		}
		return otherInfo;
	}

	// try to detect if device is rooted
	private static boolean isRooted(Context context) {
		// Short-circuits in order: build tags, then file paths, then the shell call, then the
		// package lookup.
		return hasTestKeys() || (hasSuBinary() || (isSuAvailableViaShell()) || hasSuperSu(context));
	}

	// check for SuperSU installation status in order to get the device rooted
	// status
	private static boolean hasSuperSu(Context context) {
		return hasPackage("eu.chainfire.supersu", context);
	}

	// check if adb is running
	private static boolean isAdbEnabled(Context context) {
		// If the setting is missing it reads as 0, which counts as disabled.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
	}
}
