package com.ixvodex.util;

import java.io.File;

public interface IFileFilterDisplay {
	/**
	 * Call for each fitered/keeped file
	 * @param xFile
	 * @param xAccepted
	 * @param xNbOk
	 * @param xNbKo
	 */
	void displayTestedFile(File xFile, boolean xAccepted, int xNbOk, int xNbKo);
}
