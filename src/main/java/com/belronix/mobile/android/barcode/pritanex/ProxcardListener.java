/*
 * Maps RFID reader callbacks to PritanexHandler codes. A read tag posts a status naming its type
 * (code 5) and then its bytes as text under code 10, which is dispatched as barcode data; other
 * callbacks post fixed status texts.
 */
package com.belronix.mobile.android.barcode.pritanex;

import com.pritanex.ConnectionListener;
import com.pritanex.RfidReader;
import com.belronix.mobile.android.util.CommonUtils;

public class ProxcardListener implements ConnectionListener {

	@Override 
	public void onConnected(){
		PritanexHandler.send(3, "Proxcard Triggered");
	}

	@Override 
	public void onData(byte[] tagId, int tagType) {
		PritanexHandler.send(5, "Proxcard scanned:" + RfidReader.TagType.tagTypeName(tagType));
		PritanexHandler.send(10, CommonUtils.bytesToString(tagId));
	}

	@Override public void onDisconnected(){
		PritanexHandler.send(2, "Proxcard Timeout");
	}

	@Override public void onError(){
		PritanexHandler.send(1, "Proxcard scanning stopped");
	}
}
