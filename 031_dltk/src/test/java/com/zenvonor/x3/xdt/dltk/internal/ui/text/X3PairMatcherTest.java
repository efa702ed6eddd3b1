package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.xdt.dltk.ui.text.X3Partitions;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.junit.jupiter.api.Test;

class X3PairMatcherTest {

	/** The bracket that closes the call matches the one that opens it; the one in the string does not count. */
	@Test
	void matchesBracketsOutsideStrings() {
		String text = "Call CHECK(\"a(b\", [L]A(1))";
		Document document = new Document(text);
		FastPartitioner partitioner = new FastPartitioner(new X3PartitionScanner(), X3Partitions.X3_PARTITION_TYPES);
		// Registered under the X3 partitioning, so the matcher sees the string partition and
		// ignores the '(' inside it.
		document.setDocumentPartitioner(X3Partitions.X3_PARTITIONING, partitioner);
		partitioner.connect(document);

		// The offset is just after the last ')'. The match spans from the first '(' through that
		// ')', so length = text.length() - indexOf('(').
		IRegion region = new X3PairMatcher().match(document, text.length());
		assertEquals(text.indexOf('('), region.getOffset());
		assertEquals(text.length() - text.indexOf('('), region.getLength());
	}
}
