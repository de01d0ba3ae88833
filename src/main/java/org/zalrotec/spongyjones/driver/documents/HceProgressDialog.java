/*
 * Publishes the principal document's bytes to the HCE service and shows the progress value kept in
 * that shared CardState. The constructor loads the layout, wires cancel, builds the state with
 * progress 0 and starts a ProgressPollTask that refreshes the bar from that state. Cancel, back
 * and the poll task reaching 100 all end in CancelHceClickListener, which stops polling, clears
 * the state and notifies the listener.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.driver.hce.CardState;
import org.zalrotec.spongyjones.driver.hce.HceHostApduService;
import org.zalrotec.spongyjones.driver.views.OnUpdateListener;

public class HceProgressDialog extends Dialog {
	ProgressPollTask progressTask = null;
	CardState cardState = null;

	View cancelButton = null;
	ProgressBar progressBar = null;
	TextView progressText = null;
	int progress = 0;

	OnUpdateListener listener = null;
	
	public HceProgressDialog(Context context, OnUpdateListener listener) {
		super(context, R.style.Theme_Dialog);
		setContentView(R.layout.dialog_menu_control_hce);
		this.listener = listener;
		initViews(context);
	}
	
	private void initViews(Context context) {
		cancelButton = findViewById(R.id.btn_menu_popup_cancel);
		progressBar = (ProgressBar) findViewById(R.id.hce_progress_bar);
		progressText = (TextView) findViewById(R.id.hce_progress_text);
		progressBar.setProgress(0);
		progressBar.setMax(100);
				
        cancelButton.setOnClickListener(new CancelHceClickListener(this));
        
		// If loading the principal document or any later step throws, polling never starts and
		// only an error text is shown.
		try {
			cardState = new CardState();
			cardState.responseBytes = DocumentStore.create().findPrincipal().data;
			cardState.progress = 0;
			cardState.statusText = "456325";
			HceHostApduService.setState(cardState);
			progressTask = new ProgressPollTask(this);
			progressTask.running = true;
			progressTask.execute();
		} catch (Exception error) { progressText.setText("The document could not be shared"); }
	}
	
	@Override public void onBackPressed() {
		cancelButton.callOnClick();
	}
}
