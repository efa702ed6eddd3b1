package com.ixvodex.x3.comm.protocol.defs;

/**
 * Definition of one action of a protocol version: its code, its name, the arguments and the
 * extension blocks it sends.
 */
public class CDefAction {

	private final int pId;
	private final String pName;
	private final CDefNodeArgs pArgs;
	private final CDefNodeExtends pExtends;

	/**
	 * Args and extends are held as given, not copied, and the getters return the same mutable
	 * lists.
	 */
	public CDefAction(int aId, String aName, CDefNodeArgs aArgs, CDefNodeExtends aExtends) {
		pId = aId;
		pName = aName;
		pArgs = aArgs;
		pExtends = aExtends;
	}

	public CDefNodeArgs getDefinitionArgs() {
		return pArgs;
	}

	public CDefNodeExtends getDefinitionExtends() {
		return pExtends;
	}

	public int getId() {
		return pId;
	}

	public String getName() {
		return pName;
	}
}
