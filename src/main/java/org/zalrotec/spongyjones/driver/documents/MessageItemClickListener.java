/*
 * Opens the details screen for a tapped list row. It takes the row's Transaction from the
 * fragment's adapter, puts its JSON text in the "transaction" extra and starts
 * TransactionDetailsActivity through the fragment for a result, with request code 8193.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.zalrotec.spongyjones.driver.transactions.TransactionDetailsActivity;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;

class MessageItemClickListener implements AdapterView.OnItemClickListener {

    final DocumentListFragment fragment;


    MessageItemClickListener(DocumentListFragment fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView adapterView, View v, int pos, long rowId) {

        try {
            Transaction tx = (Transaction) fragment.messageAdapter.getItem(pos);
            Intent intent = new Intent(fragment.getActivity(), TransactionDetailsActivity.class);
            intent.putExtra("transaction", tx.toJson().toString());
            fragment.startActivityForResult(intent, 8193);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
