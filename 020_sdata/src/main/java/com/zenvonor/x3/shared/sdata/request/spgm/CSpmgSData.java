/*
 * Holds three debug settings, a host string, an int port and a short named dbgOpn, as a bean. Its
 * X3Param annotations give each value an id, a type, a size and a position from 0 to 2, and each
 * setter repeats its getter's annotation.
 */
package com.zenvonor.x3.shared.sdata.request.spgm;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;

public class CSpmgSData {

    private String dbgHost;
    private int dbgPort;
    private short dbgOpn;

    @X3Param(id = "DBGHOST", type = "STRU", size = 20, paramNum = 0)
    public String getDbgHost() {
        return this.dbgHost;
    }

    @X3Param(id = "DBGPORT", type = "INT", size = 0, paramNum = 1)
    public int getDbgPort() {
        return this.dbgPort;
    }

    @X3Param(id = "DBGOPN", type = "SHORT", size = 1, paramNum = 2)
    public short getDbgOpn() {
        return this.dbgOpn;
    }

    @X3Param(id = "DBGHOST", type = "STRU", size = 20, paramNum = 0)
    public void setDbgHost(String pDbgHost) {
        this.dbgHost = pDbgHost;
    }

    @X3Param(id = "DBGPORT", type = "INT", size = 0, paramNum = 1)
    public void setDbgPort(int pDbgPort) {
        this.dbgPort = pDbgPort;
    }

    @X3Param(id = "DBGOPN", type = "SHORT", size = 1, paramNum = 2)
    public void setDbgOpn(short pDbgOpn) {
        this.dbgOpn = pDbgOpn;
    }
}
