/*
 * Creates a CDeamonSession for each incoming socket connection. Each session receives the
 * component version and the extends class finder, resources, class loader and activity log
 * services given to the factory constructor. All sessions made by one factory therefore share
 * these service objects, while each session builds its own broker.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CSession;
import com.ixvodex.x3.comm.server.ixvodex.IIxvodexSessionFactory;
import com.zenvonor.x3.shared.bundles.IExtendsClassFinder;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.net.Socket;

/**
 * {@link IIxvodexSessionFactory Fabrique de connexions} applicatives pour le
 * composant déamon.
 * <p>
 * Livrée au framework Ixvodex elle est appelée lors de la création des
 * {@link CSession sessions}.
 */
public class CDeamonSessionFactory implements IIxvodexSessionFactory {

	/**
	 * Method name and key used in the level 9 trace entry written by newSession.
	 */
	static final String LIB_METHOD_NEW = "newSession";

	static final String LIB_NBSESSIONS_BEFORE = "NbSessionBefore";

	private IExtendsClassFinder pExtendsClassFinder;

	private IServiceClassLoader pServiceClassLoader;

	private IServiceLogActivity pServiceLogActivity;

	private IServiceResources pServiceResources;

	/**
	 * The factory's own tracer, used only for the newSession trace; sessions get the tracer passed
	 * to newSession instead.
	 */
	private ITracer pTracer;

	private String pComponentVersion;

	/**
	 * Constructeur.
	 * 
	 * @param aTracer
	 * @param aComponentVersion
	 * @param aExtendsClassFinder
	 * @param aServiceResources
	 * @param aServiceClassLoader
	 * @param aServiceLogActivity
	 */
	public CDeamonSessionFactory(ITracer aTracer, String aComponentVersion, IExtendsClassFinder aExtendsClassFinder,
			IServiceResources aServiceResources, IServiceClassLoader aServiceClassLoader, IServiceLogActivity aServiceLogActivity) {
		pTracer = aTracer;
		pComponentVersion = aComponentVersion;
		pExtendsClassFinder = aExtendsClassFinder;
		pServiceResources = aServiceResources;
		pServiceClassLoader = aServiceClassLoader;
		pServiceLogActivity = aServiceLogActivity;
	}
	
	protected IExtendsClassFinder getExtendsClassFinder() {
		return pExtendsClassFinder;
	}

	protected IServiceClassLoader getServiceClassLoader() {
		return pServiceClassLoader;
	}

	protected IServiceLogActivity getServiceLogActivity() {
		return pServiceLogActivity;
	}

	protected IServiceResources getServiceResources() {
		return pServiceResources;
	}

	@Override
	public CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aConnDeamon) throws Exception {
		// Traces at level 9 the session count as it stands before the new session is created,
		// using a buffer borrowed from the tracer and pushed back afterwards.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_NEW);
			wTB.appendDescr(LIB_NBSESSIONS_BEFORE, aIxvodexSessions.size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The version and services come from the factory's fields and are the same for every
		// session; only the tracer, session registry, socket and connection come from the call.
		return new CDeamonSession(aTracer, aIxvodexSessions, aSocket, aConnDeamon, pComponentVersion, getExtendsClassFinder(),
				getServiceResources(), getServiceClassLoader(), getServiceLogActivity());
	}

}
