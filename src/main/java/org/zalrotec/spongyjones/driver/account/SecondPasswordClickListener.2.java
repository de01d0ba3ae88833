package org.zalrotec.spongyjones.driver.account;

import android.view.View;

class SecondPasswordClickListener implements View.OnClickListener {

    final PasswordRegistrationFragment fragment;

    SecondPasswordClickListener(PasswordRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.errorLabel.setVisibility(View.GONE);
        fragment.appendDigit(fragment.keyIButton.getText().toString());
    }
}
