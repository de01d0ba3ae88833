package org.zalrotec.spongyjones.driver.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;
import org.zalrotec.spongyjones.driver.documents.store.Document;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;

/**
 * Push notifications: a GCM message delivered as the phone would, through
 * GcmBroadcastReceiver to GcmIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmNotificationTest {

	SpongyServerStub server;
	Application application;
	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
		application = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.registeredAccount();
	}

	/** Delivers the message and waits until the service has handled it and released the wake lock. */
	private void deliver(Intent message) throws Exception {
		DocumentListFragment.lastLoadTime = 1;
		application.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(application).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		Robolectric.buildService(GcmIntentService.class, work).create().startCommand(0, 1);
		TestSupport.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private String notified() {
		Notification notification = shadowOf(notifications).getNotification(GcmIntentService.notificationId);
		return notification == null ? null : shadowOf(notification).getContentText().toString();
	}

	private boolean reloadBroadcast() {
		for (Intent sent : shadowOf(application).getBroadcastIntents())
			if ("gcm.notification.received".equals(sent.getAction()))
				return true;
		return false;
	}

	private void expectHandled(String text) throws Exception {
		assertEquals(text, notified());
		assertEquals(-1, DocumentListFragment.lastLoadTime);
		assertTrue(reloadBroadcast());
		assertEquals("service.notification", server.reports.get(server.reports.size() - 1).getString("user_action"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void messageIsNotifiedAndClearedWhenTheAppOpens() throws Exception {
		deliver(new Intent().putExtra("idp.notification.type", "message.new").putExtra("message", "You have a new message"));
		expectHandled("You have a new message");
		assertNotNull(shadowOf(notifications).getNotification(GcmIntentService.notificationId).getLargeIcon());

		TestSupport.openDocuments();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void accountUpdateIsNotified() throws Exception {
		deliver(new Intent().putExtra("idp.notification.type", "account.update"));
		expectHandled("Account updated");
	}

	@Test
	public void accountDeleteWipesTheAccount() throws Exception {
		Document licence = new Document();
		licence.uuid = "d1e0f7a2-3c45-4b8e-9d61-0a2b3c4d5e6f";
		licence.data = "6800".getBytes();
		DocumentStore.create().save(licence);

		deliver(new Intent().putExtra("idp.notification.type", "account.delete"));
		expectHandled("Account revoked");
		assertFalse(AccountManager.getInstance(application).hasAccount());
		assertEquals(0, DocumentStore.create().listAll().size());
	}

	@Test
	public void pingShowsNothing() throws Exception {
		deliver(new Intent().putExtra("idp.notification.type", "account.ping"));
		expectHandled(null);
	}

	@Test
	public void messageOfAnotherTypeIsIgnored() throws Exception {
		deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("idp.notification.type", "account.delete"));
		assertNull(notified());
		assertFalse(reloadBroadcast());
		assertTrue(AccountManager.getInstance(application).hasAccount());
		assertEquals(1, DocumentListFragment.lastLoadTime);
	}
}
