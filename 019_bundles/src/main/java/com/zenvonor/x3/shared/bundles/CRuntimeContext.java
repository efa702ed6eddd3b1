package com.zenvonor.x3.shared.bundles;

import com.zenvonor.x3.shared.bundles.services.IServiceConsole;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

/**
 * Holder of the console and trace services seen by every CObjectBase loaded by the same class
 * loader (one per copy of the shared bundle). The activators set and clear the services.
 */
public class CRuntimeContext {

	/**
	 * One instance per class loader: each loaded copy of this class holds its own.
	 */
	private static final CRuntimeContext sRuntimeContext = new CRuntimeContext();

	public static CRuntimeContext getRuntimeContext() {
		return sRuntimeContext;
	}

	/**
	 * Identifies the context: its class, its identity and the class loader holding it.
	 */
	public static String getRuntimeContextId() {
		// The identity hash (in hex) and the loader tell apart copies of the context in traces.
		return String.format("%s@%x loader=[%s]", CRuntimeContext.class.getName(),
				System.identityHashCode(sRuntimeContext), CRuntimeContext.class.getClassLoader());
	}

	/**
	 * Volatile so that services set or cleared by an activator's thread are seen by every other
	 * thread.
	 */
	private volatile IServiceConsole pServiceConsole;
	private volatile IServiceTrace pServiceTrace;

	/**
	 * Private: the only instance is the one given by getRuntimeContext.
	 */
	private CRuntimeContext() {
		super();
	}

	public IServiceConsole getServiceConsole() {
		return pServiceConsole;
	}

	public IServiceTrace getServiceTrace() {
		return pServiceTrace;
	}

	public boolean hasServiceConsole() {
		return pServiceConsole != null;
	}

	public boolean hasServiceTrace() {
		return pServiceTrace != null;
	}

	public void setServiceConsole(IServiceConsole aServiceConsole) {
		pServiceConsole = aServiceConsole;
	}

	public void setServiceTrace(IServiceTrace aServiceTrace) {
		pServiceTrace = aServiceTrace;
	}
}
