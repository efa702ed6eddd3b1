/*
 * Rewrites a service wrapper configuration file so that JVM arguments built from admin properties
 * sit between a "#begin_dynamic_additional" label and a "#end___dynamic_additional" label. The
 * constructor reads the file into three ordered groups. The first holds the lines before the
 * block, including the begin label, and the third holds the lines from the end label on. The
 * middle group starts empty and receives the generated lines, while whatever stood between the
 * labels is dropped. process appends JMX and custom option lines to the middle group, numbering
 * each wrapper.java.additional entry above the highest number kept from the file. save then writes
 * the three groups back in order, so process must run before save for new lines to appear.
 */
package com.ixvodex.adminsrv.js.targets;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CWrapperConfig extends CAdminObject {

	// access to a line group
	private Map<EConfigTypeLine, CWrapperConfigLines> pListLinesMap = new HashMap<EConfigTypeLine, CWrapperConfigLines>();

	// the highest Additionnal line number
	private int pMaxAdditionals = 0;

	// the wrapper configuration file
	private CXFileText pWrapperConfigFile;

	// constants
	private static final String JMX_PORT = "com.sun.management.jmxremote.port";
	private static final String JMX_AUTH = "com.sun.management.jmxremote.authenticate";
	private static final String JMX_SSL = "com.sun.management.jmxremote.ssl";

	public CWrapperConfig(CAdminContext aContext, CXFileText aWrapperConfigFile) throws Exception {
		super(aContext);

		pWrapperConfigFile = aWrapperConfigFile;

		// The groups must exist before loadLines runs, because storeLine silently drops lines
		// whose group has no map entry. DONT_KEEP is never registered here, and that is how the
		// old dynamic block gets discarded.
		initOneGroupLines(EConfigTypeLine.BEFORE_DYNAMIC_ADDITIONNAL);
		initOneGroupLines(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL);
		initOneGroupLines(EConfigTypeLine.AFTER_DYNAMIC_ADDITIONNAL);

		loadLines();
	}

	// get a group of lines in the conf
	private CWrapperConfigLines getOneGroupLines(EConfigTypeLine aConfigTypeLine) {
		return pListLinesMap.get(aConfigTypeLine);
	}

	// init a group of lines
	private void initOneGroupLines(EConfigTypeLine aConfigTypeLine) throws Exception {
		pListLinesMap.put(aConfigTypeLine, new CWrapperConfigLines(getContext()));
	}

	// read the conf and store its lines by group
	private void loadLines() throws Exception {
		logBeginStep("loadLines");

		try {
			logWrite("WrapperConfigFile=[%s]", pWrapperConfigFile.getAbsolutePath());

			pWrapperConfigFile.openReadLine();

			EConfigTypeLine wConfigTypeLine = EConfigTypeLine.BEFORE_DYNAMIC_ADDITIONNAL;
			int wNbLines = 0;

			String wLine = pWrapperConfigFile.readLine();

			// Reading runs one line ahead: each pass stores the previous line, so the switch for
			// an end label can be made before that label itself is stored.
			CWrapperConfigLine wNextConfigLine = null;
			CWrapperConfigLine wCurrentConfigLine = null;
			while (wLine != null) {
				wNbLines++;

				wCurrentConfigLine = wNextConfigLine;
				wNextConfigLine = new CWrapperConfigLine(getContext(), wLine);

				if (wCurrentConfigLine != null) {
					storeLine(wConfigTypeLine, wCurrentConfigLine);

					// Only kept lines raise the maximum, so numbers used inside the discarded
					// block are free for generated lines.
					if (wConfigTypeLine != EConfigTypeLine.DONT_KEEP && wCurrentConfigLine.isLineAdditional())
						pMaxAdditionals = Math.max(wCurrentConfigLine.getAdditionnalNumber(), pMaxAdditionals);

					// The begin label has just been stored in the current group; only the lines
					// after it are dropped.
					if (wCurrentConfigLine.isLineLabelBeginDynamic())
						wConfigTypeLine = EConfigTypeLine.DONT_KEEP;

					// Trace for the lines A, begin, X, end, B: A and begin go to BEFORE, and X is
					// dropped under DONT_KEEP. The end label, seen as the next line, switches the
					// group to AFTER, so end and B are kept after the generated block.
					if (wNextConfigLine.isLineLabelEndDynamic())
						wConfigTypeLine = EConfigTypeLine.AFTER_DYNAMIC_ADDITIONNAL;
				}

				wLine = pWrapperConfigFile.readLine();
			}
			// the last line read is stored too
			if (wNextConfigLine != null)
				storeLine(wConfigTypeLine, wNextConfigLine);

			pWrapperConfigFile.close();

			logWrite("WrapperConfigFile nbLines=[%d] MaxAdditionals=[%d]", wNbLines, pMaxAdditionals);

			logEndStep();
		} finally {
			// Closes the file when an exception left it open; the normal path has already closed
			// it.
			if (pWrapperConfigFile.isOpen())
				pWrapperConfigFile.close();
		}
	}

	private CWrapperConfigLine newConfigLine(String aLine) throws Exception {
		return new CWrapperConfigLine(getContext(), aLine);
	}

	private CWrapperConfigLine newConfigLine() throws Exception {
		return newConfigLine("");
	}

	private CWrapperConfigLine newAdditionalLine(String aKey, String aValue) throws Exception {
		// Incremented before use, so the first generated entry is one above the highest number
		// read. For example, a file topping out at additional.5 gets 6, 7 and 8 for the three JMX
		// lines.
		pMaxAdditionals++;
		return CWrapperConfigLine.newAdditionalLine(getContext(), pMaxAdditionals, aKey, aValue);
	}

	public void process(CAdminConfigJS aConfig) throws Exception {
		logBeginStep("process");

		boolean wJmxOn = aConfig.getBoolPropertyFail("all.jvm.jmxon");

		if (wJmxOn)
			processJvmJmx(aConfig.getProperty("all.jvm.jmxport"));

		String wJavaOptions = aConfig.getPropertyFail("all.jvm.javaoptions");

		// An empty option string adds nothing, not even the comment or the blank separator lines.
		if (wJavaOptions.length() > 0)
			processJvmOptions(wJavaOptions);

		logEndStep();
	}

	void processJvmJmx(String aPort) throws Exception {
		logBeginStep("processJvmJmx");
		logWrite("JmxPort=[%s]", aPort);

		// The block is framed by blank lines and a comment line, all placed in the generated group
		// so that save writes them between the labels.
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newConfigLine());
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newConfigLine("# jmx configuration"));
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newAdditionalLine("-D" + JMX_PORT, aPort));
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newAdditionalLine("-D" + JMX_AUTH, "false"));
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newAdditionalLine("-D" + JMX_SSL, "false"));
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newConfigLine());

		logEndStep();
	}

	void processJvmOptions(String aJvmOptions) throws Exception {
		logBeginStep("processJvmOptions");
		logWrite("JvmOptions=[%s]", aJvmOptions);

		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newConfigLine());
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newConfigLine("# specific jvm option(s)"));
		StringTokenizer wST = new StringTokenizer(aJvmOptions, "#");
		while (wST.hasMoreTokens()) {
			String wAdditional = wST.nextToken();
			int wPosEqual = wAdditional.indexOf('=');

			// Options are separated by '#', and each needs an '=' after index 2 with at least one
			// character following it. "-Da=b" passes with '=' at 3, while "a=b" ('=' at 1) and
			// "-Dfoo=" ('=' last) are logged as rejected and use no number.
			if (wPosEqual > 2 && wPosEqual < (wAdditional.length()) - 1) {
				// The split is made at the first '=', so any further '=' stays in the value.
				String wKey = CXStringUtils.strFullTrim(wAdditional.substring(0, wPosEqual));
				String wValue = CXStringUtils.strFullTrim(wAdditional.substring(wPosEqual + 1));
				storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newAdditionalLine(wKey, wValue));
			} else {
				logWrite("This java option is rejected [%s]", wAdditional);
			}
		}
		storeLine(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL, newConfigLine());
		logEndStep();
	}

	// write the config file sections
	public void save() throws Exception {
		logBeginStep("save");

		try {
			logWrite("Open WrapperConfigFile=[%s]",  pWrapperConfigFile.getAbsolutePath());
			// Writing goes back to the same file the constructor read.
			pWrapperConfigFile.openWrite(false);

			int wwNbLines = 0;

			// The group order fixes the file layout: original head, then generated lines, then
			// original tail. The counts returned by write add up to the number of lines written.
			wwNbLines = wwNbLines + getOneGroupLines(EConfigTypeLine.BEFORE_DYNAMIC_ADDITIONNAL).write(pWrapperConfigFile);
			wwNbLines = wwNbLines + getOneGroupLines(EConfigTypeLine.DEFS_DYNAMIC_ADDITIONNAL).write(pWrapperConfigFile);
			wwNbLines = wwNbLines + getOneGroupLines(EConfigTypeLine.AFTER_DYNAMIC_ADDITIONNAL).write(pWrapperConfigFile);

			logWrite("NbLines=[%d]", wwNbLines);

			pWrapperConfigFile.close();
		} finally {
			if (pWrapperConfigFile.isOpen())
				pWrapperConfigFile.close();
		}

		logEndStep();
	}

	private boolean hasOneGroupLines(EConfigTypeLine aConfigTypeLine) {
		return pListLinesMap.containsKey(aConfigTypeLine);
	}

	private void storeLine(EConfigTypeLine aConfigTypeLine, CWrapperConfigLine aConfigLine) {
		// Lines for a group absent from the map, which means DONT_KEEP, are dropped without
		// logging.
		if (hasOneGroupLines(aConfigTypeLine)) {
			getOneGroupLines(aConfigTypeLine).add(aConfigLine);
			logWrite("Store [%s] >%s<", aConfigTypeLine.name(), aConfigLine.getLine());
		}
	}
}
