/*
 * Runnable that, when run, asks the given barcode handler for its next auto-focus step.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

class AutoFocusTask implements Runnable {

    final BarcodeActivityHandler handler;

    AutoFocusTask(BarcodeActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.requestAutoFocus();
    }
}
