// Stand-in for com.zebra.rfid.api3.be of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls: an RFID reader. It is compiled with
// the app, not part of it, and has the members the app calls (zebra/ZebraRfidReader,
// ZebraRfidListener); Events, Config, Actions and Locate are the types of fields the app uses.
// Events go to the listeners on the thread that causes them (RfidDevice, or a start call).
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class be {

	enum Operation {
		NONE, INVENTORY, LOCATE
	}

	/**
	 * The event switches a(boolean) ... s(boolean), one per kind of event, all off at first, and the
	 * listeners. This stand-in raises three kinds: tag reads (switch a), trigger events (switch l,
	 * as bw.l) and battery events (switch r, as bw.r); it keeps the other switches.
	 */
	public class Events {
		private final boolean[] on = new boolean[19];
		private final List<bo> listeners = new CopyOnWriteArrayList<>();

		public void a(boolean on) { this.on['a' - 'a'] = on; }
		public void b(boolean on) { this.on['b' - 'a'] = on; }
		public void c(boolean on) { this.on['c' - 'a'] = on; }
		public void d(boolean on) { this.on['d' - 'a'] = on; }
		public void e(boolean on) { this.on['e' - 'a'] = on; }
		public void f(boolean on) { this.on['f' - 'a'] = on; }
		public void g(boolean on) { this.on['g' - 'a'] = on; }
		public void h(boolean on) { this.on['h' - 'a'] = on; }
		public void i(boolean on) { this.on['i' - 'a'] = on; }
		public void j(boolean on) { this.on['j' - 'a'] = on; }
		public void k(boolean on) { this.on['k' - 'a'] = on; }
		public void l(boolean on) { this.on['l' - 'a'] = on; }
		public void m(boolean on) { this.on['m' - 'a'] = on; }
		public void n(boolean on) { this.on['n' - 'a'] = on; }
		public void o(boolean on) { this.on['o' - 'a'] = on; }
		public void p(boolean on) { this.on['p' - 'a'] = on; }
		public void q(boolean on) { this.on['q' - 'a'] = on; }
		public void r(boolean on) { this.on['r' - 'a'] = on; }
		public void s(boolean on) { this.on['s' - 'a'] = on; }

		/** Adds a listener. */
		public void a(bo listener) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		/** Removes a listener. */
		public void b(bo listener) {
			listeners.remove(listener);
		}
	}

	/**
	 * Reader settings the app applies. What they select is not known from the app, so the stand-in
	 * only keeps them.
	 */
	public class Config {
		private m mValue;
		private j jValue;
		private s sValue;
		private final boolean[] flags = new boolean[3];

		public void a(m value) { mValue = value; }
		public void a(j value) { jValue = value; }
		public void a(s value) { sValue = value; }

		public void a(boolean flag1, boolean flag2, boolean flag3) {
			flags[0] = flag1;
			flags[1] = flag2;
			flags[2] = flag3;
		}
	}

	/** The reader's operations: locate (a) and inventory (b). */
	public class Actions {
		public final Locate a = new Locate();
		public final cl b = new cl(be.this);
	}

	/**
	 * Locating: reports each tag in the field with its RSSI (its proximity), and again whenever a
	 * tag is put in the field while it runs. The app names no target tag, so none is filtered out.
	 */
	public class Locate {
		public void a() throws ak, av {
			start(Operation.LOCATE, null);
		}

		public void b() {
			stop(Operation.LOCATE);
		}
	}

	public final Events j = new Events();
	public final Config h = new Config();
	public final Actions i = new Actions();

	private final String address;
	private boolean connected = false;
	private Operation operation = Operation.NONE;
	private cl.e inventoryConfig;

	be(String address) {
		this.address = address;
	}

	/** Connects, when Bluetooth is on and the reader is bonded. */
	public void c() throws av {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
			throw new av("Bluetooth is off");
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		boolean paired = false;
		if (bonded != null) {
			for (BluetoothDevice device : bonded)
				paired |= address.equals(device.getAddress());
		}
		if (!paired)
			throw new av("Reader " + address + " is not paired");
		connected = true;
	}

	/** Disconnects; a running operation ends. */
	public void d() {
		operation = Operation.NONE;
		connected = false;
	}

	void start(Operation op, cl.e config) throws ak, av {
		if (!connected)
			throw new av("Reader not connected");
		if (operation != Operation.NONE)
			throw new ak("Another operation is running");
		operation = op;
		inventoryConfig = config;
		for (RfidDevice.Tag tag : RfidDevice.field)
			report(tag);
	}

	void stop(Operation op) {
		if (operation == op)
			operation = Operation.NONE;
	}

	/** Reports a tag in the field to a running inventory or locate. */
	void report(RfidDevice.Tag tag) {
		if (operation == Operation.NONE || !j.on['a' - 'a'])
			return;
		String bankData = null;
		if (operation == Operation.INVENTORY && inventoryConfig != null && inventoryConfig.bank == ap.d)
			bankData = tag.userWords(inventoryConfig.offset, inventoryConfig.length);
		bp event = new bp(new t.o(new t.TagData(tag.epc, bankData, tag.rssi)));
		for (bo listener : j.listeners)
			listener.a(event);
	}

	/** Sends a status event when connected and its switch is on. */
	void status(char eventSwitch, t.q data) {
		if (!connected || !j.on[eventSwitch - 'a'])
			return;
		bq event = new bq(data);
		for (bo listener : j.listeners)
			listener.a(event);
	}
}
