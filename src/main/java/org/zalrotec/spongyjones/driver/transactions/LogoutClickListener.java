package org.zalrotec.spongyjones.driver.transactions;

import android.view.View;

import org.zalrotec.spongyjones.driver.ActivityApplication;

class LogoutClickListener implements View.OnClickListener {
	final TransactionListFragment fragment;
	LogoutClickListener(TransactionListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
	    ((ActivityApplication)fragment.getActivity()).showDocumentList();
	}
}
