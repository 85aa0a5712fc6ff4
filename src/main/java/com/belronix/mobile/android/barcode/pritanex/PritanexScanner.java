package com.belronix.mobile.android.barcode.pritanex;

import android.content.Context;

import com.pritanex.ae;
import com.pritanex.b;
import com.pritanex.h;
import com.pritanex.i;
import com.pritanex.l;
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
			b.a ( context, "PritanexBarcode" );
		}
		catch(l x ) {
			errorMessage = x.getLocalizedMessage();
		}
	}

	public static String close() {
		try{
			b pritanex = b.d();
			if ( pritanex != null ) {
				pritanex.b ( (i) listener );
				pritanex.b ( (h) listener );
				ae.a().b ( proxcardListener );
				pritanex.f();
			}
			return "";
		} catch ( Throwable x ) {
			return x.getMessage();
		}
	}

	private static String openScanner() {

		try{
			b pritanex = b.d();
			if ( pritanex != null ) {
				pritanex.a ( (i) listener );
				pritanex.a ( (h) listener );
				ae.a().a ( proxcardListener );
				pritanex.e();
			}

			return "Ok";
		} catch ( Throwable x ) {
			return "open scanner failed:" + x.getMessage();
		}
	}
}
