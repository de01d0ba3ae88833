/*
 * Shows a bottom menu whose central image is a QR code built from a freshly opened "control"
 * session token, and hands the same token bytes to the NFC card-emulation service as the reply for
 * a reader. The constructor inflates the layout and calls initViews, which wires the buttons and
 * calls updateCode once. Each updateCode call opens a new session, rebuilds the QR image and the
 * photo image, and registers a new CardState. Both a failure inside updateCode and the
 * ApduCallback completion close the dialog by clicking the cancel button.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.account2.DeviceInfo;
import org.zalrotec.spongyjones.driver.account2.SessionInfo;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;
import org.zalrotec.spongyjones.driver.hce.ApduCallback;
import org.zalrotec.spongyjones.driver.hce.CardState;
import org.zalrotec.spongyjones.driver.hce.HceHostApduService;
import org.zalrotec.spongyjones.driver.views.OnUpdateListener;

public class ControlMenuDialog extends Dialog implements ApduCallback
{
	OnUpdateListener listener = null;
	CardState cardState = null;
	/**
	 * Field initializers run after the Dialog constructor has finished, so getContext() already
	 * returns the dialog's context here.
	 */
	Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
	Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
	/**
	 * Always 0, 1 or 2 after updateCode: 0 shows only the photo image, 1 shows photo and QR with a
	 * fade-in, 2 shows only the QR.
	 */
	int viewState = 0;
	ImageView qrImage = null;
	ImageView photoImage = null;
	View bleLocalButton = null;
	View bleRemoteButton = null;
	View hceButton = null;
	View codeButton = null;
	TextView accountUuidText = null;
	TextView lastUpdateText = null;
	View cancelButton = null;

	public ControlMenuDialog(Context context, OnUpdateListener listener)
	{
		super(context, R.style.Theme_Dialog);
		setContentView(R.layout.dialog_menu_control);
		this.listener = listener;
		initViews(context);
	}

	private void initViews(Context context)
	{
		accountUuidText = (TextView) findViewById(R.id.txt_menu_control_account_uuid);
		lastUpdateText = (TextView) findViewById(R.id.txt_menu_control_last_update);
		codeButton = findViewById(R.id.btn_menu_control_code);
		hceButton = findViewById(R.id.btn_menu_control_hce);
		bleLocalButton = findViewById(R.id.btn_menu_control_ble_local);
		bleRemoteButton = findViewById(R.id.btn_menu_control_ble_remote);
		// The HCE button is hidden when DeviceInfo reports no host card emulation, so its listener
		// below can only fire on devices that have it.
		hceButton.setVisibility(DeviceInfo.currentInstance().hasNfcHce() ? View.VISIBLE : View.GONE);
		cancelButton = findViewById(R.id.btn_menu_popup_cancel);
		// This listener must be set before updateCode runs, because updateCode's failure path
		// closes the dialog through cancelButton.callOnClick().
		cancelButton.setOnClickListener(new CloseHceClickListener(this));
		qrImage = (ImageView) findViewById(R.id.img_check_qr);
		photoImage = (ImageView) findViewById(R.id.img_check_photo);
		qrImage.setOnClickListener(new RefreshClickListener(this));
		photoImage.setOnClickListener(new SyncClickListener(this));
		updateCode();
		bleLocalButton.setOnClickListener(new BluetoothClickListener(this));
		hceButton.setOnClickListener(new HceClickListener(this));
	}

	/**
	 * Advances viewState before doing any work, so the first call from initViews moves 0 to 1 and
	 * shows both images with the fade-in; later calls go 1 to 2 to 0 to 1. A new session is opened
	 * on every call, so each refresh yields a new token.
	 */
	public void updateCode()
	{
		try
		{
			// cycles through photo only, photo with code, and code only
			viewState = (viewState + 1) % 3;
			HashMap params = new HashMap();
			params.put("token_scope", "control");
			SessionInfo sessionInfo = AccountManager.getInstance(getContext()).openSession(params);
			Bitmap qrCode = QrBitmapUtils.createQrCode("spongy.jwt://" + sessionInfo.token, getWindow());
			lastUpdateText.setText(sessionInfo.accountVersion);
			accountUuidText.setText(sessionInfo.userUuid);
			cardState = new CardState();
			cardState.callback = this;
			cardState.responseBytes = ("spongy.jwt://" + sessionInfo.token).getBytes();
			cardState.progress = 0;
			cardState.statusText = "456325";
			HceHostApduService.setState(cardState);
			qrImage.setImageBitmap(qrCode);
			// The photo view shows the QR code combined with the cached "user_portrait" bitmap,
			// which DocumentListFragment puts into the preview cache.
			Bitmap photoCode = QrBitmapUtils.fitGrayscaleSquare(qrCode, PreviewCache.getInstance().get("user_portrait"));
			photoImage.setImageBitmap(photoCode);
			if(viewState == 0)
			{
				photoImage.setVisibility(View.VISIBLE);
				qrImage.setVisibility(View.GONE);
				qrImage.clearAnimation();
			}
			else if(viewState == 1)
			{
				photoImage.setVisibility(View.VISIBLE);
				qrImage.setVisibility(View.VISIBLE);
				qrImage.startAnimation(fadeInAnimation);
			}
			else
			{
				photoImage.setVisibility(View.GONE);
				qrImage.setVisibility(View.VISIBLE);
				qrImage.clearAnimation();
			}
		}
		catch(Exception ex)
		{
			// Any exception, from opening the session to building the bitmaps, closes the dialog
			// instead of leaving a half-updated code on screen.
			cancelButton.callOnClick();
		}
	}

	/**
	 * Called through the ApduCallback set on cardState, and closes the dialog by the same cancel
	 * path used on failure.
	 */
	@Override
	public void onComplete()
	{
		cancelButton.callOnClick();
	}
}
