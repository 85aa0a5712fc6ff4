/*
 * Handles RFID SDK callbacks for ZebraRfidReader and relays them to MainActivity through this
 * Handler. The a(bp) callback turns tag data into JSON reports (code 20) according to
 * ZebraRfidReader.mode. The a(bq) callback starts or stops the current operation and reports
 * battery text (code 10). Errors go out as code 100. It relies on ZebraRfidReader's static mode,
 * findTarget and rfidReader.
 */
package com.belronix.mobile.android.zebra;

import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.ag;
import com.zebra.rfid.api3.ak;
import com.zebra.rfid.api3.ap;
import com.zebra.rfid.api3.av;
import com.zebra.rfid.api3.bl;
import com.zebra.rfid.api3.bo;
import com.zebra.rfid.api3.bp;
import com.zebra.rfid.api3.bq;
import com.zebra.rfid.api3.bw;
import com.zebra.rfid.api3.cl;
import com.zebra.rfid.api3.t;

import org.json.JSONObject;

public class ZebraRfidListener extends Handler implements Readers.a, bo {

	/**
	 * Callable from any thread; the message is handled on this Handler's looper, which serializes
	 * dispatch to MainActivity.
	 */
	public void postResult(int resultCode, String message) {
		Message msg = new Message();
		msg.what = resultCode;
		msg.obj = message;
		sendMessage(msg);
	}
	
	@Override
	public void a(bl rfidReader) {
		DeviceUtils.writeLog("ZebraRfidListener", "appear");
	}

	@Override
	public void b(bl rfidReader) {
		DeviceUtils.writeLog("ZebraRfidListener", "disappear");
	}

	@Override
	public void a(bp rfidEvent) {
		t.o tagData = rfidEvent.a();
		String epc = tagData.a.a();
	    // In inventory mode a read reports epc and usr; in find mode a read of the tag given to
	    // startFinding reports epc and the rssi under key "rsi". Both go out as code 20, and other
	    // reads are dropped.
	    if("inv".equals(ZebraRfidReader.mode)) {
	    	JSONObject obj = null;
	    	try {
	    		String usr = tagData.a.c();
				obj = CommonUtils.newJsonObject();
				obj.put("epc", epc);
				obj.put("usr", usr);
				postResult(20, obj.toString());
			} catch (Exception e) {
				DeviceUtils.writeLog("Zebra", "read event exception:" + e.getMessage());
				postResult(100, e.getMessage());
			}
		} else if("find".equals(ZebraRfidReader.mode) && epc.equals(ZebraRfidReader.findTarget)) {
			JSONObject obj = null;
	    	try {
	    		double rssi = tagData.a.b();
				obj = CommonUtils.newJsonObject();
				obj.put("epc", epc);
				obj.put("rsi", rssi);
				postResult(20, obj.toString());
			} catch (Exception e) {
				DeviceUtils.writeLog("Zebra", "read event exception:" + e.getMessage());
				postResult(100, e.getMessage());
			}
		}
	}

	@Override
	public void a(bq statusEvent) {
		t.q eventData = statusEvent.a;
		bw eventValue = eventData.a();
		DeviceUtils.writeLog("ZebraRfidListener", "status event[" + eventValue.toString() + "]");
		// For the bw.l event, eventData.k.a() picks the branch: ag.b starts the operation for the
		// current mode and posts code 7 with its name, and ag.a stops it. A mode other than inv or
		// find returns without posting.
		if(bw.l == eventValue) {
			if(ag.b == eventData.k.a()) {
				try {
					String op = null;
					if("inv".equals(ZebraRfidReader.mode)) {
						// Inventory mode starts through rfidReader.i.b with a freshly set cl.e
						// config, while find mode calls i.a.a() with no arguments.
						cl.e config = ZebraRfidReader.rfidReader.i.b.new e();
						config.b(0);
						config.a(0);
						config.a(ap.d);
						ZebraRfidReader.rfidReader.i.b.a(config, null, null);
						op = "start reading";
					} else if("find".equals(ZebraRfidReader.mode)) {
						ZebraRfidReader.rfidReader.i.a.a();
						op = "start finding";
					} else {
						return;
					}
					postResult(7, op);
				} catch (ak ex) {
					postResult(100,  ex.a());
				} catch (av ex) {
					postResult(100,  ex.b());
				} catch (Exception ex) {
					postResult(100,  ex.getMessage());
				}
			} else if(ag.a == eventData.k.a()){
				try {
					if("inv".equals(ZebraRfidReader.mode)) {
						ZebraRfidReader.rfidReader.i.b.b();
					} else if("find".equals(ZebraRfidReader.mode)) {
						ZebraRfidReader.rfidReader.i.a.b();
					}
				} catch (Exception e) {
				}
			}
		} else if(bw.r == eventValue) {
			t.e battery = eventData.p;
			// The text is battery.a() followed by a percent sign, then charging or discharging
			// from battery.b(). For example, a() of 80 with b() true gives "80% charging".
			postResult(10, CommonUtils.longToString(battery.a()) + "% " + (battery.b() ? "charging" : "discharging"));
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String type;
			String tag;
			String data;
			switch(msg.what) {
			case 10:
				type = "status";
				tag = "battery";
				data = (String)msg.obj;
				break;
			case 20:
				type = "rfidtag";
				tag = CommonUtils.longToString(msg.what);
				data = (String)msg.obj;
				// Tag reports are dispatched here with the final argument true and return early,
				// skipping the shared dispatch below with false.
				MainActivity.dispatchNativeData("zebra", type, tag, data, true);
				return;
			default:
				type = "status";
				tag = CommonUtils.longToString(msg.what);
				data = (String)msg.obj;
			}
			MainActivity.dispatchNativeData("zebra", type, tag, data, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			DeviceUtils.writeLog("Zebra", "error:" + ex.getMessage());
			MainActivity.dispatchNativeData("zebra", "status", CommonUtils.longToString(100L), "zebra error:" + ex.getMessage(), false);
		}
	}
}
