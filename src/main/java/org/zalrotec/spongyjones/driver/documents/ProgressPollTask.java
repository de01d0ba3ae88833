/*
 * Background loop that, once a second, asks the UI thread to copy the shared card state's progress
 * into the HCE dialog's bar and text. It runs while running is true and progress is below 100; the
 * cancel listener clears running to stop it. On exit it shows the final value, clears the shared
 * state, and clicks cancel if progress is exactly 100.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.os.AsyncTask;

import org.zalrotec.spongyjones.driver.hce.HceHostApduService;

class ProgressPollTask extends AsyncTask <String, String, String> {
	final HceProgressDialog d;
	
	public boolean running = false;
	public int delayMillis = 1000;
	
	ProgressPollTask(final HceProgressDialog dialog) { super(); d = dialog; }

	protected String pollProgress(String ... params) {
		try {
			while (running && d.cardState.progress < 100) {
				publishProgress();
			    Thread.sleep(delayMillis);
			}
		} catch (Exception err) { err.printStackTrace(); }
		return null;
	}

	@Override protected String doInBackground(String... params) { return pollProgress(params); }

	protected void finishProgress(String result) {
		try {
			final int progress = d.cardState.progress;
			d.progressBar.setProgress(progress);
			// The text shows the percent and the response length, for example "40%  (312)".
			d.progressText.setText(progress + "%  (" + d.cardState.responseBytes.length + ")");
			
			d.cardState = null;
			HceHostApduService.setState(d.cardState);
			
			if (progress == 100) {
				d.cancelButton.callOnClick();
			}
		} catch (Exception error) { }
	}

	protected void showProgress(String... values) {
		try {
			final int progress = d.cardState.progress;
			d.progressBar.setProgress(progress);
			d.progressText.setText(progress + "%  (" + d.cardState.responseBytes.length + ")");
		} catch (Exception error) { }
	}

	@Override protected void onPostExecute(String result) { finishProgress(result); }
	@Override protected void onProgressUpdate(String... values) { showProgress(values); }
}
