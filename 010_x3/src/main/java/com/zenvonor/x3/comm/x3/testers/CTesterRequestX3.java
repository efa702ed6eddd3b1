package com.zenvonor.x3.comm.x3.testers;

import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;

/**
 * Description of the call pool properties Tools for X3
 * 
 *
 */
public class CTesterRequestX3 implements ICallRemoteInfos {

	/**
	 * Immutable holder of the request values; every field is set once in the constructor.
	 */
	private final String pCodeUser;

	private final String pId;

	private final String pLang;

	private final String pPass;

	private final String pSpgmId;

	private final String pAlias;

	/**
	 * Description of the call pool properties Tools for X3
	 * 
	 * @param aCodeUser
	 *            is the user code
	 * @param aId
	 *            is the id
	 * @param aLang
	 *            is the language
	 * @param aPass
	 *            is the password
	 * @param aSpgmId
	 *            is the subprogram id
	 * @param aPoolAlias
	 *            is the pool alias
	 */
	public CTesterRequestX3(String aCodeUser, String aId, String aLang, String aPass, String aSpgmId, String aPoolAlias) {
		super();
		this.pCodeUser = aCodeUser;
		this.pId = aId;
		this.pLang = aLang;
		this.pPass = aPass;
		this.pSpgmId = aSpgmId;
		this.pAlias = aPoolAlias;
	}

	@Override
	public String getCodeUser() {
		return this.pCodeUser;
	}

	@Override
	public String getId() {
		return this.pId;
	}

	@Override
	public String getLang() {
		return this.pLang;
	}

	@Override
	public String getPass() {
		return this.pPass;
	}

	@Override
	public String getPoolAlias() {
		return this.pAlias;
	}

	@Override
	public String getPoolId() {
		// The pool id is always null for this tester request, so callers locate the pool through
		// the alias only.
		return null;
	}

	@Override
	public String getSpgmId() {
		return this.pSpgmId;
	}

}
