/*
 * Describes a mask field by filling typed-object properties from a positional array of twelve
 * entries.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public class XdtMaskFieldInfo extends XdtTypedObjectInfo {

	public XdtMaskFieldInfo() {
		super();
	}

	@Override
	public String getProposalInfo() {

		return super.getProposalInfo();
	}

	@Override
	public void setValues(String[] field) {
		// Menu and dimension sit at indexes 7 and 8, before internal type, format and options,
		// unlike the global-variable layout.
		setCode(getFieldData(field, 0));
		setName(getFieldData(field, 1));
		setType(getFieldData(field, 2));
		setLabelType(getFieldData(field, 3));
		setLength(getFieldData(field, 4));
		setActivityCode(getFieldData(field, 5));
		setActivityLabel(getFieldData(field, 6));
		setMenu(getFieldData(field, 7));
		setDimension(getFieldData(field, 8));
		setInternalType(getFieldData(field, 9));
		setIxvodexFormat(getFieldData(field, 10));
		setOptions(getFieldData(field, 11));
	}

}
