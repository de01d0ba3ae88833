/*
 * Click handler for a share dialog that sets the dialog's card state to null, passes that null
 * state to the HCE host service and then closes the dialog.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

import org.zalrotec.spongyjones.driver.hce.HceHostApduService;

class HceClearClickListener implements View.OnClickListener {

    final ShareDialog dialog;


    HceClearClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.cardState = null;
        HceHostApduService.setState(dialog.cardState);
        dialog.dismiss();
    }
}
