/*
 * Accepts incoming DBGP debug sessions from X3 servers and attaches each one to an Eclipse debug
 * launch. acceptDbgpThread calls getLaunch, which checks the session's IDE key and application id.
 * launchDebug then finds a workspace project whose endpoint matches the server and launches a JIT
 * debug configuration for it. The session is handed to that launch's ScriptDebugTarget; when no
 * launch comes back, test frames included, the session is asked to terminate. Errors are logged
 * and shown to the user in a dialog queued on the UI thread.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.dltk.core.X3Plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.IDbgpSessionInfo;
import org.eclipse.dltk.dbgp.IDbgpThreadAcceptor;
import org.eclipse.dltk.debug.core.model.IScriptDebugTargetListener;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class X3JitDebugSessionAcceptor implements IDbgpThreadAcceptor, IScriptDebugTargetListener {
  private static final String DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
  private static final String DEBUG_MARKER = "/$debug/"; //$NON-NLS-1$
  /**
   * Read only for the DBGP logging flag that is stored on each generated launch configuration.
   */
  private final IPreferencesService preferencesService = Platform.getPreferencesService();

  public X3JitDebugSessionAcceptor() {
  }

  public void acceptDbgpThread(final IDbgpSession session, IProgressMonitor monitor) {
    if (DLTKCore.DEBUG) {
      System.out.println("X3JitDebugSessionAcceptor.acceptDbgpThread()");
    }

    final IDbgpSessionInfo info = session.getInfo();
    String sessionUrl = info.getSession();
    
    if (DataCollector.getInstance().isEnabled()) {
      DataCollector.getInstance().append("dbgp", "Session Acceptor: url=" + sessionUrl + ", appid=" + info.getApplicationId());
    }
        
    ILaunch launch = getLaunch(info, sessionUrl);
    
    // A null launch covers bad application ids, unmatched projects, test frames and caught
    // exceptions; the server side is told to end the session.
    if (launch == null) {
      session.requestTermination();
      return;
    }

    // The cast assumes the JIT launch's debug target is a DLTK ScriptDebugTarget. Forwarding the
    // session lets that target's own acceptor create the debug thread.
    ScriptDebugTarget target = (ScriptDebugTarget) launch.getDebugTarget();
    target.addListener(this);
    target.getDbgpThreadAcceptor().acceptDbgpThread(session, new NullProgressMonitor());
  }

  public ILaunch getLaunch(final IDbgpSessionInfo info, String sessionUrl) {
    final String applicationId = info.getApplicationId();
    String msg = null;
    String errorTitle = "Failed to start debug session";
    
    X3Plugin.logInfo("Received debug start frame with url: " + sessionUrl + ", idekey=" + info.getIdeKey() + ", threadId=" + info.getThreadId() + ", appId=" + info.getApplicationId());

    String[] server;
    String[] fullPath;

    // Sessions with this IDE key get placeholder values instead of a parsed application id: an
    // empty host, port 0 and an empty folder, which leaves the project search to the session URL.
    if ("com.zenvonor.x3.xdt.dltk.debugger.etna".equalsIgnoreCase(info.getIdeKey())) {
      server = new String[] {"", "0"};
      fullPath = new String[] {"", "", "", ""};
    } else {
      if (DLTKCore.DEBUG) {
        System.out.println("> ApplicationId=" + applicationId);
      }
      if (applicationId == null || applicationId.length() == 0) {
        return (ILaunch) showError(errorTitle, "The application Id is null or empty");
      }

      // For example, "host:1234/folder/x" gives fullPath ["host:1234", "folder", "x"] and server
      // ["host", "1234"]. Fewer than three segments, or a server part without exactly one colon,
      // is rejected.
      fullPath = applicationId.split("/");
      // Result:
      // 0: host:port
      // 1: folder
      if (fullPath.length < 3) {
        return (ILaunch) showError(errorTitle, "The application Id '" + applicationId + "' is incomplete or not well formatted");
      }

      server = fullPath[0].split(":");
      if (server.length != 2) {
        return (ILaunch) showError(errorTitle, "The server connection '" + fullPath[0] + "' is incomplete or not well formatted");
      }
    }

    try {

      boolean testFrame = false;
      // A test frame still goes through launchDebug, so a launch may be created, but null is
      // returned and the session is then terminated.
      if (sessionUrl != null && sessionUrl.contains("/$$test$$?")) {
        testFrame = true;
      }

      // A non-numeric port throws NumberFormatException, which is caught below, and the method
      // returns null without showing a dialog.
      ILaunch launch = launchDebug(server[0], Integer.parseInt(server[1]), fullPath[1], sessionUrl);
      if (testFrame) {
        X3Plugin.logInfo("Received test frame from " + sessionUrl + "\nlaunch=" + (launch != null ? launch.getClass() : null));
        return null;
      }
      if (launch == null) {
        msg = "Cannot find a project that matches the application:\nurl=" + sessionUrl + "\napplication=" + server[0] + ":" + server[1] + "/" + fullPath[1] + "\n\nPlease, create a project for this application and retry.";
        return (ILaunch) showError(errorTitle, msg);
      } else {

        // Switching perspective touches the workbench, so it is queued on the SWT display thread
        // rather than run on the thread delivering the session.
        Display.getDefault().asyncExec(new Runnable() {

          public void run() {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            IPerspectiveDescriptor currentPerspective = window.getActivePage().getPerspective();

            if (currentPerspective == null || !currentPerspective.getId().equals(DEBUG_PERSPECTIVE_ID)) {
              try {
                window.getWorkbench().showPerspective(DEBUG_PERSPECTIVE_ID, window);
              } catch (WorkbenchException e) {
                X3Plugin.logException("Can not switch to debug perspective", e);
              }
            }
          }

        });

      }

      return launch;

    } catch (NumberFormatException e) {
      X3Plugin.logException("Can start X3 debug session: Fatal Exception", e);
    } catch (CoreException e) {
      X3Plugin.logException("Can start X3 debug session: Fatal Exception", e);
    }

    return null;
  }

  /**
   * Always returns null, so callers can return its result directly as a failed lookup. The dialog
   * is queued asynchronously and does not block the caller.
   */
  private Object showError(final String title, final String msg) {
    X3Plugin.logError(title + ": " + msg);
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        MessageDialog.openError(null, title, msg);
      }
    });
    return null;
  }

  private ILaunch launchDebug(String server, int port, String folder, String sessionUrl) throws CoreException {
    if (DLTKCore.DEBUG) {
      System.out.println("launchDebug(server='" + server + "', port=" + port + ", folder='" + folder + "'" + ", sessionUrl=" + sessionUrl);
    }
    ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
    ILaunchConfigurationType launchConfigurationType = manager.getLaunchConfigurationType("com.zenvonor.x3.xdt.dltk.launching.X3JitLaunchConfigurationType");

    // For example, server "h", port 1234 and folder "F" give "h(1234)_F Jit debug configuration".
    String computedName = server + "(" + port + ")" + "_" + folder + " Jit debug configuration";
    if (DLTKCore.DEBUG) {
      System.out.println("> computedName=" + computedName);
    }

    Endpoint realEndpoint = null;
    Endpoint endpoint = Endpoint.createFromHostname(server, port, folder);
    // Search the corresponding project
    {
      String realServer = "";
      try {
        // The session URL's authority and path build a second endpoint when the runtime check
        // below passes. Any exception here is printed, and the application-id endpoint is then
        // used instead.
        URI uri = URI.createURI(sessionUrl);
        X3Plugin.logInfo("Finding matching project: server=" + server + ", port=" + port + ", folder=" + folder + ", authority=" + uri.authority());
        String realServerEndpoint = uri.authority();

        if (realServerEndpoint != null) {

          String path = uri.path();
          String[] parts = path.split("/");
          // split keeps a leading empty element, so for "/a/b/c/F2" parts[4] is "F2"; shorter
          // paths keep the application folder.
          String realFolder = parts.length > 4 ? parts[4] : folder;

          Map<String, String> queryParams = getQueryMap(uri.query());
          String rtm = queryParams.get("rtm");
          if (rtm == null) {
            // Without an rtm query parameter, rtm is taken from the second segment after the debug
            // marker; for "/x/$debug/s/r1/y" that is "r1".
            int markerIndex = path.indexOf(DEBUG_MARKER);
            if (markerIndex != -1) {
              String pathPartStartingWithDebugMarker = markerIndex != -1 ? path.substring(markerIndex + DEBUG_MARKER.length()) : "";
              String[] elements = pathPartStartingWithDebugMarker.split("/");
              rtm = elements.length > 1 ? elements[1] : "";
            }

          }

          boolean etnaServer = false;
          // This is a plain lexicographic String comparison: any rtm sorting at or after this
          // string selects the URL-based endpoint.
          if ("18r.100".compareTo(rtm) <= 0) {
            etnaServer = true;

          }

          if (etnaServer) {
            realServer = (uri.scheme() != null ? uri.scheme() + "://" : "") + realServerEndpoint; // use the ETNA debugging URL
            realEndpoint = Endpoint.create(realServer, realFolder, folder);
          }

        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (realEndpoint == null) {
      realEndpoint = endpoint;
    }
    // Lookup order is the URL-based endpoint, then the application-id endpoint if it differs, then
    // the URL-based endpoint together with the folder. The first project found wins.
    List<IProject> projects = XdtResourceHelper.getMatchingProjects(realEndpoint);

    // Fallback 1
    if (projects.size() == 0 && !endpoint.equals(realEndpoint)) {
      projects = XdtResourceHelper.getMatchingProjects(endpoint);
    }

    // Fallback 2 : search with the folder as well
    if (projects.size() == 0) {
      projects = XdtResourceHelper.getMatchingProjects(realEndpoint, folder);
    }

    IProject matchingProject = null;
    if (DLTKCore.DEBUG) {
      System.out.println("> matchingProjects.size()=" + projects.size());
    }
    if (projects.size() != 0) {
      matchingProject = projects.iterator().next();
    }
    if (DLTKCore.DEBUG) {
      if (matchingProject != null) {
        System.out.println("> matchingProject=" + matchingProject.getName());
      } else {
        System.out.println("> matchingProject=[null]");
      }
    }

    if (matchingProject == null) {
      return null;
    }

    // A new working copy with the computed name is created for every session and launched
    // directly, without being saved here.
    ILaunchConfigurationWorkingCopy wc = launchConfigurationType.newInstance(null, computedName);
    wc.setAttribute("project", matchingProject.getName());
    wc.setAttribute("mainScript", "");
    wc.setAttribute("enableBreakOnFirstLine", true);
    boolean m_isEnabledDbgpLogging = preferencesService.getBoolean("com.zenvonor.x3.xdt.dltk.debug", "dbgp_enable_logging", false, null);
    wc.setAttribute("enableDbgpLogging", m_isEnabledDbgpLogging);
    wc.setAttribute("nature", "com.zenvonor.x3.xdt.ui.x3nature");
    wc.setAttribute("process_factory_id", "org.eclipse.dltk.launching.scriptProcessFactory");

    IProgressMonitor monitor = new NullProgressMonitor();

    // Do not build before launching
    boolean buildBeforeLaunch = false;
    // Launches in debug mode with a throwaway progress monitor and without a workspace build.
    return wc.launch("debug", new SubProgressMonitor(monitor, 1), buildBeforeLaunch); //$NON-NLS-1$
  }

  /**
   * Splits a query on '&' and each pair on its first '='. For example, "a=1&b&c=x=y" gives a="1",
   * b="" and c="x=y". A repeated name keeps its last value, and a null query gives an empty map.
   */
  private Map<String, String> getQueryMap(String query) {
    Map<String, String> map = new HashMap<String, String>();
    if (query == null) {
      return map;
    }
    String[] params = query.split("&");
    for (String param : params) {
      String[] pair = param.split("=", 2);
      String name = pair[0];
      String value = pair.length > 1 ? pair[1] : "";
      map.put(name, value);
    }
    return map;
  }

  /**
   * These are the listener callbacks for the target this acceptor registers with; neither one does
   * anything.
   */
  public void targetInitialized() {
  }

  public void targetTerminating() {

  }

}
