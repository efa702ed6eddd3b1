package com.zenvonor.x3.xdt.common.core.connector;

import java.util.HashMap;
import java.util.Map;

/**
 * The class defines the authentication used on the endpoint, e.g. Basic or Connected App. Every mode registers
 * itself by its name.
 */
public abstract class AuthenticationMode {

    /**
     * Registry keyed by mode name, filled by the subclass constructors when their static AUTH
     * instance is created; fromName only finds a mode whose class has been initialised.
     */
    static public Map<String, AuthenticationMode> auths = new HashMap<>();

    private String name;

    /**
     * Constructs and registers a new authentication mode.
     *
     * @param name
     *            The unique name of the authentication mode
     */
    protected AuthenticationMode(String name) {
        this.name = name;
        // Names must be unique, so creating a second mode with a registered name throws instead of
        // replacing the first.
        if (auths.containsKey(name)) {
            throw new RuntimeException("Duplicate AuthenticationMode");
        }
        auths.put(name, this);

    }

    /**
     * return the name of the authentication
     *
     * @return
     */
    final public String getName() {
        return this.name;
    }

    abstract public String getLabel();

    abstract public String getAccountLabel();

    /**
     * Returns null for an unknown name or for a mode whose class is not yet loaded.
     */
    static public AuthenticationMode fromName(String name) {
        return auths.get(name);
    }

}
