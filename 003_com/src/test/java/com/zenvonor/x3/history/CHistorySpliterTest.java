/*
 * Checks the files a history split leaves: one file per valid delivery plus one file for each of
 * its works, inside the delivery's own directory, and the counts of processed and rejected
 * deliveries.
 */
package com.zenvonor.x3.history;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A history file split into one directory per delivery.
 */
class CHistorySpliterTest {

	/**
	 * Three deliveries: two with works, one of them holding a correction and an evolution, and a
	 * last one with neither content nor a valid patch.
	 */
	static final String HISTORY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<history><delivries>\n"
			+ "<delivry patch=\"Build_142_0001\"><content>\n"
			+ "  <correction date=\"2010-01-05\" author=\"jdoe\" id=\"fix1\"><bugs><bug id=\"1 62\"/></bugs>"
			+ "<description><p>Fix of the pool start</p></description></correction>\n"
			+ "  <evolution date=\"2010-01-06\" author=\"asmith\" id=\"evo1\"><bugs><bug id=\"77\"/></bugs>"
			+ "<description><p>New admin request</p></description></evolution>\n"
			+ "</content></delivry>\n"
			+ "<delivry patch=\"Build_15w_p0003\"><content>\n"
			+ "  <correction date=\"2011-02-01\" author=\"jdoe\" id=\"fix2\"><bugs><bug id=\"88\"/></bugs>"
			+ "<description><p>Trace server port</p></description></correction>\n"
			+ "</content></delivry>\n"
			+ "<delivry patch=\"bad\"/>\n"
			+ "</delivries></history>\n";

	@TempDir
	Path pDir;

	@Test
	void splitWritesOneDirectoryPerDelivery() throws Exception {
		Path wHistory = pDir.resolve("history.xml");
		// Written as UTF-8 to match the declaration on its first line.
		Files.write(wHistory, HISTORY.getBytes(StandardCharsets.UTF_8));
		Path wSplit = pDir.resolve("split");
		Files.createDirectories(wSplit);

		// The spliter gets the target directory and the history file; split then reads the one and
		// writes into the other.
		CHistorySpliter wSpliter = new CHistorySpliter(CTracerNull.getInstance(), new CXFileDir(wSplit.toString()),
				new CXFileText(wHistory.toString()));
		wSpliter.split();
		// the delivery without a valid patch is rejected; each work has its own file in the directory of its delivery
		String wDescr = wSpliter.toStringDescr();
		assertTrue(wDescr.contains("NbProcessedDeliveries=[2]") && wDescr.contains("NbRejectedDeliveries=[1]"), wDescr);
		assertTrue(Files.exists(wSplit.resolve("golf_000010/golf_000010.xml")));
		// The space in bug id 1 62 turns into a dash in the work's file name.
		assertTrue(Files.exists(wSplit.resolve("golf_000010/correction_1-62.xml")));
		assertTrue(Files.exists(wSplit.resolve("golf_000010/evolution_77.xml")));
		// The second delivery's work goes into a separate directory.
		assertTrue(Files.exists(wSplit.resolve("india_000003/correction_88.xml")));
		// the works are not kept in the delivery file
		assertFalse(new String(Files.readAllBytes(wSplit.resolve("golf_000010/golf_000010.xml")), StandardCharsets.UTF_8).contains("fix1"));

	}
}
