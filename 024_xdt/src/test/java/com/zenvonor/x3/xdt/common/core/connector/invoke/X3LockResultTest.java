/*
 * Checks how typed connector replies are parsed from text whose sections are split by form feeds
 * and whose fields are split by backspaces. Two lock replies are covered: a leading status of 1 or
 * 0 sets success, the last field of the file record becomes the lock stamp, and a third section,
 * if any, becomes the message. A parameter list with an empty field is also checked, and so is an
 * error result built from an exception without a message.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodParamInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.command.X3CommandErrorResult;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A lock reply carries the file record of the lock (XdtFileInfo): the session keeps its lock stamp;
 * a refused lock names the holder.
 */
public class X3LockResultTest {

	@Test
	void grantedLockGivesTheStampOfTheFileRecord() {
		// The record's last field, L7, is the stamp; no third section follows it.
		X3LockResult r = X3ResultHelper.getTypedResult(X3LockResult.class, "1\fZTEST.src\bpc12\bADMIN\b2026-01-02 10:00\bL7");
		assertTrue(r.success());
		assertEquals("L7", r.getLockStamp());
		// With no message section the message is the empty string, not null.
		assertEquals("", r.getMessage());
	}

	@Test
	void refusedLockKeepsTheHolderMessage() {
		// A refused lock still carries the file record, so the stamp comes from it, and a third
		// section after another form feed holds the refusal text.
		X3LockResult r = X3ResultHelper.getTypedResult(X3LockResult.class,
				"0\fZTEST.src\bpc40\bBOB\b2026-01-02 09:00\bL3\fZTEST.src is locked by BOB");
		assertFalse(r.success());
		assertEquals("L3", r.getLockStamp());
		assertEquals("ZTEST.src is locked by BOB", r.getMessage());
	}

	@Test
	void paramRecordWithoutDimKeepsTheListParsing() {
		// Records are split on form feeds, so two records give two list items; the first record
		// has an empty field between Decimal and 1.
		List<XdtMethodParamInfo> l = XdtObjectInfo.getInfo("P1\bAmount\b7\bDecimal\b\b1\bValue\fP2\bCode\b3\bChar\b1\b2\bRef",
				XdtMethodParamInfo.class);
		assertEquals(2, l.size());
		assertEquals("Value", l.get(0).getKind());
		// The empty field does not shift the later fields: the kind still comes from the last
		// field and the dim is 1.
		assertEquals(1, l.get(0).getDim());
	}

	@Test
	void commandFailureWithoutMessageStaysAnError() {
		// The exception has a null message, yet getError must still return a value.
		assertNotNull(new X3CommandErrorResult(new NullPointerException()).getError());
	}
}
