package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.common.core.X3Nature;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.launching.AbstractInterpreterRunner;
import org.eclipse.dltk.launching.IInterpreterRunner;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.eclipse.dltk.launching.ScriptRuntime;

/**
 * Runs inside the OSGi framework of X3LaunchConfigurationDelegateTest: an X3 interpreter added as
 * the interpreter page adds one, the engine chosen as the engine page saves it, then the runner of a
 * debug launch of an X3 script.
 */
public class LaunchScenario {

	/** @return the runner's class and its interpreter's id */
	public static String debugRunner(String engineId) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("LAUNCH");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { X3Nature.NATURE_ID });
		project.setDescription(description, null);
		ScriptRuntime.getInterpreterInstallTypes(X3Nature.NATURE_ID)[0].createInterpreterInstall("x3local");
		InstanceScope.INSTANCE.getNode("com.zenvonor.x3.xdt.dltk.debug").put("debugging_engine_id", engineId);

		Map<String, String> attributes = Map.of(ScriptLaunchConfigurationConstants.ATTR_PROJECT_NAME, "LAUNCH",
				ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, "ZTEST.src");
		ILaunchConfiguration configuration = (ILaunchConfiguration) Proxy.newProxyInstance(LaunchScenario.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.getOrDefault(a[0], (String) a[1]) : null);
		IInterpreterRunner runner = new X3LaunchConfigurationDelegate().getInterpreterRunner(configuration, "debug");
		return runner.getClass().getSimpleName() + ":" + ((AbstractInterpreterRunner) runner).getInstall().getId();
	}
}
