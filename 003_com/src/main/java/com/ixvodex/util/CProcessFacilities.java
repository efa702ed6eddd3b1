package com.ixvodex.util;

import java.io.BufferedInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * <b>CProcessFacilities</b> description : <br>
 * utilities using lauch commands.
 *<p>
 * This facility uses some others: CStringFacilities, CTraceFacility.<br>
 * Avoid to use method exec(String command): the command is split by the
 * internal tokenizer (StringTokenizer and Vector) instead.<br>
 * </p>
 */
public class CProcessFacilities
{

	/**
	 * Lauch a command line (String).<br>
	 * Created from lauchCommand(Vector pVector).<br>
	 * 
	 * @param aCmd
	 *            string to parse in tokens.
	 * @return the consol output of the lauch command.
	 * @throws CFacilitiesException
	 *             if command return wrong value (!=0).
	 */
	public static String lauchCommand(String aCmd) throws CFacilitiesException
	{
		return lauchCommand(null, tabulizeCommand(aCmd));
	}

	/**
	 * Lauch a command line (String).<br>
	 * Created from lauchCommand(Vector pVector).<br>
	 * 
	 * @param aTraceFacility
	 * @param aCmd
	 *            string to parse in tokens.
	 * @return the consol output of the lauch command.
	 * @throws CFacilitiesException
	 *             if command return wrong value (!=0).
	 */
	public static String lauchCommand(CTraceFacility aTraceFacility, String aCmd) throws CFacilitiesException
	{
		return lauchCommand(aTraceFacility, tabulizeCommand(aCmd));
	}


	/**
	 * Gives a table of String from a sigle String command.<br>
	 * used by {@link #lauchCommand(String)}.<br>
	 * Uses the tokenizeCommand algorithm (a token surrounded by '"' is kept whole, including its '"')
	 * to return the tokens in a Table of String, suitable for {@link java.lang.Runtime#exec(String[] cmdarray)} method.
	 * 
	 * @param aCmd command content
	 * @return the String table representing the aCmd command (useful with {@link java.lang.Runtime#exec(String[] cmdarray)})
	 */
	public static String[] tabulizeCommand(String aCmd)
	{
		// Empty or null input gives an empty array, which lauchCommand later rejects with code
		// 301.
		if (aCmd == null || aCmd.length() == 0) return new String[0];

		StringTokenizer wTok = tokenizeCommand(aCmd);
		// Sized from countTokens before any token is read, so the array always has exactly one
		// slot per token.
		String[] wStrTab = new String[wTok.countTokens()];
		int wI = -1;
		while (wTok.hasMoreTokens()) 
		{
			wI++;
			wStrTab[wI] = wTok.nextToken();
		}
		return wStrTab;
	}

	/**
	 * Gives a vector of String (arguments) from a String (the command).<br>
	 * Use a tokenizer and build a vector of String (list of arguments).
	 * 
	 * @param aCmd command content
	 * @return the vector of arguments
	 */
	public static Vector<String> vectorizeCommand(String aCmd)
	{
		Vector<String> wVector = new Vector<String>();
		if (aCmd == null || aCmd.length() == 0) return wVector;
		StringTokenizer wTok = tokenizeCommand(aCmd);
		
		while (wTok.hasMoreTokens()) {
			wVector.addElement(wTok.nextToken());
		}
		return wVector;
	}

	/**
	 * Tokenize String arguments (space separated, except for "..." ones).<br>
	 * used by vectorizeCommand().<br>
	 * Use lower API (char[] level) to make tokens.<br>
	 * Accepts \r \n chars.<br>
	 * set '|' char each space char in aCmd String that are not bewteen '"'.<br>
	 * Often called by vectorizeCommand() or tabulizeCommand() methods.<br>
	 * 
	 * @param aCmd command content
	 * @return a Tokenizer used for parse the args.
	 */
	public static StringTokenizer tokenizeCommand(String aCmd)
	{
		if (aCmd == null || aCmd.length() == 0) return new StringTokenizer("");

		int wLen = aCmd.length();
		char[] wBuffer = new char[wLen];
		aCmd.getChars(0, wLen, wBuffer, 0);
		boolean wOpen = false;
		for (int wI = 0; wI < wLen; wI++)
		{
			char wChar = wBuffer[wI];
			if (wChar == '"')
			{
				// Quotes only switch the state and stay in the token: a "b c" d gives a, "b c" and
				// d.
				wOpen = !wOpen;
			}
			else if (wChar == ' ' && !wOpen)
			{
				// Only spaces outside quotes become '|'; a '|' already present in the command also
				// splits tokens, and runs of spaces collapse because StringTokenizer skips empty
				// tokens.
				wBuffer[wI] = '|';
			}
		}
		return new StringTokenizer(new String(wBuffer), "|");
	}

	/**
	 * Lauch a command line (String).<br>
	 * Created from lauchCommand(Vector pVector).<br>
	 * 
	 * @param aVectorCmd
	 *            vector of the string to parse in tokens.
	 * @return the consol output of the lauch command.
	 * @throws CFacilitiesException
	 *             if command return wrong value (!=0).
	 */
	public static String lauchCommand(Vector<String> aVectorCmd) throws CFacilitiesException
	{
		return lauchCommand(null, CStringFacilities.tabulizeStringVector(aVectorCmd));
	}

	/**
	 * Lauch a command line (String).<br>
	 * Created from lauchCommand(Vector pVector).<br>
	 * 
	 * @param aTraceFacility
	 * @param aVectorCmd
	 *            vector of the string to parse in tokens.
	 * @return the consol output of the lauch command.
	 * @throws CFacilitiesException
	 *             if command return wrong value (!=0).
	 */
	public static String lauchCommand(CTraceFacility aTraceFacility, Vector<String> aVectorCmd)
			throws CFacilitiesException
	{
		return lauchCommand(aTraceFacility, CStringFacilities.tabulizeStringVector(aVectorCmd));
	}

	
	/**
	 * Lauch a command line (tab of Strings). This String table (aTabCmd) contains :<br>
	 * - command name in the first index (or more if the command is surrounded by ").<br>
	 * - extra parameters in next indices.<br>
	 *<p>
	 * For instance :<br>
	 * aTabCmd = ["cl","/nologo","/C","/O2","/Ze","/W3","/WX","/I","c:\ADONIX\Include"]<br>
	 *<p>
	 * The method to lauch it is :<br>
	 * String wOut = lauchCommand(aTabCmd);
	 *<p> 
	 * Rmq : lauch a trace 1 before, at end. Log if the command return error.<br>
	 * 
	 * @param aTabCmd
	 *            command, arguments.
	 * @return the consol output of the lauch command.
	 * @throws CFacilitiesException
	 */
	public static String lauchCommand(String[] aTabCmd) throws CFacilitiesException
	{
		return lauchCommand(null, aTabCmd);
	}

	/**
	 * Lauch a command line (tab of Strings). This String table (aTabCmd) contains :<br>
	 * - command name in the first index (or more if the command is surrounded by ").<br>
	 * - extra parameters in next indices.<br>
	 *<p>
	 * For instance :<br>
	 * aTabCmd = ["cl","/nologo","/C","/O2","/Ze","/W3","/WX","/I","c:\ADONIX\Include"]<br>
	 *<p>
	 * The method to lauch it is :<br>
	 * String wOut = lauchCommand(aTraceFacility, aTabCmd);
	 *<p>
	 * Rmq : lauch a trace 1 before, at end. Log if the command return error.<br>
	 * 
	 * @param aTraceFacility
	 *            Trace facility, can be null for traces.
	 * @param aTabCmd
	 *            command, arguments.
	 * @return the output (consol output) of the command.
	 * @throws CFacilitiesException
	 */
	public static String lauchCommand(CTraceFacility aTraceFacility, String[] aTabCmd) throws CFacilitiesException
	{
		if (aTraceFacility != null)aTraceFacility.trace(CProcessFacilities.class, 1, ".lauchCompil:\tbegin");

		if (aTabCmd != null && aTabCmd.length != 0)
		{
			Runtime wCurentRuntime = Runtime.getRuntime();
			Process wCompilProcess = null;
			BufferedInputStream wCompilOut;
			BufferedInputStream wCompilError;

			// Gestion des imput sortie.
			try
			{
				// Running the array form passes each token as one argument, so quoted tokens are
				// not split again here.
				wCompilProcess = wCurentRuntime.exec(aTabCmd);
				wCompilOut = new BufferedInputStream(wCompilProcess.getInputStream());
				wCompilError = new BufferedInputStream(wCompilProcess.getErrorStream());
			}
			catch (Exception e)
			{
				// The process exists here only if opening one of its streams failed after exec
				// succeeded, so it is destroyed before reporting 301.
				if (wCompilProcess != null)
				{
					wCompilProcess.destroy();
				}
				throw new CFacilitiesException(CFacilitiesException.CANT_LAUNCH, e.toString());
			}

			try
			{
				String wResult = waitFor(aTraceFacility, wCompilProcess, wCompilOut, wCompilError);
				if (aTraceFacility != null)aTraceFacility.trace(CProcessFacilities.class, 9, wResult);
				return wResult;
			}
			catch (Throwable e)
			{
				
				StringBuilder wSBt = new StringBuilder();
				wSBt.append("\nCOMMAND:\n").append('\n');
				wSBt.append(dumpTabCmd(aTabCmd)).append('\n');
				wSBt.append(e.getMessage());
				if (aTraceFacility != null)aTraceFacility.trace(CProcessFacilities.class, 0, wSBt.toString());
				// Every failure while waiting, including the 302 from a non-zero exit, is wrapped
				// again as 302 with the command dump in front.
				throw new CFacilitiesException(CFacilitiesException.COMMAND_ERROR, wSBt.toString());
			}
		}
		else
		{
			throw new CFacilitiesException(CFacilitiesException.CANT_LAUNCH, "command empty");
		}
	}

	/**
	 * utility method to help dump tab cmd.<br>
	 */
	private static String dumpTabCmd(String[] aTabCmd)
	{
		StringBuilder wSB = new StringBuilder();
		char wSuffix;
		int wMax = aTabCmd.length;
		if (wMax > 0)
		{
			for (int wI = 0; wI < wMax; wI++)
			{
				String wArg = aTabCmd[wI];
				// Arguments starting with '-' stay on the current line and all others end a line,
				// so options print after their command; an empty argument throws at charAt(0).
				if (wArg.charAt(0) == '-')
				{
					wSuffix = ' ';
				}
				else
				{
					wSuffix = '\n';
				}
				wSB.append(wArg).append(wSuffix);
			}
		}
		return wSB.toString();
	}

	/**
	 * waitFor associated to lauchCommand method.<br>
	 * Throws a CFacilitiesException if the exit code is not 0.<br>
	 */
	private static String waitFor(CTraceFacility aTraceFacility, Process aProcess,
			BufferedInputStream aCompilOut, BufferedInputStream aCompilError) throws CFacilitiesException
	{
		if (aTraceFacility != null)aTraceFacility.trace(CProcessFacilities.class, 9, ".waitFor");
		int wResult = -1;
		StringBuilder wCompileTrace = new StringBuilder();
		StringBuilder wStrBuffOut = new StringBuilder(); // result of compile exec. NL, and other traces.
		StringBuilder wStrBuffErr = new StringBuilder(); // result of compile exec ERROR.
		boolean finished = false;

		while (!finished)
		{
			try
			{
				// Both pipes are drained on every poll so a child filling its output buffer cannot
				// block while this loop waits for it to exit.
				readAllStream(wStrBuffOut, aCompilOut);
				readAllStream(wStrBuffErr, aCompilError);
				wResult = aProcess.exitValue();
				finished = true;
			}
			catch (IllegalThreadStateException e)
			{
				// process still running: wait a little before polling again.
				try
				{
					// Polls every 50 ms; interruptions are swallowed, so this loop only ends once
					// the process has exited.
					Thread.sleep(50);
				}
				catch (InterruptedException ie)
				{
				}

			}
		}

		// A final read picks up output written between the last poll and the exit.
		readAllStream(wStrBuffOut, aCompilOut);
		readAllStream(wStrBuffErr, aCompilError);

		// Rangement des traces.
		if (wResult != 0){
			// The exit code is recorded only when non-zero, and the trace built here is used only
			// in the exception thrown below.
			wCompileTrace.append("\nRESULT:").append(new Integer(wResult).toString()).append('\n');
		}
		if (wStrBuffErr.length() > 0)
		{
			wCompileTrace.append("\nERROR:").append('\n');
			wCompileTrace.append(wStrBuffErr.toString()).append('\n');
		}
		if (wStrBuffOut.length() > 0)
		{
			wCompileTrace.append("\nOUT:").append('\n');
			wCompileTrace.append(wStrBuffOut.toString()).append('\n');
		}

		// tout erreur !=0.
		if (wResult != 0)
		{
			throw new CFacilitiesException(CFacilitiesException.COMMAND_ERROR, wCompileTrace.toString());
		}

		// Only standard output is returned on success; anything on the error stream is dropped.
		return wStrBuffOut.toString();
	}

	// put Stream in buffer
	private static void readAllStream(StringBuilder aSB, BufferedInputStream aStream)
	{
		// reads only the bytes currently available without blocking.
		int wSize = 0;
		try
		{
			wSize = aStream.available();
			if (wSize > 0)
			{
								
				// available() bounds the read, so this never blocks; bytes are decoded with the
				// platform charset, and a multi-byte character split across two reads may be
				// garbled.
				byte[] wReadBuffer = new byte[wSize];
				aStream.read(wReadBuffer, 0, wSize);
				aSB.append (new String(wReadBuffer));
			}
		}
		catch (Throwable e) // OutOfMemory or IOException
		{
			// Read errors are written into the output text and not thrown, so polling goes on.
			aSB.append("readAllStream Err:[").append(e.getMessage()).append(']');
		}
	}
}
