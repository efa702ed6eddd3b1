package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.x3.comm.protocol.CConnClient;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.nio.charset.StandardCharsets;

/**
 * Asks an X3 engine for one of its installation values (e.g. ADXDIR, its install directory):
 * opens ACT_OPEN("ADXWHAT", ...), sends ACT_ADXWHAT(key), reads the value, closes.
 */
public class CAdxwhatClient {

	private final CAdxwhatConfig pConfig;

	public CAdxwhatClient(CAdxwhatConfig aConfig) {
		pConfig = aConfig;
	}

	/** @return a reply whose value is the text of the asked value; NOTOK when unknown or unreachable */
	public CCommReply askAdxWhat(String aKey) {
		// A new connection per request. It is always closed in the finally, even after a failure.
		CConnClient wConn = new CConnClient(pConfig);
		try {
			wConn.open(CProtocolDefs.SERVICE_ADXWHAT);
			CSegmentAction wReply = wConn.exchange(new CSegmentAction(CProtocolDefs.ACT_ADXWHAT, aKey), pConfig.getTimeOutReply());
			CCommReply wCommReply = new CCommReply();
			// The value is field 2 of the reply, sent back as UTF-8 bytes. An OK reply without
			// field 2 gives NOTOK with the engine's message.
			if (wReply.isReplyOk() && wReply.size() > 2 && wReply.getField(2) != null) {
				wCommReply.setValue(wReply.getField(2).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				wCommReply.setStatusNOTOK(wReply.getReplyMessage());
			}
			return wCommReply;
		} catch (CCommException e) {
			// Communication failures come back as a reply holding the exception; they are not
			// thrown.
			return new CCommReply(e);
		} finally {
			wConn.close();
		}
	}
}
