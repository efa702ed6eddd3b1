/*
 * Holds the parameters of one X3 subprogram call, bound by annotations to three positions: a debug
 * block at 0, an error block at 1 and a decimal sequence number at 2. The getters for the two
 * blocks create an empty block on first access, so callers never get null from them. The sequence
 * number stays 0 until it is set.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamDbg;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamErr;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

@X3Spgm(traitement = "ASDUTIA", subProg = "AJA_GET_LASTSEQ", version = 2)
public class CSpgmAjaGetSeq  {
	private long seqNumber;
	SpgmParamDbg paramsDbg;
	SpgmParamErr paramsErr;
	
	@X3ParamObject(isCollection = false, paramNum = 0, dim = "1")
	public SpgmParamDbg getParamsDbg() {
		if (paramsDbg == null)
			paramsDbg = new SpgmParamDbg();
		return paramsDbg;
	}

	@X3ParamObject(isCollection = false, paramNum = 1, dim = "1")
	public SpgmParamErr getParamsErr() {
		if (paramsErr == null)
			paramsErr = new SpgmParamErr();
		return paramsErr;
	}
	
	@X3Param(id = "SEQ", paramNum = 2, size = 1, type = "DCB")
	public long getSeqNumber() {
		return seqNumber;
	}
	public void setParamsDbg(SpgmParamDbg paramsDbg) {
		this.paramsDbg = paramsDbg;
	}
	
	public void setParamsErr(SpgmParamErr paramsErr) {
		this.paramsErr = paramsErr;
	}

	
	/**
	 * Carries the same annotation as the getter, so position 2 maps to this field in both
	 * directions.
	 */
	@X3Param(id = "SEQ", paramNum = 2, size = 1, type = "DCB")
	public void setSeqNumber(long seqNumber) {
		this.seqNumber = seqNumber;
	}
}
