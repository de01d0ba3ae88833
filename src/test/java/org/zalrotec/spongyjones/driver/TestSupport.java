package org.zalrotec.spongyjones.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.account2.DeviceInfo;
import org.zalrotec.spongyjones.driver.account2.SecureStorage;
import org.zalrotec.spongyjones.driver.documents.store.DocumentDatabaseHelper;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;
import org.zalrotec.spongyjones.util.CodecUtils;

/**
 * What the tests share: the stand-in server, a phone with an ANDROID_ID and a
 * fresh app state, and waiting for the app's background tasks.
 */
public class TestSupport {

	public static final String ANDROID_ID = "9774d56d682e549c";

	private static SpongyServerStub server;

	/**
	 * The stand-in server, started once, with its data file loaded again. The
	 * settings point at it anew, as each Robolectric sandbox has a server of its own.
	 */
	public static SpongyServerStub server() throws Exception {
		if (server == null)
			server = new SpongyServerStub(0);
		server.pointSettings();
		server.reset();
		return server;
	}

	/** A phone as the app finds it after installation: no singletons left from a former test. */
	public static void newPhone() {
		DocumentDatabaseHelper database = ReflectionHelpers.getStaticField(DocumentDatabaseHelper.class, "instance");
		if (database != null)
			database.close();
		for (Class<?> type : new Class<?>[] { AccountManager.class, SecureStorage.class, DeviceInfo.class,
				DocumentDatabaseHelper.class, PreviewCache.class })
			ReflectionHelpers.setStaticField(type, "instance", null);
		ReflectionHelpers.setStaticField(DeviceInfo.class, "prefs", null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	public static final String ACCOUNT_UUID = "6f1c2a9e-4b7d-4e21-9a3f-2d8c5b7e1a40";
	public static final String USER_UUID = "b83e0d52-71a4-4c9b-8f26-5e1d9c3a7b64";
	public static final String ACTIVATION_CODE = "A7K2M9Q4";
	public static final String PIN = "2468";

	/** The data file's first account, set up on this phone under PIN as registration leaves it. */
	public static AccountManager registeredAccount() throws Exception {
		AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
		account.setupAccount(ACCOUNT_UUID, USER_UUID, ACTIVATION_CODE, activationKey(), PIN);
		return account;
	}

	/** The activation key that the server's validateAccount hands this phone for the first account. */
	public static String activationKey() throws Exception {
		String kcv = CodecUtils.toHex(MessageDigest.getInstance("SHA-256").digest(ACTIVATION_CODE.getBytes("utf-8")));
		return SpongyApi.validateAccount(ACCOUNT_UUID, kcv, "gcm", "-", ANDROID_ID, "Robolectric");
	}

	/** The documents screen of a registered, logged-in account, once its documents are downloaded and shown. */
	public static ActivityApplication openDocuments() throws Exception {
		ActivityApplication activity = Robolectric.buildActivity(ActivityApplication.class).setup().get();
		View preview = activity.findViewById(R.id.layoutPreview);
		waitFor(() -> preview.getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("condition not reached in time", condition.call());
	}
}
