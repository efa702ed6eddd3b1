/*
 * Contract for column-information payloads: a payload and X3 element that also belongs to a
 * CSDataPayloadTab list. It carries a column title and can be filled from an X3 element and its
 * description. It can render itself as X3 XML, as an ID-only element or as SData XML.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayloadTab;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.ISDataPayloadCol;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

import java.util.List;

import org.w3c.dom.Element;

public abstract  interface ISDataPayloadColInfo extends ISDataPayLoad,ISDataPayloadCol,IX3Element {
	// Describe the informations of more uses of column
	void setDescrElement(IX3Element aStructDescr);
	boolean setElement(IX3Element aElem, IDescrSDataPayLoad aDescr) throws CXSDataException;
	
	public String getColTil();
	public void setColTil (String aColTil);
	public void setList(CSDataPayloadTab aList)  throws CXSDataException;
	List<IX3Element> getListElement();
	int getX3Id();
	public CSDataPayloadTab getList();

	/**
	 * Only toXml declares a checked exception; toXmlId and toSDataXml must handle their own
	 * failures.
	 */
	public Element toXml(CXDomUtils aDom) throws Exception;
	public Element toXmlId(CXDomUtils aDom);
	public Element toSDataXml(CXDomUtils aDocXml);
	
}
