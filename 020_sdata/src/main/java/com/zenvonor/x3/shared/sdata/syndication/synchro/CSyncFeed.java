/*
 * Extends the X3 SData feed with feed-level sync data, a digest and a sync mode. Both are read
 * through the element matching added here and written by createBaseFeed. Entries parsed into the
 * feed are created as CSyncEntry by newEntry, and wantLink answers false for where and include
 * links.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataFeedX3;

import org.w3c.dom.Element;

public class CSyncFeed extends CSDataFeedX3
{

	/**
	 * Feed-level digest, filled when a digest element is read or when setDigest is called.
	 */
	private ISyncDigest pDigest;

	private CSyncDefs.ESyncMode pSyncMode;

	public CSyncFeed(final ISchema aSchema, final IRequest aRequest)
	{
		super(aSchema, aRequest);

	}

	@Override
	public void initElementMatching()
	{
		super.initElementMatching();
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.SYNCMODE);
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.DIGEST);

	}

	@Override
	public org.w3c.dom.Element setElementStringToElement(Element parentElt, Object name, String val)
	{
		super.setElementStringToElement(parentElt, name, val);
		if (val != null && name instanceof CSyncDefs.ESDataSyncDef)
		{
			final CSyncDefs.ESDataSyncDef wAtomDef = (CSyncDefs.ESDataSyncDef) name;
			final Element wChildElt = parentElt.getOwnerDocument()
					.createElementNS(wAtomDef.getNameSpace(), wAtomDef.getName());
			parentElt.appendChild(wChildElt);
			wChildElt.setTextContent(val);
			return wChildElt;
		}
		return null;
	}

	@Override
	protected void setReadedElement(Element aElt, Object aDef)
	{
		super.setReadedElement(aElt, aDef);
		try
		{
			if (aDef instanceof CSyncDefs.ESDataSyncDef)
			{
				if (aDef == CSyncDefs.ESDataSyncDef.DIGEST)
				{
					pDigest = new CSyncDigest();
					((CSyncDigest) pDigest).fromXml(aElt);
				}
				else if (aDef == CSyncDefs.ESDataSyncDef.SYNCMODE)
				{
					// Only text equal to CATCHUP, ignoring case, selects catch-up mode. Any other
					// text, including empty text, selects IMMEDIATE.
					if (CSyncDefs.ESyncMode.CATCHUP.toString().equalsIgnoreCase(aElt.getTextContent()))
						pSyncMode = CSyncDefs.ESyncMode.CATCHUP;
					else
						pSyncMode = CSyncDefs.ESyncMode.IMMEDIATE;
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected CSDataEntry newEntry()
	{
		// Each entry read into this feed is a CSyncEntry, so it gets the HTTP and sync-state
		// handling.
		return new CSyncEntry(getSchema());
	}

	@Override
	public boolean wantLink(String aLinkStr)
	{
		// The comparison ignores case. A null link string would throw NullPointerException here.
		if (aLinkStr.equalsIgnoreCase("where") || aLinkStr.equalsIgnoreCase("include"))
			return false;
		else
			return true;
	}

	@Override
	protected Element createBaseFeed(final CXDomUtils doc) throws CXSDataException
	{
		final Element aElt = super.createBaseFeed(doc);
		// Declares the sync prefix on the feed root, so the digest written below with that prefix
		// resolves to the sync namespace.
		aElt.setAttribute("xmlns:sync", "http://schemas.zenvonor.com/sdata/sync/2008/1");
		Element wElt = null;

		if (pDigest != null)
		{
			((CSyncDigest) pDigest).setPrefix("sync");
			wElt = pDigest.toXml(doc);
			if (wElt != null)
				aElt.appendChild(wElt);
		}
		// A missing mode is defaulted to CATCHUP and stored in the field, so getSyncMode returns
		// CATCHUP once the feed has been written.
		if (pSyncMode == null)
			pSyncMode = CSyncDefs.ESyncMode.CATCHUP;
		if (pSyncMode != null)
		{
			wElt = setElementStringToElement(aElt, CSyncDefs.ESDataSyncDef.SYNCMODE.getNodeName(), pSyncMode.toString());
			if (wElt != null)
				aElt.appendChild(wElt);
		}
		return aElt;
	}

	public ISyncDigest getDigest()
	{
		return pDigest;
	}

	public void setDigest(ISyncDigest digest)
	{
		pDigest = digest;
	}

	public CSyncDefs.ESyncMode getSyncMode()
	{
		return pSyncMode;
	}

	public void setSyncMode(CSyncDefs.ESyncMode syncMode)
	{
		pSyncMode = syncMode;
	}

	/**
	 * Has the same effect as setSyncMode.
	 */
	public void setpSyncMode(CSyncDefs.ESyncMode pSyncMode)
	{
		this.pSyncMode = pSyncMode;
	}
}
