/*
 * Runs X3 scripts for DLTK launches without starting an interpreter process. alterConfig attaches
 * a fake debug target to the launch, and rawRun hands the workspace file named by the launch
 * configuration to X3RunHelper. The environment builder merges the install's X3LIBPATH into the
 * value already held by the config. rawRun always returns null, so the launch gets no IProcess
 * from this runner.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.dltk.internal.debug.core.model.X3FakeDebugTarget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.dltk.internal.launching.EnvironmentResolver;
import org.eclipse.dltk.launching.AbstractInterpreterRunner;
import org.eclipse.dltk.launching.EnvironmentVariable;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.InterpreterConfig;

/**
 * Sage X3 interpreters default runner.
 */
public class X3InterpreterRunner extends AbstractInterpreterRunner
{
	public X3InterpreterRunner(IInterpreterInstall install)
	{
		super(install);
	}

	@Override
	protected String getProcessType()
	{
		return "x3Interpreter";
	}
	
	@Override
	protected String[] getEnvironmentVariablesAsStrings(InterpreterConfig config) 
	{
		// When the install defines no variables, or the config has no X3LIBPATH, the install's
		// variables are passed through unchanged at the end.
		final EnvironmentVariable vars[] = getInstall().getEnvironmentVariables();
		if (vars!=null) 
		{
			String libPath = config.getEnvVar("X3LIBPATH");
			if (libPath!=null) 
			{
				List<EnvironmentVariable> resultingVars = new ArrayList<EnvironmentVariable>();
				for(EnvironmentVariable envVar: vars) 
				{
					boolean converted = false;

					if (envVar.getName().equals("X3LIBPATH")) 
					{
						// The install's X3LIBPATH is resolved against the config's variables
						// before conversion. For example, a config value "A" and a converted
						// install value "B" give "A B", which is written back into the config.
						envVar = EnvironmentResolver.resolve(config.getEnvVars(),
								new EnvironmentVariable[] { envVar },
								true)[0]; 
						
						String newValue = libPath + " " + X3LibpathUtils.convertToX3LibPathFormat(envVar.getValue()); 
						config.addEnvVar("X3LIBPATH", newValue);
						converted = true;
					}
	
					// The merged entry is left out of the list so that the install's raw value
					// does not replace the one just stored in the config.
					if (!converted) 
					{
						resultingVars.add(envVar);
					}
				}
				return config.getEnvironmentAsStringsIncluding(resultingVars.toArray(new EnvironmentVariable[resultingVars.size()]));
			}
		}
		return config.getEnvironmentAsStringsIncluding(vars);
	}

	@Override
	protected void alterConfig(ILaunch launch, InterpreterConfig config)
	{
		super.alterConfig(launch, config);

		// Attach a fake debug target to the launch
		final IDebugTarget debugTarget = new X3FakeDebugTarget(launch);
		launch.addDebugTarget(debugTarget);

	}
	
	@Override
	protected IProcess rawRun(ILaunch launch, InterpreterConfig config) throws CoreException 
	{
		final ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
		final String projectName = launchConfig.getAttribute("project", "");
		final String scriptName = launchConfig.getAttribute("mainScript", "");

		//mandatory used value
		if (projectName.isEmpty() || scriptName.isEmpty()) {
			return null;
		}
		
		IProject project =  ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IFile file = project.getFile(scriptName);
		// Run mode starts the script asynchronously; every other mode, including debug, goes
		// through X3RunHelper.debug.
		if (ILaunchManager.RUN_MODE.equals(launch.getLaunchMode())){
			X3RunHelper.asyncRun(file);
		} else {
			X3RunHelper.debug(file);
		}
		return null;
	}
}
