/*
 * Runs a continuous scan loop that keeps the camera previewing, sends one preview frame at a time
 * to a decode thread, and repeats auto-focus about a second after each focus pass ends. FocusState
 * guards each step so focusing and frame requests don't overlap: a decode that finishes during
 * focus moves the state to CONTINUOUS_PROCESS, and the next frame is requested only when the focus
 * reply arrives. The constructor starts preview, the decode thread and a first focus pass in
 * CONTINUOUS_PAUSED. resetHandler then starts decoding, and quitSynchronously ends the loop in
 * CONTINUOUS_DONE.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.os.Handler;
import android.os.Message;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.utils.camera.CameraCallback;
import org.zalrotec.spongyjones.driver.utils.camera.CameraDecodeHandler;
import org.zalrotec.spongyjones.driver.utils.camera.CameraManager;
import org.zalrotec.spongyjones.driver.utils.camera.DecodeThread;
import org.zalrotec.spongyjones.logging.LogManager;

public final class BarcodeActivityHandler extends CameraDecodeHandler {

    private static LogManager log = new LogManager("spongy");

    /**
     * Receives the object of every continuous_decode message this handler processes.
     */
    private CameraCallback resultCallback = null;
    private DecodeThread decodeThread = null;
    /**
     * Decoder used on decodeThread; resetHandler swaps its reader, and each decode message resets
     * it before the result is passed on.
     */
    private DecodeHandler decodeHandler = null;
    private CameraManager cameraManager = null;

    /**
     * Current step of the loop; every message and every scheduled task branches on it.
     */
    private FocusState state;

    public BarcodeActivityHandler(CameraCallback callback, CameraManager cameraManager) {

        this.resultCallback = callback;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();

        // requestPreview later sends frames to this thread's handler.
        decodeHandler = new DecodeHandler(callback);
        decodeThread = new DecodeThread(decodeHandler);
        decodeThread.start();

        // Start focusing, decoding stays paused until the handler is reset
        cameraManager.requestAutoFocus(this, R.id.auto_focus);
        // In this state focus replies only reschedule focus, and no frame is requested until
        // resetHandler runs.
        state = FocusState.CONTINUOUS_PAUSED;
    }

    /**
     * Delay in ms before the next focus pass; -1 until the first auto_focus reply sets it to 1000.
     */
    private long autoFocusDelay = -1;

    private void requestPreview() {

        cameraManager.startPreview();
        // The loop calls this again after each decode result in CONTINUOUS_PREVIEW, so frames are
        // requested one at a time.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.continuous_decode);
    }

    /**
     * Entry point of each scheduled AutoFocusTask. From CONTINUOUS_PREVIEW it starts a focus pass,
     * passing this handler and the auto_focus id for the reply. In CONTINUOUS_FOCUS a pass is
     * still running, so it checks again in a second. In any other state it does nothing, and that
     * scheduled chain ends.
     */
    final void requestAutoFocus() {

        if (state == FocusState.CONTINUOUS_PREVIEW) {

            state = FocusState.CONTINUOUS_FOCUS;
            cameraManager.requestAutoFocus(this, R.id.auto_focus);

        } else if (state == FocusState.CONTINUOUS_FOCUS) {

            scheduleAutoFocus(1000);
        }
    }

    public void scheduleAutoFocus(long delay) {

        AutoFocusTask autofocus = new AutoFocusTask(this);

        // The no-argument Handler binds to the calling thread's Looper, so this task is not in
        // this handler's queue and removeMessages in quitSynchronously does not cancel it;
        // requestAutoFocus ignores it in CONTINUOUS_DONE.
        Handler handler = new Handler();
        handler.postDelayed(autofocus, delay);
    }

    /**
     * Installs the reader for later decodes. Only a paused handler starts the loop, by moving to
     * CONTINUOUS_PREVIEW and requesting the first frame; in any other state only the reader
     * changes.
     */
    public void resetHandler(com.google.zxing.Reader reader) {
        decodeHandler.setReader(reader);
        log.info("BarcodeActivityHandler: resetting handler - state: " + state);
        if (state == FocusState.CONTINUOUS_PAUSED) {
            log.info("BarcodeActivityHandler: Setting state to CONTINUOUS");
            state = FocusState.CONTINUOUS_PREVIEW;
            requestPreview();
        }
    }

    public boolean isPaused() {
        return state == FocusState.CONTINUOUS_PAUSED;
    }

    public void quitSynchronously() {

        // Set first, so focus replies and tasks that still arrive start no new pass and decode
        // results request no new frame.
        state = FocusState.CONTINUOUS_DONE;
        if (cameraManager != null) {
            cameraManager.stopPreview();
        }
        try {
            // Waits at most 500 ms for the decode thread; on timeout join returns quietly and
            // shutdown goes on.
            decodeThread.join(500L);
        } catch (Throwable t) {
            log.warn("Caught unknown Exception in quitSynchronously() " + t.getMessage());
        }
        // Drops focus replies and decode results still queued for this handler.
        removeMessages(R.id.auto_focus);
        removeMessages(R.id.continuous_decode);
    }

    @Override
    public void handleMessage(Message message) {

        switch (message.what) {
            case R.id.auto_focus:
                // When one auto focus pass finishes, schedule another.
                if (message.getData().getBoolean("success")) {
                    // Success and failure both wait 1000 ms before the next focus pass.
                    autoFocusDelay = 1000L;
                } else {
                    autoFocusDelay = 1000L;
                }

                // Focus finished while previewing or focusing
                if (state == FocusState.CONTINUOUS_FOCUS || state == FocusState.CONTINUOUS_PREVIEW) {
                    // Back to CONTINUOUS_PREVIEW so the scheduled requestAutoFocus can start the
                    // next pass.
                    state = FocusState.CONTINUOUS_PREVIEW;
                    scheduleAutoFocus(autoFocusDelay);

                    // A decode result arrived while focusing
                } else if (state == FocusState.CONTINUOUS_PROCESS) {
                    state = FocusState.CONTINUOUS_PREVIEW;
                    scheduleAutoFocus(autoFocusDelay);
                    // The decode that arrived during focus requested no frame, so the frame loop
                    // restarts here.
                    requestPreview();

                    // Handle the CONTINUOUS_PAUSED case
                } else if (state == FocusState.CONTINUOUS_PAUSED) {
                    // The state stays paused: if resetHandler has moved it to CONTINUOUS_PREVIEW
                    // before the task runs, focusing carries on, otherwise the chain stops.
                    scheduleAutoFocus(autoFocusDelay);
                }
                break;

            case R.id.continuous_decode:
                decodeHandler.resetDecoding();
                try {
                    // CameraBarcodeActivity's callback may call stopDecoding, which leaves this
                    // handler in CONTINUOUS_DONE, so the checks below then request no frame. A
                    // NullPointerException from the callback is logged and the loop goes on.
                    resultCallback.onDecodeResult((DecodeResult) message.obj);
                } catch (NullPointerException e) {
                    log.warn("Got bad OcrResultFailure " + e.getMessage());
                }
                // Keep decoding while previewing
                if (state == FocusState.CONTINUOUS_PREVIEW) {
                    requestPreview();

                    // Decoded while focusing
                } else if (state == FocusState.CONTINUOUS_FOCUS) {
                    // Defers the next frame until the focus reply, which calls requestPreview from
                    // CONTINUOUS_PROCESS.
                    state = FocusState.CONTINUOUS_PROCESS;
                }
                break;

            default:
                break;
        }
    }
}
