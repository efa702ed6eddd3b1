package com.zenvonor.x3.bridge.sdk.pool;

import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * The result of a sub-program run through a pool: its DOM and its error fields (line, message,
 * number, program, text).
 */
public class X3PoolSpgmResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after crossing the remote boundary by serialization this is null, while the
	 * error fields still arrive.
	 */
	private transient Document pDomResult;
	/**
	 * The numeric error fields read 0 when never set.
	 */
	private int pErrl;
	private String pErrm;
	private int pErrn;
	private String pErrp;
	private String pErrt;

	public Document getDomResult() { return pDomResult; }
	public void setDomResult(Document aDomResult) { pDomResult = aDomResult; }
	public int getErrl() { return pErrl; }
	public void setErrl(int aErrl) { pErrl = aErrl; }
	public String getErrm() { return pErrm; }
	public void setErrm(String aErrm) { pErrm = aErrm; }
	public int getErrn() { return pErrn; }
	public void setErrn(int aErrn) { pErrn = aErrn; }
	public String getErrp() { return pErrp; }
	public void setErrp(String aErrp) { pErrp = aErrp; }
	public String getErrt() { return pErrt; }
	public void setErrt(String aErrt) { pErrt = aErrt; }
}
