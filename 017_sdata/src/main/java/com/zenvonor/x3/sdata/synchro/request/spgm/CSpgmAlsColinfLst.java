/*
 * Wraps a multi-record subprogram call: a list of collection records at position 3 (dimension 10)
 * and an update flag at position 4. setCollectionsInfo appends records, and getListCollection
 * hands them back through the shared interface.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.shared.sdata.interfaces.spgm.ICollectionInfo;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgSData;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

@X3Spgm( traitement="AJSSYNCA", subProg="AJS_COLINFMLT", version=2)
public class CSpgmAlsColinfLst extends CSpmgSData {
	List<CSpgmAlsColInfoParam> pListOfParam = new ArrayList<CSpgmAlsColInfoParam>();
	private int updateFlag;

	/**
	 * Builds a new list on each call and skips records whose alias is null, so empty slots of the
	 * fixed-size array are not returned.
	 */
	public List<ICollectionInfo> getListCollection() {
		List<ICollectionInfo> pListOfCol = new ArrayList<ICollectionInfo>();
		if (pListOfParam != null) {
			for (CSpgmAlsColInfoParam item : pListOfParam) {
				if (item.getAlias() != null)
					pListOfCol.add(item);
			}
		}
		return pListOfCol;
	}
	@X3ParamObject(isCollection=true, paramNum=3, dim="10")
	public List<CSpgmAlsColInfoParam> getpListOfParam() {
		return pListOfParam;
	}

	@X3Param(id="UPDFLG", paramNum=4, size=1,type="SHORT")
	public int getUpdateFlag() {
		return updateFlag;
	}
	/**
	 * Appends to the existing list rather than replacing it, and silently drops any item that is
	 * not a CSpgmAlsColInfoParam.
	 */
	public void setCollectionsInfo(List<ICollectionInfo> pListOfCollectionInfo) {
		if (pListOfCollectionInfo != null) {
			for (ICollectionInfo item : pListOfCollectionInfo) {
				if (item instanceof CSpgmAlsColInfoParam)
					this.pListOfParam.add((CSpgmAlsColInfoParam) item);
			}
		}
	}
	public void setListOfParam(List<CSpgmAlsColInfoParam> pListOfParam) {
		this.pListOfParam = pListOfParam;
	}
	@X3Param(id="UPDFLG", paramNum=4, size=1,type="SHORT")	
	public void setUpdateFlag(int aFlag) {
		updateFlag = aFlag;
	}
}
