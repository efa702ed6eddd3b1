/*
 * Builds a menu data type listing HTTP ports gathered from builders. Each option is valued by the
 * port and labelled with its builder's prefix. When no builder yields a usable port, the caller
 * gets a plain string type instead of an empty menu.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXStringUtils;

import java.util.Iterator;
import java.util.List;

class CAdminDataTypeHttpPort extends CAdminDataTypeMenu {
	private static final char SEP_PORT = ':';

	public CAdminDataTypeHttpPort() {
		super("httpserverport");
	}

	public static synchronized CAdminRepositoryDataType getMenuHttpPort(CAdminContext aEnv, List<IHttpPortListBuilder> aListBuilders)
			throws Exception {
		CAdminDataTypeHttpPort wResult = new CAdminDataTypeHttpPort();
		if (aListBuilders != null) {
			int wMax = aListBuilders.size();
			for (int wI = 0; wI < wMax; wI++) {
				IHttpPortListBuilder wHttpPortListBuilder = aListBuilders.get(wI);
				addHttpPorts(aEnv, wHttpPortListBuilder.getListenPorts(), wResult, wHttpPortListBuilder.getPrefixeLib());
			}
		}

		// Falls back to CAdminDataTypeStrX3 when no option was added, which includes a null or
		// empty builder list.
		if (wResult.getNbOptions() != 0)
			return wResult;

		return new CAdminDataTypeStrX3();
	}

	private static void addHttpPorts(CAdminContext aEnv, List<String> aLstPorts, CAdminDataTypeHttpPort aDataType, String aLibPrefix) {
		if (aLstPorts == null || aLstPorts.size() == 0)
			return;

		String wNodeLangName = aEnv.getLang().toLowerCase();

		Iterator<String> wIt = aLstPorts.iterator();
		while (wIt.hasNext()) {
			String wLib = wIt.next();

			String wPort;
			// Entries are either "label:port" or a bare port, and only those whose port part
			// passes strIsInt become options; the rest are skipped silently. For example, a bare
			// "8080" with prefix "HTTP" gives value "8080" and label "HTTP 8080".
			if (wLib.indexOf(SEP_PORT) != -1) {
				wPort = CXStringUtils.strRight(wLib, SEP_PORT);
				wLib = CXStringUtils.strLeft(wLib, SEP_PORT);
			} else {
				wPort = wLib;
				wLib = null;
			}

			if (CXStringUtils.strIsInt(wPort)) {

				wLib = aLibPrefix + ' ' + wPort + (wLib == null ? "" : " [" + wLib + "]");

				CAdminDataTypeOption wOpt = new CAdminDataTypeOption(wPort);
				// The same label is stored under "eng" and under the lowercased context language.
				// If that language is also "eng", the second put simply replaces the first.
				wOpt.addLang("eng", wLib);
				wOpt.addLang(wNodeLangName, wLib);

				aDataType.addOption(wOpt);
			}
		}
	}
}
