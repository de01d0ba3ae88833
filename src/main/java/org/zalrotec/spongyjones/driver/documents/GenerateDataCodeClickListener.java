/*
 * Builds an authorisation filter from the four data checkboxes, asks the share dialog for a code,
 * then switches to the code panel; with no box ticked the click does nothing.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

import java.util.HashMap;

class GenerateDataCodeClickListener implements View.OnClickListener {
	final ShareDialog d;
	GenerateDataCodeClickListener(final ShareDialog dialog) { d = dialog; }

	// Generate Data Code.
	@Override public void onClick(View v) {
		if (d.dataCheck1.isChecked() || d.dataCheck2.isChecked() || d.dataCheck3.isChecked() || d.dataCheck4.isChecked()) {
			d.codeTitle.setText("Data sharing authorisation");

			HashMap filter = new HashMap();
			filter.put("scope", "authorisation");
			// Each box adds one character, 0 when ticked and 1 when not; ticking only the first
			// and third boxes gives 0101.
			filter.put("data", (d.dataCheck1.isChecked() ? "0" : "1") + (d.dataCheck2.isChecked() ? "0" : "1") + (d.dataCheck3.isChecked() ? "0" : "1") + (d.dataCheck4.isChecked() ? "0" : "1"));

			d.generateCode(filter);
			
			d.cycleView();
			
			d.allLayout.setVisibility(View.GONE);
			d.dataLayout.setVisibility(View.GONE);
			d.codeLayout.setVisibility(View.VISIBLE);
			d.generateButton.setVisibility(View.GONE);
		}
	}
}
