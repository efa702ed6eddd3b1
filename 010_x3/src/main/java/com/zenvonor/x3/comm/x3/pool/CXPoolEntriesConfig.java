package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesConfig;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesDef;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;

/**
 * Pool entries configuration setting the session weight from the solution version
 */

public class CXPoolEntriesConfig extends CPoolEntriesConfig {
	/**
	 * SOLUTION VERSION 1.6.0
	 */
	private final String SOLUTION_VERSION_V160_PREFIX = "16"; 
	/**
	 * SOLUTION VERSION 1.5.0
	 */
	private final String SOLUTION_VERSION_V150_PREFIX = "15";

	private static final long serialVersionUID = 1;

	public CXPoolEntriesConfig(CXPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
		super(aPoolEntries, aId, aPoolConfig);
	}

	/**
	 * Set the session Weight (v1.5 : 21 ; v1.6, unknown or no version : 47)
	 */
	@Override
	protected void setSessionWeight() {
		// The weight depends only on the "solvers" value of the entries definition: a value
		// starting with "15" gives 21, one starting with "16", no value or a definition of another
		// class gives 47.
		CXPoolEntries poolEntries = (CXPoolEntries) getPoolEntries();
		CPoolEntriesDef poolEntriesDef = poolEntries.getEntriesDef();
		if (poolEntriesDef instanceof CXPoolEntriesDef) {
			String solVersion = ((CXPoolEntriesDef) poolEntriesDef).getSolVers();
			if (solVersion != null) {
				// The null test here never holds, as the enclosing check already excludes null.
				if (solVersion.startsWith(SOLUTION_VERSION_V160_PREFIX) || solVersion == null) {
					setDefaultSessionWeight();
				} else if (solVersion.startsWith(SOLUTION_VERSION_V150_PREFIX)) {
					// The traced text says 4 while the value set is 21; changing one does not
					// change the other.
					getTracer().trace("Weight session = 4 ; Web Services Licence"); //$NON-NLS-1$
					setParam("session.weight", 21); //$NON-NLS-1$
				}
			} else {
				setDefaultSessionWeight();
			}
		} else {
			setDefaultSessionWeight();
		}
	}

	/**
	 * Set the default value session weight
	 */
	private void setDefaultSessionWeight() {
		// The traced text says 7 while the value set is 47; keep this in mind when reading traces.
		getTracer().trace("Weight session = 7 ; Bridge Java Licence"); //$NON-NLS-1$
		setParam("session.weight", 47); //$NON-NLS-1$
	}

	/**
	 * get the X3 context
	 * @return instantiate by the container MDM
	 */
	@X3Context
	public ICommContext getX3Context() {
		// This body returns null; the value used at run time is supplied through the X3Context
		// annotation, so the tracer lookup depends on it.
		return null;
	}

	/**
	 * get the Tracer from the context
	 * @return Tracer
	 */
	private ITracer getTracer() {
		return getX3Context().getTracer();
	}

}
