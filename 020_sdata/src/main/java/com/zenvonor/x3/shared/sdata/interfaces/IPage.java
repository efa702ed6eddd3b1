/*
 * One page of a resource collection that can produce an SData feed. The setters hold the title,
 * resource kind, precedence and paging values (start index, total count, items per page) for the
 * page.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;

import java.util.List;

public interface IPage extends IResources {

	/**
	 * Builds the feed for the given request and may throw any exception.
	 */
	CSDataFeed generateFeed(IRequest aRequest) throws Exception;

	CSDataFeed getFeed();

	CSDataFeed getFeedEmpty(IRequest aRequest) throws Exception;

	void setResourceKind(String resourceKind);

	void setTitle(String title);

	String getTitle();

	String getResourceKind();

	void setStartIndex(int startIndex);

	int getStartIndex();

	void setTotalCount(int totalCount);

	int getTotalCount();

	void setItemsPerPage(int itemsPerPage);

	int getItemsPerPage();

	/**
	 * Redeclared from IResources; these Atom entries are the page's resources.
	 */
	@Override
	void setResources(List<CAtomEntry> resources);

	void setPrecedence(int precedence);

	@Override
	CSDataStructTechComm getTechComm();

	@Override
	void setTechComm(CSDataStructTechComm techComm);

}
