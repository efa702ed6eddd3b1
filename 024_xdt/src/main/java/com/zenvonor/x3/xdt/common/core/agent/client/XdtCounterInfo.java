/*
 * Holds one counter's description, filled from a positional field array, and joins its labelled
 * values into the text shown with a proposal.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public class XdtCounterInfo extends XdtObjectInfo {

	private String type;
	private String length;
	private String definitionLevel, clearLevel;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setLength(String length) {
		this.length = length;
	}

	/**
	 * Missing or empty length reads as "0", so the Integer.decode check in getProposalInfo skips
	 * the length line instead of failing.
	 */
	public String getLength() {
		if (length == null || length.isEmpty())
			return "0";
		else
			return length;
	}

	public void setDefinitionLevel(String defLevel) {
		this.definitionLevel = defLevel;
	}

	/**
	 * Returns the definition level (field 5).
	 */
	public String getCounterValue() {
		return definitionLevel;
	}

	public void setClearLevel(String clearLevel) {
		this.clearLevel = clearLevel;
	}

	/**
	 * Returns the clear level (field 4).
	 */
	public String getCounterIndex() {
		return clearLevel;
	}

	@Override
	public String getProposalInfo() {
		// Labels come from XdtMessages; code, type and counter value are always added, name only
		// when non-empty, length only when positive.
		StringBuilder info = new StringBuilder();
		// Code
		appendInfoLine(info, XdtMessages.COUNTER, getCode());
		// Name
		if (!getName().isEmpty()) {
			appendInfoLine(info, XdtMessages.NAME, getName());
		}
		// Type
		appendInfoLine(info, XdtMessages.TYPE, getType());
		// Length
		if (Integer.decode(getLength()) > 0)
			appendInfoLine(info, XdtMessages.LENGTH, getLength());
		// CounterValue
		appendInfoLine(info, XdtMessages.COUNTERVALUE, getCounterValue());

		return info.toString().trim();
	}

	/**
	 * Field order is code, name, type, length, clear level, then definition level.
	 */
	@Override
	public void setValues(String[] field) {
		setCode(getFieldData(field, 0));
		setName(getFieldData(field, 1));
		setType(getFieldData(field, 2));
		setLength(getFieldData(field, 3));
		setClearLevel(getFieldData(field, 4));
		setDefinitionLevel(getFieldData(field, 5));
	}

}
