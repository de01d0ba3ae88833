/*
 * Switches the share dialog from its opening choice to the data checkbox panel, hiding the code
 * panel and showing the generate button.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class DataSharingOptionsClickListener implements View.OnClickListener {
	final ShareDialog d;
	DataSharingOptionsClickListener(final ShareDialog dialog) { d = dialog; }

	// Choose data to share.
	@Override public void onClick(View v) {
		d.allLayout.setVisibility(View.GONE);
		d.dataLayout.setVisibility(View.VISIBLE);
		d.codeLayout.setVisibility(View.GONE);
		d.generateButton.setVisibility(View.VISIBLE);
	}
}
