package org.eclipse.dltk.console.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.dltk.console.IScriptExecResult;
import org.eclipse.dltk.console.IScriptInterpreter;
import org.eclipse.dltk.console.ScriptConsolePrompt;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.console.IConsoleDocumentPartitionerExtension;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.internal.console.IOConsoleViewer;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptConsole extends org.eclipse.ui.console.IOConsole implements IScriptConsole {
	private final ScriptConsoleHistory history = new ScriptConsoleHistory();
	private IScriptInterpreter interpreter;
	private ScriptConsolePrompt prompt = new ScriptConsolePrompt(">", "...");
	private ITextHover textHover;
	private IContentAssistProcessor contentAssistProcessor;
	private Thread reader;

	public ScriptConsole(String name, String consoleType, ImageDescriptor image) {
		super(name, consoleType, image, true);
	}

	public IScriptInterpreter getInterpreter() {
		return interpreter;
	}

	/** Runs each line typed in the console through the interpreter and prints its answer. */
	public synchronized void setInterpreter(IScriptInterpreter scriptInterpreter) {
		this.interpreter = scriptInterpreter;
		if (reader != null) {
			return;
		}
		reader = new Thread(this::readCommands, getName());
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Reads commands until the input closes. The console's dispose closes the output stream: closed
	 * here as well, it waited for the console that dispose locks, while dispose waited for the stream.
	 */
	private void readCommands() {
		IOConsoleOutputStream out = newOutputStream();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8))) {
			out.write(prompt.toString());
			String line;
			while ((line = in.readLine()) != null) {
				history.add(line);
				IScriptExecResult result = interpreter.exec(line);
				if (result != null && result.getOutput() != null) {
					out.write(result.getOutput());
				}
				prompt.setMode(interpreter.getState() == IScriptInterpreter.WAIT_NEW_COMMAND);
				out.write(prompt.toString());
			}
		} catch (IOException e) {
			// the console was closed
		}
	}

	public void setPrompt(ScriptConsolePrompt consolePrompt) {
		this.prompt = consolePrompt;
	}

	public ScriptConsolePrompt getPrompt() {
		return prompt;
	}

	public ScriptConsoleHistory getHistory() {
		return history;
	}

	public void setTextHover(ITextHover hover) {
		this.textHover = hover;
	}

	public ITextHover getTextHover() {
		return textHover;
	}

	public void setContentAssistProcessor(IContentAssistProcessor processor) {
		this.contentAssistProcessor = processor;
	}

	public IContentAssistProcessor getContentAssistProcessor() {
		return contentAssistProcessor;
	}

	/** The console's page: its viewer gives the command line to the completion processor, which Ctrl+Space asks. */
	public IPageBookViewPage createPage(IConsoleView view) {
		return new IOConsolePage(this, view) {
			protected TextConsoleViewer createViewer(Composite parent) {
				return new Viewer(parent, view);
			}

			protected void createActions() {
				super.createActions();
				ContentAssistant assistant = new ContentAssistant();
				for (String type : getViewer().getDocument().getLegalContentTypes()) {
					assistant.setContentAssistProcessor(contentAssistProcessor, type);
				}
				assistant.install(getViewer());
				Action action = new Action() {
					public void run() {
						assistant.showPossibleCompletions();
					}
				};
				action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
				setGlobalAction(getSite().getActionBars(), ITextEditorActionConstants.CONTENT_ASSIST, action);
			}
		};
	}

	/** The command line is the input typed after the console's last output. */
	private class Viewer extends IOConsoleViewer implements IScriptConsoleViewer {
		Viewer(Composite parent, IConsoleView view) {
			super(parent, ScriptConsole.this, view);
		}

		public int getCommandLineOffset() {
			return ((IConsoleDocumentPartitionerExtension) getDocument().getDocumentPartitioner())
					.getPreviousOffsetByState(getDocument().getLength(), false) + 1;
		}

		public String getCommandLine() {
			return getDocument().get().substring(getCommandLineOffset());
		}
	}

	public void terminate() {
		try {
			if (interpreter != null) {
				interpreter.close();
			}
			getInputStream().close();
		} catch (IOException e) {
			// already closed
		}
	}

	public void dispose() {
		terminate();
		super.dispose();
	}
}
