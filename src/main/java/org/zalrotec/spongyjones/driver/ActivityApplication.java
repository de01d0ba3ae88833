/*
 * Hosts the main screen and only runs while AccountManager reports a valid session. onCreate
 * either finishes at once or inflates the layout and shows the document list. showFragment swaps
 * fragments into the frame container and remembers the shown one, so activity results can be
 * passed to it when it is an UpdatableFragment. Back presses open an exit confirmation dialog
 * rather than leaving directly. Each resume clears all notifications and checks the session again.
 */
package org.zalrotec.spongyjones.driver;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;

import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;
import org.zalrotec.spongyjones.logging.LogManager;

public class ActivityApplication extends FragmentActivity {
	private static LogManager logger = new LogManager("spongy");
	private Fragment currentFragment = null;

	public Intent intent = null;

	public void showFragment(Fragment fragment) {
		try {
			// The outgoing fragment is refreshed before it is replaced. currentFragment changes
			// only after commit returns, so if commit throws, the previous fragment stays
			// recorded.
			if (currentFragment != null && currentFragment instanceof UpdatableFragment)
				((UpdatableFragment) currentFragment).refresh();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
			currentFragment = fragment;
		} catch (Exception e) {
			// Failures are only logged; the caller gets no signal that the screen did not change.
			logger.error("Could not show the fragment: " + e.getMessage());
		}
	}

	public void showDocumentList() {
		showFragment(new DocumentListFragment());

	}

	public void confirmExit() {
		final ContextThemeWrapper cd = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
		new AlertDialog.Builder(cd)
				.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Exit", new ApplicationExitListener(this))
				.setNegativeButton("Cancel", new ApplicationDismissListener(this))
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to an UpdatableFragment; any other fragment, or none, falls back to the
		// default handling.
		if (currentFragment != null && currentFragment instanceof UpdatableFragment)
			((UpdatableFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AccountManager.getInstance(this).isSessionValid()) {
			finish();
		} else {
			setContentView(R.layout.activity_main);
			showDocumentList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Any failure getting the service or cancelling is swallowed, so the session check
			// below still runs.
			notificationManager.cancelAll();
		} catch (Exception e) {
		}
		// The session can become invalid while the activity is paused, so it is checked on every
		// resume, not only in onCreate.
		if (!AccountManager.getInstance(this).isSessionValid())
			finish();
	}

}
