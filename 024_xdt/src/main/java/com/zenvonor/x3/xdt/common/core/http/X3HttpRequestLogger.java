/*
 * Sends HTTP request logging to the diagnostics data collector under the "http" category and adds
 * TLS details for HTTPS connections. One shared instance is created at class load and exposed
 * through getInstance. After the base request logging, logRequest builds one extra message with
 * the response code, cipher suite and per-certificate details, then passes it to log, which drops
 * it unless the collector is enabled.
 */
package com.zenvonor.x3.xdt.common.core.http;

import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.diagnostics.IX3Log;
import com.turbomanage.httpclient.ConsoleRequestLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Extension of the {@code ConsoleRequestLogger} allowing to collect the debugging data.
 */
@SuppressWarnings("nls")
public class X3HttpRequestLogger extends ConsoleRequestLogger implements IX3Log {

	private static X3HttpRequestLogger instance = new X3HttpRequestLogger();
	
	private boolean enabled;
	
	/**
	 * Gets the instance of the {@code X3HttpRequestLogger} class
	 * @return the instance of the {@code X3HttpRequestLogger} class
	 */
	public static X3HttpRequestLogger getInstance() {
		return instance;
	}
	
	public boolean isLoggingEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public void log(String msg) {
		if (DataCollector.getInstance().isEnabled()) {
			DataCollector.getInstance().append("http", msg);		
		}
	}

	@Override
	public void logRequest(HttpURLConnection con, Object content) throws IOException {
		// The base logging runs first, so the TLS summary is always a separate message.
		super.logRequest(con, content);
		if (con instanceof HttpsURLConnection) {
			final HttpsURLConnection scon = (HttpsURLConnection) con;
			// A failure in either call below abandons the whole summary, so nothing extra is
			// logged.
			try {
				// getResponseCode connects if needed, which lets the certificate calls below see a
				// live session.
				String msg = "Response Code : " + scon.getResponseCode() + "\n";
				msg += "Cipher Suite : " + scon.getCipherSuite() + "\n";
				Certificate[] certs = scon.getServerCertificates();
				for (Certificate cert : certs) {
					msg += "\nCert Type : " + cert.getType() + "\n";
					msg += "Cert Hash Code : " + cert.hashCode() + "\n";
					msg += "Cert Public Key Algorithm : " + cert.getPublicKey().getAlgorithm() + "\n";
					msg += "Cert Public Key Format : " + cert.getPublicKey().getFormat() + "\n";
				}
				log(msg);
			} catch (SSLPeerUnverifiedException e) {
			} catch (IOException e) {
			}
		}
	}
	
}
