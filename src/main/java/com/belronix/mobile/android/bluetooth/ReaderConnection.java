package com.belronix.mobile.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Observable;
import java.util.Observer;

/**
 * Links one SppClient to one listener and tracks which device is connected.
 */
class ReaderConnection implements Observer {
	private SppClient reader;
	private BluetoothDevice connectedDevice;
	private BluetoothDevice lastDevice;
	private ReaderListener listener;
	
	public ReaderConnection(SppClient reader, ReaderListener listener) {
		this.reader = reader;
		this.reader.addObserver(this);
		this.listener = listener;
	}

	public final void connect(BluetoothDevice device) {

		// A null device falls back to lastDevice; if that is null too, nothing happens.
		if (device == null) {
			device = lastDevice;
		}
		if (device == null) {
			return;
		}
		// Already connected to the same address: no reconnect. A different address switches
		// devices without calling disconnect first.
		if (isConnected()) {
			if (connectedDevice.getAddress().equals(device.getAddress())) {
				return;
			}
		}

		connectedDevice = device;
		reader.connect(device, false);
	}

	public void sendCommand(String msg) {
		if (!isConnected()) throw new UnsupportedOperationException("Reader not connected");
		// CRLF is appended unless the message already ends with CR or LF (an empty msg sends CRLF).
		if (msg.length() > 0 && ((msg.codePointBefore(msg.length()) == '\r')
			|| (msg.codePointBefore(msg.length()) == '\n'))) {
		}
		else {
			msg += "\r\n";
		}
		// Encoded with the platform default charset.
		reader.write(msg.getBytes());
	}
	
	public final boolean isConnected() {
		// state 3 means the reader is connected
		return (connectedDevice != null && reader.getState() == 3);
	}

	public final void disconnect() {
		reader.disconnect();
		connectedDevice = null;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable.equals(reader)) {
			// The cast sits outside the try, so non-String data throws instead of raising event
			// 11.
			String msg = (String) data;
			try {
				// 10: data received
				listener.onEvent(10, msg);
			} catch(Exception ex) {
				// 11: error while handling the data
				listener.onEvent(11, ex);
			}
		}
	}
}
