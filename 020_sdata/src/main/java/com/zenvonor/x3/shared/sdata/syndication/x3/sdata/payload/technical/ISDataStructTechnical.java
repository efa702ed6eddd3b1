package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;

import org.w3c.dom.Element;

/**
 * Technical structures able to render themselves as SData XML under their SData element name.
 */
public interface ISDataStructTechnical {
	public String getElementSDataName();
	/**
	 * <p>Title: toSDataXml </p>
	 * <p>Description: Transform a structure or a collection in XML information for SDATA protocol.</p>
	 * @param aDom
	 * @return XML element
	 * @throws CXSDataException
	 */
	public abstract Element toSDataXml(CXDomUtils aDom) throws CXSDataException;
}
