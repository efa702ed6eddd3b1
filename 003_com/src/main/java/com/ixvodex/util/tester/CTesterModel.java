/*
 * Runs a console tester whose command hook, monitorCommand, recognises sample, auto, beforeauto
 * and afterauto, sends each to a display method and returns false for anything else. initTester
 * opens a trace client and a channel that becomes pTracer, and disposeTester destroys that
 * channel; pTracer stays null if initTester fails, because it catches and logs any error. The auto
 * command loops execLine over beforeauto, "sample param1" and afterauto, while pExecAuto counts
 * runs: above zero means auto mode, below two means the first run. The addLine and addText
 * overrides drop output from the second run onward, so a long auto session prints full detail only
 * once.
 */
package com.ixvodex.util.tester;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

/* ******************************************************************************************* */
/**
 * 
 CTesterModel
 * 
 */
public class CTesterModel extends CConsoleTester {

	/* ************************************************************************ */
	/* STATIC */
	/* ************************************************************************ */

	/* ************************************************************************ */
	static final String TESTER_TITLE = "MODEL"; 
	
	/**
	 * Entry point: builds the tester from the command-line arguments and hands it to the inherited
	 * static main; any Throwable, including a CTesterException from the constructor, is printed
	 * and ends the process with status 1.
	 */
	public static void main(final String[] aArgs) {
		try {
			// Lance un nouveau CTesterModel
			main(new CTesterModel(aArgs));
		} catch (final Throwable e) {
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}

	/* ************************************************************************ */
	/* CONSTANTES */
	/* ************************************************************************ */

	private final static String CMDE_AUTO = "auto";
	/**
	 * beforeauto and afterauto can be typed by hand, and auto also replays them through execLine
	 * on each run; autoexec only labels the line written by displayAutoExec.
	 */
	private final static String CMDE_AUTOAFTER = "afterauto";
	private final static String CMDE_AUTOBEFORE = "beforeauto";
	private final static String CMDE_AUTOEXEC = "autoexec";
	private final static String CMDE_SAMPLE = "sample";

	private final static String[] CORRECTIONS = {
		"2005-02-15: Création de la classe CTesterModel",
	};

	private final static String VERSION = "2005-02-15";
	/* ************************************************************************ */
	/* VARIABLES */
	/* ************************************************************************ */
	private int pExecAuto = 0;

	//define the chanel the model use to trace more easy.
	
	private	 CTraceCliChanel pTraceChanel = null;
	private	 CTraceCli pTraceCli = null;
	/**
	 * Same object as pTraceChanel, used through ITracer; it is assigned only once the channel
	 * exists.
	 */
	private	 ITracer pTracer = null;
	
	/* ************************************************************************ */
	/* CONSTRUCTEURS */
	/* ************************************************************************ */
	/* ************************************************************************ */
	/**
	 * Constructeur
	 * 
	 * @param aArgs
	 *            les paramètres de lignes de commande
	 * @exception CTesterException
	 *                contient la raison de l'erreur
	 */
	public CTesterModel(final String[] aArgs) throws CTesterException {
		super(aArgs);
	}

	/* ************************************************************************ */
	/* METHODES */
	/* ************************************************************************ */

	/* ************************************************************************ */
	public void addLine(final int aGravite, final String aString) {
		// Lines are dropped while pExecAuto is 2 or more, so they reach the console only outside
		// auto mode or on the first auto run.
		if (isFirstRunAuto()) {
			super.addLine(aGravite, aString);
		}
	}

	/* ************************************************************************ */
	public void addText(final int aGravite, final String aString) {
		if (isFirstRunAuto()) {
			super.addText(aGravite, aString);
		}
	}

	/* ************************************************************************ */
	protected void buildHelp(final StringBuilder aHelp) {
		// Appends this tester's commands after the help text built by the base class.
		super.buildHelp(aHelp);
		aHelp.append(CMDE_SAMPLE).append("\t exemple de commande.\n");
		aHelp.append(CMDE_AUTO).append('\n');
		aHelp.append("\t 2 paramètres: \n");
		aHelp.append("\t - nombre de cycles. (1 par défaut) \n");
		aHelp.append("\t - nombre de formateur en parallèle. (1 par défaut) \n");
	}

	/* ************************************************************************ */
	void displayAuto(final StringTokenizer aST) {
		// Setting 1 before the loop marks auto mode and lets the first run print fully; with no
		// argument the count defaults to one run.
		pExecAuto = 1; // debut de l'automatisme
		String wParam1 = "1";
		if (aST.hasMoreTokens()) {
			wParam1 = aST.nextToken();
		}
		try {
			// One is added so pExecAuto can count from 1 with an exclusive loop test: "auto 3"
			// gives wNbRun 4, runs with pExecAuto 1, 2 and 3, and reports nbrun=[3]. A non-numeric
			// count throws NumberFormatException here and goes to the catch.
			final int wNbRun = Integer.parseInt(wParam1) + 1;
			while (pExecAuto < wNbRun) {
				final StringBuilder wSB = new StringBuilder();
				CStringFacilities.addInStringDescr(wSB, "run",  pExecAuto);
				CStringFacilities.addInStringDescr(wSB, "freeMemory", Runtime.getRuntime().freeMemory());
				// Calls the base addLine directly so the START line, with run number and free
				// memory, shows on every run despite the first-run filter.
				super.addLine(1, CMDE_AUTO + " START" + wSB.toString());
				// Each run dispatches beforeauto, the sample command, then afterauto as if typed
				// on the console.
				execLine(CMDE_AUTOBEFORE);
				displayAutoExec();
				execLine(CMDE_AUTOAFTER);
				pExecAuto++;
			}
			// Reset before the summary so it is printed and later commands are no longer treated
			// as auto mode.
			pExecAuto = 0;
			this.addLineAndPrompt(1, CMDE_AUTO + " OK nbrun=[" +( wNbRun - 1)+ "]");
		} catch (final Throwable e) {
			// pTracer is null if initTester failed, in which case this trace is skipped.
			pExecAuto = 0; // En cas d'erreur, je sors automatiquement de l'automatisme
			if (pTracer != null) {
				pTracer.trace(this, "displayAuto", e);
			}
			// Because pExecAuto was reset just above, the overridden addLine prints this error
			// even when the failure came on a later run.
			addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
			this.addLineAndPrompt(1, CMDE_AUTO + " NOTOK"+ "\n");
		}
	}


	
	/* ************************************************************************ */
	void displayAutoAfter(final StringTokenizer aST) {
		// Outside auto mode the command is framed by START and a prompt; in auto mode it only logs
		// an "(automode) OK" line and leaves the prompt to displayAuto.
		if (!isExecAuto()) {
			addLine(1, CMDE_AUTOAFTER +  " START");
		}
		// The level filter is checked first so no trace buffer is taken when level 1 is off; the
		// buffer is pushed back after tracing.
		if (pTracer != null && pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayAutoAfter");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			if (!isExecAuto()) {
				this.addLineAndPrompt(1, CMDE_AUTOAFTER + " OK");
			} else {
				this.addLine(1, CMDE_AUTOAFTER +" (automode) OK");
			}
		} catch (final Throwable e) {
			pTracer.trace(this, "displayAutoAfter", e);
			this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
			if (!isExecAuto()) {
				this.addLineAndPrompt(1, CMDE_AUTOAFTER + "KO"+ "\n");
			}
		}
	}

	/* ************************************************************************ */
	void displayAutoBefore(final StringTokenizer aST) {
		// Same START, trace and OK sequence as displayAutoAfter, with no prompt in auto mode.
		if (!isExecAuto()) {
			addLine(1, CMDE_AUTOBEFORE +  " START");
		}
		if (pTracer != null && pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayAutoBefore");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			if (!isExecAuto()) {
				this.addLineAndPrompt(1, CMDE_AUTOBEFORE + " OK");
			} else {
				this.addLine(1, CMDE_AUTOBEFORE +" (automode) OK");
			}
		} catch (final Throwable e) {
			pTracer.trace(this, "displayAutoBefore", e);
			this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
			if (!isExecAuto()) {
				this.addLineAndPrompt(1, CMDE_AUTOBEFORE + " KO"+ "\n");
			}
		}
	}

	
	/* ************************************************************************ */
	void displayAutoExec() {
				// Runs sample with one argument through normal dispatch; since pExecAuto is set,
				// sample takes its auto-mode branch.
				execLine(CMDE_SAMPLE +  " param1");
				this.addLine(1, CMDE_AUTOEXEC +" (automode) OK");
	}


	/* ************************************************************************ */
	void displaySample(final StringTokenizer aST) {
		// Same START, trace and OK sequence as the before and after commands.
		if (!isExecAuto()) {
			addLine(1, CMDE_SAMPLE +  " START");
		}
		if (pTracer != null && pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("displaySample");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			if (!isExecAuto()) {
				this.addLineAndPrompt(1, CMDE_SAMPLE + " OK");
			} else {
				this.addLine(1, CMDE_SAMPLE +" (automode) OK");
			}
		} catch (final Throwable e) {
			pTracer.trace(this, "displaySample", e);
			this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
			if (!isExecAuto()) {
				this.addLineAndPrompt(1, CMDE_SAMPLE + " NOTOK"+ "\n");
			}
		}
	}

	/* ************************************************************************ */
	public void disposeTester() {
		addLine(1, "CTester.dispose : begin");
		// Closes only what initTester created; when pTraceChanel is set, pTraceCli is too, since
		// the channel comes from it.
		if (pTraceChanel != null){
			addLine(1, "CTester.dispose : close canal=[" + pTraceChanel.toString() + "]");
			pTraceCli.destroyChanel(pTraceChanel);			
		}
	}

	/* ************************************************************************ */
	public String[] getCorrections() {
		return CORRECTIONS;
	}

	/* ************************************************************************ */
	public String getVersion() {
		return VERSION;
	}

	/* ************************************************************************ */
	public String[] initArgs(final String[] aArgs) {
		// Arguments pass through unchanged.
		return aArgs;
	}

	/* ************************************************************************ */
	public void initTester() {
		addLine(1, "CTester.init : begin");
		try {
		    
			// A failure here or in newChanel leaves pTracer null, and the catch logs it so the
			// tester starts without tracing.
			pTraceCli = new CTraceCli("MODEL", true, "localhost", 1515);
			addLine(1,  "CTester.init : new tracecli=[" + pTraceCli.toStringDescr() + "]");
			pTraceChanel = pTraceCli.newChanel(true, "MODEL", 9);
			pTracer = pTraceChanel;
			addLine(1, "CTester.init : new canal=[" + pTraceChanel.toString() + "]");
			pTracer.trace(this, 1, ".init"+ "\t" +"OK");
		} catch (final Throwable e) {
			addLine(1, "CTester.init :" + "\n" + CException.eInString(e));
		}
	}

	/* ************************************************************************ */
	boolean isExecAuto() {
		// pExecAuto is 0 outside auto mode and the current run number, from 1, during it.
		return pExecAuto > 0;
	}

	/* ************************************************************************ */
	boolean isFirstRunAuto() {
		// True for 0 and 1: not in auto mode, or on its first run.
		return pExecAuto < 2;
	}

	/* ************************************************************************ */
	public boolean monitorCommand(final String aCommand, final String aLine, final StringTokenizer aST) {
		// Returns true when the command is handled here; any tokens left in aST are read by the
		// chosen method.
		boolean wKnownCommand = true;
		if (aCommand.equals(CMDE_SAMPLE)) {
			displaySample(aST);
		} else if (aCommand.equals(CMDE_AUTO)) {
			displayAuto(aST);
		} else if (aCommand.equals(CMDE_AUTOAFTER)) {
			displayAutoAfter(aST);
		} else if (aCommand.equals(CMDE_AUTOBEFORE)) {
			displayAutoBefore(aST);
		} else {
			wKnownCommand = false;
		}
		return wKnownCommand;
	}

}
