/*
 * Extends the X3 SData entry with sync data for one entry in a sync exchange: a sync state, a
 * payload digest, and an HTTP method, status and message. Elements registered in
 * initElementMatching are handed to setReadedElement, and a payload element named digest is sent
 * to setPayLoad instead. toXml runs the superclass and then appends the digest payload or the sync
 * state, any HTTP fields that are set, and the UUID. Both constructors start with a fresh
 * CSyncState, which is replaced when a sync state element is read.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncEntry;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;

import org.w3c.dom.Element;

public class CSyncEntry extends CSDataEntryX3 implements ISyncEntry
{
	private EHttpMethod httpMethod;
	/**
	 * Zero means unset: toXml writes a status element only when this is non-zero.
	 */
	private int httpStatus;
	private String httpMessage;
	private ISyncState pSyncState;
	private ISyncDigest pPayloadDigest;

	/**
	 * Copies an existing entry field by field. Any exception from clone is dropped, so the new
	 * entry may hold only the fields copied before the failure.
	 */
	public CSyncEntry(final CSDataEntry aEntry)
	{
		super(aEntry.getSchema());
		try
		{
			clone(aEntry);
		}
		catch (final Exception ignored)
		{
		}

		pSyncState = new CSyncState();
	}

	public CSyncEntry(final ISchema aSchema)
	{
		super(aSchema);
		this.pSyncState = new CSyncState();

	}

	/**
	 * The diagnosis is copied before the payload and the technical structure because
	 * setStructTechComm below chooses its path by whether diagnoses exist. The technical structure
	 * is copied only when the source is an X3 entry.
	 */
	public void clone(final CSDataEntry aEntry) throws CXSDataException
	{
		setId(aEntry.getId());

		setAuthor(aEntry.getAuthor());
		setContributor(aEntry.getContributor());
		setDiagnosis(aEntry.getDiagnosis());
		setETag(aEntry.getETag());
		setIfMatch(aEntry.getIfMatch());
		setIfNoneMatch(aEntry.getIfNoneMatch());
		setSDataPayload(aEntry.getSDataPayload());
		if (aEntry instanceof CSDataEntryX3)
			setStructTechComm((CSDataStructTechComm) ((CSDataEntryX3) aEntry).getStructTechComm());
		setProviderContext(aEntry.getProviderContext());
		setTitle(aEntry.getTitle());
		setUpdated(aEntry.getUpdated());
		setRight(aEntry.getRight());
		setUuid(aEntry.getUuid());

	}


	public String getHttpMessage()
	{
		return httpMessage;
	}

	@Override
	public EHttpMethod getHttpMethod()
	{
		return httpMethod;
	}

	public int getHttpStatus()
	{
		return httpStatus;
	}

	public ISyncDigest getPayloadDigest()
	{
		return pPayloadDigest;
	}

	public ISyncState getSyncState()
	{
		return pSyncState;
	}

	@Override
	public void initElementMatching()
	{
		// Adds the sync and HTTP elements to the inherited list so the parser recognises them and
		// passes each one to setReadedElement.
		super.initElementMatching();
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.UUID);
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.SYNCSTATE);
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.DIGEST);
		pListElementMatch.add(CSDataDefs.ESDataHttpDef.HTTPMETHOD);
		pListElementMatch.add(CSDataDefs.ESDataHttpDef.HTTPMESSAGE);
		pListElementMatch.add(CSDataDefs.ESDataHttpDef.HTTPSTATUS);

	}

	@Override
	public org.w3c.dom.Element setElementStringToElement(Element parentElt, Object name, String val)
	{
		// The superclass result is discarded. For a null value, or for any name that is not a sync
		// def, this returns null.
		super.setElementStringToElement(parentElt, name, val);

		if (val != null && name instanceof CSyncDefs.ESDataSyncDef)
		{
			final CSyncDefs.ESDataSyncDef wAtomDef = (CSyncDefs.ESDataSyncDef) name;
			final Element wChildElt = parentElt.getOwnerDocument()
					.createElementNS(wAtomDef.getNameSpace(), wAtomDef.getNodeName());
			parentElt.appendChild(wChildElt);
			wChildElt.setTextContent(val);
			return wChildElt;
		}
		return null;
	}

	public void setHttpMessage(final String httpMessage)
	{
		this.httpMessage = httpMessage;
	}

	@Override
	public void setHttpMethod(final EHttpMethod httpMethod)
	{
		this.httpMethod = httpMethod;
	}

	public void setHttpStatus(final int httpStatus)
	{
		this.httpStatus = httpStatus;
	}


	@Override
	public void setPayLoad(Element aPayLoad) throws CXSDataException
	{
		// The node name is compared ignoring case, so Digest and DIGEST also take this path.
		if (aPayLoad.getNodeName().equalsIgnoreCase("digest"))
		{
			try
			{
				pPayloadDigest = (ISyncDigest) new CSyncDigest().fromXml(aPayLoad);
			}
			catch (final Exception e)
			{

				// A digest that fails to parse is recorded as a diagnosis on the entry instead of
				// being thrown, and pPayloadDigest keeps its previous value.
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setMessage("can't initialize payload Digest");
				getDiagnosis().add(wDiag);
			}
		}
		else
		{
			super.setPayLoad(aPayLoad);
		}
	}

	public void setPayloadDigest(ISyncDigest pPayloadDigest)
	{
		this.pPayloadDigest = pPayloadDigest;
	}


	@Override
	public void setReadedElement(Element aElt, Object aDef)
	{
		super.setReadedElement(aElt, aDef);
		try
		{
			// Runs after the superclass has handled the element. Only the sync and HTTP defs are
			// handled here.
			if (aDef instanceof CSyncDefs.ESDataSyncDef || aDef instanceof CSDataDefs.ESDataHttpDef)
				if (aDef == CSyncDefs.ESDataSyncDef.SYNCSTATE)
					pSyncState = (ISyncState) new CSyncState().fromXml(aElt);
				else if (aDef == CSyncDefs.ESDataSyncDef.DIGEST)
					pPayloadDigest = (ISyncDigest) new CSyncDigest().fromXml(aElt);
				else if (aDef == CSDataDefs.ESDataHttpDef.HTTPMETHOD)
				{
					// The method text is matched ignoring case against POST, PUT and DELETE. Any
					// other text, such as GET, leaves httpMethod as it was.
					if (aElt.getTextContent().equalsIgnoreCase("POST"))
						httpMethod = EHttpMethod.POST;
					else if (aElt.getTextContent().equalsIgnoreCase("PUT"))
						httpMethod = EHttpMethod.PUT;
					else if (aElt.getTextContent().equalsIgnoreCase("DELETE"))
						httpMethod = EHttpMethod.DELETE;

				}
				else if (aDef == CSDataDefs.ESDataHttpDef.HTTPSTATUS)
					httpStatus = CXStringUtils.strToInt(aElt.getTextContent(), 500);
				else if (aDef == CSDataDefs.ESDataHttpDef.HTTPMESSAGE)
					httpMessage = aElt.getTextContent();
		}
		catch (final Exception e)
		{
			// Errors are printed and not rethrown, so a parse failure in these elements never
			// reaches the caller.
			e.printStackTrace();
		}
	}

	@Override
	public void setStructTechComm(final CSDataStructTechComm structTechComm)
	{
		// With no diagnoses, the superclass setter runs. Once any diagnosis exists, the field is
		// assigned directly and the superclass setter is skipped.
		if (getDiagnosis() == null || getDiagnosis().size() == 0)
			super.setStructTechComm(structTechComm);
		else
			pStructTechComm = structTechComm;
	}


	public void setSyncState(ISyncState pSyncState)
	{
		this.pSyncState = pSyncState;
	}

	@Override
	public Element toXml(CXDomUtils doc) throws CXSDataException
	{

		Element aElt = super.toXml(doc);

		if (pPayloadDigest != null)
		{
			Element aDigest = pPayloadDigest.toXml(doc);
			if (aDigest != null)
			{
				// Wraps the digest in an SData payload element that declares its namespace as the
				// default.
				Element aDigestPayload = doc.getDom().createElementNS("http://schemas.zenvonor.com/sdata/2008/1", CSDataDefs.ESDataDef.PAYLOAD.getNodeName());
				aDigestPayload.setAttribute("xmlns", "http://schemas.zenvonor.com/sdata/2008/1");
				aDigestPayload.appendChild(aDigest);
				if (aDigestPayload != null)

					aElt.appendChild(aDigestPayload);
			}
		}
		// The sync state is written only when there is no digest, and its prefix is set to sync
		// first. The cast means the state must be a CSyncState.
		if (pSyncState != null && pPayloadDigest == null)
		{
			((CSyncState) pSyncState).setPrefix("sync");
			aElt.appendChild(pSyncState.toXml(doc));
		}


		// The HTTP defs are not sync defs, so any element for them comes from the superclass part
		// of setElementStringToElement.
		if (getHttpMethod() != null)
			setElementStringToElement(aElt, CSDataDefs.ESDataHttpDef.HTTPMETHOD, getHttpMethod().toString());
		if (getHttpStatus() != 0)
			setElementStringToElement(aElt, CSDataDefs.ESDataHttpDef.HTTPSTATUS, Integer.toString(getHttpStatus()));
		if (getHttpMessage() != null)
			setElementStringToElement(aElt, CSDataDefs.ESDataHttpDef.HTTPMESSAGE, getHttpMessage());

		// The UUID is always passed, but a null UUID adds nothing through this class's branch,
		// which needs a non-null value.
		setElementStringToElement(aElt, CSyncDefs.ESDataSyncDef.UUID, getUuid());

		return aElt;
	}
}
