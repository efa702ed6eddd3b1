/*
 * Describes a table index, showing its code and, when present, its description as proposal text.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

/**
 * Value object for table index
 */
public class XdtTableIndexInfo extends XdtObjectInfo {

	/**
	 * Constructor
	 */
	public XdtTableIndexInfo() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#getProposalInfo()
	 */
	@Override
	public String getProposalInfo() {
		StringBuilder info = new StringBuilder();
		appendInfoLine(info, XdtMessages.INDEX, getCode());
		// A blank description drops its line, leaving only the index line.
		if (!getName().isEmpty())
			appendInfoLine(info, XdtMessages.DESCRIPTORINDEX, getName());
		// trim removes the newline that appendInfoLine leaves after the last line.
		return info.toString().trim();
	}

}
