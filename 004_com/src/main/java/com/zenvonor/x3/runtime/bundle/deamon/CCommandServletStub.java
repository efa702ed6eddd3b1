/*
 * Handles the stub commands of ICommandServletStub: generating a service stub from a WSDL,
 * generating its documentation, or deleting it. Each public do-method starts a timed log step and
 * builds one of the inner command threads with its arguments. It runs the thread through execCmde,
 * then logs the result and the thread's report. The inner threads share one run() that wraps the
 * abstract execCommand, and each execCommand delegates to one static CServiceStubsImpl call. Only
 * generation also passes a stamp built from the current local time.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.zenvonor.x3.runtime.bundle.webservices.CServiceStubsImpl;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;
import com.zenvonor.x3.shared.bundles.ICommandServletStub;

import java.util.Calendar;
import java.util.Date;

public class CCommandServletStub extends CCommandConsoleBase2 implements ICommandServletStub {

	/**
	 * Step labels passed to logBeginStep, one for each public command.
	 */
	protected static final String LIB_METHOD_DCGD = "doCmdeGenDoc";
	protected static final String LIB_METHOD_DCGS = "doCmdeGenStub";
	protected static final String LIB_METHOD_DCDS = "doCmdeDelStub";

	/**
	 * Format strings for logWrite; the %s receives the stub id or the stamp.
	 */
	protected static final String FORMAT_STUBID = " - StubId=[%s]";
	protected static final String FORMAT_STUBSTAMP = " - StubStamp=[%s]";

	/**
	 * Base for the three commands: it holds no state of its own and leaves the work to
	 * execCommand, which run() drives.
	 */
	abstract class CThreadCommandServletStub extends CCommandThreadDeamon {

		protected static final String LIB_METHOD_RUN = "run";

		CThreadCommandServletStub(CResources aResources) {
			super(aResources);
		}

		@Override
		public void run() {
			CCommandServletStub.this.logBeginStep(LIB_METHOD_RUN);
			try {
				setResult(execCommand());
			} catch (Exception e) {
				CCommandServletStub.this.logWrite(e);
			}
			CCommandServletStub.this.logEndStep();
		}

		/** Execute command on the single thread */
		abstract Object execCommand() throws Exception;

	}

	/**
	 * Carries the id, stamp and WSDL needed by CServiceStubsImpl.generate; all three are fixed at
	 * construction.
	 */
	class CThreadCommandServletStubGen extends CThreadCommandServletStub {

		private final String pTimeStamp;

		private final String pStubId;

		private final String pWsdl;

		CThreadCommandServletStubGen(CResources aResources, String aStubId, String aStubStamp, String aWsdl) {
			super(aResources);
			pStubId = aStubId;
			pTimeStamp = aStubStamp;
			pWsdl = aWsdl;
		}

		/** Execute command on the single thread */
		@Override
		Object execCommand() throws Exception {
			// Generation returns nothing, so the result stored by run() and later logged is null.
			CServiceStubsImpl.generate(pStubId, pTimeStamp, pWsdl);
			return null;
		}

	}

	class CThreadCommandServletStubGenDoc extends CThreadCommandServletStub {

		private final String pStubId;

		CThreadCommandServletStubGenDoc(CResources aResources, String aStubId) {
			super(aResources);
			pStubId = aStubId;
		}

		/** Execute command on the single thread */
		@Override
		Object execCommand() throws Exception {

			CServiceStubsImpl.generateDoc(pStubId);

			return null;
		}

	}

	class CThreadCommandServletStubDelete extends CThreadCommandServletStub {

		private final String pStubId;

		CThreadCommandServletStubDelete(CResources aResources, String aStubId) {
			super(aResources);
			pStubId = aStubId;
		}

		/** Execute command on the single thread */
		@Override
		Object execCommand() throws Exception {

			CServiceStubsImpl.deleteStub(pStubId);

			return null;
		}

	}


	/**
	 * CCommandServletStub
	 *
	 * @param aResources
	 */
	CCommandServletStub(CResources aResources) {
		super(aResources);
	}

	@Override
	public void doGenerateStub(String aStubId, String aWsdl) {

		// The timer started here goes to logEndStep, so the elapsed time is logged even when the
		// try block fails.
		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCGS);

		try {

			String wStubId = aStubId;
			logWrite(FORMAT_STUBID, wStubId);

			// The stamp is computed once, then both logged and handed to the thread, so the logged
			// value is the one used for generation.
			String wStubStamp = getStamp();
			logWrite(FORMAT_STUBSTAMP, wStubStamp);

			String wWsdl = aWsdl;

			CThreadCommandServletStubGen wTC = new CThreadCommandServletStubGen(getResources(), wStubId, wStubStamp, wWsdl);

			// Exceptions from building or running the thread are logged by the catch below; an
			// exception inside execCommand is already handled by run().
			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());
		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	@Override
	public void doGenerateStubDoc(String aStubId) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCGD);

		try {

			String wStubId = aStubId;
			logWrite(FORMAT_STUBID, wStubId);

			CThreadCommandServletStubGenDoc wTC = new CThreadCommandServletStubGenDoc(getResources(), wStubId);

			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());
		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);
	}

	@Override
	public void doDeleteStub(String aStubId) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCDS);

		try {

			String wStubId = aStubId;
			logWrite(FORMAT_STUBID, wStubId);

			CThreadCommandServletStubDelete wTC = new CThreadCommandServletStubDelete(getResources(), wStubId);

			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	/**
	 * Builds a digits-only stamp from the current local time in year, month, day, hour, minute,
	 * second order. Each field goes through padNumString, with width 4 for the year and 2 for the
	 * rest. Calendar.MONTH counts from 0, hence the +1: a month value of 2 becomes 3 before
	 * padding.
	 */
	protected String getStamp() {

		// Set up the calendar
		Calendar wRightNow = Calendar.getInstance();
		wRightNow.setTime(new Date());

		StringBuilder wSB = new StringBuilder();
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.YEAR), 4));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MONTH) + 1, 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.DAY_OF_MONTH), 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.HOUR_OF_DAY), 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MINUTE), 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.SECOND), 2));
		return wSB.toString();
	}

	@Override
	public String getHelp() {

		// This console supplies no help text.
		return null;

	}

}
