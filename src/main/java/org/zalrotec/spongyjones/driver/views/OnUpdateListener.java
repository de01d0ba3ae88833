package org.zalrotec.spongyjones.driver.views;

public interface OnUpdateListener {
	void onUpdated(int code, String message);
}
