package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnClient;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.io.UnsupportedEncodingException;

/**
 * File-transfer (sadfsq) client of an X3 engine: reads, writes, deletes files, gives their size,
 * stamp and path, runs commands.
 * <p>
 * Opening: ACT_OPEN("SADFSQ", secured, os user, os pass). A file request is the segment
 * ACT_FSQ_xxx(folder, dir, name, ext[, bytes for a put]); a command is ACT_FSQ_FORK(command line).
 * The reply holds status, message and the value bytes (file contents, size, stamp, path or
 * command output as text).
 * <p>
 * No method throws on a failed exchange: the reply is NOTOK and holds the exception
 * ({@link CCommReply#getWhy()}: 2 when the server can't be reached).
 */
public class CSadfsqClient {

	private final ITracer pTracer;
	private final CSadfsqConfig pConfig;
	private final CConnClient pConn;

	public CSadfsqClient(ITracer aTracer, CSadfsqConfig aConfig) {
		pTracer = aTracer;
		pConfig = aConfig;
		pConn = new CConnClient(aConfig);
	}

	/**
	 * Never throws: a CCommException becomes a NOTOK reply holding it. An OK reply's message is
	 * kept as an info message.
	 */
	private CCommReply ask(int aAction, int aTimeOut, Object... aFields) {
		try {
			CSegmentAction wReply = pConn.exchange(new CSegmentAction(aAction, aFields), aTimeOut);
			CCommReply wCommReply = new CCommReply();
			if (wReply.isReplyOk()) {
				if (!wReply.getReplyMessage().isEmpty()) {
					wCommReply.getMessages().addMessageInfo(wReply.getReplyMessage());
				}
				// Only a reply with more than two fields carries a value, in its third field. A
				// byte[] is kept as is, and any other value becomes its UTF-8 text bytes.
				if (wReply.size() > 2) {
					Object wValue = wReply.getField(2);
					wCommReply.setValue((wValue instanceof byte[]) ? (byte[]) wValue
							: (wValue == null) ? null : wValue.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
				}
			} else {
				wCommReply.setStatusNOTOK(wReply.getReplyMessage());
			}
			return wCommReply;
		} catch (CCommException e) {
			return new CCommReply(e);
		}
	}

	private CCommReply askFile(int aAction, CSadFsqFile aFile) {
		// Every file request is bounded by the sequence time-out.
		return ask(aAction, pConfig.getTimeOutSequence(), aFile.getFolder(), aFile.getDir(), aFile.getName(), aFile.getExt());
	}

	public CCommReply askDelFile(CSadFsqFile aFile) {
		return askFile(CProtocolDefs.ACT_FSQ_DELFILE, aFile);
	}

	/** Runs a command line on the server; the reply value is its output. */
	public CCommReply askForkProcess(String aCommandLine) {
		return ask(CProtocolDefs.ACT_FSQ_FORK, pConfig.getTimeOutSequence(), aCommandLine);
	}

	public CCommReply askGetFile(CSadFsqFile aFile) {
		return askFile(CProtocolDefs.ACT_FSQ_GETFILE, aFile);
	}

	/** @return a reply whose value is the path of the file on the server */
	public CCommReply askGetPath(String aFolder, String aDir, String aName, String aExt) {
		return askFile(CProtocolDefs.ACT_FSQ_GETPATH, new CSadFsqFile(aFolder, aDir, aName, aExt));
	}

	/** @return a reply whose value is the size in bytes, as text */
	public CCommReply askGetSize(CSadFsqFile aFile) {
		return askFile(CProtocolDefs.ACT_FSQ_GETSIZE, aFile);
	}

	public CCommReply askGetSize(String aFolder, String aDir, String aName, String aExt) {
		return askGetSize(new CSadFsqFile(aFolder, aDir, aName, aExt));
	}

	/** @return a reply whose value is the last modification stamp, yyyyMMddHHmmss */
	public CCommReply askGetStamp(CSadFsqFile aFile) {
		return askFile(CProtocolDefs.ACT_FSQ_GETSTAMP, aFile);
	}

	/** Writes the text in the file, encoded in the given encoding; the reply value is its path. */
	public CCommReply askPutFile(CSadFsqFile aFile, String aContent, String aEncoding) throws UnsupportedEncodingException {
		// An unknown encoding name throws here, before any exchange. This is the only method that
		// throws.
		byte[] wBytes = aContent.getBytes(aEncoding);
		// The bytes go as a fifth field, after folder, directory, name and extension.
		return ask(CProtocolDefs.ACT_FSQ_PUTFILE, pConfig.getTimeOutSequence(), aFile.getFolder(), aFile.getDir(), aFile.getName(), aFile.getExt(), wBytes);
	}

	/** Opens the connection; the reply is NOTOK when it fails. */
	public CCommReply connect() {
		try {
			// An OK reply with no value means the connection is open.
			pConn.open(CProtocolDefs.SERVICE_SADFSQ);
			return new CCommReply();
		} catch (CCommException e) {
			return new CCommReply(e);
		}
	}

	public void deconnect() {
		pConn.close();
	}

	public CSadfsqConfig getConfig() {
		return pConfig;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public boolean isServerConnected() {
		return pConn.isConnected();
	}
}
