/*
 * Drives a ScanManager scanner through shared static state. startScanning creates the single
 * handler and a ScanManager, registers a receiver for the decode action and opens the scanner.
 * Each broadcast goes through handleIntent, which turns its bytes into a string and posts it as
 * message 200. handleMessage trims and normalizes that string and dispatches it to MainActivity
 * under "urovo". startScanning must run before any broadcast reaches handleIntent, and
 * stopScanning unregisters the receiver and closes the scanner.
 */
package com.belronix.mobile.android.urovo;

import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

public class UrovoBarcodeHandler extends Handler {
	
	private static UrovoBarcodeHandler instance;
	
	private UrovoBarcodeHandler() {
		
	}
	
    private static ScanManager scanManager;
    private static UrovoBarcodeReceiver receiver;

    protected static void startScanning() {
    	if(instance == null) {
    		instance = new UrovoBarcodeHandler();
    	}
        scanManager = new ScanManager();
        scanManager.switchOutputMode(0);
        receiver = new UrovoBarcodeReceiver(scanManager);
        IntentFilter filter = new IntentFilter();
		// property ids; the first value is the configured decode intent action
		int[] props = {200000, 200002};
		String[] oldAct = scanManager.getParameterString(props);
		String actionName = "android.intent.ACTION_DECODE_DATA";
        // The first string read back becomes the action only when it is non-null and non-empty;
        // otherwise the receiver listens on the default decode action.
        if(oldAct != null && oldAct[0] != null && !oldAct[0].equals("")) {
        	actionName = oldAct[0];
            filter.addAction(actionName);
        } else {
            filter.addAction("android.intent.ACTION_DECODE_DATA");     //default action
        }
        MainActivity.instance.registerReceiver(receiver, filter);
        scanManager.openScanner();
    }
    
    protected static void handleIntent(Intent intent) {
    	byte[] byteArray = intent.getByteArrayExtra("barcode");
        if(byteArray == null) {
        	return;
        }
        int barcodeLen = intent.getIntExtra("length", 0);
        // Clamps the declared length to 0..byteArray.length so the String constructor never reads
        // past the array. For example, length 20 with 12 bytes gives 12, and a missing or negative
        // length gives an empty barcode.
        barcodeLen = Math.max(0, Math.min(barcodeLen, byteArray.length));
        String barcode = new String(byteArray, 0, barcodeLen);
        Message msg = new Message();
        msg.what = 200;
        msg.obj = barcode;
        instance.sendMessage(msg);
    }
    
    protected static void stopScanning() {
    	if(scanManager == null) {
    		return;
    	}
        try {
        	MainActivity.instance.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        scanManager.stopDecode();
        scanManager.closeScanner();
        scanManager = null;
    }

	@Override
	public void handleMessage(Message msg) {
		try {
			switch(msg.what) {
			case 200:
				String code = (String)msg.obj;
				if(code != null) {
					code = code.trim();
				}
				MainActivity.dispatchNativeData("urovo", "barcode", "",CommonUtils.normalizeUpper(code), false);
				break;
			}		
		} catch (Exception ex) {
			DeviceUtils.writeLog("Urovo", "urovo error:" + ex.getMessage());
			MainActivity.dispatchNativeData("urovo", "status", "-1", "urovo error:" + ex.getMessage(), false);
		}		
	}
}
