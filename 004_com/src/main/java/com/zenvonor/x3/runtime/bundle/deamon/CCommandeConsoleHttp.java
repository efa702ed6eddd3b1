/*
 * Provides two console commands, httpget and httppost, that drive an HTTP client service reached
 * only by reflection. Each command records the interpreter, parses its arguments and chooses the
 * target URL; for post it also picks the content type, the encoding and a small XML body. It then
 * builds a command thread, runs it through execCmde, and logs the result and the report. The
 * threads load the client service class by name, get a client from its newHttpClient method, and
 * call get or post on it, logging descriptions, headers or decoded reply data. Reply data is kept
 * on the thread so the post command can print it after execution.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.osgi.framework.console.CommandInterpreter;

public class CCommandeConsoleHttp extends CCommandConsoleBase2 {

	private static final String LIB_METHOD_GET = "httpget";
	private static final String LIB_METHOD_POST = "httppost";

	/**
	 * Fixed targets that the arguments 1 and 2 of httpget select.
	 */
	private static final String URL_1 = "https://www.google.com/accounts/ServiceLogin?hl=fr";
	private static final String URL_2 = "http://www.vendor.example";

	/**
	 * Template whose two %s receive the configured host and port; POSTURLS lists the templates
	 * that a leading digit selects in httppost, with index 0 being POSTURL1.
	 */
	private static final String POSTURL1 = "http://%s:%s/infos/postqualifier.jsp";

	private static final String POSTURLS[] = new String[] {
			POSTURL1
	};

	private static final String FORMAT_DATA = "### DATA:\n%s";

	/**
	 * Prefix marking body data that readData loads from a file.
	 */
	private static final String FILE_PREFIX = "file://";


	/**
	 * Base of the http command threads, calling the http client service by reflection.
	 */
	abstract class CThreadCommandHttp extends CCommandThreadDeamon {

		/**
		 * Fully qualified name of the client service class, loaded through CToolReflection rather
		 * than referenced directly.
		 */
		protected static final String CMDE_CLASSNAME = "com.zenvonor.x3.runtime.bundle.httpclient.CServiceHttpClientImpl";

		protected static final String FORMAT_CANNONICAL_NAME = " - CanonicalName =[%s]";
		protected static final String FORMAT_CLASS_SAMPLE = " - ClassSample   =[%s]";
		protected static final String FORMAT_HEADER = " - Header(%d)    :[%s]=[%s]";
		protected static final String FORMAT_METHOD = " - Method        =[%s]";
		protected static final String FORMAT_NB_HEADERS = " - NbHeaders     =[%s]";


		protected static final String LIB_METHOD_RUN = "run";
		private final String pUrl;
		/**
		 * Set only by the post thread after a non-empty reply; null means there is no body to
		 * show.
		 */
		private String pReplyData = null;

		CThreadCommandHttp(CResources aResources, String aUrl) {
			super(aResources);
			pUrl = aUrl;
		}

		/** Execute command on the single thread */
		abstract Object execCommand() throws Exception;

		Method findMethod(Class<?> aClass, String aMethod) throws Exception {

			// A signature built with only the tracer lists no parameter types, so this overload
			// looks up a no-argument method.
			return CToolReflection.findMethod(aClass, aMethod, new CCallSignature(getTracer())); // no parameters
		}

		Method findMethod(Class<?> aClass, String aMethod, CCallSignature aSignature) throws Exception {
			return CToolReflection.findMethod(aClass, aMethod, aSignature);
		}

		Method findMethodDoNewHC(Class<?> aClassServiceStubs) throws Exception {

			CCallSignature wSignature = new CCallSignature(getTracer()); // no parameters
			return findMethod(aClassServiceStubs, "newHttpClient", wSignature);

		}

		/** Recherche une classe */
		Class<?> findServiceHttp() throws Exception {

			return CToolReflection.findClass(CMDE_CLASSNAME);

		}

		public String getReplyData() {
			return pReplyData;
		}

		String getUrl() {
			return pUrl;
		}

		public boolean hasReplyData() {
			return getReplyData() != null;
		}

		@Override
		public void run() {

			CCommandeConsoleHttp.this.logBeginStep(LIB_METHOD_RUN);
			try {

				setResult(execCommand());

			} catch (Exception e) {
				CCommandeConsoleHttp.this.logWrite(e);
			}
			CCommandeConsoleHttp.this.logEndStep();
		}

		public void setReplyData(String aReplyData) {
			pReplyData = aReplyData;
		}

	}

	class CThreadCommandHttpGet extends CThreadCommandHttp {

		CThreadCommandHttpGet(CResources aResources, String aUrl) {
			super(aResources, aUrl);

		}

		/** Execute command on the single thread */
		@Override
		Object execCommand() throws Exception {

			Class<?> wClassServiceHttp = findServiceHttp();
			CCommandeConsoleHttp.this.logWrite(FORMAT_CLASS_SAMPLE, wClassServiceHttp.toString());
			CCommandeConsoleHttp.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceHttp.getCanonicalName());

			Method wMethodDonNewHC = findMethodDoNewHC(wClassServiceHttp);
			CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodDonNewHC.toString());

			// The Class object is passed as the receiver. Method.invoke ignores the receiver only
			// for a static method, so newHttpClient must be static for this call to succeed.
			Object wHttpClient = wMethodDonNewHC.invoke(wClassServiceHttp);
			// toStringDescr is looked up on the runtime class of the returned client, so the
			// client type need not be known at compile time.
			Method wMethodTSD1 = findMethod(wHttpClient.getClass(), "toStringDescr");
			CCommandeConsoleHttp.this.logWrite((String) wMethodTSD1.invoke(wHttpClient));
			CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wHttpClient.toString());

			Method wMethodGet = findMethodGet(wHttpClient.getClass());
			CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodGet.toString());

			Object wHttpResponse = wMethodGet.invoke(wHttpClient, getUrl());
			Method wMethodTSD2 = findMethod(wHttpResponse.getClass(), "toStringDescr");
			CCommandeConsoleHttp.this.logWrite((String) wMethodTSD2.invoke(wHttpResponse));

			// Fixed-size buffers that getHeaders fills; at most 50 headers can be reported.
			String[] wheaderIds = new String[50];
			String[] wheaderValues = new String[50];

			// getHeaders fills the ids and values arrays and returns the number of headers
			CCallSignature wSignatureGH = new CCallSignature(getTracer(), wheaderIds.getClass(), wheaderValues.getClass());
			Method wMethodGH = findMethod(wHttpResponse.getClass(), "getHeaders", wSignatureGH);

			Object wNbHeaders = wMethodGH.invoke(wHttpResponse, wheaderIds, wheaderValues);
			CCommandeConsoleHttp.this.logWrite(FORMAT_NB_HEADERS, wNbHeaders.toString());

			int wMax = wheaderIds.length;
			// Headers are logged in order up to the first null id, which skips the unused slots;
			// with 3 headers, indexes 0 to 2 are printed and the loop stops at 3.
			for (int wI = 0; wI < wMax; wI++) {
				if (wheaderIds[wI] == null) {
					break;
				}
				CCommandeConsoleHttp.this.logWrite(FORMAT_HEADER, wI, wheaderIds[wI], wheaderValues[wI]);

			}

			// The response object itself becomes the thread result that the caller logs.
			return wHttpResponse;
		}

		// get(String aUrl) of the http client
		private Method findMethodGet(Class<?> aClassHttpClient) throws Exception {
			CCallSignature wSignature = new CCallSignature(getTracer(), String.class);

			return findMethod(aClassHttpClient, "get", wSignature);

		}

	}

	class CThreadCommandHttpPost extends CThreadCommandHttp {

		private final String pData;
		private final String pContentType;
		private final String pEncoding;

		CThreadCommandHttpPost(CResources aResources, String aUrl, String aData, String aContentType, String aEncoding) {
			super(aResources, aUrl);

			pData = aData;
			pContentType = aContentType;
			pEncoding = aEncoding;

		}

		/** Execute command on the single thread */
		@Override
		Object execCommand() throws Exception {

			Class<?> wClassServiceHttp = findServiceHttp();
			CCommandeConsoleHttp.this.logWrite(FORMAT_CLASS_SAMPLE, wClassServiceHttp.toString());
			CCommandeConsoleHttp.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceHttp.getCanonicalName());

			Method wMethodDonNewHC = findMethodDoNewHC(wClassServiceHttp);
			CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodDonNewHC.toString());

			Object wHttpClient = wMethodDonNewHC.invoke(wClassServiceHttp);

			//default non chunked
			Method wMethodCOff = findMethod(wHttpClient.getClass(), "setChunkedModeOff");
			wMethodCOff.invoke(wHttpClient);

			Method wMethodIC = findMethod(wHttpClient.getClass(), "isChunkedMode");
			CCommandeConsoleHttp.this.logWrite("isChundkedModeOn=" + String.valueOf(wMethodIC.invoke(wHttpClient)));

			Method wMethodTSD1 = findMethod(wHttpClient.getClass(), "toStringDescr");
			CCommandeConsoleHttp.this.logWrite((String) wMethodTSD1.invoke(wHttpClient));
			CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wHttpClient.toString());

			Method wMethodPost = findMethodPost(wHttpClient.getClass());
			CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodPost.toString());

			// The four arguments match the four String parameters of the signature from
			// findMethodPost: url, data, content type, encoding.
			Object wHttpResponse = wMethodPost.invoke(wHttpClient, getUrl(), getData(), getContentType(), getEncoding());

			Method wMethodTGDATA = findMethod(wHttpResponse.getClass(), "getData");

			byte[] wData = (byte[]) wMethodTGDATA.invoke(wHttpResponse);
			// Reply data is stored only for a non-null, non-empty body; otherwise pReplyData stays
			// null and hasReplyData is false.
			if (wData != null && wData.length > 0) {
				Method wMethodTGCE = findMethod(wHttpResponse.getClass(), "getContentEncoding");
				String wContentEncoding = (String) wMethodTGCE.invoke(wHttpResponse);
				// Decodes with the charset the response reports; a reply that names none is read as
				// ISO-8859-1, the default the response's own getText uses.
				setReplyData(new String(wData, wContentEncoding != null ? wContentEncoding : "ISO-8859-1"));
			}

			return wHttpResponse;
		}

		// post(String aUrl, String aData, String aContentType, String aEncoding) of the http client
		private Method findMethodPost(Class<?> aClassHttpClient) throws Exception {
			CCallSignature wSignature = new CCallSignature(getTracer(), String.class, String.class, String.class, String.class);

			return findMethod(aClassHttpClient, "post", wSignature);

		}

		/**
		 * @return la valeur de contentType
		 */
		private String getContentType() {
			return pContentType;
		}

		/**
		 * @return la valeur de data
		 */
		private String getData() {
			return pData;
		}

		/**
		 * @return la valeur de encoding
		 */
		private String getEncoding() {
			return pEncoding;
		}

	}

	CCommandeConsoleHttp(CResources aResources) {
		super(aResources);
	}

	/**
	 * httpget
	 */
	public void _httpget(CommandInterpreter aInterpreter) {
		// Records the interpreter before building the argument list and logging, then passes the
		// arguments, possibly none, to doHttpGet.
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);
		LogWriteCommand(LIB_METHOD_GET);

		logWrite(cmdeArgs2String(wArgs));
		doHttpGet(wArgs);

	}

	/**
	 * httppost
	 */
	public void _httppost(CommandInterpreter aInterpreter) {
		// Same order as httpget: interpreter, arguments, command log, then doHttpPost.
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);
		LogWriteCommand(LIB_METHOD_POST);

		logWrite(cmdeArgs2String(wArgs));
		doHttpPost(wArgs);

	}

	/**
	 * get sur une url
	 */
	private void doHttpGet(ArrayList<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep("doHttpGet");

		try {
			// Host and port come from the service configuration and are used only for the default
			// URL when no argument is given.
			String wHost = getServiceConfig().getProperty("all.host.localhost");

			String wPort = getServiceConfig().getProperty("runtime.service.httpport");

			String wUrl = "http://" + wHost + ":" + wPort + "/doc";
			String wFirstArg = "";
			if (aArgs.size() > 0) {
				wFirstArg = aArgs.get(0);
			}

			// With ?, only the three targets are listed and nothing is sent. 1 or 2 select the
			// fixed URLs, and any other non-empty first argument is used as the URL itself. With
			// no argument, the configured /doc URL is kept. For example, an argument of 3 is no
			// shortcut and is sent as the URL string 3.
			if ("?".equals(wFirstArg)) {
				logWrite("- si pas d'argument : url=[%s]", wUrl);
				logWrite("- si argument=[%d] url=[%s]", 1, URL_1);
				logWrite("- si argument=[%d] url=[%s]", 2, URL_2);
			} else {

				if ("1".equals(wFirstArg)) {
					wUrl = URL_1;
				} else {
					if ("2".equals(wFirstArg)) {
						wUrl = URL_2;
					} else {
						if (wFirstArg.length() > 0) {
							wUrl = wFirstArg;
						}
					}
				}

				logWrite("Url=[%s]", wUrl);

				CThreadCommandHttpGet wTC = new CThreadCommandHttpGet(getResources(), wUrl);
				Object wResult = wTC.execCmde();
				logWriteResult(wResult);
				logWriteReport(wTC.getReport());
			}

		} catch (Exception e) {
			logWrite(e);
		}
		logEndStep(wTimer);
	}

	/**
	 * post sur une url
	 */
	private void doHttpPost(ArrayList<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep("doHttpPost");

		try {
			String wHost = getServiceConfig().getProperty("all.host.localhost");

			String wPort = getServiceConfig().getProperty("runtime.service.httpport");

			// wUrl stays null unless an argument or the no-argument default sets it, and the post
			// is skipped while it is null.
			String wUrl = null;
			String wEncoding = "utf-8";

			// Arguments are scanned in order, and later ones override earlier ones. URL= gives the
			// address verbatim, a leading digit picks a POSTURLS template, and ENC= replaces the
			// utf-8 default. A ? prints the template list and stops the scan, so a URL set by an
			// earlier argument is kept and still posted.
			if (aArgs.size() != 0) {
				for (String wArg : aArgs) {
					if ("?".equals(wArg)) {
						doHttpPostHelp(wHost, wPort);
						break;
					}

					if (wArg != null && wArg.startsWith("URL=")) {
						wUrl = wArg.substring("URL=".length());
						continue;
					}

					// Only the first character is parsed, so 07 selects index 0; a digit past the
					// end of POSTURLS throws, and the outer catch logs the exception.
					if (wArg != null && Character.isDigit(wArg.charAt(0))) {
						int wIdx = Integer.parseInt(wArg.substring(0, 1));
						wUrl = String.format(POSTURLS[wIdx], wHost, wPort);
						continue;
					}

					if (wArg != null && wArg.startsWith("ENC=")) {
						wEncoding = wArg.substring("ENC=".length());
						continue;
					}

				}
			} else {
				wUrl = String.format(POSTURL1, wHost, wPort);
			}

			if (wUrl != null) {
				// The body is a fixed XML sample whose declared encoding is the same value passed
				// to post as the encoding.
				String wData = "<?xml version=\"1.0\"";
				wData += String.format(" encoding=\"%s\"", wEncoding);
				wData += " ?><data>Sample text.</data>";

				if (wData.startsWith(FILE_PREFIX)) {
					wData = readData(wData.substring(FILE_PREFIX.length()));
				}

				String wContentType = "text/xml";

				// A third argument, whatever its form, replaces the text/xml default as the
				// content type, even though the loop above also scans it.
				if (aArgs.size() > 2) {
					wContentType = aArgs.get(2);
				}

				logWrite("Url=[%s]", wUrl);
				logWrite("ContentType=[%s]", wContentType);
				logWrite("Data=[%s]", wData);
				logWrite("Encoding=[%s]", wEncoding);

				CThreadCommandHttpPost wTC = new CThreadCommandHttpPost(getResources(), wUrl, wData, wContentType, wEncoding);
				Object wResult = wTC.execCmde();
				logWriteResult(wResult);
				// hasReplyData is true only when the post thread decoded a non-empty body.
				if (wTC.hasReplyData()) {
					logWrite(FORMAT_DATA, wTC.getReplyData());
				}
				logWriteReport(wTC.getReport());
			}

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);
	}

	/**
	 * Each template is used as a format string with host and port as its arguments, so each listed
	 * entry shows its index followed by the real host and port.
	 */
	private void doHttpPostHelp(String wHost, String wPort) {
		logWrite("");

		int wI = 0;
		for (String wPostUrl : POSTURLS) {
			logWrite(wI + " : " + wPostUrl, wHost, wPort);

			wI++;
		}

	}

	@Override
	public String getHelp() {

		StringBuilder wSB = new StringBuilder();
		// Help gives a title with the class's simple name, then one entry per command, separated
		// by new lines.
		addTitleHelpInSB(wSB, getClass().getSimpleName());

		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_GET);
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_POST);

		return wSB.toString();

	}

	/**
	 * Resolves aPath by trying it as given, then relative to the install data directory, then
	 * relative to that directory's qualifier/data subdirectory. The first existing file is read in
	 * full; if none exists, an exception naming the path is thrown.
	 */
	private String readData(String aPath) throws Exception {

		CXFileUtf8 wFileUtf8 = new CXFileUtf8(aPath);
		if (wFileUtf8.exists() == false) {
			CXFileDir wDir = getServiceConfig().getInstallDataDir();
			wFileUtf8 = new CXFileUtf8(wDir, aPath);
			if (wFileUtf8.exists() == false) {

				wDir = new CXFileDir(wDir, "qualifier/data");
				wFileUtf8 = new CXFileUtf8(wDir, aPath);
				if (wFileUtf8.exists() == false) {
					throw new Exception(String.format("Unable to find the file [%s]", aPath));
				}

			}
		}

		return wFileUtf8.readAll();

	}

}
