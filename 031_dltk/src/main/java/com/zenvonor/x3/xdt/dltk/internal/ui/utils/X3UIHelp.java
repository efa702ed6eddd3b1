/*
 * Connects F1 help in X3 editors to help topics for the word under the cursor. setHelp attaches a
 * listener to the editor's text widget that looks up help resources for the selected word and
 * opens them. getHelpContextProvider instead gives the workbench a provider whose registered
 * context is wrapped with that selection. Both paths start from EditorHelper.getWordSelection and
 * the editor's project.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.utils;

import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;
import com.zenvonor.x3.xdt.http.server.X3HttpServerActivator;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.resources.IProject;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class X3UIHelp {

	public static void setHelp(X3AbstractEditor editor, StyledText text, String contextId) {
		X3UIHelpListener helpListener = new X3UIHelpListener(editor, contextId);
		text.addHelpListener(helpListener);
	}
	
	/**
	 * Returns a provider only for X3 editors with a word selection; for any other part, or when no
	 * word is selected, it returns null.
	 */
	public static IContextProvider getHelpContextProvider(IWorkbenchPart part, String contextId) {
		ITextSelection selection = null;
		if (part instanceof X3AbstractEditor) {
			X3AbstractEditor editor = (X3AbstractEditor) part;
			selection = EditorHelper.getWordSelection(editor);
			if (selection != null) {
				return new X3UIHelpContextProvider(EditorHelper.getProject(editor), contextId, selection);
			}
		}
		
		return null;
	}
	
	private static class X3UIHelpContextProvider implements IContextProvider {
		
		private String _id;
		private ITextSelection _selection;
		private IProject _project;
		
		/**
		 * This constructor leaves _project null, so the wrapped selection context receives no
		 * project.
		 */
		public X3UIHelpContextProvider(String id, ITextSelection selection) {
			_id = id;
			_selection = selection;
		}
			
		public X3UIHelpContextProvider(IProject project, String id, ITextSelection selection) {
			_project = project;
			_id = id;
			_selection = selection;
		}
			
		@Override 
		public int getContextChangeMask() {
			// SELECTION tells the workbench to ask for a new context whenever the selection
			// changes.
			return SELECTION;
		}
		
		@Override 
		public IContext getContext(Object target) {
			IContext context = HelpSystem.getContext(_id);
			// An empty selection returns the plain registered context; otherwise the context is
			// wrapped so the selected word drives the help topics.
			if (!_selection.isEmpty())
				context = new X3HelpSelectionContext(context, _project, _selection);
			return context;
		}
		
		@Override 
		public String getSearchExpression(Object target) {
			return null;
		}

	}
	
	private static class X3UIHelpListener implements HelpListener {
		
		private String _contextId;
		private X3AbstractEditor _editor;

		public X3UIHelpListener(X3AbstractEditor editor, String contextId) {
			_contextId = contextId;
			_editor = editor;
		}
		
		/**
		 * Does nothing without an editor, or when the selected word yields no help resources.
		 */
		@Override public void helpRequested(HelpEvent e) {
			if (_editor == null ) {
				return;
			}
			
			ITextSelection selection = EditorHelper.getWordSelection(_editor);
			IProject project = EditorHelper.getProject(_editor);
			IHelpResource[] helpRessources = X3HelpSelectionContext.getHelpResources(project, selection);
			if (helpRessources == null || helpRessources.length == 0) {
				return;
			}
			
			// helpUrl is filled only when there is more than one resource and the embedded server
			// reports a nonzero port; otherwise it is still empty when passed to the help system.
			String helpUrl = "";
		    try {
				boolean syracuse = X3ProjectConfigHelper.isSyracuseProject(project);
		    	
		    	if (syracuse || helpRessources.length > 1) {
					int port = X3HttpServerActivator.getDefault().getHttpPort();
					// A port of 0 is treated as the embedded server not running, which is logged
					// and leaves the URL empty.
					if (port != 0) {
						if (helpRessources.length > 1) {
							// first resource is the page, the others are passed in its "l" parameter
							URL url = new URL(helpRessources[0].getHref());
							// With three resources whose hrefs are P, B and C, the result is P?l=
							// followed by encoded B, a comma and encoded C. Each later href is
							// URL-encoded as UTF-8, so a '/' in B becomes %2F, and there is no
							// comma before the first one.
							helpUrl = url.toString() + "?l=";
							for (int i=1; i< helpRessources.length; i++) {
								IHelpResource hr =  helpRessources[i];
								if (i > 1) {
									helpUrl += ",";
								}
								helpUrl += URLEncoder.encode(hr.getHref(), "UTF-8"); //$NON-NLS-1$
							}
						}					
					} else {
						X3CommonCore.logError("Failed to get Help contents: Embedded Http server is not started");
					}
				}
				
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpUrl );
			} catch (UnsupportedEncodingException e1) {
				// An encoding or URL parse failure skips the display call and is only logged.
				X3CommonCore.logException("Failed to get Help contents: ", e1);
			} catch (MalformedURLException e1) {
				X3CommonCore.logException("Failed to get Help contents: ", e1);
			}
		}

	};
	
}
