package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;

import java.util.ArrayList;

/**
 * The parameters of a call of Java by an engine, and its report: the engine may ask for a report
 * of the call, which goes back with the reply.
 */
public class CAckCallParameters extends ArrayList<CAckCallParameter> {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setAckCallReport is called; it then goes into the reply as it is.
	 */
	private String pAckCallReport = null;
	private final boolean pWantAckCallReport;

	/**
	 * The flag comes from the call segment and is fixed for the whole call.
	 */
	public CAckCallParameters(boolean aWantAckCallReport) {
		pWantAckCallReport = aWantAckCallReport;
	}

	public CTraceBuffer dumpInfosInTB(CTraceBuffer aTB) {
		return dumpInfosInTB(aTB, '\n');
	}

	/** Appends "num:typ:dim=value,value" per parameter, separated by the char. */
	public CTraceBuffer dumpInfosInTB(CTraceBuffer aTB, char aSeparator) {
		for (int i = 0; i < size(); i++) {
			CAckCallParameter wParam = get(i);
			if (i > 0) {
				aTB.append(aSeparator);
			}
			// For example, parameter 2 of type 3, dimension 1, value 5 gives "2:3:1=5".
			aTB.append(wParam.getParamNum() + ":" + wParam.getTyp() + ":" + wParam.getDim() + "=");
			for (int j = 0; j < wParam.getNbValues(); j++) {
				if (j > 0) {
					aTB.append(',');
				}
				// String.valueOf writes "null" for a missing value instead of failing.
				aTB.append(String.valueOf(wParam.getValue(j).getValue()));
			}
		}
		return aTB;
	}

	public String getAckCallReport() {
		return pAckCallReport;
	}

	/** @return the number of values of all the parameters */
	public int getNbValues() {
		// Sums over all parameters: two parameters with 1 and 3 values give 4.
		int wNb = 0;
		for (CAckCallParameter wParam : this) {
			wNb += wParam.getNbValues();
		}
		return wNb;
	}

	/** @return the Java value of each parameter (see CAckCallParameter.getJavaValue) */
	public Object[] getParamsValues() {
		Object[] wValues = new Object[size()];
		for (int i = 0; i < size(); i++) {
			wValues[i] = get(i).getJavaValue();
		}
		return wValues;
	}

	public void setAckCallReport(String aReport) {
		pAckCallReport = aReport;
	}

	public boolean wantAckCallReport() {
		return pWantAckCallReport;
	}
}
