package com.ixvodex.util;

import java.io.File;

public interface IXFileProcessor {
	/**
	 * Process function
	 * @param xFile file to process
	 * @return FALSE if you want to stop process, TRUE for next file
	 * @throws Exception
	 */
	boolean processFile(File xFile) throws Exception;
}
