/*
 * Stand-in for the Spongy identity server and the device report server, which
 * cannot be had here. It is a small working replacement written from the calls
 * of SpongyApi and DeviceReporter: JSON posted to /idp/ and /report/ on
 * 127.0.0.1, answered from its data file (stubs/server/data.json) and its own
 * state. Built for the tests and the launcher only, never into the app.
 *
 * Run alone: java -cp <test classpath> org.zalrotec.spongyjones.stubs.SpongyServerStub [port]
 */
package org.zalrotec.spongyjones.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpongyServerStub {

	public static final File DATA_FILE = new File("stubs/server/data.json");

	/** The server's state: the data file as loaded, changed by the requests. */
	public JSONObject data;

	/** What the report server received, oldest first. */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();

	public SpongyServerStub(int port) throws Exception {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/idp/", new JsonHandler(false));
		server.createContext("/report/", new JsonHandler(true));
		server.start();
	}

	/** Loads the data file again and forgets the reports. */
	public synchronized void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), "utf-8"));
		reports.clear();
	}

	public String identityUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/idp/";
	}

	public String reportUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/report/";
	}

	/** Points the app's settings spongy.server.url and spongy.report.url at this server. */
	public void pointSettings() {
		System.setProperty("spongy.server.url", identityUrl());
		System.setProperty("spongy.report.url", reportUrl());
	}

	public void stop() {
		server.stop(0);
	}

	class JsonHandler implements HttpHandler {
		final boolean report;

		JsonHandler(boolean report) {
			this.report = report;
		}

		@Override
		public void handle(HttpExchange exchange) {
			try {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
				JSONObject request = new JSONObject(new String(body.toByteArray(), "utf-8"));

				JSONObject answer;
				synchronized (SpongyServerStub.this) {
					answer = report ? reportDevice(request) : answer(request);
				}
				byte[] bytes = answer.toString().getBytes("utf-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					exchange.sendResponseHeaders(500, -1);
				} catch (Exception ignored) {
				}
			}
			exchange.close();
		}
	}

	JSONObject reportDevice(JSONObject request) throws Exception {
		reports.add(request.getJSONObject("reportDevice"));
		return new JSONObject().put("status", 0);
	}

	JSONObject answer(JSONObject request) throws Exception {
		String call = request.keys().next();
		JSONObject params = request.getJSONObject(call);
		if ("checkDevice".equals(call))
			return checkDevice(params);
		if ("registerAccount".equals(call))
			return registerAccount(params);
		if ("validateAccount".equals(call))
			return validateAccount(params);
		if ("checkAccount".equals(call))
			return checkAccount(params);
		if ("refreshDocuments".equals(call))
			return refreshDocuments(params);
		if ("refreshTransactions".equals(call))
			return refreshTransactions(params);
		if ("acquireTransaction".equals(call))
			return acquireTransaction(params);
		if ("validateTransaction".equals(call))
			return closeTransaction(params, 1);
		if ("closeTransaction".equals(call))
			return closeTransaction(params, 2);
		return error("Unknown request " + call);
	}

	private static JSONObject error(String text) throws Exception {
		return new JSONObject().put("status", 1).put("error", text);
	}

	JSONObject checkDevice(JSONObject params) throws Exception {
		long version = Long.parseLong(params.optString("app_version", "0"));
		if (version < Long.parseLong(data.getString("min_app_version")))
			return error("This version of MobiDoc Driver is no longer supported, please update the application.");
		return new JSONObject().put("status", 0);
	}

	private JSONObject findAccount(String accountUuid) throws Exception {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("account_uuid").equals(accountUuid))
				return accounts.getJSONObject(i);
		}
		return null;
	}

	JSONObject registerAccount(JSONObject params) throws Exception {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			boolean byUuid = account.getString("account_uuid").equals(params.optString("account_uuid", null));
			boolean byPhone = account.getString("phone").equals(params.optString("phone", null))
					&& account.getString("code").equals(params.optString("code", null));
			if ((byUuid || byPhone) && !account.optBoolean("revoked")) {
				return new JSONObject().put("status", 0).put("account_uuid", account.getString("account_uuid"))
						.put("user_uuid", account.getString("user_uuid")).put("phone", account.getString("phone"));
			}
		}
		return error("No account matches the request");
	}

	JSONObject validateAccount(JSONObject params) throws Exception {
		JSONObject account = findAccount(params.getString("account_uuid"));
		if (account == null || account.optBoolean("revoked"))
			return error("Unknown account");

		String activationCode = account.getString("activation_code");
		String kcv = hex(MessageDigest.getInstance("SHA-256").digest(activationCode.getBytes("utf-8")));
		if (!kcv.equalsIgnoreCase(params.getString("activation_kcv")))
			return error("The activation code is not valid for this account");

		byte[] key = new byte[32];
		random.nextBytes(key);
		account.put("account_key", hex(key));
		account.put("device", new JSONObject().put("gcm", params.optString("device_gcm"))
				.put("phoneid", params.optString("device_phoneid")).put("android", params.getString("device_android"))
				.put("info", params.optString("device_info")));

		String activationKey = encryptDerived(activationCode, params.getString("device_android"), hex(key)) + checksum(key);
		return new JSONObject().put("status", 0).put("activation_key", activationKey);
	}

	JSONObject checkAccount(JSONObject params) throws Exception {
		JSONObject account = findAccount(params.getString("account_uuid"));
		if (account == null || account.optBoolean("revoked"))
			return new JSONObject().put("status", 1).put("account.delete", true);
		return new JSONObject().put("status", 0).put("account_version", account.getString("account_version"))
				.put("user_documents", account.getJSONArray("documents"));
	}

	JSONObject refreshDocuments(JSONObject params) throws Exception {
		JSONObject account = findAccount(params.getString("account_uuid"));
		if (account == null || account.optBoolean("revoked"))
			return new JSONObject().put("status", 1).put("account.delete", true);

		String documentUuid = params.getString("document_uuid");
		JSONArray owned = account.getJSONArray("documents");
		JSONArray documents = data.getJSONArray("documents");
		for (int i = 0; i < owned.length(); i++) {
			if (!owned.getString(i).equals(documentUuid))
				continue;
			for (int j = 0; j < documents.length(); j++) {
				JSONObject document = documents.getJSONObject(j);
				if (document.getString("doc_uuid").equals(documentUuid)) {
					JSONObject answer = new JSONObject();
					for (String key : new String[] { "doc_uuid", "doc_number", "doc_name", "doc_key", "doc_version", "principal" })
						answer.put(key, document.get(key));
					answer.put("doc_data", documentData(document));
					return new JSONObject().put("status", 0).put("user_documents", new JSONArray().put(answer));
				}
			}
		}
		return error("Unknown document");
	}

	JSONObject refreshTransactions(JSONObject params) throws Exception {
		String accountUuid = params.getString("account_uuid");
		JSONObject account = findAccount(accountUuid);
		if (account == null || account.optBoolean("revoked"))
			return new JSONObject().put("status", 1).put("account.delete", true);

		JSONArray list = new JSONArray();
		JSONArray transactions = data.getJSONArray("transactions");
		for (int i = 0; i < transactions.length(); i++) {
			JSONObject transaction = transactions.getJSONObject(i);
			if (accountUuid.equals(transaction.optString("account_uuid", null))
					&& (params.optBoolean("list_all") || transaction.getInt("tran_status") == 0))
				list.put(withoutAccount(transaction));
		}
		return new JSONObject().put("status", 0).put("user_transactions", list);
	}

	private JSONObject findTransaction(String tranUuid) throws Exception {
		JSONArray transactions = data.getJSONArray("transactions");
		for (int i = 0; i < transactions.length(); i++) {
			if (transactions.getJSONObject(i).getString("tran_uuid").equals(tranUuid))
				return transactions.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject withoutAccount(JSONObject transaction) throws Exception {
		JSONObject copy = new JSONObject(transaction.toString());
		copy.remove("account_uuid");
		return copy;
	}

	JSONObject acquireTransaction(JSONObject params) throws Exception {
		JSONObject transaction = findTransaction(params.getString("tran_uuid"));
		if (transaction == null || findAccount(params.getString("account_uuid")) == null)
			return error("Unknown transaction");
		transaction.put("account_uuid", params.getString("account_uuid"));
		return new JSONObject().put("status", 0).put("user_transaction", withoutAccount(transaction));
	}

	JSONObject closeTransaction(JSONObject params, int status) throws Exception {
		JSONObject transaction = findTransaction(params.getString("tran_uuid"));
		if (transaction == null || !params.getString("account_uuid").equals(transaction.optString("account_uuid", null)))
			return error("Unknown transaction");
		transaction.put("tran_status", status);
		transaction.put("tran_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return new JSONObject().put("status", 0);
	}

	/*
	 * The document's data: the hex of its BER-TLV data groups. A driving
	 * licence ("GRA") carries its card images in DG8 to DG11; an identity
	 * document ("EDOC") carries the holder's portrait in DG2, as an ISO 19794-5
	 * face record inside 7F61, 7F60 and 5F2E.
	 */
	String documentData(JSONObject document) throws Exception {
		StringBuilder hex = new StringBuilder();
		JSONObject images = document.optJSONObject("images");
		String[] tags = { "DG8", "68", "DG9", "69", "DG10", "6A", "DG11", "6B" };
		for (int i = 0; images != null && i < tags.length; i += 2) {
			if (images.has(tags[i]))
				hex.append(tlv(tags[i + 1], hex(image(images.getJSONObject(tags[i])))));
		}
		JSONObject portrait = document.optJSONObject("portrait");
		if (portrait != null) {
			byte[] jpeg = image(portrait);
			String facialBlock = "0001" // one feature point
					+ "01" + "01" + "01" + "000000" + "0000" + "000000" + "000000";
			String featurePoint = "0101" + "0040" + "0050" + "0000";
			String imageInfo = "01" + "00" + String.format("%04X%04X", portrait.getInt("width"), portrait.getInt("height"))
					+ "01" + "02" + "0000" + "0000";
			int blockLength = 20 + 8 + 12 + jpeg.length;
			String face = String.format("%08X", blockLength) + facialBlock + featurePoint + imageInfo + hex(jpeg);
			String record = "46414300" + "30313000" + String.format("%08X", 14 + blockLength) + "0001" + face;
			hex.append(tlv("75", tlv("7F61", tlv("7F60", tlv("5F2E", record)))));
		}
		return hex.toString();
	}

	static String tlv(String tag, String valueHex) {
		int length = valueHex.length() / 2;
		String lengthHex;
		if (length < 0x80)
			lengthHex = String.format("%02X", length);
		else if (length <= 0xFF)
			lengthHex = String.format("81%02X", length);
		else
			lengthHex = String.format("82%04X", length);
		return tag + lengthHex + valueHex;
	}

	/** A blank JPEG picture of the given size and colour. */
	static byte[] image(JSONObject spec) throws Exception {
		BufferedImage picture = new BufferedImage(spec.getInt("width"), spec.getInt("height"), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = picture.createGraphics();
		graphics.setColor(Color.decode(spec.getString("color")));
		graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", out);
		return out.toByteArray();
	}

	/*
	 * The account key as the app's SecureStorage.initialiseAccount reads it:
	 * AES-CBC (zero IV, 0x80 then zero padding) under SHA-256 of the activation
	 * code, the device's ANDROID_ID and 00000002; then the first three bytes of
	 * the key's check value (zero blocks encrypted under the key).
	 */
	static String encryptDerived(String passphrase, String salt, String dataHex) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(passphrase.getBytes("utf-8"));
		digest.update(salt.getBytes("utf-8"));
		digest.update(new byte[] { 0, 0, 0, 2 });
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"), new IvParameterSpec(new byte[16]));
		return hex(cipher.doFinal(unhex(pad(dataHex))));
	}

	static String checksum(byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return hex(cipher.doFinal(unhex(pad("00000000000000000000000000000000")))).substring(0, 6);
	}

	private static String pad(String hex) {
		hex = hex + "80";
		while (hex.length() % 32 != 0)
			hex = hex + "00";
		return hex;
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02X", b & 0xFF));
		return text.toString();
	}

	static byte[] unhex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public static void main(String[] args) throws Exception {
		SpongyServerStub stub = new SpongyServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Identity server: " + stub.identityUrl());
		System.out.println("Report server:   " + stub.reportUrl());
	}
}
