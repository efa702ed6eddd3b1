/*
 * Tree node that adds an ordered child list to the named leaf: addChanel appends to it and
 * getChanels enumerates it in insertion order, while toString labels the node as a connection.
 */
package com.ixvodex.testers.gui.jtree_a;

import java.util.Enumeration;
import java.util.Vector;

class CConn extends CChanel
{
    protected Vector<CChanel> pVector = new Vector<CChanel>();
    
    CConn( String aName)
    {
	super( aName );
    }
    
    void addChanel( CChanel aChanel )
    {
	this.pVector.add( aChanel );
    }

    @SuppressWarnings("unchecked")
    Enumeration<CChanel>  getChanels()
    {
	return this.pVector.elements();
    }

    public String toString()
    {
	return "Connection:[" + this.getName() + "]";
    }

}
