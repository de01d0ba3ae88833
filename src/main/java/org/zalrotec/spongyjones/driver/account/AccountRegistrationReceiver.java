package org.zalrotec.spongyjones.driver.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import org.zalrotec.spongyjones.logging.LogManager;
import org.zalrotec.spongyjones.util.CodecUtils;

public class AccountRegistrationReceiver extends BroadcastReceiver {
	static private LogManager log = new LogManager("spongy");
	static { log.setLogcatEnabled(false); }

	protected static String senderAddress = null;
	protected static String messageBody = null;

	protected static void clearState() {
		senderAddress = null;
		messageBody = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			for(int i=0; i<pdusObj.length; i++){  
				SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);                 
				log.info("Received SMS from: " + currentMessage.getOriginatingAddress());

				try {
					byte[] data = currentMessage.getUserData();
					log.info("Data (hex): " + CodecUtils.toHex(data));
					log.info("Data (ascii): " + new String(data));

					senderAddress = currentMessage.getOriginatingAddress();
					messageBody = new String(data);
				} catch (Exception ex) {
				}  
			}
		} 
	}

}
