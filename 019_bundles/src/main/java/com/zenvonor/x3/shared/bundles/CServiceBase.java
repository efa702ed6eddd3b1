package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.services.IServiceBase;

/**
 * Base of every runtime service. A service is created by its bundle activator with new; the
 * context aspect of 021 (woven in the bundles) then calls initService and registers it in OSGi
 * under the name of its first interface. endService is called when the bundle stops.
 */
public abstract class CServiceBase extends CObjectBase implements IServiceBase {

	private static final String LIB_ID = "Id";
	private static final String LIB_INSTALLDATAPATH = "InstallDataPath";

	private final String pInstallDataPath;

	protected CServiceBase() {
		// No install data path: getInstallDataPath gives null.
		this(null);
	}

	/**
	 * @param aInstallDataPath folder of the installation data the service works in (may be empty)
	 */
	protected CServiceBase(String aInstallDataPath) {
		super();
		pInstallDataPath = aInstallDataPath;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_ID, getId());
		CStringFacilities.addInStringDescr(aSB, LIB_INSTALLDATAPATH, getInstallDataPath());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_ID, getId());
		aTB.appendDescr(LIB_INSTALLDATAPATH, getInstallDataPath());
		return aTB;
	}

	/**
	 * The id of a service is, unless redefined, the name of its class.
	 */
	@Override
	public String getId() {
		// getClass gives each subclass its own id. isMe compares with this value.
		return getClass().getName();
	}

	@Override
	public String getInstallDataPath() {
		return pInstallDataPath;
	}

	/**
	 * The sub folder of the install data folder, created when missing.
	 */
	protected CXFileDir initInstallDataSubDir(String aSubPath) {
		// An existing folder is returned as is.
		CXFileDir wDir = new CXFileDir(getInstallDataPath(), aSubPath);
		if (!wDir.exists()) {
			wDir.mkdirs();
		}
		return wDir;
	}

	@Override
	public boolean isMe(String aId) {
		// A null aId never matches.
		return getId().equals(aId);
	}
}
