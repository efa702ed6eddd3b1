/*
 * Holds one EHistoryMovment and exposes its label under the "Movment" key in both the string
 * description and the trace-buffer description.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

// Objet d'historique associé à un mouvement
public class CHistoryUpdator extends CHistoryObject {
	private static final String LABEL_MVT = "Movment";
	private EHistoryMovment pMovment;
	
	CHistoryUpdator(ITracer aTracer, EHistoryMovment aMovment) {
		super(aTracer);
		pMovment = aMovment;
	}
	
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_MVT, getMovmentLib());
		return aSB;
	}

	public CTraceBuffer  addDescrInTB(CTraceBuffer  aTB) {
		aTB.appendDescr(LABEL_MVT, getMovmentLib());
		return aTB;
	}
	
	EHistoryMovment getMovment() {
		return pMovment;
	}
	
	/**
	 * Both describe methods go through this label, so they reflect whatever movement was given to
	 * the constructor.
	 */
	String getMovmentLib() {
		return getMovment().getLib();
	}
}
