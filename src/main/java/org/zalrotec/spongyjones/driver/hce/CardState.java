/*
 * Mutable holder for the response bytes, read progress in percent and completion callback.
 */
package org.zalrotec.spongyjones.driver.hce;

public class CardState {

    public byte[] responseBytes;
    public int progress;
    public String statusText;
    public ApduCallback callback;
}
