package com.ixvodex.util.tester;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IXLogBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.StringTokenizer;

/**
 * Base of the console testers: a command interpreter reading its commands on the standard input,
 * one a line, and writing its replies on the standard output.
 * <p>
 * The first word of a line is the command: the commands of the base (help, args, config, vers,
 * quit) are run here, the others go to monitorCommand of the tester; an unknown command shows the
 * help. main(CConsoleTester) runs a tester: initTester, the commands until "quit" (or the end of
 * the input), then disposeTester.
 */
public abstract class CConsoleTester extends CBaseTester implements IConsoleLogger {

	/** End of line of the replies. */
	protected static final String CR = "\n";

	protected static final String EMPTY = "";

	private static final String CMDE_ARGS = "args";

	private static final String CMDE_CONFIG = "config";

	private static final String CMDE_EXIT = "exit";

	private static final String CMDE_HELP = "help";

	private static final String CMDE_QUIT = "quit";

	private static final String CMDE_VERS = "vers";

	private static final String HELP_INDENT = "  ";

	private static final String PROMPT = "=>";

	private static final int SEP_LENGTH = 80;

	/**
	 * Runs the tester until the command "quit" or the end of the standard input.
	 */
	public static void main(CConsoleTester aTester) throws Exception {
		// Outside the try: if initTester fails, disposeTester is not called.
		aTester.initTester();
		try {
			aTester.displayVers();
			aTester.addLineAndPrompt("ready...");
			// Reads with the default charset. System.in is not closed.
			BufferedReader wReader = new BufferedReader(new InputStreamReader(System.in));
			String wLine;
			while ((wLine = wReader.readLine()) != null) {
				// Stops on "quit"/"exit" or at the end of the input; the finally always runs
				// disposeTester.
				if (!aTester.execLine(wLine)) {
					break;
				}
			}
		} finally {
			aTester.disposeTester();
		}
	}

	public CConsoleTester(String[] aArgs) throws CTesterException {
		super(aArgs);
	}

	protected void addHelpLine(StringBuilder aHelp, String aCommand) {
		aHelp.append(aCommand).append('\n');
	}

	protected void addHelpLine(StringBuilder aHelp, String aCommand, String aComment) {
		aHelp.append(aCommand).append(' ').append(':').append(' ').append(aComment).append('\n');
	}

	protected void addHelpSubLine(StringBuilder aHelp, String aText) {
		aHelp.append(HELP_INDENT).append(HELP_INDENT).append(aText).append('\n');
	}

	protected void addHelpTitle(StringBuilder aHelp, String aTitle) {
		aHelp.append("- ").append(aTitle).append(':').append('\n');
	}

	@Override
	public void addLine() {
		addLine(1, "");
	}

	/**
	 * Writes the line; the level is that of a trace (1 the most important).
	 */
	public void addLine(int aGravite, String aLine) {
		System.out.println(aLine);
	}

	@Override
	public void addLine(String aLine) {
		addLine(1, aLine);
	}

	@Override
	public void addLine(Throwable e) {
		StringWriter wSW = new StringWriter();
		// The full stack trace, causes included, is written as one line.
		e.printStackTrace(new PrintWriter(wSW));
		addLine(1, wSW.toString());
	}

	/**
	 * Writes the line of an object: "ClassName\tline".
	 */
	public void addLineObj(Object aObj, int aGravite, String aLine) {
		addLine(aGravite, (aObj != null ? aObj.getClass().getSimpleName() : "(null)") + '\t' + aLine);
	}

	/**
	 * Writes the line, then the prompt waiting for the next command.
	 */
	public void addLineAndPrompt(int aGravite, String aLine) {
		// A null or empty line writes only the prompt.
		if (aLine != null && aLine.length() > 0) {
			addLine(aGravite, aLine);
		}
		// The prompt has no new line; addText flushes it, so it shows before readLine blocks.
		addText(aGravite, PROMPT);
	}

	@Override
	public void addLineAndPrompt(String aLine) {
		addLineAndPrompt(1, aLine);
	}

	@Override
	public void addLineDescr(String aName, boolean aValue) {
		addLineDescr(aName, String.valueOf(aValue));
	}

	@Override
	public void addLineDescr(String aName, int aValue) {
		addLineDescr(aName, String.valueOf(aValue));
	}

	/**
	 * Writes "aName=[aValue]".
	 */
	@Override
	public void addLineDescr(String aName, String aValue) {
		addLine(1, aName + "=[" + aValue + ']');
	}

	@Override
	public void addLineFormated(String aFormat, Object... aParam) {
		// A bad format throws a runtime exception; within execLine it is reported as KO.
		addLine(1, String.format(aFormat, aParam));
	}

	@Override
	public void addLineSep() {
		addLineSep(SEP_LENGTH);
	}

	@Override
	public void addLineSep(int aSepLength) {
		// aSepLength must not be negative: the StringBuilder capacity would throw. 0 gives an
		// empty line.
		StringBuilder wSB = new StringBuilder(aSepLength);
		for (int wI = 0; wI < aSepLength; wI++) {
			wSB.append('-');
		}
		addLine(1, wSB.toString());
	}

	/**
	 * Writes the text without new line.
	 */
	public void addText(int aGravite, String aText) {
		System.out.print(aText);
		System.out.flush();
	}

	/**
	 * Builds the help: the commands of the base; the testers add theirs after calling it.
	 */
	protected void buildHelp(StringBuilder aHelp) {
		addHelpLine(aHelp, CMDE_HELP, "this help");
		addHelpLine(aHelp, CMDE_ARGS, "the arguments of the tester");
		addHelpLine(aHelp, CMDE_CONFIG, "the configuration of the tester");
		addHelpLine(aHelp, CMDE_VERS, "the version and the corrections");
		addHelpLine(aHelp, CMDE_QUIT, "end of the tester (or " + CMDE_EXIT + ")");
	}

	/**
	 * Writes the configuration of the tester.
	 */
	protected void displayConfig() {
		addLine(1, "- Config:\n" + getConfig().toStringDescr());
	}

	private void displayVers() {
		// A null result of getCorrections is allowed and shows no corrections.
		addLine(1, "- " + getClass().getSimpleName() + " version [" + getVersion() + "]");
		String[] wCorrections = getCorrections();
		if (wCorrections != null) {
			for (String wCorrection : wCorrections) {
				addLine(1, "  - [" + wCorrection + "]");
			}
		}
	}

	/**
	 * Runs one command line.
	 * 
	 * @return false when the command ends the tester
	 */
	public boolean execLine(String aLine) {
		// Words are split on whitespace; a blank line only prompts again.
		StringTokenizer wST = new StringTokenizer(aLine);
		if (!wST.hasMoreTokens()) {
			addLineAndPrompt(1, "");
			return true;
		}
		String wCommand = wST.nextToken();
		// Checked case-sensitively, before the try, and not followed by a prompt since the loop
		// ends.
		if (CMDE_QUIT.equals(wCommand) || CMDE_EXIT.equals(wCommand)) {
			addLine(1, wCommand + " OK");
			return false;
		}
		try {
			// The base commands come first, so monitorCommand never receives help, args, config or
			// vers.
			if (CMDE_HELP.equals(wCommand)) {
				StringBuilder wHelp = new StringBuilder(1024).append("- Valid commands:\n");
				buildHelp(wHelp);
				addLineAndPrompt(1, wHelp.toString());
			} else if (CMDE_ARGS.equals(wCommand)) {
				StringBuilder wSB = new StringBuilder("- Arguments:");
				for (String wArg : getArgs()) {
					wSB.append("\n  [").append(wArg).append(']');
				}
				addLineAndPrompt(1, wSB.toString());
			} else if (CMDE_CONFIG.equals(wCommand)) {
				displayConfig();
				addLineAndPrompt(1, "");
			} else if (CMDE_VERS.equals(wCommand)) {
				displayVers();
				addLineAndPrompt(1, "");
			} else if (!monitorCommand(wCommand, aLine, wST)) {
				StringBuilder wHelp = new StringBuilder(1024).append("- Unknown command [").append(wCommand).append("], valid commands:\n");
				buildHelp(wHelp);
				addLineAndPrompt(1, wHelp.toString());
			}
		} catch (RuntimeException e) {
			addLine(e);
			addLineAndPrompt(1, wCommand + " KO");
		}
		return true;
	}

	/**
	 * @return a log writing its lines in this console (steps shown as "begin"/"end" lines)
	 */
	public IXLogBase getConsoleTesterLog() {
		return new IXLogBase() {
			// Each call gives a new log with its own stack of steps.
			private final Deque<String> pSteps = new ArrayDeque<String>();

			@Override
			public void logBeginStep(String aStepName) {
				pSteps.push(aStepName);
				addLine(1, "begin step [" + aStepName + ']');
			}

			@Override
			public String logEndStep() {
				// An end without a begin writes "end step [null]" and returns null.
				String wStep = pSteps.isEmpty() ? null : pSteps.pop();
				addLine(1, "end step [" + wStep + ']');
				return wStep;
			}

			@Override
			public void logWrite(String aText) {
				addLine(1, aText);
			}

			@Override
			public void logWrite(String aFormat, Object... aArgs) {
				addLine(1, String.format(aFormat, aArgs));
			}

			@Override
			public void logWrite(Throwable e) {
				addLine(e);
			}
		};
	}

	/**
	 * @return the folder from which the tester runs (user.dir)
	 */
	protected CXFileDir getUserDir() {
		// user.dir is read on each call.
		return new CXFileDir(System.getProperty("user.dir"));
	}

	/**
	 * Runs a command of the tester.
	 * 
	 * @param aCommand
	 *            first word of the line
	 * @param aLine
	 *            the whole line
	 * @param aST
	 *            the words which follow the command
	 * @return false when the command is not one of the tester
	 */
	public abstract boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST);
}
