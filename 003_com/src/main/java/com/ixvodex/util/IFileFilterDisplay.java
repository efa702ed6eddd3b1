package com.ixvodex.util;

import java.io.File;

public interface IFileFilterDisplay {
	/**
	 * Call for each fitered/keeped file
	 * @param xFile
	 * @param xAccepted
	 * @param xNbFiles
	 * @param xNbAcceptedFile
	 */
	void displayTestedFile(File xFile, boolean xAccepted, int xNbFiles, int xNbAcceptedFile);
}
