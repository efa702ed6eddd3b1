/*
 * Abstract base for the endpoint subprogram classes: CSpgmAlsEdpLst and CSpmgAlsEdp both extend
 * it. It adds an error level, id and message at positions 3, 4 and 5 on top of the shared base,
 * and each annotated setter mirrors its getter so both directions use the same position.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgSData;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

@X3ParamClass(version=2)
public abstract class CSpgmAlsEdpAbs extends CSpmgSData {
	private int errLevel;
	private String errId;
	private String errMessage;

	@X3Param(id = "ERRID", paramNum = 4, size = 20, type = "STRU")
	public String getErrId() {
		return errId;
	}
	
	@X3Param(id = "ERRLEV", paramNum = 3, size = 1, type = "INT")
	public int getErrLevel() {
		return errLevel;
	}

	@X3Param(id = "ERRMESS", paramNum = 5, size = 100, type = "STRU")
	public String getErrMessage() {
		return errMessage;
	}
	
	@X3Param(id = "ERRID", paramNum = 4, size = 20,type = "STRU")
	public void setErrId(String errId) {
		this.errId = errId;
	}

	@X3Param(id = "ERRLEV", paramNum = 3, size = 1,type = "INT")
	public void setErrLevel(int errLevel) {
		this.errLevel = errLevel;
	}

	@X3Param(id = "ERRMESS", paramNum = 5, size = 100,type = "STRU")
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

}
