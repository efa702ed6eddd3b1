package com.zenvonor.x3.xdt.common.core.agent.client;

/**
 * Value object for an X3 session running on the server. The code is the session id; the record
 * fields are: id, user, folder, function, machine, port, type, host, address, OS user, process.
 */
public class XdtSessionInfo extends XdtObjectInfo {

	private String user = "";
	private String folder = "";
	private String function = "";
	private String machine = "";
	/**
	 * port and type stay 0 until setValues reads them.
	 */
	private int port;
	private int type;
	private String host = "";
	private String address = "";
	private String osUser = "";
	private String process = "";

	public XdtSessionInfo() {
		super();
	}

	public String getId() {
		return getCode();
	}

	/**
	 * The session id is stored as the inherited code.
	 */
	public void setId(String id) {
		setCode(id);
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFolder() {
		return this.folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFunction() {
		return this.function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getMachine() {
		return this.machine;
	}

	public void setMachine(String machine) {
		this.machine = machine;
	}

	public int getPort() {
		return this.port;
	}

	public int getType() {
		return this.type;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getAddress() {
		return this.address;
	}

	public String getOsUser() {
		return this.osUser;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	/**
	 * A session can be attached by the debugger when it runs in a known process and has an id.
	 * @return true if the session can be attached
	 */
	public boolean isAttachable() {
		// Both the id and the process are checked for null as well as empty, because the setters
		// accept null.
		return getCode() != null && !getCode().isEmpty() && this.process != null && !this.process.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo#setValues(java.lang.String[])
	 */
	@Override
	public void setValues(String[] field) {
		// Field order: 0 id, 1 user, 2 folder, 3 function, 4 machine, 5 port, 6 type, 7 host, 8
		// address, 9 OS user, 10 process.
		setCode(getFieldData(field, 0));
		setUser(getFieldData(field, 1));
		// The name copies the user field, so this call must come after setUser.
		setName(this.user);
		setFolder(getFieldData(field, 2));
		setFunction(getFieldData(field, 3));
		setMachine(getFieldData(field, 4));
		this.port = getFieldDataAsInt(field, 5, 0);
		this.type = getFieldDataAsInt(field, 6, 0);
		setHost(getFieldData(field, 7));
		this.address = getFieldData(field, 8);
		this.osUser = getFieldData(field, 9);
		setProcess(getFieldData(field, 10));
	}
}
