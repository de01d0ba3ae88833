/*
 * Shows the registration screen and only runs while no valid session exists. This is the inverse
 * of the main activity's check: once AccountManager reports a valid session, onCreate or onResume
 * finishes it. onCreate reads an optional "account_uuid" extra, passes it to
 * AccountRegistrationFragment, and keeps the soft keyboard hidden. showFragment refreshes the
 * outgoing UpdatableFragment and records the new one before committing. It then asks the new
 * fragment to reload and silently drops any exception.
 */
package org.zalrotec.spongyjones.driver;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import org.zalrotec.spongyjones.driver.account.AccountRegistrationFragment;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;
import org.zalrotec.spongyjones.logging.LogManager;

public class ActivityRegistration extends FragmentActivity {
	private static LogManager logger = new LogManager("spongy");
	private Fragment currentFragment = null;

	public Intent intent = null;

	public void handleIntent(Intent newIntent) {
		Bundle bundle = newIntent.getExtras();
		String accountUUID = null;
		// getExtras returns null when the intent carries no extras; accountUUID then stays null
		// and the fragment receives null.
		if (bundle != null) {
			accountUUID = bundle.getString("account_uuid");
		}
		showFragment(new AccountRegistrationFragment(accountUUID));
		hideSoftInput();
	}

	public void showFragment(Fragment fragment) {
		try {
			if (currentFragment != null && currentFragment instanceof UpdatableFragment)
				((UpdatableFragment) currentFragment).refresh();
			// The new fragment is recorded before the transaction, so currentFragment already
			// points to it even if commit throws.
			currentFragment = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, currentFragment).commit();
			// reload is requested right after the transaction is committed, on the same call.
			if (currentFragment != null && currentFragment instanceof UpdatableFragment)
				((UpdatableFragment) currentFragment).reload();
		} catch (Exception e) {
		}
	}

	public void hideSoftInput() {
		// SOFT_INPUT_STATE_HIDDEN asks the window to keep the keyboard hidden when it gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void confirmExit() {
		final ContextThemeWrapper cd = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
		new AlertDialog.Builder(cd)
				.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Exit", new RegistrationExitListener(this))
				.setNegativeButton("Cancel", new RegistrationDismissListener(this))
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (currentFragment != null && currentFragment instanceof UpdatableFragment)
				((UpdatableFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
			else
				super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			// Errors from forwarding the result are printed, not rethrown, so the activity keeps
			// running.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A valid session means registration is no longer needed.
		if (AccountManager.getInstance(this).isSessionValid()) {
			finish();
		} else {
			setContentView(R.layout.activity_main);
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AccountManager.getInstance(this).isSessionValid()) {
			finish();
		}
	}

}
