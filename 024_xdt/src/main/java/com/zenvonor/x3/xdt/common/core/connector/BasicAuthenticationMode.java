package com.zenvonor.x3.xdt.common.core.connector;

/**
 * The Basic authentication mode.
 */
public class BasicAuthenticationMode extends AuthenticationMode {

    /**
     * The single Basic instance; the private constructor keeps it the only one registered under
     * "basic".
     */
    static public BasicAuthenticationMode AUTH = new BasicAuthenticationMode("basic");


    /**
     * Constructs the Basic authentication mode.
     *
     * @param name
     *            The name of the authentication mode
     */
    private BasicAuthenticationMode(String name) {
        super(name);
    }


    @Override
    public String getAccountLabel() {
        return "Login";
    }


    @Override
    public String getLabel() {
        return "Basic";
    }
}
