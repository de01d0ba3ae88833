/*
 * Caches one row's child views so TransactionAdapter.getView can rebind a recycled row without
 * repeating findViewById lookups.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    LinearLayout layout;
    TextView line1Bold;
    TextView line1Normal;
    TextView line2;
    TextView line3;
    ImageView statusIcon;

    final TransactionAdapter adapter;
    ViewHolder(TransactionAdapter adapter) {
        this.adapter = adapter;
    }
}
