package org.eclipse.dltk.ui.formatter;

import java.util.Map;

import org.eclipse.dltk.core.PreferencesLookupDelegate;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptFormatterFactory {
	String getId();

	String getName();

	Map<String, String> retrievePreferences(PreferencesLookupDelegate delegate);

	IScriptFormatter createFormatter(String lineDelimiter, Map<String, String> preferences);
}
