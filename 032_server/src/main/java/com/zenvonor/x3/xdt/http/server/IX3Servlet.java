/*
 * Contract for opening a server file in an editor, read-only or not, with optional extra string
 * parameters.
 */
package com.zenvonor.x3.xdt.http.server;

import java.util.Map;

public interface IX3Servlet {

	void openInEditor(String folder, String server, String port, String filename, boolean readOnly);

	void openInEditor(String folder, String server, String port, String filename, boolean readOnly, Map<String, String> params);

}
