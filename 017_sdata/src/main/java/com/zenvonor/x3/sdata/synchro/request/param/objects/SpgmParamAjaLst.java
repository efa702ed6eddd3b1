/*
 * Parameter record read and written through X3Param annotations: resource name, ERP key, timestamp
 * and event, in paramNum order 0 to 3. Two records are equal when their resource names and keys
 * match without regard to case. The timestamp is held both as a Calendar and as a string of
 * milliseconds.
 */
package com.zenvonor.x3.sdata.synchro.request.param.objects;

import com.zenvonor.x3.shared.sdata.interfaces.spgm.ISpgmParamAjaLst;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

import java.util.Calendar;
import java.util.TimeZone;

@X3ParamClass(version = 2)
public class SpgmParamAjaLst implements ISpgmParamAjaLst {

	private String evt;

	private String keyerp;
	private String resnam;
	private Calendar timeStampCal;
	private String timeStampStr;

	@Override
	public boolean equals(Object aObject) {
		
		// The argument's resnam and keyerp must not be null, since equalsIgnoreCase is called on
		// them; e.g. "Item"/"a1" equals "ITEM"/"A1".
		if(aObject instanceof SpgmParamAjaLst) {
			SpgmParamAjaLst wParam = (SpgmParamAjaLst)aObject;
			return wParam.getResnam().equalsIgnoreCase(getResnam())
				&& wParam.getKeyerp().equalsIgnoreCase(getKeyerp());
		}
		
		return false;
	}

	
	@Override
	@X3Param(id="EVT", type="STRU", size = 1, paramNum = 3)
	public String getEvt() {
		return evt;
	}

	@Override
	@X3Param(id="KEYERP", type="STRU", size = 150, paramNum = 1)
	public String getKeyerp() {
		return keyerp;
	}

	@Override
	@X3Param(id="RESNAM", type="STRU", size = 20, paramNum = 0)
	public String getResnam() {
		return resnam;
	}

	@Override
	public Calendar getTimeStamp(TimeZone aTimeZone) {
		// With no stored calendar, a new one holding the current time is created and kept. The
		// time zone is then set on that stored instance, so callers get this field and not a copy.
		if(timeStampCal == null) {
			timeStampCal = Calendar.getInstance();
		}
		timeStampCal.setTimeZone(aTimeZone);
		return timeStampCal;
	}


	@X3Param(id="TIMSTP", type="STRU", size = 20, paramNum = 2)
	public String getTimstp() {
		return timeStampStr;
	}

	/**
	 * Tells whether both fields that equals compares are set.
	 */
	public boolean isAllFilledField() {
		return (resnam != null && keyerp != null);
	}


	
	@X3Param(id="EVT", type="STRU", size = 1, paramNum = 3)
	public void setEvt(String evt) {
		this.evt = evt;
	}

	@X3Param(id="KEYERP", type="STRU", size = 150, paramNum = 1)
	public void setKeyerp(String keyerp) {
		this.keyerp = keyerp;
	}

	@X3Param(id="RESNAM", type="STRU", size = 20, paramNum = 0)
	public void setResnam(String resnam) {
		this.resnam = resnam;
	}
	
	public void setTimeStamp(Calendar aCal) {

		this.timeStampCal = aCal;
		// Derives the string form from epoch milliseconds, e.g. a calendar 1500 ms after the epoch
		// gives "1500"; a null calendar throws NullPointerException here.
		Long aLong = timeStampCal.getTimeInMillis();
		this.timeStampStr = Long.toString(aLong);
	}

	@X3Param(id="TIMSTP", type="STRU", size = 20, paramNum = 2)
	public void setTimstp(String timstp) {
		// Only the string changes; a calendar stored earlier keeps its old time.
		this.timeStampStr = timstp;
	}


	@Override
	public String toString() {

		String str = "RESNAM = " + getResnam() + ", ";
		str += "KEYERP = " + getKeyerp() + ", ";
		str += "TIMSTP = " + getTimstp() + ", ";
		str += "EVT = " + getEvt();
		return str;

	}

}
