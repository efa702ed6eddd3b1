/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. It plays the
 * engine side of a session towards the daemon's listener (X3 code calling Java).
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * An engine-side session towards the daemon: opens ACT_DEAMON_OPEN(language, engine version,
 * folder), then sends calls ACT_DEAMON_CALL("class:method" or "broker-id:method", report flag,
 * parameters of dimension 1 built from the Java values given).
 * <p>
 * Command line: java -cp ... standin.x3engine.CDeamonCaller HOST PORT TARGET [STRING_ARG...]
 * prints the result.
 */
public class CDeamonCaller implements Closeable {

	public static void main(String[] aArgs) throws Exception {
		try (CDeamonCaller wCaller = new CDeamonCaller(aArgs[0], Integer.parseInt(aArgs[1]), "ENG", "17.0.0", "SEED", 30000)) {
			Object[] wValues = new Object[aArgs.length - 3];
			System.arraycopy(aArgs, 3, wValues, 0, wValues.length);
			CSegmentAction wReply = wCaller.call(aArgs[2], false, wValues);
			System.out.println(wReply.isReplyOk() ? "OK " + wReply.getField(3) : "NOTOK " + wReply.getReplyMessage());
		}
	}

	private final Socket pSocket;

	public CDeamonCaller(String aHost, int aPort, String aLang, String aEngineVersion, String aFolder, int aTimeOut) throws IOException, CCommException {
		pSocket = new Socket();
		pSocket.connect(new InetSocketAddress(aHost, aPort), aTimeOut);
		pSocket.setSoTimeout(aTimeOut);
		CSegmentAction wReply = exchange(new CSegmentAction(CProtocolDefs.ACT_DEAMON_OPEN, aLang, aEngineVersion, aFolder));
		if (!wReply.isReplyOk()) {
			pSocket.close();
			throw new CCommException(CCommException.WHY_REFUSED, wReply.getReplyMessage());
		}
	}

	/**
	 * Calls the target with one parameter per value (its X3 type found from its class).
	 *
	 * @return the reply: status, message, result type, result value, n, parameters, report
	 */
	public CSegmentAction call(String aTarget, boolean aWantReport, Object... aValues) throws IOException, CCommException {
		CSegmentAction wCall = new CSegmentAction(CProtocolDefs.ACT_DEAMON_CALL, aTarget, aWantReport ? 1 : 0, aValues.length);
		for (int i = 0; i < aValues.length; i++) {
			CStructResu wValue = new CStructResu(null, aValues[i]);
			new CStructParam(null, i + 1, 1, 0, wValue.getType()).addValue(wValue).addInSegment(wCall);
		}
		return exchange(wCall);
	}

	@Override
	public void close() throws IOException {
		try {
			new CSegmentAction(CProtocolDefs.ACT_CLOSE).write(pSocket.getOutputStream());
		} catch (CCommException e) {
			// the daemon may be gone
		}
		pSocket.close();
	}

	private CSegmentAction exchange(CSegmentAction aRequest) throws IOException, CCommException {
		aRequest.write(pSocket.getOutputStream());
		return CSegmentAction.read(pSocket.getInputStream());
	}
}
