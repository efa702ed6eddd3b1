/*
 * Compiles and launches X3 programs from workspace files, either by handing a pending-run event to
 * an already connected session or by starting a new X3 client. asyncRun wraps compile-then-run in
 * a background session job. run and debug first submit a "RUN" or "DBG" event through
 * addPendingRunEvent. When that event comes back available but unsuccessful, they start a client
 * through runNewClient and resubmit the event from a separate thread. runNewClient opens a browser
 * URL for Syracuse endpoints; for other endpoints it writes a temporary .adx2 launch file and
 * hands it to the OS. addPendingRunEvent picks the debug target: the DBGp proxy address when a
 * proxy for the session is started, otherwise the local host address.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.common.core.X3Builder;
import com.zenvonor.x3.xdt.common.core.X3CommonMsg;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3PendingRunResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3ResultHelper;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.dltk.internal.dbgp.DbgpProxyManager;
import com.zenvonor.x3.xdt.dltk.internal.dbgp.DbgpProxyService;
import com.zenvonor.x3.xdt.dltk.launching.X3LaunchingPlugin;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class X3RunHelper {
	
	/**
	 * Schedules a session job that compiles the file and runs it only when compilation reports
	 * success. The job returns an ERROR status with NOT_SUPPORTED_MSG only when the run result
	 * reports it is not available; otherwise it returns OK, even after a failed compile.
	 */
	public static void asyncRun(final IFile file) {
		Job job = new X3SessionJob(file, "Running "+file.getFullPath()) {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				X3CommonCore.logInfo("Compiling "+file.getFullPath());
				// Substituting a NullProgressMonitor lets the progress calls below run without
				// null checks.
				if(monitor==null) monitor = new NullProgressMonitor();
				// Two units of work, one for compiling and one for running. The second unit is
				// also reported when the compile fails, so the monitor still reaches done.
				monitor.beginTask("Running", 2);
				monitor.subTask("Compiling");
				X3CompileResult compilResult = X3Builder.compile(file);
				monitor.worked(1);

				// A null or failed compile result skips the run step entirely.
				if(compilResult!=null && compilResult.success()) {
					monitor.subTask("Running");
					X3CommonCore.logInfo("Running "+file.getFullPath());
					X3PendingRunResult result = X3RunHelper.run(file);
					if(!result.isAvailable()) {
						return new Status(IStatus.ERROR, "com.zenvonor.x3.xdt.common.core", X3CommonMsg.NOT_SUPPORTED_MSG);
					}
				}
				monitor.worked(1);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Run the selected file in the editor.
	 * @param file
	 * @return 
	 */
	public static X3PendingRunResult run(IFile file)
	{
	    // Stays null when nothing was submitted: the file is read-only, the session is not
	    // connected, or an exception was caught below.
	    X3PendingRunResult result = null;

		if(XdtResourceHelper.isReadOnly(file)) {
			return result; // Read-only, skip call
		}
		try {
			IProject project = file.getProject(); // Get project from the selected element
			String filename = file==null?"":XdtEnvironment.getFileNameWithoutExt(file);
			X3SessionHandler sessionHandler = X3CommonCore.getContext(file.getProject()).getSessionHandler();
			// Without a connected session no pending-run event can be submitted, so null is
			// returned.
			if(!sessionHandler.hasStatusConnected())
			{
			    return result;
			}
			String currentFilename = XdtEnvironment.getFileNameWithoutExt(file);
			Endpoint endpoint = X3ProjectConfigHelper.getEndpoint(project);

			// For non-Syracuse endpoints, the program is first offered to an already-attached
			// client as a pending-run event. Syracuse endpoints go straight to a browser launch.
			if(!endpoint.isSyracuse())
			{
	            result = addPendingRunEvent(file, 0, "RUN");
	            
	            if(result!=null && result.isAvailable())
	            {
        			// If the operation has succeeded, nothing to do
        			if(result.success())
        			{
        			    X3CommonCore.logInfo("Program '"+currentFilename+"' successfully submitted to '"+endpoint+"'");
        			}
        			else
        			{
        			    // The event was not accepted, so a new client is started and the same
        			    // event is resubmitted in the background while run() returns the
        			    // unsuccessful result at once.
        			    runNewClient(filename, endpoint);
        			    
        			    //Retry several times with a pause between each iteration if it doesn't immediately work
        			    
        			    Runnable work = new Runnable() {
        			        public void run() {
        			            
        			            try 
        			            {
        			                X3PendingRunResult currentResult = null;
        			                long start = System.currentTimeMillis();
        			                for (int i=120; i>0; i--)
        			                {
        			                    Thread.sleep(1000); //One second
        			                    currentResult = addPendingRunEvent(file, 0, "RUN");
        			                    
        			                    if(currentResult==null || currentResult.success()) break;
        			                };
        			                
        			                if(currentResult!=null && currentResult.success())
        			                {
        			                    X3CommonCore.logInfo("Program '"+currentFilename+"' successfully submitted to '"+endpoint+"' after "+(System.currentTimeMillis()-start)+"ms and by using a new X3 client instance.");
        			                }
        			                else
        			                {
        			                    X3CommonCore.logError("Failed to run program '"+currentFilename+"' in '"+endpoint+"'");
        			                }
        			            }
        			            catch (InterruptedException e) 
        			            {
        			                X3CommonCore.logException("Failed to enter in sleep mode while trying to run program '"+currentFilename+"': ", e);
        			            }
        			        }
        			    };
        			    new Thread(work).start();
        			}
	            }
			}
			else
			{
			    runNewClient(filename, endpoint);
			    X3CommonCore.logInfo("Program '"+currentFilename+"' successfully submitted to '"+endpoint+"'");
			    // The browser launch gives no feedback, so a successful-looking result is built
			    // from the literal "1" for the caller.
			    result = X3ResultHelper.getTypedResult(X3PendingRunResult.class, "1");
			}
	    }
		catch (Exception e) {
			// No value to add PendingRun (X3 environment)
		}
	    
	    return result;
	}
	
	/**
	 * Defaults: the program name is included and the new session waits for the program to end
	 * (option 1).
	 */
	public static void runNewClient(String filename, Endpoint endpoint) {
		runNewClient(filename, endpoint, true, false);
	}

	public static void runNewClient(String filename, Endpoint endpoint, boolean bProgram) {
		runNewClient(filename, endpoint, bProgram, false);
	}
    
	/**
	 * @param filename
	 * @param endpoint
	 * @param bProgram whether the program name is appended to the launch request
	 * @param bKeepSession true : use a new session and continue from it (2) | false : use new session and wait for end (1)
	 */
	public static void runNewClient(String filename, Endpoint endpoint, boolean bProgram, boolean bKeepSession) {
		// Syracuse endpoints are opened as a URL in the external browser; all other endpoints are
		// started through a temporary .adx2 file.
		if(endpoint.isSyracuse())
		{
			final String syracuse = "syracuse-main";
			
			// With a null filename nothing is opened. bProgram has no effect on this branch.
			if(filename!=null) {
				// The url parameter carries a second, percent-encoded URL, so the slashes inside
				// its f= value are double-encoded as %252F. Example: dataset SEED, file ztest,
				// bKeepSession false gives
				// ...%2Ftrans%2Fx3%2Ferp%2FSEED%2F%24sessions%3Ff%3DAECLIEXE%252F1%252FAECLIEXE%252FM%252FZTEST.
				String endpointHost = endpoint.getHostUrl()+"/"+syracuse+"/html/main.html?url=";
				String endpointDataset = "x3%2Ferp%2F";
				String endpointEndValue = endpoint.getDataset()+"%2F"; 
				String endpointSession = "%24sessions%3F";
				String paramAsk = "f%3DAECLIEXE%252F"+(bKeepSession?"2":"1")+"%252FAECLIEXE%252FM%252F";
				String endpointEnd = filename.toUpperCase();
				final String endpointURL = endpointHost+"%2Ftrans%2F"+endpointDataset+endpointEndValue+endpointSession+paramAsk+endpointEnd;
				try {

					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(endpointURL));

				}
				catch (PartInitException e) {
					X3CommonCore.logException(e);
				}
				catch (MalformedURLException e) {
					X3CommonCore.logException(e);
				}
			}
			return;
		}
		
		
		final String beginFileName = "x3run_";
		String x3filename = beginFileName+filename;
		
		try {
			String hostname = endpoint.getHostname();
			// A hostname starting with a digit is taken as an IP address and kept whole. Otherwise
			// only the part before the first dot is kept, e.g. "srv01.corp.local" becomes "srv01".
			if((hostname.charAt(0)<'0')||(hostname.charAt(0)>'9')) {
				// Not IP Address form, check if it starts from a full name
				int idx = hostname.indexOf('.');
				if(idx>=0) {
					hostname=hostname.substring(0, idx);
				}
			}
			// createTempFile inserts a generated part between the "x3run_"+filename prefix and
			// ".adx2", so repeated launches do not collide.
			File tmp = File.createTempFile(x3filename, ".adx2");
			PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(tmp)));
			// The file holds one slash-separated line: a fixed header, host, port, dataset, then
			// optionally AECLIEXE/option/AECLIEXE/M/program. Example:
			// "0,1,5,0/srv01/1234/SEED/AECLIEXE/1/AECLIEXE/M/ZTEST".
			w.print("0,1,5,0/");
			w.print(hostname);
			w.print("/");
			w.print(endpoint.getPort());
			w.print("/");
			w.print(endpoint.getDataset());
			w.print("/");
			// When bProgram is false or the name is null or empty, the line ends after the dataset
			// and the client only connects.
			if(bProgram && filename!=null && filename.length()>0) {
				w.print("AECLIEXE/"); // folder
				
				//2 : use a new session and continue from it
				if(bKeepSession)
				{
				    w.print("2"); // Session Option
				}
				//1 : use new session and wait for end
				else 
				{
				    w.print("1"); // Session Option
				}
				
				w.print("/AECLIEXE/M/"); // Ressource URL
				w.println(filename);
			}
			w.flush();
			w.close();
			// Opens the file with whatever application the OS associates with .adx2; the temporary
			// file is not deleted here.
			Program.launch(tmp.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same launch line, but with "." in the host field and the solution, folder and
	 * language in the next three fields. The program part is written whenever filename is
	 * non-empty.
	 */
	private static void runNewClient(String filename, String solution, String folder, String lang, boolean bKeepSession) {
		final String beginFileName = "x3run_";
		String x3filename = beginFileName+filename;
		
		try {
			File tmp = File.createTempFile(x3filename, ".adx2");
			PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(tmp)));
			w.print("0,1,5,0/./");
			w.print(solution);
			w.print("/");
			w.print(folder);
			w.print("/");
			w.print(lang);
			w.print("/");
			if(filename!=null && filename.length()>0) {
				w.print("AECLIEXE/"); // folder
				
				//2 : use a new session and continue from it
				if(bKeepSession)
				{
				    w.print("2"); // Session Option
				}
				//1 : use new session and wait for end
				else 
				{
				    w.print("1"); // Session Option
				}
				
				w.print("/AECLIEXE/M/"); // Ressource URL
				w.println(filename);
			}
			w.flush();
			w.close();
			Program.launch(tmp.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same submit-then-retry flow as run, but with op "DBG" and without a Syracuse
	 * branch. Any new client is started with no program in its launch file (bProgram false), and
	 * the polling thread resubmits the DBG event to it.
	 */
	public static X3PendingRunResult debug(IFile file) {
	    X3PendingRunResult result = null;

		if(XdtResourceHelper.isReadOnly(file)) {
			return result; // Read-only, skip call
		}
		try {
	        IProject project = file.getProject(); // Get project from the selected element
	        String currentFilename = XdtEnvironment.getFileNameWithoutExt(file);
	        Endpoint endpoint = X3ProjectConfigHelper.getEndpoint(project);
	        // A port that is not a decimal integer throws NumberFormatException, which the catch
	        // below absorbs, so debug then returns null without submitting anything.
	        Integer.parseInt(X3ProjectConfigHelper.getPort(project), 10);
	        
	        result = addPendingRunEvent(file, 0, "DBG");
	        
	        if(result!=null && result.isAvailable())
	        {
    			// If the operation has succeeded, nothing to do
    			if(result.success())
                {
                    X3CommonCore.logInfo("Program (debug) '"+currentFilename+"' successfully submitted to '"+endpoint+"'");
                }
    			else
    			{
    			    X3ProjectConfigHelper.getLanguage(project).getCode();
			        runNewClient(currentFilename, endpoint, false);
			
	                //Retry several times with a pause between each iteration if it doesn't immediately work
	                
	                Runnable work = new Runnable() {
	                    public void run() {
	                        
	                        try 
	                        {
	                            X3PendingRunResult currentResult = null;
	                            long start = System.currentTimeMillis();
	                            // Same polling as in run: one attempt per second, stopping on a
	                            // null or successful result.
	                            for (int i=120 /*120 seconds*/; i>0; i--)
	                            {
	                                Thread.sleep(1000); //One second
	                                currentResult = addPendingRunEvent(file, 0, "DBG");
	                                
	                                if(currentResult==null
	                                        || currentResult.success()) break;
	                            };
	                            
	                            if(currentResult!=null && currentResult.success())
	                            {
	                                X3CommonCore.logInfo("Program (debug) '"+currentFilename+"' successfully submitted to '"+endpoint+"' after "+(System.currentTimeMillis()-start)+"ms and by using a new X3 client instance.");
	                            }
	                            else
	                            {
	                                X3CommonCore.logError("Failed to debug program '"+currentFilename+"' in '"+endpoint+"'");
	                            }
	                        }
	                        catch (InterruptedException e) 
	                        {
	                            X3CommonCore.logException("Failed to enter in sleep mode while trying to debug program '"+currentFilename+"': ", e);
	                        }
	                    }
	                };
	                new Thread(work).start();
    			}
	        }
		}
		catch (Exception e) {
			// No value to add PendingRun (X3 environment)
		}

		return result;
	}
	
    /**
     * The numeric id is sent as its decimal string, e.g. 0 becomes "0".
     */
    public static X3PendingRunResult addPendingRunEvent(IResource res, int id, String op) {
        return addPendingRunEvent(res, Integer.toString(id, 10), op);
    }

    /**
     * Returns null for a null resource or a disconnected session; otherwise returns whatever the
     * session's addPendingRun gives. objectType is the file name without extension, or empty when
     * the resource is not a file.
     */
    public static X3PendingRunResult addPendingRunEvent(IResource res, String id, String op) {
        if (res == null) {
            return null; // Nothing to do
        }
        IProject p = res.getProject();
        IFile f = null;
        if (res instanceof IFile) {
            f = (IFile) res;
        }
        X3PendingRunResult result = null;

        //Recuperation du sessionHandler via toutes les couches de contextes
        X3SessionHandler sessionHandler = X3CommonCore.getContext(p).getSessionHandler();

        //Si la session est connectée, l'appel est fait depuis celle-ci.
        if(sessionHandler.hasStatusConnected()) {
        	String objectType = f == null ? "" : XdtEnvironment.getFileNameWithoutExt(f);
        	String site = null;
        	site = X3ProjectConfigHelper.getAlias(p);

        	String session = "";
        	
        	IDbgpService service = X3LaunchingPlugin.getDefault().getDbgpService();
            int mainPort = -1;
        	// mainPort stays -1 when the DBGp service is unavailable, unless a started proxy below
        	// replaces it.
        	if (!service.available()) {
        	    X3CommonCore.logError("Dbgp service is not avalaible!'");
        	} else {
        	  mainPort = service.getPort();
        	}

        	URI uri = sessionHandler.getX3Session().getDebugProxyAddress();
        	String host = null;
        	int port = 0;
        	
        	String msg = "Submit event: ("+op+", "+id+", "+res+") for "+sessionHandler.getX3Session().getConnectionConfig().getDisplayString();
        	msg += "\n  session-proxy="+uri;
        	// When the session reports a debug proxy address, the matching proxy service is
        	// started on demand. Host and port are taken from the URI only if the service is
        	// running afterwards.
        	if (uri != null) {
        		DbgpProxyService proxyService = DbgpProxyManager.getDefault()
        						.getProxyService(uri);
        		if (proxyService == null || !proxyService.isStarted()) {
        			// Need to start it for session
        			msg += "\n  no service, starting it for "+uri;
        			proxyService = DbgpProxyManager.getDefault().startProxy(uri);
        		}
        		msg += "\n  proxy-service="+proxyService+", started="+(proxyService!=null?proxyService.isStarted():"N/A");
        		if (proxyService != null && proxyService.isStarted()) {
        			port = uri.port();
        			host = uri.scheme() + "://" + uri.host();
        		}
        	}

        	String targetMachine = null;
        	msg += "\n  proxy-host="+(host!=null? host+":"+port : "<null>");
        	if (host != null && !host.isEmpty()) {
                //the target machine is the proxy host:port + '/' + client id of the workspace
        		session = X3CommonCore.getDefault().getClientId();
        		mainPort = port;
        		targetMachine = host+":"+port+"/"+session;
        	} else {
        	    //otherwise simply send the local host address.
                InetAddress addr = sessionHandler.getX3Session().getLocalHostAddress();
                // Direct case: the local address as text, or an empty string when the session
                // reports none. session stays empty.
                targetMachine = (addr == null)? "" : addr.getHostAddress();
        	}
        	
        	msg += "\n  selected-debug-host="+targetMachine;
        	msg += "\n  workspaceId="+session;
        	X3CommonCore.logInfo(msg);

	        // The project alias is passed as the site, next to the object name, workspace session,
	        // op, id, chosen port and target machine.
	        result = sessionHandler.getX3Session().addPendingRun(objectType, session, site, op, id, mainPort, targetMachine);
	    } else {
	        X3CommonCore.logError("Cannot submit event: Not connected - project="+p);
	    }
	    return result;
    }
}
