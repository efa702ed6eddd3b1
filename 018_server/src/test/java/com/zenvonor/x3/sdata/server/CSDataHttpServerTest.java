package com.zenvonor.x3.sdata.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.sdata.CActivatorCommSdata;
import com.zenvonor.x3.comm.x3.CActivatorCommX3;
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
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigest;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigestEntry;
import com.ixvodex.util.CXDomUtils;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.x3engine.CX3EngineStandIn;

/**
 * The SData HTTP server as the runtime starts it (woven): the main bundle's services (config,
 * console, trace), the CommX3 and resource manager bundles, the SData comm, synchro and contract
 * bundles, 011's HTTP bridge and the SData server activator, in an Equinox framework; the server
 * listens on the install parameter runtime.bundle_sdata.http.port and answers /sdata/*. The X3
 * world is one solution SOL with the folder SEED, served by the pool SOL on the stand-in X3
 * engine, whose folder SEED holds the contract ORDERS.
 */
class CSDataHttpServerTest {

	@TempDir
	static Path sDir;

	static Framework sFramework;
	static Activator sBridge;
	static int sPort;
	static CX3EngineStandIn sEngine;
	static HttpServer sX3Pub;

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
		// structures sent as XML to the CRUD sub-program named by runtime.bundle_sdata.crudt.spgmid (CRUDT)
		wParams.append("runtime.bundle_commx3.structure.serialisation.xml=off\n");
		Files.writeString(wConfig, wParams);
		Files.createDirectories(sDir.resolve("TOOLS/originals/extends"));
		Files.createDirectories(sDir.resolve("DATA"));

		// the stand-in engine and its contract ORDERS of folder SEED
		sEngine = new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0");
		Thread wThread = new Thread(sEngine);
		wThread.setDaemon(true);
		wThread.start();
		write(sDir.resolve("x3root/SEED/SDATA/CONTRACTS/ORDERS.xsd"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xs:schema xmlns:xs=\"" + CSchemaDefs.XsdNameSpace + "\" xmlns:sme=\"" + CSchemaDefs.SmeNameSpace + "\""
				+ " xmlns:serp=\"" + CSchemaDefs.SerpNameSpace + "\" xmlns:tns=\"" + ORDERS_NS + "\" targetNamespace=\"" + ORDERS_NS
				+ "\" elementFormDefault=\"qualified\">"
				+ "<xs:element name=\"order\" type=\"tns:order--type\" sme:role=\"resourceKind\" sme:pluralName=\"orders\""
				+ " sme:canGet=\"true\" sme:isSyncSource=\"true\" sme:isSyncTarget=\"true\" serp:stcResCode=\"ORDER\" serp:trtCode=\"STDORD\"/>"
				+ "<xs:complexType name=\"order--type\"><xs:all>"
				+ "<xs:element name=\"code\" type=\"xs:string\" minOccurs=\"0\"/>"
				+ "<xs:element name=\"amount\" type=\"xs:decimal\" minOccurs=\"0\"/></xs:all></xs:complexType></xs:schema>");
		// the description of its structure ORDER (published with the folder) and one record
		StringBuilder wTechnical = new StringBuilder();
		for (String wField : new String[] { "RESUUID", "IFMATCH", "FLGRETPAY", "DBGFLG", "ACTION", "RESKEY", "RESTIL", "RESTIMSTP", "URLTYP" }) {
			wTechnical.append("<xsd:element name=\"").append(wField).append("\"/>");
		}
		write(sDir.resolve("x3root/SEED/GEN/ALL/WEBS/ORDER_STC.xsd"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xsd:schema xmlns:xsd=\"" + CSchemaDefs.XsdNameSpace + "\" xmlns:serp=\"" + CSchemaDefs.SerpNameSpace + "\">"
				+ "<xsd:element name=\"ORDER\" serp:tagxml=\"order\"><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name=\"ASDTECHNI\" serp:tagxml=\"sdataTechnicV1\"><xsd:complexType><xsd:sequence>" + wTechnical
				+ "</xsd:sequence></xsd:complexType></xsd:element>"
				+ "<xsd:element name=\"CODE\" serp:tagxml=\"code\"/><xsd:element name=\"AMOUNT\" serp:tagxml=\"amount\"/>"
				+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
		write(sDir.resolve("x3root/SEED/SDATA/DATA/ORDER/O1.xml"), "<ORDER><CODE>O1</CODE><AMOUNT>12.5</AMOUNT></ORDER>");
		// the publication server of the solution serves its languages
		sX3Pub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sX3Pub.createContext("/x3pub/X3_ROOT/GEN/ALL/LIB/connectx3libslangs.xml", aExchange -> {
			byte[] wLangs = "<libs><lib id=\"ENG\" locale=\"en_US\"/></libs>".getBytes(StandardCharsets.UTF_8);
			aExchange.sendResponseHeaders(200, wLangs.length);
			aExchange.getResponseBody().write(wLangs);
			aExchange.close();
		});
		// it publishes the files of the X3 folders (the engine's root)
		sX3Pub.createContext("/x3pub/", aExchange -> {
			Path wFile = sDir.resolve("x3root").resolve(aExchange.getRequestURI().getPath().substring("/x3pub/".length()));
			byte[] wContent = Files.isRegularFile(wFile) ? Files.readAllBytes(wFile) : new byte[0];
			aExchange.sendResponseHeaders(wContent.length == 0 ? 404 : 200, wContent.length == 0 ? -1 : wContent.length);
			aExchange.getResponseBody().write(wContent);
			aExchange.close();
		});
		sX3Pub.start();
		// the X3 world (read by the resource manager) and the pool of its solution
		write(sDir.resolve("TOOLS/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml"), "<x3world><solution id=\"SOL\">"
				+ "<http hostname=\"localhost\" portnum=\"" + sX3Pub.getAddress().getPort() + "\" httpalias=\"/x3pub\"/>"
				+ "<dossiers><dossier id=\"SEED\"><lang>ENG</lang></dossier></dossiers></solution></x3world>");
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
		if (sX3Pub != null) {
			sX3Pub.stop(0);
		}
	}

	private static HttpURLConnection get(String aPath, boolean aAuthorization) throws Exception {
		HttpURLConnection wConn = (HttpURLConnection) new URL("http://localhost:" + sPort + aPath).openConnection();
		wConn.setConnectTimeout(10000);
		wConn.setReadTimeout(30000);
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
		// the language of the X3 session: the folder's language matching the request's
		wConn.setRequestProperty("Accept-Language", "en");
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
	}

	/**
	 * The endpoint registry over HTTP: the synchronisation adapter of the contract ORDERS gives the
	 * endpoints X3 keeps for it (ISyncAdapter.getListOfEndPoint): the current one, CUR, which the
	 * first request makes X3 keep, at the runtime's host and HTTP port.
	 */
	@Test
	void registryListsTheEndpointsOfTheContracts() throws Exception {
		body(get("/sdata/$system/registry/endpoints", true));
		HttpURLConnection wConn = get("/sdata/$system/registry/endpoints", true);
		String wBody = body(wConn);
		assertEquals(200, wConn.getResponseCode(), wBody);

		Element wEndpoint = endpoints(wBody).get("EndPoint CUR ORDERS");
		assertNotNull(wEndpoint, wBody);
		assertEquals("SEED", wEndpoint.getElementsByTagNameNS("*", "dataSetName").item(0).getTextContent(), wBody);
		assertEquals("http://localhost:8124/sdata/", wEndpoint.getElementsByTagNameNS("*", "url").item(0).getTextContent(), wBody);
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
	 * its endpoint (alias S2: the endpoint count + 1), so the next digest of the collection has an entry for it beside the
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
		assertEquals(2, wRead.getDigestEntries().size(), wBody);
		// the PUT answers the received digest; the engine keeps its tick and priority
		assertTrue(wPutBody.contains("digest"), wPutBody);
		ISyncDigestEntry wKept = wRead.getEntryFromEndPoint("http://other/sdata/crm/");
		assertNotNull(wKept, wBody);
		assertEquals(5L, wKept.getTick());
		assertEquals(2, wKept.getConflictPriority());

		String wRegistry = body(get("/sdata/$system/registry/endpoints", true));
		Element wOther = endpoints(wRegistry).get("EndPoint S2 ORDERS");
		assertNotNull(wOther, wRegistry);
		assertEquals("http://other/sdata/crm/", wOther.getElementsByTagNameNS("*", "url").item(0).getTextContent(), wRegistry);
		assertEquals("other", wOther.getElementsByTagNameNS("*", "host").item(0).getTextContent(), wRegistry);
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
		// the first digest
		assertTrue(wEntry.getEndpoint().endsWith("/sdata/SOL/ORDERS/SEED/orders"), wEntry.getEndpoint());
		assertEquals(1L, wEntry.getTick());
	}
}
