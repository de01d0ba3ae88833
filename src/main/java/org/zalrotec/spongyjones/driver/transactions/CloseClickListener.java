package org.zalrotec.spongyjones.driver.transactions;

import android.view.View;

/**
 * Listener for when the close button is clicked.
 */
class CloseClickListener implements View.OnClickListener {
    final TransactionDetailsActivity activity;
    CloseClickListener(TransactionDetailsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // No result is set. The list fragment reloads on return anyway.
        activity.finish();
    }
}
