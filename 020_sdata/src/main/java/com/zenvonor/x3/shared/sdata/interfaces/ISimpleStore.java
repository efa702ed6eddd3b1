package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.request.spgm.CSpgmCntGet;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpgmCntInfo;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgCntList;

/**
 * Adds access to SPGM contracts on top of the common store methods.
 */
public interface ISimpleStore extends IDefaultStore {

	/**
	 * Get the Content of a Spgm contract
	 * @param wContractName
	 * @param aContract
	 * @return
	 */
	CSpgmCntGet getContract(String wContractName, IContractAdapter aContract);

    /**
	 * Get the information of a Spgm contract
	 * @param wContractName
	 * @param aContract
	 * @return
	 */
	CSpgmCntInfo getContractInfo(String wContractName, IContractAdapter aContract);

	/**
	 * Get the liste of all spgm contracts
	 * @param aSolution
	 * @param aFolder
	 * @return
	 */
	CSpmgCntList getContactlist(String aSolution, String aFolder);



}
