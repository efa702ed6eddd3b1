/*
 * Creates and starts a debug launch from code, without a saved launch configuration. The file
 * overload debugs one workspace script. The host, port and path overload finds the matching
 * project for a just-in-time debug session. Both build a launch configuration working copy of a
 * fixed type, set the same project, nature, break-on-first-line, DBGp logging and process factory
 * attributes, then launch it in "debug" mode. The build-before-launch flag comes from the
 * preference store.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class X3DebugHelper {

	/**
	 * Launches simple debug session for single file.
	 * @param script script file to debug
	 * @return the launch
	 * @throws CoreException
	 */
	public static ILaunch launchDebug(IFile script) throws CoreException {
	      ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();
	      ILaunchConfigurationType configType = mgr.getLaunchConfigurationType("com.zenvonor.x3.xdt.dltk.launching.X3ProjectLaunchConfigurationType");      
	      // The name depends only on the project, so debugging two scripts of project "demo" gives
	      // the same name each time: "demo dynamic debug configuration".
	      String computedName = script.getProject().getName() + " dynamic debug configuration";
	      // A null container makes a local configuration. The working copy is launched directly
	      // and is never saved with doSave here.
	      ILaunchConfigurationWorkingCopy config = configType.newInstance(null, computedName);

	      config.setAttribute("project", script.getProject().getName());
	      // The script is stored relative to its project, so the "project" attribute above is
	      // needed to find it again.
	      config.setAttribute("mainScript", script.getProjectRelativePath().toString()); 
	      config.setAttribute("enableBreakOnFirstLine", true); 
	      config.setAttribute("enableDbgpLogging", true); 
	      config.setAttribute("nature", "com.zenvonor.x3.xdt.ui.x3nature");
	      config.setAttribute("process_factory_id","org.eclipse.dltk.launching.scriptProcessFactory");
	      // Mapping the file ties the configuration to that resource.
	      config.setMappedResources(new IResource[] {script});
	      
	      IProgressMonitor monitor = new NullProgressMonitor();
	      // The build decision uses the debug UI's build-before-launch key, but it is read from
	      // CommonUIPlugin's own preference store.
	      boolean buildBeforeLaunch = CommonUIPlugin.getDefault().getPreferenceStore()
	    		  .getBoolean("org.eclipse.debug.ui.build_before_launch");
	      
	      // The sub-monitor wraps a NullProgressMonitor, so no progress is reported to the user.
	      return config.launch("debug",  new SubProgressMonitor (monitor, 1), buildBeforeLaunch);		
	}

	/**
	 * Create simple debug launch for jit debug
	 * @param connectHost server host
	 * @param connectPort server port
	 * @param path server folder
	 * @return ILaunch object, or null if no matching project exists
	 * @throws CoreException
	 */
	public static ILaunch launchDebug(String connectHost,  int connectPort, String path) throws CoreException {
		  
		  ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager(); 		  
		  ILaunchConfigurationType configType = mgr.getLaunchConfigurationType("com.zenvonor.x3.xdt.dltk.launching.X3JitLaunchConfigurationType"); 
		  // For example, host "localhost", port 9000 and path "/srv/app" give
		  // "localhost:9000@/srv/app jit debug configuration".
		  String computedName = connectHost + ":" + connectPort + "@" + path + " jit debug configuration";
				  
		  /** Resolve project by connection host, port and folder */
		  IProject targetPrj = null;
			// The port is passed as a string. When several projects match, the first one in the
			// returned list is used.
			List<IProject> pl = XdtResourceHelper.getMatchingProjects(connectHost, String.valueOf(connectPort), path);
			if (pl.size() != 0)
				targetPrj = pl.iterator().next();
		  // Returning null, not throwing, is how callers learn that no project matches. They must
		  // check for it.
		  if (targetPrj == null)
			  return null;
		  
		  ILaunchConfigurationWorkingCopy config = configType.newInstance(null, computedName); 
		  	      
	      config.setAttribute("project", targetPrj.getName());
	      // Unlike the file overload, no main script or mapped resource is set, so only the
	      // project identifies what is debugged.
	      config.setAttribute("enableBreakOnFirstLine", true); 
	      config.setAttribute("enableDbgpLogging", true); 
	      config.setAttribute("nature", "com.zenvonor.x3.xdt.ui.x3nature");
	      config.setAttribute("process_factory_id","org.eclipse.dltk.launching.scriptProcessFactory");
	      
	      IProgressMonitor monitor = new NullProgressMonitor();
	      boolean buildBeforeLaunch = CommonUIPlugin.getDefault().getPreferenceStore()
	    		  .getBoolean("org.eclipse.debug.ui.build_before_launch");
	      
	      return config.launch("debug",  new SubProgressMonitor (monitor, 1), buildBeforeLaunch);
	      
	  }
	
}
