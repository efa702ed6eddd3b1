package com.zenvonor.x3.xdt.common.core.connector;

/**
 * The Connected App authentication mode.
 */
public class ConnectedAppAuthenticationMode extends AuthenticationMode {


    /**
     * The single Connected App instance, registered under "connectedApp"; fromStore compares
     * stored mode names against this name.
     */
    static public ConnectedAppAuthenticationMode AUTH = new ConnectedAppAuthenticationMode("connectedApp");


    /**
     * Constructs the Connected App authentication mode.
     *
     * @param name
     *            The name of the authentication mode
     */
    private ConnectedAppAuthenticationMode(String name) {
        super(name);
    }


    @Override
    public String getAccountLabel() {
        return "Login";
    }


    @Override
    public String getLabel() {
        return "Connected App";
    }

}
