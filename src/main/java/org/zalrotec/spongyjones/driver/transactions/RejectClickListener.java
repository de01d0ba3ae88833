/*
 * Each click starts a TransactionActionTask with accept set to false, which sends a close decision
 * for the activity's transaction in the background.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.view.View;

/**
 * Listener for when the reject button is clicked.
 */
class RejectClickListener implements View.OnClickListener {
    final TransactionDetailsActivity activity;
    RejectClickListener(TransactionDetailsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        new TransactionActionTask(activity, false).execute(new String[0]);
    }
}
