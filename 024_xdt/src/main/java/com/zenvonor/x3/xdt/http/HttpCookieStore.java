package com.zenvonor.x3.xdt.http;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store that keeps the cookies of each realm (the user the current thread works for) apart,
 * and gives per host a monitor: the first request to a host that has no cookie yet goes on, the
 * next ones wait once until the session cookie arrives or the first request fails.
 */
public class HttpCookieStore implements CookieStore {

	/** Longest wait of a request for the session cookie of another one, in ms */
	private static final long WAIT_TIMEOUT = 30000;

	/**
	 * The realm is per thread, so setRealm must be called on the thread that makes the request. A
	 * thread that never sets it uses the shared realm.
	 */
	private static final ThreadLocal<String> realm = new ThreadLocal<String>();

	private final Map<String, CookieStore> stores = new HashMap<String, CookieStore>();
	private final Map<String, Monitor> monitors = new HashMap<String, Monitor>();

	/**
	 * Set the realm of the cookies that the current thread reads and stores
	 * @param user user name, null for the shared realm
	 */
	public static void setRealm(String user) {
		realm.set(user);
	}

	private CookieStore getStore() {
		// Null and "" map to the same shared store.
		String key = realm.get() == null ? "" : realm.get(); //$NON-NLS-1$
		synchronized (this.stores) {
			CookieStore store = this.stores.get(key);
			if (store == null) {
				store = new CookieManager().getCookieStore();
				this.stores.put(key, store);
			}
			return store;
		}
	}

	private static String hostKey(URI uri) {
		String key = (realm.get() == null ? "" : realm.get()) + "@" + uri.getHost(); //$NON-NLS-1$ //$NON-NLS-2$
		return uri.getPort() < 0 ? key : key + ":" + uri.getPort(); //$NON-NLS-1$
	}

	/**
	 * Monitor of the requests to the host of an URI
	 * @param uri URI
	 * @return the host's monitor
	 */
	public Monitor getMonitor(URI uri) {
		String key = hostKey(uri);
		synchronized (this.monitors) {
			Monitor monitor = this.monitors.get(key);
			if (monitor == null) {
				// A host whose realm already holds cookies for it starts with hasCookie set, so
				// its requests never wait.
				monitor = new Monitor(!getStore().get(uri).isEmpty());
				this.monitors.put(key, monitor);
			}
			return monitor;
		}
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		getStore().add(uri, cookie);
		// A cookie added without a URI is stored but wakes no one.
		if (uri != null) {
			Monitor monitor = getMonitor(uri);
			// hasCookie is set before the wakeup, so callers that come later return at once
			// instead of waiting.
			monitor.cookieArrived();
			monitor.doNotifyAll();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return getStore().get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return getStore().getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return getStore().getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		boolean removed = getStore().remove(uri, cookie);
		if (removed && uri != null) {
			// Losing a cookie resets the monitor, so the next request goes first again and the
			// ones after it wait for the new cookie.
			getMonitor(uri).reset();
		}
		return removed;
	}

	@Override
	public boolean removeAll() {
		synchronized (this.monitors) {
			// The monitors of every realm are dropped, while only the current realm's cookies are
			// removed.
			this.monitors.clear();
		}
		return getStore().removeAll();
	}

	/**
	 * Lets the requests to one host wait for the session cookie of the first one.
	 */
	public static class Monitor {

		private boolean hasCookie;
		private boolean requestPending;

		Monitor(boolean hasCookie) {
			this.hasCookie = hasCookie;
		}

		/**
		 * The first caller without cookie goes on and marks a request pending; the next ones wait,
		 * once, until notified or the timeout.
		 */
		public synchronized void doWaitOnce() {
			if (this.hasCookie) {
				return;
			}
			if (!this.requestPending) {
				this.requestPending = true;
				return;
			}
			try {
				// Waits only once: after a notify, a spurious wakeup or the 30 s timeout, the
				// caller goes on whether or not a cookie came. The interrupt flag is restored for
				// the caller.
				wait(WAIT_TIMEOUT);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Wake the waiting requests: a cookie arrived or the pending request failed.
		 */
		public synchronized void doNotifyAll() {
			// Clearing the pending flag lets the next caller without a cookie become the new first
			// request, for example after a failure.
			this.requestPending = false;
			notifyAll();
		}

		synchronized void cookieArrived() {
			this.hasCookie = true;
		}

		synchronized void reset() {
			this.hasCookie = false;
			this.requestPending = false;
		}
	}
}
