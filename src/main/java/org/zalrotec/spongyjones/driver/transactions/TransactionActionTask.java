/*
 * Runs the decision request off the UI thread. onProgressUpdate hides both buttons and shows the
 * spinner once the request starts. doInBackground calls validateTransaction or closeTransaction
 * for activity.transactionId. onPostExecute finishes the activity with RESULT_OK when no error
 * string came back, and otherwise with RESULT_CANCELED.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;

/**
 * Sends the accept or reject decision for the shown transaction in the
 * background, then closes the activity.
 */
class TransactionActionTask extends AsyncTask {
	
	final TransactionDetailsActivity activity;
	public boolean accept = false;
	
	public TransactionActionTask(TransactionDetailsActivity activity, boolean accept) {		
		super();
		this.activity = activity;
        this.accept = accept;
	}
	

	
    /** Posts the decision for the transaction. */
    protected String postDecision(String... params) {   
  
        try {
    		// Published before the network call so the buttons disappear while it runs;
    		// showProgress does not display the text.
    		publishProgress(new String[]{"Downloading documents..."});

    		String accountUuid = AccountManager.getInstance(activity).getAccountUuid();

            if(this.accept) {
    		    SpongyApi.validateTransaction(accountUuid, activity.transactionId);
            }
            else {
                SpongyApi.closeTransaction(accountUuid, activity.transactionId);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// The error text becomes the result, and any non-null result makes finishWithResult
        	// report RESULT_CANCELED.
        	return ex.toString();
        } 
        
        return null;
    }
	
	protected void finishWithResult(String obj) {
		
		// Reuses the activity's own launch intent, so the result carries the original transaction
		// extra along with the added one.
		Intent intent = activity.getIntent();
	    intent.putExtra("SOMETHING","EXTRAS");
	    activity.setResult(obj == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);

		activity.finish();
	}
	
	protected void showProgress(String... values) {
    	activity.acceptButton.setVisibility(View.GONE);
    	activity.cancelButton.setVisibility(View.GONE);
		activity.progressBar.setVisibility(View.VISIBLE);
	}
   
    @Override
    protected Object doInBackground(Object... params) {
        // The listeners pass a String array to execute, which Java hands over as the varargs array
        // itself, so this cast to String[] holds.
        return postDecision((String[])params);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        finishWithResult((String) result);
    }
    
    @Override
    protected void onProgressUpdate(Object... values) {
        showProgress((String[]) values);
    }
}
