package com.zenvonor.x3.shared.tomcat;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes a throwable, with its causes and stack, as the text that the listener and the loggers
 * dumper log.
 */
public class CExceptionDumper
{
	public static String dump(Throwable aThrowable)
	{
		StringWriter wOut = new StringWriter();
		// printStackTrace also writes the causes, so one call gives the whole chain.
		aThrowable.printStackTrace(new PrintWriter(wOut, true));
		return wOut.toString();
	}
}
