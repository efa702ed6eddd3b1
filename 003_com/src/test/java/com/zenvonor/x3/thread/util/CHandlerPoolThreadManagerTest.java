package com.zenvonor.x3.thread.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pool runs, in its threads, the annotated methods that the requests name.
 */
class CHandlerPoolThreadManagerTest {

	public static class CAdapter {
		@HandlerThread(name = "square")
		public Integer square(Integer aValue) {
			return aValue * aValue;
		}
	}

	@Test
	void requestsRunInThePoolThreads() throws Exception {
		// 4 entries at 50%: 2 threads, the requests are dealt to them in turn
		CHandlerPoolThreadManager wPool = new CHandlerPoolThreadManager(4, 50);
		CAdapter wAdapter = new CAdapter();
		for (int wI = 1; wI <= 4; wI++)
			wPool.addRequest(wAdapter, "square", Integer.valueOf(wI));
		// The threads exist once the requests are added, before they are launched.
		assertEquals(2, wPool.getListOfThread().size());
		wPool.launchThreads();
		wPool.joinThreads();
		List<Object> wResults = new ArrayList<Object>();
		for (CHandlerThread wThread : wPool.getListOfThread())
			wResults.addAll(wThread.getResult());
		// Each thread returns its own results, so they are sorted before the comparison.
		wResults.sort(null);
		assertEquals(List.of(1, 4, 9, 16), wResults);
	}
}
