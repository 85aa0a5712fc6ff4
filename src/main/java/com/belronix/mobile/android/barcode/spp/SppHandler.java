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
			String address,name, data, format;
			switch(message.what){
				default: return; 
				case 10: 
					String scanned = (String) message.obj; 
					if(null != scanned){ scanned = scanned.trim(); }
					address = "spp";
					name = "barcode";
					data = "";
					format = CommonUtils.normalizeUpper(scanned);
					break;
				case 1:
					address = "spp";
					name = "status";
					data = CommonUtils.longToString(1l);
					format = "disconnected";
					break;
				case 2:
					address = "spp";
					name = "status";
					data = CommonUtils.longToString(2l);
					format = "connecting";
					break;
				case 3:
					address = "spp";
					name = "status";
					data = CommonUtils.longToString(3l);
					format = "connected";
					break;
			}
			MainActivity.dispatchNativeData(address, name, data, format, false);
		} catch(Exception x){
			x.printStackTrace();
			MainActivity.dispatchNativeData("spp", "status", CommonUtils.longToString(11), "spp error:" + x.getMessage(), false);
		}
	}
}
