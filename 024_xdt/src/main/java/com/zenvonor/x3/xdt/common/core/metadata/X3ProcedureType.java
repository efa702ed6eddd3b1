/*
 * Maps procedure kinds to one-letter codes; getFromCode returns UNDEFINED when nothing matches.
 */
package com.zenvonor.x3.xdt.common.core.metadata;

public enum X3ProcedureType {
	
	FUNCTION("F"), LABEL("L"), SUBPROG("S"), UNDEFINED("");
	
	
	private String code;
	
	private X3ProcedureType(String code) {
		this.code = code;
	}


	String getCode() {
		return code;
	}
	
	/**
	 * The code must not be null, since equals is called on it directly.
	 */
	public static X3ProcedureType getFromCode(String code) {
		for (X3ProcedureType val:values()) {
			if (code.equals(val.getCode())) {
				return val;
			}
		}
		return UNDEFINED;
	}
	
}
