/*
 * Writes console log lines, each made of a timestamp, a fixed-width source column, a separator and
 * the text, printed piece by piece to System.out. logline is the only non-private entry point. It
 * adds up the widths printed before the separator, so that continuation lines of a multi-line text
 * can be indented under the first line. Text loses leading tabs, newlines and carriage returns,
 * and all trailing whitespace, while its leading spaces survive.
 */
package com.zenvonor.x3.runtime.bundle.sample;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class CLog
{
	/**
	 * Width that the source column is padded or cut to.
	 */
	private static final int FROM_SIZE_MAX = 23;

	private static final String LINE_DELIM = "\n";

	/**
	 * In SimpleDateFormat, DDD is the day of the year, hh the 12-hour clock hour and SSS the
	 * milliseconds. With the trailing space the prefix is 17 characters, e.g. "045-03:07:09.123 ".
	 */
	private static final String PREFIX_PATTERN = "DDD-hh:mm:ss.SSS ";

	private static final String SEP = " | # ";

	private static final String TRIMABLE_CHARS = " \t\n\r";

	private static final String TRIMABLE_CONTROL = "\t\n\r";

	private static String alignStringToLeft(String aValue, int aLen)
	{
		final int wLen = aValue.length();

		if (wLen < aLen)
		{
			return new StringBuilder(aLen).append(aValue).append(buildStringFromChar(' ', aLen - wLen)).toString();
		}

		if (wLen > aLen)
		{
			return aValue.substring(0, aLen);
		}

		return aValue;
	}

	private static String buildStringFromChar(char aChar, int aLen)
	{
		final char[] wBuffer = new char[aLen];

		for (int wI = 0; wI < aLen; wI++)
		{
			wBuffer[wI] = aChar;
		}
		return String.valueOf(wBuffer);
	}

	private static String getTimeStringFormated(String aFormat)
	{
		return time2StringFormated(System.currentTimeMillis(), aFormat);
	}

	private static int logFrom(Object aFrom)
	{
		final boolean wIsClass = (aFrom instanceof Class<?>);
		// A Class argument is labelled by its simple name alone. An instance is labelled by simple
		// name, underscore and hashCode, e.g. "CActivatorSample_12345", before padding to 23
		// characters.
		final Class<?> wClass = !wIsClass ? aFrom.getClass() : (Class<?>) aFrom;
		String wFrom = wClass.getSimpleName();
		if (!wIsClass)
		{
			final StringBuilder wSB = new StringBuilder(32);
			wSB.append(wFrom);
			wSB.append('_');
			wSB.append(aFrom.hashCode());
			wFrom = wSB.toString();
		}
		wFrom = alignStringToLeft(wFrom, FROM_SIZE_MAX);
		System.out.print(wFrom);
		return wFrom.length();
	}

	static void logline(Object aFrom, String aText)
	{
		int wPrefixSize = 0;
		wPrefixSize += logWhen();
		wPrefixSize += logFrom(aFrom);
		// The separator's width is not added to the prefix size. Continuation lines are therefore
		// padded to the width of the time and source only, then print their own separator, which
		// keeps it aligned with the first line's.
		logSeparator();
		logText(aText, wPrefixSize);
	}

	private static int logSeparator()
	{
		System.out.print(SEP);
		return SEP.length();
	}

	private static int logText(String aText, int wPrefixSize)
	{
		// Only text that contains a newline takes the multi-line path.
		if ((aText != null) && (aText.indexOf('\n') > -1))
		{
			return logTextMultiLine(aText, wPrefixSize);
		}

		aText = strFullTrimKeepingFrefixSpaces(aText);
		System.out.println(aText);

		return aText.length();
	}

	private static int logTextMultiLine(String aText, int wPrefixSize)
	{
		final String wPrefix = buildStringFromChar(' ', wPrefixSize);
		// StringTokenizer skips empty tokens, so blank lines (consecutive newlines) in the text
		// are not printed.
		final StringTokenizer wST = new StringTokenizer(aText, LINE_DELIM);
		String wLine;
		int wLineSize;
		int wLineSizeMax = 0;

		if (wST.hasMoreTokens())
		{
			// The first line continues the output line that already holds the time, source and
			// separator, so it gets no padding prefix.
			wLine = strFullTrimKeepingFrefixSpaces(wST.nextToken());
			wLineSize = wLine.length();
			System.out.println(wLine);

			wLineSizeMax = wLineSize;
			while (wST.hasMoreTokens())
			{
				wLine = strFullTrimKeepingFrefixSpaces(wST.nextToken());
				wLineSize = wLine.length();
				if (wLineSize > wLineSizeMax)
				{
					wLineSizeMax = wLineSize;
				}

				System.out.print(wPrefix);
				logSeparator();
				System.out.println(wLine);
			}
		}

		return wLineSizeMax;
	}

	private static int logWhen()
	{
		final String wWhen = getTimeStringFormated(PREFIX_PATTERN);
		System.out.print(wWhen);
		return wWhen.length();
	}

	/**
	 * Skips leading characters found in aBadCharsPrefix, then drops trailing characters found in
	 * aBadCharsSuffix from what remains. With the sets used below, "\t  hi \n" becomes "  hi".
	 */
	private static String strFullTrim(String aStr, String aBadCharsPrefix, String aBadCharsSuffix)
	{
		if ((aStr == null) || (aStr.length() == 0))
		{
			return new String(aStr);
		}

		int wPos;
		int wLen = aStr.length();
		for (wPos = 0; (wPos < wLen) && (aBadCharsPrefix.indexOf(aStr.charAt(wPos)) != -1); wPos++)
		{
		}
		;
		String wRes = aStr.substring(wPos, wLen);
		// The suffix pass is skipped when the prefix pass consumed everything, so an all-control
		// string yields the empty string.
		if (wRes.length() != 0)
		{
			wLen = wRes.length();
			for (wPos = wLen - 1; (wPos >= 0) && (aBadCharsSuffix.indexOf(wRes.charAt(wPos)) != -1); wPos--)
			{
			}
			;
			wRes = wRes.substring(0, wPos + 1);
		}

		return wRes;
	}

	private static String strFullTrimKeepingFrefixSpaces(String aStr)
	{
		return strFullTrim(aStr, TRIMABLE_CONTROL, TRIMABLE_CHARS);
	}

	private static String time2StringFormated(long aTime, String aPattern)
	{
		final java.util.Date wDateNow = new java.util.Date(aTime);
		final java.text.SimpleDateFormat wDateFormater = new java.text.SimpleDateFormat(aPattern);
		return wDateFormater.format(wDateNow);
	}

}
