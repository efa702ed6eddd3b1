package com.zenvonor.x3.runtime.bundle.factory;

import com.zenvonor.x3.shared.bundles.CToolObjectBase;

/**
 * The web-service stub factory under the name the web-services bundle calls it by. The daemon's
 * factory (com.zenvonor.x3.runtime.bundle.deamon.CToolFactoryStubs) extends this class: the one
 * built by the daemon's tools is the one newStub reaches.
 */
public abstract class CToolFactoryStubs extends CToolObjectBase {

	/**
	 * Holds the last factory constructed; it is null until a subclass instance exists.
	 */
	private static CToolFactoryStubs sFactoryStubs;

	/**
	 * Point d'accès unique : element 0 the stub name, element 1 the optional endpoint.
	 */
	public static Object newStub(Object... aParamsValues) throws Exception {
		// Fails with a NullPointerException if no factory has been constructed yet.
		return sFactoryStubs.doNewStub(aParamsValues);
	}

	protected CToolFactoryStubs() {
		// Each new instance replaces the one newStub reaches.
		sFactoryStubs = this;
	}

	protected abstract Object doNewStub(Object... aParamsValues) throws Exception;
}
