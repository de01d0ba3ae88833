/*
 * Replaces the current screen with a new document list fragment; the fragment's activity must be
 * an ActivityApplication, or the cast throws.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

import org.zalrotec.spongyjones.driver.ActivityApplication;

class OpenDocumentsButtonClickListener implements View.OnClickListener {
	final EmergencyDetailsFragment f;
	OpenDocumentsButtonClickListener(final EmergencyDetailsFragment fragment) { f = fragment; }
	
	@Override public void onClick(View view) { ((ActivityApplication) f.getActivity()).showFragment(new DocumentListFragment()); }
}
