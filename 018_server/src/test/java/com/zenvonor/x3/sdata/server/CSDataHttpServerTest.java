package com.zenvonor.x3.sdata.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.sdata.CActivatorCommSdata;
import com.zenvonor.x3.comm.x3.CActivatorCommX3;
import com.zenvonor.x3.main.servlet.CSDataAdminSvc;
import com.zenvonor.x3.http.core.Activator;
import com.zenvonor.x3.resource.manager.CActivatorResourceManager;
import com.zenvonor.x3.runtime.bundle.httpclient.CActivatorHttpClient;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.sdata.contract.CActivatorSDataContract;
import com.zenvonor.x3.sdata.synchro.CActivatorSDataSynchro;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.sdata.server.provider.CUrlParser;
import com.zenvonor.x3.sdata.server.request.CRequest;
import com.zenvonor.x3.sdata.server.request.CSDataProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceContractSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomFeed;
import com.zenvonor.x3.shared.sdata.syndication.registry.CSDataContract;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigest;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigestEntry;
import com.ixvodex.util.CXDomUtils;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.ixvodex.tracecli.CTracerNull;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;


import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import standin.x3engine.CX3EngineStandIn;

/**
 * The SData HTTP server as the runtime starts it (woven): the main bundle's services (config,
 * console, trace), the CommX3 and resource manager bundles, the SData comm, synchro and contract
 * bundles, 011's HTTP bridge and the SData server activator, in an Equinox framework; the server
 * listens on the install parameter runtime.bundle_sdata.http.port and answers /sdata/*. The X3
 * world is one solution SOL with the folder SEED, served by the pool SOL on the stand-in X3
 * engine, whose folder SEED holds the contract ORDERS.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CSDataHttpServerTest {

	@TempDir
	static Path sDir;

	static Framework sFramework;
	static Activator sBridge;
	static int sPort;
	static CX3EngineStandIn sEngine;

	/** the raw URL X3 keeps for the current endpoint (see CSimpleStore.getEndPointList) */
	static final String CURRENT_ENDPOINT = "http://current/sdata/";
	static final String ORDERS_NS = "http://standin/sdata/orders";

	private static void write(Path aFile, String aText) throws Exception {
		Files.createDirectories(aFile.getParent());
		Files.writeString(aFile, aText);
	}

	@BeforeAll
	static void startRuntime() throws Exception {
		try (ServerSocket wSocket = new ServerSocket(0)) {
			sPort = wSocket.getLocalPort();
		}
		// the shipped install parameters, the SData port pointing at a free port of this machine
		File wShipped = new File(System.getProperty("user.dir"), "../runtime/install/TOOLS/TOOLS/ADXADMIN/CONFIG/config.ini");
		Path wConfig = sDir.resolve("TOOLS/ADXADMIN/CONFIG/config.ini");
		Files.createDirectories(wConfig.getParent());
		StringBuilder wParams = new StringBuilder();
		for (String wLine : Files.readAllLines(wShipped.toPath())) {
			if (!wLine.startsWith("runtime.bundle_sdata.http.port=")) {
				wParams.append(wLine).append('\n');
			}
		}
		wParams.append("runtime.bundle_sdata.http.port=").append(sPort).append('\n');
		wParams.append("runtime.bundle_sdata.default.endpoint=").append(CURRENT_ENDPOINT).append('\n');
		// the time zone of the synchronisation stamps (GMT: what TimeZone gives for an unknown id)
		wParams.append("runtime.bundle_sdata.default.timezone=GMT\n");
		Files.writeString(wConfig, wParams);
		Files.createDirectories(sDir.resolve("TOOLS/originals/extends"));
		Files.createDirectories(sDir.resolve("DATA"));

		// the stand-in engine on a copy of its shipped root (folder SEED: contract ORDERS, records O1,
		// O2), publication server of the shipped X3 world on a free port
		Path wRoot = new File(System.getProperty("user.dir"), "../stubs/x3engine/root").toPath();
		try (Stream<Path> wFiles = Files.walk(wRoot)) {
			for (Path wFile : (Iterable<Path>) wFiles.filter(Files::isRegularFile)::iterator) {
				write(sDir.resolve("x3root").resolve(wRoot.relativize(wFile).toString()), Files.readString(wFile));
			}
		}
		sEngine = new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0");
		int wPubPort = sEngine.startHttp(0, "/x3pub");
		Thread wThread = new Thread(sEngine);
		wThread.setDaemon(true);
		wThread.start();
		String wWorld = Files.readString(new File(System.getProperty("user.dir"), "../runtime/install/TOOLS/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml").toPath());
		write(sDir.resolve("TOOLS/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml"), wWorld.replace("portnum=\"1802\"", "portnum=\"" + wPubPort + "\""));
		write(sDir.resolve("DATA/pools/SOL.xml"), "<pool id=\"SOL\"><entries id=\"X3A\"><host>127.0.0.1</host><port>"
				+ sEngine.getPort() + "</port><solution>SOL</solution><folder>SEED</folder><userid>ADMIN</userid>"
				+ "<password>pw</password><language>ENG</language><nbentries>1</nbentries><replytimeout>5000</replytimeout>"
				+ "<waittimeout>2000</waittimeout></entries></pool>");
		System.setProperty("all.host.installdatapath", sDir.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", sDir.resolve("TOOLS").toString());

		Map<String, String> wFwConfig = new HashMap<String, String>();
		wFwConfig.put(Constants.FRAMEWORK_STORAGE, sDir.resolve("osgi").toString());
		wFwConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		sFramework = new EquinoxFactory().newFramework(wFwConfig);
		sFramework.start();
		BundleContext wContext = sFramework.getBundleContext();
		new CActivatorMain().start(wContext);
		new CActivatorHttpClient().start(wContext);
		new CActivatorCommX3().start(wContext);
		new CActivatorResourceManager().start(wContext);
		IServiceCommX3 wCommX3 = wContext.getService(wContext.getServiceReference(IServiceCommX3.class));
		wCommX3.createNewPool("SOL");
		wCommX3.startPool("SOL", "X3A");
		// the folders of the contracts are those of the started pool entries
		for (int i = 0; i < 100 && wCommX3.getPoolEntriesState("SOL", "X3A") != EPoolEntriesState.STARTED; i++) {
			Thread.sleep(100);
		}
		new CActivatorCommSdata().start(wContext);
		sBridge = new Activator();
		sBridge.start(wContext);
		new CActivatorSDataSynchro().start(wContext);
		new CActivatorSDataContract().start(wContext);
		new CActivatorSDataServer().start(wContext);
		assertNotNull(wContext.getServiceReference(IServiceServerSData.class.getName()), "SData server service not registered");
	}

	@AfterAll
	static void stopRuntime() throws Exception {
		if (sBridge != null) {
			sBridge.stop(sFramework.getBundleContext());
		}
		if (sFramework != null) {
			sFramework.stop();
			sFramework.waitForStop(10000);
		}
		if (sEngine != null) {
			sEngine.close();
		}
	}

	private static HttpURLConnection get(String aPath, boolean aAuthorization) throws Exception {
		HttpURLConnection wConn = (HttpURLConnection) new URL("http://localhost:" + sPort + aPath).openConnection();
		wConn.setConnectTimeout(10000);
		wConn.setReadTimeout(30000);
		// the language of the X3 session: the folder's language matching the request's
		wConn.setRequestProperty("Accept-Language", "en");
		if (aAuthorization) {
			wConn.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
		}
		return wConn;
	}

	private static String body(HttpURLConnection aConn) throws Exception {
		InputStream wIn = aConn.getResponseCode() >= 400 ? aConn.getErrorStream() : aConn.getInputStream();
		return wIn == null ? "" : new String(wIn.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void malformedUrlGetsAnSDataDiagnosis() throws Exception {
		// a resource key opened with (' and never closed
		HttpURLConnection wConn = get("/sdata/x3/erp/SEED/SOH('SO0001", true);
		assertEquals(500, wConn.getResponseCode());
		String wBody = body(wConn);
		assertTrue(wBody.contains("sdata:diagnoses"), wBody);
		assertTrue(wBody.contains("<sdata:sdataCode>BadUrlSyntax</sdata:sdataCode>"), wBody);
		assertTrue(wBody.contains("<sdata:applicationCode>CANTGET</sdata:applicationCode>"), wBody);
	}

	@Test
	void requestWithoutAuthorizationIsAskedToAuthenticate() throws Exception {
		HttpURLConnection wConn = get("/sdata/$system/registry/endpoints", false);
		assertEquals(401, wConn.getResponseCode());
		assertEquals("Basic realm=\"X3\"", wConn.getHeaderField("WWW-Authenticate"));
	}

	/**
	 * A contract GET of a resource runs the CRUD sub-program of its treatment (STDORD:CRUDT) on the
	 * stand-in engine, which reads the record O1 of the folder; the Atom entry holds its values.
	 */
	@Test
	void contractGetRunsTheCrudSubProgramOnTheEngine() throws Exception {
		// include=$sheet: the simple properties of the payload are written when the include asks
		// for them (CSDataPayload.isIncludeProperty)
		HttpURLConnection wConn = get("/sdata/SOL/ORDERS/SEED/orders('O1')?include=$sheet", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);

		Element wEntry = CDomFacilities.getDocument(wBody, true).getDocumentElement();
		assertEquals("entry", wEntry.getLocalName(), wBody);
		NodeList wOrders = wEntry.getElementsByTagNameNS(ORDERS_NS, "order");
		assertEquals(1, wOrders.getLength(), wBody);
		Element wOrder = (Element) wOrders.item(0);
		assertEquals("O1", wOrder.getElementsByTagNameNS(ORDERS_NS, "code").item(0).getTextContent(), wBody);
		assertEquals("12.5", wOrder.getElementsByTagNameNS(ORDERS_NS, "amount").item(0).getTextContent(), wBody);
		// the key is the RESKEY X3 returns: the payload's key and URL, the entry's id and self link
		String wSData = "http://schemas.zenvonor.com/sdata/2008/1";
		assertEquals("O1", wOrder.getAttributeNS(wSData, "key"), wBody);
		assertEquals("/sdata/SOL/ORDERS/SEED/orders('O1')", wOrder.getAttributeNS(wSData, "url"), wBody);
		assertTrue(wEntry.getElementsByTagNameNS("*", "id").item(0).getTextContent().endsWith("('O1')"), wBody);
		assertEquals("/sdata/SOL/ORDERS/SEED/orders('O1')", ((Element) wEntry.getElementsByTagNameNS("*", "link").item(0)).getAttribute("href"), wBody);
	}

	/** A feed of the collection: the query sub-program of the engine pages its records. */
	@Test
	void feedListsTheRecordsOfTheFolder() throws Exception {
		HttpURLConnection wConn = get("/sdata/SOL/ORDERS/SEED/orders?include=$sheet", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);
		Element wFeed = CDomFacilities.getDocument(wBody, true).getDocumentElement();
		NodeList wCodes = wFeed.getElementsByTagNameNS(ORDERS_NS, "code");
		assertEquals("O1", wCodes.item(0).getTextContent(), wBody);
		assertEquals("O2", wCodes.item(1).getTextContent(), wBody);
		assertEquals(Integer.toString(wFeed.getElementsByTagNameNS("*", "entry").getLength()),
				wFeed.getElementsByTagNameNS("*", "totalResults").item(0).getTextContent(), wBody);
	}

	/** A page ending one record before the total links the next page, which holds the last record. */
	@Test
	void pageBeforeTheLastRecordLinksTheNextPage() throws Exception {
		String wAll = body(get("/sdata/SOL/ORDERS/SEED/orders", true));
		int wTotal = Integer.parseInt(CDomFacilities.getDocument(wAll, true).getElementsByTagNameNS("*", "totalResults").item(0).getTextContent());
		String wBody = body(get("/sdata/SOL/ORDERS/SEED/orders?startIndex=" + (wTotal - 1) + "&count=1", true));
		NodeList wLinks = CDomFacilities.getDocument(wBody, true).getElementsByTagNameNS("*", "link");
		String wNext = null;
		for (int i = 0; i < wLinks.getLength(); i++) {
			wNext = "next".equals(((Element) wLinks.item(i)).getAttribute("rel")) ? ((Element) wLinks.item(i)).getAttribute("href") : wNext;
		}
		assertEquals("/sdata/SOL/ORDERS/SEED/orders?startIndex=" + wTotal + "&count=1", wNext, wBody);
	}

	private static HttpURLConnection send(String aMethod, String aPath, String aPayload) throws Exception {
		HttpURLConnection wConn = get(aPath, true);
		wConn.setRequestMethod(aMethod);
		if (aPayload != null) {
			wConn.setDoOutput(true);
			wConn.setRequestProperty("Content-Type", "application/atom+xml");
			wConn.getOutputStream().write(("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:sdata=\"http://schemas.zenvonor.com/sdata/2008/1\">"
					+ "<sdata:payload>" + aPayload + "</sdata:payload></entry>").getBytes(StandardCharsets.UTF_8));
		}
		return wConn;
	}

	/** POST, PUT and DELETE of a resource run the CRUD sub-program, which writes the engine's records. */
	@Test
	void createUpdateDeleteChangeTheEngineRecords() throws Exception {
		Path wRecord = sDir.resolve("x3root/SEED/SDATA/DATA/ORDER/O7.xml");
		HttpURLConnection wPost = send("POST", "/sdata/SOL/ORDERS/SEED/orders",
				"<order xmlns=\"" + ORDERS_NS + "\"><code>O7</code><amount>3</amount></order>");
		String wBody = body(wPost);
		assertEquals(201, wPost.getResponseCode(), wBody);
		assertTrue(wBody.contains("sdata:key=\"O7\""), wBody);
		assertTrue(Files.readString(wRecord).contains("<AMOUNT>3</AMOUNT>"));

		HttpURLConnection wPut = send("PUT", "/sdata/SOL/ORDERS/SEED/orders('O7')?include=$sheet",
				"<order sdata:key=\"O7\" xmlns=\"" + ORDERS_NS + "\"><amount>4.5</amount></order>");
		wBody = body(wPut);
		assertEquals(200, wPut.getResponseCode(), wBody);
		assertEquals("4.5", CDomFacilities.getDocument(wBody, true).getElementsByTagNameNS(ORDERS_NS, "amount").item(0).getTextContent(), wBody);
		assertTrue(Files.readString(wRecord).contains("<CODE>O7</CODE><AMOUNT>4.5</AMOUNT>"));

		HttpURLConnection wDelete = send("DELETE", "/sdata/SOL/ORDERS/SEED/orders('O7')", null);
		wBody = body(wDelete);
		assertEquals(200, wDelete.getResponseCode(), wBody);
		assertTrue(!Files.exists(wRecord), wBody);
	}

	/** A payload laid out on several lines, a line break inside a start tag: its lines are kept apart. */
	@Test
	void payloadOnSeveralLinesIsReadWhole() throws Exception {
		HttpURLConnection wPost = send("POST", "/sdata/SOL/ORDERS/SEED/orders", "<order\nxmlns=\"" + ORDERS_NS + "\"><code>O6</code><amount>2</amount></order>");
		assertEquals(201, wPost.getResponseCode(), body(wPost));
		assertEquals(200, send("DELETE", "/sdata/SOL/ORDERS/SEED/orders('O6')", null).getResponseCode());
	}

	/** A key the engine does not hold: the entry of the reply carries the diagnosis. */
	@Test
	void unknownKeyAnswersItsDiagnosis() throws Exception {
		HttpURLConnection wConn = get("/sdata/SOL/ORDERS/SEED/orders('O9')", true);
		String wBody = body(wConn);
		assertEquals(500, wConn.getResponseCode(), wBody);
		Element wEntry = CDomFacilities.getDocument(wBody, true).getDocumentElement();
		assertEquals("entry", wEntry.getLocalName(), wBody);
		assertEquals(1, wEntry.getElementsByTagNameNS("*", "diagnosis").getLength(), wBody);
		// the engine's message, from the error line of its technical communication structure
		assertEquals("Record O9 of ORDER not found", wEntry.getElementsByTagNameNS("*", "message").item(0).getTextContent(), wBody);
	}

	/** @return a proxy of the servlet type whose members answer from the map (by name, else by first argument) */
	@SuppressWarnings("unchecked")
	private static <T> T servletProxy(Class<T> aType, Map<String, Object> aValues) {
		return (T) Proxy.newProxyInstance(aType.getClassLoader(), new Class<?>[] { aType }, (aProxy, aMethod, aArgs) -> {
			if (aMethod.getName().startsWith("set") && aArgs != null && aArgs.length == 2) {
				return aValues.put((String) aArgs[0], aArgs[1]);
			}
			return aValues.containsKey(aMethod.getName()) ? aValues.get(aMethod.getName()) : aArgs == null ? null : aValues.get(aArgs[0]);
		});
	}

	/** The /sdataadmin contract tester with the internal client: the request runs with its Accept-Language. */
	@Test
	void sdataAdminTesterRunsTheRequestWithTheInternalClient() throws Exception {
		Map<String, Object> wRequest = new HashMap<String, Object>(Map.of("getMethod", "GET", "getLocalPort", 8124, "getLocalName", "localhost",
				"action", "exec", "internalcli", "on", "acceptLang", "en", "contractTest", "SOL/ORDERS/SEED", "sdataReq", "orders('O1')",
				"method", "GET", "usernameSData", "admin"));
		wRequest.put("passwordSData", "admin");
		wRequest.put("getSession", servletProxy(HttpSession.class, new HashMap<String, Object>()));
		new CSDataAdminSvc(CTracerNull.getInstance(), null, sFramework.getBundleContext())
				.service(servletProxy(HttpServletRequest.class, wRequest), servletProxy(HttpServletResponse.class, new HashMap<String, Object>()));
		String wResult = String.valueOf(wRequest.get("sdataResult"));
		assertTrue(wResult.contains("HTTP Status => 200"), wResult);
		assertTrue(wResult.contains("orders('O1')"), wResult);
	}

	/**
	 * The registry over HTTP lists the contracts of the X3 folders as an Atom feed: one entry, the
	 * contract ORDERS with the engine's time stamp as version and the namespace of its XSD.
	 */
	@Test
	void registryListsTheContractsOfTheEngine() throws Exception {
		HttpURLConnection wConn = get("/sdata/$system/registry/contracts", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);

		Element wFeed = CDomFacilities.getDocument(wBody, true).getDocumentElement();
		assertEquals("feed", wFeed.getLocalName(), wBody);
		NodeList wContracts = wFeed.getElementsByTagNameNS("*", "contract");
		assertEquals(1, wContracts.getLength(), wBody);
		Element wContract = (Element) wContracts.item(0);
		assertEquals("ORDERS", wContract.getElementsByTagNameNS("*", "name").item(0).getTextContent(), wBody);
		assertEquals(Long.toString(sDir.resolve("x3root/SEED/SDATA/CONTRACTS/ORDERS.xsd").toFile().lastModified()),
				wContract.getElementsByTagNameNS("*", "version").item(0).getTextContent(), wBody);
		assertEquals(ORDERS_NS, wContract.getElementsByTagNameNS("*", "namespace").item(0).getTextContent(), wBody);
		// the feed's links and the entry's id lead back to the registry, in its link form
		Element wSelf = (Element) wFeed.getElementsByTagNameNS("*", "link").item(0);
		assertEquals("/sdata/$system/registry/-/contracts", wSelf.getAttribute("href"), wBody);
		assertEquals("/sdata/$system/registry/-/contracts", ((Element) wContracts.item(0).getParentNode().getParentNode())
				.getElementsByTagNameNS("*", "id").item(0).getTextContent(), wBody);
		String wFollowed = body(get(wSelf.getAttribute("href"), true));
		assertTrue(wFollowed.contains("<name>ORDERS</name>"), wFollowed);
	}

	/**
	 * The endpoint registry over HTTP: the synchronisation adapter of the contract ORDERS gives the
	 * endpoints X3 keeps for it (ISyncAdapter.getListOfEndPoint): the current one, CUR, which the
	 * first request makes X3 keep, at the runtime's host and HTTP port: that first request after the
	 * start lists it.
	 */
	@Test
	@Order(1)
	void registryListsTheEndpointsOfTheContracts() throws Exception {
		HttpURLConnection wConn = get("/sdata/$system/registry/endpoints", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);

		Element wEndpoint = endpoints(wBody).get("EndPoint CUR ORDERS");
		assertNotNull(wEndpoint, wBody);
		assertEquals("SEED", wEndpoint.getElementsByTagNameNS("*", "dataSetName").item(0).getTextContent(), wBody);
		assertEquals("http://localhost:8124/sdata/", wEndpoint.getElementsByTagNameNS("*", "url").item(0).getTextContent(), wBody);
		// the total counts every endpoint entry
		assertEquals(Integer.toString(endpoints(wBody).size()), CDomFacilities.getDocument(wBody, true).getDocumentElement()
				.getElementsByTagNameNS("*", "totalResults").item(0).getTextContent(), wBody);
	}

	/** the endpoints of a registry feed by title */
	private static Map<String, Element> endpoints(String aFeed) throws Exception {
		Map<String, Element> wEndpoints = new HashMap<String, Element>();
		NodeList wList = CDomFacilities.getDocument(aFeed, true).getDocumentElement().getElementsByTagNameNS("*", "endpoint");
		for (int i = 0; i < wList.getLength(); i++) {
			Element wEndpoint = (Element) wList.item(i);
			wEndpoints.put(wEndpoint.getElementsByTagNameNS("*", "title").item(0).getTextContent(), wEndpoint);
		}
		return wEndpoints;
	}

	/**
	 * A digest PUT by another endpoint ($syncDigest through the synchronisation handler): X3 keeps
	 * its endpoint (alias S and the endpoint count + 1), so the next digest of the collection has an entry for it beside the
	 * current one, and the endpoint registry lists it.
	 */
	@Test
	void digestOfAnotherEndpointIsKeptByTheEngine() throws Exception {
		body(get("/sdata/SOL/ORDERS/SEED/orders/$syncDigest", true));
		CSyncDigest wDigest = new CSyncDigest();
		wDigest.setOrigin("http://other/sdata/crm/orders");
		wDigest.addEntry(new CSyncDigestEntry("http://other/sdata/crm/orders", 5L, 2, new Date()));
		StringWriter wText = new StringWriter();
		wDigest.flushElement(wDigest.toXml(new CXDomUtils()), wText, false);
		HttpURLConnection wPut = get("/sdata/SOL/ORDERS/SEED/orders/$syncDigest", true);
		wPut.setRequestMethod("PUT");
		wPut.setDoOutput(true);
		wPut.setRequestProperty("Content-Type", "application/atom+xml");
		wPut.getOutputStream().write(("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:sdata=\"http://schemas.zenvonor.com/sdata/2008/1\">"
				+ "<sdata:payload>" + wText.toString().replaceFirst("<\\?xml[^>]*>", "") + "</sdata:payload></entry>").getBytes(StandardCharsets.UTF_8));
		String wPutBody = body(wPut);
		assertEquals(200, wPut.getResponseCode(), wPutBody);

		HttpURLConnection wConn = get("/sdata/SOL/ORDERS/SEED/orders/$syncDigest", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);
		NodeList wDigests = CDomFacilities.getDocument(wBody, true).getDocumentElement().getElementsByTagNameNS("*", "digest");
		CSyncDigest wRead = (CSyncDigest) new CSyncDigest().fromXml((Element) wDigests.item(0));
		assertNotNull(wRead.getEntryFromEndPoint(ORDERS), wBody);
		// the PUT answers the received digest; the engine keeps its tick and priority
		assertTrue(wPutBody.contains("digest"), wPutBody);
		ISyncDigestEntry wKept = wRead.getEntryFromEndPoint("http://other/sdata/crm/");
		assertNotNull(wKept, wBody);
		assertEquals(5L, wKept.getTick());
		assertEquals(2, wKept.getConflictPriority());

		String wRegistry = body(get("/sdata/$system/registry/endpoints", true));
		Element wOther = null;
		for (Map.Entry<String, Element> wEndpoint : endpoints(wRegistry).entrySet()) {
			boolean wIsOther = "http://other/sdata/crm/".equals(wEndpoint.getValue().getElementsByTagNameNS("*", "url").item(0).getTextContent());
			wOther = wIsOther && wEndpoint.getKey().matches("EndPoint S\\d+ ORDERS") ? wEndpoint.getValue() : wOther;
		}
		assertNotNull(wOther, wRegistry);
		assertEquals("other", wOther.getElementsByTagNameNS("*", "host").item(0).getTextContent(), wRegistry);
	}

	static final String SYNC_NS = "http://schemas.zenvonor.com/sdata/sync/2008/1";
	/** the collection of this endpoint in the digests */
	static final String ORDERS = "/sdata/SOL/ORDERS/SEED/orders";

	private static String digestEntry(String aEndpoint, long aTick, int aPriority) {
		return "<sync:digestEntry><sync:endpoint>" + aEndpoint + "</sync:endpoint><sync:tick>" + aTick + "</sync:tick><sync:stamp>2026-01-01T00:00:00</sync:stamp>"
				+ "<sync:conflictPriority>" + aPriority + "</sync:conflictPriority></sync:digestEntry>";
	}

	/** a sync feed of the endpoint aSource (its digest entry with its priority), one order changed there at aTick */
	private static String syncFeed(String aSource, int aPriority, long aTick, String aKey, String aAmount) {
		return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:sdata=\"http://schemas.zenvonor.com/sdata/2008/1\" xmlns:sync=\"" + SYNC_NS + "\">"
				+ "<sync:digest><sync:origin>" + aSource + "</sync:origin>" + digestEntry(aSource, aTick + 1, aPriority) + "</sync:digest><entry><sdata:payload>"
				+ "<order sdata:key=\"" + aKey + "\" sdata:uuid=\"uuid-" + aKey + "\" xmlns=\"" + ORDERS_NS + "\"><code>" + aKey + "</code><amount>" + aAmount + "</amount></order>"
				+ "</sdata:payload><sync:syncState><sync:endpoint>" + aSource + "</sync:endpoint><sync:tick>" + aTick + "</sync:tick>"
				+ "<sync:stamp>2026-01-01T00:00:00</sync:stamp></sync:syncState><sync:uuid>uuid-" + aKey + "</sync:uuid></entry></feed>";
	}

	/** POSTs the body to the synchronisation URL and polls the tracker it answers until its run ends */
	private static String synchronise(String aUrl, String aBody) throws Exception {
		HttpURLConnection wPost = get(aUrl, true);
		wPost.setRequestMethod("POST");
		wPost.setDoOutput(true);
		wPost.setRequestProperty("Content-Type", "application/atom+xml");
		wPost.getOutputStream().write(aBody.getBytes(StandardCharsets.UTF_8));
		String wBody = body(wPost);
		assertTrue(wBody.contains("<sdata:phase>"), wBody);
		String wTracker = wPost.getHeaderField("Location");
		assertTrue(wTracker.startsWith(aUrl.replaceFirst("\\?trackingId=(.*)", "('$1')")), wTracker);
		for (int i = 0; i < 100 && !wBody.contains("<feed"); i++) {
			Thread.sleep(100);
			wBody = body(get(wTracker, true));
		}
		return wBody;
	}

	private static CSyncDigest digest() throws Exception {
		String wBody = body(get(ORDERS + "/$syncDigest", true));
		return (CSyncDigest) new CSyncDigest().fromXml((Element) CDomFacilities.getDocument(wBody, true).getDocumentElement().getElementsByTagNameNS(SYNC_NS, "digest").item(0));
	}

	/**
	 * $syncSource with the digest of a target that knows this endpoint up to its tick before O2
	 * changes: the tracker runs its phases to the end (audit of the engine, ticks, query); the POST
	 * answers the tracking and the tracker's URL, the last poll the sync feed of the record changed.
	 */
	@Test
	void syncSourceAnswersTheRecordsChangedSinceTheDigest() throws Exception {
		body(get(ORDERS + "/$syncDigest", true));
		long wTick = digest().getEntryFromEndPoint(ORDERS).getTick();
		body(send("PUT", ORDERS + "('O2')", "<order sdata:key=\"O2\" xmlns=\"" + ORDERS_NS + "\"><amount>41</amount></order>"));
		String wFeed = synchronise(ORDERS + "/$syncSource?trackingId=s1", "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:sdata=\"http://schemas.zenvonor.com/sdata/2008/1\">"
				+ "<sdata:payload><digest xmlns=\"" + SYNC_NS + "\" xmlns:sync=\"" + SYNC_NS + "\"><origin>http://target/sdata/orders</origin>"
				+ digestEntry(ORDERS, wTick, 0) + "</digest></sdata:payload></entry>");
		assertTrue(wFeed.contains("sdata:key=\"O2\""), wFeed);
		assertTrue(!wFeed.contains("sdata:key=\"O1\""), wFeed);
		assertTrue(wFeed.contains("<sync:endpoint>" + ORDERS + "</sync:endpoint>"), wFeed);
	}

	/**
	 * $syncTarget with the sync feed of another endpoint: the order it created there is written on
	 * the engine, and the next digest holds that endpoint at the tick after the entry's, beside an
	 * endpoint a digest PUT made X3 keep before.
	 */
	@Test
	void syncTargetWritesTheFeedAndTheDigestShowsItsTick() throws Exception {
		body(send("PUT", ORDERS + "/$syncDigest", "<digest xmlns=\"" + SYNC_NS + "\" xmlns:sync=\"" + SYNC_NS + "\"><origin>http://crm7/sdata/crm/orders</origin>"
				+ digestEntry("http://crm7/sdata/crm/orders", 5, 2) + "</digest>"));
		String wFeed = synchronise(ORDERS + "/$syncTarget?trackingId=t1", syncFeed("http://crm/sdata/a/orders", 3, 7, "O8", "8"));
		assertTrue(wFeed.contains("uuid-O8"), wFeed);
		assertTrue(Files.readString(sDir.resolve("x3root/SEED/SDATA/DATA/ORDER/O8.xml")).contains("<AMOUNT>8</AMOUNT>"));
		assertEquals(8L, digest().getEntryFromEndPoint("http://crm/sdata/a/orders").getTick());
		assertNotNull(digest().getEntryFromEndPoint("http://crm7/sdata/crm/orders"));
	}

	@Test
	void syncTargetOfAnUnknownResourceKindAnswersItsDiagnosis() throws Exception {
		HttpURLConnection wConn = send("POST", "/sdata/SOL/ORDERS/SEED/ordres/$syncTarget?trackingId=t5", "");
		String wBody = body(wConn);
		assertEquals(404, wConn.getResponseCode(), wBody);
		assertTrue(wBody.contains("<sdata:sdataCode>ResourceKindNotFound</sdata:sdataCode>"), wBody);
	}

	/**
	 * An order received from another endpoint, then changed here and there: against the target's
	 * priority (0) the source's 3 loses (the local change stays), its -1 wins (the record takes its
	 * values).
	 */
	@Test
	void recordChangedOnBothSidesIsSettledByTheConflictPriority() throws Exception {
		synchronise(ORDERS + "/$syncTarget?trackingId=t2", syncFeed("http://erp/sdata/b/orders", 3, 7, "O4", "4"));
		body(send("PUT", ORDERS + "('O4')", "<order sdata:key=\"O4\" xmlns=\"" + ORDERS_NS + "\"><amount>10</amount></order>"));
		Path wRecord = sDir.resolve("x3root/SEED/SDATA/DATA/ORDER/O4.xml");
		synchronise(ORDERS + "/$syncTarget?trackingId=t3", syncFeed("http://erp/sdata/b/orders", 3, 9, "O4", "99"));
		assertTrue(Files.readString(wRecord).contains("<AMOUNT>10</AMOUNT>"));
		synchronise(ORDERS + "/$syncTarget?trackingId=t4", syncFeed("http://erp/sdata/b/orders", -1, 11, "O4", "99"));
		assertTrue(Files.readString(wRecord).contains("<AMOUNT>99</AMOUNT>"));
	}

	@Test
	void syncDigestIsComputedFromTheEngineAndReadBack() throws Exception {
		// the first digest makes X3 know the current endpoint, the second one reads its collection
		body(get("/sdata/SOL/ORDERS/SEED/orders/$syncDigest", true));
		HttpURLConnection wConn = get("/sdata/SOL/ORDERS/SEED/orders/$syncDigest", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);

		Element wRoot = CDomFacilities.getDocument(wBody, true).getDocumentElement();
		NodeList wDigests = wRoot.getElementsByTagNameNS("*", "digest");
		assertEquals(1, wDigests.getLength(), wBody);
		CSyncDigest wDigest = (CSyncDigest) new CSyncDigest().fromXml((Element) wDigests.item(0));
		// the origin is the endpoint of the request followed by its resource kind
		assertTrue(wDigest.getOrirgin().endsWith("/sdata/SOL/ORDERS/SEED/orders"), wDigest.getOrirgin());
		ISyncDigestEntry wEntry = wDigest.getEntryFromEndPoint("/sdata/SOL/ORDERS/SEED/orders");
		assertNotNull(wEntry, wBody);
		// the current endpoint (alias CUR) with the plural of the resource kind, its tick set to 1 by
		// the first digest (raised by the synchronisations)
		assertTrue(wEntry.getEndpoint().endsWith("/sdata/SOL/ORDERS/SEED/orders"), wEntry.getEndpoint());
		assertTrue(wEntry.getTick() >= 1, wBody);
	}

	/** the server bundle stopped, its port answers no more; started again, it answers again */
	@Test
	@Order(Integer.MAX_VALUE)
	void serverStoppedThenStartedAgainAnswersAgain() throws Exception {
		new CActivatorSDataServer().stop(sFramework.getBundleContext());
		// the listener's thread gives its port back when its accept ends
		ConnectException wRefused = null;
		for (int i = 0; i < 100 && wRefused == null; i++) {
			try {
				new Socket("localhost", sPort).close();
				Thread.sleep(100);
			} catch (ConnectException e) {
				wRefused = e;
			}
		}
		assertNotNull(wRefused, "the port still answers");

		new CActivatorSDataServer().start(sFramework.getBundleContext());
		try (Socket wSocket = new Socket("localhost", sPort)) {
			wSocket.getOutputStream().write("GET /sdata/$system/registry/endpoints HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			String wReply = new String(wSocket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			assertTrue(wReply.startsWith("HTTP/1.1 401"), wReply);
		}
	}
}
