/*
 * Base for one administered service. It holds the service id (lowercased), its manager, the
 * manager's configuration and a model processor. generateShell writes a command script from its
 * model file through the processor, and on Unix-like systems runs chmod 775 on it. The protected
 * getState(Element, String, String) runs the status shell and records the result under a "state"
 * element. It looks in the shell's standard output for "<responseId> STARTED". Subclasses supply
 * install, start, stop, uninstall, getInfos and getState(Element).
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXOSCommand;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CAdminAbstractService extends CAdminCommandLauncher {
	public static final String ATT_STATUS = "status";
	public static final String STATUS_CONTINUING = "continuing";
	public static final String STATUS_DELETED = "deleted";
	/**
	 * STATUS_LANCHED and STATUS_STARTED both equal "run", so a status string alone cannot tell
	 * them apart.
	 */
	public static final String STATUS_LANCHED = "run";
	public static final String STATUS_NOTOK = "ko";
	public static final String STATUS_PAUSED = "paused";
	public static final String STATUS_PAUSING = "pausing";
	public static final String STATUS_STARTED = "run";
	public static final String STATUS_STARTING = "starting";
	public static final String STATUS_STOPED = "stop";
	public static final String STATUS_STOPPING = "stopping";
	public static final String STATUS_UNKNOWN = "???";

	public static final String STATUS_NOTMANAGED = "notmanaged";
	/**
	 * Only codes 1 and 2 have named constants; stateToString uses bare literals for the other
	 * codes.
	 */
	public static final int ID_STATUS_STARTING = 1;
	public static final int ID_STATUS_STARTED = 2;
	public static final String TAG_EXCEPTION = "exception";
	public static final String TAG_INFO = "info";
	public static final String TAG_STATE = "state";
	public static final String TAG_STDERR = "stderr";

	/**
	 * Maps a numeric state to its status string, for example 4 gives "stop" and 7 gives
	 * "continuing"; 8, 0 and any code not listed give STATUS_UNKNOWN ("???").
	 */
	public static String stateToString(int aState) {
		switch (aState) {
			case ID_STATUS_STARTING:
				return STATUS_STARTING;
			case ID_STATUS_STARTED:
				return STATUS_STARTED;
			case 3:
				return STATUS_STOPPING;
			case 4:
				return STATUS_STOPED;
			case 5:
				return STATUS_PAUSING;
			case 6:
				return STATUS_PAUSED;
			case 7:
				return STATUS_CONTINUING;
			case 9:
				return STATUS_DELETED;
		}
		return STATUS_UNKNOWN;
	}

	private CAdminConfig		pAdminConfig;
	private String				pId;
	private CAdminAbstractManagerServices	pManager;

	/**
	 * Package-private; generateShell uses it to expand the shell model file into the real shell
	 * file.
	 */
	CAdminProcessorMdl	pProcessorMdl;

	public CAdminAbstractService(
		CAdminContext				aEnv,
		CAdminAbstractManagerServices aManager,
		CAdminProcessorMdl			aProcessorMdl,
		String						aId
	) throws Exception {
		super(aEnv);
		// The id is lowercased once here, so getId and hashCode give the same result for "Svc" and
		// "svc"; a null aId throws here, before the other checks.
		pId = aId.toLowerCase();
		pManager = aManager;
		CAdminError.assertNotNull(pManager);
		pProcessorMdl = aProcessorMdl;
		CAdminError.assertNotNull(pProcessorMdl);
		// The configuration comes from the manager, so the manager must already be set and checked
		// before this call.
		pAdminConfig = pManager.getAdminConfig();
		CAdminError.assertNotNull(pAdminConfig);
	}

	/**
	 * The element is created in the owner document of aRootElemt and appended to it; the new child
	 * is returned so callers can fill it.
	 */
	protected Element createChildElemt(Element aRootElemt, String aTagName) {
		Element wElemt = createElmt(aRootElemt, aTagName);
		aRootElemt.appendChild(wElemt);
		return wElemt;
	}

	protected Element createElmt(Element aRoot, String aTagName) {
		return getDom(aRoot).createElement(aTagName);
	}

	/**
	 * Returns false and writes nothing when the shell file already exists and aForce is false;
	 * otherwise it rebuilds the file from its model and returns true unless chmod fails.
	 */
	@Override
	protected boolean generateShell(String aShellName, boolean aForce) throws Exception {
		CXFileText wShellFile = getContext().getFileContext().getFileShell(aShellName, false);
		if (wShellFile.exists() && !aForce)
			return false;
		logBeginStep("Generate ixvodex component shell [" + aShellName + "]");
		// c'est un fichier mdl et notre config est à jour
		logWrite("Try to generate command file using model file and current configuration");
		CXFileText wMdlFile = getContext().getFileContext().getFileShellMdl(aShellName);
		logWrite("Model found [" + wMdlFile.getAbsolutePath() + "]");
		pProcessorMdl.process(wMdlFile, wShellFile, true);
		logWrite("Mdl processor OK");
		// The shell file object is fetched again with the flag set to true, and the chmod path
		// below comes from this second object.
		wShellFile = getContext().getFileContext().getFileShell(aShellName, true);
		if (getContext().getFileContext().isOsUnixLike()) {
			// passe en exécutable
			CAdminCommandLauncher wCommandLauncher = new CAdminCommandLauncher(getContext());
			// A separate command launcher runs chmod; a nonzero exit posts "misc.chmod.err" with
			// the path and the method returns false.
			String wCmde = "chmod 775 " + wShellFile.getAbsolutePath();
			CXOSCommand wOSCommand = wCommandLauncher.runCommand(wCmde);
			if (!wOSCommand.isExitOk()) {
				CAdminError.errPost("misc.chmod.err", wShellFile.getAbsolutePath());
				return false;
			}
			logWrite("Setting execution capability OK");
		}
		logEndStep();
		return true;
	}

	public CAdminConfig getAdminConfig() {
		return pAdminConfig;
	}

	protected Document getDom(Element aElement) {
		return aElement.getOwnerDocument();
	}

	/**
	 * Donne l'identifiant du service
	 */
	public String getId() {
		return pId;
	}

	/*
	 * sub class should use on of getState to complete root element
	 */
	public abstract void getInfos(Element aRoot) throws Exception;

	public CAdminAbstractManagerServices getManager() {
		return pManager;
	}

	/**
	 * @param aRoot
	 *
	 * The concrete service get its data
	 */
	public abstract void getState(Element aRoot) throws Exception;

	/**
	 * Always adds one "state" child holding a status attribute and an "info" text child. A clean
	 * exit gives "run" or "stop", taken from the output. A failed exit gives "ko", with exception
	 * and stderr children when they are present. A thrown exception also gives "ko" with an
	 * exception child. Example: for response id "SVC1", an output that contains "SVC1 STARTED"
	 * yields status "run" and the label "service.state.started".
	 */
	protected void getState(Element wNodeService, String aServiceOsName, String aServiceResponseId) throws Exception {
		String wStatus = null;
		String wInfo = null;
		Element wNodeSTate = createChildElemt(wNodeService, TAG_STATE);
		try {
			String wShellName = getContext().getFileContext().getNameShellIsServiceLaubched();
			logWrite(CStringFacilities.sprintf("launch [%s] to get status of windows service [%s]", wShellName, aServiceOsName));
			CXOSCommand wResult = runShellFail(wShellName, aServiceOsName, aServiceResponseId);
			if (wResult.isExitOk()) {
				String wStdOutput = wResult.getRunStdOutput();
				// Empty or null output on a successful exit counts as stopped, not as "ko"; the
				// match is a plain substring search, case-sensitive.
				boolean wLaunched = (wStdOutput != null && wStdOutput.length() > 0)
					&& (wStdOutput.indexOf(aServiceResponseId + " STARTED") > -1);
				wStatus = wLaunched ? STATUS_STARTED : STATUS_STOPED;
				String wInfoKey = wLaunched ? "service.state.started" : "service.state.stopped";
				wInfo = getContext().getResources().getLabel(wInfoKey, aServiceOsName);
			} else {
				// The exit code was not OK, so the status is "ko" whatever the output holds; the
				// detail nodes are added only when the result reports them.
				wStatus = STATUS_NOTOK;
				wInfo = getContext().getResources().getLabel("service.state.notok", aServiceOsName);
				if (wResult.isRunException())
					CXDomUtils.appendTextChildElmt(wNodeSTate, TAG_EXCEPTION, CException.eMiniInString(wResult.getRunException()));
				if (wResult.hasRunStdOutputErr())
					CXDomUtils.appendTextChildElmt(wNodeSTate, TAG_STDERR, wResult.getRunStdOutputErr());
			}
		} catch (Exception e) {
			logWrite(e);
			// An exception from launching or from reading the labels falls back to "ko"; it is
			// logged and also written into the DOM, so the caller still gets a complete state
			// node.
			wStatus = STATUS_NOTOK;
			wInfo = getContext().getResources().getLabel("service.state.notok", aServiceOsName);
			CXDomUtils.appendTextChildElmt(wNodeSTate, TAG_EXCEPTION, CException.eMiniInString(e));
		}
		// The status and info are set after the try/catch, so every path above must have assigned
		// both values.
		wNodeSTate.setAttribute(ATT_STATUS, wStatus);
		CXDomUtils.appendTextChildElmt(wNodeSTate, TAG_INFO, wInfo);
		logWriteDescr(ATT_STATUS, wStatus);
		logWriteDescr(TAG_INFO, wInfo);
		return;
	}

	@Override
	public int hashCode() {
		// The hash comes from the lowercased id, so services with equal ids hash alike.
		return getId().hashCode();
	}

	public abstract boolean install(String aParam) throws Exception;

	public abstract boolean start(String aParam) throws Exception;

	public abstract boolean stop(String aParam) throws Exception;

	public abstract boolean uninstall(String aParam) throws Exception;

}
