/*
 * Requests a proof_of_age code from the share dialog, advances the photo/QR cycle and shows the
 * code panel; no checkbox is needed and the generate button is left as it is.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

import java.util.HashMap;

class GenerateProofOfAgeClickListener implements View.OnClickListener {
	final ShareDialog d;
	GenerateProofOfAgeClickListener(final ShareDialog dialog) { d = dialog; }

	// Generate Proof of Age.
	@Override public void onClick(View v) {
		HashMap filter = new HashMap();
		filter.put("scope", "proof_of_age");

		d.generateCode(filter);
		
		d.cycleView();
		
		d.codeTitle.setText("Proof of age authorisation");
		
		d.allLayout.setVisibility(View.GONE);
		d.dataLayout.setVisibility(View.GONE);
		d.codeLayout.setVisibility(View.VISIBLE);
	}
}
