package org.zalrotec.spongyjones.driver.views;

import android.support.v4.app.Fragment;

/**
 * A fragment shown by the activities that is refreshed when it is left
 * and reloaded when it is shown.
 */
public abstract class UpdatableFragment extends Fragment {

	public abstract void refresh();

	public abstract void reload();
}
