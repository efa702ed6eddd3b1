package com.ixvodex.tracecli;

import com.ixvodex.trace.CTraceLocal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Trace client: holds the trace channels of one program and sends their lines to the trace
 * server (com.ixvodex.traceserver.CServer, class CTraceSrvConn on the server side) over one TCP
 * connection, opened with the first channel.
 * <p>
 * Protocol: one command per text line, fields separated by '|':
 * <ul>
 * <li>open a channel: <code>O|OP|level|time|clientName|chanelName|chanelId|mergerKind|nbChanels</code></li>
 * <li>add a line: <code>L|chanelId|level|time|text</code></li>
 * <li>close a channel: <code>C|CL|level|time|chanelId|nbChanels</code> (the server ends the
 * connection when nbChanels is 0)</li>
 * </ul>
 * time is in milliseconds since the epoch; the text starts with "\u00a8ObjectTag^^" when the line
 * has an object; its new lines are sent as '\u00a4' and its '|' as '\u00a6', so that one trace
 * stays one command.
 * <p>
 * The client is itself a tracer: it traces in its default channel, the first one created.
 */
public class CTraceCli implements ITracer {

	/**
	 * This is in milliseconds. An unreachable server makes newChanel wait up to 3 s while holding
	 * the client's lock.
	 */
	private static final int CONNECT_TIMEOUT = 3000;

	private static final String HEADER_CLOSE = "CL";

	private static final String HEADER_OPEN = "OP";

	/**
	 * This is the level sent with the open and close commands.
	 */
	private static final int LEVEL_COMMANDS = 1;

	private static final String MERGER_KIND = "DEFAULT";

	private static final char SEP = '|';

	private static final char VERB_CLOSE = 'C';

	private static final char VERB_LINE = 'L';

	private static final char VERB_OPEN = 'O';

	private static String encodeText(String aText) {
		if (aText == null || aText.length() == 0) {
			// an empty field would be skipped by the tokenizer of the server
			return " ";
		}
		StringBuilder wSB = new StringBuilder(aText.length());
		int wMax = aText.length();
		for (int wI = 0; wI < wMax; wI++) {
			char wChar = aText.charAt(wI);
			if (wChar == '\n') {
				wSB.append('\u00a4');
			} else if (wChar == SEP) {
				wSB.append('\u00a6');
			} else if (wChar != '\r') {
				wSB.append(wChar);
			}
		}
		return wSB.toString();
	}

	/**
	 * The first channel is the default one, so the order of this list matters.
	 */
	private final List<CTraceCliChanel> pChanels = new ArrayList<CTraceCliChanel>();

	private String pConnectError = null;

	private final String pHost;

	private CTraceLocal pLocalTrace = null;

	/**
	 * Hashtable synchronizes each call, since setModuleFilter and getModuleFilter run without the
	 * client's lock. A null name or flag throws NullPointerException.
	 */
	private final Map<String, Boolean> pModuleFilters = new Hashtable<String, Boolean>();

	private final String pName;

	/**
	 * Ids start at 1 and only grow, so an id is never reused after destroyChanel.
	 */
	private int pNextChanelId = 1;

	private final int pPort;

	private Socket pSocket = null;

	private final boolean pTraceOn;

	private BufferedWriter pWriter = null;

	/**
	 * @param aName
	 *            name of the client, shown by the trace server
	 * @param aTraceOn
	 *            false makes every channel of this client trace nothing
	 * @param aHost
	 *            host of the trace server
	 * @param aPort
	 *            port of the trace server
	 */
	public CTraceCli(String aName, boolean aTraceOn, String aHost, int aPort) {
		super();
		pName = aName;
		pTraceOn = aTraceOn;
		pHost = aHost;
		pPort = aPort;
	}

	/**
	 * Also creates the channel named as the client, at the given level.
	 */
	public CTraceCli(String aName, boolean aTraceOn, String aHost, int aPort, int aLevel) {
		this(aName, aTraceOn, aHost, aPort);
		newChanel(true, aName, aLevel);
	}

	/**
	 * A line can go somewhere: the connection to the server or the local trace file.
	 */
	synchronized boolean canTrace() {
		// The channels test this in traceLevelFilter, so a line is dropped early when it can go
		// nowhere.
		return pTraceOn && (pWriter != null || isLocalTraceFileOn());
	}

	/**
	 * Closes every channel and the connection; the channels stay in the client but trace nothing.
	 */
	public synchronized void closeAllChanels() {
		for (CTraceCliChanel wChanel : pChanels) {
			closeChanel(wChanel);
		}
		// The connection is closed only after every close command is written.
		disconnect();
	}

	private void closeChanel(CTraceCliChanel aChanel) {
		if (!aChanel.isOpen()) {
			return;
		}
		// The channel is marked closed before counting, so the count sent excludes it. The last
		// close sends 0, which ends the connection on the server side.
		aChanel.setClosed();
		StringBuilder wSB = newCommand(VERB_CLOSE, HEADER_CLOSE, LEVEL_COMMANDS);
		wSB.append(SEP).append(aChanel.getId());
		wSB.append(SEP).append(countOpenChanels());
		send(wSB.toString());
	}

	private boolean connect() {
		// All channels share one connection.
		if (pWriter != null) {
			return true;
		}
		Socket wSocket = new Socket();
		try {
			wSocket.connect(new InetSocketAddress(pHost, pPort), CONNECT_TIMEOUT);
			// Each flushed command leaves at once instead of waiting to be grouped with the next
			// ones.
			wSocket.setTcpNoDelay(true);
			// same charset as the reader of the server (platform default)
			pWriter = new BufferedWriter(new OutputStreamWriter(wSocket.getOutputStream()));
			// The socket is kept only once the writer exists. A failed connect leaves both null,
			// so a later newChanel tries again.
			pSocket = wSocket;
			pConnectError = null;
			return true;
		} catch (IOException | RuntimeException e) {
			pConnectError = e.toString();
			try {
				wSocket.close();
			} catch (IOException e2) {
				// Both errors are kept for toStringDescr.
				pConnectError = pConnectError + ' ' + e2.toString();
			}
			return false;
		}
	}

	private int countOpenChanels() {
		int wNb = 0;
		for (CTraceCliChanel wChanel : pChanels) {
			if (wChanel.isOpen()) {
				wNb++;
			}
		}
		return wNb;
	}

	/**
	 * Closes every channel and the connection, and removes the channels from the client.
	 */
	public synchronized void destroyAllChanels() {
		closeAllChanels();
		pChanels.clear();
	}

	/**
	 * Closes the channel and removes it from the client; the connection is closed with the last
	 * open channel.
	 */
	public synchronized void destroyChanel(CTraceCliChanel aChanel) {
		if (aChanel == null || !pChanels.contains(aChanel)) {
			return;
		}
		closeChanel(aChanel);
		pChanels.remove(aChanel);
		if (countOpenChanels() == 0) {
			disconnect();
		}
	}

	private void disconnect() {
		// The writer is cleared first, so send and canTrace see the client as disconnected even if
		// close fails.
		pWriter = null;
		if (pSocket != null) {
			try {
				pSocket.close();
			} catch (IOException e) {
				pConnectError = e.toString();
			}
			pSocket = null;
		}
	}

	/**
	 * @return the channel of this name, null if the client has none
	 */
	public synchronized CTraceCliChanel getChanel(String aName) {
		for (CTraceCliChanel wChanel : pChanels) {
			// Names are not unique; the first channel with the name wins.
			if (wChanel.getName().equals(aName)) {
				return wChanel;
			}
		}
		return null;
	}

	/**
	 * @return the first channel of the client, null if it has none
	 */
	public synchronized CTraceCliChanel getDefaultChanel() {
		return pChanels.isEmpty() ? null : pChanels.get(0);
	}

	/**
	 * @return the default channel, null if the client has none
	 */
	public ITracer getDefaultTracer() {
		return getDefaultChanel();
	}

	/**
	 * The tracer which receives the traces given to the client itself.
	 */
	private ITracer getDelegate() {
		ITracer wTracer = getDefaultChanel();
		// With no channel, the shared null tracer takes the traces, so callers need no null test.
		return (wTracer != null) ? wTracer : CTracerNull.getInstance();
	}

	/**
	 * @return the host of the trace server
	 */
	public String getDefaultHost() {
		return pHost;
	}

	/**
	 * @return the port of the trace server
	 */
	public int getDefaultPort() {
		return pPort;
	}

	@Override
	public double getDuration() {
		return getDelegate().getDuration();
	}

	@Override
	public int getLevel() {
		return getDelegate().getLevel();
	}

	/**
	 * A module without filter is traced; a module set by setModuleFilter follows its flag.
	 */
	boolean getModuleFilter(String aModuleName) {
		Boolean wOn = pModuleFilters.get(aModuleName);
		return wOn == null || wOn.booleanValue();
	}

	String getName() {
		return pName;
	}

	@Override
	public CTraceCli getTraceCli() {
		return this;
	}

	@Override
	public boolean hasTraceCli() {
		return true;
	}

	public synchronized boolean isLocalTraceFileOn() {
		return pLocalTrace != null && pLocalTrace.getTraceFileOn();
	}

	@Override
	public boolean isTraceBufferOn() {
		return getDelegate().isTraceBufferOn();
	}

	@Override
	public boolean isTraceCallsOn() {
		return getDelegate().isTraceCallsOn();
	}

	@Override
	public boolean isTraceDebugOn() {
		return getDelegate().isTraceDebugOn();
	}

	@Override
	public boolean isTraceParametersOn() {
		return getDelegate().isTraceParametersOn();
	}

	/**
	 * Creates a channel; when the client is on, it connects to the server (first channel) and
	 * opens the channel there.
	 */
	public synchronized CTraceCliChanel newChanel(boolean aOn, String aName, int aLevel) {
		// The channel is kept even when the client is off or cannot connect. It can still write to
		// the local trace file.
		CTraceCliChanel wChanel = new CTraceCliChanel(this, aOn, aName, pNextChanelId++, aLevel);
		pChanels.add(wChanel);
		if (pTraceOn && connect()) {
			StringBuilder wSB = newCommand(VERB_OPEN, HEADER_OPEN, LEVEL_COMMANDS);
			wSB.append(SEP).append(pName);
			wSB.append(SEP).append(aName);
			wSB.append(SEP).append(wChanel.getId());
			wSB.append(SEP).append(MERGER_KIND);
			// The count includes the new channel, which is open from creation.
			wSB.append(SEP).append(countOpenChanels());
			send(wSB.toString());
		}
		return wChanel;
	}

	public CTraceCliChanel newChanel(String aName, int aLevel) {
		return newChanel(true, aName, aLevel);
	}

	/**
	 * This builds the head of every command, e.g. "O|OP|1|time". The header slot holds the channel
	 * id for a line.
	 */
	private StringBuilder newCommand(char aVerb, Object aHeader, int aLevel) {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(aVerb).append(SEP).append(aHeader);
		wSB.append(SEP).append(aLevel);
		wSB.append(SEP).append(System.currentTimeMillis());
		return wSB;
	}

	@Override
	public CTraceBuffer popTraceBuffer() {
		return getDelegate().popTraceBuffer();
	}

	@Override
	public void pushTraceBuffer(CTraceBuffer aTraceBuffer) {
		getDelegate().pushTraceBuffer(aTraceBuffer);
	}

	/**
	 * Writes one command; a failed write closes the connection (the traces which follow are no
	 * longer sent).
	 */
	private void send(String aCommand) {
		if (pWriter == null) {
			return;
		}
		try {
			pWriter.write(aCommand);
			pWriter.newLine();
			// The flush after every command sends each line at once, at the cost of one write per
			// trace.
			pWriter.flush();
		} catch (IOException e) {
			pConnectError = e.toString();
			// The writer is now null, so later lines are dropped until a newChanel connects again.
			disconnect();
		}
	}

	/**
	 * Sends a line of the channel to the server and writes it in the local trace file when that is
	 * on.
	 */
	synchronized void sendLine(CTraceCliChanel aChanel, Object aObj, int aLevel, String aText) {
		// The local file is written before the connection test, so it works without a server.
		if (isLocalTraceFileOn()) {
			pLocalTrace.trace(aObj, aLevel, aChanel.getName() + '\t' + aText);
		}
		if (pWriter == null) {
			return;
		}
		// The extra room is for the object tag.
		StringBuilder wText = new StringBuilder(aText != null ? aText.length() + 48 : 64);
		if (aObj != null) {
			wText.append('\u00a8').append(CAbstractTracer.buildObjectTag(aObj)).append("^^");
		}
		wText.append(aText);
		StringBuilder wSB = newCommand(VERB_LINE, Integer.valueOf(aChanel.getId()), aLevel);
		// The tag and text are encoded together, so no '|' or new line can split the command.
		wSB.append(SEP).append(encodeText(wText.toString()));
		send(wSB.toString());
	}

	/**
	 * Turns on or off the copy of the lines in a local trace file (created in the temporary
	 * folder, named after the client).
	 */
	public synchronized void setLocalTraceFileOn(boolean aOn) {
		// The local trace is created on the first turn on and kept. Turning it off only stops the
		// file.
		if (aOn && pLocalTrace == null) {
			pLocalTrace = new CTraceLocal(pName);
		}
		if (pLocalTrace != null) {
			pLocalTrace.traceFileOn(aOn);
		}
	}

	/**
	 * Turns on or off the traces of a module (see traceModuleFilter of the channels).
	 */
	public void setModuleFilter(String aModuleName, boolean aOn) {
		pModuleFilters.put(aModuleName, Boolean.valueOf(aOn));
	}

	@Override
	public double startTimer() {
		return getDelegate().startTimer();
	}

	@Override
	public double stopTimer() {
		return getDelegate().stopTimer();
	}

	@Override
	public String toString() {
		return toStringDescr();
	}

	public synchronized String toStringDescr() {
		StringBuilder wSB = new StringBuilder(256);
		wSB.append("Name=[").append(pName).append(']');
		wSB.append(" On=[").append(pTraceOn).append(']');
		wSB.append(" Host=[").append(pHost).append(']');
		wSB.append(" Port=[").append(pPort).append(']');
		wSB.append(" Connected=[").append(pWriter != null).append(']');
		if (pConnectError != null) {
			wSB.append(" Error=[").append(pConnectError).append(']');
		}
		wSB.append(" NbChanels=[").append(pChanels.size()).append(']');
		wSB.append(" LocalTraceFileOn=[").append(isLocalTraceFileOn()).append(']');
		return wSB.toString();
	}

	/**
	 * The description of the client followed by the description of each channel, one a line.
	 */
	public synchronized String toStringDescrFull() {
		StringBuilder wSB = new StringBuilder(toStringDescr());
		for (CTraceCliChanel wChanel : pChanels) {
			wSB.append('\n').append(" - ").append(wChanel.toStringDescr());
		}
		return wSB.toString();
	}

	/**
	 * The description of the client followed by its module filters, one a line.
	 */
	public synchronized String toStringDescrWithModules() {
		StringBuilder wSB = new StringBuilder(toStringDescr());
		wSB.append(" NbModules=[").append(pModuleFilters.size()).append(']');
		// The copy sorts the modules by name.
		for (Map.Entry<String, Boolean> wEntry : new TreeMap<String, Boolean>(pModuleFilters).entrySet()) {
			wSB.append('\n').append(" - Module=[").append(wEntry.getKey()).append("] On=[").append(wEntry.getValue()).append(']');
		}
		return wSB.toString();
	}

	@Override
	public void trace(Object aObj, CTraceBuffer aTB, Throwable e) {
		getDelegate().trace(aObj, aTB, e);
	}

	@Override
	public void trace(Object aObj, int aLevel, CTraceBuffer aTB) {
		getDelegate().trace(aObj, aLevel, aTB);
	}

	@Override
	public void trace(Object aObj, int aLevel, String aS) {
		getDelegate().trace(aObj, aLevel, aS);
	}

	@Override
	public void trace(Object aObj, int aLevel, StringBuilder aSB) {
		getDelegate().trace(aObj, aLevel, aSB);
	}

	@Override
	public void trace(Object aObj, String aS) {
		getDelegate().trace(aObj, aS);
	}

	@Override
	public void trace(Object aObj, String aS, Throwable e) {
		getDelegate().trace(aObj, aS, e);
	}

	@Override
	public void trace(Object aObj, StringBuilder aSB) {
		getDelegate().trace(aObj, aSB);
	}

	@Override
	public void trace(Object aObj, StringBuilder aSB, Throwable e) {
		getDelegate().trace(aObj, aSB, e);
	}

	@Override
	public void trace(Object aObj, Throwable e) {
		getDelegate().trace(aObj, e);
	}

	@Override
	public void trace(String aS) {
		getDelegate().trace(aS);
	}

	@Override
	public void trace(StringBuilder aSB) {
		getDelegate().trace(aSB);
	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		return getDelegate().traceLevelFilter(aLevel);
	}

	@Override
	public boolean traceModuleFilter(String aModuleName) {
		return getDelegate().traceModuleFilter(aModuleName);
	}
}
