/*
 * Base for OSGi console command providers. It builds aligned help text from resource labels and
 * reads command arguments from the interpreter. It also locates stub WSDL files under the
 * configured install data path and sends all log output through a CCommandeLog. setInterpreter
 * must be called before logging, because until then pCommandeLog is null and every logWrite,
 * logBeginStep and logEndStep call quietly does nothing. The tracer and config service come from
 * getX3Context() while the object is being constructed.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IXLogBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

public abstract class CCommandConsoleBase extends CObjectBase implements CommandProvider, IXLogBase {

	// constantes de layout
	private static final int CMD_TITLE_SIZE = 17;
	private static final String FORMAT_DURATION = "Step duration=[%s]"; //$NON-NLS-1$
	private static final String FORMAT_REPORT = "### REPORT:\n%s"; //$NON-NLS-1$
	private static final String FORMAT_RESULT = "### RESULT:\n%s"; //$NON-NLS-1$
	static final String LIB_NBARG = "Nbargs=[%d]"; //$NON-NLS-1$
	static final String LIB_ARG = "\t- arg(%d)"; //$NON-NLS-1$
	private static final String PREFIX_1TIRET = "       - "; //$NON-NLS-1$
	private static final String PREFIX_SPACES = "         "; //$NON-NLS-1$
	private static final String PREFIX_TIRETS = "---"; //$NON-NLS-1$
	private static final String SEPLINE = "|"; //$NON-NLS-1$

	private CCommandeLog pCommandeLog = null;
	private CommandInterpreter pInterpreter;

	private CResources pResources;
	private IServiceConfig pServiceConfig;
	/**
	 * This initializer runs before the constructor body, so getX3Context() must already return a
	 * usable context during construction.
	 */
	private ITracer pTracer = getX3Context().getTracer();

	protected CCommandConsoleBase(CResources aResources) {
		super();
		this.pServiceConfig = getX3Context().getServiceConfig();
		this.pResources = aResources;
	}

	/**
	 * Add interpreter to the desc.
	 *
	 * @param aSB the description buffer.
	 * @return the description buffer itself (for chaining)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Needs setInterpreter to have run first, since pInterpreter is dereferenced.
		CStringFacilities.addInStringDescr(aSB, "Interpreter", this.pInterpreter.toString());//$NON-NLS-1$
		this.pInterpreter.toString();
		return aSB;
	}

	/**
	 * Add interpreter to the desc.
	 *
	 * @param aTB the description buffer.
	 * @return the description buffer itself (for chaining)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Interpreter", this.pInterpreter.toString());//$NON-NLS-1$
		return aTB;
	}

	protected StringBuilder addNewLineHelpInSB(StringBuilder aSB) {
		aSB.append('\n').append('\r');
		return aSB;
	}

	protected StringBuilder addOneCmdDetailedHelpInSB(StringBuilder aSB, String aCommandName) {
		this.addOneCmdHelpInSB(aSB, aCommandName);
		this.addNewLineHelpInSB(aSB);
		// For command "foo" the key is "cmd.foo.detail". The title is passed as null, so every
		// detail line is indented under the title column.
		final String wCmdDetail = this.getResources().getLabel("cmd." + aCommandName + ".detail");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return this.addOneCmdHelpInSB(aSB, null, wCmdDetail);
	}

	/**
	 * Ajoute l'aide associée à la commande dont le nom est fourni.
	 *
	 * @param aSB          buffer de construction.
	 * @param aCommandName nom de la commande.
	 * @return aSB pour chaining.
	 */
	protected StringBuilder addOneCmdHelpInSB(StringBuilder aSB, String aCommandName) {
		final String wCmdTitle = this.getResources().getLabel("cmd." + aCommandName + ".title");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final String wCmdText = this.getResources().getLabel("cmd." + aCommandName + ".text");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return this.addOneCmdHelpInSB(aSB, wCmdTitle, wCmdText);
	}

	protected StringBuilder addOneCmdHelpInSB(StringBuilder aSB, String aComandTitle, String aText) {
		// The text is split on '|'. With title "list" and text "Show|Use -a", the first line is "
		// - " plus "list" padded to 17, then "Show", and the next line is 9 plus 17 spaces before
		// "Use -a". Text with no tokens appends nothing, not even the title.
		final StringTokenizer wST = new StringTokenizer(aText, SEPLINE);
		if (wST.hasMoreTokens()) {
			if ((aComandTitle != null) && (aComandTitle.length() > 0)) {
				aSB.append(PREFIX_1TIRET);
				aSB.append(CStringFacilities.alignStringToLeft(aComandTitle, CMD_TITLE_SIZE));
			} else {
				aSB.append(PREFIX_SPACES);
				aSB.append(CStringFacilities.buildStringFromChar(' ', CMD_TITLE_SIZE));
			}
			aSB.append(wST.nextToken());
			while (wST.hasMoreTokens()) {
				this.addNewLineHelpInSB(aSB);
				aSB.append(PREFIX_SPACES);
				aSB.append(CStringFacilities.buildStringFromChar(' ', CMD_TITLE_SIZE));
				aSB.append(wST.nextToken());
			}
		}
		return aSB;
	}

	protected StringBuilder addTitleHelpInSB(StringBuilder aSB, String aTitle) {
		this.addNewLineHelpInSB(aSB);
		aSB.append(PREFIX_TIRETS).append(aTitle);
		return aSB;
	}

	protected ArrayList<String> buildArgs(CommandInterpreter aInterpreter) {
		final ArrayList<String> wArgs = new ArrayList<>();
		// Consumes the interpreter's arguments until nextArgument returns null, so they cannot be
		// read a second time from the interpreter.
		for (String wArg = aInterpreter.nextArgument(); wArg != null; wArg = aInterpreter.nextArgument()) {
			wArgs.add(wArg);

		}
		return wArgs;
	}

	protected CXFileDir buildQualifierStubWsdlDir() {
		return new CXFileDir(this.getInstallDataPath(), CConstants.SUBPATH_QUALIFIERWSDL);
	}

	protected CXFileDir buildExtendsStubClasseDir() {
		return new CXFileDir(this.getInstallDataPath(), CConstants.SUBPATH_EXTENDSCLASSES);
	}

	protected String buildStubUri(String aStubId) throws Exception {
		return new CXFile(this.getStuFile(aStubId)).getAbsolutePath();

	}

	private CXFile getStuFile(String aStubId) throws Exception {

		// Tries "<id>.wsdl" first and then "<id>.xml" in the same directory. If neither exists, it
		// throws an exception.
		CXFile wFile = new CXFile(buildQualifierStubWsdlDir(), buildStubWsdlFileName(aStubId, ".wsdl")); //$NON-NLS-1$
		if (wFile.exists()) {
			return wFile;
		}
		wFile = new CXFile(buildQualifierStubWsdlDir(), buildStubWsdlFileName(aStubId, ".xml")); //$NON-NLS-1$
		if (wFile.exists()) {
			return wFile;
		}

		throw new Exception(String.format("No [%s] wsdl file exists in the folder [%s].", aStubId, buildQualifierStubWsdlDir().getAbsolutePath())); //$NON-NLS-1$
	}

	private String buildStubWsdlFileName(String aStubId, String aExtension) {
		return aStubId + aExtension;
	}

	protected String cmdeArgs2String(ArrayList<String> wArgs) {
		final StringBuilder wSB = new StringBuilder();

		final int wMax = wArgs.size();
		// For arguments [a, b] this gives "Nbargs=[2]", then the arg(0) description, a newline,
		// and the arg(1) description. There is no newline before the first argument.
		wSB.append(String.format(LIB_NBARG, wMax));
		for (int wI = 0; wI < wMax; wI++) {
			if (wI > 0) {
				wSB.append('\n');
			}

			CStringFacilities.addInStringDescr(wSB, String.format(LIB_ARG, wI), wArgs.get(wI));
		}

		return wSB.toString();

	}

	public void logEndStep(CTraceTimer aTimer) {
		// The timer is stopped and its duration logged before the step is closed, so the duration
		// line belongs to that step.
		aTimer.stop();
		this.logWrite(FORMAT_DURATION, aTimer.getFormatedDuration());
		this.logEndStep();
	}

	/**
	 * Returns the command's help message.
	 */
	@Override
	public abstract String getHelp();

	protected String getInstallDataPath() {
		return this.pServiceConfig.getInstallDataPath();
	}

	protected CommandInterpreter getInterpreter() {
		return this.pInterpreter;
	}

	protected IXLogBase getLogger() {
		return this;
	}

	protected CResources getResources() {
		return this.pResources;
	}

	protected IServiceConfig getServiceConfig() {
		return this.pServiceConfig;
	}

	@Override
	public ITracer getTracer() {
		return this.pTracer;
	}

	protected boolean isHelpAsked(List<String> aArgs) {

		// Help is requested when the first argument contains '?' anywhere, for example "?" or
		// "-?". A null or empty list never counts as a request.
		return (aArgs != null) && (aArgs.size() > 0) && aArgs.get(0).contains("?");//$NON-NLS-1$
	}

	public void logBeginStep(String aText) {
		if (this.pCommandeLog != null) {
			this.pCommandeLog.logBeginStep(aText);
		}
	}

	public String logEndStep() {
		if (this.pCommandeLog != null) {
			return this.pCommandeLog.logEndStep();

		}
		return null;

	}

	public void logWrite(String atext) {
		if (this.pCommandeLog != null) {
			this.pCommandeLog.logWrite(atext);
		}
	}

	public void logWrite(String aFormat, Object... aArgs) {
		if (this.pCommandeLog != null) {
			this.pCommandeLog.logWrite(aFormat, aArgs);
		}
	}

	public void logWrite(Throwable e) {
		if (this.pCommandeLog != null) {
			this.pCommandeLog.logWrite(e);
		}
	}

	/**
	 * Logs the name of the executed command.
	 *
	 * @param aCommandName the command
	 */
	public void LogWriteCommand(String aCommandName) {
		this.logWrite("Command [%s]", aCommandName);
	}

	protected void logWriteList(List<String> aList) {
		final Iterator<String> wLines = aList.iterator();
		while (wLines.hasNext()) {
			this.logWrite(wLines.next());
		}

	}

	/**
	 * Print out the report.
	 *
	 * @param aReport
	 */
	public void logWriteReport(IReport aReport) {
		// A null report is logged as the literal text "null".
		this.logWrite(FORMAT_REPORT, aReport != null ? aReport.toText() : "null");
	}

	/**
	 * Print out the result.
	 *
	 * @param aResult
	 */
	public void logWriteResult(Object aResult) {
		// A null result logs nothing at all, and an IDescriber is logged with its descriptive
		// form.
		if (aResult != null) {
			if (aResult instanceof IDescriber) {
				this.logWrite(FORMAT_RESULT, ((IDescriber) aResult).toStringDescr());
			} else {
				this.logWrite(FORMAT_RESULT, aResult.toString());
			}
		}

	}

	protected void logWriteSortedList(List<String> aList) {
		// Lines are ordered by CPropertyComparator, and the TreeSet drops any line that the
		// comparator judges equal to one already added.
		final TreeSet<String> wTreeSet = new TreeSet<>(new CPropertyComparator());
		wTreeSet.addAll(aList);
		final Iterator<String> wLines = wTreeSet.iterator();
		while (wLines.hasNext()) {
			this.logWrite(wLines.next());
		}
	}

	protected void logWriteStack(Throwable e) {
		final StringWriter wSW = new StringWriter();
		final PrintWriter wPW = new PrintWriter(wSW);
		e.printStackTrace(wPW);
		// The trace goes through printText, so each stack line becomes a separate logWrite.
		this.printText("### Stack:\n" + wSW.getBuffer().toString());
	}

	/**
	 * Print a text on the output console.
	 *
	 * @param aText the text (will be printed line by line).
	 */
	protected void printText(String aText) {
		if ((aText != null) && (aText.length() > 0)) {
			// Both '\n' and '\r' are delimiters, and StringTokenizer skips delimiter runs, so
			// blank lines are dropped.
			final StringTokenizer wST = new StringTokenizer(aText, "\n\r"); //$NON-NLS-1$
			while (wST.hasMoreTokens()) {
				this.logWrite(wST.nextToken());
			}
		}

	}

	protected void setInterpreter(CommandInterpreter aInterpreter) {
		this.pInterpreter = aInterpreter;
		// Each call replaces the log with a new CCommandeLog bound to the new interpreter and the
		// tracer.
		this.pCommandeLog = new CCommandeLog(this.getTracer(), this.pInterpreter);
	}

	@X3Context
	public IMainContext getX3Context() {
		return null;
	}
}
