/*
 * Plain record for one stored document, with JSON conversion. fromJson reads the doc_* keys and
 * principal, toJson writes the same keys back, and toBytes gives the UTF-8 bytes of that JSON
 * text. The preview bytes appear in neither JSON form.
 */
package org.zalrotec.spongyjones.driver.documents.store;

import java.io.UnsupportedEncodingException;

import org.zalrotec.spongyjones.logging.LogManager;
import org.json.JSONException;
import org.json.JSONObject;

public class Document {

    private static LogManager logger = new LogManager("spongy");

    public String uuid;
    public String number;
    public String name;
    public String key;
    public String version;
    public byte[] data;
    public byte[] preview;

    public int principal;


    public Document() {

    }


    public static Document fromJson(JSONObject command) throws UnsupportedEncodingException {

        String strValue;
        Document doc = new Document();

        // Only uuid falls back to null when its key is missing; the other strings fall back to the
        // empty string, optString's default.
        doc.uuid = command.optString("doc_uuid", null);
        doc.number = command.optString("doc_number");
        doc.name = command.optString("doc_name");
        doc.key = command.optString("doc_key");
        doc.version = command.optString("doc_version");
        // A missing principal defaults to 0, which is the value DocumentStore.findPrincipal
        // selects on.
        doc.principal = command.optInt("principal", 0);

        strValue = command.optString("doc_data");
        // optString without a fallback never returns null, so data is always set; it is an empty
        // array when doc_data is absent.
        if (strValue != null) doc.data = strValue.getBytes("utf-8");

        return doc;
    }


    public JSONObject toJson() throws JSONException {

        JSONObject command = new JSONObject();

        command.put("doc_uuid", uuid);
        command.put("doc_number", number);
        command.put("doc_name", name);
        command.put("doc_key", key);
        command.put("doc_version", version);
        command.put("principal", principal);
        if (data != null) command.put("doc_data", new String(data));

        return command;
    }


    public byte[] toBytes() throws UnsupportedEncodingException, JSONException {

        return toJson().toString().getBytes("utf-8");
    }
}
