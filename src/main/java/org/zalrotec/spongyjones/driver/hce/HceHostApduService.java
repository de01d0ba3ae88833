/*
 * Emulates an NFC card that answers a reader's command APDUs with slices of the byte array held in
 * a shared static CardState. processCommandApdu answers every command with 6700 unless the account
 * session is valid and a state has been set. It answers SELECT with 9000, and turns READ BINARY
 * and DISCOVER commands into a start offset that it passes to readChunk. readChunk returns up to
 * 255 bytes from that offset, followed by 9000, updates the state's progress and fires its
 * callback once progress reaches 100.
 */
package org.zalrotec.spongyjones.driver.hce;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.util.CodecUtils;

@TargetApi(19)
public class HceHostApduService extends HostApduService {

    /**
     * Static, so the state given to setState is seen by whichever service instance the system
     * creates; it is null until set.
     */
    private static CardState currentState = null;

    public static void setState(CardState state) {
        currentState = state;
    }

    private byte[] readChunk(int startIndex) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if(startIndex < 0 || currentState == null) {

            // Bad Format
            baos.write(CodecUtils.fromHex("6700"));
        }
        else {

            // Check end
            if(startIndex >= currentState.responseBytes.length) {
                // An offset at or past the end returns only the status word but still counts as
                // finished.
                currentState.progress = 100;
                baos.write(CodecUtils.fromHex("9000"));
            }
            else {

                // Get chunk and validate size
                int nSize = currentState.responseBytes.length - startIndex;
                // Reply data is capped at 255 bytes per response. Example with 600 bytes: offset
                // 255 leaves 345, so 255 bytes go out and progress becomes 100*255/600 = 42.
                // Offset 510 leaves 90, so all 90 go out and progress becomes 100.
                if(nSize > 255) {
                    nSize = 255;
                    currentState.progress = ((100 * startIndex) / currentState.responseBytes.length);
                }
                else{
                    currentState.progress = 100;
                }

                baos.write(currentState.responseBytes, startIndex, nSize);
                baos.write(CodecUtils.fromHex("9000"));


            }
        }

        // Runs on every call that leaves progress at 100, so each further read past the end runs
        // the callback again; exceptions from the callback are swallowed so the reply is still
        // returned.
        if(currentState.progress == 100 && currentState.callback != null) {

            try {
                currentState.callback.onComplete();
            }
            catch(Exception ex) {
            }
        }

        return(baos.toByteArray());
    }

    @Override
    public void onDeactivated(int reason) {
        Log.i("HCEDEMO", "Deactivated: " + reason);
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        try {

            // Checked before anything else, so with an invalid session every command, even SELECT,
            // gets 6700.
            if(!AccountManager.getInstance(this).isSessionValid()){
                return (CodecUtils.fromHex("6700"));
            }

            if(currentState == null) {
                return (CodecUtils.fromHex("6700"));
            }

            String commandApduHex = CodecUtils.toHex(commandApdu);

            // Manage SELECT APPLICATION
            if (commandApduHex.startsWith("00A4")) {
                return(CodecUtils.fromHex("9000"));
            }

            // Manage READ BINARY
            else if (commandApduHex.startsWith("00B0")) {
                // Hex characters 4 to 7 are the P1 and P2 bytes, read as a 16-bit offset:
                // 00B00100FF gives 0x0100, which is 256.
                String hexStartAddr = commandApduHex.substring(4, 8);
                int startIndex = Integer.parseInt(hexStartAddr, 16);

                return(readChunk(startIndex));

            }

            // Manage DISCOVER
            else if (commandApduHex.startsWith("00B10000")) {

                // Default start index
                int startIndex = -1;

                // Parse Data String
                if(commandApduHex.indexOf("5402") > 0) {

                    // A 5402 marker is followed by a 2-byte offset and a 5403 marker by a 3-byte
                    // one. Positions are counted in hex characters of the whole command string.
                    startIndex  = commandApduHex.indexOf("5402");

                    String hexStartAddr = commandApduHex.substring(startIndex + 4, startIndex + 4 + 4);
                    startIndex = Integer.parseInt(hexStartAddr, 16);
                }
                else if (commandApduHex.indexOf("5403") > 0) {

                    startIndex  = commandApduHex.indexOf("5403");

                    String hexStartAddr = commandApduHex.substring(startIndex + 4, startIndex + 4 + 6);
                    startIndex = Integer.parseInt(hexStartAddr, 16);
                }

                // With neither marker, -1 reaches readChunk, which answers 6700.
                return(readChunk(startIndex));

            }

        } catch(Exception ex) {
            // Any failure, such as a command too short for substring or an offset that does not
            // parse as hex, falls through to 6700.
            ex.printStackTrace();
        }

        // Bad Format
        return (CodecUtils.fromHex("6700"));
    }

}
