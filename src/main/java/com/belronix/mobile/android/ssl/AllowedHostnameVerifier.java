package com.belronix.mobile.android.ssl;

import com.belronix.mobile.android.service.LoginTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowedHostnameVerifier implements HostnameVerifier {
		/**
		 * verify throws NullPointerException if LoginTask.serverHost is still null when the first
		 * HTTPS connection is made.
		 */
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Accepts only the configured server host and the download host
			return LoginTask.serverHost.equals(hostname) ||
					"downloads.company.example".equals(hostname);
		}
	}
