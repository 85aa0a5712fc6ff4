// Stand-in for com.zebra.rfid.api3.cl of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls: a reader's inventory. It is compiled
// with the app, not part of it, and has the members the app calls (zebra/ZebraRfidListener).
package com.zebra.rfid.api3;

public class cl {

	private final be reader;

	cl(be reader) {
		this.reader = reader;
	}

	/** What an inventory reads with each tag: a memory bank, from a word offset, for a word count. */
	public class e {
		int offset = 0;
		int length = 0;
		ap bank = null;

		/** The word offset in the bank. */
		public void b(int offset) {
			this.offset = offset;
		}

		/** The number of words to read; 0 reads to the end of the bank. */
		public void a(int length) {
			this.length = length;
		}

		public void a(ap bank) {
			this.bank = bank;
		}
	}

	/**
	 * Starts an inventory: each tag in the field is reported, with the bank data that config asks
	 * for, and so is each tag put in the field while it runs. The two further options (the app
	 * passes null) are not supported by this stand-in.
	 */
	public void a(e config, Object option1, Object option2) throws ak, av {
		if (option1 != null || option2 != null)
			throw new ak("Inventory options are not supported");
		reader.start(be.Operation.INVENTORY, config);
	}

	/** Stops the inventory. */
	public void b() {
		reader.stop(be.Operation.INVENTORY);
	}
}
