/*
 * Runs one acknowledged call for a daemon session and returns the result as a CStructResu. The
 * constructor copies the broker, extends class finder, resources, class loader service and
 * activity log from the session, and executeCall interprets the target with CCallInterpreter. Each
 * call is timed and traced at level 9 when debug is on. It is also mirrored into a report when the
 * caller asks for one, and logged as a one-line entry on success or a multi-line error entry on
 * failure.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.server.ixvodex.CAckCallParameters;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAckCall;
import com.zenvonor.x3.runtime.bundle.deamon.broker.CBroker;
import com.zenvonor.x3.shared.bundles.CReport;
import com.zenvonor.x3.shared.bundles.IDeamonToolThread;
import com.zenvonor.x3.shared.bundles.IExtendsClassFinder;
import com.zenvonor.x3.shared.bundles.IReport;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;

public class CDeamonRunnerAckCall extends CRunnerAckCall implements IDeamonToolThread, ITraceDescriber {

	private static final String				FORMAT_DURATION		= "Duration=[%s] millisecs";

	private CBroker							pBroker;

	private IExtendsClassFinder			pExtendsClassFinder	= null;

	private IReport							pReport				= null;

	private CResources						pResources			= null;

	private IServiceClassLoader				pServiceClassLoader;

	private IServiceLogActivity				pServiceLogActivity;

	/**
	 * Continuation prefix for error log entries: each line after the first starts with a newline,
	 * a hash and two tabs.
	 */
	private static final String				EXCEPTION_SEP_LINE	= "\n#\t\t";

	public CDeamonRunnerAckCall(ITracer aTracer, CDeamonSession aIxvodexSession) throws Exception {
		super(aTracer, aIxvodexSession);
		setResources(aIxvodexSession);
		setBroker(aIxvodexSession);
		setExtendsClassFinder(aIxvodexSession);
		setDeamonClassLoader(aIxvodexSession);
		setDeamonLogActivity(aIxvodexSession);
		// The report must exist before traceInstanciate, which calls isReportOpened and so
		// dereferences the report.
		instanciateReport();
		traceInstanciate();
	}
	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(CDeamonSession.LIB_HAS_BROCKER, hasBroker());
		aTB.appendDescr("hasExtendsClassFinder", hasExtendsClassFinder());
		return aTB;
	}

	@Override
	protected CStructResu executeCall(String aTarget, CAckCallParameters aAckCallParameters) throws Exception {
		CTraceTimer wTraceTimer = CTraceTimer.newStartedTimer();
		try {
			// Opens the report only when the caller asked for one; every later trace and the
			// duration comment test this state.
			getReport().setOpen(aAckCallParameters.wantAckCallReport());
			traceExecuteCall(aTarget, aAckCallParameters);
			CCallInterpreter wInterpreter = new CCallInterpreter(pTracer, getBroker(), getReport());
			CStructResu wResu = new CStructResu(pTracer, wInterpreter.interpret(aTarget, aAckCallParameters));
			// The timer stops before the result trace and logging, so the duration covers the work
			// up to wrapping the result, not the tracing after it.
			wTraceTimer.stop();
			traceExecuteCall(wResu);
			if (isReportOpened()) {
				getReport().addComment(this, FORMAT_DURATION, wTraceTimer.getFormatedDuration());
				// The report text is stored in the call parameters after the duration comment is
				// added, so the stored text includes it.
				aAckCallParameters.setAckCallReport(getReport().toText());
			}
			logCall(aTarget, wTraceTimer, aAckCallParameters, wResu);
			return wResu;
		} catch (Exception aException) {
			wTraceTimer.stop();
			logCall(aTarget, wTraceTimer, aAckCallParameters, aException);
			throw aException;
		}
	}

	/**
	 * Writes a success entry: the common fields from logInTB, then the result description with its
	 * semicolons turned into commas so that semicolons only separate fields.
	 */
	private void logCall(String aTarget, CTraceTimer wTraceTimer, CAckCallParameters aAckCallParameters, CStructResu aResu) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		logInTB(wTB, aTarget, wTraceTimer, aAckCallParameters);
		wTB.append(';');
		wTB.append(aResu.toStringDescrFull().replace(';', ','));
		// keep the log entry on a single line
		wTB.replace('\n', '\u00a4');
		getServiceLogActivity().logInfo(this, "exececuteCall", wTB.toString());
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Appends the fields shared by both log entries, separated by semicolons: target, formatted
	 * duration, number of parameter definitions, number of values, then the parameter infos with
	 * '|' between items.
	 */
	private void logInTB(CTraceBuffer aTB, String aTarget, CTraceTimer wTraceTimer, CAckCallParameters aAckCallParameters) {
		aTB.append(aTarget);
		aTB.append(';');
		aTB.append(wTraceTimer.getFormatedDuration());
		aTB.append(';');
		aTB.append(aAckCallParameters.size());
		aTB.append(';');
		aTB.append(aAckCallParameters.getNbValues());
		aTB.append(';');
		aAckCallParameters.dumpInfosInTB(aTB, '|');
	}

	/**
	 * Newlines in the common fields are first turned into the currency sign marker. The exception
	 * description is then appended with EXCEPTION_SEP_LINE between its parts. Finally every marker
	 * becomes EXCEPTION_SEP_LINE, so each line after the first starts with the hash prefix.
	 */
	private void logCall(String aTarget, CTraceTimer wTraceTimer, CAckCallParameters aAckCallParameters, Exception wException) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		logInTB(wTB, aTarget, wTraceTimer, aAckCallParameters);
		wTB.replace('\n', '\u00a4');
		wTB.append(EXCEPTION_SEP_LINE);
		wTB.appendThrowableDescr(wException, EXCEPTION_SEP_LINE);
		String wText = wTB.toString().replace("\u00a4", EXCEPTION_SEP_LINE);
		getServiceLogActivity().logError(this, "exececuteCall", wText);
		pTracer.pushTraceBuffer(wTB);
	}

	public CBroker getBroker() {
		return pBroker;
	}

	public IExtendsClassFinder getExtendsClassFinder() {
		return pExtendsClassFinder;
	}

	@Override
	public IReport getReport() {
		return pReport;
	}

	@Override
	public CResources getResources() {
		// Falls back to English resources when the session supplied none, building a new instance
		// on each such call.
		return hasResources() ? pResources : new CDeamonResources("ENG");
	}

	private boolean hasResources() {
		return pResources != null;
	}

	@Override
	public IServiceClassLoader getServiceClassLoader() {
		return pServiceClassLoader;
	}

	private IServiceLogActivity getServiceLogActivity() {
		return pServiceLogActivity;
	}

	protected boolean hasBroker() {
		return getBroker() != null;
	}

	protected boolean hasExtendsClassFinder() {
		return getExtendsClassFinder() != null;
	}

	private void instanciateReport() {
		setReport(new CReport(getTracer()));
	}

	@Override
	public boolean isReportOpened() {
		return getReport().isOpened();
	}

	private void setBroker(CBroker aBroker) {
		pBroker = aBroker;
	}

	private void setBroker(CDeamonSession aIxvodexSession) {
		setBroker(aIxvodexSession.getBroker());
	}

	private void setDeamonClassLoader(CDeamonSession aIxvodexSession) {
		setDeamonClassLoader(aIxvodexSession.getServiceClassLoader());
	}

	private void setDeamonClassLoader(IServiceClassLoader aServiceClassLoader) {
		pServiceClassLoader = aServiceClassLoader;
	}

	private void setDeamonLogActivity(CDeamonSession aIxvodexSession) {
		setDeamonLogActivity(aIxvodexSession.getServiceLogActivity());
	}

	private void setDeamonLogActivity(IServiceLogActivity aServiceLogActivity) {
		pServiceLogActivity = aServiceLogActivity;
	}

	private void setExtendsClassFinder(CDeamonSession aIxvodexSession) {
		setExtendsClassFinder(aIxvodexSession.hasExtendsClassFinder() ? aIxvodexSession.getExtendsClassFinder() : null);
	}

	private void setExtendsClassFinder(IExtendsClassFinder aExtendsClassFinder) {
		pExtendsClassFinder = aExtendsClassFinder;
	}

	private void setReport(IReport aReport) {
		pReport = aReport;
	}

	private void setResources(CDeamonSession aIxvodexSession) {
		setResources(aIxvodexSession.getResources());
	}

	private void setResources(CResources aResources) {
		pResources = aResources;
	}

	/**
	 * Builds the result text only if at least one of the two sinks, debug trace or open report,
	 * will use it, and builds it once for both.
	 */
	protected void traceExecuteCall(CStructResu aResu) {
		if (isReportOpened() || pTracer.isTraceDebugOn()) {
			String wTrace = buildtraceExecuteCall(aResu);
			if (pTracer.isTraceDebugOn()) {
				pTracer.trace(this, 9, wTrace);
			}
			if (isReportOpened()) {
				getReport().addTrace(this, wTrace);
			}
		}
	}

	/**
	 * Writes two entries to each active sink: first a summary of the target and parameter counts,
	 * then, after clearing the buffer, a full parameter dump. The two flags are read once so both
	 * entries go to the same sinks.
	 */
	private void traceExecuteCall(String aTarget, CAckCallParameters aAckCallParameters) {
		boolean wTraceDebugOn = pTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();
		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("exececuteCall");
			wTB.appendDescr("Target", aTarget);
			wTB.appendDescr("NbParamDefs", aAckCallParameters.size());
			wTB.appendDescr("NbParamValues", aAckCallParameters.getNbValues());
			if (wTraceDebugOn) {
				pTracer.trace(this, 9, wTB);
			}
			if (wReportOpened) {
				getReport().addTrace(this, wTB.toString());
			}
			wTB.delete();
			wTB.appendMethodName("exececuteCall");
			wTB.appendDescr("AckCallParameters", aAckCallParameters.size());
			aAckCallParameters.dumpInfosInTB(wTB);
			if (wTraceDebugOn) {
				pTracer.trace(this, 9, wTB);
			}
			if (wReportOpened) {
				getReport().addTrace(this, wTB.toString());
			}
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceInstanciate() {
		boolean wTraceDebugOn = pTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();
		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			if (wTraceDebugOn) {
				pTracer.trace(this, 9, wTB);
			}
			if (wReportOpened) {
				getReport().addTrace(this, wTB.toString());
			}
			pTracer.pushTraceBuffer(wTB);
		}
	}

}
