/*
 * Holds a resource's sync state (endpoint, tick and timestamp) and converts it to and from a
 * syncState XML element. The endpoint, tick and stamp elements registered in initElementMatching
 * are passed to setReadedElement, and toXml writes the same three back when they are set. toXml
 * writes none of the resource key, name, UUID or action, which are reached only through their
 * accessors.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;

import java.util.Calendar;

import org.w3c.dom.Element;

public class CSyncState extends CSyncAbstract implements ISyncState
{

	private Calendar pStamp;
	private String pResourceKind;
	private String pResourceKey;
	private String pResourceUuid;
	private String pAction;


	/**
	 * Null means no tick: toXml skips the element, and getTick returns null.
	 */
	private Long ptick;
	private String pEndPoint;

	@Override
	public void initElementMatching()
	{
		super.initElementMatching();

		pListElementMatch.add(CSyncDefs.ESDataSyncDef.ENDPOINT);
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.TICK);
		pListElementMatch.add(CSyncDefs.ESDataSyncDef.STAMP);
	}

	@Override
	protected void setReadedElement(Element aElt, Object aDef)
	{
		super.setReadedElement(aElt, aDef);

		if (aDef instanceof CSyncDefs.ESDataSyncDef)
			if (aDef == CSyncDefs.ESDataSyncDef.ENDPOINT)
				pEndPoint = aElt.getTextContent();
			else if (aDef == CSyncDefs.ESDataSyncDef.TICK)
				ptick = Long.parseLong(aElt.getTextContent());
			else if (aDef == CSyncDefs.ESDataSyncDef.STAMP)
			{
				pStamp = Calendar.getInstance();
				final String date = aElt.getTextContent();
				// The text is converted by the inherited stringToDateTime and stored in a new
				// Calendar.
				pStamp.setTime(stringToDateTime(date));
			}
	}

	@Override
	public Element toXml(CXDomUtils doc)
	{
		final Element elt = doc.getDom().createElementNS(CSyncDefs.ESDataSyncDef.SYNCSTATE.getNameSpace(), CSyncDefs.ESDataSyncDef.SYNCSTATE.getNodeName());
		// Declares the syncState namespace as the default namespace on this element.
		elt.setAttribute("xmlns", CSyncDefs.ESDataSyncDef.SYNCSTATE.getNameSpace());
		if (pEndPoint != null)
			setElementStringToElement(elt, CSyncDefs.ESDataSyncDef.ENDPOINT, pEndPoint);
		if (ptick != null)
			setElementStringToElement(elt, CSyncDefs.ESDataSyncDef.TICK, Long.toString(ptick));

		if (pStamp != null)
		{
			// The stamp is formatted with the shared CDefs.sDateTimeFormat.
			final String wDateStr = CDefs.sDateTimeFormat.format(pStamp.getTime());
			setElementStringToElement(elt, CSyncDefs.ESDataSyncDef.STAMP, wDateStr);
		}
		return elt;
	}

	@Override
	public Long getTick()
	{
		return ptick;
	}

	@Override
	public void settick(final Long atick)
	{
		ptick = atick;
	}

	@Override
	public String getEndPoint()
	{
		return pEndPoint;
	}

	@Override
	public void setEndPoint(final String aEndPoint)
	{
		pEndPoint = aEndPoint;
	}

	@Override
	public void setStamp(final Calendar aCal)
	{
		pStamp = aCal;
	}

	@Override
	public Calendar getStamp()
	{
		return pStamp;
	}

	@Override
	public String getResourceKey()
	{
		return pResourceKey;
	}

	@Override
	public void setResourceKey(String pResourceKey)
	{
		this.pResourceKey = pResourceKey;
	}

	/**
	 * Returns the resource kind field, which setResourceName also fills.
	 */
	public String getResourceName()
	{
		return pResourceKind;

	}

	public void setResourceName(String pResourceKey)
	{
		this.pResourceKind = pResourceKey;
	}

	@Override
	public String getResourceUuid()
	{
		return pResourceUuid;
	}

	public void setResourceUuid(String pResourceUuid)
	{
		this.pResourceUuid = pResourceUuid;
	}

	@Override
	public String getAction()
	{
		return pAction;
	}

	@Override
	public void setAction(final String aOperation)
	{
		pAction = aOperation;
	}

}
