package org.zalrotec.spongyjones.driver.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalrotec.spongyjones.driver.ActivityApplication;
import org.zalrotec.spongyjones.driver.ActivityRegistration;
import org.zalrotec.spongyjones.driver.ActivitySplashScreen;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.camera.barcode.CameraBarcodeActivity;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;
import org.zalrotec.spongyjones.util.CodecUtils;

/**
 * Registration: phone and code (or an account uuid), the activation code, then a PIN chosen twice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegistrationTest {

	SpongyServerStub server;
	ActivityRegistration activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(ActivityRegistration.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void submitPhone(String phone, String code) {
		((EditText) view(R.id.editPhoneNumber)).setText(phone);
		((EditText) view(R.id.editConfirmCode)).setText(code);
		view(R.id.btn_submit_account).performClick();
	}

	private void waitForStepTwo() throws Exception {
		TestSupport.waitFor(() -> view(R.id.account_registration_step_2).getVisibility() == View.VISIBLE);
	}

	private void activate(String activationCode) throws Exception {
		((EditText) view(R.id.editActivationCode)).setText(activationCode);
		view(R.id.btn_mobile_register).performClick();
	}

	private void typePin(String pin) {
		int[] keys = { R.id.buttonJ, R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD, R.id.buttonE,
				R.id.buttonF, R.id.buttonG, R.id.buttonH, R.id.buttonI };
		for (char digit : pin.toCharArray())
			view(keys[digit - '0']).performClick();
	}

	@Test
	public void registersWithPhoneActivationCodeAndPin() throws Exception {
		open(new Intent());
		submitPhone("+32470123456", "4711");
		waitForStepTwo();
		assertEquals("+32470123456", text(R.id.textPhoneClean));

		activate(TestSupport.ACTIVATION_CODE);
		TestSupport.waitFor(() -> view(R.id.pinpad_label_action) != null);
		assertEquals("Pin code registration - 1/2", text(R.id.pinpad_label_action));
		JSONObject device = server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("device");
		assertEquals(TestSupport.ANDROID_ID, device.getString("android"));
		assertTrue(device.getString("gcm").startsWith("gcm:"));

		typePin("2468");
		assertEquals("Pin code verification - 2/2", text(R.id.pinpad_label_action));
		typePin("2468");

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityApplication.class.getName(), next.getComponent().getClassName());
		AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(account.isSessionValid());
		assertEquals(TestSupport.ACCOUNT_UUID, account.getAccountUuid());
		account.logout();
		assertTrue(account.unlockAccount("2468"));
	}

	@Test
	public void fragmentChecksPhoneAndCodeLengths() {
		open(new Intent());
		submitPhone("+32470", "4711");
		assertTrue(text(R.id.errorText).startsWith("Invalid phone number."));
		submitPhone("+32470123456", "47");
		assertTrue(text(R.id.errorText).startsWith("Invalid confirmation code."));
		assertEquals(View.VISIBLE, view(R.id.errorLabel).getVisibility());
	}

	@Test
	public void serverRefusalsAreShown() throws Exception {
		open(new Intent());
		submitPhone("+32470123456", "0000");
		TestSupport.waitFor(() -> text(R.id.errorText).startsWith("Error retrieving the associated DDL record"));
		assertEquals(View.VISIBLE, view(R.id.account_registration_step_1).getVisibility());

		submitPhone("+32470123456", "4711");
		waitForStepTwo();
		activate("WRONG123");
		TestSupport.waitFor(() -> text(R.id.errorText).equals("The activation code is not valid for this account"));
		assertNull(view(R.id.pinpad_label_action));
	}

	@Test
	public void registrationLinkFromSplashScreenReachesStepTwo() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("spongy.registration://register?account_uuid=" + TestSupport.ACCOUNT_UUID));
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class, link).setup().get();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityRegistration.class.getName(), next.getComponent().getClassName());
		assertEquals(TestSupport.ACCOUNT_UUID, next.getStringExtra("account_uuid"));

		open(next);
		waitForStepTwo();
		assertEquals("+32470123456", text(R.id.textPhoneClean));
	}

	@Test
	public void registrationLinkLeavesARegisteredAccountAlone() throws Exception {
		TestSupport.registeredAccount().logout();
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("spongy.registration://register?account_uuid=" + TestSupport.ACCOUNT_UUID));
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class, link).setup().get();

		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(AccountManager.getInstance(splash).unlockAccount(TestSupport.PIN));
	}

	@Test
	public void screensSurviveRecreation() throws Exception {
		ActivityController<ActivityRegistration> controller = Robolectric.buildActivity(ActivityRegistration.class).setup();
		controller.get().showFragment(new PasswordRegistrationFragment(TestSupport.ACCOUNT_UUID, TestSupport.USER_UUID,
				TestSupport.ACTIVATION_CODE, TestSupport.activationKey()));
		shadowOf(Looper.getMainLooper()).idle();

		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(R.id.account_registration_step_1).getVisibility());
		activity = controller.recreate().get();
		assertEquals(View.VISIBLE, view(R.id.account_registration_step_1).getVisibility());
	}

	@Test
	public void scannedAccountCodeReachesStepTwo() throws Exception {
		open(new Intent());
		view(R.id.btn_mobile_account).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraBarcodeActivity.class.getName(), scan.getComponent().getClassName());

		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("account_uuid", TestSupport.ACCOUNT_UUID));
		waitForStepTwo();
		assertEquals("+32470123456", text(R.id.textPhoneClean));
	}

	@Test
	public void differentPinsStartOver() throws Exception {
		open(new Intent());
		activity.showFragment(new PasswordRegistrationFragment(TestSupport.ACCOUNT_UUID, TestSupport.USER_UUID,
				TestSupport.ACTIVATION_CODE, TestSupport.activationKey()));
		shadowOf(Looper.getMainLooper()).idle();

		typePin("2468");
		typePin("1357");

		assertEquals("The provided pin codes do not match", text(R.id.error_label));
		assertEquals(View.VISIBLE, view(R.id.error_label).getVisibility());
		assertEquals("Pin code registration - 1/2", text(R.id.pinpad_label_action));
		assertFalse(AccountManager.getInstance(activity).hasAccount());
	}

	@Test
	public void keyFailingItsChecksumIsNotStored() throws Exception {
		String key = TestSupport.activationKey();
		String tampered = key.substring(0, key.length() - 1) + (key.endsWith("0") ? "1" : "0");
		open(new Intent());
		activity.showFragment(new PasswordRegistrationFragment(TestSupport.ACCOUNT_UUID, TestSupport.USER_UUID,
				TestSupport.ACTIVATION_CODE, tampered));
		shadowOf(Looper.getMainLooper()).idle();

		typePin("2468");
		typePin("2468");

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(AccountManager.getInstance(activity).hasAccount());
		assertFalse(AccountManager.getInstance(activity).isSessionValid());
		assertEquals(View.VISIBLE, view(R.id.error_label).getVisibility());
		assertEquals("", ((PasswordRegistrationFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.frame_container)).pin);
	}

	@Test
	public void cancelAsksBeforeExit() {
		open(new Intent());
		view(R.id.btn_mobile_cancel).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		view(R.id.btn_mobile_cancel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smsIsKeptUntilTheAccountIsLookedUp() throws Exception {
		String text = "MobiDoc confirmation code 4711";
		String pdu = "00" + "04" + "0B91" + "2374103254F6" + "00" + "04" + "51506021000000"
				+ String.format("%02X", text.length()) + CodecUtils.toHex(text.getBytes("US-ASCII"));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				(java.io.Serializable) new Object[] { CodecUtils.fromHex(pdu) });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("+32470123456", AccountRegistrationReceiver.senderAddress);
		assertEquals(text, AccountRegistrationReceiver.messageBody);

		open(new Intent());
		submitPhone("+32470123456", "4711");
		waitForStepTwo();
		assertNull(AccountRegistrationReceiver.senderAddress);
		assertNull(AccountRegistrationReceiver.messageBody);
	}
}
