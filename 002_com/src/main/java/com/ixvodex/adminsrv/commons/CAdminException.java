/*
 * Exception whose text is produced from a resource code and its parameters only when getMessage is
 * called, using the resources captured at construction. Further exceptions can be chained with
 * addComplement, and their messages follow on new lines.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.resources.CAdminResources;

public class CAdminException extends Exception {
	private static final long serialVersionUID = 4049073860798657336L;

	private CAdminResources pAdminResources = null;
	private String pCodeResource = null;
	private Object[] pParams = null;
	private String pP1 = null;
	private String pP2 = null;
	private String pP3 = null;

	/**
	 * The super message is empty, so with null resources getMessage returns an empty string.
	 */
	public CAdminException(CAdminResources aResources, String aCode) {
		super("");
		pAdminResources = aResources;
		pCodeResource = aCode;
	}
	
	public CAdminException(CAdminResources aResources, String aCode,Object... aParams) {
		this(aResources,aCode);
		pParams = aParams;
	}

	public CAdminException(CAdminResources aResources, String aCode, String aP1) {
		this(aResources,aCode);
		pP1 = aP1;
	}

	public CAdminException(CAdminResources aResources, String aCode, String aP1, String aP2) {
		this(aResources,aCode,aP1);
		pP2 = aP2;
	}

	public CAdminException(CAdminResources aResources, String aCode, String aP1, String aP2, String aP3) {
		this(aResources,aCode,aP1,aP2);
		pP3 = aP3;
	}

    private String getCode() {
   	return pCodeResource;
    }

	private boolean hasComplement() {
		return pComplement != null;
	}

    private CAdminException pComplement = null ;
    
    /**
     * Appends at the end of the chain by recursion, so complements keep the order in which they
     * were added.
     */
    public void addComplement(CAdminException aException){
		if(pComplement== null){
			pComplement = aException;
		}else {
			pComplement.addComplement(aException);	
		}
    }

	@Override
	public String getMessage() {
		if (hasResources()) {
			return getMessage(pAdminResources);
		} else {
			return super.getMessage();
		}
	}

	/**
	 * Varargs parameters take precedence; otherwise the first null among pP1 to pP3 decides the
	 * overload. For example, P1="a" with P2=null calls getMsgErr(code, "a"). If any lookup throws,
	 * including one inside a complement, a diagnostic with the exception's simple class name, the
	 * code and the non-null P values is appended after whatever text was already built.
	 */
	public String getMessage(CAdminResources aAdminResources) {
		StringBuilder wSB = new StringBuilder();
		try {
			 if(hasParams()){
				wSB.append(aAdminResources.getMessageErr(getCode(),pParams));
		    }else
		        if (pP1 == null) {
					wSB.append(aAdminResources.getMsgErr(getCode()));
				}else if (pP2 == null) {
					wSB.append(aAdminResources.getMsgErr(getCode(), pP1));
				}else if (pP3 == null) {
					wSB.append(aAdminResources.getMsgErr(getCode(), pP1, pP2));
				} else {
					wSB.append(aAdminResources.getMsgErr(getCode(), pP1, pP2, pP3));
				}
			if (hasComplement()) {
				wSB.append('\n').append(pComplement.getMessage(aAdminResources));
			}
		} catch (Exception e) {
			wSB.append("Can't build message.");
			wSB.append(" - why:");
			wSB.append(e.getClass().getSimpleName());
			wSB.append(" - Code=");
			wSB.append(getCode());
			wSB.append((pP1 == null) ? "" : " - P1=" + pP1);
			wSB.append((pP2 == null) ? "" : " - P2=" + pP2);
			wSB.append((pP3 == null) ? "" : " - P3=" + pP3);
		}
		return wSB.toString();
	}
	
	private boolean hasResources() {
		return pAdminResources != null;
	}

	private boolean hasParams() {
	    return pParams != null;
    }

}
