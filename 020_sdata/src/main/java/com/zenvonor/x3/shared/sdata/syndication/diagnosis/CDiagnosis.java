/*
 * Holds a single diagnosis: its severity, codes, message, payload path, stack trace and status
 * code, set through plain setters. toXml turns it into a namespaced diagnosis element with six
 * children in a fixed order: severity, SData code, application code, message, stack trace and
 * payload path. Setting an error severity also fills in a default status code when none has been
 * set yet.
 */
package com.zenvonor.x3.shared.sdata.syndication.diagnosis;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDiagnosis extends CDiagnosesAbstract {
	 CDefs.EHttpStatus aLinkStatus;
	 String pApplicationCode;
	 CDiagnosisDefs.ESDataErrorCode pCode;
	 String pMessage;
	 String pPayloadPath;
     String pSeverity;
     String pStackTraceStr;
	 Throwable pStackTrace;
     /**
      * -1 means no status code has been set, and setSeverity tests for this value before filling
      * in a default.
      */
     int pStatusCode = -1;
	 
	public CDiagnosis() {
		super();
		
	}

	public CDiagnosis(CDiagnosisDefs.ESDataErrorCode aCode) {
		super();
		pCode = aCode;
	}

	@Override
	public String dumpInString() {
		String aElement = "";
		aElement = super.dumpInString();
		return aElement;
	}

	public String getApplicationCode() {
		return this.pApplicationCode;
	}




	public CDiagnosisDefs.ESDataErrorCode getCode() {
		return this.pCode;
	}
	
	public String getMessage() {
		return this.pMessage;
	}
	
	public String getPayloadPath() {
		return this.pPayloadPath;
	}
	
     public String getSeverity() {
    	 return this.pSeverity;
     }
	 
     /**
      * Returns an empty string rather than null when no trace exists, so the stack trace element
      * is written empty.
      */
     public String getStackTrace() {
    	 if (this.pStackTraceStr != null)
    		 return this.pStackTraceStr;
    	 return "";
     }

     public int getStatusCode() {
    	 return this.pStatusCode;
     }

	public void setApplicationCode(String pApplicationCode) {
		this.pApplicationCode = pApplicationCode;
	}

	
	public void setCode(CDiagnosisDefs.ESDataErrorCode pCode) {
		this.pCode = pCode;
	}
	
	public void setMessage(String pMessage) {
		this.pMessage = pMessage;
	}
	
	public void setPayloadPath(String pPayloadPath) {
		this.pPayloadPath = pPayloadPath;
	}
	
     /**
      * Only an unset status is filled in, so calling setStatusCode(404) before setSeverity with
      * the error value keeps 404. Any other severity leaves the status untouched, and a null
      * severity throws NullPointerException from equals.
      */
     public void setSeverity(String pSeverity) {
    	 this.pSeverity = pSeverity;
    	 // an error defaults to HTTP 500 unless a status code was already set
    	 if (pSeverity.equals(CDiagnosisDefs.ESeverity.ERROR.toString()))
      		if (this.getStatusCode() == -1)
       			this.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
     }

     /**
      * Renders the throwable's full trace as text through printStackTrace on a StringWriter. A
      * null argument clears the stored throwable but keeps any earlier trace text.
      * setStackTraceStr writes the same text field, so whichever setter runs last wins.
      */
     public void setStackTrace(Throwable pStackTrace) {
    	 this.pStackTrace = pStackTrace;
    	 if (pStackTrace != null) {
    			StringWriter writer = new StringWriter();
    	        PrintWriter wString = new PrintWriter(writer);
    	        pStackTrace.printStackTrace(wString);
    	        this.pStackTraceStr = writer.toString();
    	 }
     }

     public void setStackTraceStr(String pStackTrace) {
    	 this.pStackTraceStr = pStackTrace;
    	 
     }

     public void setStatusCode(int pStatusCode) {
    	 this.pStatusCode = pStatusCode;
     }
 
     
     
     @Override
 	public Element toXml(CXDomUtils doc) {
    	 Document wDom = doc.getDom();
 		// Unlike the diagnoses container, each diagnosis element is created with its namespace.
 		final Element wElt = doc.getDom().createElementNS(CSDataDefs.ESDataDef.DIAGNOSIS.getNameSpace(),CSDataDefs.ESDataDef.DIAGNOSIS.getNodeName());
 		Element wElement = wDom.createElementNS(CSDataDefs.ESDataDef.SEVERITY.getNameSpace(),CSDataDefs.ESDataDef.SEVERITY.getNodeName());
 		wElement = wDom.createElementNS(CSDataDefs.ESDataDef.SEVERITY.getNameSpace(),CSDataDefs.ESDataDef.SEVERITY.getNodeName());
 		wElement.setTextContent(this.getSeverity());
 		wElt.appendChild(wElement);
 		
 		wElement = wDom.createElementNS(CSDataDefs.ESDataDef.SDATACODE.getNameSpace(),CSDataDefs.ESDataDef.SDATACODE.getNodeName());
		// The code element is appended even without a code, so it is written empty.
		if (this.getCode() != null) {
	 		wElement.setTextContent(this.getCode().toString());
 		}
 		wElt.appendChild(wElement);
 		wElement = wDom.createElementNS(CSDataDefs.ESDataDef.APPLICATIONCODE.getNameSpace(),CSDataDefs.ESDataDef.APPLICATIONCODE.getNodeName());
 		// Under DOM rules a null text content leaves the element empty, so unset fields still
 		// produce their child elements.
 		wElement.setTextContent(this.getApplicationCode());
 		wElt.appendChild(wElement);
		
 		wElement = wDom.createElementNS(CSDataDefs.ESDataDef.MESSAGE.getNameSpace(),CSDataDefs.ESDataDef.MESSAGE.getNodeName());
 		wElement.setTextContent(this.getMessage());
 		wElt.appendChild(wElement);
		
 		
 		wElement = wDom.createElementNS(CSDataDefs.ESDataDef.STACKTRACE.getNameSpace(),CSDataDefs.ESDataDef.STACKTRACE.getNodeName());
 		wElement.setTextContent(this.getStackTrace());
 		wElt.appendChild(wElement);
		
 		wElement = wDom.createElementNS(CSDataDefs.ESDataDef.PAYLOADPATH.getNameSpace(),CSDataDefs.ESDataDef.PAYLOADPATH.getNodeName());
 		wElement.setTextContent(this.getPayloadPath());
 		wElt.appendChild(wElement);
		
 		
 		return wElt;

 	}


}
