/*
 * Lets the user produce a shareable code, either proof of age straight away or a data
 * authorisation after ticking boxes. The code is shown as a QR image and as a portrait composite.
 * generateCode opens a session with the chosen filter and publishes the same token bytes to the
 * HCE service in a CardState whose callback is this dialog. The click listeners switch among three
 * panels (all, data and code). Completion, back and cancel all go through the cancel button.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.account2.SessionInfo;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;
import org.zalrotec.spongyjones.driver.hce.ApduCallback;
import org.zalrotec.spongyjones.driver.hce.CardState;
import org.zalrotec.spongyjones.driver.hce.HceHostApduService;
import org.zalrotec.spongyjones.driver.views.OnUpdateListener;

public class ShareDialog extends Dialog implements ApduCallback {

	/**
	 * The last state given to the HCE service; each generateCode replaces it.
	 */
	CardState cardState = null;

	/**
	 * Field initialisers run after the Dialog constructor, so getContext() is already valid here.
	 */
	Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
	Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);

	/**
	 * 0 is photo only, 1 is photo with a fading QR, and 2 is QR only; starting at 0, the first
	 * cycleView shows both.
	 */
	int viewState = 0;

	ImageView qrImage = null;
	ImageView photoImage = null;

	View cancelButton = null;
	View generateButton = null;
	
	TextView accountUuidText = null;
	TextView lastUpdateText = null;
	
	TextView codeTitle = null;
	
	View allLayout = null;
	View dataLayout = null;
	View codeLayout = null;
	
	CheckBox dataCheck1 = null;
	CheckBox dataCheck2 = null;
	CheckBox dataCheck3 = null;
	CheckBox dataCheck4 = null;
	
	OnUpdateListener listener = null;
	
	public ShareDialog(Context context, OnUpdateListener listener) {
		super(context, R.style.Theme_Dialog);
		setContentView(R.layout.dialog_menu_share);		
		this.listener = listener;
		initViews(context);
	}
		
	private void initViews(Context context) {
		accountUuidText = (TextView) findViewById(R.id.txt_menu_control_account_uuid);
		lastUpdateText = (TextView) findViewById(R.id.txt_menu_control_last_update);
		cancelButton = findViewById(R.id.btn_menu_popup_cancel);
		generateButton = findViewById(R.id.btn_menu_share_generate);
		
		allLayout = findViewById(R.id.layout_menu_share_all);
		dataLayout = findViewById(R.id.layout_menu_share_data);
		codeLayout = findViewById(R.id.layout_menu_share_code);
		
		// Opens on the choice panel; the data and code panels and the generate button appear only
		// after a choice is clicked.
		allLayout.setVisibility(View.VISIBLE);
		codeLayout.setVisibility(View.GONE);
		dataLayout.setVisibility(View.GONE);
		generateButton.setVisibility(View.GONE);
		
		dataCheck1 = (CheckBox) findViewById(R.id.check_menu_share_data_data1);
		dataCheck2 = (CheckBox) findViewById(R.id.check_menu_share_data_data2);
		dataCheck3 = (CheckBox) findViewById(R.id.check_menu_share_data_data3);
		dataCheck4 = (CheckBox) findViewById(R.id.check_menu_share_data_data4);
		
		codeTitle = (TextView) findViewById(R.id.txt_menu_share_code_title);

		findViewById(R.id.btn_menu_share_poa).setOnClickListener(new GenerateProofOfAgeClickListener(this));

		findViewById(R.id.btn_menu_share_data).setOnClickListener(new DataSharingOptionsClickListener(this));
		
		generateButton.setOnClickListener(new GenerateDataCodeClickListener(this));
		
		qrImage = (ImageView) findViewById(R.id.img_check_qr);
		photoImage = (ImageView) findViewById(R.id.img_check_photo);
		
		qrImage.setOnClickListener(new ToggleQrClickListener(this));
		photoImage.setOnClickListener(new TogglePhotoClickListener(this));
		
        cancelButton.setOnClickListener(new HceClearClickListener(this));
	}
	
	/**
	 * Steps viewState modulo 3; from 2 it wraps to 0, which hides the QR and stops its fade.
	 */
	public void cycleView() {
		// Cycle photo/qr.
		viewState = (viewState + 1) % 3;
		
		if (viewState == 0) { photoImage.setVisibility(View.VISIBLE); qrImage.setVisibility(View.GONE); qrImage.clearAnimation(); }
		else if (viewState == 1) { photoImage.setVisibility(View.VISIBLE); qrImage.setVisibility(View.VISIBLE); qrImage.startAnimation(fadeInAnimation); }
		else { photoImage.setVisibility(View.GONE); qrImage.setVisibility(View.VISIBLE); qrImage.clearAnimation(); }
	}
	
	/**
	 * Any exception here shows a toast and clicks cancel; if it comes after setState, the new HCE
	 * state has already been published.
	 */
	public void generateCode(HashMap filter) {
		try {
			SessionInfo session = AccountManager.getInstance(getContext()).openSession(filter);
			// The QR text and the HCE response bytes are the same string: this prefix plus the
			// session token.
			final String qrString = "spongy.jwt://" + session.token;
			final Bitmap qrBitmap = QrBitmapUtils.createQrCode(qrString, getWindow());
			lastUpdateText.setText(session.accountVersion);
			accountUuidText.setText(session.userUuid);
			
			cardState = new CardState();
			// Registers this dialog as the state's callback; onComplete below then closes it
			// through cancel.
			cardState.callback = this;
			cardState.responseBytes = qrString.getBytes();
			cardState.progress = 0;
			cardState.statusText = "456325";
			HceHostApduService.setState(cardState);

			qrImage.setImageBitmap(qrBitmap);
			
			// The composite combines the QR bitmap with the cached user_portrait preview and goes
			// into photoImage.
			final Bitmap scaled = QrBitmapUtils.fitGrayscaleSquare(qrBitmap, PreviewCache.getInstance().get("user_portrait"));
			photoImage.setImageBitmap(scaled);
		} catch (Exception err) { Toast.makeText(getContext(), "The proof code could not be generated", Toast.LENGTH_LONG).show(); cancelButton.callOnClick(); }
	}
	
	/**
	 * Part of ApduCallback; ends the dialog the same way the cancel button does.
	 */
	@Override public void onComplete() { cancelButton.callOnClick(); }
	
	@Override public void onBackPressed() { cancelButton.callOnClick(); }
}
