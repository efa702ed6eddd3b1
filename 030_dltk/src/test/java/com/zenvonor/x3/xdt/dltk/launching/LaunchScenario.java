package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.common.core.X3Nature;
import com.zenvonor.x3.xdt.dltk.debug.X3DebugConstants;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.debug.core.DLTKDebugPlugin;
import org.eclipse.dltk.internal.debug.core.model.ScriptLineBreakpoint;
import org.eclipse.dltk.launching.AbstractInterpreterRunner;
import org.eclipse.dltk.launching.IInterpreterRunner;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.eclipse.dltk.launching.ScriptRuntime;

/**
 * Runs inside the OSGi framework of X3LaunchConfigurationDelegateTest: an X3 interpreter added as
 * the interpreter page adds one, the engine chosen as the engine page saves it, then the runner of a
 * debug launch of an X3 script; a remote launch whose engine connects while a line breakpoint is set.
 */
public class LaunchScenario {

	/** @return the runner's class and its interpreter's id */
	public static String debugRunner(String engineId) throws Exception {
		// The project carries the X3 nature, so the launch's project resolves to the X3 language
		// and its install types.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("LAUNCH");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { X3Nature.NATURE_ID });
		project.setDescription(description, null);
		// The first X3 install type makes the interpreter "x3local", as the interpreter page
		// would. The expected runner reports this id.
		ScriptRuntime.getInterpreterInstallTypes(X3Nature.NATURE_ID)[0].createInterpreterInstall("x3local");
		// The engine id goes into the preference node the engine page saves to, which the X3
		// selector reads in debug mode.
		InstanceScope.INSTANCE.getNode("com.zenvonor.x3.xdt.dltk.debug").put("debugging_engine_id", engineId);

		Map<String, String> attributes = Map.of(ScriptLaunchConfigurationConstants.ATTR_PROJECT_NAME, "LAUNCH",
				ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, "ZTEST.src");
		// Only getAttribute answers, from the map or else the caller's default. Every other call
		// returns null.
		ILaunchConfiguration configuration = (ILaunchConfiguration) Proxy.newProxyInstance(LaunchScenario.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.getOrDefault(a[0], (String) a[1]) : null);
		IInterpreterRunner runner = new X3LaunchConfigurationDelegate().getInterpreterRunner(configuration, "debug");
		// Reported as simple class name and install id, e.g. "X3InterpreterRunner:x3local".
		return runner.getClass().getSimpleName() + ":" + ((AbstractInterpreterRunner) runner).getInstall().getId();
	}

	/** @return the commands of a remote launch's X3 engine that connects while a line breakpoint of the X3 model is set */
	public static List<String> remoteEngineCommands() throws Exception {
		new DebugPlugin(); // the debug core is a part of this bundle: its plug-in is made as its bundle's start would
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("BP");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("ZTEST.src");
		file.create(new ByteArrayInputStream("Local Integer I\nI = 1\n".getBytes()), true, null);
		// The breakpoint is created before the launch, so it already exists when the engine
		// connects and has to be sent before the run.
		new ScriptLineBreakpoint(X3DebugConstants.DEBUG_MODEL_ID, file, 2, true);
		// The DBGP service matches this session id against the engine's idekey.
		Map<String, String> attributes = Map.of(ScriptLaunchConfigurationConstants.ATTR_DLTK_DBGP_SESSION_ID, "x3bp");
		ILaunchConfiguration configuration = (ILaunchConfiguration) Proxy.newProxyInstance(LaunchScenario.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.getOrDefault(a[0], (String) a[1]) : null);
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(LaunchScenario.class.getClassLoader(), new Class<?>[] { ILaunch.class },
				(p, m, a) -> "getLaunchConfiguration".equals(m.getName()) ? configuration : null);
		// The launch leaves a target waiting on the DBGP port. The engine below connects only
		// after it returns.
		new X3RemoteLaunchConfigurationDelegate().launch(configuration, "debug", launch, new NullProgressMonitor());
		try (X3RemoteLaunchConfigurationDelegateTest.Engine engine = new X3RemoteLaunchConfigurationDelegateTest.Engine(
				DLTKDebugPlugin.getDefault().getDbgpService().getPort(), "x3bp")) {
			// Waits up to about 5 s (100 × 50 ms) for two commands, the breakpoint_set and the
			// run.
			for (int i = 0; i < 100 && engine.commands().size() < 2; i++) {
				Thread.sleep(50);
			}
			return engine.commands();
		}
	}
}
