/*
 * An exception with error code -1 that carries a list of CDiagnosis entries. Each diagnosis
 * constructor adds its diagnosis to the list and, unless asked not to, logs it through the
 * activity logger built from the log directory of the context's service config.
 */
package com.zenvonor.x3.shared.sdata.exception;

import com.ixvodex.trace.CException;
import com.ixvodex.util.logging.IActivityLogger;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

import java.util.ArrayList;
import java.util.List;

public class CXSDataException extends CException {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty; each diagnosis constructor adds one entry, and setListDiagnosis can replace
	 * the whole list.
	 */
	List<CDiagnosis>	pListDiagnosis	= new ArrayList<CDiagnosis>();

	public CXSDataException() {
		super(-1);
	}

	/**
	 * Creates the exception with a diagnosis and logs it
	 * 
	 * @param pWhy
	 */
	public CXSDataException(final CDiagnosis pWhy) {
		super(-1);
		pListDiagnosis.add(pWhy);
		// When this exception has no stack trace, the diagnosis is handed the exception itself so
		// it can take a stack trace from it.
		if (this.getStackTrace() == null) {
			pWhy.setStackTrace(this);
		}
		final IActivityLogger logger = CSDataLog.getlogger(getX3Context().getServiceConfig().getLogDir()
				.getAbsolutePath());
		// The message text ends with "stackTrace=[", and the diagnosis stack trace followed by "]"
		// is passed to logError as a separate argument.
		logger.logError(this,
				"Exception error=[" + pWhy.getMessage() + "] stackTrace=[", pWhy.getStackTrace() + "]");
	}

	/**
	 * Creates the exception with a diagnosis, logging it only when asked
	 * 
	 * @param aWhy
	 * @param log
	 */
	public CXSDataException(final CDiagnosis aWhy, final boolean log) {
		// Same steps as the single-argument constructor, except that the logger is looked up and
		// called only when log is true.
		super(-1);
		pListDiagnosis.add(aWhy);
		if (this.getStackTrace() == null) {
			aWhy.setStackTrace(this);
		}
		if (log) {
			final IActivityLogger logger = CSDataLog.getlogger(getX3Context().getServiceConfig().getLogDir()
					.getAbsolutePath());
			logger.logError(this,
					"Exception error=[" + aWhy.getMessage() + "] stackTrace=[", aWhy.getStackTrace() + "]");
		}
	}

	public List<CDiagnosis> getListDiagnosis() {
		return pListDiagnosis;
	}

	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	/**
	 * Swaps in the given list reference, so later getListDiagnosis calls return that list.
	 */
	public void setListDiagnosis(List<CDiagnosis> listDiagnosis) {
		pListDiagnosis = listDiagnosis;
	}

}
