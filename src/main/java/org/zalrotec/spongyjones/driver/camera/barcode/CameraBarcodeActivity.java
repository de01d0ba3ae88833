/*
 * Runs a full-screen camera scan for QR codes and acts on what it reads. Once the preview surface
 * exists, initCamera opens the CameraManager and builds a BarcodeActivityHandler, which feeds
 * decoded frames back through onDecodeResult. A decoded text is dispatched by its prefix: a
 * control link starts a Bluetooth write of the shared document ids, a transaction link registers
 * the transaction, an account link returns the account id to the calling activity, and anything
 * else is shown as a toast. The first three stop decoding first. Bluetooth is switched on at
 * creation if present and switched off when the activity ends.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.utils.camera.CameraCallback;
import org.zalrotec.spongyjones.driver.utils.camera.CameraDecodeHandler;
import org.zalrotec.spongyjones.driver.utils.camera.CameraManager;
import org.zalrotec.spongyjones.driver.utils.camera.DialogCloseListener;
import org.zalrotec.spongyjones.driver.utils.camera.ViewfinderGravity;
import org.zalrotec.spongyjones.driver.utils.camera.ViewfinderView;
import org.zalrotec.spongyjones.logging.LogManager;

/**
 * Our class represents the controller that displays
 * a viewfinder overlay using a camera.
 */

public final class CameraBarcodeActivity extends Activity
        implements
        SurfaceHolder.Callback,
        CameraCallback {

    private static LogManager log = new LogManager("spongy");

    /**
     * Created by createHandler or getHandler; stopDecoding nulls it, so the next getHandler builds
     * a fresh one that starts paused.
     */
    private BarcodeActivityHandler handler;
    /**
     * True from surfaceCreated until surfaceDestroyed; decides whether onResume can restart the
     * camera at once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    private TextView statusView;
    private SurfaceView surfaceView;
    private View cancelButton;
    private View policeButton;
    private View editButton;
    View focusButton;

    /**
     * Document ids from the share.documents extra, null when the extra is absent; handed to the
     * Bluetooth write task.
     */
    String[] shareDocuments;
    /**
     * Keeps repeated control codes from starting a second write task; onActivityResult sets it
     * back to null.
     */
    BluetoothWriteTask controlTask = null;
    BluetoothAdapter bluetoothAdapter = null;


    private View lightButton;
    /**
     * Both flags are passed to openDriver each time initCamera runs.
     */
    boolean flashEnabled = false;
    boolean autoFocusEnabled = true;

    ViewfinderView viewfinderView;
    CameraManager camera;
    SurfaceHolder surfaceHolder;
    ProgressDialog progressDialog;
    /**
     * Created on the first successful decode and released in onDestroy.
     */
    ToneGenerator toneGenerator;

    /**
     * onDestroy unregisters it inside a try, because unregistering a receiver that was never
     * registered throws.
     */
    final BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);

    ArrayList<BluetoothDevice> scanResults = new ArrayList<BluetoothDevice>();

    /**
     * CALLBACK METHODS
     */

    @Override
    public CameraManager getCameraManager() {
        return camera;
    }

    /**
     * Splits the semicolon-separated extra, so a;b;c gives three ids. With no extras or no such
     * key, shareDocuments keeps its current value.
     */
    private void readShareDocuments(Intent intent) {

        Bundle extras = intent.getExtras();
        if ((extras != null) && (extras.getString("share.documents") != null)) {
            shareDocuments = extras.getString("share.documents").split(";");
        }
    }

    /**
     * Any activity result ends this screen: Bluetooth is switched off if on, the activity finishes
     * and the write task reference is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
        finish();
        controlTask = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep the screen on during camera use
        Intent intent = getIntent();
        readShareDocuments(intent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Inflate the view from the layout resource
        setContentView(R.layout.activity_camera_barcode);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        // Title
        TextView viewTitle = (TextView) findViewById(R.id.fragment_title);
        viewTitle.setText("Document Sharing");

        // Work view
        statusView = (TextView) findViewById(R.id.status_view_top);
        registerForContextMenu(statusView);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);

        // No handler or surface yet; both appear once surfaceCreated runs.
        handler = null;
        hasSurface = false;

        // Cancel button
        cancelButton = findViewById(R.id.image_cancel);
        cancelButton.setOnClickListener(new FinishClickListener(this));

        // Focus button
        focusButton = findViewById(R.id.image_focus);
        // Hidden, yet surfaceCreated still runs its listener through callOnClick.
        focusButton.setVisibility(View.GONE);
        focusButton.setOnClickListener(new AutoFocusClickListener(this));

        // Police button
        policeButton = findViewById(R.id.image_police);
        policeButton.setVisibility(View.VISIBLE);
        policeButton.setOnClickListener(new PoliceClickListener(this));

        // Edit button
        editButton = findViewById(R.id.image_edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new PreviewClickListener(this));

        // Light button
        lightButton = findViewById(R.id.image_light);
        lightButton.setOnClickListener(new ToggleClickListener(this));

        // Bluetooth
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Turned on here, and turned off again in onDestroy and onActivityResult.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // Initialize the camera
        camera = new CameraManager(getApplication());
        viewfinderView.init(camera, ViewfinderGravity.CENTER, 0.625f, 0.375f);

        showHint();
    }

    @Override
    protected void onDestroy() {
        // Ends the decode loop and drops the handler before the other resources are released.
        stopDecoding();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
        try {
            // Stop listening for Bluetooth broadcasts.
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            // Receiver was not registered.
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    /**
     * QR reader built by getReader on first use and reused for every resetHandler call.
     */
    com.google.zxing.Reader reader = null;

    /**
     * The driver is opened before the handler is built, because the handler's constructor starts
     * preview right away. Any Throwable, including one from that constructor, shows an alert
     * instead of propagating.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {

        log.debug("initCamera()");

        try {
            camera.openDriver(surfaceHolder, flashEnabled, autoFocusEnabled);
            createHandler();
        } catch (Throwable e) {
            showAlert("Error", "Could not initialize camera. Please try restarting device.");
        }
    }

    /**
     * Builds the handler only once; it stays until stopDecoding clears it.
     */
    private void createHandler() {
        if (handler == null) {
            handler = new BarcodeActivityHandler(this, camera);
        }
    }

    @Override
    protected void onPause() {
        // getHandler never returns null: it creates a handler here if stopDecoding had cleared it,
        // and that handler is then stopped.
        if (getHandler() != null) {
            getHandler().quitSynchronously();
        }
        if ((bluetoothAdapter != null) && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Closed on every pause, then reopened by initCamera on resume or surface creation.
        camera.closeDriver();
        // Without a surface, stop listening for surface callbacks; onResume adds the callback
        // back.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showHint();
        surfaceHolder = surfaceView.getHolder();
        // Without a surface, wait for surfaceCreated; a surface kept across the pause lets
        // scanning restart at once through resumeBarcode.
        if (!hasSurface) {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        if (hasSurface) {
            resumeBarcode();
        }
    }

    /**
     * Puts the instructions back in the status line and redraws the viewfinder; runs on create, on
     * resume and when a result arrives while decoding is paused.
     */
    private void showHint() {

        String instructions = "Click on the camera icon to start the decoding process and force manual focus. Cleaning the camera lens will equally help.";
        statusView.setText(instructions);
        statusView.setTextSize(14.0f);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        viewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    //
    // Handle the Surface management
    //
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only the first creation opens the camera; a repeat call without surfaceDestroyed in
        // between only keeps hasSurface true.
        if (!hasSurface) {
            log.debug("surfaceCreated(): calling initCamera()...");
            initCamera(surfaceHolder);
            // Runs the focus button's listener as if tapped, right after the handler exists.
            focusButton.callOnClick();
        }
        hasSurface = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onDecodeResult(Object resultObject) {

        try {

            viewfinderView.drawViewfinder();

            // A handler that is still paused has not been reset yet, so the result is not acted on
            // and the hint is shown again.
            if (getHandler() != null && getHandler().isPaused()) {

                // Decoding is paused, show the instructions again
                showHint();

            } else {

                DecodeResult result = (DecodeResult) resultObject;
                // Failed decodes are ignored; only a successful one beeps and is dispatched by
                // prefix.
                if (result.getSuccess()) {
                    try {

                        if (toneGenerator == null) {
                            // Alarm stream at volume 35 of 100; the generator is kept for later
                            // beeps.
                            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 35);
                        }
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 100);

                        String qrString = result.getText();

                        // Is it a control uri?
                        if (qrString.startsWith("spongy.control://")) {

                            // Stops decoding before the Bluetooth task starts, so no further
                            // frames are decoded while it runs.
                            stopDecoding();

                            // Extract the uuid and the mac address
                            int pos1 = qrString.indexOf("uuid=") + 5;
                            int pos2 = qrString.indexOf("&mac=");
                            String datauuid = qrString.substring(pos1, pos2);
                            String mac = qrString.substring(pos2 + 5);

                            if (controlTask == null) {
                                // Runs with the scanned MAC address, the document ids from the
                                // intent and the scanned uuid.
                                controlTask = new BluetoothWriteTask(this, mac, shareDocuments, datauuid);
                                controlTask.execute(new String[0]);
                            }

                            // Is it a transaction reference uri?
                        } else if (qrString.startsWith("spongy.transaction://")) {

                            stopDecoding();

                            // Extract the transaction uuid and start the task
                            String account_uuid = AccountManager.getInstance(this).getAccountUuid();
                            int pos1 = qrString.indexOf("//") + 2;
                            String tran_uuid = qrString.substring(pos1);
                            // The transaction is registered under the account id stored by
                            // AccountManager.
                            new RegisterTransactionTask(this, account_uuid, tran_uuid).execute(new String[0]);

                        } else if (qrString.startsWith("spongy.account://")) {

                            stopDecoding();

                            int pos1 = qrString.indexOf("//") + 2;
                            String account_uuid = qrString.substring(pos1);

                            Bundle bundle = new Bundle();
                            bundle.putString("account_uuid", account_uuid);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            // Hands the scanned id back to the caller as the account_uuid extra
                            // with RESULT_OK, then closes this screen.
                            this.setResult(RESULT_OK, intent);
                            finish();

                        } else {

                            // Unknown texts are only shown; decoding goes on because stopDecoding
                            // is not called.
                            showToast(qrString);

                        }

                    } catch (Exception e) {
                        // Exceptions from parsing or starting a task are printed and otherwise
                        // dropped.
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Logs the message as an error, then shows a dialog whose Done button and cancel action both
     * go to DialogCloseListener.
     */
    public void showAlert(String title, String message) {
        log.error(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setOnCancelListener(new DialogCloseListener(this));
        builder.setPositiveButton("Done", new DialogCloseListener(this));
        builder.show();
    }


    /**
     * Always a QR code reader; built on the first call and kept in reader.
     */
    public com.google.zxing.Reader getReader() {
        if (reader == null)
            reader = new com.google.zxing.qrcode.QRCodeReader();
        return reader;
    }

    /**
     * Never returns null: when no handler exists it builds one, which also starts preview, the
     * decode thread and a focus pass, so calls from onPause, onDecodeResult or resumeBarcode can
     * create one.
     */
    public BarcodeActivityHandler getHandler() {
        if (handler == null) {
            createHandler();
        }
        return handler;
    }

    /**
     * A second call does nothing because handler is then null.
     */
    @Override
    public void stopDecoding() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
    }

    /**
     * Resets the handler with the QR reader, which starts decoding if it was paused, then reopens
     * the camera if a surface exists.
     */
    public void resumeBarcode() {
        log.debug("resumeBarcode()");
        if (getHandler() != null) {
            getHandler().resetHandler(getReader());
        }
        if (hasSurface) {
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void onDecodeError() {
        // Go on scanning with the next frame
        if (handler != null) {
            // Takes the same continuous_decode path as a real decode, so the handler resets the
            // decoder and, in CONTINUOUS_PREVIEW, asks for the next frame.
            Message.obtain(handler, R.id.continuous_decode, DecodeResult.failure(null)).sendToTarget();
        }
    }

    /**
     * INTERFACE METHODS
     */
    @Override
    public CameraDecodeHandler getDecodeHandler() {
        // Same handler as getHandler, so one may be created here.
        return getHandler();
    }

}
