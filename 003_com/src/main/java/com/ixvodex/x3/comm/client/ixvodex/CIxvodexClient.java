package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnClient;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A sub-program (ixvodex) session with an X3 engine.
 * <p>
 * Opening: ACT_OPEN("IXVODEX", secured, os user, os pass, client type, protocol number, folder,
 * X3 user, X3 password, language, date, session weight, trace options, n, n key/value session
 * parameters). The OK reply holds: protocol number the engine speaks, language it uses, n, n
 * key/value session settings (e.g. technoVersion).
 * <p>
 * Call: ACT_CALL_SPGM(context type, user, password, language, request id, then what
 * {@link CIxvodexSpgmArgs#getSrvCallRemoteSpgm()} lists: name, ist, debug flag, the definitions
 * block (n, then dim, nb, size, typ per parameter) and the values block (n, then the values)).
 * The reply holds: authorized (1/0), then the result (see CIxvodexSpgmResult).
 */
public class CIxvodexClient implements IIxvodexClient {

	/**
	 * Number of the open action, as in the CIxvodexReply description.
	 */
	public static final int ACTION_CONNECT = 1;

	private final ITracer pTracer;
	private final CIxvodexConfig pConfig;
	private final ETypeClient pTypeClient;
	private final CConnClient pConn;
	private CIxvodexContext pContext = null;
	/**
	 * Until connect reads the engine's number, the current protocol is assumed.
	 */
	private int pRemoteProtocolNum = CProtocolDefs.PROTOCOL_CURRENT;

	public CIxvodexClient(ITracer aTracer, CIxvodexConfig aConfig, ETypeClient aTypeClient) {
		pTracer = aTracer;
		pConfig = aConfig;
		pTypeClient = aTypeClient;
		pConn = new CConnClient(aConfig);
	}

	/**
	 * Sends a call and reads its result.
	 *
	 * @param aTypeCtx the context of the call (null for none)
	 * @param aReply the reply to fill, returned
	 * @throws CCommException when the exchange fails (why 4; cause 1 on time-out)
	 */
	public CIxvodexReply callSpgm(CIxvodexSpgmArgs aArgs, String aTypeCtx, String aUser, String aPass, String aLang, String aRequestId,
			CIxvodexReply aReply) throws CCommException {
		CSegmentAction wCall = new CSegmentAction(CProtocolDefs.ACT_CALL_SPGM, aTypeCtx, aUser, aPass, aLang, aRequestId);
		// wAction is null when the remote protocol does not define the action. Every item is then
		// sent as a plain field.
		CDefAction wAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aArgs.getRemoteProtocolNum()).findAction(aArgs.getActionId());
		List<Object> wItems = aArgs.getSrvCallRemoteSpgm();
		// The first wNbArgs items are plain arguments. Each later item is a block: its size, then
		// its elements. For example, two definitions send 2 then 8 ints (dim, nb, size, typ for
		// each), and the values block sends its count then each value.
		int wNbArgs = (wAction == null) ? wItems.size() : wAction.getDefinitionArgs().size();
		for (int i = 0; i < wItems.size(); i++) {
			Object wItem = wItems.get(i);
			if (i < wNbArgs) {
				wCall.add(wItem);
			} else {
				List<?> wBlock = (List<?>) wItem;
				wCall.add(wBlock.size());
				for (Object wElem : wBlock) {
					if (wElem instanceof int[]) {
						for (int wPart : (int[]) wElem) {
							wCall.add(wPart);
						}
					} else {
						wCall.add(((CStructResu) wElem).getObjectValue());
					}
				}
			}
		}
		CSegmentAction wReply = pConn.exchange(wCall, pConfig.getTimeOutReply());
		if (!wReply.isReplyOk()) {
			// Fields 0 and 1 are skipped; the authorized flag is field 2. A failed reply without
			// it counts as authorized, and only an explicit 0 marks a refusal.
			wReply.seek(2);
			aReply.setAutorized(!wReply.hasNext() || wReply.nextInt() != 0);
			aReply.setStatusNOTOK(wReply.getReplyMessage());
			return aReply;
		}
		wReply.seek(2);
		// On an OK reply, field 2 must be present.
		aReply.setAutorized(wReply.nextInt() != 0);
		aReply.setIxvodexSpgmResult(CIxvodexSpgmResult.readFrom(pTracer, aArgs.getSpgmName(), wReply));
		// The message of an OK reply is kept as an info message.
		if (!wReply.getReplyMessage().isEmpty()) {
			aReply.getMessages().addMessageInfo(wReply.getReplyMessage());
		}
		return aReply;
	}

	/**
	 * Opens the session.
	 *
	 * @param aReply the reply to fill, returned: NOTOK when the engine refused the session
	 * @throws CCommException when the server can't be reached (why 2) or does not answer in time
	 *         (why 4, cause 1)
	 */
	public CIxvodexReply connect(CIxvodexContext aContext, CIxvodexReply aReply) throws CCommException {
		// The host and port of the context are written into the shared config before opening. The
		// config then carries the server last connected to.
		pContext = aContext;
		pConfig.setHost(aContext.getX3ServerHostname());
		pConfig.setPort(aContext.getX3ServerPort());
		List<Object> wFields = new ArrayList<>();
		wFields.add(pTypeClient.name());
		wFields.add(CProtocolDefs.PROTOCOL_CURRENT);
		wFields.add(aContext.getX3Folder());
		wFields.add(aContext.getX3UserId());
		wFields.add(aContext.getX3Password());
		wFields.add(aContext.getLanguage());
		wFields.add(aContext.getX3Date());
		wFields.add(aContext.getX3SessionWeight());
		wFields.add(aContext.getX3RuntimeTraceOptions());
		List<String> wKeys = new ArrayList<>();
		// Only keys with a session prefix are sent: the count, then key and value for each. The
		// order of stringPropertyNames is not fixed.
		for (String wKey : pConfig.stringPropertyNames()) {
			if (CIxvodexConfig.isSessionParam(wKey)) {
				wKeys.add(wKey);
			}
		}
		wFields.add(wKeys.size());
		for (String wKey : wKeys) {
			wFields.add(wKey);
			wFields.add(pConfig.getProperty(wKey));
		}
		CSegmentAction wReply;
		try {
			wReply = pConn.open(CProtocolDefs.SERVICE_IXVODEX, wFields.toArray());
		} catch (CCommException e) {
			// Only a refusal becomes a NOTOK reply. Unreachable servers and time-outs are thrown.
			if (e.getWhy() != CCommException.WHY_REFUSED) {
				throw e;
			}
			aReply.setStatusNOTOK(e);
			return aReply;
		}
		wReply.seek(2);
		// Kept for sendActionCallRemote, which builds its arguments with this protocol number.
		pRemoteProtocolNum = wReply.nextInt();
		String wLang = wReply.nextString();
		// Compared ignoring case. Only a different language is recorded.
		if (wLang != null && !wLang.equalsIgnoreCase(aContext.getLanguage())) {
			aReply.setChangedIxvodexLang(wLang);
		}
		int wNb = wReply.nextInt();
		for (int i = 0; i < wNb; i++) {
			// Arguments are evaluated left to right, so the key is read before its value.
			aReply.getSessionSettings().put(wReply.nextString(), wReply.nextString());
		}
		return aReply;
	}

	/** Closes the session. */
	public void deconnect() {
		pConn.close();
	}

	/** @return the exception that closed the session, null if none */
	public CCommException getCloseException() {
		return pConn.getCloseException();
	}

	public IConnClient getConnClient() {
		return pConn;
	}

	public CIxvodexContext getContext() {
		return pContext;
	}

	public CIxvodexConfig getIxvodexConfig() {
		return pConfig;
	}

	/** @return the protocol number the engine speaks */
	public int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	public boolean hasCloseException() {
		return pConn.getCloseException() != null;
	}

	@Override
	public boolean isServerConnected() {
		return pConn.isConnected();
	}

	/**
	 * Calls the sub-program that the element describes (&lt;spgm id="NAME"&gt; or &lt;func&gt; with
	 * its &lt;param&gt; children) with the user and language of the session.
	 */
	public CIxvodexReply sendActionCallRemote(Element aSpgmElement) throws Exception {
		// "A,@,@0" means ist A, the name taken from the element's id, and debug 0.
		CIxvodexSpgmArgs wArgs = new CIxvodexSpgmArgs(pTracer, null, "A,@,@0", aSpgmElement, pRemoteProtocolNum, CProtocolDefs.ACT_CALL_SPGM);
		CIxvodexReply wReply = new CIxvodexReply(pTracer, CProtocolDefs.ACT_CALL_SPGM);
		// Without a context, an empty user, password and language are sent, with no context type
		// and request id "0".
		String wUser = (pContext == null) ? "" : pContext.getX3UserId();
		String wPass = (pContext == null) ? "" : pContext.getX3Password();
		String wLang = (pContext == null) ? "" : pContext.getLanguage();
		return callSpgm(wArgs, null, wUser, wPass, wLang, "0", wReply);
	}
}
