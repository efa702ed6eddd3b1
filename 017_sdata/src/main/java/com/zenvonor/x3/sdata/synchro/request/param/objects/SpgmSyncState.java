package com.zenvonor.x3.sdata.synchro.request.param.objects;

import com.zenvonor.x3.shared.sdata.interfaces.spgm.IErpResource;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

@X3ParamClass
public class SpgmSyncState implements IErpResource {

	private String resourceName;
	private String ErpKey;

	private String aliasEndpoint;
	/**
	 * Starts at -1 so an object whose RESDELFLG was never set is not treated as deleted by
	 * isDelete.
	 */
	private short resFlgDel = -1;
	private short resFlgSyn;
	private short flagDelete;
	private String crc;

	
	public SpgmSyncState() {
	}

	/**
	 * @return the aliasEndpoint
	 */
	public String getAliasEndpoint() {
		return aliasEndpoint;
	}

	/**
	 * @return the crc
	 */
	@X3Param(id="CRC", paramNum = 3, size = 0, type="DCB")
	public String getCrc() {
		return crc;
	}

	/**
	 * @return the ErpKey
	 */
	@Override
	@X3Param(id="ERPKEY", paramNum = 0, size = 150, type="STRU")
	public String getErpKey() {
		return ErpKey;
	}

	/**
	 * @return the resFlgDel
	 */
	@X3Param(id="RESDELFLG", paramNum = 1, size = 0, type="SHORT")
	public short getResFlgDel() {
		return resFlgDel;
	}

	/**
	 * @return the resFlgSyn
	 */
	@X3Param(id="RESSYNFLG", paramNum = 2, size = 0, type="SHORT")
	public short getResFlgSyn() {
		return resFlgSyn;
	}

	/**
	 * @return the resourceName
	 */
	public String getResourceName() {
		return resourceName;
	}

	/**
	 * flagDelete carries no X3Param annotation, so it is not mapped to a parameter; isDelete does
	 * not read it.
	 */
	public short getFlagDelete() {
		return flagDelete;
	}

	/**
	 * Deletion is signalled by RESDELFLG equal to 0, not by flagDelete.
	 */
	@Override
	public boolean isDelete() {
		return resFlgDel == 0;
	}

	public void setAliasEndpoint(String aliasEndpoint) {
		this.aliasEndpoint = aliasEndpoint;
	}

	/**
	 * @param crc the crc to set
	 */
	@X3Param(id="CRC", paramNum = 3, size = 0, type="DCB")
	public void setCrc(String crc) {
		this.crc = crc;
	}

	/**
	 * @param erpKey the ErpKey to set
	 */
	@X3Param(id="ERPKEY", paramNum = 0, size = 150, type="STRU")
	public void setErpKey(String erpKey) {
		ErpKey = erpKey;
	}

	public void setFlagDelete(short flagDelete) {
		this.flagDelete = flagDelete;
	}

	/**
	 * @param resFlgDel the resFlgDel to set
	 */
	@X3Param(id="RESDELFLG", paramNum = 1, size = 0, type="SHORT")
	public void setResFlgDel(short resFlgDel) {
		this.resFlgDel = resFlgDel;
	}

	/**
	 * @param resFlgSyn the resFlgSyn to set
	 */
	@X3Param(id="RESSYNFLG", paramNum = 2, size = 0, type="SHORT")
	public void setResFlgSyn(short resFlgSyn) {
		this.resFlgSyn = resFlgSyn;
	}

	/**
	 * @param resourceName the resourceName to set
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
}
