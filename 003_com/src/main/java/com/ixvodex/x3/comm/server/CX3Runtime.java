package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;

/**
 * The services the daemon offers to X3 engines: the session listener on the adxd port, through
 * which the engines call Java.
 */
public class CX3Runtime {

	private final ITracer pTracer;
	private final CIxvodexSessions pIxvodexService;
	/**
	 * Stays 0 until setAdxdPort is called; 0 makes the listener bind any free port, which
	 * getLocalPort of the service then tells.
	 */
	private int pAdxdPort = 0;

	public CX3Runtime(ITracer aTracer) {
		pTracer = aTracer;
		pIxvodexService = new CIxvodexSessions(aTracer);
	}

	public void endServices() throws Exception {
		pIxvodexService.stop();
	}

	public int getAdxdPort() {
		return pAdxdPort;
	}

	public CIxvodexSessions getIxvodexService() {
		return pIxvodexService;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	/** Starts listening to the adxd port. */
	public void launchServices() throws Exception {
		// setAdxdPort must come first: a later change does not move a running listener. This
		// throws if the port cannot be bound.
		pIxvodexService.start(pAdxdPort);
	}

	/** @param aAdxdPort the port the engines connect to (0: any free port) */
	public void setAdxdPort(int aAdxdPort) {
		pAdxdPort = aAdxdPort;
	}

	public String toStringDescr() {
		return String.format("CX3Runtime adxdPort=[%d] listening=[%b] localPort=[%d] sessions=[%d]", pAdxdPort, pIxvodexService.isListening(),
				pIxvodexService.getLocalPort(), pIxvodexService.size());
	}
}
