// Not part of any SDK: the control of the stand-in Zebra RFID API3 readers, for tests and the start
// runner to act as the reader: tags in its field, the trigger, the battery. The readers themselves
// are the bonded Bluetooth devices (under Robolectric: ShadowBluetoothAdapter.setBondedDevices).
package com.zebra.rfid.api3;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RfidDevice {

	/** A tag in the field: EPC (hex), user bank (hex, null for none) and RSSI (dBm). */
	static final class Tag {
		final String epc;
		final String userBank;
		final int rssi;

		Tag(String epc, String userBank, int rssi) {
			this.epc = epc;
			this.userBank = userBank;
			this.rssi = rssi;
		}

		/** The user bank words from offset, count words (0: to the end); null when out of the bank. */
		String userWords(int offset, int count) {
			if (userBank == null)
				return null;
			int from = offset * 4;
			int to = count == 0 ? userBank.length() : from + count * 4;
			if (from > userBank.length() || to > userBank.length())
				return null;
			return userBank.substring(from, to);
		}
	}

	static final List<Tag> field = new CopyOnWriteArrayList<>();
	private static final Map<String, be> readers = new ConcurrentHashMap<>();

	private RfidDevice() {
	}

	/** The reader object of a Bluetooth address, one per address. */
	static be reader(String address) {
		return readers.computeIfAbsent(address, be::new);
	}

	/**
	 * Puts a tag in the field, or moves it there (same EPC: new user bank and RSSI). A running
	 * inventory or locate of a connected reader reports it.
	 */
	public static void putTag(String epc, String userBank, int rssi) {
		Tag tag = new Tag(epc, userBank, rssi);
		for (Tag old : field) {
			if (old.epc.equals(epc))
				field.remove(old);
		}
		field.add(tag);
		for (be reader : readers.values())
			reader.report(tag);
	}

	/** Takes all tags out of the field. */
	public static void clearField() {
		field.clear();
	}

	/** Presses the trigger of the connected readers (status event bw.l, ag.b). */
	public static void pressTrigger() {
		trigger(ag.b);
	}

	/** Releases the trigger of the connected readers (status event bw.l, ag.a). */
	public static void releaseTrigger() {
		trigger(ag.a);
	}

	private static void trigger(ag state) {
		for (be reader : readers.values())
			reader.status('l', new t.q(bw.l, new t.Trigger(state), null));
	}

	/** The connected readers report their battery (status event bw.r). */
	public static void battery(int level, boolean charging) {
		for (be reader : readers.values())
			reader.status('r', new t.q(bw.r, null, new t.e(level, charging)));
	}
}
