/*
 * Talks to the backend: each public call builds a JSON request with one top-level key naming the
 * operation and an object of parameters, posts it through sendRequest, and reads the JSON reply
 * into a return value. sendRequest rethrows any exception unchecked through sneakyThrow, so
 * callers may see exceptions that no throws clause names. Six of the nine public calls also check
 * the reply for an account.delete key and then wipe local data through AccountManager. Missing
 * reply fields mostly yield empty strings, zero or null rather than errors.
 */
package org.zalrotec.spongyjones.driver.remote;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.config.ClientCredentials;
import org.zalrotec.spongyjones.driver.config.NetworkConfig;
import org.zalrotec.spongyjones.driver.documents.store.Document;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;
import org.zalrotec.spongyjones.logging.LogManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client side connection API for the Spongy interface.
 */

public class SpongyApi {

    private static LogManager log = new LogManager("spongy");

    /**
     * Read once, when the class loads, from a system property, with a built-in default address.
     */
    private static String serverUrl = System.getProperty("spongy.server.url", "https://idp.example/demo/idp/process/");

    /**
     * Returns the reply's activation_key, or an empty string if it is absent.
     */
    public static String validateAccount(
            String accountUuid,
            String activationKcv,
            String deviceGcm,
            String devicePhoneId,
            String deviceAndroid,
            String deviceInfo) {

        try {

            JSONObject request, o;

            request = new JSONObject();
            o = new JSONObject();
            o.accumulate("account_uuid", accountUuid);
            o.accumulate("activation_kcv", activationKcv);
            o.accumulate("device_gcm", deviceGcm);
            o.accumulate("device_phoneid", devicePhoneId);
            o.accumulate("device_android", deviceAndroid);
            o.accumulate("device_info", deviceInfo);
            // Request shape: {"validateAccount":{"account_uuid":…, "activation_kcv":…, …}}; every
            // other call follows the same pattern under its own key.
            request.accumulate("validateAccount", o);

            String jsondata = sendRequest(request.toString());
            JSONObject j = new JSONObject(jsondata);
            // optString gives an empty string for a missing status, which also fails the
            // comparison with 0 and becomes an exception carrying the reply's error text.
            if (!"0".equalsIgnoreCase(j.optString("status"))) {
                throw new Exception(j.optString("error"));
            }

            return j.optString("activation_key");

        } catch (Throwable error) {
            // Every Throwable, including the status exception above, leaves unchecked and
            // unwrapped.
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns a raw list of Transaction objects, or null when the reply has no user_transactions
     * key. An array has every element parsed, a single object becomes one transaction, and any
     * other value gives an empty list.
     */
    public static ArrayList refreshTransactions(String accountUuid, boolean listAll) throws JSONException {

        ArrayList arrayList = null;
        JSONObject request, o;

        request = new JSONObject();
        o = new JSONObject();
        o.accumulate("account_uuid", accountUuid);
        if (listAll) {
            // list_all is sent only when true; otherwise the key is absent.
            o.accumulate("list_all", true);
        }
        request.accumulate("refreshTransactions", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);

        // Check for account deletion
        if (j.has("account.delete")) {
            // The wipe runs before the list is parsed, and the list is still returned.
            AccountManager.getInstance(null).wipeData();
        }

        // Handle the list of transactions
        if (j.has("user_transactions")) {

            arrayList = new ArrayList();
            if (j.optJSONArray("user_transactions") != null) {
                JSONArray tran_array = j.optJSONArray("user_transactions");
                for (int i = 0; i < tran_array.length(); i++) {
                    Transaction transaction = Transaction.fromJson(tran_array.getJSONObject(i));
                    arrayList.add(transaction);
                }
            }
            if (j.optJSONObject("user_transactions") != null) {
                JSONObject tran_object = j.optJSONObject("user_transactions");
                Transaction transaction = Transaction.fromJson(tran_object);
                arrayList.add(transaction);
            }
        }

        return arrayList;
    }

    /**
     * Copies status (0 if missing) and error (empty if missing) into a NetworkConfig without
     * judging them; callers decide what a status means.
     */
    public static NetworkConfig checkDevice(ClientCredentials clientCredentials) throws JSONException {

        NetworkConfig networkConfig = new NetworkConfig();
        JSONObject request, o;

        o = new JSONObject();
        o.accumulate("device_android", clientCredentials.androidId);
        o.accumulate("app_version", clientCredentials.appVersion);

        request = new JSONObject();
        request.accumulate("checkDevice", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);
        networkConfig.status = j.optInt("status");
        networkConfig.error = j.optString("error");

        return networkConfig;
    }

    /**
     * Null arguments are left out of the request. Returns null for a nonzero status; getInt throws
     * JSONException if status is missing or not a number.
     */
    public static RegistrationResult registerAccount(String accountUuid, String phone, String code) throws JSONException {

        JSONObject request, o;
        RegistrationResult registrationResult = null;

        request = new JSONObject();
        o = new JSONObject();
        if (accountUuid != null) {
            o.accumulate("account_uuid", accountUuid);
        }
        if (phone != null) {
            o.accumulate("phone", phone);
        }
        if (code != null) {
            o.accumulate("code", code);
        }
        request.accumulate("registerAccount", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);

        if (j.getInt("status") == 0) {
            registrationResult = new RegistrationResult();
            registrationResult.accountUuid = j.optString("account_uuid");
            registrationResult.userUuid = j.optString("user_uuid");
            registrationResult.phone = j.optString("phone");
        }

        return registrationResult;
    }

    /**
     * accountVersion is empty when the reply lacks account_version; documents stays null when
     * user_documents is absent.
     */
    public static AccountInfo checkAccount(String accountUuid) throws JSONException {

        AccountInfo accountInfo;
        JSONObject request, o;

        request = new JSONObject();
        o = new JSONObject();
        o.accumulate("account_uuid", accountUuid);
        request.accumulate("checkAccount", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);
        if (j != null) {
            // Check for account deletion
            if (j.has("account.delete")) {
                AccountManager.getInstance(null).wipeData();
            }
        }

        accountInfo = new AccountInfo();
        accountInfo.accountVersion = j.optString("account_version");

        if (j.has("user_documents")) {
            accountInfo.documents = new ArrayList();
            // An array yields each element as a string id; any other value is taken as one id in
            // its string form.
            if (j.optJSONArray("user_documents") != null) {
                JSONArray doc_array = j.optJSONArray("user_documents");
                for (int i = 0; i < doc_array.length(); i++) {
                    String doc_uuid = doc_array.getString(i);
                    accountInfo.documents.add(doc_uuid);
                }
            } else {
                if (j.optString("user_documents") != null) {
                    String doc_uuid = j.optString("user_documents");
                    accountInfo.documents.add(doc_uuid);
                }
            }
        }

        return accountInfo;
    }

    /**
     * Returns the parsed user_transaction, or null when the reply has no such key.
     */
    public static Transaction acquireTransaction(String accountUuid, String tran_uuid) throws JSONException {

        Transaction transaction = null;
        JSONObject request, o;

        request = new JSONObject();
        o = new JSONObject();
        o.accumulate("account_uuid", accountUuid);
        o.accumulate("tran_uuid", tran_uuid);
        request.accumulate("acquireTransaction", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);

        // Check for account deletion
        if (j.has("account.delete")) {
            AccountManager.getInstance(null).wipeData();
        }

        // Handle the transaction (if any)
        if (j.has("user_transaction")) {
            // optJSONObject gives null when the value is not an object, and that null is passed to
            // Transaction.fromJson.
            JSONObject ptran_object = j.optJSONObject("user_transaction");
            transaction = Transaction.fromJson(ptran_object);
        }

        return transaction;
    }

    /**
     * Posts the JSON body to serverUrl with a new client for each call, and returns the reply text
     * once it parses as a JSON object. Any exception, including a reply that is not an object, is
     * logged and rethrown unchecked; the client's connections are shut down either way.
     */
    private static String sendRequest(String strRequest) {

        HttpClient client = null;
        try {

            log.info("URL : " + serverUrl);
            log.info("--> " + strRequest);

            client = new DefaultHttpClient();
            HttpPost request = new HttpPost(serverUrl);
            request.setEntity(new StringEntity(strRequest));
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = client.execute(request);
            HttpEntity httpEntity = response.getEntity();
            InputStream is = httpEntity.getContent();

            // The whole body is buffered in memory before decoding.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i;
            byte[] buf = new byte[1024];
            // Copies the body 1024 bytes at a time until read returns -1 at end of stream.
            while ((i = is.read(buf)) > 0) {
                baos.write(buf, 0, i);
            }

            // Decoded with the platform default charset.
            String strResponse = new String(baos.toByteArray());
            // The response may carry keys, so only its size is logged
            log.info("<-- " + strResponse.length() + " bytes");

            // Fails if the response is not a JSON object
            new JSONObject(strResponse);
            return strResponse;

        } catch (Exception e) {
            log.error("Caught exception " + e.getMessage());
            throw sneakyThrow(e);
        } finally {
            // Closes the connection, and the response stream with it
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Only the account.delete check looks at the reply; nothing is returned, so failures show only
     * as thrown exceptions.
     */
    public static void validateTransaction(String accountUuid, String tran_uuid) throws JSONException {

        JSONObject request, o;

        request = new JSONObject();
        o = new JSONObject();
        o.accumulate("account_uuid", accountUuid);
        o.accumulate("tran_uuid", tran_uuid);
        request.accumulate("validateTransaction", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);
        if (j != null) {
            // Check for account deletion
            if (j.has("account.delete")) {
                AccountManager.getInstance(null).wipeData();
            }
        }
    }

    /**
     * Same flow as validateTransaction, under the closeTransaction key.
     */
    public static void closeTransaction(String accountUuid, String tran_uuid) throws JSONException {

        JSONObject request, o;

        request = new JSONObject();
        o = new JSONObject();
        o.accumulate("account_uuid", accountUuid);
        o.accumulate("tran_uuid", tran_uuid);
        request.accumulate("closeTransaction", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);
        if (j != null) {
            // Check for account deletion
            if (j.has("account.delete")) {
                AccountManager.getInstance(null).wipeData();
            }
        }
    }

    /**
     * Returns null when user_documents is absent or an empty array. For an array each element is
     * parsed and the last one is returned; a single object is returned as is.
     */
    public static Document refreshDocuments(String accountUuid, String docUuid) throws UnsupportedEncodingException, JSONException {

        Document document = null;
        JSONObject request, o;

        request = new JSONObject();
        o = new JSONObject();
        o.accumulate("account_uuid", accountUuid);
        o.accumulate("document_uuid", docUuid);
        request.accumulate("refreshDocuments", o);

        String jsondata = sendRequest(request.toString());
        JSONObject j = new JSONObject(jsondata);

        // Check for account deletion
        if (j.has("account.delete")) {
            AccountManager.getInstance(null).wipeData();
        }

        if (j.has("user_documents")) {

            if (j.optJSONArray("user_documents") != null) {
                JSONArray doc_array = j.optJSONArray("user_documents");
                for (int i = 0; i < doc_array.length(); i++) {
                    JSONObject o2 = doc_array.getJSONObject(i);
                    document = Document.fromJson(o2);
                }
            }
            if (j.optJSONObject("user_documents") != null) {
                JSONObject o2 = j.optJSONObject("user_documents");
                document = Document.fromJson(o2);
            }
        }

        return document;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable is thrown unchanged and the compiler asks for no throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), which tells the
        // compiler that the path ends there.
        throw (T) thrown;
    }
}
