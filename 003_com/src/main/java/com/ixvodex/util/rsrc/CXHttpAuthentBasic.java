package com.ixvodex.util.rsrc;

import com.ixvodex.util.encoder.CBase64Encoder;

/**
 * base64 encoding of the ressources requiring as humble authentication<br>
 * The basic authentification combines user and password with a : and encodes<br>
 * the compound with base 64 using CBase64Encoder class<br>
 * The string generated includes the Basic strings
 * 
 *
 */
public class CXHttpAuthentBasic extends CXHttpAuthentication {
    /**
     * generic type for these authentication types
     */
    public static final String AUTHENT_TYPE = "Basic";

    /**
     * create an Authentication object for a special ressource
     * 
     * @param aUser     _user
     * @param aPassword _password
     */
    public CXHttpAuthentBasic(String aUser, String aPassword) {
        super(AUTHENT_TYPE, aUser, aPassword);
    }

    /**
     * create an Authentication object for a special ressource<br>
     * by clonig angother authentication object
     * 
     * @param aAuthent _authentication object to clone
     */
    protected CXHttpAuthentBasic(CXHttpAuthentication aAuthent) {
        // Only user and password are copied; the type is always "Basic".
        this(aAuthent.getUser(), aAuthent.getPwd());
    }

    /**
     * clone the Authentication object
     * 
     * @return cloned Authentication object
     */
    public CXHttpAuthentBasic clone() {
        return new CXHttpAuthentBasic(this);
    }

    @Override
    public String getEncodedAuthorization() {
        // Returns null when hasAuthentication() is false, so callers must skip the header.
        // Example: user "u" and password "p" give "u:p", encoded as "Basic dTpw".
        if (hasAuthentication()) {
            // The receiver splits at the first colon, so a colon inside the user name cannot be
            // told apart from the separator.
            StringBuilder wTmp = new StringBuilder(getUser()).append(":").append(getPwd());
            com.ixvodex.util.encoder.CBase64Encoder wEncoder = new com.ixvodex.util.encoder.CBase64Encoder(
                    wTmp.toString().getBytes());
            return new StringBuilder(CXHttpAuthentBasic.AUTHENT_TYPE).append(" ").append(wEncoder.getString())
                    .toString();
        } else {
            return null;
        }

    }

}
