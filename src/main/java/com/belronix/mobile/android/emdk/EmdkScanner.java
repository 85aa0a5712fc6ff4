/*
 * Drives a Symbol EMDK barcode scanner. The constructor requests an EMDKManager; onOpened later
 * stores it, fetches the BarcodeManager and fills scannerInfoList and deviceNameList. If an open
 * was requested before then, onOpened replays it through EmdkController. openScanner selects a
 * device, attaches this object as data and status listener, enables it, adjusts its config and
 * starts a read. onStatus starts a new read each time the scanner goes idle, so scanning continues
 * after every decode; all events reach the app through EmdkHandler.
 */
package com.belronix.mobile.android.emdk;

import android.content.Context;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.belronix.mobile.android.service.DeviceUtils;

public class EmdkScanner implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener {
	private EMDKManager emdkManager = null;
	private BarcodeManager barcodeManager = null;
	private Scanner scanner = null;
	/**
	 * Set in onOpened to the index of a scanner reporting isDefaultScanner; if several do, the
	 * last wins, and it stays -1 if none does.
	 */
	public int defaultScannerIndex = -1;
	private List<ScannerInfo> scannerInfoList = null;
	/**
	 * Friendly names at the same indexes as scannerInfoList, with "(default)" appended to the
	 * default scanner's name.
	 */
	public JSONArray deviceNameList = null;
	private EmdkHandler handler = null;
	/**
	 * Device index requested before onOpened, or -1 when none is waiting.
	 */
	private int pendingIndex = -1;

	protected EmdkScanner(Context context) {
		// The EMDKManager object will be created and returned in the callback.
		handler = new EmdkHandler();
		deviceNameList = new JSONArray();
		EMDKResults results = EMDKManager
				.getEMDKManager(context, this);

		// Check the return status of EMDKManager object creation.
		if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
			// Writes the controller's error directly, so EmdkController.init sees this failure
			// even though no exception is thrown.
			EmdkController.initError = "EMDKManager object request failed:"
					+ EmdkScanner.statusToString(results);
		}
	}

	// Method to convert the return code to the status string
	private static String statusToString(EMDKResults results) {
		// CHECK_XML appends the library's own status string, and any unmatched code falls back to
		// the enum name.
		String statusString = "";

		if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
			statusString = "successed";
		}

		else if (results.statusCode == EMDKResults.STATUS_CODE.UNKNOWN) {
			statusString = "profile had mixed results";
		}

		else if (results.statusCode == EMDKResults.STATUS_CODE.NULL_POINTER) {
			statusString = "profile was had a null value";
		}

		else if (results.statusCode == EMDKResults.STATUS_CODE.FAILURE) {
			statusString = "profile failure";
		}

		else if (results.statusCode == EMDKResults.STATUS_CODE.EMPTY_PROFILENAME) {
			statusString = "profile name was empty";
		}

		else if (results.statusCode == EMDKResults.STATUS_CODE.EMDK_NOT_OPENED) {
			statusString = "EMDK is not opened";
		}

		else if (results.statusCode == EMDKResults.STATUS_CODE.CHECK_XML) {
			statusString = "check xml:" + results.getStatusString();
		}

		else {
			statusString = "Result code unknown:" + results.statusCode.toString();
		}

		return statusString;
	}

	protected String closeScanner() {
		DeviceUtils.writeLog("EmdkBarcodeScanner", "Emdk closeScanner");
		// Clears any deferred open, so a request made before onOpened is dropped unless
		// openScanner sets it again.
		pendingIndex = -1;
		if (scanner == null)
			return null;

		try {
			// The read is cancelled, listeners detached and the scanner disabled, in that order;
			// if a step throws, scanner stays set and the error text is returned.
			scanner.cancelRead();
			scanner.removeDataListener(this);
			scanner.removeStatusListener(this);
			scanner.disable();
			scanner = null;
		} catch (ScannerException e) {
			return "Disconnect scanner failed: " + e.getMessage();
		}

		return null;
	}

	protected String openScanner(int deviceIndex) {
		DeviceUtils.writeLog("EmdkBarcodeScanner", "Emdk openScanner:"
				+ deviceIndex);

		// EMDK opens later (onOpened), which then opens this scanner
		if (scannerInfoList == null) {
			// Returning null reports success to the caller even though the scanner is only opened
			// later, from onOpened.
			pendingIndex = deviceIndex;
			return null;
		}
		try {
			// The index must be below the list size: with two scanners, index 2 returns this
			// message, while a negative index makes get throw and is reported as an invalid
			// selection.
			if (scannerInfoList.size() <= deviceIndex) {
				return "Device list not populated";
			}

			this.scanner = this.barcodeManager.getDevice(scannerInfoList
					.get(deviceIndex));
			// The hardware trigger starts each read.
			this.scanner.triggerType = Scanner.TriggerType.HARD;
			DeviceUtils.writeLog("EmdkBarcodeScanner",
					"Emdk select Scanner:" + this.scanner.toString());
		} catch (Exception ex) {
			DeviceUtils.writeLog("EmdkBarcodeScanner",
					"Emdk select Scanner failed:" + ex.getMessage());
			return "Scanner selection index invalid";
		}

		if (this.scanner == null) {
			return "Scanner empty";
		}
		this.scanner.addDataListener(this);
		this.scanner.addStatusListener(this);

		try {
			boolean enabled = this.scanner.isEnabled();
			DeviceUtils.writeLog("EmdkBarcodeScanner", "Emdk Scanner enabled:"
					+ enabled);
			if (!enabled) {
				DeviceUtils.writeLog("EmdkBarcodeScanner",
						"Emdk enable Scanner ...");
				this.scanner.enable();
				DeviceUtils.writeLog("EmdkBarcodeScanner",
						"Emdk enable Scanner ok");
			}
		} catch (ScannerException e) {
			DeviceUtils.writeLog("EmdkBarcodeScanner",
					"Emdk enable Scanner failed:" + e.getMessage());
			return "Connect scanner failed: " + e.getMessage();
		}

		try {
			// disable QR code and enable pick list where supported
			ScannerConfig config = scanner.getConfig();

			// Each setting is changed only if the device supports it; config errors are ignored
			// and the scanner still starts reading.
			if (config.isParamSupported("config1.decoderParams.qrCode.enabled"))
				config.decoderParams.qrCode.enabled = false;

			if (config
					.isParamSupported("config1.readerParams.readerSpecific.imagerSpecific.pickList"))
				config.readerParams.readerSpecific.imagerSpecific.pickList = ScannerConfig.PickList.ENABLED;

			scanner.setConfig(config);
			
			
		} catch (ScannerException e1) {
		}

		try {
			// A new read is started only when none is pending.
			if (!scanner.isReadPending())
				this.scanner.read();
		} catch (ScannerException ex) {
			return "Scanner start read failed: " + ex.getMessage();
		}

		return null;
	}

	/**
	 * Does not close the scanner; EmdkController.shutdown calls closeScanner before this.
	 */
	protected void release() {
		if (this.barcodeManager != null) {
			this.barcodeManager = null;
		}
		if (this.emdkManager != null) {
			// Clean up the objects created by EMDK manager
			this.emdkManager.release();
			this.emdkManager = null;
		}
	}

	public void onClosed() {
		if (this.emdkManager != null) {

			// Clean up the objects created by EMDK manager
			this.emdkManager.release();
			this.emdkManager = null;
		}
	}

	/**
	 * Only successful collections are forwarded, each item as its own code 10 message, so a
	 * collection of three items yields three barcode dispatches.
	 */
	public void onData(ScanDataCollection scanDataCollection) {
		if ((scanDataCollection != null)
				&& (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
			ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();

			// Iterate through scanned data and pass each one to the handler
			for (ScanDataCollection.ScanData data : scanData) {
				// Get the scanned data
				String dataStr = data.getData();

				this.handler.sendScanMessage(10, dataStr);
			}
		}
	}

	public void onOpened(EMDKManager instance) {
		this.emdkManager = instance;

		// Acquire the barcode manager resources
		this.barcodeManager = (BarcodeManager) this.emdkManager
				.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
		// Without a barcode feature, scannerInfoList stays null and any later openScanner keeps
		// deferring.
		if (this.barcodeManager == null) {
			return;
		}

		this.scannerInfoList = this.barcodeManager.getSupportedDevicesInfo();
		this.deviceNameList = new JSONArray();

		for (int i = 0; i < this.scannerInfoList.size(); i++) {
			ScannerInfo scannerInfo = this.scannerInfoList.get(i);
			String deviceName = scannerInfo.getFriendlyName();
			if (scannerInfo.isDefaultScanner()) {
				deviceName = deviceName + "(default)";
				defaultScannerIndex = i;
			}
			try {
				// Put by index, so each name lines up with scannerInfoList.get(i).
				this.deviceNameList.put(i, deviceName);
			} catch (JSONException ignored) {

			}
		}
		// Replayed through the controller so the close step and error reporting run as for a
		// direct call.
		if (pendingIndex >= 0)
			EmdkController.openScanner(pendingIndex);
	}

	public void onStatus(StatusData statusData) {
		StatusData.ScannerStates state = statusData.getState();
		switch (state) {
		case IDLE:
			// After reporting idle, the scanner is re-armed with a new read after a 100 ms pause,
			// which blocks this callback's thread; a read failure is reported as status -1.
			handler.sendScanMessage(1, "Scanner is enabled and idle...");
			try {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				scanner.read();
			} catch (ScannerException e) {
				handler.sendScanMessage(-1, "Scanner is enabled and idle but read exception "+e.getMessage());
			}
			break;
		case WAITING:
			// Status codes 1 to 4 reach MainActivity unchanged as the emdk status value.
			handler.sendScanMessage(2, "Scanner is waiting for trigger press...");
			break;
		case SCANNING:
			handler.sendScanMessage(3, "Scanning...");
			break;
		case DISABLED:
			handler.sendScanMessage(4, "Scanner is disabled.");
			break;
		default:
			break;
		}
	}

}
