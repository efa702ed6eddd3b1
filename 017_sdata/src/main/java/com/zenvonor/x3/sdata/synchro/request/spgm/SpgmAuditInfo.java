/*
 * Holds the parameters for the AJS_AUDINF subprogram of the AJSSYNCA process. The debug and error
 * blocks are parameters 0 and 1, an action string is parameter 2 and a sequence number is
 * parameter 3. Each annotated getter has a setter carrying the same annotation, and both blocks
 * are created lazily, so their getters never return null.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamDbg;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamErr;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

@X3Spgm(traitement ="AJSSYNCA", subProg="AJS_AUDINF", version=2)
public class SpgmAuditInfo {
	
	private String action;
	SpgmParamDbg paramsDbg;
	SpgmParamErr paramsErr;
	/**
	 * Defaults to 0 until set.
	 */
	private long seqNumber;
	
	@X3Param(id = "ACT", paramNum=2, size=2, type="STRU")
	public String getAction() {
		return this.action;
	}

	/**
	 * The dimension here is 1, where SpgmAjaLst declares 10 for the same blocks.
	 */
	@X3ParamObject(isCollection=false, paramNum=0, dim="1")
	public SpgmParamDbg getParamsDbg() {
		if (this.paramsDbg == null) {
			this.paramsDbg = new SpgmParamDbg();
		}
		return this.paramsDbg;
	}

	@X3ParamObject(isCollection=false, paramNum=1, dim="1")
	public SpgmParamErr getParamsErr() {
		
		if (this.paramsErr == null)
			this.paramsErr = new SpgmParamErr();
		return this.paramsErr;
	}

	@X3Param(id = "SEQ", paramNum=3, size=1, type="DCB")
	public long getSeqNumber() {
		return this.seqNumber;
	}

	@X3Param(id = "ACT", paramNum=2, size=2, type="STRU")
	public void setAction(String action) {
		this.action = action;
	}

	public void setParamsDbg(SpgmParamDbg paramsDbg) {
		this.paramsDbg = paramsDbg;
	}

	public void setParamsErr(SpgmParamErr paramsErr) {
		this.paramsErr = paramsErr;
	}

	@X3Param(id = "SEQ", paramNum=3, size=1, type="DCB")
	public void setSeqNumber(long seqNumber) {
		this.seqNumber = seqNumber;
	}

}
