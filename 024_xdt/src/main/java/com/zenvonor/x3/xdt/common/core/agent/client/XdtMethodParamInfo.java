package com.zenvonor.x3.xdt.common.core.agent.client;

/**
 * Value object for XDT method param
 */
public class XdtMethodParamInfo extends XdtObjectInfo {

	/**
	 * Used by getTypeNumber whenever the stored type number is below 1, so the initial -1 reads
	 * back as 1.
	 */
	private int         defaultTypeNumber = 1;
	private int         typeNumber        = -1;
	private String      type              = "";

	/**
	 * Used by getKindNumber whenever the stored kind number is below 1, so the initial -1 reads
	 * back as 2.
	 */
	private int         defaultKindNumber = 2;
	private int         kindNumber        = -1;
	private String      kind              = "";

	private int         dim               = 1;

	/**
	 * Constructor
	 */
	public XdtMethodParamInfo() {
		super();
		setCode("");
		setName("");
	}

	/**
	 * Constructor
	 * @param code Code
	 * @param name Name
	 */
	public XdtMethodParamInfo(String code, String name) {
		super();
		setCode(code);
		setName(name);
	}
	
	/**
	 * Constructor
	 * @param code Code
	 * @param name Name
	 * @param typeNumber Type number
	 * @param dim Dimension
	 * @param kindNumber kind number
	 */
	public XdtMethodParamInfo(String code, String name, int typeNumber, int dim, int kindNumber) {
		super();
		setCode(code);
		setName(name);
		setTypeNumber(typeNumber);
		setDim(dim);
		setKindNumber(kindNumber);
	}
	
	/**
	 * Constructor
	 * @param code Code
	 * @param name Name
	 * @param typeNumber Type number
	 * @param typeCode Type litteral
	 * @param dim Dimension
	 * @param kindNumber Kind Number
	 * @param kindLabel Kind litteral
	 */
	public XdtMethodParamInfo(String code, String name, int typeNumber, String typeCode, int dim, int kindNumber, String kindLabel) {
		super();
		setCode(code);
		setName(name);
		setType(typeCode);
		setTypeNumber(typeNumber);
		setDim(dim);
		setKind(kindLabel);
		setKindNumber(kindNumber);
	}

	/**
	 * Set type
	 * @param type type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get type
	 * @return Type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Set type number
	 * @param number Type number
	 */
	public void setTypeNumber(int number) {
		this.typeNumber = number;
	}

	/**
	 * Get type number
	 * @return Type number
	 */
	public int getTypeNumber() {
		// Zero and negative values count as unset; a stored 0 or -1 returns the default 1.
		if(this.typeNumber < 1) {
			return this.defaultTypeNumber;
		}
		return this.typeNumber;
	}

	/**
	 * Set dimension
	 * @param number Dimension
	 */
	public void setDim(int number) {
		this.dim = number;
	}
	/**
	 * Get dimension
	 * @return Dimension
	 */
	public int getDim() {
		return this.dim;
	}

	/**
	 * Set Kind number
	 * @param number Kind number
	 */
	public void setKindNumber(int number) {
		this.kindNumber = number;
	}

	/**
	 * Get kind number
	 * @return Kind number
	 */
	public int getKindNumber() {
		// Zero and negative values count as unset; a stored 0 or -1 returns the default 2.
		if(this.kindNumber < 1) {
			return this.defaultKindNumber;
		}
		return this.kindNumber;
	}

	/**
	 * Set kind code
	 * @param code kind code
	 */
	public void setKind(String code) {
		this.kind = code;
	}

	/**
	 * Get kind litteral
	 * @return Kind litteral
	 */
	public String getKind() {
		return this.kind;
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#getProposalText()
	 */
	@Override
	public String getProposalText() {
		return getProposalInfo();
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#setValues(java.lang.String[])
	 */
	@Override
	public void setValues(String[] field) {
		// Pre-increment makes the first read use index 0; the field order is code, name, type
		// number, type, dim, kind number, kind.
		int idx = -1;
		
		setCode(getFieldData(field, ++idx));
		setName(getFieldData(field, ++idx));
		// Missing fields read as "", so a short or non-numeric record leaves the numeric field
		// at its current value and the remaining fields are still read.
		setTypeNumber(getFieldDataAsInt(field, ++idx, this.typeNumber));
		setType(getFieldData(field, ++idx));
		setDim(getFieldDataAsInt(field, ++idx, this.dim));
		setKindNumber(getFieldDataAsInt(field, ++idx, this.kindNumber));
		setKind(getFieldData(field, ++idx));
	}

}
