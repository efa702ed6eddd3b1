package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * A session opened by an X3 engine on the daemon port. The engine first sends
 * ACT_DEAMON_OPEN(language, engine version, folder), answered OK(version of the daemon); then each
 * segment it sends is run by the runner {@link #newActionRunner(CSegmentAction)} gives and
 * answered with the runner's reply, until ACT_CLOSE or the end of the connection.
 */
public class CSession implements Runnable {

	protected final ITracer pTracer;
	private final CIxvodexSessions pIxvodexSessions;
	private final Socket pSocket;
	private final CConnDeamon pConnDeamon;
	private CRunnerAction pCurrentActionRunner = null;
	private String pEngineVersion = "";
	private String pFolder = "";
	/**
	 * ENG until the engine sends its language; an open segment without fields keeps it.
	 */
	private String pLang = "ENG";
	private String pVersion = "";
	private int pNbActions = 0;

	public CSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aConnDeamon) {
		pTracer = aTracer;
		pIxvodexSessions = aIxvodexSessions;
		pSocket = aSocket;
		pConnDeamon = aConnDeamon;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		aSB.append(String.format("lang=[%s] folder=[%s] engine=[%s] nbActions=[%d]", pLang, pFolder, pEngineVersion, pNbActions));
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("lang", pLang);
		aTB.appendDescr("folder", pFolder);
		aTB.appendDescr("engine", pEngineVersion);
		aTB.appendDescr("nbActions", pNbActions);
		return aTB;
	}

	/** Closes the connection (the session thread then ends). */
	public void close() {
		pConnDeamon.close();
	}

	/** Frees what the session holds; called when the session ends. */
	public void destroy() throws Exception {
		pConnDeamon.close();
		pIxvodexSessions.remove(this);
	}

	public CRunnerAction getCurrentActionRunner() {
		return pCurrentActionRunner;
	}

	public String getEngineVersion() {
		return pEngineVersion;
	}

	public String getFolder() {
		return pFolder;
	}

	/** @return the X3 language of the engine session */
	public String getLang() {
		return pLang;
	}

	public Socket getSocket() {
		return pSocket;
	}

	public String getVersion() {
		return pVersion;
	}

	/** @return the runner of a segment; here one that refuses it (subclasses run the calls) */
	public CRunnerAction newActionRunner(CSegmentAction aSegmentAction) throws Exception {
		return new CRunnerAction(pTracer, this);
	}

	@Override
	public void run() {
		try {
			while (pConnDeamon.isOpen()) {
				CSegmentAction wSegment = pConnDeamon.read();
				if (wSegment.getAction() == CProtocolDefs.ACT_CLOSE) {
					// ACT_CLOSE gets no reply; the session ends.
					break;
				}
				CSegmentAction wReply;
				if (wSegment.getAction() == CProtocolDefs.ACT_DEAMON_OPEN) {
					// When fields are missing, the language keeps its value and the engine version
					// and folder become empty.
					pLang = wSegment.size() > 0 ? String.valueOf(wSegment.getField(0)) : pLang;
					pEngineVersion = wSegment.size() > 1 ? String.valueOf(wSegment.getField(1)) : "";
					pFolder = wSegment.size() > 2 ? String.valueOf(wSegment.getField(2)) : "";
					// Carries the daemon version, which is empty unless setVersion was called.
					wReply = CSegmentAction.newReply(true, "", pVersion);
				} else {
					// Counts every segment other than open and close, refused ones included.
					pNbActions++;
					try {
						// A new runner for each segment, because a runner thread runs only once.
						wReply = newActionRunner(wSegment).execute(wSegment);
					} catch (Exception e) {
						// A failed action gets a NOTOK reply, and the session goes on reading.
						wReply = CSegmentAction.newReply(false, e.getClass().getSimpleName() + ": " + e.getMessage());
					} finally {
						// Cleared after every action, even a failed one.
						setCurrentActionRunner(null);
					}
				}
				pConnDeamon.write(wReply);
			}
		} catch (CCommException e) {
			// A close by the peer, or by this side (close during stop), ends quietly; other faults
			// are traced.
			if (e.getCauseWhy() != CCommException.CAUSE_CLOSED && pConnDeamon.isOpen()) {
				pTracer.trace(this, "Session ended: " + e.getMessage());
			}
		} finally {
			try {
				// Always runs: closes the connection and removes the session from the listener's
				// list.
				destroy();
			} catch (Exception e) {
				pTracer.trace(this, "Session destroy failed: " + e.getMessage());
			}
		}
	}

	public void setCurrentActionRunner(CRunnerAction aRunner) {
		pCurrentActionRunner = aRunner;
	}

	/** @param aVersion the version of the daemon, sent to the engine when the session opens */
	public void setVersion(String aVersion) {
		// Null is stored as empty.
		pVersion = (aVersion == null) ? "" : aVersion;
	}
}
