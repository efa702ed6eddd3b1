package com.zenvonor.x3.shared.sdata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

import org.junit.jupiter.api.Test;

/**
 * The select of a request keeps each property once, and only once.
 */
class CAbstractProviderContextTest {

	/**
	 * Bare subclass so the abstract context can be built; the test calls none of these overrides.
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
		wContext.setSelect("description,desc,*,desc,main/*");
		// The second "desc" and the lone "*" drop out; the other entries keep the order in which
		// they first appear.
		assertEquals("description,desc,main/*", wContext.getSelect());
	}
}
