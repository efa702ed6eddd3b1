/*
 * Creates Axis2 client stubs by reflection from a stub name and an optional endpoint URL, then
 * configures them for HTTP. The constructor registers the new instance in a static field, and the
 * static newStub entry point passes every call to that instance's doNewStub. doNewStub checks the
 * parameters, maps the stub name to a class under "net.stub", and takes any "user:pass@" or
 * "domain,user:pass@" credentials out of the endpoint. It then builds the stub through its no-arg
 * or single-endpoint constructor, applies the timeout, transport, proxy and chunking options, and
 * adds the authenticator last. Each step is reported by trace helpers to the debug tracer, the
 * open report, or both.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.axis2.Constants;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.Stub;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties.Authenticator;
import org.apache.axis2.transport.http.HttpTransportProperties.ProxyProperties;

public class CToolFactoryStubs extends com.zenvonor.x3.runtime.bundle.factory.CToolFactoryStubs implements IFactoryClass {
	/**
	 * Install-parameter key whose long value doStubOptions passes to setTimeOutInMilliSeconds, so
	 * it is read as milliseconds.
	 */
	static final String STUB_TIMEOUT = "runtime.bundle_deamon.stub.timeout";
	private static final String STUB_ROOT_PACKAGES = "net.stub";
	private static final String LIB_STUB_INSTANCE = "StubInstance";
	private static final String LIB_METHOD_NS = "newStub";
	private static final String LIB_METHOD_SSO = "setStubOptions";
	private static final String LIB_METHOD_SSA = "setStubAuthenticate";
	private static final String COMMA = ",";
	private static final String ARROBASE = "@";
	private static final String SEMICOLUMN = ":";

	private static final String DOUBLE_SLASHES = "://";
	private static final String MESS_NO_CLASS_NAME = "error.stubs.no.class.name";
	private static final String MESS_NO_CLASS_NAME_STRING = "error.stubs.class.name.no.string";
	private static final String MESS_CLASS_NAME_EMPTY = "error.stubs.class.name.empty";
	private static final String MESS_NO_ENDPOINT_STRING = "error.stubs.endpoint.no.string";
	private static final String MESS_ENDPOINT_EMPTY = "error.stubs.endpoint.empty";
	private static final String MESS_CANT_EXTRACT_CLASSNAME = "error.cant.extract.class.name";

	// -------  Attributs ----------------------------------------
	private static CToolFactoryStubs sToolStubs;

	private final CInstallParams pInstallParams;
	private final CProxyInfos pProxyInfos;

	private static void initStubs(CToolFactoryStubs aToolStubs) {
		sToolStubs = aToolStubs;
	}

	/**
	 * Point d'accès unique de cette classe.
	 */
	public static Object newStub(Object... aParamsValues) throws Exception {
		return sToolStubs.doNewStub(aParamsValues);
	}

	CToolFactoryStubs(CInstallParams aInstallParams, CProxyInfos aProxyInfos) throws Exception {
		pInstallParams = aInstallParams;
		pProxyInfos = aProxyInfos;
		// Registering in the constructor makes this instance the target of later static newStub
		// calls.
		initStubs(this);
	}

	public void destroy() throws Exception {
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		addOneDescrInSB(aSB, " ProxyDefined=[%b] isProxyNtlm=[%b]", new Object[] { pProxyInfos.hasProxyDefined(), pProxyInfos.isProxyNtlmOn() });
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		addOneDescrInTB(aTB, " ProxyDefined=[%b] isProxyNtlm=[%b]", new Object[] { pProxyInfos.hasProxyDefined(), pProxyInfos.isProxyNtlmOn() });
		return aTB;
	}

	private Authenticator buildAuthenticator(String wEndPoint) {
		Authenticator wAuthenticator = null;
		if (wEndPoint != null) {
			int wPosArrobass = wEndPoint.indexOf(ARROBASE);
			if (wPosArrobass > -1) {
				int wPosDoubleSlash = wEndPoint.indexOf(DOUBLE_SLASHES);
				String wAuthenticateInfos = wEndPoint.substring(wPosDoubleSlash+DOUBLE_SLASHES.length(), wPosArrobass);
				int wPosSemiColumn = wAuthenticateInfos.indexOf(SEMICOLUMN);
				// A comma counts as the domain separator only if it comes before the colon, so a
				// comma inside the password is kept as part of the password. This parse needs a
				// colon between the user and the password.
				int wPosComma = (wAuthenticateInfos.indexOf(COMMA) < wPosSemiColumn) ? wAuthenticateInfos.indexOf(COMMA) : -1;
				String wUser = (wPosComma > -1) ? wAuthenticateInfos.substring(wPosComma+COMMA.length(), wPosSemiColumn) : wAuthenticateInfos.substring(0, wPosSemiColumn);
				String wPass = wAuthenticateInfos.substring(wPosSemiColumn+SEMICOLUMN.length());
				String wNTDomain = (wPosComma > -1) ? wAuthenticateInfos.substring(0, wPosComma) : null;
				boolean wIsNtlmOn = wNTDomain != null;

				wAuthenticator = new Authenticator();

				List<String> wAuthSchemesList = new ArrayList<String>();
				if (wIsNtlmOn) {
					wAuthSchemesList.add(Authenticator.NTLM);
				}
				wAuthSchemesList.add(Authenticator.DIGEST);
				wAuthSchemesList.add(Authenticator.BASIC);
				wAuthenticator.setAuthSchemes(wAuthSchemesList);
				wAuthenticator.setUsername(wUser);
				wAuthenticator.setPassword(wPass);
				if (wIsNtlmOn) {
					wAuthenticator.setDomain(wNTDomain);
				}
			}
		}
		return wAuthenticator;
	}

	/**
	 * The array length decides which constructor is chosen: it is empty when there is no endpoint,
	 * so the no-arg constructor is used, and it holds one element, the endpoint, otherwise.
	 */
	private Object[] buildRealParamsValues(String aEndPoint) {
		int wLen = ((aEndPoint != null) && (aEndPoint.length() != 0)) ? 1 : 0;
		Object[] wRealParamsValues = new Object[wLen];
		if (wLen == 1) {
			wRealParamsValues[0] = aEndPoint;
		}
		return wRealParamsValues;
	}

	/**
	 * A name that already starts with "net.stub" is used unchanged. Otherwise the name is split at
	 * its first dot: "Billing.InvoiceStub" becomes "net.stub.billing.InvoiceStub", and the
	 * undotted "Billing" becomes "net.stub.billing.BillingStub".
	 */
	private String buildStubClassName(String aStubName) throws Exception {
		if (aStubName.indexOf(STUB_ROOT_PACKAGES) == 0) {
			return aStubName;
		}
		int wPosDot = aStubName.indexOf('.');
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(STUB_ROOT_PACKAGES);
		wSB.append('.');
		wSB.append(extractPackageName(aStubName, wPosDot));
		wSB.append('.');
		wSB.append(extractClassName(aStubName, wPosDot));
		return wSB.toString();
	}

	protected Object doNewStub(Object... aParamsValues) throws Exception {
		// The Object[] argument picks the varargs overload, which traces the incoming parameters.
		// The other overloads trace the built stub and the failure.
		traceNewStub(aParamsValues);
		try {
			String wStubName = getStubNameInParams(aParamsValues);
			String wClassName = buildStubClassName(wStubName);
			String wEndPoint = getEndPointInParams(aParamsValues);
			// This must run on the endpoint that still carries the credentials, before
			// removeAuthenticateInfos strips them.
			Authenticator wAuthenticator = buildAuthenticator(wEndPoint);
			boolean wHasAuthenticateInfos = wAuthenticator != null;
			traceHasAuthenticateInfos(wHasAuthenticateInfos);
			if (wHasAuthenticateInfos) {
				wEndPoint = removeAuthenticateInfos(wEndPoint);
			}

			// The stub constructor is matched against the endpoint without credentials, so the
			// credentials only reach the stub through the authenticator.
			Object[] wRealParamsValues = buildRealParamsValues(wEndPoint);

			CCallSignature wSignature = new CCallSignature(getTracer(), wRealParamsValues);
			Class<?> wClass = CToolReflection.findClass(wClassName);
			Constructor<?> wConstructor = CToolReflection.findConstructor(wClass, wSignature);
			Object wNewStub = CToolReflection.newInstance(wConstructor, wSignature, wRealParamsValues);
			// Options are applied before authentication. Both write into the same Options object
			// of the stub's service client.
			setStubOptions(wNewStub);
			if (wHasAuthenticateInfos) {
				setStubAuthenticate(wNewStub, wAuthenticator);
			}
			traceNewStub(wNewStub);
			return wNewStub;
		} catch (Exception e) {
			traceNewStub(e);
			throw e;
		}
	}

	/**
	 * Without a dot, the class name is the whole stub name plus "Stub". A dot in the last position
	 * leaves nothing after it, so a BAD_STUB_ID error is raised. Only the first dot is used, so
	 * "a.b.C" gives the class "b.C".
	 */
	private String extractClassName(String aStubName, int aPosDot) throws Exception {
		// Si pas de point le nom de la classe est le nom du stub + le suffixe "Stub".
		if (aPosDot == -1) {
			return aStubName + "Stub";
		}
		if (aPosDot >= aStubName.length() - 1) {
			String wMess = getResources().formatMessage(MESS_CANT_EXTRACT_CLASSNAME, new Object[] { aStubName, aStubName.length(), aPosDot });
			throw new CDeamonException(CDeamonException.BAD_STUB_ID, wMess);
		}
		return aStubName.substring(aPosDot+1);
	}

	/**
	 * The package part is lowercased. Without a dot, the text from the last "stub" onward is
	 * dropped, so "PayStub" gives "pay" and "Orders" stays "orders".
	 */
	private String extractPackageName(String aStubName, int aPosDot) throws Exception {
		aStubName = aStubName.toLowerCase();
		if (aPosDot > -1) {
			return aStubName.substring(0, aPosDot);
		}
		// Si le nom du stub contient 'stub' on enleve ce suffixe
		int wPsSuffixe = aStubName.lastIndexOf("stub");
		String wPackageName = aStubName;
		if (wPsSuffixe > -1) {
			wPackageName = aStubName.substring(0, wPsSuffixe);
		}
		return wPackageName;
	}

	/**
	 * With fewer than two parameters there is no endpoint and null is returned. A non-String or
	 * empty endpoint raises PARAMETERS_ERROR.
	 */
	private String getEndPointInParams(Object... aParamsValues) throws Exception {
		if (aParamsValues.length < 2) {
			return null;
		}
		if (!(aParamsValues[1] instanceof String)) {
			String wMess = getResources().getMessage(MESS_NO_ENDPOINT_STRING, new Object[] { aParamsValues[1].getClass().getName() });
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess);
		}
		String wEndPoint = (String) aParamsValues[1];
		if (wEndPoint.length() == 0) {
			String wMess = getResources().getMessage(MESS_ENDPOINT_EMPTY);
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess);
		}
		return wEndPoint;
	}

	private CInstallParams getInstallParams() {
		return pInstallParams;
	}

	CProxyInfos getProxyInfos() {
		return pProxyInfos;
	}

	/**
	 * Parameter 0 is required and must be a non-empty String. A missing, non-String or empty value
	 * raises PARAMETERS_ERROR with a resource message.
	 */
	private String getStubNameInParams(Object... aParamsValues) throws Exception {
		if (aParamsValues.length < 1) {
			String wMess = getResources().getMessage(MESS_NO_CLASS_NAME);
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess);
		}
		if (!(aParamsValues[0] instanceof String)) {
			String wMess = getResources().getMessage(MESS_NO_CLASS_NAME_STRING, new Object[] { aParamsValues[0].getClass().getName() });
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess);
		}
		String wStubName = (String) aParamsValues[0];
		if (wStubName.length() == 0) {
			String wMess = getResources().getMessage(MESS_CLASS_NAME_EMPTY);
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess);
		}
		return wStubName;
	}

	private long getTimeOut() {
		return getInstallParams().getLongProperty(STUB_TIMEOUT);
	}

	boolean hasProxyInfos() {
		return getProxyInfos() != null;
	}

	private String removeAuthenticateInfos(String wEndPoint) {
		if (wEndPoint != null) {
			int wPosArrobass = wEndPoint.indexOf(ARROBASE);
			if (wPosArrobass > -1) {
				int wPosDoubleSlash = wEndPoint.indexOf(DOUBLE_SLASHES);
				StringBuilder wSB = new StringBuilder();
				wSB.append(wEndPoint.substring(0, wPosDoubleSlash+DOUBLE_SLASHES.length()));
				wSB.append(wEndPoint.substring(wPosArrobass+ARROBASE.length()));
				wEndPoint = wSB.toString();
			}
		}
		return wEndPoint;
	}

	/**
	 * The cast means the built object must be an Axis2 Stub. The authenticator is stored under
	 * HTTPConstants.AUTHENTICATE in the service client's options.
	 */
	void setStubAuthenticate(Object aStub, Authenticator aAuthenticator) throws Exception {
		Stub wStub = (Stub) aStub;
		traceSetStubAuthenticate(aAuthenticator);
		Options wOptions = wStub._getServiceClient().getOptions();
		wOptions.setProperty(HTTPConstants.AUTHENTICATE, aAuthenticator);
	}

	private void setStubOptionChunked(Options aOptions, boolean aCkunked) {
		// The value is stored as the string "true" or "false", not as a Boolean.
		aOptions.setProperty("__CHUNKED__", aCkunked ? "true" : "false");
	}

	private void setStubOptionNoChunked(Options aOptions) {
		setStubOptionChunked(aOptions, false);
	}

	/**
	 * The stub is traced before the options are changed and the resulting options are traced
	 * after. Later steps write into the same Options that the timeout step set.
	 */
	private void setStubOptions(Object aStub) throws Exception {
		Stub wStub = (Stub) aStub;
		traceSetStubOptions(wStub);
		Options wOptions = wStub._getServiceClient().getOptions();
		wOptions.setTimeOutInMilliSeconds(getTimeOut());
		setStubOptionsTransport(wOptions);
		setStubProxy(wOptions);
		setStubOptionNoChunked(wOptions);
		traceSetStubOptions(wOptions);
	}

	private void setStubOptionsTransport(Options aOptions) {
		aOptions.setTransportInProtocol(Constants.TRANSPORT_HTTP);
		// Socket and connection timeouts are 3 * 60 * 1000 = 180000 ms, which is three minutes.
		// They are set separately from the timeout in the STUB_TIMEOUT install parameter.
		aOptions.setProperty(HTTPConstants.SO_TIMEOUT, new Integer(3 * 60 * 1000));
		aOptions.setProperty(HTTPConstants.CONNECTION_TIMEOUT, new Integer(3 * 60 * 1000));
		aOptions.setProperty(HTTPConstants.HTTP_PROTOCOL_VERSION, HTTPConstants.HEADER_PROTOCOL_11);
	}

	/**
	 * The proxy is set only when proxy information exists and defines a proxy. Login and password
	 * are added only when proxy authorization is on, and the NTLM domain is added only inside that
	 * case.
	 */
	private void setStubProxy(Options wOptions) throws Exception {
		if (hasProxyInfos()) {
			if (pProxyInfos.hasProxyDefined()) {
				ProxyProperties wProxyProps = new ProxyProperties();
				wProxyProps.setProxyName(pProxyInfos.getProxyHost());
				wProxyProps.setProxyPort(pProxyInfos.getIntProxyPort());
				if (pProxyInfos.hasProxyAuthorization()) {
					if (pProxyInfos.isProxyNtlmOn()) {
						wProxyProps.setDomain(pProxyInfos.getProxyNtlmDomain());
					}
					wProxyProps.setUserName(pProxyInfos.getProxLogin());
					wProxyProps.setPassWord(pProxyInfos.getProxyPassword());
				}
				wOptions.setProperty(org.apache.axis2.transport.http.HTTPConstants.PROXY, wProxyProps);
			}
		}
	}

	private void traceNewStub(Exception e) throws Exception {
		traceCallMethod(CToolFactoryStubs.class, LIB_METHOD_NS, e);
	}

	private void traceNewStub(Object aNewStub) throws Exception {

		// This and the following trace helpers share one pattern. They do nothing unless debug
		// tracing is on or a report is open. Otherwise they pop a buffer, fill it, trace it at
		// level 9 or add it to the report, and push the buffer back.
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();

			wTB.appendMethodName(LIB_METHOD_NS);
			wTB.appendDescr(LIB_STUB_INSTANCE, new String[] { aNewStub.toString() });

			if (wTraceDebugOn) {
				wTracer.trace(CToolFactoryStubs.class, 9, wTB);
			}

			if (wReportOpened) {
				getReport().addTrace(CToolFactoryStubs.class, wTB.toString());
			}

			wTracer.pushTraceBuffer(wTB);
		}

	}

	private void traceNewStub(Object... aParamsValues) throws Exception {
		traceCallMethod(CToolFactoryStubs.class, LIB_METHOD_NS, aParamsValues);
	}

	private void traceHasAuthenticateInfos(boolean aHasAuthenticateInfos) throws Exception {

		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();

			wTB.appendMethodName(LIB_METHOD_NS);
			wTB.appendDescr("HasAuthenticateInfos", aHasAuthenticateInfos);

			if (wTraceDebugOn) {
				wTracer.trace(CToolFactoryStubs.class, 9, wTB);
			}

			if (wReportOpened) {
				getReport().addTrace(CToolFactoryStubs.class, wTB.toString());
			}

			wTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceSetStubAuthenticate(Authenticator aAuthenticator) throws Exception {

		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();

			wTB.appendMethodName(LIB_METHOD_SSA);
			if (aAuthenticator != null) {
				wTB.appendDescr("Username", new String[] { aAuthenticator.getUsername() });
				wTB.appendDescr("Domain", new String[] { aAuthenticator.getDomain() });
				wTB.appendDescr("Realm", new String[] { aAuthenticator.getRealm() });
				wTB.appendDescr("Host", new String[] { aAuthenticator.getHost() });
				// Lists the schemes in the order buildAuthenticator added them, so NTLM appears
				// first only when a domain was parsed.
				Iterator<String> wSchemes = aAuthenticator.getAuthSchemes().iterator();
				while (wSchemes.hasNext()) {
					wTB.appendDescr("Scheme", new String[] { wSchemes.next() });
				}
			}

			if (wTraceDebugOn) {
				wTracer.trace(CToolFactoryStubs.class, 9, wTB);
			}

			if (wReportOpened) {
				getReport().addTrace(CToolFactoryStubs.class, wTB.toString());
			}

			wTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceSetStubOptions(Options aOptions) throws Exception {

		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();

			wTB.appendMethodName(LIB_METHOD_SSO);
			if (aOptions != null) {
				// Each entry is written using the toString of its key and value, so every key and
				// value in the options must be non-null.
				Iterator<?> wOptions = aOptions.getProperties().entrySet().iterator();
				while (wOptions.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<Object, Object> wEntry = (Map.Entry<Object, Object> ) wOptions.next();
					wTB.appendDescr(wEntry.getKey().toString(), new String[] { wEntry.getValue().toString() });
				}
			}

			if (wTraceDebugOn) {
				wTracer.trace(CToolFactoryStubs.class, 9, wTB);
			}

			if (wReportOpened) {
				getReport().addTrace(CToolFactoryStubs.class, wTB.toString());
			}

			wTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceSetStubOptions(Stub aStub) throws Exception {

		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();

			wTB.appendMethodName(LIB_METHOD_SSO);
			if (aStub != null) {
				wTB.appendDescr(LIB_STUB_INSTANCE, new String[] { aStub.toString() });
			}

			// The proxy description is appended only when proxy information exists, the same guard
			// that setStubProxy uses.
			if (hasProxyInfos()) {
				pProxyInfos.addDescrInTB(wTB);
			}

			if (wTraceDebugOn) {
				wTracer.trace(CToolFactoryStubs.class, 9, wTB);
			}

			if (wReportOpened) {
				getReport().addTrace(CToolFactoryStubs.class, wTB.toString());
			}

			wTracer.pushTraceBuffer(wTB);
		}
	}
}
