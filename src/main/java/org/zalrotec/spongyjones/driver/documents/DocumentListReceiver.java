/*
 * Broadcast receiver tied to one document list fragment; every broadcast it receives makes that
 * fragment reload its transactions, passing false.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DocumentListReceiver extends BroadcastReceiver {

    final DocumentListFragment fragment;


    DocumentListReceiver(DocumentListFragment fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        fragment.reloadTransactions(false);
    }

}
