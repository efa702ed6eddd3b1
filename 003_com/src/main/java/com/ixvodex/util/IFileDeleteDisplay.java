package com.ixvodex.util;

import java.io.File;

public interface IFileDeleteDisplay {
	/**
	 * Call for each deleted/deletable file
	 * @param xFile
	 * @param xTest
	 * @param xNbOk
	 * @param xNbKo
	 */
	void displayDeletedFile(File xFile, boolean xTest, int xNbOk, int xNbKo);
}
