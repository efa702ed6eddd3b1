/*
 * Checks both passes of the editor's syntax colouring on one line of code. The partition scanner
 * splits it into code, string and comment ranges, and the code scanner gives keywords, numbers and
 * comments their styles.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.dltk.ui.text.X3Partitions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class X3CodeScannerTest {
	/**
	 * The ':' inside the quoted string must not end or split it, and '#' starts a comment that
	 * runs to the end of the line.
	 */
	private static final String LINE = "If [L]A = 1 : Call CHECK(\"a:b\") : Endif # done";

	/** The partitions of the line: code, the string, code, the comment. */
	@Test
	void partitionsStringsAndComments() {
		IDocument document = new Document(LINE);
		FastPartitioner partitioner = new FastPartitioner(new X3PartitionScanner(), X3Partitions.X3_PARTITION_TYPES);
		// The partitioner must be connected to the document before it can compute partitions.
		partitioner.connect(document);
		List<String> parts = new ArrayList<String>();
		for (ITypedRegion region : partitioner.computePartitioning(0, LINE.length())) {
			parts.add(region.getType() + ":" + LINE.substring(region.getOffset(), region.getOffset() + region.getLength()));
		}
		// The space before '#' stays in the code partition; the comment starts at '#'.
		assertEquals(List.of(IDocument.DEFAULT_CONTENT_TYPE + ":If [L]A = 1 : Call CHECK(", "__x3_string:\"a:b\"",
				IDocument.DEFAULT_CONTENT_TYPE + ":) : Endif ", "__x3_comment:# done"), parts);
	}

	/** Keywords get the keyword style, numbers theirs, the rest the default. */
	@Test
	void coloursKeywordsNumbersAndComments() {
		// Each class of token gets its own style bit, so the loop can tell them apart by bold,
		// italic or underline.
		PreferenceStore store = new PreferenceStore();
		store.setValue("DLTK_keyword_bold", true);
		store.setValue("DLTK_number_italic", true);
		store.setValue("DLTK_single_line_comment_underline", true);
		X3CodeScanner scanner = new X3CodeScanner(null, store);
		IDocument document = new Document(LINE);
		scanner.setRange(document, 0, LINE.length());
		List<String> styled = new ArrayList<String>();
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
			if (token.getData() instanceof TextAttribute) {
				int style = ((TextAttribute) token.getData()).getStyle();
				String text = LINE.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength());
				if ((style & SWT.BOLD) != 0) {
					styled.add("keyword:" + text);
				} else if ((style & SWT.ITALIC) != 0) {
					styled.add("number:" + text);
				} else if ((style & TextAttribute.UNDERLINE) != 0) {
					styled.add("comment:" + text);
				}
			}
		}
		assertTrue(styled.contains("keyword:If"), styled.toString());
		// Entries containing a quote are removed, so whatever style the string token gets does not
		// matter. Words such as CHECK and [L]A carry none of the three bits and are not recorded.
		assertEquals(List.of("keyword:If", "number:1", "keyword:Call", "keyword:Endif", "comment:# done"),
				styled.stream().filter(s -> !s.contains("\"")).toList());
	}
}
