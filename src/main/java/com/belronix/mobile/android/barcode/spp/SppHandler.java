/*
 * Receives Bluetooth reader events through the ReaderListener callback and replays them on this
 * Handler's thread to MainActivity.dispatchNativeData as sender "spp". onEvent wraps the id and
 * value in a Message. handleMessage maps id 10 to a trimmed, upper-normalised barcode and ids 1 to
 * 3 to status tags with fixed texts, and ignores any other id.
 */
package com.belronix.mobile.android.barcode.spp;

import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.bluetooth.ReaderListener;
import com.belronix.mobile.android.util.CommonUtils;

public class SppHandler extends Handler implements ReaderListener { 

	@Override public String getLineEnd(){
		return "\r";
	}

	// This handler catches events from the service 
	@Override 
	public void onEvent(int id, Object value){
		Message message = new Message();
		message.what = id;
		message.obj = value;
		this.sendMessage(message);
	}

	// On intercepting an event, pass the status or barcode on to the main activity 
	public void handleMessage(Message message){
		try{
			String sender,type, tag, data;
			switch(message.what){
				// Unknown ids return here, before the shared dispatch below, where sender, type,
				// tag and data would otherwise be unassigned.
				default: return; 
				case 10: 
					String scanned = (String) message.obj; 
					if(null != scanned){ scanned = scanned.trim(); }
					sender = "spp";
					type = "barcode";
					tag = "";
					data = CommonUtils.normalizeUpper(scanned);
					break;
				case 1:
					sender = "spp";
					type = "status";
					tag = CommonUtils.longToString(1l);
					data = "disconnected";
					break;
				case 2:
					sender = "spp";
					type = "status";
					tag = CommonUtils.longToString(2l);
					data = "connecting";
					break;
				case 3:
					sender = "spp";
					type = "status";
					tag = CommonUtils.longToString(3l);
					data = "connected";
					break;
			}
			MainActivity.dispatchNativeData(sender, type, tag, data, false);
		} catch(Exception x){
			x.printStackTrace();
			MainActivity.dispatchNativeData("spp", "status", CommonUtils.longToString(11), "spp error:" + x.getMessage(), false);
		}
	}
}
