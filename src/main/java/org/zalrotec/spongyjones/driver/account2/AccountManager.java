/*
 * Manages one account's lifecycle on top of the SecureStorage singleton: setup, PIN unlock,
 * session token creation, logout and a full wipe. getInstance must run first, because it
 * initialises the document database, device info and preview cache that later calls rely on. The
 * loggedOut flag is the only state kept here. Other calls go to SecureStorage each time, and
 * several of them turn storage failures into null or false instead of throwing.
 */
package org.zalrotec.spongyjones.driver.account2;

import android.content.Context;

import java.util.HashMap;

import org.zalrotec.spongyjones.driver.documents.store.DocumentDatabaseHelper;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;

public class AccountManager {
	private static AccountManager instance = null;
	private Context context = null;
	private boolean loggedOut;

	/**
	 * The singleton is created on first use. The Context from that first call is the one kept, and
	 * contexts passed later are ignored.
	 */
	public static AccountManager getInstance(Context ctx) {
		if (instance == null) {
			DocumentDatabaseHelper.init(ctx);
			DeviceInfo.getInstance(ctx);
			PreviewCache.init(ctx);
			instance = new AccountManager();
			instance.context = ctx;
		}
		return instance;
	}

	public void setupAccount(String accountUuid, String userUuid,
			String password, String encodedCredential, String pin) {
		SecureStorage secureStorage = SecureStorage.getInstance(context);
		secureStorage.initialiseAccount(accountUuid, userUuid, password,
				encodedCredential, pin);
	}

	/**
	 * Returns true only when the stored check value matches the key decrypted with this PIN. Any
	 * exception during verification counts as a failed unlock and leaves the manager locked.
	 */
	public boolean unlockAccount(String pin) {
		SecureStorage secureStorage = SecureStorage.getInstance(context);
		try {

			loggedOut = !secureStorage.verifyAccount(pin);
			return !loggedOut;
		} catch (Exception e) {
			loggedOut = true;
			return false;
		}
	}

	/**
	 * Clears every preference, every stored document and the preview cache, in that order. A
	 * failure at any step is rethrown as IllegalStateException with its cause.
	 */
	public void wipeData() {
		try {
			SecureStorage secureStorage = SecureStorage.getInstance(context);
			secureStorage.clearPreferences();
			DocumentStore.create().deleteAll();
			PreviewCache.getInstance().clear();
		} catch (Exception e) {
			throw new IllegalStateException("The account data could not be wiped", e);
		}

	}

	/**
	 * Returns null when the token cannot be built, for example after the session has expired.
	 */
	public SessionInfo openSession(HashMap map) {

		SecureStorage secureStorage = SecureStorage.getInstance(context);
		SessionInfo info = null;
		try {
			info = secureStorage.createSessionToken(map);
		} catch (Exception e) {

		}
		return info;
	}

	public void setAccountVersion(String version) {
		try {
			SecureStorage secureStorage = SecureStorage.getInstance(context);
			secureStorage.putShared("account_version", version);

		} catch (Exception e) {
			throw new IllegalStateException("The account version could not be stored", e);
		}
	}

	/**
	 * Marks the manager locked, then drops cached previews and the in-memory session values.
	 */
	public void logout() {
		loggedOut = true;
		PreviewCache.getInstance().clear();
		SecureStorage secureStorage = SecureStorage.getInstance(context);
		secureStorage.clearSessionMap();
	}

	public boolean isSessionValid() {
		SecureStorage secureStorage = SecureStorage.getInstance(context);
		boolean ss = false;
		try {
			ss = secureStorage.checkSession();
		} catch (Throwable e) {
		}
		return ss;
	}

	public String getAccountUuid() {
		SecureStorage secureStorage = SecureStorage.getInstance(context);
		String akey = null;
		try {
			akey = secureStorage.getShared("account_uuid");

		} catch (Exception e) {

		}
		return akey;
	}

	/**
	 * Reflects only the last unlock or logout in this process; before either has run it is false.
	 */
	public boolean isLocked() {
		return loggedOut;
	}

	/**
	 * An account counts as present when the encrypted account_uuid entry can be read back.
	 */
	public boolean hasAccount() {

		return getAccountUuid() != null;
	}
}
