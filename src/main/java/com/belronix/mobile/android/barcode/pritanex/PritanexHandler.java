/*
 * Moves scanner events onto this Handler's looper thread and forwards them to
 * MainActivity.dispatchNativeData as sender "pritanex". send needs init to have run, because it
 * posts through the static instance. Code 10 becomes an upper-normalised barcode with an empty
 * tag, and every other code becomes a status tagged with the code as text.
 */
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
			String sender,type, tag, data;
			switch(msg.what){
				case 10:
					sender = "pritanex";
					type = "barcode";
					data = CommonUtils.normalizeUpper((String)msg.obj);
					tag = "";
					MainActivity.dispatchNativeData(sender, type, tag, data, false);
					break;
				default:
					tag = CommonUtils.longToString(msg.what);
					data = (String)msg.obj;
					sender = "pritanex";
					type = "status";
					MainActivity.dispatchNativeData(sender, type, tag, data, false);
					break;
			}
		} catch(Exception x){
			// A failed cast or dispatch is reported as a status tagged -2.
			MainActivity.dispatchNativeData("pritanex", "status", CommonUtils.longToString(-2), x.getMessage(), false);
		}
	}
}
