/*
 * Holds one exception message text paired with an EExceptionMessageTyp, and renders both as
 * labelled Mess and Typ entries, either into a StringBuilder or into a CTraceBuffer. Type queries
 * delegate to the enum. toString gives the bare text, while toStringDescr and getMessageFull give
 * the labelled form, built in a buffer presized by getLengthOfDescr.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;

class CExceptionMessage implements IDescriber, ITraceDescriber {
	private static final String LABEL_MESS = "Mess";   //$NON-NLS-1$
	private static final String LABEL_TYP  = "Typ"; //$NON-NLS-1$
	
	private String pMessage;
	private EExceptionMessageTyp pTyp ;
		
	CExceptionMessage (EExceptionMessageTyp aTyp,String aMessage) {		
		pTyp = aTyp;
		pMessage = aMessage;
	}	
		
	public StringBuilder addDescrInSB (StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB,LABEL_MESS,getMessage()); 
		CStringFacilities.addInStringDescr(aSB,LABEL_TYP,pTyp.toString()); 
		return aSB;
		}
	
	public CTraceBuffer addDescrInTB (CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_MESS,new String[]{getMessage()});
		aTB.appendDescr(LABEL_TYP,new String[]{pTyp.toString()});
		return aTB;
		}
	
	public int getLengthOfDescr() {
		return 256;
		}
	 	
	String getMessage() {
	  	return pMessage;
	}
	
	EExceptionMessageTyp getType() {
	  	return pTyp;
	}
	
	String getMessageFull() {
		return toStringDescr();
	}
	
	boolean isTechnical() {
		return pTyp.isTechnical();
	}
	
	boolean isUser() {
		return pTyp.isUser();
	}
	
	boolean isTyp(EExceptionMessageTyp aTyp) {
		return pTyp.isTyp(aTyp);
	}
	
	/**
	 * Delegates to the enum: no types, or ALL as the first argument, matches anything; otherwise
	 * it is true only when this message's type is among those given.
	 */
	boolean filter(EExceptionMessageTyp... aTypes) {
		return pTyp.filter(aTypes);
	}
	
    public String toString() {
        return pMessage;
        }
										
	public String toStringDescr () {
	  return addDescrInSB(new StringBuilder (getLengthOfDescr())).toString();
	  } 
	
}
