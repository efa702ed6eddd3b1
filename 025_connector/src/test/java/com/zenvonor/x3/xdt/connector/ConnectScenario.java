/*
 * Offers static entry points that each call project to get a workspace project set up for the
 * server, open a session through X3SessionManager, record what the session answers as strings, and
 * disconnect. project has to come first in each entry point because it installs
 * XdtConnectorManager as the session manager's connector manager and writes the endpoint and
 * credentials. Results go into a LinkedHashMap or a list, so callers see them in the order the
 * calls were made.
 */
package com.zenvonor.x3.xdt.connector;

import com.zenvonor.x3.xdt.common.core.X3Builder;
import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.X3Nature;
import com.zenvonor.x3.xdt.common.core.XdtConstants;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnector;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionStatus;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.connector.command.X3GetCountersCommand;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3PendingRunResult;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Runs inside the OSGi framework of X3SessionConnectTest: a project configured for the web server
 * is connected by X3SessionManager through XdtConnectorManager, then gets and compiles sources.
 */
public class ConnectScenario {

	public static Map<String, String> run(String url, String login, String password) throws Exception {
		// A LinkedHashMap keeps the keys in the order they are put.
		Map<String, String> out = new LinkedHashMap<String, String>();
		IProject project = project(url, login, password);
		X3SessionHandler handler = X3SessionManager.getDefault().createSessionHandler(project);
		handler.open(project, true, new NullProgressMonitor());
		out.put("connected", String.valueOf(handler.hasStatusConnected()));
		out.put("status", String.valueOf(handler.getStatusMessage()));
		// The session calls run only once connected, but the check at the end runs either way.
		if (handler.hasStatusConnected()) {
			IX3Session session = handler.getX3Session();
			String folder = session.getFolder();
			out.put("folder", folder);
			out.put("file", session.getFileContent(folder, X3FileType.SOURCE_TYPE, "ZOK"));
			// ZBAD is compiled so that the failure's line, column and message are recorded next to
			// ZOK's success.
			X3CompileResult bad = session.compileFile("ZBAD", folder);
			out.put("bad.success", String.valueOf(bad.success()));
			out.put("bad.line", String.valueOf(bad.getLine()));
			out.put("bad.column", String.valueOf(bad.getColumn()));
			out.put("bad.message", bad.getMessage());
			out.put("ok.success", String.valueOf(session.compileFile("ZOK", folder).success()));
			// ZNEW is locked before it is written, and each result is recorded.
			out.put("lock", String.valueOf(session.lockFile(folder, X3FileType.SOURCE_TYPE, "ZNEW").success()));
			out.put("put", String.valueOf(session.putFile(folder, X3FileType.SOURCE_TYPE, "ZNEW", "# new\n").isOK()));
			out.put("eval", session.evalueExpression("2*(3+4)").getMessage());
			// a source the server cannot store (ZDIR.src is a folder on the engine)
			out.put("update", String.valueOf(session.updateSource(folder, "ZDIR", "# new\n")));
			out.put("proxy", String.valueOf(session.getDebugProxyAddress()));
			// Disconnecting happens only on the connected branch, where open succeeded.
			handler.disconnect();
		}
		// the check that the project property page runs
		X3ConnectionStatus check = X3SessionManager.getConnectionStatus(X3ProjectConfigHelper.getConnectionConfig(project));
		out.put("check.connected", String.valueOf(check.isConnected()));
		out.put("check.message", String.valueOf(check.getMessage()));
		return out;
	}

	/** @return the error that the debugger's counters command of the project's session completes with, or "null" */
	public static String countersError(String url, String login, String password) throws Exception {
		IProject project = project(url, login, password);
		X3SessionHandler handler = X3SessionManager.getDefault().createSessionHandler(project);
		handler.open(project, true, new NullProgressMonitor());
		// A one-element array lets the callback lambda store the error, since a local variable it
		// captures cannot be reassigned.
		Object[] error = new Object[1];
		// get() waits for the command to complete, so the error has been stored before the
		// disconnect.
		handler.getX3Session().submit(new X3GetCountersCommand(), (err, value) -> error[0] = err).get();
		handler.disconnect();
		// String.valueOf turns a null error into "null".
		return String.valueOf(error[0]);
	}

	/**
	 * Compiles a file of the project as the compile actions do (X3Builder.compile, which connects the project
	 * again): the compile markers left on it.
	 * @return "line:message" of each marker
	 */
	public static List<String> compile(String url, String login, String password, String name, String content) throws Exception {
		IProject project = project(url, login, password);
		IProjectDescription description = project.getDescription();
		// The nature list is replaced by the X3 nature alone.
		description.setNatureIds(new String[] { X3Nature.NATURE_ID });
		project.setDescription(description, null);
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		X3Builder.compile(file);
		List<String> markers = new ArrayList<String>();
		// Only markers of the compile type placed on the file itself count: subtypes are excluded
		// and the depth is zero, with -1 and "" when a marker has no line or message.
		for (IMarker m : file.findMarkers(XdtConstants.COMPILING_MARKER_TYPE, false, IResource.DEPTH_ZERO)) {
			markers.add(m.getAttribute(IMarker.LINE_NUMBER, -1) + ":" + m.getAttribute(IMarker.MESSAGE, ""));
		}
		return markers;
	}

	/**
	 * What Run X3 File, the user parameters dialog and the session list ask the session, and the folder and language
	 * lists of the project wizard's connector
	 */
	public static Map<String, String> tools(String url, String login, String password, String machine) throws Exception {
		Map<String, String> out = new LinkedHashMap<String, String>();
		IProject project = project(url, login, password);
		X3SessionHandler handler = X3SessionManager.getDefault().createSessionHandler(project);
		handler.open(project, true, new NullProgressMonitor());
		IX3Session session = handler.getX3Session();
		// Both the availability and the success of the pending run are recorded, joined by a
		// space.
		X3PendingRunResult run = session.addPendingRun("ZOK", "", "", "RUN", "0", 10000, "127.0.0.1");
		out.put("run", run.isAvailable() + " " + run.success());
		// With no machine given, the user parameter is not set and no "set" entry is written.
		if (machine != null) {
			out.put("set", String.valueOf(session.setUserParameter("AECLIMAC", machine).success()));
		}
		out.put("params", session.getEclipseParameters().getMessage());
		// The same call is made for AECLIMAC and for ZNONE, and both answers are recorded.
		out.put("isParam", session.isParameter("AECLIMAC") + " " + session.isParameter("ZNONE"));
		out.put("sessions", Arrays.stream(session.getSessionsList(session.getFolder(), "7")).map(XdtSessionInfo::getUser).collect(Collectors.joining(",")));
		handler.disconnect();
		// The connector is built from the project's config after the session is closed, to list
		// datasets and languages.
		IXdtConnector connector = XdtConnectorManager.getDefault().createConnector(X3ProjectConfigHelper.getConnectionConfig(project));
		out.put("datasets", connector.getDatasets(null).stream().map(X3Dataset::getName).collect(Collectors.joining(",")));
		out.put("languages", connector.getLanguages(null).stream().map(X3Language::getCode).collect(Collectors.joining(",")));
		return out;
	}

	/** The project of the login, its settings pointing at the server */
	private static IProject project(String url, String login, String password) throws Exception {
		X3SessionManager.getDefault().setConnectorManager(XdtConnectorManager.getDefault());
		// The project name comes from the login and the password's length, so calls with the same
		// login and password length reuse one project.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("P" + login + password.length());
		// An existing project is not created again, but it is opened on every call.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		// The endpoint and credentials are written on every call, so each entry point connects
		// with the arguments it was given.
		X3ProjectConfigHelper.setEndpoint(project, Endpoint.create(url));
		X3ProjectConfigHelper.setX3Credential(project, new Credentials(login, password));
		return project;
	}
}
