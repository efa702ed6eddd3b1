/*
 * Defines one shared authentication mode instance, built from a type string handed to the
 * superclass, which supplies fixed display labels for the mode and its email account field.
 */
package com.zenvonor.x3.xdt.common.core.connector;

public class SageIdAuthenticationMode extends AuthenticationMode {
    private SageIdAuthenticationMode(String authenticationType) {
        super(authenticationType);
    }

    public static SageIdAuthenticationMode AUTH = new SageIdAuthenticationMode("sage-id");

    @Override
    public String getAccountLabel() {
        return "Email";
    }

    @Override
    public String getLabel() {
        return "Sage ID";
    }
}
