package com.ixvodex.trace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Tools of the trace server: dates, descriptions, files and the colors of the channels.
 */
public class CTraceUtil {

	/**
	 * Modifications of the trace server, the last one first: "date: what".
	 */
	public static final String[] MODIFS = { "2026/12/12: trace clients (CTraceCli) write the O/L/C commands read by CTraceSrvConn" };

	/** Number of the colors given to the channels (1..NB_COLORS); 0 is no color. */
	private static final int NB_COLORS = 8;

	/** Colors in use, per channel. */
	private static final Map<Object, Integer> sColors = new Hashtable<Object, Integer>();

	/**
	 * Appends " aId=[aValue]".
	 */
	public static StringBuilder addInStringDescr(StringBuilder aSB, String aId, long aValue) {
		return addInStringDescr(aSB, aId, String.valueOf(aValue));
	}

	public static StringBuilder addInStringDescr(StringBuilder aSB, String aId, String aValue) {
		return aSB.append(' ').append(aId).append('=').append('[').append(aValue).append(']');
	}

	/**
	 * Gives the channel the color which fewer channels use (the first one on equality), from 1 to
	 * 8; a channel which has one keeps it.
	 */
	public static int assignColor(Object aChanel) {
		// The lock spans the read, the count and the put; Hashtable alone would only make each
		// single call atomic.
		synchronized (sColors) {
			Integer wColor = sColors.get(aChanel);
			if (wColor != null) {
				return wColor.intValue();
			}
			// Index 0 stays unused: the colors in use run from 1 to NB_COLORS.
			int[] wUses = new int[NB_COLORS + 1];
			for (Integer wUsed : sColors.values()) {
				wUses[wUsed.intValue()]++;
			}
			int wBest = 1;
			// Strict "<": on equal use the lowest color wins. With 1 and 2 in use, a new channel
			// gets 3; once all 8 are used once, it gets 1 again.
			for (int wI = 2; wI <= NB_COLORS; wI++) {
				if (wUses[wI] < wUses[wBest]) {
					wBest = wI;
				}
			}
			sColors.put(aChanel, Integer.valueOf(wBest));
			return wBest;
		}
	}

	/**
	 * @return aText followed by the description of the throwable
	 */
	public static String formatMess(Throwable e, String aText) {
		return new StringBuilder(aText).append('\t').append(CException.eToString(e)).toString();
	}

	/**
	 * Gives back the color of the channel.
	 */
	public static void freeColor(Object aChanel) {
		// Hashtable.remove locks the table itself, the same monitor as the block in assignColor.
		sColors.remove(aChanel);
	}

	/**
	 * @return the name of the class without its package
	 */
	public static String getClasseName(Class<?> aClass) {
		return aClass.getSimpleName();
	}

	/**
	 * @return the content of the file, null when it can not be read
	 */
	public static String getFileDataString(String aFilePath) {
		try {
			// No charset is given, so the bytes are decoded with the platform default. A null path
			// ends in the RuntimeException catch, giving null.
			return new String(Files.readAllBytes(new File(aFilePath).toPath()));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return the java and system properties which describe the context of the server
	 */
	public static String getListJavaInfos() {
		String[] wIds = { "java.version", "java.vendor", "java.home", "os.name", "os.arch", "os.version", "user.name", "user.dir" };
		StringBuilder wSB = new StringBuilder(512);
		for (String wId : wIds) {
			// A property which isn't set is shown as "[null]".
			addInStringDescr(wSB, wId, System.getProperty(wId));
		}
		return wSB.toString();
	}

	public static char getSeparator() {
		return File.separatorChar;
	}

	/**
	 * @return the temporary folder, without separator at its end
	 */
	public static String getTempPath() {
		String wPath = System.getProperty("java.io.tmpdir");
		// "length() > 1" keeps a root folder "/" whole instead of making it empty.
		if (wPath.length() > 1 && wPath.charAt(wPath.length() - 1) == File.separatorChar) {
			wPath = wPath.substring(0, wPath.length() - 1);
		}
		return wPath;
	}

	public static long getTimelong() {
		return System.currentTimeMillis();
	}

	/**
	 * @return the current time as "yyyy/MM/dd_HH:mm:ss~SSS"
	 */
	public static String getTimeString() {
		return longTime2string(getTimelong());
	}

	/**
	 * @return the version of the package when its manifest gives one, else the date of the last
	 *         modification
	 */
	public static String getVersion() {
		String wVersion = CTraceUtil.class.getPackage().getImplementationVersion();
		if (wVersion != null) {
			return wVersion;
		}
		// Falls back on the text before the first colon of the newest entry of MODIFS, or on the
		// whole entry if it has no colon.
		String wLast = MODIFS[0];
		int wPos = wLast.indexOf(':');
		return (wPos > -1) ? wLast.substring(0, wPos) : wLast;
	}

	/**
	 * @return the time in milliseconds as "yyyy/MM/dd_HH:mm:ss~SSS"
	 */
	public static String longTime2string(long aTime) {
		// A new SimpleDateFormat on each call, since one instance can't be shared between threads.
		return new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss~SSS").format(new Date(aTime));
	}

	/**
	 * Left pads the number with zeros: (7, 3) gives "007", (-1, 3) gives "-01".
	 */
	public static String padNumString(int aValue, int aLength) {
		return String.format("%0" + aLength + "d", Integer.valueOf(aValue));
	}

	/**
	 * Shows the control chars of a received string as "\xx" (hexadecimal), e.g. a tab as "\09".
	 */
	public static String stringBin2String(String aString) {
		if (aString == null) {
			return "null";
		}
		StringBuilder wSB = new StringBuilder(aString.length() + 16);
		int wMax = aString.length();
		for (int wI = 0; wI < wMax; wI++) {
			char wChar = aString.charAt(wI);
			// Only the chars below space and DEL (127) are converted; chars above 127 are kept as
			// they are.
			if (wChar < ' ' || wChar == 127) {
				wSB.append('\\').append(String.format("%02X", Integer.valueOf(wChar)));
			} else {
				wSB.append(wChar);
			}
		}
		return wSB.toString();
	}

	/**
	 * Removes the spaces and control chars at the end of the line.
	 */
	public static String stripRightWhiteAndControl(String aLine) {
		int wEnd = aLine.length();
		// "<= ' '" takes the space and every control char below it; a line that is all blanks
		// gives "".
		while (wEnd > 0 && aLine.charAt(wEnd - 1) <= ' ') {
			wEnd--;
		}
		return aLine.substring(0, wEnd);
	}
}
