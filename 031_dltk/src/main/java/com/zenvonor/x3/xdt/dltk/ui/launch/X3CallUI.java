/*
 * Handles a request to open a script: it finds the workspace projects that match the requested
 * server, port and folder, then either offers to create a missing project or opens the file in an
 * editor. The extra map supplies the language, credentials and origin. All UI work is queued on
 * the SWT display thread with asyncExec, so the method returns before any dialog or editor
 * appears. When the origin URL has enough path segments, it yields an endpoint that is matched
 * first, and the server and port lookup is the fallback.
 */
package com.zenvonor.x3.xdt.dltk.ui.launch;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3ProjectSelectionDialog;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.http.server.IX3Servlet;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class X3CallUI implements IX3Servlet {

	/**
	 * @see com.zenvonor.x3.xdt.http.server.IX3Servlet#openInEditor(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void openInEditor(String folder, String server, String port, String filename, boolean readOnly) {
		// Delegates with an empty map, so every extra value read below is null.
		openInEditor(folder, server, port, filename, readOnly, new HashMap<>());
	}

	/**
	 * @see com.zenvonor.x3.xdt.http.server.IX3Servlet#openInEditor(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String, boolean,
	 *      java.util.Map)
	 */
	@Override
	public void openInEditor(String folder, String server, String port, String filename, boolean readOnly, Map<String, String> xtra) {
		String lang = xtra.get("lang");
		String user = xtra.get("user");
		String password = xtra.get("pwd");
		String osUser = xtra.get("osuser");
		String osPassword = xtra.get("ospwd");
		final String origin = safeDecodeUrl(xtra.get("origin"));

		X3CommonCore.logInfo("Open script in editor: origin=" + origin + ", folder=" + folder + ", filename=" + filename);

		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				Shell shell = X3UI.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();

				Endpoint ep = null;
				if (origin != null) {
					URI uri = URI.createURI(origin);

					if (uri != null) {
						String[] parts = uri.path().split("/");

						// Needs at least four segments after the leading slash: the path
						// "/a/b/c/DS" splits into 5 parts, the first being empty, so DS becomes
						// the dataset and the base is the URL string with the path's length cut
						// from its end.
						if (parts.length > 4) {
							// The last path segment is taken as the dataset
							String url = uri.toString();

							ep = Endpoint.create(url.substring(0, url.length() - uri.path().length()), parts[parts.length - 1]);
						}
					}
				}

				List<IProject> matchingProjects = null;

				if (ep == null) {
					ep = Endpoint.createFromHostname(server, port, folder);
				} else {
					// we have an endpoint from the origin, so use it first
					matchingProjects = XdtResourceHelper.getMatchingProjects(ep, folder);
				}

				// Reached with null when the endpoint came from the hostname, or with an empty
				// list when the origin endpoint matched nothing.
				if (matchingProjects == null || matchingProjects.size() == 0) {
					// fall back to the server/port lookup
					matchingProjects = XdtResourceHelper.getMatchingProjects(server, port, folder);
				}

				// The dialog gets the origin endpoint when one was parsed, and otherwise the
				// hostname endpoint.
				if (matchingProjects.size() == 0) {
					X3ConnectionConfig connectionConfig =
							X3ConnectionConfig.create(ep, X3ConnectionConfig.getOsCredential(osUser, osPassword,
									true), X3ConnectionConfig.getX3Credential(user, password, true),
									lang);

					X3MissingProjectDialog dlg = new X3MissingProjectDialog(shell, connectionConfig);

					dlg.open();
				} else if (filename != null && !filename.isEmpty()) {
					IProject selectedProject = null;

					// With several matches, a project with a valid session is chosen only if it is
					// the only such project; otherwise the user picks from all matches, and
					// cancelling opens nothing.
					if (matchingProjects.size() != 1) {
						List<IProject> openProject = new ArrayList<>();

						for (IProject p : matchingProjects) {
							X3SessionHandler session = X3CommonCore.getSession(p);

							if (session.isValid()) {
								openProject.add(p);
							}
						}

						if (openProject.size() == 1) {
							selectedProject = openProject.get(0);
						} else {
							X3ProjectSelectionDialog dlg =
									new X3ProjectSelectionDialog(shell, matchingProjects, X3Messages.SELECT_PROJECT_TOOLTIP);

							if (dlg.open() == Window.OK) {
								selectedProject = dlg.getSelectedProject();
							}
						}
					} else {
						selectedProject = matchingProjects.get(0);
					}

					if (selectedProject != null) {
						final IProject project = selectedProject;

						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								EditorHelper.showEditor(project, filename, readOnly);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returns null for null input, and the undecoded text if UTF-8 decoding throws, for example on
	 * a malformed percent escape.
	 */
	private String safeDecodeUrl(String url) {
		try {
			return url == null ? null : URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}
}
