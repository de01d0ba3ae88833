/*
 * Claims a transaction for an account in the background and then opens its details. The first
 * progress update shows a full-width progress dialog that cannot be cancelled, and the worker then
 * calls the remote acquire method. After that, the dialog is dismissed and either
 * TransactionDetailsActivity opens with the transaction as JSON under request code 4098, or a
 * toast appears and the splash screen finishes. transaction is set by the worker and read
 * afterwards on the UI thread.
 */
package org.zalrotec.spongyjones.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.driver.transactions.TransactionDetailsActivity;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;

class TransactionRegistrationTask extends AsyncTask< String, String, String > {

	final ActivitySplashScreen screen;
	
    ProgressDialog progressDialog = null;
	String transactionId;
	String accountId;
    Transaction transaction;
    
	public TransactionRegistrationTask( ActivitySplashScreen screen, String accountId, String transactionId ) {
		this.screen = screen;
		this.transactionId = transactionId;
		this.accountId = accountId;
	}
		    
	protected String registerTransaction( String... params ) {
		try {
			publishProgress( "Registering Transaction" );
			transaction = SpongyApi.acquireTransaction( accountId, transactionId );
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
		   
		return null;
	}
	
    protected void showResult( String result ) {

		if ( progressDialog != null ) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		if ( transaction != null ) {
		  try {
			  Intent transferIntent = new Intent( screen, TransactionDetailsActivity.class );        
			  transferIntent.putExtra( "transaction", transaction.toJson( ).toString( ) );
		      // On return, 4098 makes ActivitySplashScreen log out and finish.
		      screen.startActivityForResult( transferIntent, 4098 );
		  } catch ( Exception e ) {
			  /* Ignore */
		  }
		} else {
			// Abort
			Toast.makeText( screen, "The transaction could not be registered", Toast.LENGTH_LONG ).show();
			// Without a transaction the splash screen closes rather than falling back to the PIN
			// pad.
			screen.finish();
		}
    }

	protected void showProgress( String... params ) {
    	try {
    		// The first update creates the dialog; later ones only replace its message with the
    		// published text.
    		if ( progressDialog == null ) {
		        progressDialog =  ProgressDialog.show( new ContextThemeWrapper( screen, R.style.AlertDialogStyle ), "Please wait ...", "Registering User Transaction...", true );
		        progressDialog.setCancelable( false );
		        progressDialog.getWindow( ).setLayout( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
    		} else {
    			progressDialog.setMessage( params[0] );
    		}
    	} catch ( Exception e ) {
    	}
    }
    
	@Override
	protected String doInBackground( String... params )  {
		return registerTransaction( params );
	}	
	
	protected void onPostExecute( String result ) {
		showResult( result );
	}

	@Override
	protected void onProgressUpdate( String... values ) {
		showProgress( values );
	}
}
