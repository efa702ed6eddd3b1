/*
 * Adds stub commands to an OSGi console: listing generated stub classes and WSDL files, generating
 * a stub or its documentation from a WSDL, querying stub infos, and creating a stub for an
 * endpoint. Each long command, reachable through a short alias, sets the interpreter and either
 * prints detailed help or logs the command with its arguments and hands them to a doCmde or doList
 * method. Those methods fill in defaults for missing arguments, build a CThreadCommandStub
 * subclass, call execCmde on it, and log its result and report inside a timed step. The stub
 * subclasses reach the service stubs class by reflection and invoke its generate, generateDoc or
 * getInfos method, except the new-stub command, which calls the stub factory directly.
 */
package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.runtime.bundle.factory.CToolFactoryStubs;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;
import com.zenvonor.x3.shared.bundles.IToolThread;
import com.zenvonor.x3.shared.bundles.reflect.CCallSignature;
import com.zenvonor.x3.shared.bundles.reflect.CToolReflection;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;

/**
 * Add on Console to execute methods on Stubs
 */
public class CCommandConsoleStubs extends CCommandConsoleBase2 {

	/**
	 * Formats for the values a command logs before it runs; the %s receives the resolved argument
	 * or its default.
	 */
	private static final String FORMAT_STUBENDPOINT = " - StubEndpoint=[%s]";
	private static final String FORMAT_STUBID = " - StubId=[%s]";
	private static final String FORMAT_STUBSTAMP = " - StubStamp=[%s]";
	private static final String FORMAT_STUBURL = " - StubUrl=[%s]";

	/**
	 * Listing line: 1-based position, then file name. The position shown for WSDL files is the
	 * number the generating commands accept in place of a stub id.
	 */
	private static final String FORMAT_LISTFILES = " - (%d) [%s]";

	static final String LIB_ARG = "\t- arg(%d)";

	/**
	 * Labels passed to logBeginStep by each doCmde or doList method.
	 */
	private static final String LIB_METHOD_DCLS = "doCmdeListStubs";
	private static final String LIB_METHOD_DLW = "doCmdeListWsdls";

	private static final String LIB_METHOD_DCNS = "doCmdeNewStub";
	private static final String LIB_METHOD_DCGD = "doCmdeGenDoc";
	private static final String LIB_METHOD_DCGS = "doCmdeGenStub";

	private static final String LIB_METHOD_DCSI = "doCmdeStubInfos";
	/**
	 * Command names, used as keys for getDetailedHelp and getHelp and logged by LogWriteCommand;
	 * each one also has a short alias handler.
	 */
	private static final String LIB_METHOD_SG = "stubgen";

	private static final String LIB_METHOD_SGD = "stubgendoc";
	private static final String LIB_METHOD_SWL = "stubwsdllist";
	private static final String LIB_METHOD_SL = "stublist";

	private static final String LIB_METHOD_SI = "stubinfos";

	private static final String LIB_METHOD_SN = "stubnew";

	/**
	 * Defaults used when a command gets no stub id or no endpoint argument.
	 */
	private static final String STUB_MORTGAGE_ENDPOINT = "http://www.webservicex.net/MortgageIndex.asmx";

	private static final String STUB_MORTGAGE_ID = "MortgageIndex";

	/**
	 * Runs the service stubs generateDoc method for one stub id and returns whatever that call
	 * returns.
	 */
	protected class CThreadCommandGenDoc extends CThreadCommandStub implements IToolThread {

		private String pStubId;

		public CThreadCommandGenDoc(CResources aResources, String aStubId) {
			super(aResources);

			pStubId = aStubId;
		}

		@Override
		Object execCommand() throws Exception {

			Class<?> wClassServiceStubs = findServiceStubs();
			CCommandConsoleStubs.this.logWrite(FORMAT_CLASSSERVICE_STUB, new Object[] { wClassServiceStubs.toString() });
			CCommandConsoleStubs.this.logWrite(FORMAT_CANNONICAL_NAME, new Object[] { wClassServiceStubs.getCanonicalName() });

			/*
			 * get method generate doc
			 */
			Method wMethodGenerate = findServiceStubsGenerateDoc(wClassServiceStubs);
			CCommandConsoleStubs.this.logWrite(FORMAT_METHOD_GENSTUB, new Object[] { wMethodGenerate.toString() });

			/*
			 * use it
			 */
			return wMethodGenerate.invoke(wClassServiceStubs, pStubId);
		}

		/**
		 * Looks up, through CToolReflection, a method named generateDoc whose signature is a
		 * single String.
		 */
		private Method findServiceStubsGenerateDoc(Class<?> aClassServiceStubs) throws Exception {

			CCallSignature wSignature = new CCallSignature(getTracer(), new Class[] { String.class });
			return CToolReflection.findMethod(aClassServiceStubs, "generateDoc", wSignature);
		}

	}

	/**
	 * Runs generate on the service stubs class with the stub id, the stamp and the full WSDL text.
	 */
	public class CThreadCommandGenStub extends CThreadCommandStub implements IToolThread {

		private String pStamp;
		private String pStubId;
		private String pWsdl;

		public CThreadCommandGenStub(CResources aResources, String aStubId, String aStamp, String aWsdl) {
			super(aResources);

			pStubId = aStubId;
			pStamp = aStamp;
			pWsdl = aWsdl;

		}

		@Override
		Object execCommand() throws Exception {

			Class<?> wClassServiceStubs = findServiceStubs();
			CCommandConsoleStubs.this.logWrite(FORMAT_CLASSSERVICE_STUB, new Object[] { wClassServiceStubs.toString() });
			CCommandConsoleStubs.this.logWrite(FORMAT_CANNONICAL_NAME, new Object[] { wClassServiceStubs.getCanonicalName() });

			/*
			 * get method generate
			 */
			Method wMethodGenerate = findServiceStubsGenerate(wClassServiceStubs);
			CCommandConsoleStubs.this.logWrite(FORMAT_METHOD_GENSTUB, new Object[] { wMethodGenerate.toString() });

			// All three arguments are Strings, so a swapped order would still match the signature;
			// the reflected generate receives id, stamp, WSDL text in this order.
			return wMethodGenerate.invoke(wClassServiceStubs, pStubId, pStamp, pWsdl);
		}

		private Method findServiceStubsGenerate(Class<?> aClassServiceStubs) throws Exception {

			CCallSignature wSignature = new CCallSignature(getTracer(),
					new Class[] { String.class, String.class, String.class });
			return CToolReflection.findMethod(aClassServiceStubs, "generate", wSignature);
		}

	}

	/**
	 * Runs getInfos on the service stubs class for one stub id and returns its result.
	 */
	public class CThreadCommandGetInfos extends CThreadCommandStub {

		private String pStubId;

		public CThreadCommandGetInfos(CResources aResources, String aStubId) {
			super(aResources);
			
			pStubId = aStubId;

		}

		@Override
		Object execCommand() throws Exception {

			Class<?> wClassServiceStubs = findServiceStubs();
			CCommandConsoleStubs.this.logWrite(FORMAT_CLASSSERVICE_STUB, new Object[] { wClassServiceStubs.toString() });
			CCommandConsoleStubs.this.logWrite(FORMAT_CANNONICAL_NAME, new Object[] { wClassServiceStubs.getCanonicalName() });

			/*
			 * get method getInfos
			 */
			Method wMethodGetInfos = findServiceStubsGetInfos(wClassServiceStubs);
			CCommandConsoleStubs.this.logWrite(FORMAT_METHOD_GETINFOS, new Object[] { wMethodGetInfos.toString() });

			return wMethodGetInfos.invoke(wClassServiceStubs, pStubId);
		}

		private Method findServiceStubsGetInfos(Class<?> aClassServiceStubs) throws Exception {

			CCallSignature wSignature = new CCallSignature(getTracer(), new Class[] { String.class });
			return CToolReflection.findMethod(aClassServiceStubs, "getInfos", wSignature);
		}

	}

	/**
	 * Base of the stub commands: subclasses supply execCommand, and run wraps it so that the
	 * result is stored with setResult and any exception is traced and logged instead of escaping.
	 */
	abstract class CThreadCommandStub extends CCommandThreadDeamon {

		protected static final String FORMAT_CANNONICAL_NAME = " - CanonicalName    =[%s]";
		protected static final String FORMAT_CLASSSERVICE_STUB = " - ClassServiceStubs=[%s]";
		protected static final String FORMAT_METHOD_GENSTUB = " - MethodGenStub    =[%s]";
		protected static final String FORMAT_METHOD_GETINFOS = " - MethodGetInfos   =[%s]";
		protected static final String LIB_METHOD_RUN = "run";

		CThreadCommandStub(CResources aResources) {
			super(aResources);

		}

		abstract Object execCommand() throws Exception;

		/**
		 * The service stubs class is located by its fully qualified name, so renaming or moving
		 * that class breaks every reflective command in this file.
		 */
		Class<?> findServiceStubs() throws Exception {

			return CToolReflection
					.findClass("com.zenvonor.x3.runtime.bundle.webservices.CServiceStubsImpl");
		}

		@Override
		public void run() {
			CCommandConsoleStubs.this.logBeginStep(LIB_METHOD_RUN);

			try {
				// The catch does not rethrow, so logEndStep below runs whether execCommand
				// succeeds or fails.
				setResult(execCommand());
			} catch (Exception e) {
				getTracer().trace(this, LIB_METHOD_RUN, e);
				CCommandConsoleStubs.this.logWrite(e);
			}

			CCommandConsoleStubs.this.logEndStep();
		}
	}

	/**
	 * Creates a stub through CToolFactoryStubs.newStub for an id and an endpoint; unlike the other
	 * commands it uses no reflection.
	 */
	public class CThreadCommandUseStub extends CThreadCommandStub {

		private String pStubEndpoint;
		private String pStubId;

		public CThreadCommandUseStub(CResources aResources, String aStubId, String aStubEndpoint) {
			super(aResources);

			pStubId = aStubId;
			pStubEndpoint = aStubEndpoint;

		}

		@Override
		Object execCommand() throws Exception {

			return CToolFactoryStubs.newStub(pStubId, pStubEndpoint);
		}

	}

	/* *******************************
	*
	* Constructors
	*
	********************************/

	protected CCommandConsoleStubs(CResources aResources) {
		super(aResources);
	}

	/* *******************************
	*
	* Command Line Handlers
	*
	********************************/

	public boolean _sl(CommandInterpreter aInterpreter) {

		// Short alias. Every alias delegates, so each long handler holds the only logic for its
		// command.
		return _stublist(aInterpreter);
	}

	public boolean _stublist(CommandInterpreter aInterpreter) {
		// Stored before any output call in this handler. Each handler returns true whatever the
		// arguments or the outcome.
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);

		// A help request prints only this command's detailed help and runs nothing.
		if (isHelpAsked(wArgs)) {
			printText(getDetailedHelp(LIB_METHOD_SL));
		} else {

			LogWriteCommand(LIB_METHOD_SL);
			logWrite(cmdeArgs2String(wArgs));

			// The argument list is passed along, though the listing ignores it.
			doListStubs(wArgs);
		}
		return true;
	}

	public boolean _swl(CommandInterpreter aInterpreter) {

		return _stubwsdllist(aInterpreter);
	}

	public boolean _stubwsdllist(CommandInterpreter aInterpreter) {
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);

		if (isHelpAsked(wArgs)) {
			printText(getDetailedHelp(LIB_METHOD_SWL));
		} else {

			LogWriteCommand(LIB_METHOD_SWL);
			logWrite(cmdeArgs2String(wArgs));

			doListWsdls(wArgs);
		}
		return true;
	}

	public boolean _sgd(CommandInterpreter aInterpreter) {

		return _stubgendoc(aInterpreter);
	}

	public boolean _stubgendoc(CommandInterpreter aInterpreter) {
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);

		if (isHelpAsked(wArgs)) {
			printText(getDetailedHelp(LIB_METHOD_SGD));
		} else {

			LogWriteCommand(LIB_METHOD_SGD);
			logWrite(cmdeArgs2String(wArgs));

			// Arguments: an optional stub id or WSDL index.
			doCmdeGenDoc(wArgs);
		}
		return true;
	}

	public boolean _sg(CommandInterpreter aInterpreter) {

		return _stubgen(aInterpreter);
	}

	public boolean _stubgen(CommandInterpreter aInterpreter) {
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);

		if (isHelpAsked(wArgs)) {
			printText(getDetailedHelp(LIB_METHOD_SG));
		} else {

			LogWriteCommand(LIB_METHOD_SG);
			logWrite(cmdeArgs2String(wArgs));

			// Arguments, read by position: an optional stub id or WSDL index, then a WSDL URI,
			// then a stamp.
			doCmdeGenStub(wArgs);
		}
		return true;
	}

	public boolean _si(CommandInterpreter aInterpreter) {

		return _stubinfos(aInterpreter);
	}

	public boolean _stubinfos(CommandInterpreter aInterpreter) {
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);

		if (isHelpAsked(wArgs)) {
			printText(getDetailedHelp(LIB_METHOD_SI));
		} else {

			LogWriteCommand(LIB_METHOD_SI);
			logWrite(cmdeArgs2String(wArgs));

			// Arguments: an optional stub id only. A number is not converted to a WSDL file name
			// here.
			doCmdeStubInfos(wArgs);
		}
		return true;
	}

	public boolean _sn(CommandInterpreter aInterpreter) {

		return _stubnew(aInterpreter);
	}

	public boolean _stubnew(CommandInterpreter aInterpreter) {
		setInterpreter(aInterpreter);
		ArrayList<String> wArgs = buildArgs(aInterpreter);

		if (isHelpAsked(wArgs)) {
			printText(getDetailedHelp(LIB_METHOD_SN));
		} else {

			LogWriteCommand(LIB_METHOD_SN);
			logWrite(cmdeArgs2String(wArgs));

			// Arguments: an optional stub id or WSDL index, then an endpoint.
			doCmdeNewStub(wArgs);
		}
		return true;
	}

	/* *******************************
	*
	* doCmde...
	*
	********************************/

	private void doCmdeGenDoc(ArrayList<String> aArgs) {

		// The timer starts before the step, so the time given to logEndStep covers both argument
		// resolution and execution.
		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCGD);

		try {

			String wStubId = STUB_MORTGAGE_ID;
			if (aArgs.size() > 0) {
				wStubId = aArgs.get(0);
			}

			// An all-digit id is treated as a 1-based index into the WSDL listing and is replaced
			// by that file's name without extension. For example, 2 with a second file
			// MortgageIndex.wsdl becomes MortgageIndex. Zero, a number past the end of the list,
			// or one too large for an int throws, and the catch below handles it.
			if (CXStringUtils.isNumeric(wStubId)) {
				wStubId = getOneWsdlFile(wStubId).getNameWithoutExtension();
			}

			logWrite(FORMAT_STUBID, new Object[] { wStubId });

			/*
		 	* Execute in a command thread
		 	*/
			CThreadCommandGenDoc wTC = new CThreadCommandGenDoc(getResources(), wStubId);
			// execCmde is inherited from the base class. Its result and the command's report are
			// logged in that order.
			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());

		} catch (Exception e) {
			// Any failure reaching here is logged, and the step is still closed below.
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	private void doCmdeGenStub(ArrayList<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCGS);

		try {

			String wStubId = STUB_MORTGAGE_ID;
			if (aArgs.size() > 0) {
				wStubId = aArgs.get(0);
			}

			if (CXStringUtils.isNumeric(wStubId)) {
				wStubId = getOneWsdlFile(wStubId).getNameWithoutExtension();
			}

			logWrite(FORMAT_STUBID, new Object[] { wStubId });

			// The default URI is derived from the resolved id, so any numeric index has already
			// been turned into a name; a second argument replaces it.
			String wStubUri = buildStubUri(wStubId);

			if (aArgs.size() > 1) {
				wStubUri = aArgs.get(1);
			}
			logWrite(FORMAT_STUBURL, new Object[] { wStubUri });

			// The default stamp is the current local time; a third argument overrides it.
			String wStubStamp = getStamp();
			if (aArgs.size() > 2) {
				wStubStamp = aArgs.get(2);
			}
			logWrite(FORMAT_STUBSTAMP, new Object[] { wStubStamp });

			// The WSDL is read in full before the command object is built, so an unreadable URI
			// stops the command here.
			String wWsdl = readWsdl(wStubUri);

			/*
		 	* Execute in a command thread
		 	*/
			CThreadCommandGenStub wTC = new CThreadCommandGenStub(getResources(), wStubId, wStubStamp, wWsdl);
			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	private void doCmdeStubInfos(ArrayList<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCSI);

		try {

			String wStubId = STUB_MORTGAGE_ID;
			if (aArgs.size() > 0) {
				wStubId = aArgs.get(0);
			}

			logWrite(FORMAT_STUBID, new Object[] { wStubId });

			/*
		 	* Execute in a command thread
		 	*/
			CThreadCommandGetInfos wTC = new CThreadCommandGetInfos(getResources(), wStubId);
			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	private void doListStubs(List<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCLS);

		try {

			// Only the directory path is logged here; getClassesFiles builds the same directory
			// again to scan it.
			CXFileDir wDir = buildExtendsStubClasseDir();
			logWrite("Generated stubs in [%s]", new Object[] { wDir.getAbsolutePath() });

			List<File> wFiles = getClassesFiles();

			// The counter starts at 0 and is incremented before logging, so the first file is
			// shown as (1).
			int wI = 0;
			Iterator<File> wItFiles = wFiles.iterator();
			while (wItFiles.hasNext()) {
				wI++;
				logWrite(FORMAT_LISTFILES, new Object[] { wI, wItFiles.next().getName() });
			}

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	private void doListWsdls(List<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DLW);

		try {

			// Files are listed in the order getWdslFiles returns them, the same order
			// getOneWsdlFile indexes, so a shown (n) can be passed as a stub id as long as the
			// directory has not changed.
			List<File> wFiles = getWdslFiles();

			int wI = 0;
			Iterator<File> wItFiles = wFiles.iterator();
			while (wItFiles.hasNext()) {
				wI++;
				logWrite(FORMAT_LISTFILES, new Object[] { wI, wItFiles.next().getName() });
			}

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	/**
	 * The filters are chained, each wrapping the previous one: names containing $ are excluded,
	 * only the class extension is kept, and anything under a .svn sub path is excluded.
	 */
	private List<File> getClassesFiles() throws Exception {

		CXFileDir wDir = buildExtendsStubClasseDir();

		/*
		 * get files from dir in extends directory
		 */
		FileFilter wFilter = CXFileDir.getExcluderName(".*\\$.*");
		wFilter = CXFileDir.getFilterExtension("class", wFilter);
		wFilter = CXFileDir.getExcluderSubPath(".svn", wFilter);
		return wDir.scanAllFiles(wFilter, true);
	}

	/**
	 * Accepts both the wsdl and xml extensions, given as one semicolon-separated list.
	 */
	private List<File> getWdslFiles() throws Exception {

		CXFileDir wDir = buildQualifierStubWsdlDir();

		/*
		 * get wsdl and xml files from the stub wsdl directory
		 */
		return wDir.getMyFiles(CXFileDir.getFilterExtension("wsdl;xml"), false);
	}

	/**
	 * Converts a 1-based index to a 0-based list position. A value that is not a number, is zero,
	 * or is past the end throws NumberFormatException or IndexOutOfBoundsException to the caller.
	 */
	private CXFile getOneWsdlFile(String aIdx) throws Exception {

		List<File> wFiles = getWdslFiles();
		File wFile = wFiles.get(Integer.parseInt(aIdx) - 1);
		return new CXFile(wFile);
	}

	private void doCmdeNewStub(List<String> aArgs) {

		CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep(LIB_METHOD_DCNS);

		try {

			String wStubId = STUB_MORTGAGE_ID;
			if (aArgs.size() > 0) {
				wStubId = aArgs.get(0);
			}

			if (CXStringUtils.isNumeric(wStubId)) {
				wStubId = getOneWsdlFile(wStubId).getNameWithoutExtension();
			}

			logWrite(FORMAT_STUBID, new Object[] { wStubId });

			// The default endpoint pairs with the default stub id; giving only an id keeps the
			// default endpoint.
			String wStubEndPoint = STUB_MORTGAGE_ENDPOINT;
			if (aArgs.size() > 1) {
				wStubEndPoint = aArgs.get(1);
			}

			logWrite(FORMAT_STUBENDPOINT, new Object[] { wStubEndPoint });

			/*
		 	* Execute in a command thread
		 	*/
			CThreadCommandUseStub wTC = new CThreadCommandUseStub(getResources(), wStubId, wStubEndPoint);
			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());

		} catch (Exception e) {
			logWrite(e);
		}

		logEndStep(wTimer);

	}

	/* *******************************
	*
	* Getters
	*
	********************************/

	public String getHelp() {
		// Lists the six commands in a fixed order, separated by new lines, under a title taken
		// from the runtime class name, so a subclass shows its own name.
		StringBuilder wSB = new StringBuilder();

		addTitleHelpInSB(wSB, getClass().getSimpleName());
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_SWL);
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_SG);
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_SGD);
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_SL);
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_SN);
		addNewLineHelpInSB(wSB);
		addOneCmdHelpInSB(wSB, LIB_METHOD_SI);
		return wSB.toString();
	}

	/**
	 * Uses the same title as getHelp, followed by the detailed entry for one command, keyed by its
	 * command name.
	 */
	private String getDetailedHelp(String aCommandName) {
		StringBuilder wSB = new StringBuilder();

		addTitleHelpInSB(wSB, getClass().getSimpleName());
		addNewLineHelpInSB(wSB);
		addOneCmdDetailedHelpInSB(wSB, aCommandName);
		return wSB.toString();
	}

	/**
	 * Builds a local timestamp of year, month, day, hour, minute and second, each passed to
	 * padNumString with width 4 or 2, giving 14 characters. Calendar months start at 0, hence the
	 * +1, so January gives 01.
	 */
	private String getStamp() {

		Calendar wRightNow = Calendar.getInstance();
		wRightNow.setTime(new Date());

		StringBuilder wSB = new StringBuilder();
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.YEAR), 4));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MONTH) + 1, 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.DAY_OF_MONTH), 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.HOUR_OF_DAY), 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MINUTE), 2));
		wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.SECOND), 2));

		return wSB.toString();
	}

	/**
	 * Reads the whole text at the given URI or path with CXFileText and returns it as one string.
	 */
	private String readWsdl(String aStubUri) throws Exception {

		CXFileText wFileText = new CXFileText(aStubUri);
		return wFileText.readAll();
	}
}
