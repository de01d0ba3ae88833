/*
 * Pop-up menu that wires six buttons from its layout to small listener classes. Cancel only
 * dismisses. Emergency, share, control, messages and quit each dismiss and then send codes 13, 12,
 * 11, 14 and 19 to the OnUpdateListener passed in. The button listeners read that listener from
 * this dialog's field when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Random;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.views.OnUpdateListener;

public class MoreMenuDialog extends Dialog {
	View emergencyButton = null;
	View shareButton = null;
	View controlButton = null;
	View messagesButton = null;
	View cancelButton = null;
	View quitButton = null;
	View spareView = null;

	private String savedTitle = null;
	private String savedSubtitle = null;
	private String savedToken = null;

	OnUpdateListener listener = null;

	static private Random random = new Random();
	
	public MoreMenuDialog(Context context, OnUpdateListener listener) {
		super(context, R.style.Theme_Dialog);
		setContentView(R.layout.dialog_menu_more);
		this.listener = listener;
		initViews(context);
	}
	
	/**
	 * These lookups rely on setContentView having run in the constructor; an id missing from
	 * dialog_menu_more makes the setOnClickListener calls below throw.
	 */
	private void initViews(Context context) {
		emergencyButton = findViewById(R.id.btn_menu_popup_emergency);
		shareButton = findViewById(R.id.btn_menu_popup_share);
		controlButton = findViewById(R.id.btn_menu_popup_control);
		messagesButton = findViewById(R.id.btn_menu_popup_messages);
		cancelButton = findViewById(R.id.btn_menu_popup_cancel);
		quitButton = findViewById(R.id.btn_menu_popup_quit);
		
        cancelButton.setOnClickListener(new MoreMenuDismissListener(this));
        emergencyButton.setOnClickListener(new MoreMenuEmergencyListener(this));
        shareButton.setOnClickListener(new MoreMenuShareListener(this));
        controlButton.setOnClickListener(new MoreMenuControlListener(this));
        messagesButton.setOnClickListener(new MoreMenuMessagesListener(this));
        quitButton.setOnClickListener(new MoreMenuQuitListener(this));
	}
}
