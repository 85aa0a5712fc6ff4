// Stand-in for com.zebra.rfid.api3.bl of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls: a listed reader device. It is
// compiled with the app, not part of it, and has the members the app calls (zebra/ZebraRfidReader).
package com.zebra.rfid.api3;

public class bl {

	private final String name;
	private final String address;

	bl(String name, String address) {
		this.name = name;
		this.address = address;
	}

	/** The Bluetooth name. */
	public String a() {
		return name;
	}

	/** The Bluetooth address. */
	public String b() {
		return address;
	}

	/** The reader at this address; the same object for each listing of the device. */
	public be c() {
		return RfidDevice.reader(address);
	}
}
