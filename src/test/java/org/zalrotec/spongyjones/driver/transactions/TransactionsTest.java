package org.zalrotec.spongyjones.driver.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.zalrotec.spongyjones.driver.ActivityApplication;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;

/**
 * Messages: the list of the account's transactions, a transaction's details, accept and reject.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

	SpongyServerStub server;
	ActivityApplication activity;
	TransactionListFragment list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
		TestSupport.registeredAccount();
		activity = TestSupport.openDocuments();
		activity.findViewById(R.id.btn_menu_bar_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (TransactionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		TestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);
	}

	private View item(int position) {
		return list.adapter.getView(position, null, list.listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int position(String organization) {
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (((org.zalrotec.spongyjones.driver.transactions.model.Transaction) list.adapter.getItem(i)).organization.equals(organization))
				return i;
		}
		return -1;
	}

	private TransactionDetailsActivity openDetails(String organization) {
		int position = position(organization);
		list.listView.performItemClick(item(position), position, 0);
		Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
	}

	private void decide(TransactionDetailsActivity details, boolean accept) throws Exception {
		(accept ? details.acceptButton : details.cancelButton).performClick();
		TestSupport.waitFor(() -> details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);
	}

	@Test
	public void listsAllTransactionsByStatus() throws Exception {
		assertEquals(3, list.adapter.getCount());
		assertEquals(View.GONE, list.emptyView.getVisibility());

		View fresh = item(position("City Car Rental"));
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.line1_bold).getVisibility());
		assertEquals(View.GONE, fresh.findViewById(R.id.line1_normal).getVisibility());
		assertEquals("Share your licence categories", text(fresh, R.id.line3));
		assertEquals(R.drawable.button_item_gray, shadowOf(fresh.findViewById(R.id.layoutView).getBackground()).getCreatedFromResId());

		View completed = item(position("Road Safety Agency"));
		assertEquals(View.GONE, completed.findViewById(R.id.line1_bold).getVisibility());
		assertEquals("Road Safety Agency", text(completed, R.id.line1_normal));
		assertNull(((ImageView) completed.findViewById(R.id.status)).getDrawable());

		View rejected = item(position("Insurance Direct"));
		assertEquals(R.drawable.ic_cancel_black_48dp,
				shadowOf(((ImageView) rejected.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());

		View reused = list.adapter.getView(position("Road Safety Agency"), rejected, list.listView);
		assertNull(((ImageView) reused.findViewById(R.id.status)).getDrawable());
		reused = list.adapter.getView(position("City Car Rental"), reused, list.listView);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.line1_bold).getVisibility());
		reused = list.adapter.getView(position("Insurance Direct"), reused, list.listView);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.line1_normal).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.status).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void longSummaryWrapsAndEveryRowShows() throws Exception {
		server.data.getJSONArray("transactions").getJSONObject(0).put("tran_summary",
				"Share your licence categories, your licence number and the date of issue for the rental of 12 May");
		activity.findViewById(R.id.auth_pending_refresh_btn_refresh).performClick();
		TestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(3, list.listView.getChildCount());
		assertTrue(list.listView.getChildAt(2).getBottom() <= list.listView.getHeight());
	}

	@Test
	public void aServerErrorIsNotShownAsAnEmptyList() throws Exception {
		server.data.put("transactions", "unreadable");
		activity.findViewById(R.id.auth_pending_refresh_btn_refresh).performClick();
		TestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);
		assertEquals("Messages could not be loaded", list.emptyView.getText().toString());
	}

	@Test
	public void emptyListAfterRefreshAndBackToDocuments() throws Exception {
		server.data.put("transactions", new JSONArray());
		activity.findViewById(R.id.auth_pending_refresh_btn_refresh).performClick();
		TestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);

		assertEquals(0, list.adapter.getCount());
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
		assertEquals("Received Messages", list.titleView.getText().toString());

		activity.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DocumentListFragment documents = (DocumentListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		TestSupport.waitFor(() -> activity.findViewById(R.id.layoutPreview).getVisibility() == View.VISIBLE);
		assertTrue(documents.isAdded());
	}

	@Test
	public void acceptCompletesTheTransaction() throws Exception {
		TransactionDetailsActivity details = openDetails("City Car Rental");
		assertEquals("A1B2C3", text(details.getWindow().getDecorView(), R.id.txt_tran_id));
		assertEquals("Rental agreement", text(details.getWindow().getDecorView(), R.id.txt_tran_title));
		assertEquals("Licence categories", text(details.getWindow().getDecorView(), R.id.text_tran_attr));
		assertEquals("Accept", details.acceptButton.getText().toString());
		assertEquals(View.VISIBLE, details.cancelButton.getVisibility());

		decide(details, true);
		JSONObject stored = server.data.getJSONArray("transactions").getJSONObject(0);
		assertEquals(1, stored.getInt("tran_status"));
		assertEquals(View.GONE, item(position("City Car Rental")).findViewById(R.id.line1_bold).getVisibility());
	}

	@Test
	public void rejectClosesTheTransaction() throws Exception {
		TransactionDetailsActivity details = openDetails("City Car Rental");
		decide(details, false);

		assertEquals(2, server.data.getJSONArray("transactions").getJSONObject(0).getInt("tran_status"));
		assertTrue(((ImageView) item(position("City Car Rental")).findViewById(R.id.status)).getDrawable() != null);
	}

	@Test
	public void decisionTheServerFailsIsNotReportedAsDone() throws Exception {
		TransactionDetailsActivity details = openDetails("City Car Rental");
		server.data.remove("transactions");
		details.acceptButton.performClick();
		TestSupport.waitFor(() -> details.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
	}

	@Test
	public void finishedTransactionsShowTheirStatusAndOnlyClose() throws Exception {
		TransactionDetailsActivity message = openDetails("Road Safety Agency");
		View screen = message.getWindow().getDecorView();
		assertEquals("Message Status", text(screen, R.id.tran_status_label));
		assertEquals("Completed", text(screen, R.id.tran_status_value));
		assertEquals("2015-04-20 09:30", text(screen, R.id.tran_date_value));
		assertEquals(View.GONE, screen.findViewById(R.id.layout_transaction_attributes).getVisibility());
		assertEquals("Close", message.acceptButton.getText().toString());
		assertEquals(View.GONE, message.cancelButton.getVisibility());
		message.acceptButton.performClick();
		assertTrue(message.isFinishing());
		assertEquals(1, server.data.getJSONArray("transactions").getJSONObject(1).getInt("tran_status"));

		shadowOf(activity).getNextStartedActivityForResult();
		TransactionDetailsActivity rejected = openDetails("Insurance Direct");
		screen = rejected.getWindow().getDecorView();
		assertEquals("Transaction Status", text(screen, R.id.tran_status_label));
		assertEquals("Rejected", text(screen, R.id.tran_status_value));
		assertEquals("Close", rejected.acceptButton.getText().toString());
		assertEquals(View.GONE, rejected.cancelButton.getVisibility());
	}
}
