/*
 * Opens TransactionDetailsActivity for a tapped row, passing that position's Transaction as a JSON
 * string extra named transaction. It starts the activity for a result with request code 8193, and
 * the fragment's onActivityResult reloads the list on any return. A failure, such as a row that is
 * not a Transaction, is logged and the tap is ignored.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.zalrotec.spongyjones.driver.transactions.model.Transaction;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final TransactionListFragment fragment;
    ItemClickListener(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            Transaction transaction = (Transaction) fragment.adapter.getItem(position);

            Intent intent = new Intent(fragment.getActivity(), TransactionDetailsActivity.class);
            intent.putExtra("transaction", transaction.toJson().toString());
            fragment.startActivityForResult(intent,8193);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
