package com.ixvodex.util;

import java.io.File;
import java.io.PrintStream;

/**
 * <p>
 * <b>COsFacilities</b> description : <br>
 * OS dependant facilities (temp directory, etc ...).<br>
 * <p>
 */
public class COsFacilities
{
	/** Unix separator character. */
	private final static char	UNIX_SEPARATOR_CHAR	= 0x2F; // slash;

	/** File family windows OS key. */
	private final static String		OSKEY_WIN2003			= "2003";
	/** File family windows OS key. */
	private final static String		OSKEY_WIN2000			= "2000";
	/** File family windows OS key. */
	private final static String		OSKEY_WINNT				= "NT";
	/** File family windows OS key. */
	private final static String		OSKEY_WINXP				= "XP";

	/** File encoding. */
	public final static String 		SYS_PROPERTY_FILEENCODING	= "file.encoding";
	/** File separator. */
	public final static String		SYS_PROPERTY_FILESEP		= "file.separator";
	/** OS name. */
	public final static String		SYS_PROPERTY_OSNAME			= "os.name";
	/** OS architecture. */
	public final static String		SYS_PROPERTY_OSARCH			= "os.arch";
	/** OS version. */
	public final static String		SYS_PROPERTY_OSVERS			= "os.version";
	/** Temp directory used by Java. */
	public final static String		SYS_PROPERTY_TMPDIR			= "java.io.tmpdir";
	/** User dir, usually directory of Java executable starts. */
	public final static String		SYS_PROPERTY_USERDIR		= "user.dir";
	/** path separator (;). */
	public final static String		SYS_PROPERTY_PATHSEP		= "path.separator";
	/** line separator (\r\n). */
	public final static String		SYS_PROPERTY_LINESEP		= "line.separator";
	/** java vendor (Sun Microsystems Inc.). */
	public final static String		SYS_PROPERTY_JAVAVENDOR		= "java.vendor";
	/** java class version (46.0). */
	public final static String		SYS_PROPERTY_JAVACLASSVERS	= "java.class.version";
	/** java version (1.2). */
	public final static String		SYS_PROPERTY_JAVAVERS		= "java.version";

	/** File extension for default temporary files. This is used by {@link #getTempAbsolutePath()} method. */
	private static final String		FILE_EXT_TXT				= "txt";

	/** Base name for default temporary files. This is used by {@link #getTempAbsolutePath()} method. */
	private static final String		FILE_NAME_DUMMY				= "dummy";

	/** HexaDecimal prefix to be used for print system properties with hexadecimal. See {@link #displaySystemPropertyHexa(PrintStream, String)} */
	private static final String		HEXA_PREFIX					= "0x";

	/**
	 * method to get system property in alignement format.
	 * 
	 * @param aPrintStream
	 * @param aProperty
	 */
	private static void displaySystemProperty(PrintStream aPrintStream, String aProperty)
	{
		formatSystemProperty(aPrintStream, aProperty, System.getProperty(aProperty));
	}

	/**
	 * method to get system property in hexa format.
	 * 
	 * @param aPrintStream
	 * @param aProperty
	 */
	
	private static void displaySystemPropertyHexa(PrintStream aPrintStream, String aProperty)
	{
		formatSystemProperty(aPrintStream, aProperty, propertyToHexa(System.getProperty(aProperty)));
	}

	/**
	 * Give format for displaySystemProperty.
	 * 
	 * @param aPrintStream
	 * @param title
	 * @param val
	 */
	static void formatSystemProperty(PrintStream aPrintStream, String title, String val)
	{
		// Pads the title to a 20-column field; a title of 20 characters or more gets no padding,
		// and wLen ends one past the longer of 20 and the title length because the loop
		// post-increments.
		int wLen = title.length();
		aPrintStream.print(title);
		while (wLen++ < 20)
		{
			aPrintStream.print(' ');
		}
		aPrintStream.print('"');
		aPrintStream.print(val);
		aPrintStream.print('"');
		// The count carries the opening quote plus the overshoot from the first loop, so the
		// second quoted copy starts near column 50, not exactly at it.
		wLen += val.length();
		while (wLen++ < 50)
		{
			aPrintStream.print(' ');
		}
		aPrintStream.print('"');
		// The value is printed twice, raw then lower-cased, so case differences in a property show
		// side by side; a null value fails at val.length() above.
		aPrintStream.print(val.toLowerCase());
		aPrintStream.println('"');
	}

	/**
	 * get OS Name System Property.<br>
	 * If aOsName contains string OSKEY_WINNT ("NT"), the host is a windows operating system.
	 * 
	 * @return OS name
	 */
	public static String getOsName()
	{
		return System.getProperty("os.name");
	}

	/**
	 * Use a temporary file in temporary directory to get complete path. Generally use to get the path of
	 * temporary directory. Only used from {@link #getTempPathWithouSeparatorChar()} method.
	 * 
	 * @return the absolute path of temporary directory without separator char. If need some params on OS
	 *         engine to make temporary file's absolute path come up.
	 */
	private static String getTempAbsolutePath()
	{
		String wPath = null;
		try
		{
			// A real temporary file is created only so that its parent directory can be read; it
			// is deleted right away and never handed out.
			File wTempFile = File.createTempFile(FILE_NAME_DUMMY, FILE_EXT_TXT);
			wPath = wTempFile.getParent();
			wTempFile.delete();
		}
		catch (Exception e)
		{	
			// Failures are only printed, and the method then returns null so the caller can move
			// on to its next fallback.
			System.out.println( e.getMessage() );
		}
		return wPath;
	}

	/**
	 * Get a path in a temporary directory for the current OS.<br>
	 * Uses a mechanism to ensure that directory really exists. See
	 * {@link #getTempPathWithouSeparatorChar()}.
	 * 
	 * @return temporary file path
	 */
	public static String getTempPath()
	{
		String wPath = getTempPathWithouSeparatorChar();

		// Test separator char.
		if (wPath.charAt(wPath.length() - 1) != File.separatorChar)
		{
			wPath = wPath + File.separator;
		}
		return wPath;
	}

	/**
	 * same as method {@link #getTempPath()}, but remove ending last character mark (usually '/' or '\')
	 * needed to compose a file name in the temporary directory. According to Operating System, temporary
	 * directory could have or not this ending character mark in the name (WINDOWS: with, UNIX: without).
	 * 
	 * @return temporary file path (without ending slash)
	 */
	public static String getTempPathWithouSeparatorChar()
	{
		String wPath;
		wPath = System.getProperty("java.io.tmpdir");

		// Lookup order is java.io.tmpdir, then the parent of a created temp file, then user.dir;
		// each step runs only when the one before gave null or an empty string.
		if (wPath == null || wPath.length() == 0)
		{
			// fall back on the parent of a real temporary file.
			wPath = getTempAbsolutePath(); // Absolute tmp path.
			if (wPath == null || wPath.length() == 0)
			{
				wPath = System.getProperty("user.dir"); // last chance.
			}
		}
		return wPath;
	}

	/**
	 * Get a temporary directory on current OS.
	 * 
	 * @return the abstract temporary directory. The method create them too.
	 */
	public static File getTempDir() throws Exception
	{
		return getTempDir(true);
	}

	/**
	 * Get a temporary directory on current OS.
	 * 
	 * @param aCreate
	 *            ignored (always true)
	 * @return the abstract temporary directory. The method create them too.
	 */
	public static File getTempDir(boolean aCreate) throws Exception
	{
		String wPath = getTempPathWithouSeparatorChar();
		File wTempDir = new File(wPath);
		if (!wTempDir.exists())
		{
			// The mkdirs result is ignored, so the File returned may still not exist; aCreate has
			// no effect on this.
			wTempDir.mkdirs();
		}

		return wTempDir;
	}

	/**
	 * Get the absolute path of the temporary directory on current OS.
	 * 
	 * @return the absolute path of the temporary directory.
	 */
	public  static String getTempDirPath() throws Exception
	{
		return getTempDirPath(true);
	}


	/**
	 * Get the absolute path of the temporary directory on current OS.
	 * 
	 * @param aCreate
	 *            ignored (always true)
	 * @return the absolute path of the temporary directory.
	 */
	public static String getTempDirPath(boolean aCreate) throws Exception
	{
		return getTempDir(aCreate).getAbsolutePath();
	}

	/**
	 * Get the absolute path of a sub directory in the temporary directory on current OS.
	 * <p>
	 * <b>THIS METHOD DOESN'T CREATED THE SUB DIRECTORY</b>
	 * 
	 * @param aSubPath
	 *            sub-directory relative path.
	 * @return the absolute path of this sub-directory.
	 */
	public static String getTempPath(String aSubPath)
	{
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(getTempPath());
		wSB.append(aSubPath);
		// Adds a trailing separator unless aSubPath already ends with one, so "logs" gives the
		// temp path plus "logs" and a separator.
		if (wSB.charAt(wSB.length() - 1) != File.separatorChar)
		{
			wSB.append(File.separatorChar);
		}
		return wSB.toString();
	}

	/**
	 * Get the path of the user.dir on the current OS.
	 * <p>
	 * Usually the path of the java PATH executable.
	 * 
	 * @return the absolute path of the user.dir.
	 */
	public static String getUserDirPath()
	{
		return System.getProperty(SYS_PROPERTY_USERDIR);
	}

	/**
	 * Get the abstract File associated to the user.dir on the current OS.
	 * <p>
	 * Usually the path of the java PATH executable.
	 * 
	 * @return the abstract File of the user.dir.
	 */
	public static File getUserDirFile()
	{
		return new File(System.getProperty(SYS_PROPERTY_USERDIR));
	}

	/**
	 * return true if the os is untx or its familly (all os except Windows dos).<br>
	 * Call {@link #isUnix()}
	 * 
	 * @return true if a Unix like system
	 */
	public static boolean isOsUnixFamily()
	{
		return isUnix();
	}

	/**
	 * return true if current system run on Unix.
	 */

	public static boolean isUnix()
	{
		// Unix detection rests only on the file separator being '/', so every OS that is not
		// '/'-based counts as Windows.
		return File.separatorChar == UNIX_SEPARATOR_CHAR;
	}

	/**
	 * return true if current system run on Windows (dos like).<br>
	 * In fact, may be a code windox 32 bits for MacOS, or OS/2 ...
	 */

	public static boolean isWindows()
	{
		return !isUnix();
	}

	/**
	 * return true if on Windows 2000 os.
	 * <p>
	 * Warning doesn't test if the OS is NT or 2000. Please use it after an {@link #isOsWindowsFamily()} or see
	 * {@link #isOsWindowsFamily(String)} method for more explanation.<br>
	 * It's limitation of this OS Facilities, but lack of need.
	 * 
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindows2000()
	{
		return isOsWindows2000(getOsName());
	}

	/**
	 * return true if on Windows 2000 os.
	 * <p>
	 * Warning doesn't test if the OS is NT or 2000. Please use it after an {@link #isOsWindowsFamily()} or see
	 * {@link #isOsWindowsFamily(String)} method for more explanation.<br>
	 * It's limitation of this OS Facilities, but lack of need.
	 * 
	 * @param aOsName
	 *            name of the ostest
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindows2000(String aOsName)
	{
		// Plain substring test, case sensitive; any os.name that contains "2000" matches, whatever
		// its family.
		return aOsName.indexOf(OSKEY_WIN2000) > -1;
	}

	/**
	 * return true if on Windows 2003 os.
	 * <p>
	 * Warning doesn't test if the OS is NT or 2003. Please use it after an {@link #isOsWindowsFamily()} or see
	 * {@link #isOsWindowsFamily(String)} method for more explanation.<br>
	 * It's limitation of this OS Facilities, but lack of need.
	 * 
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindows2003()
	{
		return isOsWindows2003(getOsName());
	}

	/**
	 * return true if on Windows 2003 os.
	 * <p>
	 * Warning doesn't test if the OS is NT or 2003. Please use it after an {@link #isOsWindowsFamily()} or see
	 * {@link #isOsWindowsFamily(String)} method for more explanation.<br>
	 * It's limitation of this OS Facilities, but lack of need.
	 * 
	 * @param aOsName
	 *            name of the ostest
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindows2003(String aOsName)
	{
		return aOsName.indexOf(OSKEY_WIN2003) > -1;
	}

	/**
	 * return true if on Windows os family (dos box, NT, 2003, 3.0, 95, ...).
	 * <p>
	 * Basically call {@link #isWindows()}.
	 * 
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindowsFamily()
	{
		return isWindows();
	}

	/**
	 * return true if the given os name is one of Windows XP, 2000, 2003 or NT.
	 * 
	 * @param aOsName
	 *            name of the ostest
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindowsFamily(String aOsName)
	{
		// Name-based check, separate from isOsWindowsFamily(), which tests the separator; the two
		// can disagree for the same host.
		return isOsWindowsXP(aOsName) || isOsWindows2000(aOsName) || isOsWindows2003(aOsName)
				|| isOsWindowsNT(aOsName);
	}

	/**
	 * return true if on Windows NT (dos box, NT, 3.0, 95, ...).
	 * <p>
	 * warning doesn't test if this os is Windows XP, 2000 or 2003 :
	 * use it after an {@link #isOsWindowsFamily()} test or {@link #isOsWindows2000()}, or {@link #isOsWindows2003()} test
	 * or {@link #isOsWindowsXP()} (see {@link #isOsWindowsFamily(String)} method for more explanation).<br>
	 * It's limitation of this OS Facilities, but linked to WindowsNT savor.
	 * 
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindowsNT()
	{
		return isOsWindowsNT(getOsName());
	}

	/**
	 * return true if on Windows NT (dos box, NT, 3.0, 95, ...).
	 * <p>
	 * warning doesn't test if this os is Windows XP, 2000 or 2003 :
	 * use it after an {@link #isOsWindowsFamily(String)} test or {@link #isOsWindows2000(String)} or {@link #isOsWindows2003(String)}
	 * test or {@link #isOsWindowsXP(String)} (see {@link #isOsWindowsFamily(String)} method for more explanation).<br>
	 * It's limitation of this OS Facilities, but linked to WindowsNT savor.
	 * 
	 * @param aOsName
	 *            name of the os
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindowsNT(String aOsName)
	{
		// Matches any os.name holding "NT" in capitals, which is why the NT test alone cannot tell
		// NT from XP, 2000 or 2003.
		return aOsName.indexOf(OSKEY_WINNT) > -1;
	}

	/**
	 * return true if on Windows os family and XP (dos box, NT, XP, 3.0, 95, ...).
	 * <p>
	 * Warning doesn't test if the OS is NT or XP (see {@link #isOsWindowsFamily()} for more explanation).<br>
	 * It's limitation of this OS Facilities, but lack of need.
	 * 
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindowsXP()
	{
		return isOsWindowsXP(getOsName());
	}

	/**
	 * return true if on Windows os family and XP (dos box, NT, XP, 3.0, 95, ...).
	 * <p>
	 * Warning doesn't test if the OS is NT or XP (see {@link #isOsWindowsFamily()} for more explanation).<br>
	 * It's limitation of this OS Facilities, but lack of need.
	 * 
	 * @param aOsName
	 *            name of the ostest
	 * @return true if the host is this OS.
	 */

	public static boolean isOsWindowsXP(String aOsName)
	{
		return aOsName.indexOf(OSKEY_WINXP) > -1;
	}

	/**
	 * for tests.
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		System.out.println(COsFacilities.class.getName());
		System.out.println();
		try
		{
			printSystemProps(System.out);
		}
		catch (Exception e)
		{
			System.out.println("couldn't write to System.out.");
			System.out.println(e);
		}
	}

	/**
	 * print informations on system properties to the given PrintStream.
	 */
	public static void printSystemProps(PrintStream ps)
	{
		displaySystemProperty(ps, "os.name");
		displaySystemProperty(ps, "os.arch");
		displaySystemProperty(ps, "os.version");
		displaySystemProperty(ps, "java.vendor");
		displaySystemProperty(ps, "java.class.version");
		displaySystemProperty(ps, "java.version");
		displaySystemProperty(ps, "file.separator");
		displaySystemProperty(ps, "path.separator");
		// The line separator is shown in hexadecimal because its raw characters would break the
		// aligned layout.
		displaySystemPropertyHexa(ps, "line.separator");
	}

	/**
	 * Return the hexadecimal value of a string, especially to found the real value of systems constants (eg line.separator).<br>
	 * example : return value of line.separator is 0x0D,0x0A for Windows, and 0x0A for Unix.
	 * 
	 * @param aValue Any chars value to "hexadecimalised".
	 * @return Hexadecimal string of the param.
	 */
	private static String propertyToHexa(String aValue)
	{
		StringBuilder hexStr = new StringBuilder();
		if (aValue != null && aValue.length() > 0)
		{
			for (int i = 0; i < aValue.length(); i++)
			{
				if (i > 0)
				{
					hexStr.append(',');
				}
				// Each char is written as prefixed lower-case hex with no zero padding: "\r\n"
				// gives "0xd,0xa".
				hexStr.append(HEXA_PREFIX).append(Integer.toString(aValue.charAt(i), 16));
			}
		}
		return hexStr.toString();
	}
}
