/*
 * Parses a small script and checks which line ranges the folding provider offers, turning each
 * region into first-last zero-based line numbers.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.folding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.xdt.dltk.internal.core.parser.X3SourceParser;
import com.zenvonor.x3.xdt.dltk.parser.ast.X3ModuleDeclaration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ui.text.folding.AbstractASTFoldingStructureProvider.FoldedRegion;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;

class X3FoldingStructureProviderTest {
	/**
	 * The trailing numbers are the zero-based line of each string, as the expected ranges use
	 * them.
	 */
	private static final String SOURCE = "Gosub INIT\n" // 0
			+ "End\n" // 1
			+ "$INIT\n" // 2
			+ "  If [L]A = 1\n" // 3
			+ "    [L]B = 2\n" // 4
			+ "  Endif\n" // 5
			+ "  For I = 1 To 3 : Next I\n" // 6
			+ "Return\n" // 7
			+ "#**\n" // 8
			+ "#* Checks the name\n" // 9
			+ "#*!\n" // 10
			+ "Subprog CHECK(NAME)\n" // 11
			+ "  Value Char NAME() # one-line comment\n" // 12
			+ "End\n"; // 13

	/** The documentation comment, the label, the If block and the routine fold; one-line blocks do not. */
	@Test
	void foldsCommentsLabelsBlocksAndRoutines() throws Exception {
		IDocument document = new Document(SOURCE);
		X3ModuleDeclaration module = new X3SourceParser().parse(SOURCE, null);
		List<FoldedRegion> regions = new X3FoldingStructureProvider().computeFoldedRegions(document, module, true);
		List<String> lines = new ArrayList<String>();
		for (FoldedRegion region : regions) {
			int first = document.getLineOfOffset(region.position.offset);
			int last = document.getLineOfOffset(region.position.offset + region.position.length - 1);
			lines.add(first + "-" + last + (region.comment ? " comment" : ""));
		}
		assertEquals(List.of("8-10 comment", "2-7", "3-5", "11-13"), lines);
	}
}
