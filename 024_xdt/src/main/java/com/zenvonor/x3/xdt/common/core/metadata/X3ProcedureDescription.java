package com.zenvonor.x3.xdt.common.core.metadata;

/**
 * A procedure referenced from a source line: its name, its kind (label, subprogram, function) and
 * the file it comes from, null when it is in the current file.
 */
public class X3ProcedureDescription {

	/**
	 * All fields are null until set; a null file name means the procedure is in the current file.
	 */
	private String fileName;
	private String procedureName;
	private X3ProcedureType procedureType;

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getProcedureName() {
		return this.procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public X3ProcedureType getProcedureType() {
		return this.procedureType;
	}

	public void setProcedureType(X3ProcedureType procedureType) {
		this.procedureType = procedureType;
	}
}
