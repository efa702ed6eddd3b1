package com.zenvonor.x3.xdt.common.core.agent.client;

/**
 * Value object for a file locked on the X3 server. The code is the file name with its extension;
 * the record fields are: code, machine, user, date, lock stamp.
 */
public class XdtFileInfo extends XdtObjectInfo {

	/**
	 * Before setValues, every getter returns "".
	 */
	private String machine = "";
	private String user = "";
	private String date = "";
	private String lockStamp = "";

	public XdtFileInfo() {
		super();
	}

	public String getMachine() {
		return this.machine;
	}

	public String getUser() {
		return this.user;
	}

	public String getDate() {
		return this.date;
	}

	public String getLockStamp() {
		return this.lockStamp;
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#setValues(java.lang.String[])
	 */
	@Override
	public void setValues(String[] field) {
		// Field order: 0 code, 1 machine, 2 user, 3 date, 4 lock stamp.
		setCode(getFieldData(field, 0));
		this.machine = getFieldData(field, 1);
		this.user = getFieldData(field, 2);
		this.date = getFieldData(field, 3);
		this.lockStamp = getFieldData(field, 4);
		// The name is the user holding the lock, so it is set only after the user field is read.
		setName(this.user);
	}
}
