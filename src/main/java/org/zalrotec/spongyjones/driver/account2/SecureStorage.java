/*
 * Keeps account data encrypted in shared preferences and session data in an in-memory map, under
 * three scopes that each use their own key pair. In each pair, one key encrypts the entry name, so
 * stored names are ciphertext, and the other key encrypts the value. SHARED keys are derived at
 * construction from the Android ID alone, ACCOUNT keys are derived from the PIN, and SESSION keys
 * exist only after a PIN passes verifyAccount. So initialiseAccount or verifyAccount must succeed
 * before ACCOUNT or SESSION entries can be used. createSessionToken signs a JWT with the
 * session-derived key while the stored timeout has not passed.
 */
package org.zalrotec.spongyjones.driver.account2;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.zalrotec.spongyjones.logging.LogManager;
import org.zalrotec.spongyjones.util.CodecUtils;

public class SecureStorage {
	private Context context = null;
	private SharedPreferences prefs = null;
	/**
	 * Set to true by a successful verifyAccount. checkSession additionally requires the stored
	 * timeout to lie in the future.
	 */
	private boolean sessionValid = false;

	private String sharedKey = null;
	private String sharedKeySalt = null;
	private String accountKey = null;
	private String accountKeySalt = null;
	private String sessionKey = null;
	private String sessionKeySalt = null;
	/**
	 * Holds SESSION-scope entries as encrypted name to encrypted value. These entries are never
	 * written to preferences, so they exist only in this instance.
	 */
	private HashMap sessionMap = null;

	/**
	 * zeroKey is 32 hex characters, i.e. 16 bytes, matching the AES block size required for a CBC
	 * IV. It is used as the IV in every CBC call and as the plaintext in checksum.
	 */
	private static String zeroBlock = "0000000000000000";
	private static String zeroKey = zeroBlock + zeroBlock;

	/**
	 * Fixed plaintexts that are encrypted under a scope's passphrase: A produces the scope's name
	 * key and B its value key.
	 */
	private static String keyMaterialA = "CED59FC6CAACDDB14A80B444BF3F5438";
	private static String keyMaterialB = "934AB69756272D46CA137CDC87F95441";

	private static SecureStorage instance = null;
	private static LogManager logger = new LogManager("spongy");
	private static Random random = new Random();

	/**
	 * clearSessionMap resets instance, so the next call here builds a new object and derives the
	 * shared keys again.
	 */
	public static SecureStorage getInstance(Context context) {

		if (instance == null) {

			instance = new SecureStorage(context);

		}
		return instance;
	}

	/**
	 * prefs is assigned after the shared keys, so a failed derivation leaves it unset as well.
	 */
	private SecureStorage(Context ctx) {
		this.context = ctx;
		this.sessionMap = new HashMap();
		try {

			sharedKey = aesEncryptDerived("0000000001", getAndroidId(),
					keyMaterialA);
			sharedKeySalt = aesEncryptDerived("0000000001", getAndroidId(),
					keyMaterialB);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

		} catch (Exception e) {

		}
	}

	/**
	 * The cipher uses NoPadding, so padHex must bring the input to whole 16-byte blocks. Key, IV
	 * and result are all hex strings.
	 */
	private static String aesCbcEncrypt(String key, String iv, String data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(CodecUtils.fromHex(key), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				CodecUtils.fromHex(iv)));
		byte[] encrypted = cipher.doFinal(CodecUtils.fromHex(padHex(data)));
		return CodecUtils.toHex(encrypted);

	}

	/**
	 * Reverses aesCbcEncrypt. The input must be whole blocks, and the padding marker is removed
	 * afterwards by unpadHex.
	 */
	private static String aesCbcDecrypt(String key, String iv, String secret)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(CodecUtils.fromHex(key), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
				CodecUtils.fromHex(iv)));
		byte[] decrypted = cipher.doFinal(CodecUtils.fromHex(secret));
		return unpadHex(CodecUtils.toHex(decrypted));
	}

	/**
	 * ECB takes no IV; only checksum calls this.
	 */
	private static String aesEcbEncrypt(String key, String data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(CodecUtils.fromHex(key), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(CodecUtils.fromHex(padHex(data)));
		return CodecUtils.toHex(encrypted);

	}

	/**
	 * Hashes the bytes the hex string encodes, not its characters, and returns 64 hex characters.
	 */
	private static String sha256Hex(String data) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(CodecUtils.fromHex(data));
		return CodecUtils.toHex(digest.digest());
	}

	/**
	 * The key is SHA-256 of hex(passphrase), hex(salt) and the counter 00000002, which gives a
	 * 32-byte AES key. For example, passphrase "1" with salt "ab" hashes the bytes of "31" +
	 * "6162" + "00000002". Because the IV is fixed, the same inputs always give the same
	 * ciphertext.
	 */
	private static String aesEncryptDerived(String passphrase, String salt,
			String data) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String derivedKeyA = sha256Hex(CodecUtils.toHex(passphrase
				.getBytes("utf-8")) + CodecUtils.toHex(salt.getBytes("utf-8")) + "00000002").substring(0, 64);

		return aesCbcEncrypt(derivedKeyA, zeroKey, data);
	}

	/**
	 * Must derive the key exactly as aesEncryptDerived does. A wrong passphrase yields garbage
	 * plaintext rather than an error, which is why callers compare a checksum afterwards.
	 */
	private static String aesDecryptDerived(String passphrase, String salt,
			String cipherText) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String derivedKeyA = sha256Hex(CodecUtils.toHex(passphrase
				.getBytes("utf-8")) + CodecUtils.toHex(salt.getBytes("utf-8")) + "00000002").substring(0, 64);

		return aesCbcDecrypt(derivedKeyA, zeroKey, cipherText);
	}

	/**
	 * Hashes the salt text with counter 00000001, then encrypts the 32-byte hash under
	 * encryptedKey, used as a hex AES key. Padding turns the 64 hex characters into 66 and then
	 * 96, i.e. three blocks, so the result is cut back to the first 64 hex characters (32 bytes).
	 */
	private static String deriveKey(String salt, String encryptedKey)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String nonce = "00000001";
		String derivedHashA = sha256Hex(CodecUtils.toHex(salt.getBytes("utf-8"))
				+ nonce).substring(0, 64);

		return aesCbcEncrypt(encryptedKey, zeroKey, derivedHashA).substring(0,
				64);
	}

	/**
	 * Returns the first 6 hex characters (3 bytes) of the fixed block encrypted under rawKey.
	 * Callers compare it case-insensitively.
	 */
	private static String checksum(String rawKey) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return aesEcbEncrypt(rawKey, zeroKey).substring(0, 6);
	}

	// Appends an 0x80 marker and zero bytes up to a full 16-byte block.
	private static String padHex(String data) {
		// The marker is always added, so input that is already 32 hex characters grows to 64. For
		// example, "abcd" becomes "abcd80", then 13 "00" pairs bring it to 32 characters.
		data = data + "80";

		while (data.length() % 32 != 0) {
			data = data + "00";
		}
		return data;
	}

	// Strips trailing zero bytes and the 0x80 marker added by padHex.
	private static String unpadHex(String data) {
		if (data == null)
			return null;

		// The length guards keep at least one byte, so a block of only zeros comes back as "00".
		// Only one marker is stripped, so data that itself ends in 80 survives.
		while (data.endsWith("00") && data.length() > 2) {
			data = data.substring(0, data.length() - 2);
		}
		if (data.endsWith("80") && data.length() > 2) {
			data = data.substring(0, data.length() - 2);
		}
		return data;
	}

	/**
	 * Used as the salt in every key derivation. A different Android ID yields different keys, and
	 * the existing entries can no longer be found.
	 */
	private String getAndroidId() {
		String id = "-";
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * encodedCredential is hex ciphertext with a 6-character check value appended. The key is
	 * decrypted with the password and accepted only if its checksum matches. It is then
	 * re-encrypted under the PIN and stored with the check value and both UUIDs. Finally
	 * verifyAccount runs, so a session starts at once.
	 */
	public void initialiseAccount(String accountUuid, String userUuid,
			String password, String encodedCredential, String pin) {
		try {
			String cs = encodedCredential.substring(encodedCredential.length()
					- 6);
			encodedCredential = encodedCredential.substring(0,
					encodedCredential.length() - 6);
			String dk = aesDecryptDerived(password, getAndroidId(),
					encodedCredential);

			if (!cs.equalsIgnoreCase(checksum(dk))) {
				throw new Exception("Error initialising Security Manager");
			}

			// The ACCOUNT keys must be derived before the ACCOUNT writes below, since writeValue
			// encrypts names and values with them.
			accountKey = aesEncryptDerived(pin + "000002", getAndroidId(),
					keyMaterialA);
			accountKeySalt = aesEncryptDerived(pin + "000002",
					getAndroidId(), keyMaterialB);

			String encryptedKey = aesEncryptDerived(pin, getAndroidId(), dk);
			writeValue(StorageScope.SHARED, "account_uuid", accountUuid);
			writeValue(StorageScope.SHARED, "user_uuid", userUuid);
			writeValue(StorageScope.ACCOUNT, "account_kcv", cs);
			writeValue(StorageScope.ACCOUNT, "account_key", encryptedKey);
			verifyAccount(pin);

		} catch (Throwable e) {
			// Checked exceptions pass through unchanged, even though the method declares none.
			throw sneakyThrow(e);
		}
	}

	public boolean verifyAccount(String pin)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		boolean valid = true;

		// The PIN suffix 000002 derives the ACCOUNT keys and 000003 derives the SESSION keys, so
		// the same PIN keys each scope differently.
		accountKey = aesEncryptDerived(pin + "000002", getAndroidId(),
				keyMaterialA);
		accountKeySalt = aesEncryptDerived(pin + "000002",
				getAndroidId(), keyMaterialB);
		// With a wrong PIN the derived ACCOUNT name key differs, so these lookups miss and cs is
		// null.
		String cs = readValue(StorageScope.ACCOUNT, "account_kcv");
		String encryptedKey = readValue(StorageScope.ACCOUNT, "account_key");
		String dk = aesDecryptDerived(pin, getAndroidId(), encryptedKey);
		if (cs == null || !cs.equalsIgnoreCase(checksum(dk))) {
			valid = false;

		} else {
			sessionKey = aesEncryptDerived(pin + "000003", getAndroidId(),
					keyMaterialA);
			sessionKeySalt = aesEncryptDerived(pin + "000003",
					getAndroidId(), keyMaterialB);
			long now = System.currentTimeMillis();
			// kseed counts 20-minute windows (1,200,000 ms) since the epoch; for example, now =
			// 3,600,000 gives kseed 3. The stored session key is derived from that number and the
			// account key, and the timeout is set 600,000 ms ahead.
			long kseed = now / (1200000L);
			String sessionKey = deriveKey(kseed + "", dk);

			writeValue(StorageScope.SESSION, "session_key", sessionKey);
			writeValue(StorageScope.SESSION, "session_kseed", kseed + "");
			writeValue(StorageScope.SESSION, "session_timeout",
					System.currentTimeMillis() + (1200000L / 2)
							+ "");
			sessionValid = true;
		}
		return valid;
	}

	/**
	 * Finds an entry by encrypting its name under the scope's name key, then decrypts the stored
	 * value with the value key and decodes it as UTF-8. Returns null when no entry exists. Any
	 * scope other than SHARED or ACCOUNT reads from the session map.
	 */
	private String readValue(StorageScope scope, String key)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (scope == StorageScope.SHARED) {
			String rkey = aesCbcEncrypt(sharedKey, zeroKey,
					CodecUtils.toHex(key.getBytes("utf-8")));
			String rvalue = prefs.getString(rkey, null);
			if (rvalue != null) {
				byte[] sarray = CodecUtils.fromHex(aesCbcDecrypt(sharedKeySalt,
						zeroKey, rvalue));
				return new String(sarray, "utf-8");
			} else {
				return null;
			}
		} else if (scope == StorageScope.ACCOUNT) {
			String rkey = aesCbcEncrypt(accountKey, zeroKey,
					CodecUtils.toHex(key.getBytes("utf-8")));
			String rvalue = prefs.getString(rkey, null);
			if (rvalue != null) {
				return new String(CodecUtils.fromHex(aesCbcDecrypt(accountKeySalt,
						zeroKey, rvalue)), "utf-8");
			} else {
				return null;
			}
		} else {
			String rkey = aesCbcEncrypt(sessionKey, zeroKey,
					CodecUtils.toHex(key.getBytes("utf-8")));
			String rvalue = (String) sessionMap.get(rkey);
			if (rvalue != null) {
				return new String(CodecUtils.fromHex(aesCbcDecrypt(sessionKeySalt,
						zeroKey, rvalue)), "utf-8");
			} else {
				return null;
			}
		}
	}

	/**
	 * Mirrors readValue. Because the IV is fixed, a name always encrypts the same way, so writing
	 * it again replaces the earlier value. Preference writes commit synchronously, while session
	 * writes touch only the map.
	 */
	private void writeValue(StorageScope scope, String key, String value)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		if (scope == StorageScope.SHARED) {
			String rkey = aesCbcEncrypt(sharedKey, zeroKey,
					CodecUtils.toHex(key.getBytes("utf-8")));
			String rvalue = aesCbcEncrypt(sharedKeySalt, zeroKey,
					CodecUtils.toHex(value.getBytes("utf-8")));
			prefs.edit().putString(rkey, rvalue).commit();
		} else if (scope == StorageScope.ACCOUNT) {
			String rkey = aesCbcEncrypt(accountKey, zeroKey,
					CodecUtils.toHex(key.getBytes("utf-8")));
			String rvalue = aesCbcEncrypt(accountKeySalt, zeroKey,
					CodecUtils.toHex(value.getBytes("utf-8")));
			prefs.edit().putString(rkey, rvalue).commit();
		} else {
			String rkey = aesCbcEncrypt(sessionKey, zeroKey,
					CodecUtils.toHex(key.getBytes("utf-8")));
			String rvalue = aesCbcEncrypt(sessionKeySalt, zeroKey,
					CodecUtils.toHex(value.getBytes("utf-8")));
			sessionMap.put(rkey, rvalue);
		}
	}

	/**
	 * A missing timeout makes Long.parseLong fail, and that path also clears the session map and
	 * reports the session as invalid.
	 */
	public boolean checkSession() {
		boolean valid = false;
		try {
			long now = System.currentTimeMillis();
			long timeout = Long.parseLong(readValue(StorageScope.SESSION,
					"session_timeout")) - now;
			if (timeout <= 0) {
				clearSessionMap();
				valid = false;
			} else {
				valid = sessionValid;
			}

		} catch (Exception e) {
			clearSessionMap();
			valid = false;
		}

		return valid;
	}

	/**
	 * Removes every entry in the default preferences with a single commit, including the device
	 * entries that DeviceInfo writes there.
	 */
	public void clearPreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		Map<String, ?> all = prefs.getAll();
		for (Map.Entry<String, ?> e : all.entrySet()) {
			editor.remove(e.getKey());
		}
		editor.commit();
	}

	/**
	 * Map keys and values must be Strings, because both are cast for the debug line. Issuer,
	 * issued-at, subject and kseed are set after the map's entries. The token is signed with HS256
	 * using the bytes of the stored session key.
	 */
	public SessionInfo createSessionToken(HashMap map) {
		try {
			if (!checkSession()) {
				throw new Exception("Session Timeout");
			}
			String sessionKey = readValue(StorageScope.SESSION, "session_key");
			SecretKeySpec key = new SecretKeySpec(CodecUtils.fromHex(sessionKey), "AES");
			JwtBuilder builder = Jwts.builder();
			for (Iterator i = map.entrySet().iterator(); i
					.hasNext();) {
				Map.Entry pairs = (Map.Entry) i
						.next();
				logger.debug((String) pairs.getKey() + "/" + (String) pairs.getValue());
				builder.claim((String) pairs.getKey(), pairs.getValue());
			}

			builder.setIssuer(this.readValue(StorageScope.SHARED, "account_uuid"));
			builder.setIssuedAt(new Date(System.currentTimeMillis()));
			String seed = this.readValue(StorageScope.SESSION, "session_kseed");

			builder.setSubject(this.readValue(StorageScope.SHARED, "user_uuid"));
			builder.claim("kseed", seed);
			String token = builder.signWith(SignatureAlgorithm.HS256, key).compact();
			SessionInfo info = new SessionInfo();
			info.token = token;
			info.userUuid = getShared("user_uuid");
			info.accountVersion = getShared("account_version");
			return info;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Also drops the singleton, so the next getInstance starts without session keys and with
	 * sessionValid false until verifyAccount runs again.
	 */
	public void clearSessionMap() {
		if (sessionMap != null) {

			sessionMap.clear();
		}
		instance = null;
	}

	/**
	 * Shared entries are keyed from the Android ID alone, so they can be read without a PIN.
	 */
	public String getShared(String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return readValue(StorageScope.SHARED, key);

	}

	public void putShared(String key, String value)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		writeValue(StorageScope.SHARED, key, value);

	}

	// Rethrows the original throwable unchanged, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets any Throwable be thrown without a declaration, and the
		// RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
