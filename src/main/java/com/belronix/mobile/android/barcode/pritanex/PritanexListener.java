/*
 * Turns driver connection and button callbacks into log lines and status messages posted through
 * PritanexHandler. onOpen reports the model and serial number, or the not-connected reason, and
 * onClose posts code 4. A pressed button (toggle true) also starts a proxcard scan on the RFID
 * reader, and its results arrive through ProxcardListener.
 */
package com.belronix.mobile.android.barcode.pritanex;

import com.pritanex.OpenCloseListener;
import com.pritanex.Pritanex;
import com.pritanex.PritanexException;
import com.pritanex.RfidReader;
import com.pritanex.ScannerNotConnectedException;
import com.pritanex.ToggleListener;
import com.belronix.mobile.android.service.DeviceUtils;

public class PritanexListener implements OpenCloseListener, ToggleListener {

	@Override 
	public void onOpen(){ 
		// Connect means open
		Pritanex pritanex = Pritanex.getInstance();
		String status;
		try{
			status = pritanex.getModel() + ":" + pritanex.getSerialNumber();
		} catch(ScannerNotConnectedException x){
			// Reading the model or serial can still fail here, so the status carries the reason
			// instead of ending the callback.
			status = "not connected:" + x.getMessage();
		}
		DeviceUtils.writeLog("PritanexConnection", "Pritanex Connected:" + status);
		PritanexHandler.send(2, "Pritanex scanner connected:" + status);
	}

	@Override 
	public void onStateChanged(boolean toggle){ 
		// Both toggle callbacks share one path.
		onModeChanged(toggle);
	}

	@Override 
	public void onClose() {
		// Disconnect means closed
		DeviceUtils.writeLog("PritanexConnection", "Pritanex Disconnected");
		PritanexHandler.send(4, "Pritanex scanner disconnected");
	}

	@Override 
	public void onModeChanged(boolean toggle){
		DeviceUtils.writeLog("PritanexButton", "button pressed:" + toggle);
		PritanexHandler.send(2, "Pritanex button pressed:" + toggle);
		if(toggle){
			try {
				RfidReader.getInstance().scan(true);
			} catch (PritanexException x) {
				DeviceUtils.writeLog("PritanexButton", x.toString());
			}
		}
	}
}
