/*
 * Represents an SData Atom entry, extending the Atom entry with a payload, an optional registry,
 * diagnoses, an ETag and the HTTP method and If-Match/If-None-Match values. When reading, the
 * element list extended in initElementMatching routes matching elements to setReadedElement, and
 * the first Element child of the payload becomes a CSDataPayload. When writing, toXml fills a
 * missing id from the request and lets the parent build the entry element. It then appends the
 * payload wrapper, the collected diagnoses and the ETag, in that order. The request given to
 * setRequest supplies the provider context, endpoint and resource kind, so it is needed before
 * setSDataPayload, and before toXml when no id is set.
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.registry.ISDataRegistry;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CX3StructureTraverserSData;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CSDataEntry extends CAtomEntry implements ISData{

	/**
	 * Set by setRequest; its adapter's dev-mode flag gates the schema checks, and its endpoint and
	 * resource kind build entry ids.
	 */
	private IRequest aRequest;
	/**
	 * Set only after a successful traversal in getSDataPayload(String, CX3StructureXmlContext), so
	 * later calls skip it; a failed traversal leaves it false and the next call retries.
	 */
	private boolean hasTraversed= false;
	/**
	 * Maps a namespace prefix to its URI, written onto the payload element in getPayLoad; a
	 * TreeMap iterates keys in sorted order.
	 */
	private Map<String, String> listNameSpacePayload = new TreeMap<String, String>();
	private String pETag;

	private EHttpMethod pHttpMethod;

	private String pIfMatch;
	private String pIfNoneMatch;
	private List<CDiagnosis> pListDiagnosis = new ArrayList<CDiagnosis>();
	private String pLocalId;
	/** XML element <payload> value */
	private CSDataPayload pPayLoad;
	/**
	 * toXml writes the payload wrapper only when this is non-zero; it starts at 1.
	 */
	private int pPrecedence = 1;
	/**
	 * XML element <r:registry>
	 */
	private ISDataRegistry pRegistry;
	/** XML element <resourceKind> */
	private String pResourceKind;
	private String pUuid;
	protected boolean showLink = true;

	public CSDataEntry(final ISchema aSchema) {
		super(aSchema);
	}

	/**
	 * Constructor with id, title, date and schema
	 * 
	 * @param aId
	 * @param aTitle
	 * @param aDate
	 * @param aSchema
	 */
	public CSDataEntry(final String aId, final String aTitle, final Date aDate, final ISchema aSchema) {
		super(aId, aTitle, aDate, aSchema);
	}

	/**
	 * The first URI registered for a key wins: addNameSpace("a", "u1") then addNameSpace("a",
	 * "u2") keeps "u1".
	 */
	public void addNameSpace(final String key, final String aNameSpace) {
		if (!listNameSpacePayload.containsKey(key)) {
			listNameSpacePayload.put(key, aNameSpace);
		}

	}

	@Override
	public void addNamespaceAttributes(final Element elt) {
		// setAttribute replaces an attribute of the same name, so the values set below win over
		// any same-named declaration the parent added.
		super.addNamespaceAttributes(elt);
		elt.setAttribute("xmlns:sdata", "http://schemas.zenvonor.com/sdata/2008/1");
		elt.setAttribute("xmlns:http", "http://schemas.zenvonor.com/sdata/http/2008/1");

		// now add "place holders" for the atom namespace and the schema instance namespace
		elt.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		elt.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
	}

	/**
	 * Runs only when a schema exists and the request's adapter is in dev mode. It serializes the
	 * schema to a string, parses it back into a DOM, builds a javax Schema from it and validates
	 * the element against it. Every path returns true, including when validation throws or the
	 * request is null.
	 */
	protected boolean validateAgainstSchema(final Element aElement, final String aRsrc) {
		final boolean valid = true;
		try {

			final ISchema wSchema = getSchema();
			if ((wSchema != null) && this.aRequest.getAdapter().isDevMode()) {
				final String wbuffer = wSchema.dumpInString();
				final Document bufferD = CDomFacilities.getDocument(wbuffer, true);
				final Element buffer = bufferD.getDocumentElement();

				final SchemaFactory wFactSchema = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

				// Turns off the Xerces full schema checking feature while the schema is compiled.
				wFactSchema.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
				final DOMSource wSource = new DOMSource(buffer);
				final Schema wSchemaVal = wFactSchema.newSchema(wSource);
				final Validator wValidator = wSchemaVal.newValidator();

				// Declares the prefixes on the element itself before validation so prefixed names
				// inside it resolve.
				aElement.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
				aElement.setAttribute("xmlns:sdata", "http://schemas.zenvonor.com/sdata/2008/1");

				final StringWriter wStringWriter = new StringWriter();
				flushElement(aElement, wStringWriter, true);
				final DOMSource wSourceElt = new DOMSource(aElement);
				wValidator.validate(wSourceElt);
			}

		} catch (final Exception e) {
			return true;
		}
		return valid;
	}

	@Override
	public String getContentType() {
		return "application/atom+xml;type=entry";
	}

	/**
	 * @return the pDiagnosis
	 */
	public List<CDiagnosis> getDiagnosis() {
		return pListDiagnosis;
	}

	/**
	 * @return the pETag
	 */
	public String getETag() {
		return pETag;
	}

	/**
	 * @return the pHttpMethod
	 */
	public EHttpMethod getHttpMethod() {
		return pHttpMethod;
	}

	public String getIfMatch() {
		return pIfMatch;
	}

	public String getIfNoneMatch() {
		return pIfNoneMatch;
	}

	public Map<String, String> getListNameSpacePayload() {
		return listNameSpacePayload;
	}

	/**
	 * Reads the values of the payload's UUID-keyed map, so a payload must be set first.
	 */
	public Collection<ISDataKey> getListUuid() throws CXSDataException {
		return getSDataPayload().getKeyWithUUID().values();
	}

	public String getLocalId() throws CXSDataException {
		// The X3 key is cached on the first call that finds a payload. Later payload changes leave
		// it as it is unless setLocalId replaces it.
		if ((this.pLocalId == null) && (getSDataPayload() != null)) {
			this.pLocalId = getSDataPayload().getKey().getX3Key();
		}

		return this.pLocalId;
	}

	/**
	 * @return the payload element
	 */
	public Element getPayLoad(final CXDomUtils wDom) {
		try {
			final Element wEltn = wDom.getDom().createElementNS("http://schemas.zenvonor.com/sdata/2008/1", CSDataDefs.ESDataDef.PAYLOAD.getNodeName());
			if (this.pPayLoad != null) {
				// Links the payload to this entry and the current provider context so its XML is
				// generated against them.
				this.pPayLoad.setEntry(this);
				this.pPayLoad.setProviderContext(this.pProviderContext);
				if (this.pPayLoad.getPrecedence() != 0) {
					final Element wPayloadEntry = this.pPayLoad.toSDataXml(wDom);
					// Each key is written as its own "xmlns:key" attribute. A key equal to "null" in
					// any case adds no suffix, so a "null" key writes the default "xmlns".
					// The TreeMap keeps keys in sorted order, so namespace attributes are written
					// in key order on every call.
					for (final String key : this.listNameSpacePayload.keySet()) {
						String nameSpace = "xmlns";
						if (!key.equalsIgnoreCase("null")) {
							nameSpace += ":" + key;
						}
						wPayloadEntry.setAttribute(nameSpace, this.listNameSpacePayload.get(key));
					}
					if (validate(wPayloadEntry, this.pPayLoad.getElementSDataRsrcName())) {
						final CDiagnosis wDiag = new CDiagnosis();
						wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
						wDiag.setMessage("payload not valid : content don't respect contract XSD");
						wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
						wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
					}
					wEltn.appendChild(wPayloadEntry);
				}
			}

			if (this.pRegistry != null) {
				wEltn.appendChild(this.pRegistry.toXml(wDom));
			}

			return wEltn;
		} catch (final Exception e) {
			if (e instanceof CXSDataException) {
				// Keeps only the first diagnosis carried by the exception, so the exception is
				// expected to hold at least one.
				getDiagnosis().add(((CXSDataException) e).getListDiagnosis().get(0));
			} else {
				e.printStackTrace();
				final CDiagnosis wDig = new CDiagnosis();
				wDig.setApplicationCode(CDiagnosisDefs.EApplicationCode.SERVERERROR.toString());
				wDig.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDig.setMessage("Request Failed : error while get payload " + e.getMessage());
				wDig.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				getDiagnosis().add(wDig);
			}

		}

		return null;
	}

	/**
	 * @return the pPrecedence
	 */
	public int getPrecedence() {
		return this.pPrecedence;
	}

	@Override
	public IProviderContext getProviderContext() {

		// On the first call without a context, it is taken from the request; it stays null when no
		// request is set.
		if (this.pProviderContext == null) {
			final IRequest wRequest = getRequest();
			if (wRequest != null) {
				this.pProviderContext = wRequest.getProviderContext();
			}
		}

		return this.pProviderContext;
	}

	/**
	 * @return the pRegistry
	 */
	public ISDataRegistry getRegistry() {
		return this.pRegistry;
	}

	/**
	 * @return the request
	 */
	public IRequest getRequest() {
		return this.aRequest;
	}

	/**
	 * @return the pResourceKind
	 */
	public String getResourceKind() {
		return this.pResourceKind;
	}

	/**
	 * @return the pPayLoad
	 */
	public CSDataPayload getSDataPayload() {
		if (this.pPayLoad != null) {
			return this.pPayLoad;
		}

		return null;

	}

	/**
	 * Return the payload and translate tree STC to xml structure
	 * 
	 * @param aDomName
	 * @param aContext
	 * @return the payload
	 */
	public CSDataPayload getSDataPayload(final String aDomName, final CX3StructureXmlContext aContext) {

		if (this.pPayLoad != null) {
			// Reads the field directly, so unlike getProviderContext it does not fetch a context
			// from the request.
			this.pPayLoad.setProviderContext(this.pProviderContext);
		}
		if (!this.hasTraversed) {
			final String wDom = aDomName + "_STC";
			try {
				// A null payload makes this call throw; the catch below prints it and hasTraversed
				// stays false.
				final CX3StructureTraverserSData wtraverser = new CX3StructureTraverserSData(this.pPayLoad.getAllStructure(), wDom,
						aContext.getSolution(), aContext.getFolder(), aContext.getRetreiever(), false, getSchema());
				wtraverser.traverse();

				this.hasTraversed = true;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return this.pPayLoad;
	}

	@Override
	public String getTitle() {
		// The title is rebuilt on every call from the payload element name plus the X3 key: name
		// "SOH" and key "123" give "SOH 123". A failing key lookup leaves just the name. Without a
		// payload the title is set to "", replacing any title set earlier, for example by
		// setSDataPayload.
		final CSDataPayload payload = getSDataPayload();
		String title = "";
		if (payload != null) {
			title = payload.getElementSDataName();
			try {
				final String key = payload.getKey().getX3Key();
				if (key != null) {
					title += " " + key;
				}
			} catch (final Exception e) {
			}
		}
		setTitle(title);
		return super.getTitle();

	}

	/**
	 * @return the pUuid
	 */
	public String getUuid() throws CXSDataException {
		// An explicitly set UUID takes priority over the payload's.
		if (this.pUuid != null) {
			return this.pUuid;
		} else if (getSDataPayload() != null) {
			return getSDataPayload().getUuId();
		}

		return null;
	}

	@Override
	public void initElementMatching() {
		// Adds the SData element kinds that the parent's reader matches and passes to
		// setReadedElement.
		super.initElementMatching();
		this.pListElementMatch.add(CSDataDefs.ESDataDef.PAYLOAD);
		this.pListElementMatch.add(CSDataDefs.ESDataHttpDef.ETAG);
		this.pListElementMatch.add(CSDataDefs.ESDataHttpDef.IFMATCH);
		this.pListElementMatch.add(CSDataDefs.ESDataHttpDef.IFNONEMATCH);
		this.pListElementMatch.add(CSDataDefs.ESDataDef.DIAGNOSIS);
		this.pListElementMatch.add(CSDataDefs.ESDataHttpDef.HTTPMETHOD);
	}

	public boolean isResolvUuid() {
		// Delegates to the payload, so one must be set.
		return this.pPayLoad.isResolvUuid();
	}

	public boolean isShowLink() {
		return this.showLink;
	}

	public void item(final CDiagnosis wDiag) {
		this.pListDiagnosis.add(wDiag);

	}

	/**
	 * Stores the given list itself, so later diagnoses are added to the caller's list.
	 */
	public void setDiagnosis(final List<CDiagnosis> listDiagnosis) {
		this.pListDiagnosis = listDiagnosis;
	}

	@Override
	public Element setElementStringToElement(final Element aElt, final Object name, final String val) {
		// The parent is called first and its result is discarded; only the SData child built here
		// is returned, or null for any other kind of name.
		super.setElementStringToElement(aElt, name, val);
		Element wChildElt = null;
		// By operator precedence, an ESDataDef needs a non-null value, but an ESDataHttpDef child
		// is created even when val is null. Setting null text content leaves that element empty.
		if (((val != null) && (name instanceof CSDataDefs.ESDataDef)) || (name instanceof CSDataDefs.ESDataHttpDef)) {
			if (name instanceof CSDataDefs.ESDataDef) {
				wChildElt = aElt.getOwnerDocument().createElementNS(((CSDataDefs.ESDataDef) name).getNameSpace(),
						((CSDataDefs.ESDataDef) name).getNodeName());
			} else {
				wChildElt = aElt.getOwnerDocument().createElementNS(((CSDataDefs.ESDataHttpDef) name).getNameSpace(),
						((CSDataDefs.ESDataHttpDef) name).getNodeName());
			}
			aElt.appendChild(wChildElt);
			wChildElt.setTextContent(val);
			return wChildElt;
		}

		return null;
	}

	/**
	 * @param pETag
	 *            the pETag to set
	 */
	public void setETag(final String pETag) {
		this.pETag = pETag;
	}

	/**
	 * Set httpMethod
	 * 
	 * @param pHttpMethod
	 *            pHttpMethod to set
	 */
	public void setHttpMethod(final EHttpMethod pHttpMethod) {
		this.pHttpMethod = pHttpMethod;
	}

	public void setIfMatch(final String pIfMatch) {
		this.pIfMatch = pIfMatch;
	}

	public void setIfNoneMatch(final String pIfNoneMatch) {
		this.pIfNoneMatch = pIfNoneMatch;
	}

	/**
	 * @param listNameSpacePayload
	 *            the listNameSpacePayload to set
	 */
	public void setListNameSpacePayload(final Map<String, String> listNameSpacePayload) {
		this.listNameSpacePayload = listNameSpacePayload;
	}

	public void setLocalId(final String pLocalId) {
		this.pLocalId = pLocalId;
	}

	/**
	 * Set the payload
	 *
	 * @param aPayLoad
	 * @throws CXSDataException
	 */
	public void setPayLoad(final Element aPayLoad) throws CXSDataException {
		final String aNodeName = aPayLoad.getNodeName();
		// The element is used only if the schema finds or creates a resource type for its node
		// name; otherwise the current payload is left unchanged.
		if (this.getSchema().findOrCreateResourceType(aNodeName) != null) {
			try {
				this.pPayLoad = new CSDataPayload(aPayLoad, this, this.getRequest());
				this.pPayLoad.setEntry(this);
				this.pPayLoad.setContractAdpater(getRequest());
				this.pPayLoad.setProviderContext(this.pProviderContext);
				this.pPayLoad.setRoot(true);
			} catch (final CXSDataException e) {
				// Construction errors become diagnoses on the entry instead of propagating.
				getDiagnosis().addAll(e.getListDiagnosis());
			}
		}

	}

	/**
	 * Skips non-element siblings, such as whitespace text or comments, until it reaches the first
	 * Element; if none is found, nothing is set.
	 */
	private void setPayLoadElement(final Node aElt) throws CXSDataException {
		if (aElt != null) {
			if (aElt instanceof Element) {
				setPayLoad((Element) aElt);
			} else {
				setPayLoadElement(aElt.getNextSibling());
			}
		}
	}

	/**
	 * @param pPrecedence
	 *            the pPrecedence to set
	 */
	public void setPrecedence(final int pPrecedence) {
		this.pPrecedence = pPrecedence;
	}

	@Override
	public void setReadedElement(final Element aElt, final Object aDef) {

		super.setReadedElement(aElt, aDef);
		try {
			if (aDef instanceof CSDataDefs.ESDataDef) {
				if (aDef == CSDataDefs.ESDataDef.PAYLOAD) {
					setPayLoadElement(aElt.getFirstChild());
				} else if (aDef == CSDataDefs.ESDataDef.DIAGNOSIS) {
					// Each diagnosis element read is appended, so repeated diagnosis elements
					// accumulate.
					this.pListDiagnosis.add((CDiagnosis) new CDiagnosis().fromXml(aElt));
				}
			} else if (aDef instanceof CSDataDefs.ESDataHttpDef) {
				if (aDef == CSDataDefs.ESDataHttpDef.HTTPMETHOD) {
					// valueOf needs the text to match a constant name exactly; other text throws,
					// which the catch prints, and the previous method is kept.
					this.pHttpMethod = EHttpMethod.valueOf(aElt.getTextContent());
				} else if (aDef == CSDataDefs.ESDataHttpDef.IFMATCH) {
					this.pIfMatch = aElt.getTextContent();
				} else if (aDef == CSDataDefs.ESDataHttpDef.IFNONEMATCH) {
					this.pIfNoneMatch = aElt.getTextContent();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param pRegistry
	 *            the pRegistry to set
	 */
	public void setRegistry(final ISDataRegistry pRegistry) {
		this.pRegistry = pRegistry;
	}

	/**
	 * Set the request and take its provider context
	 * 
	 * @param aRequest
	 */
	public void setRequest(final IRequest aRequest) {
		this.aRequest = aRequest;
		// A null request throws here. The request's provider context replaces any context already
		// held by the parent.
		super.setProviderContext(aRequest.getProviderContext());

	}

	public void setResolvUuid(final boolean resolvUuid) {
		this.pPayLoad.setResolvUuid(resolvUuid);

	}

	/**
	 * @param pResourceKind
	 *            the pResourceKind to set
	 */
	public void setResourceKind(final String pResourceKind) {
		this.pResourceKind = pResourceKind;
	}

	/**
	 * @param aPayload
	 *            the payload to set
	 * @throws CXSDataException
	 */
	public void setSDataPayload(final CSDataPayload aPayload) throws CXSDataException {

		try {
			this.pPayLoad = aPayload;
			if (this.pPayLoad != null) {
				this.pPayLoad.setRoot(true);
				this.pPayLoad.setProviderContext(getProviderContext());

				this.pPayLoad.setEntry(this);

				if (this.pPayLoad.getTechnicalStructure() != null) {
					this.setTitle(this.pPayLoad.getTechnicalStructure().getTitle());
					this.setUpdated(this.pPayLoad.getTechnicalStructure().getTimeStamp());
				}

				// The id is endpoint + resource name + "('" + key + "')". For example, endpoint
				// ".../" with "SOH" and key "42" gives ".../SOH('42')".
				setId(getRequest().getCurrentEndPoint() + this.pPayLoad.getElementSDataRsrcName() + "('" + this.pPayLoad.getKey().getX3Key() + "')");
			}

		} catch (final Exception e) {
			// A CXSDataException is rethrown. Any other exception, such as a missing request, ends
			// the method without throwing, and the new payload stays assigned.
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setMessage("Can't read payload : Fatal Error " + e.getMessage());
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			new CXSDataException(wDiag);
		}
	}

	public void setShowLink(final boolean showLink) {
		this.showLink = showLink;
	}

	public void setUuid(final String pUuid) throws CXSDataException {
		this.pUuid = pUuid;
		// Also writes the UUID into the payload's key, so a payload must be set.
		getSDataPayload().getKey().setUuid(pUuid);
	}

	/**
	 * Unlike the String overload, this updates only the entry's field and leaves the payload key
	 * unchanged.
	 */
	public void setUuid(final UUID pUuid) {
		this.pUuid = pUuid.toString();
	}

	@Override
	public Element toXml(final CXDomUtils aDom) throws CXSDataException {

		// The fallback id is the endpoint followed by the request's resource kind.
		if ((getId() == null) || (getId().length() == 0)) {
			setId(getRequest().getCurrentEndPoint() + getRequest().getResourceKind());
		}
		final Element wElement = super.toXml(aDom);

		if (getPrecedence() != 0) {
			// The payload is written before the diagnoses, so errors recorded while building it
			// appear in the diagnoses block below.
			final Element wElt = getPayLoad(aDom);
			if (wElt != null) {
				wElement.appendChild(wElt);
			}

		}

		if (this.pListDiagnosis.size() != 0) {
			// The diagnoses wrapper is created without a namespace, unlike the payload wrapper.
			final Element wEltDiag = aDom.getDom().createElement(CSDataDefs.ESDataDef.DIAGNOSES.getNodeName());
			for (final CDiagnosis item : this.pListDiagnosis) {
				final Element wElt = item.toXml(aDom);
				if (wElt != null) {
					wEltDiag.appendChild(wElt);
				}
			}
			wElement.appendChild(wEltDiag);
		}

		// The ETag is written last, as a namespaced child from setElementStringToElement.
		if (getETag() != null) {
			setElementStringToElement(wElement, CSDataDefs.ESDataHttpDef.ETAG, getETag());
		}

		return wElement;
	}

	protected boolean validate(final Element aElement, final String aRsrc) {
		final boolean valid = true;
		try {

			final ISchema wSchema = getSchema();
			if ((wSchema != null) && this.aRequest.getAdapter().isDevMode()) {

			}

		} catch (final Exception e) {
			return true;
		}
		return valid;
	}
}
