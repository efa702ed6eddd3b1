package com.zenvonor.x3.xdt.common.core.agent.client;

/**
 * Value object for a typed field, filled from twelve ordered values by setValues.
 */
public class XdtTypedObjectInfo extends XdtObjectInfo {

	private String type;
	private String labelType;
	private String menu;
	private String length;
	private String activityCode;
	private String activityLabel;
	private String dimension;
	private String internalType;
	private String ixvodexFormat;
	private String options;
	
	/**
	 * Constructor
	 */
	public XdtTypedObjectInfo() {
	}

	/**
	 * Set Type
	 * @param type Type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get Type
	 * @return Type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @param labelType the labelType to set
	 */
	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	/**
	 * @return the labelType
	 */
	public String getLabelType() {
		return this.labelType;
	}
	
	/**
	 * Set Menu
	 * @param menu Menu
	 */
	public void setMenu(String menu) {
		this.menu = menu;
	}

	/**
	 * Get Menu
	 * @return Menu, or "0" if empty
	 */
	public String getMenu() {
		// Null or empty reads as "0" so Integer.decode in getProposalInfo always has a number.
		if (this.menu != null && !this.menu.equals(""))
			return this.menu;
		else
			return "0";
	}

	/**
	 * Set Length
	 * @param length Length
	 */
	public void setLength(String length) {
		this.length = length;
	}

	/**
	 * Get Length
	 * @return Length, or "0" if empty
	 */
	public String getLength() {
		if (this.length != null && !this.length.equals(""))
			return this.length;
		else
			return "0";
	}
	
	/**
	 * Set activityCode
	 * @param activityCode activityCode
	 */
	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	/**
	 * Get activityCode
	 * @return ActivityCode
	 */
	public String getActivityCode() {
		return this.activityCode;
	}
	
	/**
	 * @param activityLabel the activityLabel to set
	 */
	public void setActivityLabel(String activityLabel) {
		this.activityLabel = activityLabel;
	}

	/**
	 * @return the activityLabel
	 */
	public String getActivityLabel() {
		return this.activityLabel;
	}
	
	/**
	 * Set Dimension
	 * @param dimension Dimension
	 */
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	/**
	 * Get dimension
	 * @return dimension, or "0" if empty
	 */
	public String getDimension() {
		if (this.dimension != null && !this.dimension.equals(""))
			return this.dimension;
		else
			return "0";
	}
	
	/**
	 * Set internal type of field
	 * @param internalType Internal type
	 */
	public void setInternalType(String internalType) {
		this.internalType = internalType;
	}

	/**
	 * Get internal type of field
	 * @return String Internal type
	 */
	public String getInternalType() {
		return this.internalType;
	}

	/**
	 * Set Ixvodex Format
	 * @param ixvodexFormat format or empty string
	 */
	public void setIxvodexFormat(String ixvodexFormat) {
		this.ixvodexFormat = ixvodexFormat;
	}

	/**
	 * Get Ixvodex Format
	 * @return IxvodexFormat
	 */
	public String getIxvodexFormat() {
		return this.ixvodexFormat;
	}

	/**
	 * Set Options
	 * @param options Options or empty string
	 */
	public void setOptions(String options) {
		this.options = options;
	}

	/**
	 * Get Options
	 * @return Options
	 */
	public String getOptions() {
		return this.options;
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#getProposalInfo()
	 */
	@Override
	public String getProposalInfo() {
		StringBuilder info = new StringBuilder();
		appendInfoLine(info, XdtMessages.CODE, getCode());
		if (!getName().isEmpty())
			appendInfoLine(info, XdtMessages.NAME, getName());
		appendInfoPairLine(info, XdtMessages.TYPE, getType(), getLabelType());
		// Integer.decode accepts hex and octal prefixes; a non-numeric length throws
		// NumberFormatException.
		if (Integer.decode(this.getLength()) > 0)
			appendInfoLine(info, XdtMessages.LENGTH, getLength());
		if (!getActivityCode().isEmpty())
			appendInfoPairLine(info, XdtMessages.ACTIVITYCODE, getActivityCode(), getActivityLabel());
		if (Integer.decode(this.getMenu()) > 0)
			appendInfoLine(info, XdtMessages.MENU, getMenu());
		// Dimension is shown only above 1, so a single value "1" stays hidden.
		if (Integer.decode(this.getDimension()) > 1)
			appendInfoLine(info, XdtMessages.DIMENSION, getDimension());
		// These fields have no empty default; built without setValues they are null and isEmpty
		// throws.
		if (!getInternalType().isEmpty())
			appendInfoLine(info, XdtMessages.INTERNALTYPE, getInternalType());
		if (!getIxvodexFormat().isEmpty())
			appendInfoLine(info, XdtMessages.ADONIXFORMAT, getIxvodexFormat());
		if (!getOptions().isEmpty())
			appendInfoLine(info, XdtMessages.OPTIONS, getOptions());
		return info.toString().trim();
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#setValues(java.lang.String[])
	 */
	@Override
	public void setValues(String[] field) {
		// Field order: code, name, type, type label, length, activity code, activity label, menu,
		// dimension, internal type, format, options; missing trailing fields become "".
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
