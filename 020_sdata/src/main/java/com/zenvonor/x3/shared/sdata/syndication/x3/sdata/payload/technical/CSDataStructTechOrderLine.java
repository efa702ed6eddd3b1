package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import org.w3c.dom.Element;

/**
 * Container for an order by line
 */
public class CSDataStructTechOrderLine extends CSDataStructTechQuerySub
{	


	/**
	 * Defaults are empty strings, so toXml writes empty text and hasSortId is false until a value
	 * is set.
	 */
	private String sortId = "";
	private String descOrAsc = "";

	public CSDataStructTechOrderLine( CSDataEntry aEntry,IRequest aContract, CSDataStructTechQuery aFather, CListOfStructure aListOf )
	{
		super(aFather,aEntry,aListOf,aContract);
		// Fixed element name and short id for every order line.
		setElementName("ASDORDV1");
		setElementNameId("ORDLIN");

	}
	/**
	 * @param aDom xml factory
	 * @return the order line element
	 */
	@Override
	public Element toXml( CXDomUtils aDom )
	{
		Element wElt = super.toXmlFirst( aDom ) ;
		Element wElement = aDom.createElement("FLDID");
		wElement.setTextContent(this.getSortId());
		wElt.appendChild(wElement);

		wElement = aDom.createElement("TRI");
		wElement.setTextContent(this.getDescOrAsc());
		wElt.appendChild(wElement);
		return wElt;
	}
	/**
	 * @return the sortId
	 */
	public String getSortId() {
		return sortId;
	}
	/**
	 * @param sortId the sortId to set
	 */
	public void setSortId(String sortId) {
		this.sortId = sortId;
	}
	/**
	 * @return the descOrAsc
	 */
	public String getDescOrAsc() {
		return descOrAsc;
	}
	/**
	 * 
	 * @return true if field id exist
	 */
	public boolean hasSortId()
	{
		// Both null and "" count as having no sort id.
		return (sortId != null && sortId.length() != 0);
	}

	/**
	 * @param descOrAsc the descOrAsc to set
	 */
	public void setDescOrAsc(String descOrAsc) {
		this.descOrAsc = descOrAsc;
	}

	/**
	 * @return identifer of field
	 */
	@Override
	public String getIdentifiantChamp() {
		// The field identifier used by the parent query is the sort id. The setter writes the same
		// field.
		return getSortId();
	}
	/**
	 * @param aFinalField
	 */
	@Override
	public void setIdentifiantChamp(String aFinalField) {
		setSortId(aFinalField);
	}



}
