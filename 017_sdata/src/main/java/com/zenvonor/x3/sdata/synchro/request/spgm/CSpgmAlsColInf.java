/*
 * Extends the shared subprogram base with one collection-info object at position 3. The getter
 * creates an empty object on first access, and the setter carries the same annotation, so reads
 * and writes for that position both go through this field.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgSData;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

@X3Spgm(traitement = "AJSSYNCA", subProg = "AJS_COLINF", version = 1)
public class CSpgmAlsColInf extends CSpmgSData {
	CSpgmAlsColInfoParam pinfoCol;
	@X3ParamObject(isCollection = false, paramNum = 3, dim = "1")
	public CSpgmAlsColInfoParam getinfoCol() {
		if (pinfoCol == null)
			pinfoCol = new CSpgmAlsColInfoParam();
		return this.pinfoCol;
	}
	@X3ParamObject(isCollection = false, paramNum = 3, dim = "1")
	public void setinfoCol(CSpgmAlsColInfoParam aPinfoCol) {
		this.pinfoCol = aPinfoCol;
	}
}
