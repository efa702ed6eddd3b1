package com.zenvonor.x3.xdt.http.server;

import java.util.Map;

/**
 * Opens the given object in an editor; the second overload also passes string parameters.
 */
public interface IX3Servlet {

	void openInEditor(String dossierName, String object, String tableName, String flowName, boolean tableAccess);

	void openInEditor(String dossierName, String object, String tableName, String flowName, boolean tableAccess, Map<String, String> params);

}
