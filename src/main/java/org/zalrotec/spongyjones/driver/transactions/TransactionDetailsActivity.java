/*
 * Shows one transaction, passed from the list as a JSON string extra named transaction, and offers
 * the actions for it. A transaction with non-empty attributes gets Accept and Reject buttons; one
 * without gets a single button labelled Close. When the status is non-zero, the status block is
 * shown and the single Close button is rewired to only finish the activity. The buttons, progress
 * bar and transactionId are package-visible so the click listeners and TransactionActionTask can
 * read and hide them.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;
import org.json.JSONObject;

public class TransactionDetailsActivity extends FragmentActivity {

	private TextView idView = null;
	private TextView orgView = null;

	private TextView titleView = null;
	private TextView descView = null;
	
	private TextView attributeView = null;

	private View attributesLayout = null;
	private View statusLayout = null;
	
	private TableRow attributeRow1 = null;
	private TableRow attributeRow2 = null;

	ProgressBar progressBar;
	Button acceptButton;
	Button cancelButton;

    /**
     * Set from the parsed extra and sent by TransactionActionTask with the decision; it stays null
     * if the extra is missing or fails to parse.
     */
    String transactionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);
		
		acceptButton = (Button) findViewById(R.id.btn_tran_accept);
		cancelButton = (Button) findViewById(R.id.btn_tran_cancel);
		progressBar = (ProgressBar) findViewById(R.id.tran_progress);

		idView = (TextView) findViewById(R.id.txt_tran_id);

		orgView = (TextView) findViewById(R.id.txt_tran_org);
		titleView = (TextView) findViewById(R.id.txt_tran_title);
		descView = (TextView) findViewById(R.id.txt_tran_desc);
		
	    attributeView = (TextView) findViewById(R.id.text_tran_attr);

		attributesLayout = findViewById(R.id.layout_transaction_attributes);
		statusLayout = findViewById(R.id.layout_transaction_status);
		
		TextView statusLabel = null;
	
		// Both blocks start hidden and are shown only by the branches below.
		attributesLayout.setVisibility(LinearLayout.GONE);
		statusLayout.setVisibility(LinearLayout.GONE);
		
		attributeRow1 = (TableRow) findViewById(R.id.tran_attribute_row1);
		attributeRow2 = (TableRow) findViewById(R.id.tran_attribute_row2);
		       
	    // Wired before parsing, so the buttons have listeners even without an extra; the status
	    // branch below may replace the accept listener.
	    acceptButton.setOnClickListener(new AcceptClickListener(this));
	    cancelButton.setOnClickListener(new RejectClickListener(this));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
			try {
                String strData = getIntent().getExtras()
                        .getString("transaction");
                Transaction t = Transaction.fromJson(new JSONObject(strData));

                transactionId = t.id;
                // Only the first six characters are shown, upper-cased; an id shorter than six
                // throws here, leaving the remaining fields unfilled.
                idView.setText(transactionId.substring(0, 6).toUpperCase());


                orgView.setText(t.organization);
                titleView.setText(t.title);
                descView.setText(t.description);

			    if (t.attributes != null && t.attributes.length() > 0) {
				    attributesLayout.setVisibility(LinearLayout.VISIBLE);
				
					attributeView.setText(t.attributes);

                    acceptButton.setText("Accept");
                    cancelButton.setText("Reject");

                    attributeRow1.setVisibility(LinearLayout.VISIBLE);
                    attributeRow2.setVisibility(LinearLayout.VISIBLE);

					acceptButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
			    }
			    else {
				    attributesLayout.setVisibility(LinearLayout.GONE);
                    // Labelled Close but still wired to AcceptClickListener while the status is 0,
                    // so pressing it sends a validate decision.
                    acceptButton.setText("Close");

					attributeRow1.setVisibility(LinearLayout.GONE);
					attributeRow2.setVisibility(LinearLayout.GONE);
					
					acceptButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
			    }
                // Any non-zero status is final: the decision buttons give way to a Close button
                // whose listener only finishes the activity.
                if (t.status != 0) {
                    statusLayout.setVisibility(LinearLayout.VISIBLE);
                    acceptButton.setText("Close");
                    acceptButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);

                    acceptButton
                            .setOnClickListener(new CloseClickListener(this));

                    if (t.attributes != null && t.attributes.length() > 0) {
                        // The label follows the same rule as the buttons: items with attributes
                        // are transactions and items without are messages.
                        statusLabel = (TextView) findViewById(R.id.tran_status_label);
                        statusLabel.setText("Transaction Status");
                    } else {
                        statusLabel = (TextView) findViewById(R.id.tran_status_label);
                        statusLabel.setText("Message Status");
                    }

                    statusLabel = (TextView) findViewById(R.id.tran_status_value);
                    // Status 1 reads Completed; any other non-zero value reads Rejected.
                    statusLabel
                            .setText(t.status == 1 ? "Completed" : "Rejected");

                    statusLabel = (TextView) findViewById(R.id.tran_date_value);
                    statusLabel.setText(t.date);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
