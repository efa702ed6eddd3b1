package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * NTLM single sign-on negotiation.
 */

public interface INtlmSso {
    /**
     * SSO interface. Executes a negotiation depending on the initial request.
     */
    void authenticateSSO(HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * Set this request as finished.
     */
    void setFinish(boolean finish);

    /**
     * Return if this session is already started
     *
     * @return <code>true</code> if a request has been already negotiated
     */
    boolean isStarted();

    /**
     * Return if this negotiation has finished.
     *
     * @return <code>true</code> if a request was allowed and has passed the negotiation.
     */
    boolean isFinish();

    /**
     * This negotiation has failed.
     */
    void setFailed();

    /**
     * This method adds a user to an internal list of already authenticated users.
     */
    void addUser(HttpServletRequest request);
}
