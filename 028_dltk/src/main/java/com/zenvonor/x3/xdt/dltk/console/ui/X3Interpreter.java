/*
 * Evaluates X3 console input for one project, as the DLTK script console interpreter. exec sends
 * ordinary input to the project's X3 session through a background job and blocks until the job's
 * status message comes back as console output. Input starting with "?" never reaches the session
 * and is answered locally by diagnostic commands. getCompletions builds proposals from the
 * project's metadata and from the keyword list. close runs the operations registered through
 * addCloseOperation.
 */
package com.zenvonor.x3.xdt.dltk.console.ui;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtCounterInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtGlobalVarsInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3ObjectType;
import com.zenvonor.x3.xdt.common.core.metadata.X3PrefixMatching;
import com.zenvonor.x3.xdt.dltk.internal.core.parser.X3SourceParser;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.language.X3KeywordManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.dltk.console.IScriptConsoleIO;
import org.eclipse.dltk.console.IScriptExecResult;
import org.eclipse.dltk.console.IScriptInterpreter;
import org.eclipse.dltk.console.ScriptConsoleCompletionProposal;
import org.eclipse.dltk.console.ScriptExecResult;
import org.eclipse.dltk.ui.dialogs.StatusInfo;
import org.eclipse.osgi.util.NLS;

public class X3Interpreter implements IScriptInterpreter {

	/**
	 * Fixed at construction; used both for the metadata lookup and as the project of the
	 * evaluation job.
	 */
	private IProject project = null;

	/**
	 * Filled by addCloseOperation and run by close in the order they were added.
	 */
	private final List<Runnable> closeRunnables = new ArrayList<Runnable>();

	public X3Interpreter(IProject project) {
		this.project = project;
	}

	public void addInitialListenerOperation(Runnable r) {

	}

	public InputStream getInitialOutputStream() {
		return null;
	}

	public boolean isValid() {
		return true;
	}

	public void close() throws IOException {
		try {
			// An exception from one operation ends the loop, so later operations do not run, and
			// close does not report it.
			for (Iterator iterator = closeRunnables.iterator(); iterator.hasNext();) {
				Runnable op = (Runnable) iterator.next();
				op.run();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Proposals come in this order: globals, counters shown as "[C]code", system variables shown
	 * as "[S]code", then keywords. position is not used, and the list is empty when the project
	 * has no metadata manager.
	 */
	public List getCompletions(final String commandLine, int position) throws IOException {
		final List<ScriptConsoleCompletionProposal> list = new ArrayList<ScriptConsoleCompletionProposal>();

		X3MetaManager metaManager = getX3MetaManager();
		if (metaManager != null) {
			metaManager.mapPrefixMacth(metaManager.getGlobalVarsList(), commandLine, true,
					new X3PrefixMatching<XdtGlobalVarsInfo>() {

						@Override
						public void match(XdtGlobalVarsInfo obj, int pos) {
							ScriptConsoleCompletionProposal proposal = new ScriptConsoleCompletionProposal(commandLine,
									obj.getCode(), X3ObjectType.GLOBAL.getCode());
							list.add(proposal);
						}
					});

			metaManager.mapPrefixMacth(metaManager.getCounters(), commandLine, true,
					new X3PrefixMatching<XdtCounterInfo>() {

						@Override
						public void match(XdtCounterInfo obj, int pos) {
							ScriptConsoleCompletionProposal proposal = new ScriptConsoleCompletionProposal(commandLine,
									new StringBuilder("[C]").append(obj.getCode()).toString(),
									X3ObjectType.COUNTER.getCode());
							list.add(proposal);
						}
					});

			XdtObjectInfo[] systems = metaManager.getSystemVars();
			for (int i = 0; i < systems.length; i++) {
				XdtObjectInfo system = systems[i];
				if (system != null) {
					String varName = system.getCode();
					// This is a containment test, not a prefix test: the line "Dat" lowercases to
					// "dat", which matches "adate" at index 1. An empty line gives index 0, so
					// every system variable matches.
					int prefixPosition = varName.indexOf(commandLine.toLowerCase());
					if (prefixPosition > -1) {
						ScriptConsoleCompletionProposal proposal = new ScriptConsoleCompletionProposal(commandLine,
								new StringBuilder("[S]").append(varName).toString(), X3ObjectType.SYSTEM.getCode());
						list.add(proposal);
					}
				}

			}

			// The keyword manager picks the keywords for the command line; each becomes a proposal
			// with the undefined object type.
			Collection<X3KeywordManager.X3Keyword> keywords = X3KeywordManager.getDefault().getKeywordList(commandLine);
			for (X3KeywordManager.X3Keyword kw : keywords) {
				ScriptConsoleCompletionProposal proposal = new ScriptConsoleCompletionProposal(commandLine, kw.value,
						X3ObjectType.UNDEFINED.getCode());
				list.add(proposal);
			}

			return list;
		}
		return list;
	}

	private X3MetaManager getX3MetaManager() {
		return X3CommonCore.getMetadataManager(project);
	}

	public String getDescription(String commandLine, int position) throws IOException {
		return null;
	}

	public String[] getNames(String type) throws IOException {
		return null;
	}

	public IScriptExecResult exec(final String command) throws IOException {
		// Empty input is not evaluated and yields a null result.
		if (command.isEmpty())
			return null;

		// For example, "? parse count" is handled locally as "parse count".
		if (command.startsWith("?")) {
			return execInternalCommand(command.substring(1).trim());
		}

		X3SessionJob job = new X3SessionJob(project, "Evaluating expression") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// An evaluation happens only with a session that reports itself connected;
				// otherwise the job ends with an error status.
				if (session != null && session.hasStatusConnected()) {
					X3EvalResult res = session.getX3Session().evalueExpression(command);
					if (res != null) {
						String resultString = res.getMessage();
						if (!res.success()) {
							// A failure with no message is shown as an invalid expression
							// containing the command; otherwise the session's error code and
							// message are shown.
							if (resultString == null || resultString.length() == 0)
								resultString = NLS.bind(Messages.CONSOLE_INVALID_EXPRESSION, command);
							else
								resultString = NLS.bind(Messages.CONSOLE_ERROR_EXPRESSION, res.getErrorCode(),
										resultString);
						}
						// The newline makes the next prompt start on its own line; an empty or
						// null message gets none.
						if (resultString != null && !resultString.isEmpty()) {
							resultString = resultString + "\n";
						}
						return new StatusInfo(IStatus.OK, resultString);
					}
				}
				// Also reached when the session returns no result.
				return new StatusInfo(IStatus.ERROR, "Not connected");
			}
		};

		IScriptExecResult result;

		job.schedule();

		try {
			// join blocks the calling thread until the job finishes; the status message becomes
			// the output, and it is flagged as an error when the status is not OK.
			job.join();
			IStatus res = job.getResult();
			result = new ScriptExecResult(res.getMessage(), !res.isOK());
		} catch (InterruptedException e) {
			result = new ScriptExecResult("Execution error: " + e.getMessage(), true);
		}

		return result;
	}

	/**
	 * Splits the command on whitespace and dispatches on the first word, case-insensitively:
	 * parse, data or config. Any other word, including an empty command, gets the
	 * invalid-expression text and the error flag. The output always ends with a newline.
	 */
	private IScriptExecResult execInternalCommand(String command) throws IOException {
		boolean nop = false;
		StringBuilder builder = new StringBuilder();

		String[] words = command.split("\\s+");

		if ("parse".equalsIgnoreCase(words[0])) {
			// "parse" alone prints count and elapsed on two lines; "parse count" or "parse
			// elapsed" prints one value; any other second word prints nothing.
			if (words.length < 2) {
				builder.append("count=");
				builder.append(X3SourceParser.count);
				builder.append('\n');
				builder.append("elapsed=");
				builder.append(X3SourceParser.elapsed);
				builder.append("ms");
			} else {
				if ("count".equalsIgnoreCase(words[1])) {
					builder.append(X3SourceParser.count);
				} else if ("elapsed".equalsIgnoreCase(words[1])) {
					builder.append(X3SourceParser.elapsed);
					builder.append("ms");
				}
			}

		} else if ("data".equalsIgnoreCase(words[0])) {
			DataCollector collector = DataCollector.getInstance();
			// With no argument, the data command shows the collector's state or its usage. "-e"
			// and "-d" switch it on or off, and any other single word is taken as a category to
			// print.
			if (words.length < 3) {
				if (words.length < 2) {
					if (!collector.isEnabled())
						builder.append("data collector is disabled. Type 'data -e' enable it");
					else
						builder.append("usage: data [-e | -d | [-c] category]");
				} else {
					if (words[1].equals("-e")) {
						collector.setEnabled(true);
						builder.append("data collector is now enabled. Type 'data -d' disable it");
					} else if (words[1].equals("-d")) {
						collector.setEnabled(false);
						builder.append("data collector is now disabled. Type 'data -e' to re-enable it");
					} else {
						builder.append(collector.stringify(words[1]));
					}
				}
			} else {
				// With three or more words, only "data -c category" acts, by clearing that
				// category; other forms print just the newline.
				if (words[1].equals("-c")) {
					if (words.length < 3)
						builder.append("usage: data [-c] category");
					else {
						collector.clear(words[2]);
						builder.append(words[2]).append(" cleared");
					}
				}
			}
		} else if ("config".equalsIgnoreCase(words[0])) {
			// "config" alone prints a labelled default JVM charset; "config charset" prints only
			// its name.
			if (words.length < 2) {
				builder.append("chartset: ").append(Charset.defaultCharset().name());
			} else {
				if ("charset".equalsIgnoreCase(words[1])) {
					builder.append(Charset.defaultCharset().name());
				}
			}
		} else {
			nop = true;
		}

		if (nop) {
			builder.append(NLS.bind(Messages.CONSOLE_INVALID_EXPRESSION, command));
		}

		builder.append('\n');
		// The error flag is set only for unrecognized commands.
		return new ScriptExecResult(builder.toString(), nop);
	}

	public int getState() {
		return 0;
	}

	public void consoleConnected(IScriptConsoleIO protocol) {
	}

	@Override
	public void addCloseOperation(Runnable r) {
		// Kept until close runs it.
		closeRunnables.add(r);
	}
}
