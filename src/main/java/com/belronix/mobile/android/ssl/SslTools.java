/*
 * Sets up process-wide HTTPS defaults: a fresh SSLContext's socket factory and an
 * AllowedHostnameVerifier.
 */
package com.belronix.mobile.android.ssl;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

public class SslTools {
	
	// Sets the default socket factory and hostname verifier used by HttpsURLConnection
	public static void installTrustManager() {
		try {
			// init with null key and trust managers makes the context use the installed providers'
			// default managers.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			// Only HttpsURLConnection objects created after these defaults are set use them.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new AllowedHostnameVerifier());
		} catch (Exception e) {
			// If getInstance or init throws, neither default is replaced. The error is logged
			// rather than rethrown.
			DeviceUtils.writeLog("SSLTools", "install ssl trust manager failed:" + CommonUtils.stackTraceToString(e));
		}
	}
	

}
