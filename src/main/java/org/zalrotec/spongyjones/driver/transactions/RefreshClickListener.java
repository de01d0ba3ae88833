package org.zalrotec.spongyjones.driver.transactions;

import android.view.View;

/**
 * Listener for when the refresh button is clicked.
 */
class RefreshClickListener implements View.OnClickListener {
	final TransactionListFragment fragment;
	RefreshClickListener(TransactionListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
	
		// Clears the list and fetches all transactions from the server again.
		fragment.reload();
	}
}
