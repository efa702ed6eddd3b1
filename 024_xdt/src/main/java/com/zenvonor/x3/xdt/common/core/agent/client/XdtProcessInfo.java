/*
 * Holds one process record built from positional string fields, as the base class's getInfo and
 * getFormattedInfo decode them. The constructor gives each field a non-null default, and setValues
 * then overwrites all nine from the array in fixed order; the rest are plain accessors.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public class XdtProcessInfo extends XdtObjectInfo {

	private boolean isDeliveredProcess;
	private boolean isDeliveredProcessNeedAuthorization;
	private String module;
	private int moduleNumber;
	private String activitycode;
	private String comment;
	private String info;
	
	public XdtProcessInfo() {
		super();
		setCode("");
		setName("");
		isDeliveredProcess = false;
		// Authorization defaults to required, but setValues always replaces it, so this value only
		// remains on instances never filled from data.
		isDeliveredProcessNeedAuthorization = true;
		module = "";
		moduleNumber = 1;
		activitycode = "";
		comment = "";
		info = "";
	}

	public boolean isDeliveredProcess() {
		return this.isDeliveredProcess;
	}
	
	public void setDeliveredProcess(boolean isDeliveredProcess) {
		this.isDeliveredProcess = isDeliveredProcess;
	}

	public boolean isDeliveredProcessNeedAuthorization() {
		return this.isDeliveredProcessNeedAuthorization;
	}
	
	public void setDeliveredProcessNeedAuthorization(boolean deliveredProcessNeedAuthorization) {
		this.isDeliveredProcessNeedAuthorization = deliveredProcessNeedAuthorization;
	}

	public int getModuleNumber() {
		return this.moduleNumber;
	}
	
	public void setModuleNumber(int moduleNumber) {
		this.moduleNumber = moduleNumber;
	}

	public String getModule() {
		return this.module;
	}
	
	public void setModule(String module) {
		this.module = module;
	}

	public String getActivitycode() {
		return this.activitycode;
	}
	
	public void setActivitycode(String activitycode) {
		this.activitycode = activitycode;
	}

	public String getComment() {
		return this.comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInfo() {
		return this.info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#setValues(java.lang.String[])
	 */
	@Override
	public void setValues(String[] field) {
		setCode(getFieldData(field,0));
		setName(getFieldData(field,1));
		// A missing or non-numeric third field makes Integer.parseInt throw NumberFormatException
		// out of setValues, leaving the later fields at their previous values.
		setModuleNumber(Integer.parseInt(getFieldData(field,2)));
		setModule(getFieldData(field,3));
		setActivitycode(getFieldData(field,4));
		// parseBoolean gives true only for "true" in any letter case; "1", "yes" or a missing
		// field give false, so a record without field 6 also clears the constructor's true
		// default.
		setDeliveredProcess(Boolean.parseBoolean(getFieldData(field,5)));
		setDeliveredProcessNeedAuthorization(Boolean.parseBoolean(getFieldData(field,6)));
		setComment(getFieldData(field,7));
		setInfo(getFieldData(field,8));
	}


}
