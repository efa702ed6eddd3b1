package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class Credentials {

    public static final BasicAuthenticationMode BASIC_MODE = BasicAuthenticationMode.AUTH;
    public static final ConnectedAppAuthenticationMode CONNECTED_APP_MODE = ConnectedAppAuthenticationMode.AUTH;
    public static final int LOWERCASE = 1;
    public static final int UPPERCASE = 2;
    public static final int ASIS = 3;

    private static final String LAST_USER_KEY = "lastUser";
    private static final String LAST_AUTH_MODE_KEY = "lastAuthMode";
    private static final String PASSWORDS_KEY = "passwords";

    /**
     * Process-wide cache shared by all instances. Keys are "root/$lastUser" and
     * "root/$lastAuthMode" for the last login, "root/auth/user" for the password and
     * "root/auth/user_clientId" for the client id.
     */
    private static Dictionary<String, String> cache = new Hashtable<>();

    private String user;
    private String clientId;
    private String password;
    private AuthenticationMode authMode;

    private IStatus storageStatus;


    private static String STORAGE_FAILURE_REASONS = "\n" + //
	    "Possible reasons could be:\n" + //
	    "  - No master password has been set in the preference setting: General > Security > Secure Storage\n" + //		
	    "  - The Secure storage has been created with a different system account. Delete it and restart.\n\n" + //		
	    "Please check the Secure Storage documentation in the Eclipse Workbench User Guide for more details.";

    private static String FILE_NOT_FOUND_REASONS = "\n" + //
	    "Possible reasons could be:\n" + //
	    "  - The file is read-only\n" + //
	    "  - You have insufficient rights to write the file";


    /**
     * Constructs a new Credential instance.
     */
    public Credentials() {
        this("", "", "", BASIC_MODE, LOWERCASE); //$NON-NLS-1$
    }


    /**
     * Constructs a new basic credential with specified user name and password.
     *
     * @param user
     *            The user name
     * @param password
     *            The user password
     */
    public Credentials(String user, String password) {
        this(user, "", password, BASIC_MODE, LOWERCASE); //$NON-NLS-1$
    }


    /**
     * Constructs a new credential with specified user name, password and authentication mode.
     *
     * @param user
     *            The user name
     * @param password
     *            The user password
     * @param authMode
     *            The authentication mode
     */
    public Credentials(String user, String password, AuthenticationMode authMode) {
	this(user, "", password, authMode, LOWERCASE); //$NON-NLS-1$
    }

    /**
     * Constructs a new credential with specified user name, client Id, password and authentication mode.
     *
     * @param user
     *            The user name
     * @param clientId
     *            The client Id, "" when not used
     * @param password
     *            The user password
     * @param authMode
     *            The authentication mode
     */
    public Credentials(String user, String clientId, String password, AuthenticationMode authMode) {
	this(user, clientId, password, authMode, LOWERCASE); //$NON-NLS-1$
    }


    /**
     * Constructs a new credential with specified user name, client Id, password and authentication mode.
     *
     * @param user
     *            The user name, converted according to the case strategy
     * @param clientId
     *            The client Id, "" when not used
     * @param password
     *            The user password
     * @param authMode
     *            The authentication mode
     * @param caseStrategy
     *            LOWERCASE, UPPERCASE or ASIS
     */
    private Credentials(String user, String clientId, String password, AuthenticationMode authMode, int caseStrategy) {

        // A null user stays null; getUser then returns "". The case strategy is always LOWERCASE
        // from the public constructors, so "Admin" is stored as "admin".
        if (user != null) {
            this.user = caseStrategy == LOWERCASE ? user.toLowerCase()
                    : caseStrategy == UPPERCASE ? user.toUpperCase() : user;
        }
        this.clientId = clientId;
        this.password = password;
        this.authMode = authMode;
    }

    /**
     * Returns the user name associated with this credential.
     *
     * @return The user name, "" if not set
     */
    public String getUser() {
        return user == null ? "" : user;
    }

    /**
     * Returns the clientId associated with this credential.
     *
     * @return The user clientId, "" if not set
     */
    public String getClientId() {
        return clientId == null ? "" : clientId;
    }

    /**
     * Returns the password associated with this credential.
     *
     * @return The password, "" if not set
     */
    public String getPassword() {
        return password == null ? "" : password;
    }

    /**
     * Returns the AuthenticationMode, e.g. Basic or Connected App, associated with this credential.
     *
     * @return The authenticationMode
     */
    public AuthenticationMode getAuthMode() {
	return this.authMode;
    }

    /**
     * Returns true if credential is not completely resolved. This happens when the credential has been loaded from
     * persistent storage without being able to actually resolve the password for the given authentication mode.
     *
     * @return
     */
    public boolean unresolved() {
        // A null password means the secure storage gave no entry for this user and mode, as
        // opposed to "" which is a stored empty password.
        if (this.password == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Status can report the problem when trying to read or save the password in the Secure storage.
     *
     * @return
     */
    public IStatus getStorageStatus() {
	return storageStatus;
    }

    /**
     * An empty or null user means the last user and mode of this root are used, and the auth
     * argument is then ignored. Values come from the cache first, then from secure storage.
     */
    public static Credentials fromStore(String rootPath, String user, String auth) {

	// Without a root path there is nowhere to look, so a blank Basic credential is returned.
	if (rootPath == null || rootPath.isEmpty()) {
            return new Credentials();
	}

	IStatus storageStatus = null;
	boolean needSaving = false;
	String pwd = null;
	String clientId = null;

	synchronized (cache) {
            if (user == null || user.isEmpty()) {
            user = cache.get(rootPath + '/' + '$' + LAST_USER_KEY);
            if (user == null) {
		    user = ""; //$NON-NLS-1$
                }
            auth = cache.get(rootPath + '/' + '$' + LAST_AUTH_MODE_KEY);
            if (auth == null) {
                auth = BASIC_MODE.getName();
            	}
            }
            pwd = cache.get(rootPath + '/' + auth + '/' + user);
            clientId = cache.get(rootPath + '/' + auth + '/' + user + "_clientId");
	}

	boolean isConnectedApp = CONNECTED_APP_MODE.getName().equals(auth);

	// A Connected App login also needs its client id, so a missing client id counts as a miss even
	// when the password is cached.
	if (pwd == null || (isConnectedApp && clientId == null)) { // cache miss

	    if (user != null && !user.isEmpty()) {
		    X3CommonCore.logInfo("Credentials cache miss for user='" + user + "', auth='" + auth + "', id='" + rootPath + "'");
	    }

	    try {
        	    ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
        	    ISecurePreferences root = preferences.node(rootPath);


        	    if (user == null || user.isEmpty()) {

        		user = root.get(LAST_USER_KEY, ""); //$NON-NLS-1$
        		auth = root.get(LAST_AUTH_MODE_KEY, BASIC_MODE.getName());
        		// Reading the last user from storage marks the root for saving, so a flush happens
        		// even without migration.
        		needSaving = !user.isEmpty();
	    }

        	    ISecurePreferences node = root.node(auth);

        	    // move entries of the old passwords node into the node of the authentication mode
        	    if (root.nodeExists(PASSWORDS_KEY)) {

        		ISecurePreferences node2 = root.node(PASSWORDS_KEY);

        		for (String k : node2.keys()) {

        		    node.put(k, node2.get(k, null), true);
        		    node2.remove(k);
        		}

        		node2.removeNode();
        		needSaving = true;
        	    }

        	    if (needSaving) {
        		root.flush();
        	    }

        	    pwd = node.get(user, null);
                    // A missing client id becomes "" and is cached, so later lookups for this user
                    // do not miss again on it.
                    clientId = node.get(user + "_clientId", ""); //$NON-NLS-1$
        	    cacheValues(rootPath, auth, user, clientId, pwd);
		} catch (Exception e) {
		    // On failure pwd may stay null and the returned credential reports unresolved, with
		    // the reason in its storage status.
		    storageStatus = handleStorageException("Failed to get credential from Secure Storage", e);

	}
	}


	Credentials cred = new Credentials(user, clientId, pwd, AuthenticationMode.fromName(auth));
	if (storageStatus != null) {
	    cred.storageStatus = storageStatus;
	}
	return cred;
    }


    public static Credentials fromStore(String rootPath, String user) {
	return fromStore(rootPath, user, BASIC_MODE.getName());
    }

    /**
     * Always logs and returns an error status; storage and file-not-found errors get hints on
     * likely causes added to the message.
     */
    public static IStatus handleStorageException(String message, Exception e) {
	IStatus status = null;

	if (e instanceof StorageException) {
	    status = new StatusInfo(IStatus.ERROR,
		    message + STORAGE_FAILURE_REASONS, e);
	    X3CommonCore.logException(message, e);
	} else if (e instanceof FileNotFoundException) {
	    status = new StatusInfo(IStatus.ERROR,
		    message + FILE_NOT_FOUND_REASONS, e);
	    X3CommonCore.logException(message, e);
	} else {
	    status = new StatusInfo(IStatus.ERROR, message, e);
	    X3CommonCore.logException(message, e);
	}

	return status;
    }

    public void store(String rootPath) {

	ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
	ISecurePreferences root = preferences.node(rootPath);

	// Nothing is stored without a user, and the storage status is left unchanged.
	if (user == null || user.isEmpty()) {
	    return;
	}
	String authName = this.authMode.getName();

	try {
	    root.put(LAST_USER_KEY, user, false);
	    root.put(LAST_AUTH_MODE_KEY, authName, false);
	    ISecurePreferences node = root.node(authName);
	    // The password is written encrypted; user and mode names and the client id are stored in
	    // plain form.
	    node.put(user, password, true);
	    if (clientId != null && !clientId.isEmpty()) {
	    node.put(user + "_clientId", clientId, false);
	    }
	    preferences.flush();
	} catch (Exception e) {
	    storageStatus = handleStorageException("Failed to store credentials in Secure Storage", e);
	}

	// The cache is updated even when writing to storage failed, so this session still sees the new
	// values.
	cacheValues(rootPath, authName, user, clientId, password);
    }


    private static void cacheValues(String rootPath, String authName, String user, String clientId,
            String password) {

	// Stops early on a null user or mode name, so later keys are written only when the earlier
	// ones could be.
	if (rootPath == null) {
	    return;
	}

	synchronized (cache) {
	    if (user == null) {
	    return;
	}
        	cache.put(rootPath + '/' + '$' + LAST_USER_KEY, user);

	if (authName == null || authName.isEmpty()) {
	    return;
	}
        	cache.put(rootPath + '/' + '$' + LAST_AUTH_MODE_KEY, authName);

        	if (password != null) {
        	    cache.put(rootPath + '/' + authName + '/' + user, password);
		}
                if (clientId != null) {
                    cache.put(rootPath + '/' + authName + '/' + user + "_clientId", clientId);
                }

        }
	}


    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof Credentials)) {
	    return false;
	}
	Credentials other = (Credentials) obj;

        // The client id does not take part, so credentials that differ only by client id are
        // equal.
        if (getAuthMode().equals(other.getAuthMode()) && getUser().equals(other.getUser())
                && getPassword().equals(other.getPassword())) {
	    return true;
	} else {
	    return false;
	}

    }

    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
	// Uses user and password only, a subset of the fields equals compares, so equal credentials
	// share a hash code.
	return Objects.hash(user, password);
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	// The password is never printed.
	return user + "/<masked>"; //$NON-NLS-1$
    }

    public void forgot(String rootPath) {

	ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
	ISecurePreferences root = preferences.node(rootPath);

	try {
	    String authName = this.authMode.getName();
	    ISecurePreferences node = root.node(authName);
	    // Removes only the password entry; the last user, last mode and the "_clientId" entry are
	    // kept, in storage and in the cache.
	    node.remove(user);
	    synchronized (cache) {
		cache.remove(rootPath + '/' + authName + '/' + user);
	    }
	    preferences.flush();
	} catch (IOException e) {
	    X3CommonCore.logException("Failed to forget credentials of '" + user + "'", e);
	}
    }

}
