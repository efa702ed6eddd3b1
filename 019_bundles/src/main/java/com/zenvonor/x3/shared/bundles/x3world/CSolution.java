/*
 * Builds an in-memory model of one solution from an XML element: fromXml reads its id and
 * supervisor version, fills the lists of connexion hosts, print servers and http publication
 * servers, loads the language list over HTTP from the first publication server, and then reads
 * folders. The lists are ArrayLists filled by the private read* methods and returned as they are
 * by the getters, so callers work on the same instances, and the setters replace them. Lookups
 * scan these lists one by one, matching host names ignoring case and ports exactly. Language
 * queries go to the CListX3SolLang built by initLangue.
 */
package com.zenvonor.x3.shared.bundles.x3world;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.lang.CListX3SolLang;
import com.zenvonor.x3.lang.IX3SolLang;
import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IServerHost;
import com.zenvonor.x3.shared.bundles.pool.IServerPrint;
import com.zenvonor.x3.shared.bundles.pool.IServerX3Pub;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSolution implements IX3Solution {
	/**
	 * Holds the address, port and application-server flag of one server. As an inner (non-static)
	 * class, each instance needs an enclosing CSolution.
	 */
	public class CServer {
		private boolean pAppliSrv = false;
		private final String pName;

		private final int pPort;

		public CServer(String aNameServer, int aPort, boolean aAppliSrv) {
			pPort = aPort;
			pName = aNameServer;
			this.pAppliSrv = aAppliSrv;
		}

		public int getPort() {
			return pPort;
		}

		public String getServerAddr() {
			return pName;
		}

		public boolean isAppliServer() {
			return pAppliSrv;
		}
	}

	public class CServerHost extends CServer implements IServerHost {

		String pPass;
		String pUser;
		CSolution solution;
		boolean srvAppli;

		/**
		 * Takes the owning solution as an explicit argument so that getSolution can return it
		 * through IServerHost. User and pass come straight from the connexion element's
		 * attributes.
		 */
		protected CServerHost(CSolution solution, String aNameServer, int aPort, boolean aAppliSrv, String aUser,
				String aPass) {
			super(aNameServer, aPort, aAppliSrv);
			pUser = aUser;
			pPass = aPass;
			this.solution = solution;
			srvAppli = aAppliSrv;
		}

		@Override
		public String getPass() {
			return pPass;
		}

		@Override
		public IX3Solution getSolution() {
			return solution;
		}

		@Override
		public String getUser() {
			return pUser;
		}

		@Override
		public boolean isSrvApplication() {
			return srvAppli;
		}
	}

	/**
	 * Adds the public host name and port of a print server next to the internal address held by
	 * CServer.
	 */
	public class CServerPrint extends CServer implements IServerPrint {

		private final String pPublicName;
		private final int pPublicPort;

		public CServerPrint(String aNameServer, int aPort, boolean aAppliSrv, String aPublicName, int aPublicPort) {
			super(aNameServer, aPort, aAppliSrv);
			pPublicPort = aPublicPort;
			pPublicName = aPublicName;
		}

		@Override
		public String getPublicName() {
			return pPublicName;
		}

		@Override
		public int getPublicPort() {
			return pPublicPort;
		}
	}

	/**
	 * Built from an http element; only the alias and the file path can change after construction.
	 * initLangue appends the alias directly after host:port, so the alias needs a leading slash
	 * for the URL to be well formed.
	 */
	public class CServerX3Pub extends CServerPrint implements IServerX3Pub {
		private String pFilePath;
		private String pX3PubAlias;

		public CServerX3Pub(String aNameServer, int aPort, boolean aAppliSrv, String aPublicName, int aPublicPort,
				String httpAlias, String filePath) {
			super(aNameServer, aPort, aAppliSrv, aPublicName, aPublicPort);
			pX3PubAlias = httpAlias;
			pFilePath = filePath;
		}

		public String getFilePath() {
			return pFilePath;
		}

		@Override
		public String getPX3PubAlias() {
			return pX3PubAlias;
		}

		public void setPFilePath(String filePath) {
			pFilePath = filePath;
		}

		public void setX3PubAlias(String pubAlias) {
			pX3PubAlias = pubAlias;
		}
	}

	/**
	 * These are the element and attribute names read by the read* methods. getElementsByTagName
	 * matches them case-sensitively, while readConnexions compares the host and port child names
	 * ignoring case.
	 */
	public static String ATT_SRVAPPLI = "applisrv";
	public static String ATTR_FILEPATH = "filepath";

	public static String ATTR_HOSTNAME = "hostname";
	public static String ATTR_HOSTNAMEPUB = "hostnamepublic";
	public static String ATTR_HTTPALIAS = "httpalias";
	public static String ATTR_ID = "id";
	public static String ATTR_PASS = "pass";
	public static String ATTR_PORTNUM = "portnum";

	public static String ATTR_PORTNUMPUB = "portpublic";
	public static String ATTR_PORTNUMX3PUB = "portpublicof";
	public static String ATTR_USER = "user";
	public static String TAG_FOLDER = "dossier";
	public static String TAG_LANG = "lang";
	public static String TAG_NODEHOST = "host";
	public static String TAG_NODEPOST = "port";

	public static String TAG_SERVERHOSt = "connexion";
	public static String TAG_SERVERPRINT = "printserver";
	public static String TAG_SOLUTION = "solution";
	public static String TAG_X3PUB = "http";

	/**
	 * Set only by initLangue, and stays null when initLangue returns early or throws.
	 */
	private CListX3SolLang availableLangs;
	private final Logger logger;

	/**
	 * Filled in place by readFolder. Each entry pairs a folder name with one language, so a folder
	 * with several languages appears several times.
	 */
	private List<IX3Folder> pListFolder = new ArrayList();

	private List<IServerHost> pListServerHost = new ArrayList();
	private List<IServerPrint> pListPrintHost = new ArrayList();
	private List<IServerX3Pub> pListServerX3Pub = new ArrayList();
	private String pName;
	private ITracer pTracer = CTracerNull.getInstance();

	private String superviseurVersion;

	public CSolution(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Runs the same scan as getServerHost but returns only a boolean. The cast requires every
	 * entry to be a CServerHost, which holds for entries added by readConnexions.
	 */
	public boolean containServerHost(String host, int port) {
		boolean ret = false;
		for (int i = 0; i < getListServerHost().size() && !ret; i++) {
			CServerHost item = (CServerHost) getListServerHost().get(i);
			if ((item.getServerAddr().equalsIgnoreCase(host)) && (item.getPort() == port))
				ret = true;
		}
		return ret;
	}

	@Override
	public List<String> convertX3Lang(List<String> alocalelang) {
		return availableLangs.localesStrToX3Lang(alocalelang);
	}

	/**
	 * Returns the first host whose port equals port and whose address equals name ignoring case,
	 * or null if none matches. It works through the interface, so no cast is needed.
	 */
	@Override
	public IServerHost findServerHost(String name, int port) {
		boolean stop = false;
		IServerHost found = null;
		for (int i = 0; i < pListServerHost.size() && !stop; i++) {
			IServerHost server = pListServerHost.get(i);
			if ((server.getPort() == port) && (server.getServerAddr().equalsIgnoreCase(name))) {
				stop = true;
				found = server;
			}
		}
		return found;
	}

	@Override
	public String findX3lang(String aLocalLang) {
		return availableLangs.findX3LangFromLocalStr(aLocalLang);
	}

	/**
	 * Each call appends to the existing lists and never clears them, so calling it twice
	 * duplicates every server and folder.
	 */
	@Override
	public IX3Solution fromXml(Element aElt) {
		if (aElt != null) {
			// With DOM, a missing attribute gives an empty string rather than null.
			pName = aElt.getAttribute("id");
			superviseurVersion = aElt.getAttribute("versolsup");
		}
		logInfo("initialize Runtime Server ");
		// readX3Pub must run before initLangue, because initLangue reads pListServerX3Pub.
		readConnexions(aElt);
		logInfo("initialize Print Server");
		readPrintServer(aElt);
		logInfo("initialize X3_PUB server ");
		readX3Pub(aElt);
		// A failed language load is only logged, so the folders are still read afterwards.
		try {
			logInfo("initialize language ");
			initLangue();
		} catch (Exception e) {
			logError(e.getMessage());
		}
		logInfo("initialize folder ");
		readFolder(aElt);
		logInfo("End initialize solution");
		return this;
	}

	@Override
	public String get(String tagName) {
		return null;
	}

	/**
	 * Returns the first host flagged as an application server. If no host is flagged, the loop
	 * leaves server on the last entry, so that entry is returned; an empty list gives null.
	 */
	@Override
	public IServerHost getAppliServerHost() {
		boolean stop = false;
		IServerHost server = null;
		for (int i = 0; i < pListServerHost.size() && !stop; i++) {
			server = pListServerHost.get(i);
			if (server.isSrvApplication())
				stop = true;
		}
		return server;
	}

	/**
	 * Returns the first folder whose name matches aName ignoring case. Because readFolder adds one
	 * entry per language, this is the entry for the folder's first listed language.
	 */
	@Override
	public IX3Folder getFolder(String aName) {
		IX3Folder found = null;
		for (int i = 0; (i < getFolders().size()) && (found == null); i++) {
			IX3Folder item = getFolders().get(i);
			if (item.getFolderName().equalsIgnoreCase(aName))
				found = item;
		}
		return found;
	}

	@Override
	public List<IX3Folder> getFolders() {
		return pListFolder;
	}

	@Override
	public List<IServerPrint> getListPrintHost() {
		return pListPrintHost;
	}

	@Override
	public List<IServerHost> getListServerHost() {
		return pListServerHost;
	}
	@Override
	public List<IServerX3Pub> getListServerX3Pub() {
		return pListServerX3Pub;
	}
	@Override
	public List<IX3SolLang> getListX3Lang() {
		return availableLangs.getAvailableLangs();
	}
	@Override
	public List<IX3SolLang> getListX3LangFromX3lang(List<String> pListX3Lng) {
		return availableLangs.getListOfX3Lang(pListX3Lng);
	}
	@Override
	public String getName() {
		return pName;
	}

	/**
	 * Uses the same match as findServerHost but returns the concrete CServerHost. It casts each
	 * entry, so a list passed to setListServerHost must hold only CServerHost instances.
	 */
	public CServerHost getServerHost(String host, int port) {
		CServerHost find = null;
		for (int i = 0; (i < getListServerHost().size()) && (find == null); i++) {
			CServerHost item = (CServerHost) getListServerHost().get(i);
			if ((item.getServerAddr().equalsIgnoreCase(host)) && (item.getPort() == port))
				find = item;
		}
		return find;
	}

	@Override
	public String getSuperviseurVersion() {
		return superviseurVersion;
	}

	public ITracer getTracer() {
		return pTracer;
	}
	/**
	 * initLangue reaches the HTTP client service through this X3Context-annotated method.
	 */
	@X3Context
	public ICommContext getX3Context() {
		return null;
	}

	private void initLangue() throws Exception {
		IServiceHttpClient wClientService = getX3Context().getServiceHttpClient();
		if (wClientService != null) {
			IHttpClient wClient = wClientService.doNewIHttpClient();
			if (pListServerX3Pub.size() > 0) {
				// The cast holds for entries added by readX3Pub.
				CServerX3Pub wServer = (CServerX3Pub) pListServerX3Pub.get(0);
				String serveradd = wServer.getServerAddr() + ":" + wServer.getPort();
				serveradd += wServer.getPX3PubAlias()
						+ "/X3_ROOT/GEN/ALL/LIB/connectx3libslangs.xml";
				IHttpResponse wResponse = wClient.get("http://" + serveradd);
				// A missing response or any status other than 200 raises an exception, which
				// fromXml catches and logs, leaving availableLangs as it was.
				if ((wResponse == null) || (wResponse.getStatusCode() != 200)) {
					throw new Exception("The X3 application web server that is hosting " + getName()
							+ " solution is probably down because it's unreachable.");
				}
				String wString = wResponse.getText();
				Document wDom = CDomFacilities.getDocument(wString);
				availableLangs = CListX3SolLang.newInstance(wDom);
			}
		}
	}

	/**
	 * Both log helpers do nothing when the constructor was given a null logger.
	 */
	private void logError(String message) {
		if (logger != null)
			logger.severe(message);
	}

	private void logInfo(String message) {
		if (logger != null)
			logger.info(message);
	}

	/**
	 * Finds connexion elements at any depth below aElt. User, pass and the applisrv flag come from
	 * attributes, while host and port come from the id attribute of child host and port elements.
	 * Boolean.parseBoolean gives true only for the text true in any case. A non-numeric port id
	 * throws NumberFormatException out through fromXml.
	 */
	private void readConnexions(Element aElt) {
		NodeList wlist = aElt.getElementsByTagName(TAG_SERVERHOSt);
		String wServer = null, wUser = null, wPass = null;
		int wPort = 0;
		boolean wAppliSrv = false;
		for (int i = 0; i < wlist.getLength(); i++) {
			Node item = wlist.item(i);
			if (item instanceof Element) {
				Element wItem = (Element) item;
				wUser = wItem.getAttribute( CSolution.ATTR_USER);
				wPass = wItem.getAttribute( CSolution.ATTR_PASS);
				wAppliSrv = Boolean.parseBoolean(wItem.getAttribute(CSolution.ATT_SRVAPPLI));
				for (int j = 0; j < wItem.getChildNodes().getLength(); j++) {
					Node item2 = wItem.getChildNodes().item(j);
					if (item2 instanceof Element) {
						Element wItem2 = (Element) item2;
						if (wItem2.getNodeName().equalsIgnoreCase(CSolution.TAG_NODEHOST))
							wServer = wItem2.getAttribute(CSolution.ATTR_ID);
						else if (wItem2.getNodeName().equalsIgnoreCase(CSolution.TAG_NODEPOST)) {
							wPort = Integer.parseInt(wItem2.getAttribute(CSolution.ATTR_ID));
						}
					}
				}
				pListServerHost.add(new CServerHost(this, wServer, wPort, wAppliSrv, wUser, wPass));
			}
		}
	}

	/**
	 * Searches the descendants of each direct element child of aElt for dossier elements. Each
	 * element child of a dossier adds one CFolder with the dossier id and that child's text, so a
	 * dossier A holding lang ENG and lang FRA gives two entries named A. A dossier that is itself
	 * a direct child of aElt is not matched, since getElementsByTagName looks only below the
	 * element it is called on.
	 */
	private void readFolder(Element aElt) {
		NodeList wlist = aElt.getChildNodes();
		String wName = null;
		String wLang = null;
		for (int i = 0; i < wlist.getLength(); i++) {
			Node item = wlist.item(i);
			if (item instanceof Element) {
				Element wItem = (Element) item;
				NodeList wListFolder = wItem.getElementsByTagName(CSolution.TAG_FOLDER);
				for (int j = 0; j < wListFolder.getLength(); j++) {
					Node itemFol = wListFolder.item(j);
					if (itemFol instanceof Element) {
						wName = ((Element) itemFol).getAttribute(CSolution.ATTR_ID);
						for (int k = 0; k < itemFol.getChildNodes().getLength(); k++) {
							if ((itemFol.getChildNodes().item(k) instanceof Element)) {
								wLang = ((Element) itemFol.getChildNodes().item(k)).getTextContent();
								pListFolder.add(new CFolder(wName, wLang, this));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads printserver elements at any depth. The application flag passed is always false. A
	 * non-numeric port is caught per element, so only that server is skipped and the loop goes on.
	 */
	private void readPrintServer(Element aElt) {
		NodeList wlist = aElt.getElementsByTagName(TAG_SERVERPRINT);
		String wServer = null, wPublicName = null;
		int wPublicPort = 0, wPort = 0;
		boolean wAppliSrv = false;
		for (int i = 0; i < wlist.getLength(); i++) {
			Node item = wlist.item(i);
			if (item instanceof Element)
				try {
					Element wItem = (Element) item;
					wServer = wItem.getAttribute(ATTR_HOSTNAME);
					wPublicName = wItem.getAttribute(ATTR_HOSTNAMEPUB);

					// Only non-empty values are parsed; otherwise wPort keeps its current value,
					// which is 0 for the first element.
					if ((wItem.getAttribute(ATTR_PORTNUM) != null) && (wItem.getAttribute(ATTR_PORTNUM).length() != 0)) {
						wPort = Integer.parseInt(wItem.getAttribute(ATTR_PORTNUM));
					}
					if ((wItem.getAttribute(ATTR_PORTNUMPUB) != null)
							&& (wItem.getAttribute(ATTR_PORTNUMPUB).length() != 0)) {
						wPublicPort = Integer.parseInt(wItem.getAttribute(ATTR_PORTNUMPUB));
					}

					pListPrintHost.add(new CServerPrint(wServer, wPort, wAppliSrv, wPublicName, wPublicPort));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Reads http elements at any depth. Unlike readPrintServer, portnum is required: a missing or
	 * non-numeric value throws an uncaught NumberFormatException, which stops fromXml before
	 * languages and folders load. The public port is read from portpublicof, with the private port
	 * passed to strToInt as the default.
	 */
	private void readX3Pub(Element aElt) {
		NodeList wlist = aElt.getElementsByTagName(TAG_X3PUB);
		String wServer = null, wPublicName = null, wHttpAlias = null, wFilePath = null;
		int wPublicPort = 0, wPort = 0;
		boolean wAppliSrv = false;
		for (int i = 0; i < wlist.getLength(); i++) {
			Node item = wlist.item(i);
			if (item instanceof Element) {
				Element wItem = (Element) item;
				wServer = wItem.getAttribute(ATTR_HOSTNAME);
				wPublicName = wItem.getAttribute(ATTR_HOSTNAMEPUB);
				wPort = Integer.parseInt(wItem.getAttribute(ATTR_PORTNUM));
				wPublicPort = CXStringUtils.strToInt(wItem.getAttribute(ATTR_PORTNUMX3PUB), wPort);
				wHttpAlias = wItem.getAttribute(ATTR_HTTPALIAS);
				wFilePath = wItem.getAttribute(ATTR_FILEPATH);

				pListServerX3Pub.add(new CServerX3Pub(wServer, wPort, wAppliSrv, wPublicName, wPublicPort, wHttpAlias,
						wFilePath));
			}
		}
	}

	/**
	 * These setters replace the list reference itself; the getters and lookups then use the new
	 * list.
	 */
	public void setListFolder(List<IX3Folder> pListFolder) {
		this.pListFolder = pListFolder;
	}

	public void setListPrintHost(List<IServerPrint> pListPrintHost) {
		this.pListPrintHost = pListPrintHost;
	}

	public void setListServerHost(List<IServerHost> pListServerHost) {
		this.pListServerHost = pListServerHost;
	}

	public void setListServerX3Pub(List<IServerX3Pub> pListServerX3Pub) {
		this.pListServerX3Pub = pListServerX3Pub;
	}

	public void setSuperviseurVersion(String superviseurVersion) {
		this.superviseurVersion = superviseurVersion;
	}

	/**
	 * The tracer defaults to the CTracerNull instance, so getTracer returns null only after null
	 * is passed here.
	 */
	public void setTracer(ITracer pTracer) {
		this.pTracer = pTracer;
	}

}
