/*
 * On click, asks the hosting activity to show the document list; a host that is not an
 * ActivityApplication throws ClassCastException.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.view.View;

import org.zalrotec.spongyjones.driver.ActivityApplication;

class OpenDocumentsClickListener implements View.OnClickListener {
	final TransactionListFragment fragment;
	OpenDocumentsClickListener(TransactionListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
	    ((ActivityApplication)fragment.getActivity()).showDocumentList();
	}
}
