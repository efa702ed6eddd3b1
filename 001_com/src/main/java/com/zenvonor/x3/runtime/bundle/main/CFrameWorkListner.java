package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.zenvonor.x3.shared.bundles.CObjectBase;
import com.zenvonor.x3.shared.bundles.CX3BridgeLifeCycle;

import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;

/**
 * Follows the framework events: when the framework has started every bundle of its start levels
 * (STARTED), the life cycle checks the state of the runtime bundles and writes the files that
 * tell the outside whether the runtime started; errors of the framework are logged.
 */
class CFrameWorkListner extends CObjectBase implements FrameworkListener {

	private final CX3BridgeLifeCycle pLifeCycle;

	CFrameWorkListner(CX3BridgeLifeCycle aLifeCycle) {
		super();
		pLifeCycle = aLifeCycle;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB;
	}

	/**
	 * Called on the framework's event thread.
	 */
	public void frameworkEvent(FrameworkEvent aEvent) {
		try {
			switch (aEvent.getType()) {
			// STARTED comes once, after every bundle of the start levels has been started.
			case FrameworkEvent.STARTED:
				log("FrameworkEvent.STARTED");
				int wResult = pLifeCycle.validateBundlesState();
				// The result is only logged; nothing here acts on it.
				log("validateBundlesState=[%d]", wResult);
				break;
			case FrameworkEvent.ERROR:
				log("FrameworkEvent.ERROR bundle=[%s]", aEvent.getBundle().getSymbolicName());
				if (aEvent.getThrowable() != null) {
					log(aEvent.getThrowable());
				}
				break;
			case FrameworkEvent.STARTLEVEL_CHANGED:
				log("FrameworkEvent.STARTLEVEL_CHANGED");
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			log(e);
		}
	}
}
