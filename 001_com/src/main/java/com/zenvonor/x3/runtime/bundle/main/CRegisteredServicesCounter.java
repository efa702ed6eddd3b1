package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.zenvonor.x3.shared.bundles.CObjectBase;

import java.util.EnumMap;

/**
 * Counts the OSGi services (and console commands) registered while the runtime starts, kind by
 * kind, so that the wrapper listener can tell the wrapper how many services are still awaited.
 * The number of awaited services is the system property "runtime.service.expected" (0: none).
 */
class CRegisteredServicesCounter extends CObjectBase {

	static final String PROPERTY_EXPECTED = "runtime.service.expected";

	private static final String LIB_EXPECTED = "Expected";
	private static final String LIB_REGISTERED = "Registered";

	/**
	 * Guarded by this object's lock, through the synchronized methods below.
	 */
	private final EnumMap<EServiceKind, Integer> pCounts = new EnumMap<EServiceKind, Integer>(EServiceKind.class);
	private final int pNbExpectedServices;

	CRegisteredServicesCounter() {
		super();
		// A missing or non-numeric property gives 0, so every service counts as registered from
		// the start.
		pNbExpectedServices = Integer.getInteger(PROPERTY_EXPECTED, 0);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_EXPECTED, String.valueOf(pNbExpectedServices));
		CStringFacilities.addInStringDescr(aSB, LIB_REGISTERED, String.valueOf(getNbRegisteredService()));
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_EXPECTED, pNbExpectedServices);
		aTB.appendDescr(LIB_REGISTERED, getNbRegisteredService());
		return aTB;
	}

	/**
	 * Counts can go below 0 when a kind is unregistered more often than it was registered.
	 */
	private synchronized void add(EServiceKind aKind, int aDelta) {
		Integer wCount = pCounts.get(aKind);
		pCounts.put(aKind, (wCount == null ? 0 : wCount) + aDelta);
	}

	void countRegisteredService(EServiceKind aKind) {
		add(aKind, 1);
	}

	void countUnregisteredService(EServiceKind aKind) {
		add(aKind, -1);
	}

	/**
	 * After this every count reads 0 again.
	 */
	synchronized void destroy() {
		log("destroy : %s", toStringDescr());
		pCounts.clear();
	}

	synchronized int getNbRegistered(EServiceKind aKind) {
		Integer wCount = pCounts.get(aKind);
		return wCount == null ? 0 : wCount;
	}

	/**
	 * The services registered now (console commands and other registrations are not counted).
	 */
	int getNbRegisteredService() {
		return getNbRegistered(EServiceKind.SERVICE);
	}

	int getNbRemainedServices() {
		// Clamped at 0: expected 5 and registered 3 gives 2, while expected 5 and registered 7
		// gives 0 rather than -2.
		return Math.max(0, pNbExpectedServices - getNbRegisteredService());
	}

	boolean isAllServicesRegistered() {
		return getNbRemainedServices() == 0;
	}
}
