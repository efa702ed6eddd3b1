package com.zenvonor.x3.xdt.dltk.console.ui;

import com.zenvonor.x3.xdt.common.core.X3Nature;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.connector.XdtConnectorManager;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.dltk.console.IScriptExecResult;

/**
 * Runs inside the OSGi framework of X3InterpreterTest: an X3 project is connected to the web
 * server, and the console interpreter that the console factory makes for it runs the lines.
 */
public class ConsoleScenario {

	/** @return per line: "error" or "ok", then the output */
	public static List<String> run(String url, String... lines) throws Exception {
		// The connector manager must be set before the project's session handler is asked for.
		X3SessionManager.getDefault().setConnectorManager(XdtConnectorManager.getDefault());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("CONSOLE");
		// Set up only on the first run; later runs in the same framework keep the first URL and
		// credentials.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { X3Nature.NATURE_ID });
			project.setDescription(description, null);
			X3ProjectConfigHelper.setEndpoint(project, Endpoint.create(url));
			// These credentials match the user X3InterpreterTest adds to the web server stub.
			X3ProjectConfigHelper.setX3Credential(project, new Credentials("dev", "secret"));
			X3CommonCore.getContext(project).getSessionHandler(true);
		}
		X3Interpreter interpreter = new X3Interpreter(project);
		List<String> out = new ArrayList<String>();
		// Two entries per line: the status, then the output.
		for (String line : lines) {
			IScriptExecResult result = interpreter.exec(line);
			out.add(result.isError() ? "error" : "ok");
			out.add(result.getOutput());
		}
		return out;
	}
}
