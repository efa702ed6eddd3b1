/*
 * Describes a global variable: setValues fills typed-object properties from a positional array,
 * and the proposal shows only the bare code.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public class XdtGlobalVarsInfo extends XdtTypedObjectInfo {

	public XdtGlobalVarsInfo() {
		super();
	}

	@Override
	public String getProposalInfo() {
		return super.getProposalInfo();
	}

	@Override
	public void setValues(String[] field) {
		// Indexes 0 to 9 are read in a fixed order; the menu at index 10 is read only when the
		// array has more than nine entries.
		setCode(getFieldData(field, 0));
		setName(getFieldData(field, 1));
		setType(getFieldData(field, 2));
		setLabelType(getFieldData(field, 3));
		setLength(getFieldData(field, 4));
		setActivityCode(getFieldData(field, 5));
		setActivityLabel(getFieldData(field, 6));
		setInternalType(getFieldData(field, 7));
		setIxvodexFormat(getFieldData(field, 8));
		setOptions(getFieldData(field, 9));
		if (field.length > 9) {
			setMenu(getFieldData(field, 10));
		}
	}

	@Override
	public String getProposalText() {
		return getCode();
	}

}
