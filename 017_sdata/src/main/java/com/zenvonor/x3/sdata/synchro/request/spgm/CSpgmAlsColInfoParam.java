/*
 * Holds one collection's synchronisation record, exchanged with X3 through annotated getter/setter
 * pairs. Positions 0 to 2 carry an error level, id and message, and positions 3 to 7 carry action,
 * alias, resource name, tick and timestamp. isOnError turns a recognised error id into a
 * CDiagnosis kept in wError, and setTick only lets the tick stay the same or grow. The timestamp
 * is kept twice, as a Calendar and as a millisecond string, and each timestamp setter updates
 * both.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ICollectionInfo;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

import java.util.Calendar;
import java.util.TimeZone;

@X3ParamClass(version=2)
public class CSpgmAlsColInfoParam implements ICollectionInfo{

	private String pListErrId;
	private int pListErrLev;
	private String pListErrMess;
	private String alias;
	/**
	 * Starts at -1 so that the first setTick call accepts any tick of -1 or more.
	 */
	private long tick = -1;
	private String timeStampStr;
	private String resName;
	private String action;
	private Calendar timeStamp;
	private String url;
	private int conflictPrio = -1;
	private CDiagnosis wError;

	/**
	 * Matches either another record with the same non-null alias or a String equal to this
	 * record's alias or URL.
	 */
	@Override
	public boolean equals(Object aObject) {
		if (aObject instanceof CSpgmAlsColInfoParam) {
			// An instance whose alias is null matches no other instance.
			String wAlias = ((CSpgmAlsColInfoParam) aObject).getAlias();
			return wAlias != null && wAlias.equals(this.getAlias());
		} else if (aObject instanceof String) {
			// The URL is stored lower-cased by setUrl, so a String that differs from it only in
			// case does not match it here.
			return ((String) aObject).equals(this.getAlias()) || ((String) aObject).equals(this.getUrl());
		}
		return false;
	}
	
	@X3Param(id = "ACT", paramNum = 3, size = 2, type = "STRU")
	public String getAction() {
		return action;
	}

	@Override
	@X3Param(id = "ALIAS", paramNum = 4, size = 3, type = "STRU")
	public String getAlias() {
		return alias;
	}

	@Override
	public int getConflictPriority() {
		return conflictPrio;
	}

	public CDiagnosis getError() {
		return wError;
	}

	@X3Param(id = "ERRID", paramNum = 1, size = 10, type = "STRU")
	public String getpListErrId() {
		return pListErrId;
	}

	@X3Param(id = "ERRLEV", paramNum = 0, size = 10, type = "INT")
	public int getpListErrLev() {
		return pListErrLev;
	}

	@X3Param(id = "ERRMES", paramNum = 2, size = 30, type = "STRU")
	public String getpListErrMess() {
		return pListErrMess;
	}

	/**
	 * Returns the same stored value as getUrl, which setUrl has already lower-cased.
	 */
	public String getRawUrl() {
		return this.url;
	}

	@Override
	@X3Param(id = "RESNAME", paramNum = 5, size = 20, type = "STRU")
	public String getResName() {
		return this.resName;
	}

	@Override
	@X3Param(id = "TICK", paramNum = 6, size = 20, type = "DCB")
	public long getTick() {
		return tick;
	}

	@Override
	public Calendar getTimeStamp(TimeZone aTimeZone) {
		if (timeStamp == null)
			timeStamp = Calendar.getInstance();
		timeStamp.setTimeZone(aTimeZone);
		return timeStamp;
	}

	@X3Param(id = "TIMSTP", paramNum = 7, size = 20, type = "STRU")
	public String getTimeStampStr() {
		return timeStampStr;
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	/**
	 * An empty or null error id means no error. Otherwise a fresh diagnosis replaces wError, but
	 * only an id containing "115_154" fills it in and returns true; any other id returns false.
	 */
	public boolean isOnError() throws CXSDataException {

		if (this.pListErrId == null || this.pListErrId.length() == 0) {
			return false;
		}
		wError = new CDiagnosis();
		if (this.pListErrId.contains("115_154")) {
			wError.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wError.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wError.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wError.setMessage("can't find Collection synchronisation information");
			return true;
		}
		return false;

	}

	@Override
	@X3Param(id = "ACT", paramNum = 3, size = 2, type = "STRU")
	public void setAction(String action) {
		this.action = action;
	}

	@X3Param(id = "ALIAS", paramNum = 4, size = 3, type = "STRU")
	public void setAlias(String aAlias) {
		alias = aAlias;
	}

	public void setConflictPriority(int aConflictPriority) {
		conflictPrio = aConflictPriority;
	}

	@X3Param(id = "ERRID", paramNum = 1, size = 10, type = "STRU")
	public void setpListErrId(String pListErrId) {
		this.pListErrId = pListErrId;
	}

	@X3Param(id = "ERRLEV", paramNum = 0, size = 10, type = "INT")
	public void setpListErrLev(int pListErrLev) {
		this.pListErrLev = pListErrLev;
	}

	@X3Param(id = "ERRMES", paramNum = 2, size = 30, type = "STRU")
	public void setpListErrMess(String pListErrMess) {
		this.pListErrMess = pListErrMess;
	}

	@X3Param(id = "RESNAME", paramNum = 5, size = 20, type = "STRU")
	public void setResName(String resName) {
		this.resName = resName;
	}

	@Override
	@X3Param(id = "TICK", paramNum = 6, size = 20, type = "DCB")
	public void setTick(long tick) throws CXSDataException {

		// The tick may only stay the same or increase: with a current tick of 5, a call with 7
		// stores 7, while a call with 3 throws CXSDataException and leaves 5 in place.
		if (this.tick <= tick) {
			this.tick = tick;
		} else {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setStatusCode(500);
			wDiag.setMessage("update tick incorrect tick received " + tick + " tick current " + this.tick);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			throw new CXSDataException();
		}
	}

	/**
	 * Derives the string form from the calendar's epoch milliseconds; for example, a calendar at
	 * 1000 ms gives "1000".
	 */
	public void setTimeStamp(Calendar aCal) {
		timeStamp = aCal;
		Long aLong = timeStamp.getTimeInMillis();
		timeStampStr = Long.toString(aLong);
	}

	/**
	 * Parses the string as epoch milliseconds, with 0 passed as the fallback. When the result is 0
	 * the calendar keeps the current time, while the raw string is still stored unchanged.
	 */
	@X3Param(id = "TIMSTP", paramNum = 7, size = 20, type = "STRU")
	public void setTimeStamp(String aCal) {
		timeStampStr = aCal;
		timeStamp = Calendar.getInstance();

		Long along = CXStringUtils.strToLong(aCal, 0L);
		if (along != 0)
			timeStamp.setTimeInMillis(along);
	}

	/**
	 * The argument must not be null, since toLowerCase is called on it.
	 */
	public void setUrl(String aurl) {
		url = aurl.toLowerCase();
	}

}
