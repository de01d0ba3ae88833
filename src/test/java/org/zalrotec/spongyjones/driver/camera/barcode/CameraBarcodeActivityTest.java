package org.zalrotec.spongyjones.driver.camera.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.driver.transactions.TransactionDetailsActivity;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;

/**
 * The QR scanner: preview frames decoded through the camera layer, what each
 * code does, and sharing the documents over Bluetooth. Robolectric's camera
 * and Bluetooth shadows stand in for the phone's radio and camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBarcodeActivityTest {

	static final String PEER = "00:11:22:33:AA:BB";
	static final String SERVICE = "45632c79-4891-4dbf-b176-98e15896af2e";

	SpongyServerStub server;
	CameraBarcodeActivity activity;
	Camera camera;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
	}

	private void startScanning(Intent intent) {
		activity = Robolectric.buildActivity(CameraBarcodeActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A preview frame (NV21) showing the text as a QR code, or nothing. */
	private byte[] frame(String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		if (text != null) {
			int side = Math.min(size.width, size.height);
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (code.get(x, y))
						frame[y * size.width + x + (size.width - side) / 2] = 0;
		}
		return frame;
	}

	/** While previewing, the camera keeps delivering frames showing the text until the condition holds. */
	private void showUntil(String text, Callable<Boolean> condition) throws Exception {
		byte[] frame = frame(text);
		TestSupport.waitFor(() -> {
			if (shadowOf(camera).isPreviewing())
				shadowOf(camera).invokePreviewCallback(frame);
			return condition.call();
		});
	}

	private byte[] read(InputStream in, int count) throws Exception {
		byte[] bytes = new byte[count];
		for (int read = 0; read < count;)
			read += in.read(bytes, read, count - read);
		return bytes;
	}

	/** Reads what the peer receives: a zero, the address, each document with its length, and the end mark. */
	private void expectDocumentsSent(BluetoothSocket socket, String address, String... uuids) throws Exception {
		InputStream peer = shadowOf(socket).getOutputStreamSink();
		assertEquals(0, peer.read());
		assertEquals(String.format("%06d", address.length()) + address, new String(read(peer, 6 + address.length())));
		for (String uuid : uuids) {
			byte[] document = DocumentStore.create().findByUuid(uuid).toBytes();
			assertEquals(String.format("%06d", document.length), new String(read(peer, 6)));
			assertTrue(Arrays.equals(document, read(peer, document.length)));
		}
		assertEquals("000000", new String(read(peer, 6)));
		shadowOf(socket).getInputStreamFeeder().write(1);
		TestSupport.waitFor(() -> activity.isFinishing());
	}

	/** The Bluetooth button, then a discovery that finds the "Police reader" at the address, if any. */
	private BluetoothDevice discover(String address) {
		activity.findViewById(R.id.image_police).performClick();
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		BluetoothDevice reader = address == null ? null : ShadowBluetoothDevice.newInstance(address);
		if (reader != null) {
			shadowOf(reader).setName("Police reader");
			activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		}
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	@Test
	public void accountCodeIsReturnedAfterAnEmptyFrame() throws Exception {
		startScanning(new Intent());
		assertTrue(shadowOf(camera).isPreviewing());

		byte[] empty = frame(null);
		for (int i = 0; i < 5; i++) {
			shadowOf(camera).invokePreviewCallback(empty);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertFalse(activity.isFinishing());

		showUntil("spongy.account://" + TestSupport.ACCOUNT_UUID, () -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(TestSupport.ACCOUNT_UUID, shadowOf(activity).getResultIntent().getStringExtra("account_uuid"));
	}

	@Test
	public void transactionCodeOpensItsDetails() throws Exception {
		TestSupport.registeredAccount();
		startScanning(new Intent());
		showUntil("spongy.transaction://9c8b7a6f-5e4d-4c3b-2a1f-0e9d8c7b6a5f",
				() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransactionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(TestSupport.ACCOUNT_UUID, server.data.getJSONArray("transactions").getJSONObject(2).getString("account_uuid"));
	}

	@Test
	public void transactionWithoutAnswerOffersRetryAndCancel() throws Exception {
		TestSupport.registeredAccount();
		startScanning(new Intent());
		showUntil("spongy.transaction://00000000-0000-0000-0000-000000000000",
				() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Transaction not registered", shadowOf(alert).getTitle().toString());

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		showUntil("a plain text", () -> "a plain text".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		showUntil("spongy.transaction://00000000-0000-0000-0000-000000000001",
				() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void controlCodeWritesThePrincipalDocumentToThePeer() throws Exception {
		TestSupport.registeredAccount();
		TestSupport.openDocuments();
		startScanning(new Intent().putExtra("share.documents", DocumentStore.create().findPrincipal().uuid + ";"));

		showUntil("spongy.control://share?uuid=" + SERVICE + "&mac=" + PEER, () -> activity.controlTask != null);
		BluetoothSocket socket = ShadowBluetoothDevice.newInstance(PEER).createRfcommSocketToServiceRecord(UUID.fromString(SERVICE));
		expectDocumentsSent(socket, PEER, DocumentStore.create().findPrincipal().uuid);
	}

	@Test
	public void aPeerThatRefusesTheControlConnectionIsReported() throws Exception {
		startScanning(new Intent());
		// A closed socket fails to connect
		ShadowBluetoothDevice.newInstance(PEER).createRfcommSocketToServiceRecord(UUID.fromString(SERVICE)).close();

		showUntil("spongy.control://share?uuid=" + SERVICE + "&mac=" + PEER, () -> activity.isFinishing());
		assertEquals("Document sharing failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlCodeWritesEachSharedDocument() throws Exception {
		TestSupport.registeredAccount();
		TestSupport.openDocuments();
		String identity = "e2f1a8b3-4d56-4c9f-8e72-1b3c4d5e6f70";
		String permit = "c3d4e5f6-a7b8-4c9d-8e0f-1a2b3c4d5e6f";
		startScanning(new Intent().putExtra("share.documents", identity + ";" + permit + ";"));

		showUntil("spongy.control://share?uuid=" + SERVICE + "&mac=" + PEER, () -> activity.controlTask != null);
		BluetoothSocket socket = ShadowBluetoothDevice.newInstance(PEER).createRfcommSocketToServiceRecord(UUID.fromString(SERVICE));
		expectDocumentsSent(socket, PEER, identity, permit);
	}

	@Test
	public void discoveryListsDevicesAndSharesWithTheChosenOne() throws Exception {
		TestSupport.registeredAccount();
		TestSupport.openDocuments();
		startScanning(new Intent());
		BluetoothDevice reader = discover(PEER);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Device discovery (1)", shadowOf(list).getTitle().toString());
		assertEquals("Police reader", shadowOf(list).getItems()[0].toString());
		shadowOf(list).clickOnItem(0);
		expectDocumentsSent(reader.createRfcommSocketToServiceRecord(UUID.fromString(SERVICE)), PEER,
				DocumentStore.create().findPrincipal().uuid);
	}

	@Test
	public void aChosenDeviceThatRefusesIsReported() throws Exception {
		startScanning(new Intent());
		BluetoothDevice reader = discover(PEER);

		reader.createRfcommSocketToServiceRecord(UUID.fromString(SERVICE)).close();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(activity.controlTask);
		assertEquals("Could not connect to the device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discoveryWithoutDevicesSaysSo() throws Exception {
		startScanning(new Intent());
		discover(null);

		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Device discovery (0)", shadowOf(list).getTitle().toString());
		assertEquals("No available device found", shadowOf(list).getItems()[0].toString());
	}

	@Test
	public void lightTogglesTheTorchAndCancelCloses() {
		startScanning(new Intent());
		activity.findViewById(R.id.image_light).performClick();
		Camera lit = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lit.getParameters().getFlashMode());
		assertTrue(shadowOf(lit).isPreviewing());

		activity.findViewById(R.id.image_light).performClick();
		Camera dark = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, dark.getParameters().getFlashMode());

		activity.findViewById(R.id.image_cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewScannerHandlerLeavesTheStoppedOneStopped() {
		startScanning(new Intent());
		BarcodeActivityHandler stopped = activity.getHandler();
		activity.stopDecoding();
		assertTrue(activity.getHandler().isPaused());
		assertFalse(stopped.isPaused());
	}

	@Test
	public void aPhoneWithoutBluetoothStillRegistersTransactions() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		TestSupport.registeredAccount();
		startScanning(new Intent());
		showUntil("spongy.transaction://9c8b7a6f-5e4d-4c3b-2a1f-0e9d8c7b6a5f",
				() -> shadowOf(activity).peekNextStartedActivity() != null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}
}
