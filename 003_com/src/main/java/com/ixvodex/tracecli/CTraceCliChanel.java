package com.ixvodex.tracecli;

/**
 * A trace channel of a trace client: a named tracer with its own level, whose lines the client
 * sends to the trace server (and to its local trace file when that is on).
 * <p>
 * A line passes when the client and the channel are on, the channel is open, its level is lower
 * than or equal to the level of the channel, and the client has somewhere to write it.
 */
public class CTraceCliChanel extends CAbstractTracer {

	private final int pId;

	private final String pName;

	private final boolean pOn;

	/**
	 * A channel is open from creation. setClosed is the only change, so it never reopens.
	 */
	private boolean pOpen = true;

	private final CTraceCli pTraceCli;

	/**
	 * Created by CTraceCli.newChanel, which gives the id.
	 */
	CTraceCliChanel(CTraceCli aTraceCli, boolean aOn, String aName, int aId, int aLevel) {
		super(aLevel);
		pTraceCli = aTraceCli;
		pOn = aOn;
		pName = aName;
		pId = aId;
	}

	int getId() {
		return pId;
	}

	public String getName() {
		return pName;
	}

	@Override
	public CTraceCli getTraceCli() {
		return pTraceCli;
	}

	boolean isOpen() {
		return pOpen;
	}

	void setClosed() {
		pOpen = false;
	}

	@Override
	public String toString() {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append("Name=[").append(pName).append(']');
		wSB.append(" Id=[").append(pId).append(']');
		wSB.append(" Level=[").append(getLevel()).append(']');
		wSB.append(" On=[").append(pOn).append(']');
		return wSB.toString();
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(toString());
		wSB.append(" Open=[").append(pOpen).append(']');
		wSB.append(" Client=[").append(pTraceCli.getName()).append(']');
		return wSB.toString();
	}

	/**
	 * Hands the line to the client when it passes the filter.
	 */
	@Override
	public void trace(Object aObj, int aLevel, String aS) {
		// sendLine does not test the filter again; this test is the only one.
		if (traceLevelFilter(aLevel)) {
			pTraceCli.sendLine(this, aObj, aLevel, aS);
		}
	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		// pOn and pOpen are tested first, so an off or closed channel does not take the client's
		// lock in canTrace.
		return pOn && pOpen && pTraceCli.canTrace() && super.traceLevelFilter(aLevel);
	}

	@Override
	public boolean traceModuleFilter(String aModuleName) {
		// Unlike the level filter, this ignores whether the channel is open.
		return pOn && pTraceCli.getModuleFilter(aModuleName);
	}
}
