package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * CDocGeneratorResult
 */
public class CDocGeneratorResult extends CGeneratorResult implements IDescriber, ITraceDescriber {
	
	static final String LIB_URL = "Url";

	private String pUrl;

	/**
	 * Constructor CDocGeneratorResult.
	 * @param aUrl String
	 * @param aDuration String
	 * @param aLog String
	 */
	CDocGeneratorResult(String aUrl, String aDuration, String aLog) {
		super(aDuration, aLog);
		setUrl(aUrl);
	}

	/**
	 * Method addDescrInSB.
	 * @param aSB StringBuilder
	 * @return StringBuilder
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The URL is written ahead of the parent's duration and log fields, matching addDescrInTB.
		CStringFacilities.addInStringDescr(aSB, LIB_URL, getUrl());
		super.addDescrInSB(aSB);
		return aSB;
	}

	/**
	 * Method addDescrInTB.
	 * @param aTB CTraceBuffer
	 * @return CTraceBuffer
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_URL, getUrl());
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Method getUrl.
	 * @return String
	 */
	public String getUrl() {
		return pUrl;
	}

	/**
	 * Method getLengthOfDescr.
	 * @return int
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	@SuppressWarnings("javadoc")
	@Override
	public int getLengthOfDescr() {
		// A fixed 1024 / 8 = 128 characters is reserved for the URL on top of the parent's
		// estimate.
		return 1024 / 8 + super.getLengthOfDescr();
	}

	/**
	 * Method setUrl.
	 * @param aUrl String
	 */
	void setUrl(String aUrl) {
		pUrl = aUrl;
	}

}
