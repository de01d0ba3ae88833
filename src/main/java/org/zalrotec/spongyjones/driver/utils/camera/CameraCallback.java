package org.zalrotec.spongyjones.driver.utils.camera;

/**
 * What a screen that decodes camera frames offers to the camera layer.
 */
public interface CameraCallback {

	CameraManager getCameraManager();

	CameraDecodeHandler getHandler();

	CameraDecodeHandler getDecodeHandler();

	void onDecodeResult(Object result);

	void onDecodeError();

	void stopDecoding();
}
