package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.ICredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.IX3CredentialsResolver;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.widgets.Display;

/**
 * Resolves credentials by showing the login/password dialog
 * 
 * @see {@link IX3CredentialsResolver}
 * 
 */

public class X3CredentialResolver implements IX3CredentialsResolver {

	/**
	 * Shared result slot written by the UI runnable and read after it finishes; only safe because
	 * the lock serialises whole calls.
	 */
	private Credentials newCred;

	// Dictionaries to track connection dialog attempts by host
	private final Dictionary<String, Long> tickByHost = new Hashtable<String, Long>();
	private final Dictionary<String, Credentials> credentialsByHost = new Hashtable<String, Credentials>();
	private final Dictionary<String, Credentials> failedCredentialsByHost = new Hashtable<String, Credentials>();

	// Concurrency Control
	private final Lock lock = new ReentrantLock();

	@Override
	public Credentials resolveCredentials(ICredentialsContext context) {
		final String host = context.getHost();
		if (host == null || host.isEmpty()) {
			return null;
		}
		// Every host gets a tick starting at 1 before the lock is taken, so originalTick is never
		// null afterwards.
		Long tick = 0L;
		synchronized (this.tickByHost) {
			tick = this.tickByHost.get(host);
			if (tick == null) {
				tick = 1L;
				this.tickByHost.put(host, tick);
			}
		}

		// Threads that wait here compare the tick seen before they take the lock with the one seen
		// inside the runnable, so a prompt another thread answered is reused instead of shown
		// again.
		this.lock.lock(); // ensure that only one thread resolves credentials at a time
		try {
			final Long originalTick = tick; // tick at the start of this attempt
			final Runnable op = new Runnable() {
				@Override
				public void run() {
					final Long refreshedTick = X3CredentialResolver.this.tickByHost.get(host);// key = remote name,
																								// value = tick
					// another attempt for this host happened meanwhile: reuse its credentials
					if (originalTick != null && refreshedTick != null && originalTick < refreshedTick) {
						X3CredentialResolver.this.newCred = X3CredentialResolver.this.credentialsByHost.get(host);
						return;
					}

					// Check if current credentials are the same as the last failed ones
					final Credentials originalCreds = context.getOriginalCredentials();
					final Credentials lastFailedCreds = X3CredentialResolver.this.failedCredentialsByHost.get(host);

					// Original credentials equal to the last failed ones clear the cached and
					// failed entries and raise the tick before prompting.
					if (lastFailedCreds != null && originalCreds != null && credentialsEqual(originalCreds, lastFailedCreds)) {
						// Clear failure tracking to allow new attempt
						X3CredentialResolver.this.credentialsByHost.remove(host);
						X3CredentialResolver.this.failedCredentialsByHost.remove(host);
						// Increment tick to reset the cycle
						final Long currentTick = X3CredentialResolver.this.tickByHost.get(host);
						if (currentTick != null) {
							X3CredentialResolver.this.tickByHost.put(host, currentTick + 1L);
						}
					}

					// otherwise prompt user for new credentials
					X3CredentialResolver.this.newCred = X3CredentialsDialog.login(null, context);

					// if the user provided new credentials, save them and register that there was a new attempt
					if (X3CredentialResolver.this.newCred != null) {
						// Each prompt raises the tick, whether the user gives credentials or
						// cancels, so the tick counts prompts for that host.
						final Long tick = X3CredentialResolver.this.tickByHost.get(host);
						if (tick != null) {
							X3CredentialResolver.this.tickByHost.put(host, tick + 1L);
						}
						X3CredentialResolver.this.credentialsByHost.put(host, X3CredentialResolver.this.newCred);
						// Clear failure tracking on success
						X3CredentialResolver.this.failedCredentialsByHost.remove(host);
					} else {
						// Track failed credentials
						if (originalCreds != null) {
							X3CredentialResolver.this.failedCredentialsByHost.put(host, originalCreds);
						}
						// Increment tick even for failed attempts (including cancellations)
						final Long tick = X3CredentialResolver.this.tickByHost.get(host);
						if (tick != null) {
							X3CredentialResolver.this.tickByHost.put(host, tick + 1L);
						}
					}
				}
			};

			// Dialogs must run on the UI thread; a non-UI caller blocks in syncExec until the
			// runnable finishes.
			if (Display.getCurrent() == null) {
				Display.getDefault().syncExec(op);
			} else {
				op.run();
			}
			return this.newCred;
		} finally {
			this.lock.unlock();
		}
	}

	private boolean credentialsEqual(Credentials cred1, Credentials cred2) {
		if (cred1 == null && cred2 == null) {
			return true;
		}
		if (cred1 == null || cred2 == null) {
			return false;
		}

		// Equal only when user, password, client id and auth mode all match; two null fields count
		// as equal.
		return safeEquals(cred1.getUser(), cred2.getUser()) && 
				safeEquals(cred1.getPassword(), cred2.getPassword()) &&
				   safeEquals(cred1.getClientId(), cred2.getClientId()) &&
				   cred1.getAuthMode() == cred2.getAuthMode();
	}

	private boolean safeEquals(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}
		if (str1 == null || str2 == null) {
			return false;
		}
		return str1.equals(str2);
	}
}
