package com.belronix.mobile.android.barcode.pritanex;

import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

public class PritanexHandler extends Handler {

	private static PritanexHandler instance;
	private PritanexHandler(){
	}

	public static void init(){
		instance = new PritanexHandler();
	}

	public static void send(int code, String message){
		Message msg = new Message();
		msg.what = code;
		msg.obj = message;
		instance.sendMessage(msg);
	}

	public void handleMessage(Message msg) {
		try{
			String address,name, data, format;
			switch(msg.what){
				case 10:
					address = "pritanex";
					name = "barcode";
					data = CommonUtils.normalizeUpper((String)msg.obj);
					format = "";
					MainActivity.dispatchNativeData(address, name, format, data, false);
					break;
				default:
					data = CommonUtils.longToString(msg.what);
					format = (String)msg.obj;
					address = "pritanex";
					name = "status";
					MainActivity.dispatchNativeData(address, name, data, format, false);
					break;
			}
		} catch(Exception x){
			MainActivity.dispatchNativeData("pritanex", "status", CommonUtils.longToString(-2), x.getMessage(), false);
		}
	}
}
