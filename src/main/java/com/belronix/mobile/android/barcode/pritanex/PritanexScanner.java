/*
 * Sets up the scanner driver once and then re-registers the listeners on every open. The first
 * open creates the handler and listeners and opens the driver with MainActivity.instance. Each
 * open then calls close to detach the listeners and stop scanning before openScanner attaches them
 * again and starts scanning, so repeated opens do not stack registrations.
 */
package com.belronix.mobile.android.barcode.pritanex;

import android.content.Context;

import com.pritanex.DriverMissingException;
import com.pritanex.OpenCloseListener;
import com.pritanex.Pritanex;
import com.pritanex.RfidReader;
import com.pritanex.ToggleListener;
import com.belronix.mobile.android.MainActivity;

/**
 * <p>The <code>PritanexScanner</code> class initializes the Pritanex driver and
 * registers or removes the listeners for the Pritanex scanner.</p>
 */
public class PritanexScanner {

	private static PritanexListener listener;
	private static ProxcardListener proxcardListener;

	public static String errorMessage = "";
	private static boolean opened = false;

	public static String open() {

		// The flag is set before initialize runs, so a failed driver open is not attempted again;
		// its message stays in errorMessage.
		if ( !opened ) {
			opened = true;
			initialize ( MainActivity.instance );
		}

		// Open will close first if already opened.
		close();
		return openScanner();
	}

	//--- Pritanex Initialization ---

	private static void initialize ( Context context ) {

		PritanexHandler.init();

		// Create instances of the listeners.
		listener      = new PritanexListener();
		proxcardListener = new ProxcardListener();

		try {
			Pritanex.open ( context, "PritanexBarcode" );
		}
		catch(DriverMissingException x ) {
			errorMessage = x.getLocalizedMessage();
		}
	}

	public static String close() {
		try{
			Pritanex pritanex = Pritanex.getInstance();
			// A null instance means there is nothing to detach, and close still reports success
			// with an empty string.
			if ( pritanex != null ) {
				pritanex.removeToggleListener ( listener );
				pritanex.removeOpenCloseListener ( listener );
				RfidReader.getInstance().removeListener ( proxcardListener );
				pritanex.stopScan();
			}
			return "";
		} catch ( Throwable x ) {
			return x.getMessage();
		}
	}

	private static String openScanner() {

		try{
			Pritanex pritanex = Pritanex.getInstance();
			if ( pritanex != null ) {
				pritanex.addToggleListener ( listener );
				pritanex.addOpenCloseListener ( listener );
				RfidReader.getInstance().addListener ( proxcardListener );
				pritanex.startScan();
			}

			return "Ok";
		} catch ( Throwable x ) {
			return "open scanner failed:" + x.getMessage();
		}
	}
}
