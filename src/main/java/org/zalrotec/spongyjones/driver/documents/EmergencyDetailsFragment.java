/*
 * Shows an emergency-details layout with a cancel button and an update button, each wired to its
 * own listener that receives this fragment. reload, refresh and onActivityResult do nothing, so
 * the screen keeps no data of its own to update.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;
import org.zalrotec.spongyjones.logging.LogManager;

public class EmergencyDetailsFragment extends UpdatableFragment
{
	private static LogManager logger = new LogManager("spongy");
	private Button cancelButton;
	private Button updateButton;

	/**
	 * Log output from this class's logger is kept out of logcat from class load onward.
	 */
	static
	{
		logger.setLogcatEnabled(false);
	}

	private void initViews(View view)
	{
		this.cancelButton = (Button) view.findViewById(R.id.btn_emergency_cancel);
		this.cancelButton.setOnClickListener(new OpenDocumentsClickListener(this));
		this.updateButton = (Button) view.findViewById(R.id.btn_emergency_update);
		this.updateButton.setOnClickListener(new OpenDocumentsButtonClickListener(this));
	}

	@Override
	public void reload()
	{
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_emergency_details, container, false);
		initViews(view);
		return view;
	}

	/**
	 * Results from started activities are ignored, unlike in DocumentListFragment, which reloads
	 * on any result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
}
