/*
 * Each click starts a TransactionActionTask with accept set to true, which sends a validate
 * decision for the activity's transaction in the background.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.view.View;

/**
 * Listener for when the accept button is clicked.
 */
class AcceptClickListener implements View.OnClickListener {
    final TransactionDetailsActivity activity;
    AcceptClickListener(TransactionDetailsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        new TransactionActionTask(activity, true).execute(new String[0]);
    }
}
