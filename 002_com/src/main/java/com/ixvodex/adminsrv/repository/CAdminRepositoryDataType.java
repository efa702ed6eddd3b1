package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Description of a dynamic data type description manager.
 * http datatypes have deferred building, when all virtual host were added.
 */
public class CAdminRepositoryDataType {

	// ---- XML constants for a datatype ----
	/** datatype tag */
	protected static final String TAG_DATATYPE = "datatype";
	/** type subtag */
	protected static final String TAG_TYPE = "type";
	/** format subtag */
	protected static final String TAG_FORMAT = "format";
	/** options subtag */
	protected static final String TAG_OPTION = "option";
	/** value attribute */
	protected static final String ATTR_VALUE = "value";
	/** id attribute */
	protected static final String ATTR_ID = "id";
	// -- register variable datatype
	/** http module repository type */
	public static final String DATATYPE_HTTP_PORTS = "httpserverport";

	/** Cache of built data types */
	private static HashMap<String, CAdminRepositoryDataType> sCacheDataTypes = new HashMap<String, CAdminRepositoryDataType>();
	/** Data type definitions: id and builders */
	private static HashMap<String, List<IHttpPortListBuilder>> sDataTypesDefs = new HashMap<String, List<IHttpPortListBuilder>>();

	/**
	 * Save the right to build dynamically a data type.
	 * @param aId
	 *            lower case repository type.
	 * @param aListValueBuilder
	 *            builders of the data type values.
	 */
	public static void setDynamicDataTypeDefs(String aId, List<IHttpPortListBuilder> aListValueBuilder) {
		// Replacing the builders of an id that is already cached has no effect, because the cached
		// type is returned without rebuilding.
		sDataTypesDefs.put(aId, aListValueBuilder);
	}

	/**
	 * Display in a readable format the items
	 */
	public static String dumpDataTypeDefs() {
		StringBuilder wSB = new StringBuilder();
		for (Iterator<Map.Entry<String, List<IHttpPortListBuilder>>> wIt = sDataTypesDefs.entrySet().iterator(); wIt.hasNext();) {
			Map.Entry<String, List<IHttpPortListBuilder>> wEnt = wIt.next();
			CStringFacilities.addInStringDescr(wSB, wEnt.getKey(), dumpBuilders(wEnt.getValue()));
		}
		return wSB.toString();
	}

	/**
	 * @return a readebl builders list
	 */
	private static String dumpBuilders(List<IHttpPortListBuilder> aListBuilders) {
		StringBuilder wSB = new StringBuilder();
		int wMax = aListBuilders.size();
		for (int wI = 0; wI < wMax; wI++) {
			if (wI > 0) {
				wSB.append(',');
			}
			wSB.append(CStringFacilities.getClasseName(aListBuilders.get(wI).getClass()));
		}
		return wSB.toString();
	}

	/** repository id */
	private String pID = null;
	/** repository type */
	private String pType = null;

	/**
	 * Constructor
	 *
	 * @param aID
	 *            repository id.
	 * @param aType
	 *            repository type.
	 */
	public CAdminRepositoryDataType(String aID, String aType) {
		pID = aID;
		pType = aType;
	}

	/**
	 * Append a subtree which contain this data type.
	 *
	 * @param aRoot
	 *            the root of the node.
	 * @return the node attached.
	 */
	public Element appendToDom(Element aRoot) {
		Element wRoot = CXDomUtils.appendChildElmt(aRoot, TAG_DATATYPE);
		wRoot.setAttribute(ATTR_ID, pID);
		CXDomUtils.appendTextChildElmt(wRoot, TAG_TYPE, pType);
		return wRoot;
	}

	/**
	 * Return the dynamic data type is exists, else build it from the builder. Save the result in cache.
	 * @param aEnv
	 * @param aID
	 *            data type id.
	 * @param aListBuilders
	 *            the builders of the data type values
	 * @return null if not exists.
	 */
	private static synchronized CAdminRepositoryDataType getDynamicDataType(CAdminContext aEnv, String aID, List<IHttpPortListBuilder> aListBuilders) throws Exception {

		// The cache key is lower-cased, but definition keys are stored as given. An id registered
		// in another case is cached under a different key, so the size comparison in
		// getAllDatatypes never matches.
		String wID = aID.toLowerCase();
		// --- Use cache if available ---
		if (sCacheDataTypes.containsKey(wID)) {
			return sCacheDataTypes.get(wID);
		}

		CAdminRepositoryDataType wDataType = null;

		//-- create repository type
		if (wID.equals(DATATYPE_HTTP_PORTS)) {
			wDataType = CAdminDataTypeHttpPort.getMenuHttpPort(aEnv, aListBuilders);
		}

		// --- Repository detected : add to cache ---
		if (wDataType != null) {
			sCacheDataTypes.put(wID, wDataType);
		}

		return wDataType;
	}

	/**
	 * Add to a root node (which contain type subtree) all repository types
	 * @param aRoot
	 * @throws Exception
	 */
	public static void appendDataTypesToDom(CAdminContext aEnv, Element aRoot) throws Exception {
		for (Iterator<CAdminRepositoryDataType> wIt = getAllDatatypes(aEnv).iterator(); wIt.hasNext();) {
			wIt.next().appendToDom(aRoot);
		}
	}

	/** @return a collection of all datayes dynamic.*/
	public static Collection<CAdminRepositoryDataType> getAllDatatypes(CAdminContext aEnv) throws Exception {
		// some data types not built yet
		if (sDataTypesDefs.size() != sCacheDataTypes.size()) {
			for (Iterator<Map.Entry<String, List<IHttpPortListBuilder>>> wIt = sDataTypesDefs.entrySet().iterator(); wIt.hasNext();) {
				Map.Entry<String, List<IHttpPortListBuilder>> wEnt = wIt.next();
				getDynamicDataType(aEnv, wEnt.getKey(), wEnt.getValue());
			}

		}
		return sCacheDataTypes.values();
	}
}
