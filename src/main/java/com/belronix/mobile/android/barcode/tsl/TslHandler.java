/*
 * Drives a Bluetooth RFID and barcode reader by sending text commands through BleManager, and
 * turns its response lines into dispatchNativeData calls as sender "tsl". The constructor stores
 * the device id in a static field, so startInventory and powerSetting use the id from the instance
 * built last. Each line starts with a three-character header: BC: is a barcode, EP:, RD:, RI: and
 * OK: build RFID tag records as JSON, and BP: and CH: update the battery status.
 */
package com.belronix.mobile.android.barcode.tsl;

import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.bluetooth.ReaderListener;
import com.belronix.mobile.android.service.Session;
import com.belronix.mobile.android.util.CommonUtils;

import org.json.JSONObject;

public class TslHandler extends Handler implements ReaderListener { 

	/**
	 * Only the value "inv" is checked; it makes the connected event also configure and start the
	 * user-bank read.
	 */
	public static String inventoryMode;

	private static int deviceId;
	private JSONObject currentTag = null;
	private String batteryLevel = "";
	private String chargeState = "";

	public TslHandler(int deviceId){
		TslHandler.deviceId = deviceId;
	}

	public static String startInventory(String data) {
		try{
			if(data.length() > 20){ data = data.substring(0, 20); }
			CommonUtils.padHex(data.length() * 8, 2);
			CommonUtils.toHex(data);

			// The three commands are sent in this order. An exception stops the rest and its
			// message is returned; null means all three were sent.
			String inventory_command = ".iv -x -r on -o " + powerSetting() + " -n";
			BleManager.sendData(deviceId, inventory_command);

			String startRead = ".sa -s usr";
			BleManager.sendData(deviceId, startRead);

			String update_command = ".sp -s .iv";
			BleManager.sendData(deviceId, update_command);

			return null;

		} catch (Exception x){ 
			return x.getMessage();
		}
	}

	private static String powerSetting(){
		int defaultPower = 29; // defacto setting 
		int power = CommonUtils.parseIntOrZero(Session.getPreference("rfidpower"));
		// Values outside 10 to 29 fall back to 29, including the zero given for a missing or
		// non-numeric preference; for example 35 becomes 29 and 15 stays 15.
		if(power < 10 || power > 29){ power = defaultPower; }
		return CommonUtils.longToString(power);
	}

	@Override public String getLineEnd(){
		return "\r\n";
	}

	// This handler catches events from the service 
	@Override 
	public void onEvent(int id, Object value){
		Message message = new Message();
		message.what = id;
		message.obj = value;
		this.sendMessage(message);
	}

	// On intercepting an event, pass the status, barcode or tag on to the main activity 
	public void handleMessage(Message message){
		try{
			String sender,type, tag, data; 
			switch(message.what){
				default: return; 
				case 1:
					sender = "tsl";
					type = "status";
					tag = CommonUtils.longToString(1l);
					data = "disconnected";
					break;
				case 2:
					sender = "tsl";
					type = "status";
					tag = CommonUtils.longToString(2l);
					data = "connecting";
					break;
				case 3:
					sender = "tsl";
					type = "status";
					tag = CommonUtils.longToString(3l);
					data = "connected but not ready to scan";
					// This case returns instead of reaching the shared dispatch, so the connected
					// status is sent here, before the setup commands.
					MainActivity.dispatchNativeData(sender, type, tag, data, false);

					BleManager.sendData(deviceId, ".fd");
					BleManager.sendData(deviceId, ".bl");

					if("inv".equals(inventoryMode)){
						String rfidbankcmd = ".rd -db usr -dl 20 -do 0000 -e on -r off -al on -o " + powerSetting() + " -n";
						BleManager.sendData(deviceId, rfidbankcmd);
						String startRead = ".sa -s usr";
						BleManager.sendData(deviceId, startRead);
						String updateRead = ".sp -s .rd";
						BleManager.sendData(deviceId, updateRead);
					}

					return;

				case 10: 

					String scanned = (String) message.obj; 
					// Lines shorter than a header are ignored; a line of exactly three characters
					// keeps an empty payload.
					if(scanned.length() < 3){ return; }

					String header = scanned.substring(0, 3);
					String payload = ""; 
					if(scanned.length() > 3){
						payload = scanned.substring(3).trim();
					}

					if(!header.equals("BC:")){
						if(header.equals("EP:")){
							// We flush the latest tag out getting the next event
							if(this.currentTag != null){
								MainActivity.dispatchNativeData("tsl", "rfidtag", "", this.currentTag.toString(), true);
							}
							this.currentTag = CommonUtils.newJsonObject(); 
							this.currentTag.put("epc", payload); 
							return;

						} else if(header.equals("RD:") && this.currentTag != null){
							this.currentTag.put("usr", payload); 
							return;

						} else if(header.equals("RI:") && this.currentTag != null){
							this.currentTag.put("rsi", CommonUtils.parseDoubleOrZero(payload)); 
							return;

						} else if(header.equals("OK:") && this.currentTag != null){
							// OK: dispatches and clears the open tag, so a later EP: does not send
							// it a second time.
							MainActivity.dispatchNativeData("tsl", "rfidtag", "", this.currentTag.toString(), true);
							this.currentTag = null;
							return; 

						} else if(header.equals("BP:")){
							this.batteryLevel = payload;
							sender = "tsl";
							type = "status";
							tag = "battery";
							// BP: and CH: both send the stored charge state followed by the stored
							// level, so each update repeats the other's last value, which stays
							// empty until its line arrives.
							data = this.chargeState + this.batteryLevel;

						} else if(header.equals("CH:")){
							this.chargeState = payload;
							sender = "tsl";
							type = "status";
							tag = "battery";
							data = this.chargeState + this.batteryLevel;

						} else {
							return; 
						}

					} else {
						sender = "tsl";
						type = "barcode";
						tag = "";
						data = CommonUtils.normalizeUpper(payload);
					}
					break;
			}
			MainActivity.dispatchNativeData(sender, type, tag, data, false);
		} catch(Exception x){
			x.printStackTrace();
			MainActivity.dispatchNativeData("tsl", "status", CommonUtils.longToString(9), "tsl error:" + x.getMessage(), false);
		}
	}
}
