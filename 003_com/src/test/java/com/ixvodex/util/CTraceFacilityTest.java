package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CTraceFacilityTest {

	/**
	 * A facility created with a file id writes in its file the lines traced after the opening one.
	 */
	@Test
	void fileIdFacilityWritesTracedLines(@TempDir Path aDir) {
		CTraceFacility wFacility = new CTraceFacility("JUNIT", aDir.toString());
		wFacility.trace(this, 1, "traced line");
		wFacility.addLine(this, "added line");
		String wContent = wFacility.read();
		assertTrue(wContent.contains("OPEN LOG"), wContent);
		assertTrue(wContent.contains("traced line") && wContent.contains("added line"), wContent);
	}
}
