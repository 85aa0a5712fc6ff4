/*
 * Connects to a Bluetooth barcode scanner through the Zebra ScannerManager SDK. connect lazily
 * builds the shared SDK instance and its ZebraBarcodeScannerListener, then runs
 * ZebraScannerConnectTask, which calls connectScanner off the main thread. The connect outcome and
 * later SDK events reach the listener, which forwards them to MainActivity. The id of the scanner
 * last connected is kept so disconnect can end that session.
 */
package com.belronix.mobile.android.zebra;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;
import com.zebra.bluetooth.ScannerInfo;
import com.zebra.bluetooth.ScannerManager;
import com.zebra.bluetooth.SdkTypes;

import java.util.ArrayList;

public class ZebraBarcodeScanner {

	private static ArrayList<ScannerInfo> availableScanners = new ArrayList<ScannerInfo>();
	/**
	 * Stays 0 until a session is established; disconnect treats any value below 1 as no
	 * connection.
	 */
	private static int connectedScannerId = 0;
	private static ScannerManager sdk;
	protected static ZebraBarcodeScannerListener listener;
	
	public static String connect(String address, String scannerName) {
		initSdk();
		if(sdk == null) {
			return "Bluetooth not avaliable";
		}
		new ZebraScannerConnectTask().execute(address, scannerName);
		return "connecting ...";
	}
	
	public static void disconnect() {
		if(sdk == null || connectedScannerId < 1) {
			return;
		}
		sdk.stopCommunication();
		sdk.terminateCommunicationSession(connectedScannerId);
	}
	
	protected static String connectScanner(String hardwareId, String scannerName) {
		DeviceUtils.writeLog("ZebarBarcodeScanner", "get scanner");
		// Both calls are given the same list, so the name search below sees available and active
		// scanners together.
		sdk.getAvailableScanners(availableScanners);
		sdk.getActiveScanners(availableScanners);
		ScannerInfo scanner;
		for(int i=0; i<availableScanners.size(); i++) {
			scanner = availableScanners.get(i);
			if(scanner.getName().equals(scannerName)) {
				int scannerID = scanner.getScannerId();
				SdkTypes.ResultCode result = sdk.establishCommunicationSession(scannerID);
				if (result == SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE) {
					return "connection failed.";
				} else {
					connectedScannerId = scannerID;
					// On success the id goes back as a decimal string; ZebraScannerConnectTask
					// treats a positive parse as success and any other text as an error.
					return CommonUtils.longToString(scannerID);
				}
			}
		}
		return "Invalid scanner name";
	}
	
	private static void initSdk() {
		BleManager.checkAvailability(false);
		if(BleManager.adapter == null) {
			return;
		}
		if(sdk != null) {
			return;
		}
		sdk = new ScannerManager(MainActivity.instance);
		sdk.setDelegate(listener = new ZebraBarcodeScannerListener());
		// The mask OR-s together the appearance, disappearance, session start, session end and
		// barcode event values, so only those events are subscribed.
		int notifications_mask = 0;
		notifications_mask |= SdkTypes.EventType.DCSSDK_EVENT_SCANNER_APPEARANCE.value;
		notifications_mask |= SdkTypes.EventType.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value;
		notifications_mask |= SdkTypes.EventType.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value;
		notifications_mask |= SdkTypes.EventType.DCSSDK_EVENT_SESSION_TERMINATION.value;	
		notifications_mask |= SdkTypes.EventType.DCSSDK_EVENT_BARCODE.value;
		sdk.enableAvailableScannersDetection(true);
		sdk.subscribeForEvents(notifications_mask);
		sdk.setOperationalMode(SdkTypes.OperationMode.DCSSDK_OPMODE_BT_NORMAL);
		DeviceUtils.writeLog("ZebarBarcodeScanner", "init ok");		
	}
}
