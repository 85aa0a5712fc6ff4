// Stand-in for com.symbol.emdk.barcode.Scanner of the Zebra (Symbol) EMDK for Android, a device SDK
// that no registry serves. It is compiled with the app, not part of it, and has the members the app
// calls (emdk/EmdkScanner). One object per scanner of the device (EmdkDevice); a pending read()
// takes the next barcode scanned with EmdkDevice.scan(text). Listeners are called on the thread
// that causes the change.
package com.symbol.emdk.barcode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scanner {

	public enum TriggerType {
		HARD
	}

	public interface DataListener {
		void onData(ScanDataCollection scanDataCollection);
	}

	public interface StatusListener {
		void onStatus(StatusData statusData);
	}

	public TriggerType triggerType;

	private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
	private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
	private StatusData.ScannerStates state = StatusData.ScannerStates.DISABLED;
	private boolean readPending = false;
	private ScannerConfig config = new ScannerConfig();

	Scanner() {
	}

	public void addDataListener(DataListener listener) {
		if (!dataListeners.contains(listener))
			dataListeners.add(listener);
	}

	public void removeDataListener(DataListener listener) {
		dataListeners.remove(listener);
	}

	public void addStatusListener(StatusListener listener) {
		if (!statusListeners.contains(listener))
			statusListeners.add(listener);
	}

	public void removeStatusListener(StatusListener listener) {
		statusListeners.remove(listener);
	}

	public boolean isEnabled() {
		return state != StatusData.ScannerStates.DISABLED;
	}

	public void enable() throws ScannerException {
		if (!isEnabled())
			setState(StatusData.ScannerStates.IDLE);
	}

	public void disable() throws ScannerException {
		readPending = false;
		setState(StatusData.ScannerStates.DISABLED);
	}

	public boolean isReadPending() {
		return readPending;
	}

	public void read() throws ScannerException {
		if (!isEnabled())
			throw new ScannerException("Scanner is not enabled");
		if (readPending)
			throw new ScannerException("A read is already pending");
		readPending = true;
		setState(StatusData.ScannerStates.WAITING);
	}

	public void cancelRead() throws ScannerException {
		if (readPending) {
			readPending = false;
			setState(StatusData.ScannerStates.IDLE);
		}
	}

	public ScannerConfig getConfig() throws ScannerException {
		if (!isEnabled())
			throw new ScannerException("Scanner is not enabled");
		return config.copy();
	}

	public void setConfig(ScannerConfig config) throws ScannerException {
		if (!isEnabled())
			throw new ScannerException("Scanner is not enabled");
		this.config = config.copy();
	}

	/** The trigger is pressed over a barcode holding text: a pending read takes it. */
	boolean trigger(String text) {
		if (!readPending)
			return false;
		setState(StatusData.ScannerStates.SCANNING);
		readPending = false;
		ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, text);
		for (DataListener listener : dataListeners)
			listener.onData(collection);
		setState(StatusData.ScannerStates.IDLE);
		return true;
	}

	private void setState(StatusData.ScannerStates newState) {
		if (state == newState)
			return;
		state = newState;
		StatusData statusData = new StatusData(newState);
		for (StatusListener listener : statusListeners)
			listener.onStatus(statusData);
	}
}
