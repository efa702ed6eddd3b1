package com.zenvonor.x3.shared.sdata.disposable;

import com.zenvonor.x3.shared.sdata.interfaces.IConnection;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

/**
 * Very basically, see the most basic connection possible that can be used to call a SPGM or other using another user
 */
public class CConnection implements IConnection {

	private String user;
	private String password;
	private String lang;
	private String folderName;
	private String solution;

	/**
	 * Takes user, password, dataset and application from the provider context
	 * 
	 * @param wContext
	 */
	public CConnection(IProviderContext wContext) {
		// Credentials, dataset and application are read once here, so later changes to the context
		// are not seen by this connection.
		user = wContext.getUserName();
		password = wContext.getPassWord();
		folderName = wContext.getIRequest().getDataSet();
		solution = wContext.getIRequest().getApplication();
	}

	/**
	 * see interface
	 */
	@Override
	public void close() {
	}

	/**
	 * The folder is the dataset taken from the request at construction.
	 */
	@Override
	public String getFolder() {
		return folderName;
	}

	/**
	 * see interface
	 */
	@Override
	public String getLang() {
		return lang;
	}

	/**
	 * see interface
	 */
	@Override
	public String getPassword() {
		return password;
	}

	/**
	 * see interface
	 */
	@Override
	public String getSolution() {
		return solution;
	}

	/**
	 * see interface
	 */
	@Override
	public String getUser() {
		return user;
	}

}
