/*
 * Fetches the account's transactions from the remote API on a background thread and appends them
 * to the owning fragment's adapter on the UI thread. doInBackground and onPostExecute only
 * delegate to loadInBackground and onLoaded. A failed fetch yields null, which adds no rows but
 * shows a different empty text.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;
import org.zalrotec.spongyjones.driver.views.ListViewUtils;

class LoadTransactionsTask extends AsyncTask<String, String, ArrayList> {

	final TransactionListFragment fragment;
	LoadTransactionsTask(TransactionListFragment fragment) {
		this.fragment = fragment;
	}
	
    protected ArrayList loadInBackground(String... params) {

    	ArrayList details = null;
	
    	try {

    		details = SpongyApi.refreshTransactions(
                    org.zalrotec.spongyjones.driver.account2.AccountManager.getInstance(fragment.getActivity()).getAccountUuid(), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }

    protected void onLoaded(ArrayList data) {

        try {
            // The data != null test in the loop condition lets a null result add nothing instead
            // of throwing.
            for (int i = 0; data != null && i < data.size(); i++) {
                // Each element is cast to Transaction; any other type throws and is caught below,
                // keeping the rows added so far.
                fragment.adapter.add((Transaction) data.get(i));
            }

            // Resized after the rows are added so the list height matches the new row count.
            ListViewUtils.setHeightToContent(fragment.listView);
            fragment.progressBar.setVisibility(View.GONE);

            if (fragment.adapter.getCount() == 0) {

                fragment.titleView.setText("Received Messages");
                // A null result means the request failed, so an error text replaces the plain "No
                // messages".
                fragment.emptyView.setText(data == null ? "Messages could not be loaded" : "No messages");
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(ArrayList data) {
        onLoaded(data);
    }
}
