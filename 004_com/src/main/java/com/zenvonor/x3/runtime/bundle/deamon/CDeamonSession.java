/*
 * Represents one daemon connection. It holds the services handed over by the factory plus a broker
 * of its own. For call actions it builds a CDeamonRunnerAckCall, which reads the broker, finder,
 * resources, class loader and log service back through these getters; other actions go to the base
 * session. destroy releases the base session first and then the broker, leaving hasBroker false.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAction;
import com.ixvodex.x3.comm.server.ixvodex.CSession;
import com.zenvonor.x3.runtime.bundle.deamon.broker.CBroker;
import com.zenvonor.x3.shared.bundles.IExtendsClassFinder;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.net.Socket;

public class CDeamonSession extends CSession {

	static final String LIB_HAS_BROCKER = "hasBroker";

	private CBroker pBroker;

	private IExtendsClassFinder pExtendsClassFinder;

	private IServiceResources pServiceResources;

	private IServiceClassLoader pServiceClassLoader;

	private IServiceLogActivity pServiceLogActivity;

	public CDeamonSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon,
			String aComponentVersion, IExtendsClassFinder aExtendsClassFinder, IServiceResources aServiceResources,
			IServiceClassLoader aServiceClassLoader, IServiceLogActivity aServiceLogActivity) {
		super(aTracer, aIxvodexSessions, aSocket, aDeamon);
		pExtendsClassFinder = aExtendsClassFinder;
		pServiceResources = aServiceResources;
		pServiceClassLoader = aServiceClassLoader;
		pServiceLogActivity = aServiceLogActivity;
		// Each session creates its own broker, which destroy releases.
		pBroker = new CBroker(aTracer);
		setVersion(aComponentVersion);
	}

	@Override
	public void destroy() throws Exception {
		super.destroy();
		pBroker.destroy();
		// Clearing the field makes hasBroker report false in any later description.
		pBroker = null;
	}

	@Override
	public CRunnerAction newActionRunner(CSegmentAction aSegmentAction) throws Exception {
		if (aSegmentAction.isActionCall()) {
			CRunnerAction wActionRunner = new CDeamonRunnerAckCall(pTracer, this);
			// The new runner is registered as the current action runner before it is returned;
			// other action kinds skip this and are built by the base session.
			setCurrentActionRunner(wActionRunner);
			return wActionRunner;
		} else {
			return super.newActionRunner(aSegmentAction);
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The broker flag is written before the base description, whereas the runner appends its
		// own fields after the base ones.
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_BROCKER, hasBroker());
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_HAS_BROCKER, hasBroker());
		super.addDescrInTB(aTB);
		return aTB;
	}

	protected boolean hasBroker() {
		return getBroker() != null;
	}

	protected CBroker getBroker() {
		return pBroker;
	}

	protected boolean hasExtendsClassFinder() {
		return getExtendsClassFinder() != null;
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

	protected CResources getResources() {
		// Resources are looked up on every call for the session's current language rather than
		// cached.
		return getServiceResources().getResources(getLang());
	}

	protected IServiceResources getServiceResources() {
		return pServiceResources;
	}

}
