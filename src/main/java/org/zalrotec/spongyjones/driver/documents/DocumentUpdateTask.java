/*
 * Syncs the local document store with the account's document list on the server, as an AsyncTask
 * bound to a document list fragment. doInBackground fetches the account info and downloads each
 * listed document not yet stored. It deletes stored documents the server no longer lists, then
 * fetches transactions. Progress text goes through publishProgress to showProgress on the UI
 * thread, which shows the download panel. An exception sets failed instead of ending the task.
 * onPostExecute hides the panel, shows a toast on failure and passes the transactions, possibly
 * null, to the fragment.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.remote.AccountInfo;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.driver.documents.store.Document;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;

class DocumentUpdateTask extends AsyncTask <String, String, String> {
	final DocumentListFragment f;

	public boolean forceRefresh = false;
	ArrayList transactions = null;
	ArrayList pendingDocuments = null;
	boolean failed = false;
	
	public DocumentUpdateTask(final DocumentListFragment fragment, boolean forceRefresh) {
		super();
		f = fragment;
		this.forceRefresh = forceRefresh;
	}

	protected String updateDocuments(String ... params) {
		try {
			int i = 0;
			
			publishProgress("Updating documents...");
			
			String accountUuid = AccountManager.getInstance(f.getActivity()).getAccountUuid();
			// With no stored account id the server is not contacted and transactions stay null,
			// but the load time is still stamped.
			if (accountUuid != null && accountUuid.length() > 0) {
				AccountInfo accountInfo = SpongyApi.checkAccount(accountUuid);
				while (accountInfo != null && accountInfo.documents != null && i < accountInfo.documents.size()) {
					final String documentUuid = accountInfo.documents.get(i);
					final Document localDocument = DocumentStore.create().findByUuid(documentUuid);
					// Only documents missing locally are fetched, and stored ones are left as they
					// are; the preview cache is emptied before each download.
					if (localDocument == null) {
						PreviewCache.getInstance().clear();
						Document document = SpongyApi.refreshDocuments(accountUuid, documentUuid);
						DocumentStore.create().save(document);
						// A downloaded document whose principal field is 0 also sets the account
						// version.
						if (document.principal == 0) { AccountManager.getInstance(f.getActivity()).setAccountVersion(document.version); }
					}
					i++;
				}

				i = 0;
				ArrayList <Document> documentList = DocumentStore.create().listAll();
				while (documentList != null && i < documentList.size()) {
					if (accountInfo.documents != null && !accountInfo.documents.contains(documentList.get(i).uuid)) {
						DocumentStore.create().delete(documentList.get(i));
						PreviewCache.getInstance().clear();
					}
					i++;
				}
				
				transactions = SpongyApi.refreshTransactions(accountUuid, false);
			}
			
			f.lastLoadTime = System.currentTimeMillis();
		} catch (Exception err) { failed = true; }

		// Runs whether or not the sync failed, and still on the background thread.
		f.loadDocumentImages();
		
		return null;
	}

	@Override protected String doInBackground(String... params) { return updateDocuments(params); }

	protected void finishUpdate(String result) { f.downloadLayout.setVisibility(View.GONE); if (failed) { Toast.makeText(f.getActivity(), "Documents could not be updated", Toast.LENGTH_LONG).show(); } f.showTransactions(transactions); }

	protected void showProgress(String... values) {
		f.downloadLayout.setVisibility(View.VISIBLE);
		f.previewLayout.setVisibility(View.GONE);
		if (values != null) { f.statusText.setText(values[0]); }
	}

	@Override protected void onPostExecute(String result) { finishUpdate(result); }
	@Override protected void onProgressUpdate(String... values) { showProgress(values); }
}
