/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no package
 * registry reachable here serves. It holds only what MobiDoc Driver calls: a
 * registration id for the sender, and the type of a received message. No
 * message is sent to or received from Google: the intents are delivered by
 * whoever plays the phone (the tests).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The registration id of this application for the sender.
	 */
	public String register(String senderId) {
		String name = context.getPackageName() + ":" + senderId;
		return "gcm:" + senderId + ":" + UUID.nameUUIDFromBytes(name.getBytes());
	}

	/**
	 * The type of a received message: its "message_type" extra, a plain message when it has none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
