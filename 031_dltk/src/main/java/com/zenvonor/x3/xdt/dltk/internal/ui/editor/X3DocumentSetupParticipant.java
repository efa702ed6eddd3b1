/*
 * Attaches the X3 partitioner to each document the file buffers set up, under the partitioning
 * name __x3_partitioning that X3BracketInserter queries later.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3TextTools;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;

public class X3DocumentSetupParticipant implements IDocumentSetupParticipant {
	@Override
	public void setup(IDocument document) {
		final X3TextTools tools = X3UI.getDefault().getTextTools();
		tools.setupDocumentPartitioner(document, "__x3_partitioning");
	}
}
