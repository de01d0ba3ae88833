/*
 * Callback that the card service runs when reading of the served response reaches 100 percent.
 */
package org.zalrotec.spongyjones.driver.hce;

public interface ApduCallback {
    void onComplete();
}
