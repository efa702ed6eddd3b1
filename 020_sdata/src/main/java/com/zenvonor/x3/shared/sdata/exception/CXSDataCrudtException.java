package com.zenvonor.x3.shared.sdata.exception;

import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

/**
 * SData exception raised by a create / read / update / delete request run on X3: it keeps the
 * action letter of the request (C, R, U, D) so that a synchronisation can tell which HTTP method
 * failed.
 */
public class CXSDataCrudtException extends CXSDataException {

	private static final long serialVersionUID = 1L;

	private final String pAction;

	/**
	 * aAction is kept as given, with no check that it is one of C, R, U or D.
	 */
	public CXSDataCrudtException(final String aAction, final CDiagnosis aWhy) {
		super(aWhy);
		pAction = aAction;
	}

	public String getAction() {
		return pAction;
	}
}
