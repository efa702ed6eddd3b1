/*
 * Runs CServletAuth.doRequest directly with JDK dynamic proxies of the OSGi and servlet
 * interfaces, so no container or framework is started; the SSO proxy throws SignatureException
 * from every method, and the test checks that this ends in 401.
 */
package com.zenvonor.x3.main.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.bridge.bundle.sso.sage.IServiceSSoSage;

import java.lang.reflect.Proxy;
import java.security.SignatureException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** "/auth" answers 401 to a token whose signature check fails, as to any request without a valid token. */
class CServletAuthTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> aType, java.lang.reflect.InvocationHandler aHandler) {
		return (T) Proxy.newProxyInstance(CServletAuthTest.class.getClassLoader(), new Class<?>[] { aType }, aHandler);
	}

	@Test
	void aTamperedTokenGets401() throws Exception {
		IServiceSSoSage wSso = proxy(IServiceSSoSage.class, (p, m, a) -> {
			throw new SignatureException("signature check failed");
		});
		ServiceReference<?> wRef = proxy(ServiceReference.class, (p, m, a) -> null);
		// getServiceReference gives the reference proxy and every other call, getService included,
		// gives the SSO proxy, so the servlet finds its service.
		BundleContext wContext = proxy(BundleContext.class, (p, m, a) -> m.getName().equals("getServiceReference") ? wRef : wSso);
		HttpServletRequest wRequest = proxy(HttpServletRequest.class, (p, m, a) -> "token".equals(a[0]) ? "dGFtcGVyZWQ=" : null);
		// Starts at 200 so the assertion passes only if sendError was called, and only with 401.
		int[] wStatus = { 200 };
		HttpServletResponse wResponse = proxy(HttpServletResponse.class, (p, m, a) -> {
			if (m.getName().equals("sendError")) {
				wStatus[0] = (Integer) a[0];
			}
			return null;
		});
		new CServletAuth(null, null, wContext).doRequest(wRequest, wResponse);
		assertEquals(HttpServletResponse.SC_UNAUTHORIZED, wStatus[0]);
	}
}
