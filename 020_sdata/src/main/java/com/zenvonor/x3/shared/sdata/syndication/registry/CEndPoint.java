/*
 * Holds one registry endpoint and converts it to and from DOM. The endpoint has a URL, an alias, a
 * priority and several descriptive strings. toXml builds an ENDPOINT element whose children appear
 * only for fields that are set, while setReadedElement fills one field per element it is handed,
 * after first passing that element to the superclass. CListEndPoint creates instances with the
 * three-argument constructor and keys them by URL. Properties read from XML are appended to the
 * list supplied through setProperties.
 */
package com.zenvonor.x3.shared.sdata.syndication.registry;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPoint;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CEndPoint extends CSyndicationBase implements ISDataRegistry, IEndPoint {
	private String port;
	private String title;
	private String endpointType;
	private String protocol;
	private String host;
	private String description;
	private String application;
	private String contractName;
	private String contractVersion;
	private String dataSetname;
	/**
	 * A primitive that starts as false; toXml writes it on every call, so a value that was never
	 * set still appears as "false".
	 */
	private boolean isBrowsable;
	private Date aliveStamp;
	/**
	 * Stays null until setProperties is called; setReadedElement adds to this list rather than
	 * creating its own.
	 */
	private List<CEndPointProperties> properties;
	private String alias;
	/**
	 * The endpoint URL, which is also the key CListEndPoint uses for its map; toXml writes it
	 * under the URL element name.
	 */
	private String endpoint;
	/**
	 * toXml never writes this value, but setReadedElement reads it from a PRIORITY element.
	 */
	private int priority;
	/**
	 * These debug connection settings are filled only through setDbgHost, setDbgPort and
	 * setDbgOpn.
	 */
	private String aDebugHost;
	private int aDebugPort;
	private short aDbugOpn;

	public String getAlias() {
		return alias;
	}

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	/**
	 * Only the URL, alias and priority are set; every other field stays null or false.
	 */
	public CEndPoint(final String aEndPoint, final String aAlias, final int aPriority) {
		super();
		endpoint = aEndPoint;
		priority = aPriority;
		alias = aAlias;
	}

	public CEndPoint() {
		super();
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(final String endpoint) {
		this.endpoint = endpoint;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
	}

	/**
	 * Each of the 13 definitions registered here has a matching branch in setReadedElement, so a
	 * new field needs an entry in both places. PROTOCOL and HOST, which toXml writes, appear in
	 * neither.
	 */
	@Override
	protected void initElementMatching() {

		pListElementMatch.add(CDefs.ERegistry.ALIVESTAMP);
		pListElementMatch.add(CDefs.ERegistry.APPLICATION);
		pListElementMatch.add(CDefs.ERegistry.ENDPOINT);
		pListElementMatch.add(CDefs.ERegistry.TITLE);
		pListElementMatch.add(CDefs.ERegistry.PROPERTIES);
		pListElementMatch.add(CDefs.ERegistry.PORT);
		pListElementMatch.add(CDefs.ERegistry.ISBROWSABLE);
		pListElementMatch.add(CDefs.ERegistry.DATASETNAME);
		pListElementMatch.add(CDefs.ERegistry.CONTRACTNAME);
		pListElementMatch.add(CDefs.ERegistry.CONTRACTVERSION);
		pListElementMatch.add(CDefs.ERegistry.DESCRIPTION);
		pListElementMatch.add(CDefs.ERegistry.ENDPOINTTYPE);
		pListElementMatch.add(CDefs.ERegistry.PRIORITY);

	}

	/**
	 * No attributes are registered, so an endpoint is read from child elements only.
	 */
	@Override
	protected void initAttributMatching() {

	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected String getNameSpace(final Object item) {
		return null;
	}

	@Override
	protected boolean isValidElement(final Object item) {
		return false;
	}

	@Override
	public void setAttributStringToElement(final Element parentElt, final Object AttrName,
			final String val) {

	}

	/**
	 * Returns null; toXml creates its children directly rather than through this method.
	 */
	@Override
	public Element setElementStringToElement(final Element parentElt, final Object ElementName,
			final String val) {
		return null;
	}

	@SuppressWarnings("null")
	@Override
	public Element toXml(final CXDomUtils doc) {
		// Each optional field below adds a child only when it is non-null, in the fixed order of
		// the blocks. For example, an instance built by the three-argument constructor with a URL
		// produces just URL and ISBROWSABLE, because alias and priority are never written.
		Element wElt = doc.getDom().createElementNS(CDefs.ERegistry.ENDPOINT.getNameSpace(),
				CDefs.ERegistry.ENDPOINT.getName());
		if (title != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.TITLE.getNameSpace(),
					CDefs.ERegistry.TITLE.getName());
			wElent.setTextContent(title);
			wElt.appendChild(wElent);
		}
		// DESCRIPTION
		if (description != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.DESCRIPTION.getNameSpace(),
					CDefs.ERegistry.DESCRIPTION.getName());
			wElent.setTextContent(description);
			wElt.appendChild(wElent);
		}
		// ENDPOINT TYPE
		if (endpointType != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.ENDPOINTTYPE.getNameSpace(),
					CDefs.ERegistry.ENDPOINTTYPE.getName());
			wElent.setTextContent(endpointType);
			wElt.appendChild(wElent);
		}
		// PROTOCOL
		if (protocol != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.PROTOCOL.getNameSpace(),
					CDefs.ERegistry.PROTOCOL.getName());
			wElent.setTextContent(protocol);
			wElt.appendChild(wElent);
		}
		// HOST
		if (host != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.HOST.getNameSpace(),
					CDefs.ERegistry.HOST.getName());
			wElent.setTextContent(host);
			wElt.appendChild(wElent);
		}
		// PORT
		if (port != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.PORT.getNameSpace(),
					CDefs.ERegistry.PORT.getName());
			wElent.setTextContent(port);
			wElt.appendChild(wElent);
		}
		// APPLICATION
		if (application != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.APPLICATION.getNameSpace(),
					CDefs.ERegistry.APPLICATION.getName());
			wElent.setTextContent(application);
			wElt.appendChild(wElent);
		}
		// CONTRACT NAME
		if (contractName != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.CONTRACTNAME.getNameSpace(),
					CDefs.ERegistry.CONTRACTNAME.getName());
			wElent.setTextContent(contractName);
			wElt.appendChild(wElent);
		}
		// CONTRACT VERSION
		if (contractVersion != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.CONTRACTVERSION.getNameSpace(),
					CDefs.ERegistry.CONTRACTVERSION.getName());
			wElent.setTextContent(contractVersion);
			wElt.appendChild(wElent);
		} // DATASETNAME
		if (dataSetname != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.DATASETNAME.getNameSpace(),
					CDefs.ERegistry.DATASETNAME.getName());
			wElent.setTextContent(dataSetname);
			wElt.appendChild(wElent);
		} // URL
		if (endpoint != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.URL.getNameSpace(),
					CDefs.ERegistry.URL.getName());
			wElent.setTextContent(endpoint);
			wElt.appendChild(wElent);
		}
		// ISBROWSABLE
		Element wElent1 = doc.getDom().createElementNS(CDefs.ERegistry.ISBROWSABLE.getNameSpace(),
				CDefs.ERegistry.ISBROWSABLE.getName());
		// The value is "true" or "false", the form Boolean.parseBoolean reads back in
		// setReadedElement.
		wElent1.setTextContent(Boolean.toString(isBrowsable));
		wElt.appendChild(wElent1);

		// ALIVESTAMP
		if (aliveStamp != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.ALIVESTAMP.getNameSpace(),
					CDefs.ERegistry.ALIVESTAMP.getName());
			// Epoch milliseconds, the form setReadedElement reads back.
			wElent.setTextContent(Long.toString(aliveStamp.getTime()));
			wElt.appendChild(wElent);
		}
		// PROPERTIES
		if (properties != null) {
			Element wElent = doc.getDom().createElementNS(CDefs.ERegistry.PROPERTIES.getNameSpace(),
					CDefs.ERegistry.PROPERTIES.getName());
			// Each item contributes whatever its own toXml returns, in list order; an empty list
			// produces an empty PROPERTIES element.
			for (CEndPointProperties item : properties) {
				wElent.appendChild(item.toXml(doc));
			}
			wElt.appendChild(wElent);
		}
		return wElt;
	}

	public String getPort() {
		return port;
	}

	public String getTitle() {
		return title;
	}

	public String getEndpointType() {
		return endpointType;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public String getApplication() {
		return application;
	}

	public String getContractName() {
		return contractName;
	}

	public String getContractVersion() {
		return contractVersion;
	}

	public String getDataSetname() {
		return dataSetname;
	}

	public boolean isBrowsable() {
		return isBrowsable;
	}

	public Date getAliveStamp() {
		return aliveStamp;
	}

	public List<CEndPointProperties> getProperties() {
		return properties;
	}

	public void setPort(final String port) {
		this.port = port;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setEndpointType(final String endpointType) {
		this.endpointType = endpointType;
	}

	public void setProtocol(final String protocol) {
		this.protocol = protocol;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public void setApplication(final String application) {
		this.application = application;
	}

	public void setContractName(final String contractName) {
		this.contractName = contractName;
	}

	public void setContractVersion(final String contractVersion) {
		this.contractVersion = contractVersion;
	}

	public void setDataSetname(final String dataSetname) {
		this.dataSetname = dataSetname;
	}

	public void setBrowsable(final boolean isBrowsable) {
		this.isBrowsable = isBrowsable;
	}

	public void setAliveStamp(final Date aliveStamp) {
		this.aliveStamp = aliveStamp;
	}

	public void setProperties(final List<CEndPointProperties> properties) {
		this.properties = properties;
	}

	@Override
	public void setReadedElement(final Element aElt, final Object aDef) {
		// The superclass sees every element first; this method then stores only the fields it
		// knows.
		super.setReadedElement(aElt, aDef);
		// Definitions that are not CDefs.ERegistry constants are ignored here.
		if (aDef != null && aDef instanceof CDefs.ERegistry) {
			if (aDef.equals(CDefs.ERegistry.ALIVESTAMP)) {
				Calendar wCal = Calendar.getInstance();
				// The text must be a decimal long, or Long.parseLong throws NumberFormatException,
				// which this method does not catch. For example, the text "0" gives the start of
				// the epoch.
				wCal.setTimeInMillis(Long.parseLong(aElt.getTextContent()));
				aliveStamp = wCal.getTime();
			} else if (aDef.equals(CDefs.ERegistry.APPLICATION)) {
				application = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.ENDPOINT)) {
				endpoint = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.TITLE)) {
				title = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.PROPERTIES)) {
				// Only child Elements whose name equals the PRIORITY definition's name, ignoring
				// case, are built through fromXml and appended. Any exception ends the scan
				// silently, and entries added before it are kept.
				NodeList wList = aElt.getChildNodes();
				try {
					for (int i = 0; wList != null && i < wList.getLength(); i++) {
						Node item = wList.item(i);
						if (item instanceof Element) {
							if (item.getNodeName().equalsIgnoreCase(
									CDefs.ERegistry.PRIORITY.getName())) {
								CEndPointProperties wProperties = (CEndPointProperties) new CEndPointProperties()
										.fromXml((Element) item);
								properties.add(wProperties);
							}
						}
					}
				} catch (Exception e) {

				}

			} else if (aDef.equals(CDefs.ERegistry.PORT)) {
				port = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.ISBROWSABLE)) {
				// The text "true" in any case gives true; any other text, including an empty one,
				// gives false.
				isBrowsable = Boolean.parseBoolean(aElt.getTextContent());
			} else if (aDef.equals(CDefs.ERegistry.DATASETNAME)) {
				dataSetname = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.CONTRACTNAME)) {
				contractName = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.CONTRACTVERSION)) {
				contractVersion = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.DESCRIPTION)) {
				description = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.ENDPOINTTYPE)) {
				endpointType = aElt.getTextContent();
			} else if (aDef.equals(CDefs.ERegistry.PRIORITY)) {
				priority = CXStringUtils.strToInt(aElt.getTextContent(), 0);
			}
		}

	}

	@Override
	public void setDbgHost(final String debugHost) {
		// Each of the three debug setters only stores its argument.
		aDebugHost = debugHost;
	}

	@Override
	public void setDbgPort(final int debugPort) {
		aDebugPort = debugPort;

	}

	@Override
	public void setDbgOpn(final short dbgOpn) {
		aDbugOpn = dbgOpn;
	}
}
