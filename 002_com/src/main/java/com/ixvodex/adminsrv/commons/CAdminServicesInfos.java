/*
 * Loads a services-info XML file into a CXDomUtils and serves it in two ways. It counts every
 * "fra" element in the document, and it looks up the serviceinfo element whose id matches a
 * service name. That element's children can be deep-copied under an element of another document.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CAdminServicesInfos extends CAdminLib
{
	// Nom des tags XML
	public static final String TAG_SERVICEINFO = "serviceinfo";

	// Nom des attributs XML
	public static final String ATT_ID = "id";

	private CXDomUtils pXDom = null;

	File pFile = null;

	public CAdminServicesInfos(File aFile) throws Exception
	{
		this.pXDom = new CXDomUtils(aFile);
		this.pFile = aFile;
	}

	// ---------------------------------------------------------------------------
	public CXDomUtils getDom()
	{
		return this.pXDom;
	}

	// ---------------------------------------------------------------------------
	public int getNbLibs()
	{
		// get <fra>
		NodeList wList = pXDom.getDom().getElementsByTagName("fra");
		// Counts "fra" elements anywhere in the document, whatever their parent. The save and
		// restore tools report this number as their label count.
		return wList.getLength();
	}

	// ---------------------------------------------------------------------------
	public void appendClonedServiceInfos(Element aRoot, String aServiceName)
	{
		Document wDestDoc = aRoot.getOwnerDocument();

		NodeList wNodeList = this.getServiceInfos(aServiceName);
		// A null list, meaning an unknown service or one with no children, gives zero iterations
		// and appends nothing.
		int wMax = wNodeList != null ? wNodeList.getLength() : 0;
		for (int wI = 0; wI < wMax; wI++)
		{
			Node wNode = wNodeList.item(wI);
			// importNode makes a deep copy owned by the destination document. DOM does not allow
			// appending a node that belongs to another document.
			aRoot.appendChild(wDestDoc.importNode(wNode, true));
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Récupère les noeuds de description des info du service
	 * 
	 * @param aServiceName
	 * @return les noeuds fils du service ou null
	 */
	public NodeList getServiceInfos(String aServiceName)
	{
		Node wNodeServiceInfo = pXDom.getNodeByTagNameAndOneAtt(TAG_SERVICEINFO, ATT_ID, aServiceName);
		// Null is returned both when no serviceinfo has that id and when it has no children.
		if (wNodeServiceInfo != null && wNodeServiceInfo.hasChildNodes())
			return wNodeServiceInfo.getChildNodes();
		else
			return null;
	}

	// ---------------------------------------------------------------------------
}
