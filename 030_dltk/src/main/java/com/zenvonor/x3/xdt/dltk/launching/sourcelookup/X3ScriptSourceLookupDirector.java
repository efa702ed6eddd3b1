/*
 * Registers the source lookup participants for this debugger, so stack frames are resolved to
 * source first by the X3 participant and then by the generic DLTK script participant.
 */
package com.zenvonor.x3.xdt.dltk.launching.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.dltk.launching.sourcelookup.ScriptSourceLookupParticipant;

public class X3ScriptSourceLookupDirector extends AbstractSourceLookupDirector {

	@Override
	public void initializeParticipants() {
		// Added first, so for a frame it is consulted before the generic participant.
		addParticipants(new ISourceLookupParticipant[] { new X3SourceLookupParticipant() });
		addParticipants(new ISourceLookupParticipant[] { new ScriptSourceLookupParticipant() });
	}
}
