package com.zenvonor.x3.sdata.synchro.request.param.objects;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

/**
 * Parameter order follows paramNum, not the declaration order: DBGHOST 0, DBGPORT 1, DBGOPN 2.
 */
@X3ParamClass(version = 2)
public class SpgmParamDbg {

	private String  dbgHost;
	private short  dbgOpn;
	private int dbgPort;

	/**
	 * @return the dbgHost
	 */
	@X3Param(id="DBGHOST", type="STRU", size = 20, paramNum = 0)
	public String getDbgHost() {
		return dbgHost;
	}

	/**
	 * @return the dbgOpn
	 */
	@X3Param(id="DBGOPN", type="SHORT", size = 1, paramNum = 2)
	public short getDbgOpn() {
		return dbgOpn;
	}

	/**
	 * @return the dbgPort
	 */
	@X3Param(id="DBGPORT", type="INT", size = 0, paramNum = 1)
	public int getDbgPort() {
		return dbgPort;
	}

	/**
	 * @param dbgHost the dbgHost to set
	 */
	@X3Param(id="DBGHOST", type="STRU", size = 20, paramNum = 0)
	public void setDbgHost(String dbgHost) {
		this.dbgHost = dbgHost;
	}

	/**
	 * @param dbgOpn the dbgOpn to set
	 */
	@X3Param(id="DBGOPN", type="SHORT", size = 1, paramNum = 2)
	public void setDbgOpn(short dbgOpn) {
		this.dbgOpn = dbgOpn;
	}

	/**
	 * @param dbgPort the dbgPort to set
	 */
	@X3Param(id="DBGPORT", type="INT", size = 0, paramNum = 1)
	public void setDbgPort(int dbgPort) {
		this.dbgPort = dbgPort;
	}



}
