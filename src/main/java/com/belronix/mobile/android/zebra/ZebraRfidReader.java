/*
 * Connects to an RFID reader through the Zebra RFID API and holds the static state that
 * ZebraRfidListener reads. connect lazily creates Readers and the shared listener, stores the mode
 * and runs ZebraRfidConnectTask, which calls connectReader off the main thread. connectReader
 * matches the name, connects, registers the listener and applies settings, posting codes 3, 4, 6
 * or 100 as it goes. startFinding switches to find mode for one tag, and disconnect unregisters
 * the listener and releases the reader.
 */
package com.belronix.mobile.android.zebra;

import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.be;
import com.zebra.rfid.api3.bl;
import com.zebra.rfid.api3.j;
import com.zebra.rfid.api3.m;
import com.zebra.rfid.api3.s;

import java.util.ArrayList;

public class ZebraRfidReader {

	private static Readers readers;
	protected static be rfidReader;
	protected static ZebraRfidListener eventHandler;
	/**
	 * Either inv or find; ZebraRfidListener checks it on every event, so changing it redirects
	 * both tag handling and start or stop actions.
	 */
	public static String mode = "inv";
	/**
	 * Compared against each tag's epc while mode is find.
	 */
	public static String findTarget;
	
	public static String connect(String address, String mode) {
		initReaders();
		if(readers == null) {
			return "Bluetooth not avaliable";
		}
		if(CommonUtils.isBlank(address)) {
			return "Reader's mac address is empty";
		}
		ZebraRfidReader.mode = mode;
		new ZebraRfidConnectTask().execute(address);
		// Null means the connection task was started; its outcome arrives later as messages on
		// eventHandler.
		return null;
	}
	
	public static void disconnect() {
		if(readers != null && rfidReader != null) {
			try {
				Readers.b(eventHandler);
				rfidReader.j.b(eventHandler);
				rfidReader.d();
			} catch (Exception ex) {
			}
			// Cleared even when unregistering or releasing throws, so startFinding leaves mode
			// unchanged until a new connection sets rfidReader.
			rfidReader = null;
		}
	}

	private static String describeReader(bl rfidReader) {
		rfidReader.c();
		return "[" + rfidReader.b() + "]" + rfidReader.a();
	}
	
	protected static String connectReader(String name) {
		eventHandler.postResult(3, "connect reader:[" + name + "]");
		ArrayList<bl> availableRFIDReaderList = readers.a();
		logReaders(availableRFIDReaderList);
		for(int i=0; i<availableRFIDReaderList.size(); i++) {
			bl reader = availableRFIDReaderList.get(i);
			// Matches on b(), the value describeReader prints in brackets; the first match is
			// used, and no match gives "Invalid reader address".
			if(reader.b().equals(name)) {
				
				try {
					rfidReader = reader.c();
					Readers.a(eventHandler);
					eventHandler.postResult(3, "start connect ...");
					rfidReader.c();
					eventHandler.postResult(4, "connected ok");
				} catch(Throwable ex) {
					String err = "Connect failed:" + ex.getMessage();
					eventHandler.postResult(100, err);
					return err;
				}
				
				try {
					rfidReader.j.m(true);
					rfidReader.j.f(true);  
					rfidReader.j.g(true);
					rfidReader.j.h(true);
					rfidReader.j.o(true);  
					rfidReader.j.q(true);
					rfidReader.j.s(true);
					rfidReader.j.a(true);
					rfidReader.j.i(true);  
					rfidReader.j.c(true);
					rfidReader.j.j(true);
					rfidReader.j.d(true);   
					rfidReader.j.k(true);
					rfidReader.j.l(true); 
					rfidReader.j.p(true);  
					rfidReader.j.r(true);            
					rfidReader.j.n(true);               
					rfidReader.j.e(true);
					rfidReader.j.b(true);
					rfidReader.j.i(true);             
					rfidReader.j.a(eventHandler);
					rfidReader.h.a(m.a);
					rfidReader.h.a(j.a);
					rfidReader.h.a(s.a);
					rfidReader.h.a(true, false, false);
					eventHandler.postResult(6, "reader config ok");
					return "reader config ok";
				} catch (Exception ex) {
					String err = "reader config failed:" + ex.getMessage();
					eventHandler.postResult(100, err);
					return err;
				}
			}
		}
		return "Invalid reader address";
	}
	
	private static void logReaders(ArrayList<bl> list) {
		DeviceUtils.writeLog("ZebraRfidReader", "total1=" + list.size());
		for(int i=0; i<list.size(); i++) {
			DeviceUtils.writeLog("ZebraRfidReader", "get device:#" + i);
			bl rfidReader = list.get(i);
			DeviceUtils.writeLog("ZebraRfidReader", "device:" + (rfidReader == null ? "null" : rfidReader.toString()));
			DeviceUtils.writeLog("ZebraRfidReader", "#"+i+describeReader(rfidReader));
		}
	}

	public static String startFinding(String tag) {
		if(readers == null || rfidReader == null) {
			// Returns an empty string in every case; with no Readers or no reader set, mode and
			// target stay unchanged.
			return "";
		}
		mode = "find";
		findTarget = tag;
		return "";
	}
	
	private static void initReaders() {
		BleManager.checkAvailability(false);
		if(BleManager.adapter == null) {
			return;
		}
		if(readers != null) {
			return;
		}
		readers = new Readers();
		eventHandler = new ZebraRfidListener();
		DeviceUtils.writeLog("ZebraRfidReader", "init ok");		
	}
}
