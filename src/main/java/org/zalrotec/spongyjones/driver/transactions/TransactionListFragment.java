/*
 * Hosts the transaction list. onCreateView inflates the layout, wires the refresh button, the
 * open-documents button and the row click listener, creates an empty TransactionAdapter and calls
 * reload. reload shows the progress bar, empties the adapter and starts a LoadTransactionsTask
 * that refills it; the same reload runs after any return from the details screen. Views are
 * package-visible because the listeners and the task reach into them.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.views.ListViewUtils;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;

/**
 * This class represents the fragment that
 * shows the list of received transactions and messages.
 */
public class TransactionListFragment extends UpdatableFragment  {

    ProgressBar progressBar;
	org.zalrotec.spongyjones.driver.config.ConfigDefaults sessionManager = null;
    ListView listView = null;
    TransactionAdapter adapter = null;
	TextView titleView = null;
	TextView emptyView = null;

	/**
	 * Left empty; only reload fetches data again.
	 */
	@Override
	public void refresh() {
		
	}
	
	@Override
	public void reload() {

        try {

		    progressBar.setVisibility(View.VISIBLE);
		    // Cleared first so rows are not duplicated when the task appends the fresh results.
		    adapter.clear();
            ListViewUtils.setHeightToContent(listView);
		    new LoadTransactionsTask(this).execute("");

        }
        catch(Exception ex) {

        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

		View v = inflater.inflate(R.layout.fragment_message_list, container, false);

		progressBar = (ProgressBar) v.findViewById(R.id.auth_pending_refresh_progress);  
		
		titleView = (TextView) v.findViewById(R.id.auth_pending_list_title);
		emptyView = (TextView) v.findViewById(R.id.auth_pending_list_empty);
        emptyView.setVisibility(View.GONE);

		v.findViewById(R.id.auth_pending_refresh_btn_refresh).setOnClickListener(new RefreshClickListener(this));
		v.findViewById(R.id.btn_cancel).setOnClickListener(new OpenDocumentsClickListener(this));

        listView = (ListView) v.findViewById(R.id.auth_pending_refresh_listview);   

        adapter = new TransactionAdapter(v.getContext(), R.layout.list_item_message, new ArrayList(), R.drawable.button_item_gray, R.drawable.button_item_grey);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
		
		// Called only after the adapter and views exist, since reload and the task use them.
		reload();

		return v;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code, so an accepted, rejected or only closed
        // item is read again from the server.
        reload();
    }
}
