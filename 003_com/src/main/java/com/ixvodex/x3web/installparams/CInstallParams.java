package com.ixvodex.x3web.installparams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Install parameters of the program, read from the file "TOOLS/ADXADMIN/CONFIG/config.ini" of its
 * root: one "key=value" a line, '#' starts a comment.
 */
public class CInstallParams {

	private static final String CONFIG_FILE = "TOOLS" + File.separator + "ADXADMIN" + File.separator + "CONFIG" + File.separator + "config.ini";

	/** Parameters already read, per program root. */
	private static final Map<String, CInstallParams> sInstallParams = new Hashtable<String, CInstallParams>();

	/**
	 * @param aProgramRoot
	 *            root folder of the program; null for the current folder (user.dir)
	 * @return the install parameters of the program, read once
	 */
	public static CInstallParams getInstallParams(String aProgramRoot) {
		// A null root resolves to user.dir, and the resolved path is the cache key.
		String wRoot = (aProgramRoot != null) ? aProgramRoot : System.getProperty("user.dir");
		// The lock also covers the file read, so each root is read only once.
		synchronized (sInstallParams) {
			CInstallParams wParams = sInstallParams.get(wRoot);
			if (wParams == null) {
				wParams = new CInstallParams(wRoot);
				sInstallParams.put(wRoot, wParams);
			}
			return wParams;
		}
	}

	private final Properties pParams = new Properties();

	private CInstallParams(String aProgramRoot) {
		super();
		File wFile = new File(aProgramRoot, CONFIG_FILE);
		if (!wFile.isFile()) {
			// A missing file gives an empty set of parameters, which stays cached.
			return;
		}
		try {
			for (String wLine : Files.readAllLines(wFile.toPath())) {
				int wPosComment = wLine.indexOf('#');
				// '#' cuts the rest of the line, even inside a value: "a=b#c" gives "b".
				if (wPosComment > -1) {
					wLine = wLine.substring(0, wPosComment);
				}
				int wPos = wLine.indexOf('=');
				// A line with no '=', or starting with it, is ignored. " x = 1 " gives key "x"
				// with value "1", and a later line wins for a repeated key.
				if (wPos > 0) {
					pParams.setProperty(wLine.substring(0, wPos).trim(), wLine.substring(wPos + 1).trim());
				}
			}
		} catch (IOException e) {
			// A read fault drops the lines already read, so the result is all or nothing.
			pParams.clear();
		}
	}

	/**
	 * @return the value of the parameter, null when the install parameters do not hold it
	 */
	public String getProperty(String aKey) {
		return pParams.getProperty(aKey);
	}
}
