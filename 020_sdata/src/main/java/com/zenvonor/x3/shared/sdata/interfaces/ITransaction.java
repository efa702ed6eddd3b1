package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

/**
 * Interface for a Transaction object which could be used to apply the following dynamic : 1) Open such a transaction
 * for any resource in the API 2) Request data by calling execute only (to get the data in transaction) 3) Eventually
 * send a commit (or rollback) command to make the transaction terminates 4) Syncro the local DB with the result of the
 * transaction. At least one mechanism to close a transaction has to be set
 */
public interface ITransaction extends IDisposable {

	/**
	 * Assert a message or anything else to block a commit.
	 */
	void block();

	/**
	 * Send a command in order to commit the transaction
	 */
	void commit();

	/*
	 * return the object that wrap the access to DB
	 */
	IConnection getConnection();

	/**
	 * Get the request sent to apply the transaction
	 * 
	 * @return
	 */
	IRequest getRequest();

	/**
	 * Send a command in order to cancel the transaction
	 */
	void rollback();

}
