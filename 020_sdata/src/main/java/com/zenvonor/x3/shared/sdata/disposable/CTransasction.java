/*
 * An ITransaction that does nothing: block, commit, rollback and close have empty bodies, and
 * getConnection and getRequest return null.
 */
package com.zenvonor.x3.shared.sdata.disposable;

import com.zenvonor.x3.shared.sdata.interfaces.IConnection;
import com.zenvonor.x3.shared.sdata.interfaces.ITransaction;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

public class CTransasction implements ITransaction {

	@Override
	public void block() {

	}

	@Override
	public void commit() {

	}

	@Override
	public IConnection getConnection() {
		return null;
	}

	@Override
	public IRequest getRequest() {
		return null;
	}

	@Override
	public void rollback() {

	}

	@Override
	public void close() {
	}

}
