package org.zalrotec.spongyjones.driver.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;
import org.zalrotec.spongyjones.logging.LogManager;

public class PasswordRegistrationFragment extends UpdatableFragment {

	static private LogManager log = new LogManager("spongy");
	static { log.setLogcatEnabled(false); }

	TextView actionLabel;
	TextView errorLabel;
	AccountManager store;
	String accountUuid;
	String userUuid;
	String activationCode;
	String registrationToken;

	Button keyAButton;
	Button keyBButton;
	Button keyCButton;
	Button keyDButton;
	Button keyEButton;
	Button keyFButton;
	Button keyGButton;
	Button keyHButton;
	Button keyIButton;
	Button keyJButton;
	Button clearButton;
	Button enterButton;

	View pinDot1;
	View pinDot2;
	View pinDot3;
	View pinDot4;
	View pinDot5;
	View pinDot6;

	String pin;
	String firstPin = null;
	String confirmPin = null;

	public PasswordRegistrationFragment() {
		this(null, null, null, null);
	}

	public PasswordRegistrationFragment(String accountUuid, String userUuid,
			String activationCode, String registrationToken) {
		super();
		this.accountUuid = accountUuid;
		this.userUuid = userUuid;
		this.activationCode = activationCode;
		this.registrationToken = registrationToken;
	}

	private void bindViews(View rootView) {
		errorLabel = (TextView) rootView.findViewById(R.id.error_label);
		errorLabel.setVisibility(View.GONE);
		keyAButton = (Button) rootView.findViewById(R.id.buttonA);
		keyBButton = (Button) rootView.findViewById(R.id.buttonB);
		keyCButton = (Button) rootView.findViewById(R.id.buttonC);
		keyDButton = (Button) rootView.findViewById(R.id.buttonD);
		keyEButton = (Button) rootView.findViewById(R.id.buttonE);
		keyFButton = (Button) rootView.findViewById(R.id.buttonF);
		keyGButton = (Button) rootView.findViewById(R.id.buttonG);
		keyHButton = (Button) rootView.findViewById(R.id.buttonH);
		keyIButton = (Button) rootView.findViewById(R.id.buttonI);
		keyJButton = (Button) rootView.findViewById(R.id.buttonJ);
		clearButton = (Button) rootView.findViewById(R.id.buttonClear);
		enterButton = (Button) rootView.findViewById(R.id.buttonEnter);
		enterButton.setVisibility(View.GONE);

		pinDot1 = rootView.findViewById(R.id.pass_1);
		pinDot2 = rootView.findViewById(R.id.pass_2);
		pinDot3 = rootView.findViewById(R.id.pass_3);
		pinDot4 = rootView.findViewById(R.id.pass_4);
		pinDot5 = rootView.findViewById(R.id.pass_5);
		pinDot6 = rootView.findViewById(R.id.pass_6);

		pinDot5.setVisibility(View.GONE);
		pinDot6.setVisibility(View.GONE);
		this.appendDigit("");

		actionLabel = (TextView) rootView.findViewById(R.id.pinpad_label_action);
		actionLabel.setVisibility(View.VISIBLE);

		keyAButton.setOnClickListener(new PinKeyAListener(this));
		keyBButton.setOnClickListener(new PinKeyBListener(this));
		keyCButton.setOnClickListener(new PinKeyCListener(this));
		keyDButton.setOnClickListener(new PinKeyDListener(this));
		keyEButton.setOnClickListener(new PinKeyEListener(this));
		keyFButton.setOnClickListener(new PinKeyFListener(this));
		keyGButton.setOnClickListener(new PinKeyGListener(this));
		keyHButton.setOnClickListener(new PinKeyHListener(this));
		keyIButton.setOnClickListener(new PinKeyIListener(this));
		keyJButton.setOnClickListener(new PinKeyJListener(this));

		clearButton.setOnClickListener(new PinClearListener(this));
		enterButton.setOnClickListener(new PinEnterListener(this));

		this.actionLabel.setText("Pin code registration - 1/2");
		this.enterButton.setText("Next");
		errorLabel.setVisibility(View.GONE);
	}

	@Override
	public void reload() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.store = AccountManager.getInstance(this.getActivity());

		final View fragmentView = inflater.inflate(R.layout.fragment_account_password, container, false);

		this.bindViews(fragmentView);

		return fragmentView;
	}

	public void appendDigit(String digit) {
		if (this.pin == null || digit == "") {
			this.pin = "";
		}
		this.pin += digit;
		this.pin = this.pin.trim();

		Drawable emptyPin = getResources().getDrawable(R.drawable.circle_empty);
		Drawable filledPin = getResources().getDrawable(R.drawable.circle_filled);

		if (this.pin.length() >= 1) {
			this.pinDot1.setBackground(filledPin);
		} else {
			this.pinDot1.setBackground(emptyPin);
		}
		if (this.pin.length() >= 2) {
			this.pinDot2.setBackground(filledPin);
		} else {
			this.pinDot2.setBackground(emptyPin);
		}
		if (this.pin.length() >= 3) {
			this.pinDot3.setBackground(filledPin);
		} else {
			this.pinDot3.setBackground(emptyPin);
		}
		if (this.pin.length() >= 4) {
			this.pinDot4.setBackground(filledPin);
		} else {
			this.pinDot4.setBackground(emptyPin);
		}
		if (this.pin.length() >= 5) {
			this.pinDot5.setBackground(filledPin);
		} else {
			this.pinDot5.setBackground(emptyPin);
		}
		if (this.pin.length() >= 6) {
			this.pinDot6.setBackground(filledPin);
		} else {
			this.pinDot6.setBackground(emptyPin);
		}
		// the fourth digit submits the pin automatically
		if (this.pin.length() >= 4) {
			enterButton.callOnClick();
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		this.getActivity().finish();
	}
}
