/*
 * Maps metadata object kinds to their short codes and back; any unmatched or null code resolves to
 * UNDEFINED.
 */
package com.zenvonor.x3.xdt.common.core.metadata;

public enum X3ObjectType {

	MASK("M"), TABLE("F"), COUNTER("C"), LOCAL("L"), SYSTEM("S"), GLOBAL("V"), INDEX("I"), LABEL("$"), SUBPROG("B"), FUNPROG(
		"U"), FILE("P"), PROCESS("X"), MODULES("O"), TABLEINFO("f"), MASKINFO("m"), UNDEFINED("");

	private String code;

	X3ObjectType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean isUndefined() {
		return code.equals(UNDEFINED.getCode());
	}

	/**
	 * Scans every constant in declaration order and returns the first whose code equals the
	 * argument exactly, case included.
	 */
	public static X3ObjectType getFromCode(String code) {
		for (X3ObjectType val : values()) {
			if (code != null && code.equals(val.getCode())) {
				return val;
			}
		}
		return UNDEFINED;
	}

}
