/*
 * A collection of Atom entries plus two technical structures, one for communication and one for
 * query, each with its own getter and setter.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;

import java.util.List;

/**
 * a collections of resources
 */
public interface IResources extends ISDataContainer {

	List<CAtomEntry> getResources();

	void setResources(List<CAtomEntry> resources);

	void setTechComm(CSDataStructTechComm techComm);

	void setTechQuery(CSDataStructTechQuery techQuery);

	CSDataStructTechComm getTechComm();

	CSDataStructTechQuery getTechQuery();
}
