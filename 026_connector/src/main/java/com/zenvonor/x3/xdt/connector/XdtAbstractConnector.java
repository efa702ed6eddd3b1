/*
 * Builds remote X3 program calls and runs them for the connectors that extend this class. Each
 * call goes through one single-thread executor, so calls run one at a time in the order they were
 * submitted. syncCall and asyncCall wrap a call in an X3InvokeCommand whose task calls invoke,
 * which times and traces the call around the subclass's invokeChecked and then passes the result
 * to an optional X3InvokeWork. getDomDefinition encodes a program name and its arguments as a spgm
 * or func element with one param child per argument, and setParametersValue later rewrites the
 * values in an element built that way. shutdown stops the shared executor.
 */
package com.zenvonor.x3.xdt.connector;

import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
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
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public abstract class XdtAbstractConnector implements IXdtConnector {

	/**
	 * Static, so one flag is shared by every connector in the JVM; skipUpdate on any instance
	 * changes it for all of them.
	 */
	public static boolean SKIP_UPDATE = false;
	protected X3ConnectionConfig config;

	private String coreProgramVersion;

	private IXdtConnectorHandler handler;

	/**
	 * A single worker thread, so a syncCall made from a task already running here would wait
	 * forever on a task queued behind itself.
	 */
	private final ExecutorService executor;

	private final IX3CommandExecutor commandExecutor;

	protected XdtAbstractConnector(X3ConnectionConfig config) {
		this.config = config;
		this.executor = Executors.newSingleThreadExecutor();
		// The command executor is created around the same executor, so commands and invoke calls
		// share that one executor.
		this.commandExecutor = new X3CommandExecutor(executor);
	}

	@Override
	public String initEnv() {
		// With no X3InvokeWork, the call's raw return string is the result, or null if the call
		// fails; the trace flag and two control characters are sent as the arguments.
		return syncCall(IXdtConnector.INIT_ENV2_FUNC, new Object[] {traceRemote(), "\f", "\b"}, null);
	}

	@Override
	public void skipUpdate(boolean skip) {
		SKIP_UPDATE = skip;
	}

	/**
	 * Stops in two phases: an orderly shutdown with up to 30 seconds to finish queued work, then
	 * shutdownNow with up to 30 more seconds; only a warning is logged if both waits run out.
	 */
	protected void shutdown() {
		final int timeToWait = 30; // seconds
		executor.shutdown();
		try {
			if (!executor.awaitTermination(timeToWait, TimeUnit.SECONDS)) {
				executor.shutdownNow();
				if (!executor.awaitTermination(timeToWait, TimeUnit.SECONDS)) {
					XdtLog.logWarning(XdtConnectorPlugin.getDefault(), "Executor did not terminate"); //$NON-NLS-1$
					return;
				}
			}
			XdtLog.logInfo(XdtConnectorPlugin.getDefault(), "Executor successfully stopped"); //$NON-NLS-1$
		} catch (InterruptedException e) {
			executor.shutdownNow();
			// Restores the interrupt flag that awaitTermination cleared, so callers further up can
			// still see it.
			Thread.currentThread().interrupt();
		}
	}

	public IXdtConnectorHandler getHandler() {
		return handler;
	}

	public void setHandler(IXdtConnectorHandler handler) {
		this.handler = handler;
	}

	/*
	 * Format of X3 XDT core program version :
	 * [x].[y].[z].[quali]
	 * The 3 first digits should be given by the Eclipse plugin version
	 */
	@Override
	public String getCoreProgramVersion(String qualifier) {
		final Bundle bundle = XdtConnectorPlugin.getDefault().getBundle();
		final Version v = bundle.getVersion();
		// The first three parts come from the plugin bundle version; for example, bundle 3.1.2 and
		// qualifier "abc" give "3.1.2.abc".
		return String.format("%d.%d.%d.%s", v.getMajor(), v.getMinor(), v.getMicro(), qualifier); //$NON-NLS-1$
	}

	/**
	 * @return the configuration
	 */

	@Override
	public X3ConnectionConfig getConnectionConfig() {
		return this.config;
	}

	public Future<?> submit(final X3CommandBase command, final IX3CommandCallback commandCallback) {
		return commandExecutor.submit(command, commandCallback);
	}

	public Future<?> submit(final Callable<?> callable) {
		return internalSubmit(callable);
	}

	private Future<?> internalSubmit(final Callable<?> callable) {
		return executor.submit(callable);
	}

	/**
	 * Get the XML definition of the program
	 * @param methodName program name
	 * @param parameters values of the parameters
	 * @return the XML dom element describing program call
	 */
	protected CLDomElement getDomDefinition(final String methodName, final Object[] parameters, final Class<?>[] parametersType, final boolean isFunction) {
		// first : format call
		CLDomElement spgm = null;
		if (isFunction) {
			spgm = createFuncElement(methodName);
		} else {
			spgm = createSpgmElement(methodName);
		}
		if (parameters == null) {
			return spgm;
		}
		// Types are used only when there is one type per parameter; otherwise every value is sent
		// as a string. For example, {"a", 5, true} with types {String, Integer, Boolean} gives
		// STRU, INT and LIB params, and without types it gives three STRU params holding "a", "5"
		// and "1".
		final boolean useTypes = (parametersType != null && parameters.length == parametersType.length);
		for (int i = 0; i < parameters.length; i++) {
			if (!useTypes) {
				addStringParameter(spgm, parameters[i]);
			} else {
				if (parametersType[i] == String.class) {
					addStringParameter(spgm, parameters[i]);
				} else if (parametersType[i] == Integer.class) {
					addIntParameter(spgm, parameters[i]);
				} else if (parametersType[i] == Boolean.class) {
					addBoolParameter(spgm, parameters[i]);
				} else {
					// default is string
					addStringParameter(spgm, parameters[i]);
				}
			}
		}
		return spgm;
	}

	private void addParameter(CLDomElement spgm, final Object value, final Class<?> targetType) {
		int size = 0;
		// The declared target type picks the X3 type, and STRU is the default for any other class.
		String type = "STRU"; //$NON-NLS-1$
		if (targetType == Boolean.class) {
			type = "LIB"; //$NON-NLS-1$
		} else if (targetType == Integer.class) {
			type = "INT"; //$NON-NLS-1$
		} else if (targetType == String.class) {
			type = "STRU"; //$NON-NLS-1$
		}
		String stringValue = null;
		if (value == null) {
			// put '0' as value if null
			stringValue = "0"; //$NON-NLS-1$
		} else if (value instanceof String) {
			final String s = (String)value;
			if (s.length() > 240) {
				// Strings longer than 240 characters become CLOB with a fixed size of 11.
				size = 11;
				type = "CLOB"; //$NON-NLS-1$
			}
		} else if (value instanceof Boolean) {
			stringValue = ((Boolean)value).booleanValue() ? "1" : "0"; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
		} else {
			stringValue = value.toString();
		}
		addParameter(spgm, type, size, stringValue);
	}

	/**
	 * Always typed LIB; null becomes "0", a Boolean becomes "1" or "0", and anything else is sent
	 * as its toString.
	 */
	private void addBoolParameter(CLDomElement spgm, final Object value) {
		String type = "LIB"; //$NON-NLS-1$
		String stringValue = null;
		if (value == null) {
			// put '0' as value if null
			stringValue = "0"; //$NON-NLS-1$
		} else if (value instanceof Boolean) {
			stringValue = ((Boolean)value).booleanValue() ? "1" : "0"; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
		} else {
			stringValue = value.toString();
		}
		addParameter(spgm, type, 0, stringValue);
	}

	private void addStringParameter(CLDomElement spgm, final Object value) {
		int size = 0;
		String type = "STRU"; //$NON-NLS-1$
		// A null value stays null, so the param gets nb=0 and no resu child.
		String stringValue = value == null ? null : value.toString();
		if (value instanceof Boolean) {
			if (value != null) {
				stringValue = ((Boolean)value).booleanValue() ? "1" : "0";
			}
		} else if (value instanceof String) {
			final String s = (String)value;
			final int len = s.length();
			if (len > 240) {
				// compute size (power of 2)
				long v = (len + 2) / 512 + 1;
				while (v != 0L) {
					v >>= 1;
					size++;
				}
				type = "CLOB"; //$NON-NLS-1$
			}
		}
		addParameter(spgm, type, size, stringValue);
	}

	/**
	 * Always typed INT; null becomes "0" and a Boolean becomes "1" or "0", so the remote side
	 * always receives a value.
	 */
	private void addIntParameter(CLDomElement spgm, final Object value) {
		String type = "INT"; //$NON-NLS-1$
		String stringValue = null;
		if (value == null) {
			// put '0' as value if null
			stringValue = "0"; //$NON-NLS-1$
		} else if (value instanceof Boolean) {
			stringValue = ((Boolean)value).booleanValue() ? "1" : "0"; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
		} else {
			stringValue = value.toString();
		}
		addParameter(spgm, type, 0, stringValue);
	}

	private CLDomElement createSpgmElement(final String methodName) {
		return createElement ("spgm", methodName); //$NON-NLS-1$
	}

	private CLDomElement createFuncElement(final String methodName) {
		return createElement ("func", methodName); //$NON-NLS-1$
	}

	private CLDomElement createElement(final String tag, final String methodName) {
		final CLDomDocument document = new CLDomDocument();
		final CLDomElement element = document.createElement(tag);
		// The program name goes in the id attribute of the root element.
		element.setAttribute("id",  methodName); //$NON-NLS-1$
		document.appendChild(element);
		return element;
	}

	private void addParameter(CLDomElement element, final String type, final int size, final String value) {
		// Uses the element's owner document, so the element must already belong to a document, as
		// the ones from createElement do.
		final CLDomDocument document = element.getOwnerDocument();
		CLDomElement param = document.createElement ("param"); //$NON-NLS-1$
		param.setAttribute("dim", 1); //$NON-NLS-1$
		// nb records whether a value is present; when it is 0, no resu child is added.
		param.setAttribute("nb", value == null ? 0 : 1); //$NON-NLS-1$
		param.setAttribute("size", size); //$NON-NLS-1$
		param.setAttribute("typ", type); //$NON-NLS-1$
		if (value != null) {
			CLDomElement resu = document.createElement("resu"); //$NON-NLS-1$
			resu.setText(value);
			param.appendChild((CLDomNode) resu);
		}
		element.appendChild((CLDomNode) param);
	}

	/**
	 * Rewrites the values of an element built by getDomDefinition, so the same call can be sent
	 * again with new arguments without rebuilding it.
	 */
	protected final void setParametersValue(CLDomElement element, final Object[] parameters) {
		// 1. are there parameters ???
		if (parameters == null) {
			return;
		}
		// 2. loop on parameters
		CLDomNodeList params = element.getElementsByTagName("param"); //$NON-NLS-1$
		final int count = params.getLength();
		// Stops at the shorter of the argument array and the param list; extra arguments are
		// ignored, and extra params keep their old values.
		for (int i = 0; i < parameters.length && i < count; i++) {
			final CLDomElement param = (CLDomElement)params.get(i);
			if (param == null) {
				continue;
			}
			// replace value
			CLDomElement resu = param.getFirstChildElmtByTagName("resu");
			// A param built with a null value has no resu child, so it is skipped here and cannot
			// receive a value this way.
			if(resu!=null){
				final String type = param.getAttribute("typ");
				String value = convertToString(parameters[i]);
				int size = Integer.parseInt(param.getAttribute("size"));
				// A STRU param of size 0 whose new value is longer than 240 characters is switched
				// to CLOB with size 10.
				if (value.length() > 240
						&& size == 0 && type.equals("STRU")) {
					// was too small parameter ?
					size = 10;
					param.setAttribute("size", size); //$NON-NLS-1$
					param.setAttribute("typ", "CLOB");
				}
				resu.setText(value);
			}
		}
	}

	/**
	 * Unlike addStringParameter, a null becomes the empty string here, because the param already
	 * exists and needs some text.
	 */
	private String convertToString(Object value) {
		String svalue = null;
		if (value == null) {
			// put an empty string as value if null
			svalue = ""; //$NON-NLS-1$
		} else if (value instanceof Boolean) {
			svalue = ((Boolean)value).booleanValue() ? "1" : "0"; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
		} else {
			svalue = value.toString();
		}
		return svalue;
	}

	@Override
	public XdtRemoteCallResult invoke(final XdtRemoteMethod method, Object[] args) {
		Assert.isNotNull(method);
		// A null argument list is treated as an empty one.
		if  (args == null)
			args = new Object[0];

		// Logger
		long start = 0;
		// Performances
		PerformanceStats stats = XdtConnectorPlugin.INVOKE_PERF.booleanValue() ? PerformanceStats.getStats("com.zenvonor.x3.xdt.connector/perf/invoke", this) : null; //$NON-NLS-1$
		String name = method.getQualifiedName();
		if (stats != null)
			stats.startRun(name);

		if (XdtConnectorPlugin.DEBUG_INVOKE) {
			start = System.currentTimeMillis();
			System.out.println("invoke: name=" + name + ", args=" + Arrays.toString(args) + ", isFunc=" + method.isFunction); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		XdtRemoteCallResult result = invokeChecked(method, args);

		if (XdtConnectorPlugin.DEBUG_INVOKE) {
			String res = result.getReturnValue();
			// Truncates the logged return value to 97 characters plus "...", so at most 100
			// characters are printed.
			if (res.length() > 97) {
				res = res.substring(0, 97) + "..."; //$NON-NLS-1$
			}
			System.out.println("invoke result: name=" + name + ", args=" + Arrays.toString(args) + ", isFunc=" + method.isFunction); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			System.out.println("==> return: " + res); //$NON-NLS-1$
			System.out.println("==> elapsed time: " + (System.currentTimeMillis() - start)); //$NON-NLS-1$
		}
		if (stats != null)
			stats.endRun();
		return result;
	}

	@Override
	public <T> void asyncCall(final XdtRemoteMethod method, final Object[] args, final X3InvokeWork<T> workOnReturn) {
		// Returns at once and discards the Future; the result reaches the caller only through
		// workOnReturn.
		new X3InvokeCommand<T>(method, args, workOnReturn).submit();
	}

	@Override
	public <T> T syncCall(final XdtRemoteMethod method, final Object[] args, final X3InvokeWork<T> workOnReturn) {
		// Only prints a warning for a thread named Main, in any case; the call still blocks until
		// the worker finishes.
		if ("Main".equalsIgnoreCase(Thread.currentThread().getName())) { //$NON-NLS-1$
			System.out.println("Warning!!! syncCall in Main thread: method=" + method.name); //$NON-NLS-1$
		}
		return new X3InvokeCommand<T>(method, args, workOnReturn).get();
	}

	/**
	 * Pairs a remote call with its optional X3InvokeWork, which handles a successful result, a
	 * failed one and an exception.
	 */
	private class X3InvokeCommand<T> {

		private final X3InvokeWork<T> work;
		private final Callable<T> callable;

		public X3InvokeCommand(final XdtRemoteMethod method, final Object[] params, final X3InvokeWork<T> work) {
			this.work = work;
			this.callable = new Callable<T>() {
				@Override
				public T call() throws Exception {
					T result = null;
					try {
						final XdtRemoteCallResult res = invoke(method, params);
						if(res.failed()) {
							// A failed result is not given to proceed; failedResult decides the
							// value instead.
							return failedResult(res);
						}
						if (work == null) {
							// With no work, the raw return string is cast unchecked to T, so
							// callers that pass null must expect a String.
							return (T)res.getReturnValue();
						}
						// beforeCall runs on the worker thread, just before proceed converts the
						// result.
						work.beforeCall();
						T proceededResult = work.proceed(res);
						return proceededResult;
					} catch(Exception e) {
						if (work != null) {
							work.onException(e);
						}
					}
					return result;
				}
			};
		}

		private T failedResult(final XdtRemoteCallResult res) {
			if (work != null) {
				return work.failedResult(res);
			} else {
				return null;
			}
		}

		public T get() {
			// Blocks the calling thread until the single worker has finished every task queued
			// ahead of this one.
			final Future<T> future = submit(callable);
			try {
				return future.get();
			} catch (InterruptedException e) {
				// interrupted while waiting
				if (XdtConnectorPlugin.DEBUG_INVOKE)
					e.printStackTrace();
				// An interrupt while waiting is wrapped in a failed result and handled like a
				// remote failure.
				return failedResult(new XdtRemoteCallResult(e));
			} catch (ExecutionException e) {
				// exception thrown by the call
				if (XdtConnectorPlugin.DEBUG_INVOKE)
					e.printStackTrace();
				return failedResult(new XdtRemoteCallResult(e));
			}
		}

		public void submit() {
			submit(callable);
		}

		@SuppressWarnings("unchecked")
		private Future<T> submit(final Callable<T> callable) {
			return (Future<T>) internalSubmit(callable);
		}
	}

	/**
	 * Invoke a program by name with typed parameters
	 * @param method
	 * @param parameters
	 * @return
	 */
	private XdtRemoteCallResult invokeChecked(final String method, final Object[] parameters, final Class<?>[] types, final boolean isFunction) {
		// Wraps the name, kind and parameter types in an XdtRemoteMethod and calls the abstract
		// invokeChecked.
		return invokeChecked(new XdtRemoteMethod(method, isFunction, types), parameters);
	}

	/**
	 * To be implemented by sub-classes
	 * @param method the X3 function to call
	 * @param args the function arguments
	 * @return the result of the call
	 */
	protected abstract XdtRemoteCallResult invokeChecked(final XdtRemoteMethod method, final Object[] args);

	// Convenience methods
	@Override
	public String getFolderInfo(String x3Folder) {
		// Goes through the method constant's own invoke with this connector, not through the
		// executor, and returns the raw return string.
		XdtRemoteCallResult result = GETFOLDERINFO_FUNC.invoke(this, new Object[]{x3Folder});
		return result.getReturnValue();
	}

	@Override
	public String getRepoMetadata() {
		XdtRemoteCallResult result = GET_REPO_META_FUNC.invoke(this, null);
		return result.getReturnValue();
	}

	@Override
	public String putUpdateLockerFileContent(String xdtUpdateLockFileContent) {
		// The default answers in this block are null, false or 0; a subclass that supports the
		// operation has to override it.
		return null;
	}

	@Override
	public String getUpdateLockerFileContent() {
		return null;
	}

	@Override
	public boolean compileFile(String x3Folder, String x3ResourceFullName) {
		return false;
	}

	@Override
	public int tightenCallTimeout() {
		return 0;
	}

	@Override
	public int relaxCallTimeout(boolean forceImmediateRelax) {
		return 0;
	}

	@Override
	public boolean disconnect() {
		// Passes false to the two-argument overload, with a monitor that ignores progress.
		return disconnect(false, new NullProgressMonitor());
	}

	@Override
	public List<X3Language> getLanguages(IProgressMonitor monitor) throws Exception {
		return null;
	}

	@Override
	public Credentials requestCredentials(ICredentialsContext context) {
		// Passes the request to the shared connector manager.
		return XdtConnectorManager.getDefault().requestCredentials(context);
	}

	@Override
	public boolean traceRemote() {
		// Follows the X3 program debug option; initEnv sends this as its first argument.
		return XdtConnectorPlugin.DEBUG_X3PROGRAM;
	}

	@Override
	public String getFileContents(String x3Folder, String x3RessourcePath, String x3ResourceName, String x3ResourceExt) {
		XdtDebug.trace("GetEncodedFile folder='" + x3Folder + "'  path='" + x3RessourcePath + "'  name='" + x3ResourceName + "'  ext='" + x3ResourceExt);
		// The arguments are sent in the order folder, name, extension, path, which differs from
		// this method's parameter order.
		XdtRemoteCallResult result = GET_FILE_FUNC.invoke(this, new Object[]{x3Folder, x3ResourceName, x3ResourceExt, x3RessourcePath});
		return result.getReturnValue();
	}

	@Override
	public String putFileContents(String x3Folder, String x3RessourcePath, String x3ResourceName, String x3ResourceExt, String encodedFileContents) {
		XdtDebug.trace("PutEncodedFile folder='" + x3Folder + "', path='" + x3RessourcePath + "', name='" + x3ResourceName + "', ext='" + x3ResourceExt);
		// The encoded contents go last, after the same folder, name, extension and path as
		// getFileContents.
		XdtRemoteCallResult result = PUT_FILE_FUNC.invoke(this, new Object[]{x3Folder, x3ResourceName, x3ResourceExt, x3RessourcePath, encodedFileContents});
		return result.getReturnValue();
	}

	@Override
	public XdtSessionInfo[] getSessionsList(String runName, String userName) {
		final XdtSessionInfo[] result = syncCall(IXdtConnector.GET_SESSIONS_EX_FUNC, new Object[] {runName, userName}, new X3InvokeWorkArray<XdtSessionInfo>(XdtSessionInfo.class));
		// A failed call yields null, which is replaced by an empty array, so callers never receive
		// null.
		return result == null ? XdtObjectInfo.getEmptyArray(XdtSessionInfo.class) : result;
	}

	@Override
	public XdtSessionInfo[] getSessionsList(String serviceUrl) {
		final XdtSessionInfo[] result = syncCall(IXdtConnector.GET_SESSIONS_FUNC, new Object[] {serviceUrl}, new X3InvokeWorkArray<XdtSessionInfo>(XdtSessionInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtSessionInfo.class) : result;
	}

	@Override
	public X3Result attachProcess(final String host, final int portNumber, final String userEnvironment) throws UnsupportedEncodingException {
		// The port is boxed to an Integer, and X3InvokeWorkTypedResult turns the return value into
		// an X3Result; a failed call gives whatever that work's failedResult returns.
		return syncCall(IXdtConnector.ATTACH_TO_PROCESS_FUNC, new Object[]{host, portNumber, userEnvironment}, new X3InvokeWorkTypedResult<X3Result>(X3Result.class));
	}
}
