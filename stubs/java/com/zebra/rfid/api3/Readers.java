// Stand-in for com.zebra.rfid.api3.Readers of the Zebra RFID API3 SDK for Android (a vendor SDK
// that no registry serves). It is compiled with the app, not part of it, and has the members the
// app calls (zebra/ZebraRfidReader, ZebraRfidListener). The readers are the bonded Bluetooth
// devices; RfidDevice acts as them.
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

public class Readers {

	/** The handler of readers appearing and disappearing. */
	public interface a {
		void a(bl reader);

		void b(bl reader);
	}

	public Readers() {
	}

	/** The available readers: the bonded Bluetooth devices, read anew on each call. */
	public ArrayList<bl> a() {
		ArrayList<bl> list = new ArrayList<>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice device : bonded)
				list.add(new bl(device.getName(), device.getAddress()));
		}
		return list;
	}

	/**
	 * Attaches an appearance handler. The stand-in's readers are the bonded devices, listed anew by
	 * each a(), so it has no appearing or disappearing to report and keeps no handlers.
	 */
	public static void a(a handler) {
	}

	/** Detaches an appearance handler (see a(a)). */
	public static void b(a handler) {
	}
}
