package org.zalrotec.spongyjones.driver.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalrotec.spongyjones.driver.ActivityApplication;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.camera.barcode.CameraBarcodeActivity;
import org.zalrotec.spongyjones.driver.hce.HceHostApduService;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;
import org.zalrotec.spongyjones.util.CodecUtils;

/**
 * Share and control codes (signed session tokens in QR codes) and the NFC card emulation.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndControlTest {

	static final String OK = "9000";
	static final String WRONG = "6700";

	SpongyServerStub server;
	ActivityApplication activity;
	HceHostApduService service;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
		TestSupport.registeredAccount();
		activity = TestSupport.openDocuments();
		service = Robolectric.buildService(HceHostApduService.class).create().get();
	}

	private <T> T open(int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (T) ShadowDialog.getLatestDialog();
	}

	private String send(String apdu) {
		return CodecUtils.toHex(service.processCommandApdu(CodecUtils.fromHex(apdu), null));
	}

	private static String qrText(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** Verifies the token with the session key derived, as the app does, from the account key and kseed. */
	private Claims verify(String code) throws Exception {
		assertTrue(code.startsWith("spongy.jwt://"));
		String token = code.substring("spongy.jwt://".length());
		String unsigned = token.substring(0, token.lastIndexOf('.') + 1);
		String kseed = Jwts.parser().parseClaimsJwt(unsigned).getBody().get("kseed", String.class);

		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(kseed.getBytes("utf-8"));
		byte[] block = Arrays.copyOf(digest.digest(new byte[] { 0, 0, 0, 1 }), 48);
		block[32] = (byte) 0x80;
		byte[] accountKey = CodecUtils.fromHex(server.data.getJSONArray("accounts").getJSONObject(0).getString("account_key"));
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(accountKey, "AES"), new IvParameterSpec(new byte[16]));
		byte[] sessionKey = Arrays.copyOf(cipher.doFinal(block), 32);

		Claims claims = Jwts.parser().setSigningKey(sessionKey).parseClaimsJws(token).getBody();
		assertEquals(TestSupport.ACCOUNT_UUID, claims.getIssuer());
		assertEquals(TestSupport.USER_UUID, claims.getSubject());
		assertTrue(Math.abs(claims.getIssuedAt().getTime() - System.currentTimeMillis()) < 60000);
		return claims;
	}

	@Test
	public void proofOfAgeCodeCarriesSignedToken() throws Exception {
		ShareDialog share = open(R.id.btn_menu_bar_share);
		share.findViewById(R.id.btn_menu_share_poa).performClick();

		String code = qrText(share.qrImage);
		assertEquals("proof_of_age", verify(code).get("scope"));
		assertEquals(code, new String(share.cardState.responseBytes));
		assertEquals("Proof of age authorisation", share.codeTitle.getText().toString());
		assertEquals(TestSupport.USER_UUID, share.accountUuidText.getText().toString());
		assertEquals("2015-05-06 10:12", share.lastUpdateText.getText().toString());
		assertEquals(share.qrImage.getWidth(), share.photoImage.getWidth());

		assertEquals(View.VISIBLE, share.photoImage.getVisibility());
		assertEquals(View.VISIBLE, share.qrImage.getVisibility());
		share.photoImage.performClick();
		assertEquals(View.GONE, share.photoImage.getVisibility());
		share.qrImage.performClick();
		assertEquals(View.VISIBLE, share.photoImage.getVisibility());
		assertEquals(View.GONE, share.qrImage.getVisibility());

		assertEquals(OK, send("00A4040007F0010203040506"));
		share.findViewById(R.id.btn_menu_popup_cancel).performClick();
		assertFalse(share.isShowing());
		assertEquals(WRONG, send("00A4040007F0010203040506"));
	}

	@Test
	public void aCodeAfterTheSessionEndedIsRefusedWithAMessage() throws Exception {
		ShareDialog share = open(R.id.btn_menu_bar_share);
		AccountManager.getInstance(activity).logout();
		share.findViewById(R.id.btn_menu_share_poa).performClick();
		assertFalse(share.isShowing());
		assertEquals("The proof code could not be generated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dataCodeNeedsATickedBoxAndCarriesTheMask() throws Exception {
		ShareDialog share = open(R.id.btn_menu_bar_share);
		share.findViewById(R.id.btn_menu_share_data).performClick();
		assertEquals(View.VISIBLE, share.dataLayout.getVisibility());

		share.generateButton.performClick();
		assertNull(share.cardState);
		assertEquals(View.GONE, share.codeLayout.getVisibility());

		share.dataCheck2.setChecked(true);
		share.dataCheck4.setChecked(true);
		share.generateButton.performClick();
		Claims claims = verify(new String(share.cardState.responseBytes));
		assertEquals("authorisation", claims.get("scope"));
		assertEquals("1010", claims.get("data"));
		assertEquals(View.VISIBLE, share.codeLayout.getVisibility());
		assertEquals("Data sharing authorisation", share.codeTitle.getText().toString());
	}

	@Test
	public void controlCodeRefreshesAndOffersLocalSharing() throws Exception {
		ControlMenuDialog control = open(R.id.btn_menu_bar_control);
		String first = new String(control.cardState.responseBytes);
		assertEquals("control", verify(first).get("token_scope"));
		assertEquals(first, qrText(control.qrImage));
		assertEquals(View.GONE, control.hceButton.getVisibility());

		Thread.sleep(1100);
		control.qrImage.performClick();
		String second = new String(control.cardState.responseBytes);
		assertNotEquals(first, second);
		verify(second);
		control.photoImage.performClick();
		verify(new String(control.cardState.responseBytes));

		control.bleLocalButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(control.isShowing());
		Intent scanner = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraBarcodeActivity.class.getName(), scanner.getComponent().getClassName());
		assertEquals(DocumentStore.create().findPrincipal().uuid + ";", scanner.getStringExtra("share.documents"));

		control = open(R.id.btn_menu_bar_control);
		control.cancelButton.performClick();
		assertNull(control.cardState);
		assertEquals(WRONG, send("00A4040007F0010203040506"));
	}

	@Test
	public void readerReadsTheCodeToTheEndAndTheDialogCloses() throws Exception {
		ControlMenuDialog control = open(R.id.btn_menu_bar_control);
		byte[] code = control.cardState.responseBytes;
		assertTrue(code.length > 255);

		assertEquals(OK, send("00A4040007F0010203040506"));
		String first = send("00B0000000");
		assertEquals(CodecUtils.toHex(Arrays.copyOf(code, 255)) + OK, first);
		assertTrue(control.cardState.progress < 100);
		String rest = send("00B10000" + "5402" + String.format("%04X", 255));
		assertEquals(CodecUtils.toHex(Arrays.copyOfRange(code, 255, Math.min(code.length, 510))) + OK, rest);
		for (int offset = 510; offset < code.length; offset += 255)
			send("00B0" + String.format("%04X", offset) + "00");

		assertFalse(control.isShowing());
		assertNull(control.cardState);
	}

	@Test
	public void refusesWithoutSessionOrCardStateOrForABadCommand() throws Exception {
		ControlMenuDialog control = open(R.id.btn_menu_bar_control);
		assertEquals(WRONG, send("00CA000000"));
		assertEquals(WRONG, send("00B10000" + "9999"));

		AccountManager.getInstance(activity).logout();
		assertEquals(WRONG, send("00A4040007F0010203040506"));
		assertTrue(control.cardState != null);
	}

	@Test
	public void hceDialogSendsThePrincipalDocumentWithProgress() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
		ControlMenuDialog control = open(R.id.btn_menu_bar_control);
		assertEquals(View.VISIBLE, control.hceButton.getVisibility());
		control.hceButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HceProgressDialog progress = (HceProgressDialog) ShadowDialog.getLatestDialog();
		byte[] document = DocumentStore.create().findPrincipal().data;
		assertArrayEquals(document, progress.cardState.responseBytes);

		send("00B0000000");
		send("00B000FF00");
		String shown = 255 * 100 / document.length + "%  (" + document.length + ")";
		TestSupport.waitFor(() -> progress.progressText.getText().toString().equals(shown));
		assertEquals(255 * 100 / document.length, progress.progressBar.getProgress());
		for (int offset = 510; offset < document.length; offset += 255)
			send("00B0" + String.format("%04X", offset) + "00");
		TestSupport.waitFor(() -> !progress.isShowing());
		assertEquals(100, progress.progressBar.getProgress());
	}
}
