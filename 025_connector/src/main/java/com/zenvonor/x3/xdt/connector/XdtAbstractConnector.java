/*
 * Base for connectors that turn Java calls into remote X3 program or function invocations. Each
 * synchronous or asynchronous call is wrapped as a task on one single-threaded executor, so this
 * connector's remote calls run one at a time in submission order. invoke adds optional timing and
 * debug output around the subclass's invokeChecked, and an optional X3InvokeWork converts the raw
 * result. Helpers build an XML request: a spgm or func element with one param child per argument,
 * whose type and size depend on the argument; setParametersValue later refills those params. Many
 * convenience methods pass fixed method descriptors from IXdtConnector and return the raw value or
 * a typed array.
 */
package com.zenvonor.x3.xdt.connector;

import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.ICredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnector;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnectorHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandCallback;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandExecutor;
import com.zenvonor.x3.xdt.common.core.connector.command.X3CommandBase;
import com.zenvonor.x3.xdt.common.core.connector.command.X3CommandExecutor;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3InvokeWorkArray;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3InvokeWorkTypedResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.diagnostics.XdtDebug;
import com.zenvonor.x3.xdt.common.core.diagnostics.XdtLog;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PerformanceStats;
import org.osgi.framework.Version;

public abstract class XdtAbstractConnector implements IXdtConnector {
	
	/**
	 * Static, so one value is shared by every connector instance in the JVM; skipUpdate on any
	 * instance changes it for all of them.
	 */
	public static boolean SKIP_UPDATE = false;
	
	/**
	 * Binds one remote method call and its optional result conversion into a Callable that runs on
	 * the connector's executor, either blocking through get or fire-and-forget through submit.
	 */
	private class X3InvokeCommand<T> {
		
		private final Callable<T> callable;
		private final X3InvokeWork<T> work;
		
		public X3InvokeCommand(final XdtRemoteMethod method, final Object[] args, final X3InvokeWork<T> work) {
			this.work = work;
			// Outcome rules inside the task: a failed remote result goes to work.failedResult, or
			// yields null when work is null; without work the raw return string is cast to T; any
			// exception is passed to work.onException, and the task then yields null.
			this.callable = new Callable<T>() {
				@SuppressWarnings("unchecked")
				public T call() throws Exception {
					T otherResult = null;
					try {
						XdtRemoteCallResult res = invoke(method, args);	
						if (res.failed()) {
							return failedResult(res);
						}
						if (work == null) {
							return (T) res.getReturnValue();
						}
						// beforeCall runs immediately before proceed, and only after a successful
						// remote result.
						work.beforeCall();
						return work.proceed(res);
					} catch(Exception e) {
						if(work != null) work.onException(e);
					}
					return otherResult;
				}
			};
		}
		
		private T failedResult(XdtRemoteCallResult res) {
			if(work != null) return work.failedResult(res);
			return null;
		}
		
		/**
		 * Blocks the caller until the executor has run this task; because the executor has one
		 * thread, calling this from a task already running on it would leave that thread waiting
		 * on itself.
		 */
		public T get() {
			Future<T> future = submit(callable);
			try {
				return future.get();
			} catch (final InterruptedException e) {
				if (XdtConnectorPlugin.DEBUG_INVOKE) {
					e.printStackTrace();
				}
				// An interrupt or a task failure is wrapped in a new XdtRemoteCallResult and
				// routed through the same failedResult path as a remote failure, so callers see
				// one outcome shape.
				return failedResult(new XdtRemoteCallResult(e));
			} catch (final ExecutionException e) {
				if (XdtConnectorPlugin.DEBUG_INVOKE) {
					e.printStackTrace();
				}
				return failedResult(new XdtRemoteCallResult(e));
			}
		}
		
		/**
		 * Queues the task and drops the Future, so the result reaches the caller only through the
		 * X3InvokeWork callbacks.
		 */
		public void submit() {
			submit(callable);
		}
		
		@SuppressWarnings("unchecked")
		private Future<T> submit(Callable<T> callable) {
			// The cast is needed because internalSubmit returns a wildcard Future; it comes from
			// submitting this same Callable<T>.
			return (Future<T>) internalSubmit(callable);
		}
		
	}
	
	protected X3ConnectionConfig config;

	/**
	 * X3Core program version.
	 */
	private String coreProgramVersion;
	
	/**
	 * Handler for connector events.
	 */
	private IXdtConnectorHandler handler;

	/**
	 * Single thread for execution of future tasks.
	 */
	private final ExecutorService executor;
	
	/**
	 * A wrapper around executor to execute commands.
	 */
	private final IX3CommandExecutor commandExecutor;

	/**
	 * Creates the single worker thread; every submit overload and X3InvokeCommand share it, which
	 * serializes all remote calls of this connector.
	 */
	protected XdtAbstractConnector(X3ConnectionConfig config) {
		this.config = config;
		executor = Executors.newSingleThreadExecutor();
		
		commandExecutor = new X3CommandExecutor(executor);
	}

	public String initEnv() {
		// Arguments are the tracing flag followed by a form-feed and a backspace character; no
		// X3InvokeWork is given, so the raw return string comes back, or null on failure.
		Object[] args = new Object[] { traceRemote(),"\f", "\b"};
		return syncCall(IXdtConnector.INIT_ENV2_FUNC, args, null);
	}
	
	public void skipUpdate(boolean skip) {
		SKIP_UPDATE = skip;
	}
	
	protected void shutdown() {
		// Two-stage stop: wait up to 30 seconds for queued tasks to finish, then interrupt running
		// tasks and wait up to 30 more; if the thread is still alive after that, only a warning is
		// logged.
		int timeToWait = 30;
		executor.shutdown();
		try {
			if (!executor.awaitTermination(timeToWait, TimeUnit.SECONDS)) {
				executor.shutdownNow();

				if (!executor.awaitTermination(timeToWait, TimeUnit.SECONDS)) {
					XdtLog.logWarning(XdtConnectorPlugin
							.getDefault(), "Executor did not terminate");
					return;
				}
			}
			XdtLog.logInfo(XdtConnectorPlugin
					.getDefault(), "Executor successfully stopped");
		} catch (InterruptedException ie) {
			// If this thread is interrupted while waiting, the executor is forced down at once and
			// the interrupt flag is set again for callers.
			executor.shutdownNow();
			// Preserve interrupt status.
			Thread.currentThread().interrupt();
		}
	}
	
	public IXdtConnectorHandler getHandler() {
		return handler;
	}
	
	public void setHandler(IXdtConnectorHandler handler) {
		this.handler = handler;
	}
	
	public String getCoreProgramVersion(String qualifier) {
		// Built from this plugin bundle's version, not from the coreProgramVersion field; e.g.
		// bundle 2.1.3 with qualifier abc gives 2.1.3.abc.
		Version v = XdtConnectorPlugin.getDefault().getBundle().getVersion();
		return String.format("%d.%d.%d.%s", v.getMajor(), v.getMinor(), 
				v.getMicro(), qualifier);
	}
	
	@Override
	public X3ConnectionConfig getConnectionConfig() {
		return config;
	}
	
	/**
	 * X3CommandExecutor wraps the same executor, so commands queue behind pending invoke tasks.
	 */
	public Future<?> submit(X3CommandBase command, IX3CommandCallback commandCallback) {
		return commandExecutor.submit(command, commandCallback);
	}
	
	public Future<?> submit(Callable<?> callable) {
		return internalSubmit(callable);
	}
	
	private Future<?> internalSubmit(Callable<?> callable) {
		return executor.submit(callable);
	}
	
    /**
     * Create the program or function element with its list of parameters.
     * 
     * @param name the program name
     * @param params the list of parameters to send.
     * @return a DOM element corresponding to the parameter configuration.
     */
	protected CLDomElement getDomDefinition(String name, Object[] params,
			Class<?>[] types, boolean isFunction) {
		CLDomElement spgm = null;
		if(isFunction) spgm = createFuncElement(name); else spgm = createSpgmElement(name);
		if (params == null) {
			return spgm;
		}
	
		// Types are used only when there is exactly one per argument; e.g. three params with two
		// types sends all three as strings. Classes other than String, Integer and Boolean also
		// fall back to string parameters.
		final boolean useTypes = (types != null) && (params.length == types.length);
		
		for (int i = 0; i < params.length; i++) {
			if (useTypes) {
				
				if (types[i] == String.class) {
					addStringParameter(spgm, params[i]);
				} else if (types[i] == Integer.class) {
					addIntParameter(spgm, params[i]);
				}else if (types[i] == Boolean.class) {
					addBoolParameter(spgm, params[i]);
				}else {
					addStringParameter(spgm, params[i]);					
				}

			} else {
				addStringParameter(spgm, params[i]);
			}
		}
		
		return spgm;
	}
	
	private void addParameter(CLDomElement spgm, Object param, Class<?> targetType) {
		int size = 0;
		String type = "STRU";
		
		if (targetType == Boolean.class) {
			type = "LIB";
		} 
		else if (targetType == Integer.class) {
			type = "INT";
		}
		else if (targetType == String.class) {
			type = "STRU";
		}
		
		String value = null;
		if (param == null) {
			value = "0";
		} else if (param instanceof String) {
			if (((String)param).length() > 240) {
				size = 11;
				type = "CLOB";
			}
		} else if (param instanceof Boolean) {
			value = ((Boolean) param).booleanValue() ? "1" : "0";
		} else {
			value = param.toString();
		}
		addParameter(spgm, type, size, value);
	}
	
	private void addBoolParameter(CLDomElement spgm, Object param) {
		String type = "LIB";
		String value = null;
		// A null argument is sent as 0, a Boolean as 1 or 0, and anything else as its toString
		// text.
		if (param == null) {
			value = "0";
		} else if (param instanceof Boolean) {
			value = ((Boolean) param).booleanValue() ? "1" : "0";
		} else {
			value = param.toString();
		}
		addParameter(spgm, type, 0, value);
	}
	
	private void addStringParameter(CLDomElement spgm, Object param) {
		int size = 0;
		String type = "STRU";
		
		// A null argument gives a null value, which addParameter writes as nb 0 with no resu
		// child.
		String value = param == null ? null : param.toString();
		
		if (param instanceof Boolean) {
			if (param != null) {
				value = ((Boolean) param).booleanValue() ? "1" : "0";
			}
		}
		else if (param instanceof String) {
			int len = ((String) param).length();
			// Strings longer than 240 characters become CLOB, with size equal to the bit length of
			// (len + 2) / 512 + 1: length 300 gives v 1 and size 1, length 1000 gives v 2 and size
			// 2, length 5000 gives v 10 and size 4.
			if (len > 240) {
				long v = (len + 2) / 512 + 1;
				for (size = 0; v != 0; size++) {
					v >>= 1;
				}
				type = "CLOB";
			}
		}
		
		addParameter(spgm, type, size, value);
	}
	
	private void addIntParameter(CLDomElement spgm, Object param) {
		// let server side validate the value
		String type = "INT";
		String value = null;
		// As with booleans, null is sent as 0 and a Boolean as 1 or 0, so an INT param always has
		// a value.
		if (param == null) {
			value = "0";
		} else if (param instanceof Boolean) {
			value = ((Boolean) param).booleanValue() ? "1" : "0";
		} else {
			value = param.toString();
		}
		addParameter(spgm, type, 0, value);
	}

    /**
     * Create a fresh, empty spgm element
     * 
     * @param programName of the spgm
     */
	private CLDomElement createSpgmElement(String programName) {
		return createElement("spgm", programName);
	}

	/**
     * Create a fresh, empty func element
     * 
     * @param programName of the func
     */
	private CLDomElement createFuncElement(String programName) {
	    return createElement("func", programName);
	}
	
	/**
	 * Each element is the root of its own new CLDomDocument, so addParameter can reach that
	 * document through getOwnerDocument.
	 */
	private CLDomElement createElement(String tagName, String programName) {
	    CLDomDocument document = new CLDomDocument();
	    CLDomElement element = document.createElement(tagName);
		element.setAttribute("id", programName);
		document.appendChild(element);
		return element;
	}

	private void addParameter(CLDomElement element, String paramType,
			int paramSize, String paramValue) {
		CLDomDocument document = element.getOwnerDocument();

		CLDomElement param = document.createElement("param");
		// Every param is a scalar (dim 1); nb records whether a value is present, and the resu
		// child holding the text is added only then, which setParametersValue depends on.
		param.setAttribute("dim", 1);

		param.setAttribute("nb", (paramValue == null) ? 0 : 1);
		param.setAttribute("size", paramSize);
		param.setAttribute("typ", paramType);
		if (paramValue != null) {
			CLDomElement resu = document.createElement("resu");
			resu.setText(paramValue);
			param.appendChild(resu);
		}
		element.appendChild(param);
	}

	/**
	 * Copy in the XML structure the values as string
	 * 
	 * @param element
	 * @param args
	 */
	protected final void setParametersValue(CLDomElement element, Object[] args) {
		
		if (args == null) return;
		
		// Arguments map to param elements by position; arguments beyond the number of params are
		// ignored, and a param without a resu child (built with a null value) is left unchanged.
		CLDomNodeList params = element.getElementsByTagName("param");
		int count = params.getLength();
		
		for (int i = 0; i < args.length; ++i) {
			if (i >= count) {
				break;
			}

			CLDomElement param = (CLDomElement) params.get(i);
			if (param == null) {
				continue;
			}
			CLDomElement resu = param.getFirstChildElmtByTagName("resu");
			if (resu != null) {
				String type = param.getAttribute("typ");
				// convertToString turns null into an empty string, so the length check below
				// always has a string to measure.
				String value = convertToString(args[i]);
				// The size read here decides the switch below: only a STRU param with size 0 is
				// retyped, while params already typed CLOB when built keep their computed size.
				int size = Integer.parseInt(param.getAttribute("size"));

				// The type switches to CLOB and the size of 10 is written to the size attribute.
				if (value.length() > 240 && size == 0 && type.equals("STRU")) {
					size = 10;
					param.setAttribute("typ", "CLOB");
					param.setAttribute("size", size);
				}

				resu.setText(value);
			}
		}
	}
	
	private String convertToString(Object param) {
		String value = null;
		if (param == null) {
			value = "";
		} else if (param instanceof Boolean) {
			value = ((Boolean) param).booleanValue() ? "1" : "0";
		} else {
			value = param.toString();
		}
		return value;
	}

	/**
	 * An empty array replaces null arguments, so subclasses never receive null; timing is recorded
	 * only when the performance option is on.
	 */
	public XdtRemoteCallResult invoke(XdtRemoteMethod method, Object[] arguments) {
		Assert.isNotNull(method);
		if (arguments == null)
			arguments = new Object[0];
		long start = 0;
		final PerformanceStats stats;
		if (XdtConnectorPlugin.INVOKE_PERF.booleanValue()) {
			stats = PerformanceStats.getStats("com.zenvonor.x3.xdt.connector/perf/invoke", this);
		}
		else {
			stats = null;
		}
		final String name = method.getQualifiedName();
		if (stats != null) {
			stats.startRun(name);
		}
		if (XdtConnectorPlugin.DEBUG_INVOKE) {
			start = System.currentTimeMillis();
			System.out.println("invoke: name=" + name +", args=" + Arrays.toString(arguments)+ ", isFunc=" + method.isFunction);
		}
		XdtRemoteCallResult result = invokeChecked(method, arguments);
		if (XdtConnectorPlugin.DEBUG_INVOKE) {
			String res = result.getReturnValue();
			// Debug output keeps the first 97 characters plus three dots, so a printed return
			// value never exceeds 100 characters.
			if(res.length() > 97) {
				res = res.substring(0, 97) + "...";
			}
			System.out.println("invoke result: name=" + name + ", args=" + Arrays.toString(arguments)+", isFunc=" + method.isFunction);
			System.out.println("==> return: " + res);
			System.out.println("==> elapsed time: " + (System.currentTimeMillis() - start));
		}
		if (stats != null)
			stats.endRun();
		return result;
	}
	
	/*
	 * Core task: initiate the remote call to X3 synchronously.
	 */
	protected abstract XdtRemoteCallResult invokeChecked(XdtRemoteMethod method,	Object[] parameters);


	/**
	 * Returns at once; the outcome is delivered through work on the executor thread, in queue
	 * order with all other calls.
	 */
	public <T> void asyncCall(final XdtRemoteMethod method, final Object[] args, final X3InvokeWork<T> work) {
		new X3InvokeCommand<T>(method, args, work).submit();
	}

	

	public <T> T syncCall(final XdtRemoteMethod method, final Object[] args, final X3InvokeWork<T> work) {
		// A thread named Main only triggers a printed warning; the call still blocks until the
		// executor has run it.
		if ("Main".equalsIgnoreCase(Thread.currentThread().getName())) {
			System.out.println("Warning!!! syncCall in Main thread: method=" + method.name);
		}
		return new X3InvokeCommand<T>(method, args, work).get();
	}

	/**
	 * Builds a method descriptor from the name, function flag and parameter types and calls the
	 * subclass directly, outside the executor and without invoke's tracing.
	 */
	private XdtRemoteCallResult invokeChecked(String name, Object[] args, Class<?>[] types, boolean isFunc) {
		return invokeChecked(new XdtRemoteMethod(name, isFunc, types), args);
	}
	
	/**
	 * Invoke folder information core function.
	 * 
	 * @param folder the folder name from which to get information
	 * @return information about the folder
	 */
	public String getFolderInfo(String folder) {
		// The descriptor's invoke receives this connector; the raw return string is passed back
		// unchanged.
		XdtRemoteCallResult r = IXdtConnector.GETFOLDERINFO_FUNC.invoke(this, new Object[] { folder });
		return r.getReturnValue();
	}

	public String getRepoMetadata() {
		XdtRemoteCallResult r = IXdtConnector.GET_REPO_META_FUNC.invoke(this, null);
		return r.getReturnValue();
	}
	
	/**
	 * Defaults for optional operations follow; they return null, false or 0 unless a subclass
	 * overrides them.
	 */
	public String putUpdateLockerFileContent(String content) {
		return null;
	}
	
	public String getUpdateLockerFileContent() {
		return null;
	}
	
	public boolean compileFile(String folder, String name) {
		return false;
	}
	
	public int tightenCallTimeout() {
		return 0;
	}

	public int relaxCallTimeout(boolean permanent) {
		return 0;
	}
	
	@Override
	public boolean disconnect() {
		// Disconnects with the flag false and a NullProgressMonitor, so no progress is reported.
		return disconnect(false, new NullProgressMonitor());
	}
	
	@Override
	public List<X3Language> getLanguages(IProgressMonitor monitor) throws Exception {
		return null;
	}
	
	public Credentials requestCredentials(ICredentialsContext context) {
		// Delegates to the shared manager, which returns null when no resolver has been set.
		return XdtConnectorManager.getDefault().requestCredentials(context);
	}
	
	/**
	 * Check if tracing is enabled for this connector.
	 * 
	 * @return true if traces must be done
	 */
	public boolean traceRemote() {
		// The same flag is also the first argument sent by initEnv.
		return XdtConnectorPlugin.DEBUG_X3PROGRAM;
	}
	
	public String getFileContents(String folder, String directory, String name, 
			String extension){
		
		XdtDebug.trace("GetEncodedFile folder='"+folder+"'  path='"+directory+ 
		               "'  name='"+name+"'  ext='"+extension+"'");
		// The server receives folder, name, extension, directory, an order that differs from this
		// method's parameter order.
		XdtRemoteCallResult r = IXdtConnector.GET_FILE_FUNC.invoke(this, new Object[] {folder, name, extension, directory});
		return r.getReturnValue();
	}
	
	public String putFileContents(String folder, String directory, String name, String extension, String data){

		XdtDebug.trace("PutEncodedFile folder='"+folder +"', path='"+directory+
		               "', name='"+name+"', ext='"+extension+"'");

		// data goes last, after the same four values getFileContents sends.
		XdtRemoteCallResult r = IXdtConnector.PUT_FILE_FUNC.invoke(this, new Object[]{folder, name, extension, directory, data});
		return r.getReturnValue();
	}
	
	public XdtSessionInfo[] getSessionsList(String folder, String filter) {
		XdtSessionInfo[] res = syncCall(IXdtConnector.GET_SESSIONS_EX_FUNC, new Object[] {folder, filter}, 
				new X3InvokeWorkArray<XdtSessionInfo>(XdtSessionInfo.class));
		// A null from a failed call or an exception becomes an empty array, so callers can iterate
		// without a null check.
		return (res == null)?XdtObjectInfo.getEmptyArray(XdtSessionInfo.class):res;
	}
	
	public XdtSessionInfo[] getSessionsList(String filter) {
		XdtSessionInfo[] res = syncCall(IXdtConnector.GET_SESSIONS_FUNC, new Object[] {filter}, 
				new X3InvokeWorkArray<XdtSessionInfo>(XdtSessionInfo.class));
		return (res == null)?XdtObjectInfo.getEmptyArray(XdtSessionInfo.class):res;
	}
	
	public X3Result attachProcess(String host, int port, String processId) throws UnsupportedEncodingException {
		// port is boxed into the argument array, and X3InvokeWorkTypedResult converts the return
		// into an X3Result.
		return syncCall(IXdtConnector.ATTACH_TO_PROCESS_FUNC, 
				new Object[] { host, port, processId }, 
				new X3InvokeWorkTypedResult<X3Result>(X3Result.class));
	}
	
}
