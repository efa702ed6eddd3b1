package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

/**
 * Where the structures of an X3 reply are described: the X3 solution and folder, and the service
 * that gives the descriptions.
 */
public class CX3StructureXmlContext {

	private final String pFolder;
	private final IDescriptionRetreiver pRetreiever;
	private final String pSolution;

	public CX3StructureXmlContext(String aFolder, String aSolution, IDescriptionRetreiver aRetreiever) {
		pFolder = aFolder;
		pSolution = aSolution;
		pRetreiever = aRetreiever;
	}

	public String getFolder() {
		return pFolder;
	}

	public IDescriptionRetreiver getRetreiever() {
		return pRetreiever;
	}

	public String getSolution() {
		return pSolution;
	}
}
