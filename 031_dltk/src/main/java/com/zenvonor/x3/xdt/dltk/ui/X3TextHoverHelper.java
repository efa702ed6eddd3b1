/*
 * Finds help text for a word in a project, for display in hovers. getKeywordInfo walks the help
 * resources found for the word. For each one, getHelpContent looks up the resource's URL in the
 * project's documentation cache first and falls back to an online fetch, whose result it formats
 * and caches. The first non-null content is returned.
 */
package com.zenvonor.x3.xdt.dltk.ui;

import com.zenvonor.x3.xdt.common.core.http.X3HttpClient;
import com.zenvonor.x3.xdt.common.core.metadata.X3DocumentationManager;
import com.zenvonor.x3.xdt.dltk.core.X3Plugin;
import com.zenvonor.x3.xdt.dltk.internal.ui.utils.X3HelpSelectionContext;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.help.IHelpResource;

public class X3TextHoverHelper {
	/**
	 * Returns null for a null URL or on any exception. Exceptions are logged and swallowed, so a
	 * caller cannot tell a failure from missing help.
	 */
	private static String getHelpContent(IProject currentProject, URL helpUrl, boolean silent) {
		if (helpUrl == null) {
			return null;
		}

		String content = null;
		try {
			X3DocumentationManager docManager = X3JavadocAnalyser.getX3DocumentationManager(currentProject);
			if (helpUrl != null) {
				content = docManager.getDocumentation(helpUrl.toString());
				if (content == null) {
					X3HttpClient http = new X3HttpClient();

					content = http.getOnlineHelpContent(helpUrl.toString(), silent);
					if (content != null) {

						// format the fetched help and cache it
						content = X3DocConverter.getFormattedHelp(content, helpUrl);
						docManager.registerDocumentation(helpUrl.toString(), content);
					}
				}
			}
		} catch (Exception e) {
			X3Plugin.logException("Failed to get help content of " + helpUrl, e);
		}
		return content;
	}

	public static String getKeywordInfo(IProject currentProject, String word) {
		IHelpResource[] hrs = X3HelpSelectionContext.getHelpResources(currentProject, word);
		URL helpUrl = null;
		String content = null;

		// the first help resource is skipped; the last one is fetched non-silently
		for (int i = 1; i < hrs.length; i++) {
			IHelpResource hr = hrs[i];
		
			// A null entry ends the search at once with null; it is not skipped.
			if (hr == null) {
				return null;
			}
			
			try {
				helpUrl = new URL(hr.getHref());
				// silent is true for every resource except the last. With 3 resources, index 1 is
				// fetched silently and index 2 is not.
				content = getHelpContent(currentProject, helpUrl, i<hrs.length-1);
				
				if (content == null) {
					continue;
				}
				return content;
			} catch (Exception e) {
				X3Plugin.logException(e);
			}
		}

		return content;
	}
}
