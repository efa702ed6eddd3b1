package com.zenvonor.x3.sdata.synchro.request.param.objects;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

/**
 * Parameter order follows paramNum: ERRLEV 0, ERRID 1, ERRMESS 2.
 */
@X3ParamClass(version = 2)
public class SpgmParamErr {
	
	private String errId;
	private String errMessage;
	private int errLevel;
	
	/**
	 * @return the errId
	 */
	@X3Param(id="ERRID", paramNum = 1, size = 20, type="STRU")
	public String getErrId() {
		return errId;
	}
	/**
	 * @return the errMessage
	 */
	@X3Param(id="ERRMESS", paramNum = 2, size = 100, type="STRU")
	public String getErrMessage() {
		return errMessage;
	}
	/**
	 * @return the errLevel
	 */
	@X3Param(id="ERRLEV", paramNum = 0, size = 1, type="INT")
	public int getErrLevel() {
		return errLevel;
	}
	
	/**
	 * An error exists only when ERRID is non-null and non-empty; level and message are not
	 * checked.
	 */
	public boolean hasError() {

		return (getErrId() != null && !getErrId().equals(""));
	}
	/**
	 * @param errId the errId to set
	 */
	@X3Param(id="ERRID", paramNum = 1, size = 20, type="STRU")
	public void setErrId(String errId) {
		this.errId = errId;
	}
	/**
	 * @param errMessage the errMessage to set
	 */
	@X3Param(id="ERRMESS", paramNum = 2, size = 100, type="STRU")
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
	/**
	 * @param errLevel the errLevel to set
	 */
	@X3Param(id="ERRLEV", paramNum = 0, size = 1, type="INT")
	public void setErrLevel(int errLevel) {
		this.errLevel = errLevel;
	}
	
	
	

}
