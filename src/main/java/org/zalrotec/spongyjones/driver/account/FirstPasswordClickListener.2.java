package org.zalrotec.spongyjones.driver.account;

import android.view.View;

class FirstPasswordClickListener implements View.OnClickListener {

    final PasswordRegistrationFragment fragment;

    FirstPasswordClickListener(PasswordRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.errorLabel.setVisibility(View.GONE);
        fragment.appendDigit(fragment.keyHButton.getText().toString());
    }
}
