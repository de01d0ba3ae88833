package org.zalrotec.spongyjones.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.account2.SecureStorage;
import org.zalrotec.spongyjones.driver.account2.StorageScope;
import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;
import org.zalrotec.spongyjones.driver.transactions.TransactionDetailsActivity;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;

/**
 * Logging in with the PIN on the splash screen, the session's timeout, and a
 * transaction opened from a link.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static final String PARKING_TRANSACTION = "9c8b7a6f-5e4d-4c3b-2a1f-0e9d8c7b6a5f";

	SpongyServerStub server;
	AccountManager account;
	ActivitySplashScreen screen;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
		account = TestSupport.registeredAccount();
		account.logout();
	}

	private void openSplash(Intent intent) throws Exception {
		screen = Robolectric.buildActivity(ActivitySplashScreen.class, intent).setup().get();
		RegistrationTask task = new RegistrationTask(screen);
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.viewFlipper.getDisplayedChild());
	}

	private void typePin(String pin) {
		Button[] keys = { screen.digitButtonA, screen.digitButtonB, screen.digitButtonC, screen.digitButtonD,
				screen.digitButtonE, screen.digitButtonF, screen.digitButtonG, screen.digitButtonH,
				screen.digitButtonI, screen.digitButtonJ };
		for (char digit : pin.toCharArray()) {
			for (Button key : keys) {
				if (key.getText().toString().equals("" + digit)) {
					key.performClick();
					break;
				}
			}
		}
	}

	private String keypad() {
		return "" + screen.digitButtonA.getText() + screen.digitButtonB.getText() + screen.digitButtonC.getText()
				+ screen.digitButtonD.getText() + screen.digitButtonE.getText() + screen.digitButtonF.getText()
				+ screen.digitButtonG.getText() + screen.digitButtonH.getText() + screen.digitButtonI.getText()
				+ screen.digitButtonJ.getText();
	}

	private int dot(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private Intent login() throws Exception {
		openSplash(new Intent());
		typePin(TestSupport.PIN);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void rightPinOpensDocuments() throws Exception {
		Intent next = login();

		assertEquals(ActivityApplication.class.getName(), next.getComponent().getClassName());
		assertTrue(account.isSessionValid());
		ActivityApplication application = Robolectric.buildActivity(ActivityApplication.class, next).setup().get();
		assertFalse(application.isFinishing());
		TestSupport.waitFor(() -> DocumentListFragment.lastLoadTime > 0);
	}

	@Test
	public void wrongPinShowsErrorEmptiesDotsAndShufflesKeys() throws Exception {
		openSplash(new Intent());
		String before = keypad();
		typePin("1111".equals(TestSupport.PIN) ? "2222" : "1111");

		assertEquals(View.VISIBLE, screen.errorLabel.getVisibility());
		assertEquals("Invalid pin code", screen.errorLabel.getText().toString());
		assertEquals("", screen.enteredPin);
		assertEquals(R.drawable.circle_empty, dot(screen.passDot1));
		assertNotEquals(before, keypad());
		assertFalse(account.isSessionValid());
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);

		typePin("12");
		assertEquals(R.drawable.circle_filled, dot(screen.passDot2));
		screen.clearButton.performClick();
		assertEquals("", screen.enteredPin);
		assertEquals(R.drawable.circle_empty, dot(screen.passDot1));
	}

	@Test
	public void sessionTimeoutClosesDocumentsAndAsksToLogInAgain() throws Exception {
		Intent next = login();
		Method write = SecureStorage.class.getDeclaredMethod("writeValue", StorageScope.class, String.class, String.class);
		write.setAccessible(true);
		write.invoke(SecureStorage.getInstance(screen), StorageScope.SESSION, "session_timeout",
				"" + (System.currentTimeMillis() - 1));

		ActivityApplication application = Robolectric.buildActivity(ActivityApplication.class, next).setup().get();
		assertTrue(application.isFinishing());

		shadowOf(screen).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertEquals("Your session has timed out, please log in again...", screen.errorLabel.getText().toString());
		assertEquals(View.VISIBLE, screen.errorLabel.getVisibility());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void exitFromDocumentsLogsOutAndClosesApp() throws Exception {
		Intent next = login();
		ActivityApplication application = Robolectric.buildActivity(ActivityApplication.class, next).setup().get();
		TestSupport.waitFor(() -> DocumentListFragment.lastLoadTime > 0);

		application.findViewById(R.id.btn_menu_bar_quit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(application.isFinishing());
		assertFalse(account.isSessionValid());

		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backKeyOnSplashLogsOutAndCloses() throws Exception {
		login();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertFalse(account.isSessionValid());
	}

	@Test
	public void transactionLinkOpensDetailsAfterPin() throws Exception {
		openSplash(new Intent().putExtra("tran_uuid", PARKING_TRANSACTION));
		typePin(TestSupport.PIN);
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

		ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(4098, details.requestCode);
		assertEquals(TransactionDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
		JSONObject transaction = new JSONObject(details.intent.getStringExtra("transaction"));
		assertEquals(PARKING_TRANSACTION, transaction.getString("tran_uuid"));
		assertEquals(TestSupport.ACCOUNT_UUID, server.data.getJSONArray("transactions").getJSONObject(2).getString("account_uuid"));

		shadowOf(screen).receiveResult(details.intent, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
		assertFalse(account.isSessionValid());
	}

	@Test
	public void transactionLinkIsTakenOnceThenStartAndPinOpenDocuments() throws Exception {
		openSplash(new Intent().putExtra("tran_uuid", PARKING_TRANSACTION));
		typePin(TestSupport.PIN);
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		assertEquals(4098, shadowOf(screen).getNextStartedActivityForResult().requestCode);

		screen.startButton.performClick();
		assertEquals(4097, shadowOf(screen).getNextStartedActivityForResult().requestCode);
		screen.clearButton.performClick();
		typePin(TestSupport.PIN);
		assertEquals(4097, shadowOf(screen).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void unknownTransactionClosesSplash() throws Exception {
		assertTrue(account.unlockAccount(TestSupport.PIN));
		screen = Robolectric.buildActivity(ActivitySplashScreen.class,
				new Intent().putExtra("tran_uuid", "00000000-0000-0000-0000-000000000000")).setup().get();

		screen.startButton.performClick();
		TestSupport.waitFor(() -> screen.isFinishing());
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
		assertEquals("The transaction could not be registered", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPinAfterARightOneLocksTheAccount() {
		assertTrue(account.unlockAccount(TestSupport.PIN));
		assertFalse(account.unlockAccount("1111".equals(TestSupport.PIN) ? "2222" : "1111"));
		assertTrue(account.isLocked());
	}
}
