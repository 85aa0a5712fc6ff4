/*
 * Runs one RFCOMM link at a time and turns its bytes into text lines. connect drops any current
 * link, reports state 2 and starts a thread that opens the socket, stores it and its output under
 * the object lock, reports 3, then reads. write uses that lock and output. close, reached from
 * disconnect, a failed write or the end of reading, clears both and reports 1 once.
 */
package com.belronix.mobile.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.belronix.mobile.android.service.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.UUID;

/**
 * Serial (SPP) link to one Bluetooth reader over RFCOMM. Reports its state to the listener (1
 * disconnected, 2 connecting, 3 connected) and hands each line received, cut at the listener's line
 * end (getLineEnd), to its observers.
 */
public class SppClient extends Observable {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final ReaderListener listener;
	private volatile int state = 1;
	private BluetoothSocket socket;
	private OutputStream output;

	public SppClient(ReaderListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	private void setState(int newState) {
		state = newState;
		listener.onEvent(newState, null);
	}

	public synchronized void connect(final BluetoothDevice device, final boolean secure) {
		// Closing first sets socket to null, so an older reading thread fails its socket check and
		// exits without closing the new link. When a link was up, the listener hears 1 then 2.
		disconnect();
		setState(2);
		new Thread(new Runnable() {
			public void run() {
				read(device, secure);
			}
		}).start();
	}

	private void read(BluetoothDevice device, boolean secure) {
		BluetoothSocket s = null;
		try {
			s = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
					: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
			InputStream input = s.getInputStream();
			synchronized (this) {
				socket = s;
				output = s.getOutputStream();
			}
			setState(3);
			String end = listener.getLineEnd();
			StringBuilder line = new StringBuilder();
			byte[] buffer = new byte[1024];
			int n;
			// Ends when another connect or close has replaced this thread's socket, or when read
			// returns 0 or -1 at end of stream.
			while (socket == s && (n = input.read(buffer)) > 0) {
				line.append(new String(buffer, 0, n));
				int i;
				// Emits each complete line and keeps the tail. With end "\r\n" and "AB\r\nC"
				// buffered, observers get "AB" and "C" waits for more bytes.
				while ((i = line.indexOf(end)) >= 0) {
					String text = line.substring(0, i);
					line.delete(0, i + end.length());
					setChanged();
					notifyObservers(text);
				}
			}
		} catch (IOException e) {
			DeviceUtils.writeLog("SppClient", "link closed:" + e.getMessage());
		}
		synchronized (this) {
			// Closes only when this thread still owns the link or none is stored, as after a
			// failed connect. A newer link started meanwhile is left alone.
			if (socket == s || socket == null) {
				close();
			}
		}
	}

	public synchronized void write(byte[] data) {
		try {
			output.write(data);
			output.flush();
		} catch (IOException e) {
			DeviceUtils.writeLog("SppClient", "write failed:" + e.getMessage());
			close();
		}
	}

	public synchronized void disconnect() {
		if (state != 1) {
			close();
		}
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
			output = null;
		}
		if (state != 1) {
			setState(1);
		}
	}
}
