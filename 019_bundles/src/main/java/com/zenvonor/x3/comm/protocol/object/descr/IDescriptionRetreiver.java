package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Document;

/**
 * Gives the descriptions (XSD documents) of the X3 structures of a solution and folder.
 */
public interface IDescriptionRetreiver {

	/**
	 * The description named aXSDName ("NAME_STC"), read again from X3 when forced.
	 */
	public Document getStructureDescription(String aXSDName, String aSolution, String aFolder, boolean forced);

	/**
	 * The XML file aSubPathFileName (with its extension).
	 */
	public Document getDom(String aSubPathFileName, String extension, String aSolution, String aFolder, boolean forced);
}
