/*
 * Checks two behaviours of the cookie store. Cookies are filed under the static realm that is
 * current when they are added, so a lookup under another realm sees none. The per-URI monitor lets
 * the first request pass while a later one blocks until a cookie is added for that URI.
 */
package com.zenvonor.x3.xdt.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpCookie;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Session cookies are kept per user; requests to a host without cookie wait for the first one's.
 */
public class HttpCookieStoreTest {

	/**
	 * Every test uses this one URI, so cookies and monitors all share the same key.
	 */
	private final URI uri = URI.create("http://127.0.0.1:8124/sdata/syracuse");

	@AfterEach
	void resetRealm() {
		// The realm is static, so it is cleared after each test to keep one test's realm out of
		// the next.
		HttpCookieStore.setRealm(null);
	}

	@Test
	void cookiesOfOneUserAreNotSentForAnother() {
		HttpCookieStore store = new HttpCookieStore();
		HttpCookieStore.setRealm("alice");
		store.add(this.uri, new HttpCookie("syracuse.sid.8124", "A1"));
		assertEquals("A1", store.get(this.uri).get(0).getValue());
		HttpCookieStore.setRealm("bob");
		// The cookie added under the first realm is invisible once the realm switches.
		assertTrue(store.get(this.uri).isEmpty());
	}

	@Test
	void secondRequestWaitsForTheSessionCookieOfTheFirst() throws Exception {
		final HttpCookieStore store = new HttpCookieStore();
		// With no cookie stored yet, the first call returns at once and marks a request as in
		// flight.
		store.getMonitor(this.uri).doWaitOnce(); // the first request goes on
		final CountDownLatch done = new CountDownLatch(1);
		Thread second = new Thread(() -> {
			store.getMonitor(this.uri).doWaitOnce();
			done.countDown();
		});
		second.start();
		// 300 ms without a count-down shows the second thread is blocked in doWaitOnce.
		assertFalse(done.await(300, TimeUnit.MILLISECONDS), "the second request must wait");
		// Adding a cookie for the URI is what wakes the waiting thread.
		store.add(this.uri, new HttpCookie("syracuse.sid.8124", "S1"));
		assertTrue(done.await(5, TimeUnit.SECONDS), "the cookie must release it");
		// Once a cookie exists, this call must return without blocking.
		store.getMonitor(this.uri).doWaitOnce(); // with a cookie nobody waits
	}
}
