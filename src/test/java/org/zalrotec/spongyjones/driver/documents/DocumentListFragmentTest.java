package org.zalrotec.spongyjones.driver.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalrotec.spongyjones.driver.ActivityApplication;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.account2.SecureStorage;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;
import org.zalrotec.spongyjones.driver.transactions.TransactionDetailsActivity;
import org.zalrotec.spongyjones.driver.transactions.TransactionListFragment;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;

/**
 * The documents screen: the licence cards downloaded from the server, stored and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListFragmentTest {

	static final String LICENCE = "d1e0f7a2-3c45-4b8e-9d61-0a2b3c4d5e6f";
	static final String IDENTITY = "e2f1a8b3-4d56-4c9f-8e72-1b3c4d5e6f70";
	static final String PERMIT = "c3d4e5f6-a7b8-4c9d-8e0f-1a2b3c4d5e6f";

	SpongyServerStub server;
	ActivityApplication activity;
	DocumentListFragment fragment;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		TestSupport.registeredAccount();
	}

	private void openDocuments() throws Exception {
		activity = TestSupport.openDocuments();
		fragment = (DocumentListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private Bitmap shownCard() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cardPreview)).getDrawable()).getBitmap();
	}

	private String title(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void fling(float dx, float dy) {
		View card = activity.findViewById(R.id.cardPreview);
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 + dx / 2, 400 + dy / 2, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void tilt(float y) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		SensorEvent event = SensorEventBuilder.newBuilder(gyroscope, new float[] { 0f, y, 0f }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
	}

	private Bitmap cached(String key) {
		return PreviewCache.getInstance().get(key);
	}

	@Test
	public void downloadsStoresAndShowsCardsAndNewMessages() throws Exception {
		openDocuments();

		assertEquals(3, DocumentStore.create().listAll().size());
		assertEquals(LICENCE, DocumentStore.create().findPrincipal().uuid);
		assertEquals("2015-05-06 10:12", SecureStorage.getInstance(activity).getShared("account_version"));
		for (String group : new String[] { "_DG8", "_DG9", "_DG10", "_DG11" })
			assertTrue(PreviewCache.getInstance().contains(LICENCE + group));
		Bitmap portrait = cached("user_portrait");
		assertEquals(122, portrait.getWidth());
		assertEquals(162, portrait.getHeight());
		assertSame(cached(LICENCE + "_DG8"), shownCard());

		tilt(0f);
		assertEquals("Driving Licence", title(R.id.cardTitle1));
		assertEquals("Kingdom of Belgium", title(R.id.cardTitle2));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mail_notification).getVisibility());
		assertEquals(1, fragment.messageAdapter.getCount());
		View item = fragment.messageAdapter.getView(0, null, fragment.messageList);
		assertEquals("City Car Rental", ((TextView) item.findViewById(R.id.line1_bold)).getText().toString());

		fragment.messageList.performItemClick(item, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransactionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("a1b2c3d4-e5f6-4a1b-8c2d-3e4f5a6b7c8d", new JSONObject(details.getStringExtra("transaction")).getString("tran_uuid"));
	}

	@Test
	public void swipesFlipTheCardAndTiltSwitchesItsImages() throws Exception {
		String learner = "f4e5d6c7-b8a9-4d0e-9f1a-2b3c4d5e6f71";
		JSONObject card = new JSONObject(server.data.getJSONArray("documents").getJSONObject(1).toString());
		server.data.getJSONArray("documents").put(card.put("doc_uuid", learner).put("doc_name", "Learner Permit"));
		server.data.getJSONArray("accounts").getJSONObject(0).getJSONArray("documents").put(learner);
		openDocuments();

		fling(-300, 0);
		assertSame(cached(LICENCE + "_DG9"), shownCard());
		fling(300, 0);
		assertSame(cached(LICENCE + "_DG8"), shownCard());

		tilt(0.5f);
		assertSame(cached(LICENCE + "_DG10"), shownCard());
		tilt(-0.5f);
		assertSame(cached(LICENCE + "_DG8"), shownCard());

		fling(0, -300);
		assertSame(cached(PERMIT + "_DG8"), shownCard());
		assertEquals("International Driving Permit", title(R.id.cardTitle1));
		fling(0, 300);
		assertSame(cached(LICENCE + "_DG8"), shownCard());
	}

	@Test
	public void withoutDocumentsSharingSaysSoAndASwipeLeavesTiltWorking() throws Exception {
		JSONObject account = server.data.getJSONArray("accounts").getJSONObject(0);
		JSONArray owned = account.getJSONArray("documents");
		account.put("documents", new JSONArray());
		activity = Robolectric.buildActivity(ActivityApplication.class).setup().get();
		fragment = (DocumentListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		TestSupport.waitFor(() -> DocumentListFragment.lastLoadTime > 0);
		fling(0, -300);

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
		activity.findViewById(R.id.btn_menu_bar_control).performClick();
		((ControlMenuDialog) ShadowDialog.getLatestDialog()).hceButton.performClick();
		HceProgressDialog progress = (HceProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("The document could not be shared", progress.progressText.getText().toString());
		progress.cancelButton.performClick();
		activity.findViewById(R.id.btn_menu_bar_control).performClick();
		((ControlMenuDialog) ShadowDialog.getLatestDialog()).bleLocalButton.performClick();
		assertEquals("The document could not be shared", ShadowToast.getTextOfLatestToast());

		account.put("documents", owned);
		fragment.reload();
		TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.cardPreview)).getDrawable() != null);
		tilt(0.5f);
		assertSame(cached(LICENCE + "_DG10"), shownCard());
	}

	@Test
	public void aDocumentTheServerCannotSendIsReported() throws Exception {
		server.data.getJSONArray("accounts").getJSONObject(0).getJSONArray("documents").put("00000000-0000-4000-8000-000000000000");
		openDocuments();
		assertEquals("Documents could not be updated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedNotificationReloadsTheMessages() throws Exception {
		openDocuments();
		JSONObject transaction = new JSONObject(server.data.getJSONArray("transactions").getJSONObject(2).toString());
		transaction.put("tran_uuid", "77777777-0000-4000-8000-000000000001").put("account_uuid", TestSupport.ACCOUNT_UUID);
		server.data.getJSONArray("transactions").put(transaction);

		activity.sendBroadcast(new Intent("gcm.notification.received"));
		TestSupport.waitFor(() -> fragment.messageAdapter.getCount() == 2);
	}

	@Test
	public void documentDroppedByServerIsDeleted() throws Exception {
		openDocuments();
		JSONArray owned = server.data.getJSONArray("accounts").getJSONObject(0).getJSONArray("documents");
		owned.remove(2);

		fragment.reload();
		TestSupport.waitFor(() -> DocumentStore.create().listAll().size() == 2 && fragment.previewLayout.getVisibility() == View.VISIBLE);
		assertNull(DocumentStore.create().findByUuid(PERMIT));
		assertFalse(PreviewCache.getInstance().contains(PERMIT + "_DG8"));
	}

	@Test
	public void revokedAccountIsWiped() throws Exception {
		openDocuments();
		server.data.getJSONArray("accounts").getJSONObject(0).put("revoked", true);

		fragment.reload();
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(0, DocumentStore.create().listAll().size());
		assertFalse(AccountManager.getInstance(activity).hasAccount());
	}

	@Test
	public void bottomBarAndMoreMenuOpenEachScreen() throws Exception {
		openDocuments();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(fragment));

		activity.findViewById(R.id.btn_menu_bar_more).performClick();
		MoreMenuDialog more = (MoreMenuDialog) ShadowDialog.getLatestDialog();
		more.findViewById(R.id.btn_menu_popup_emergency).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(more.isShowing());
		assertTrue(current() instanceof EmergencyDetailsFragment);
		assertFalse(shadowOf(sensors).hasListener(fragment));
		activity.findViewById(R.id.btn_emergency_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current() instanceof DocumentListFragment);
		fragment = (DocumentListFragment) current();
		TestSupport.waitFor(() -> fragment.previewLayout.getVisibility() == View.VISIBLE);

		assertEquals(ShareDialog.class, openFromMore(R.id.btn_menu_popup_share).getClass());
		assertEquals(ControlMenuDialog.class, openFromMore(R.id.btn_menu_popup_control).getClass());
		assertEquals(ShareDialog.class, openFromBar(R.id.btn_menu_bar_share).getClass());
		assertEquals(ControlMenuDialog.class, openFromBar(R.id.btn_menu_bar_control).getClass());

		Dialog menu = openFromBar(R.id.btn_menu_bar_more);
		menu.findViewById(R.id.btn_menu_popup_cancel).performClick();
		assertFalse(menu.isShowing());

		openFromMore(R.id.btn_menu_popup_quit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		openFromMore(R.id.btn_menu_popup_messages);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current() instanceof TransactionListFragment);
		activity.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current() instanceof DocumentListFragment);
		fragment = (DocumentListFragment) current();
		TestSupport.waitFor(() -> fragment.previewLayout.getVisibility() == View.VISIBLE);
	}

	private Object current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private Dialog openFromBar(int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private Dialog openFromMore(int button) {
		Dialog more = openFromBar(R.id.btn_menu_bar_more);
		more.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
}
