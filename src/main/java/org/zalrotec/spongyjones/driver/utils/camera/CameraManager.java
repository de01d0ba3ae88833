package org.zalrotec.spongyjones.driver.utils.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the phone's camera and hands its preview frames and focus results to handlers.
 */
public class CameraManager {

	private Camera camera;

	public CameraManager(Context context) {
	}

	public void openDriver(SurfaceHolder holder, boolean flash, boolean autoFocus) throws IOException {
		if (camera == null) {
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);

		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		if (autoFocus) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public void refreshPreview() {
		stopPreview();
		startPreview();
	}

	/**
	 * The next preview frame reaches the handler as Message(what, width, height, data).
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The end of the focus pass reaches the handler as Message(what), with "success" in its data.
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					Message message = handler.obtainMessage(what);
					Bundle data = new Bundle();
					data.putBoolean("success", success);
					message.setData(data);
					message.sendToTarget();
				}
			});
		}
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
