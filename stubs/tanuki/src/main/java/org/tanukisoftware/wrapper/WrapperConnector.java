/*
 * STAND-IN: org.tanukisoftware.wrapper.WrapperConnector is in no Tanuki wrapper jar served on
 * Maven Central (tanukisoft:wrapper:3.2.3 is used). This small replacement holds only the members
 * the main runtime bundle (001 CWrapperListener) calls, written from those calls: a thread that
 * stands for the link with the native wrapper and passes the calls on to WrapperManager.
 */
package org.tanukisoftware.wrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.tanukisoftware.wrapper.event.WrapperEventListener;

public class WrapperConnector extends Thread {

	private volatile boolean pStarted = false;

	public WrapperConnector() {
		super("WrapperConnector");
		setDaemon(true);
	}

	/** The connector is the thread of this class among the threads of a group. */
	public static boolean isWrapperConnector(Thread aThread) {
		return aThread instanceof WrapperConnector;
	}

	public boolean isLaunchedAsService() {
		return WrapperManager.isLaunchedAsService();
	}

	public void addWrapperEventListener(WrapperEventListener aListener, long aMask) {
		WrapperManager.addWrapperEventListener(aListener, aMask);
	}

	public void removeWrapperEventListener(WrapperEventListener aListener) {
		WrapperManager.removeWrapperEventListener(aListener);
	}

	public String dumpWrapperInfos() {
		return String.format("Wrapper version=[%s] nativeWrapper=[%b] service=[%b] wrapperPID=[%d] javaPID=[%d] started=[%b]",
				WrapperManager.getVersion(), WrapperManager.isControlledByNativeWrapper(),
				WrapperManager.isLaunchedAsService(), WrapperManager.getWrapperPID(),
				WrapperManager.getJavaPID(), pStarted);
	}

	public String dumpWrapperProperties() {
		StringBuilder wSB = new StringBuilder("Wrapper properties:");
		Properties wProps = WrapperManager.getProperties();
		Iterator<Map.Entry<Object, Object>> wIt = new TreeMap<Object, Object>(wProps).entrySet().iterator();
		while (wIt.hasNext()) {
			Map.Entry<Object, Object> wEntry = wIt.next();
			wSB.append("\n - ").append(wEntry.getKey()).append("=[").append(wEntry.getValue()).append(']');
		}
		return wSB.toString();
	}

	/** Nothing more to wait for: the wrapper is told that no extra start time is needed. */
	public void signalStarted() {
		pStarted = true;
		WrapperManager.signalStarting(0);
	}

	public void signalStarting(int aWaitHint) {
		WrapperManager.signalStarting(aWaitHint);
	}

	public void stopAndReturn(int aExitCode) {
		WrapperManager.stopAndReturn(aExitCode);
	}
}
