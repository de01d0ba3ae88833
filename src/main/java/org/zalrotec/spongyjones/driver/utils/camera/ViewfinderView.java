package org.zalrotec.spongyjones.driver.utils.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the camera preview: the framing rectangle, the rest dimmed.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private float widthFraction;
	private float heightFraction;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(CameraManager cameraManager, ViewfinderGravity gravity, float widthFraction, float heightFraction) {
		this.widthFraction = widthFraction;
		this.heightFraction = heightFraction;
	}

	public Rect getFramingRect() {
		int width = (int) (getWidth() * widthFraction);
		int height = (int) (getHeight() * heightFraction);
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
	}
}
