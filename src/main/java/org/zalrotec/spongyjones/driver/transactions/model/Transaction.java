package org.zalrotec.spongyjones.driver.transactions.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction (message) sent to the account: new (0), completed (1) or rejected (2).
 */
public class Transaction {

	public String id;
	public String organization;
	public String title;
	public String summary;
	public String description;
	public String attributes;
	public String date;
	public int status;

	public static Transaction fromJson(JSONObject json) {
		Transaction transaction = new Transaction();
		transaction.id = json.optString("tran_uuid");
		transaction.organization = json.optString("tran_org");
		transaction.title = json.optString("tran_title");
		transaction.summary = json.optString("tran_summary");
		transaction.description = json.optString("tran_desc");
		transaction.attributes = json.optString("tran_attributes");
		transaction.status = json.optInt("tran_status", 0);
		transaction.date = json.optString("tran_date");
		return transaction;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("tran_uuid", id);
		json.put("tran_org", organization);
		json.put("tran_title", title);
		json.put("tran_summary", summary);
		json.put("tran_desc", description);
		json.put("tran_attributes", attributes);
		json.put("tran_status", status);
		json.put("tran_date", date);
		return json;
	}
}
