package org.zalrotec.spongyjones.driver.camera.barcode;

/**
 * States of the focus and decode loop in BarcodeActivityHandler. DONE is final for a handler
 * instance.
 */
enum FocusState {

    /**
     * Previewing and decoding frames.
     */
    CONTINUOUS_PREVIEW,

    /**
     * Auto-focus requested.
     */
    CONTINUOUS_FOCUS,

    /**
     * A decode result arrived while focusing.
     */
    CONTINUOUS_PROCESS,

    /**
     * Paused until the handler is reset.
     */
    CONTINUOUS_PAUSED,

    /**
     * Stopped, no more decoding.
     */
    CONTINUOUS_DONE;
}
