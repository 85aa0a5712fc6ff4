// Stand-in for com.zebra.rfid.api3.t of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls: the holder of the event data classes
// o, q and e. It is compiled with the app, not part of it, and has the members the app calls
// (zebra/ZebraRfidListener); TagData and Trigger are the types of fields the app reads.
package com.zebra.rfid.api3;

public class t {

	/** The data of a tag read event. */
	public static class o {
		public final TagData a;

		o(TagData a) {
			this.a = a;
		}
	}

	/** A tag as read: its EPC, the memory bank data read with it (null for none) and its RSSI. */
	public static class TagData {
		private final String epc;
		private final String memoryBankData;
		private final int rssi;

		TagData(String epc, String memoryBankData, int rssi) {
			this.epc = epc;
			this.memoryBankData = memoryBankData;
			this.rssi = rssi;
		}

		public String a() {
			return epc;
		}

		public int b() {
			return rssi;
		}

		public String c() {
			return memoryBankData;
		}
	}

	/** The data of a status event: its kind, and the trigger (bw.l) or battery (bw.r) data. */
	public static class q {
		private final bw kind;
		public final Trigger k;
		public final e p;

		q(bw kind, Trigger k, e p) {
			this.kind = kind;
			this.k = k;
			this.p = p;
		}

		public bw a() {
			return kind;
		}
	}

	public static class Trigger {
		private final ag state;

		Trigger(ag state) {
			this.state = state;
		}

		public ag a() {
			return state;
		}
	}

	/** Battery data: the level in percent and whether it is charging. */
	public static class e {
		private final int level;
		private final boolean charging;

		e(int level, boolean charging) {
			this.level = level;
			this.charging = charging;
		}

		public int a() {
			return level;
		}

		public boolean b() {
			return charging;
		}
	}
}
