/*
 * Named leaf node of a small demo tree, printed as Chanel:[name] by toString.
 */
package com.ixvodex.testers.gui.jtree_a;

class CChanel
{
    private String pName;
    CChanel( String aName)
    {
	super();
	this.pName = aName;
    }
    String getName()
    {
	return this.pName;
    }
    public String toString()
    {
	return "Chanel:[" + this.getName() + "]";
    }
}
