/*
 * Instantiates CAbstractProviderContext through a subclass with empty stubs, then checks how
 * setSelect removes duplicates and how a feed's next link, built by CFeedContainer, parses back
 * into start index, where and orderBy.
 */
package com.zenvonor.x3.shared.sdata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CFeedContainer;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The select of a request keeps each property once, and only once; a feed's paging link reads back
 * as the request's parameters.
 */
class CAbstractProviderContextTest {

	/**
	 * The stubs do nothing, and clone returns null; the tests call none of them.
	 */
	private static class CContext extends CAbstractProviderContext {
		@Override
		protected void initPassword() {
		}

		@Override
		public IProviderContext clone() {
			return null;
		}

		@Override
		public void writeResponse() {
		}
	}

	@Test
	void selectKeepsEachPropertyOnce() {
		CContext wContext = new CContext();
		// The second "desc" and the "*" are dropped, while "desc" and "description" are both kept
		// because only equal entries count as duplicates.
		wContext.setSelect("description,desc,*,desc,main/*");
		assertEquals("description,desc,main/*", wContext.getSelect());
	}

	@Test
	void pagingLinkReadsBackTheRequestParameters() {
		CContext wContext = new CContext();
		wContext.setWhere("amount gt 10 and code eq 'A&B=C'");
		wContext.setOrderBy("code desc");
		// The proxy answers getProviderContext with the context and returns null for every other
		// method.
		IRequest wRequest = (IRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRequest.class },
				(aProxy, aMethod, aArgs) -> "getProviderContext".equals(aMethod.getName()) ? wContext : null);
		CSDataFeed wFeed = new CSDataFeed(null, wRequest);
		wFeed.setItemsPerPage(10);
		// With 10 items per page starting at 1, the next link must start at 1 + 10 = 11.
		wFeed.setStartIndex(1);
		CFeedContainer.fillFeedAtomElements(wRequest, "/sdata/SOL/ORDERS/SEED/orders", wFeed);

		String wNext = wFeed.getListLinks().get("next").getHref();
		CContext wRead = new CContext();
		// Only the query part after '?' is parsed.
		wRead.parseQueryClause(wNext.substring(wNext.indexOf('?') + 1));
		assertEquals(11, wRead.getStartIndex());
		// The where clause holds '&' and '=', so the link must encode them for the clause to read
		// back whole.
		assertEquals("amount gt 10 and code eq 'A&B=C'", wRead.getWhere());
		assertEquals("code desc", wRead.getOrderBy());
	}
}
