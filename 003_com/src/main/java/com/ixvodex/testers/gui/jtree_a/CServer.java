/*
 * Top node of the demo tree, which keeps its connections in the inherited child list, so getConns
 * and getChanels enumerate the same elements. getServerOne builds a fixed sample: one server with
 * two connections, the first holding two channels and the second holding one.
 */
package com.ixvodex.testers.gui.jtree_a;

import java.util.Enumeration;

class CServer extends CConn
{
    CServer(String aName)
    {
	super(aName);
    }
    void addConn( CConn aConn )
    {
	this.pVector.add(aConn);
    }
    
    @SuppressWarnings("unchecked")
    Enumeration<CChanel>  getConns()
    {
	return this.pVector.elements();
    }

    static CServer  getServerOne()
    {
	CServer wServer = new CServer(  "ServerA");
        
        CConn  wConn = new CConn( "Conn01");
        wServer.addConn( wConn );
        
        CChanel wChanel = new CChanel( "Chane0l01");
        wConn.addChanel( wChanel );
        
        wChanel = new CChanel( "Chane0l02");
        wConn.addChanel( wChanel );
        
        wConn = new CConn( "Conn02");
        wServer.addConn( wConn );

        wChanel = new CChanel( "Chane0201");
        wConn.addChanel( wChanel );
        
        return wServer;
     }

}
