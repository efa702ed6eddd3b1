/*
 * Builds and sends mail for remote callers, holding one message object per integer id in a map.
 * newMail registers an id; every other per-message method takes that id, looks up the stored
 * message, forwards its arguments and returns the message's result unchanged. No order of calls is
 * enforced here: each setter, adder, query or send simply reaches whatever message is stored under
 * the id at that moment. initService logs the proxy and SMTP settings taken from the communication
 * context. Apart from the map, no state is shared between messages.
 */
package com.zenvonor.x3.bridge.bundle.sdk.services.impl;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceMail;
import com.zenvonor.x3.runtime.bundle.mailclient.CMailGlobal;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3RemoteService;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.util.Date;
import java.util.HashMap;

@X3RemoteService
@SuppressWarnings({"unused", "serial"})
public class CRemoteServiceMail extends CServiceBase implements IX3RemoteServiceMail {

    // The proxy, SMTP, config, tracer and resource accessors all reach the context through this
    // method on each call.
    @X3Context
    public ICommContext getX3Context() {
		return null;
    }

    // Entries are added only by newMail and never removed by this class, so a sent message stays
    // reachable under its id.
    private HashMap<Integer, CMailGlobal> pMailList = new HashMap<Integer, CMailGlobal>();

    public CRemoteServiceMail() throws Exception {
    }

    public void addBcc(int aMailCliId, String aBccAddress) throws Exception {
        getMailCli(aMailCliId).addBcc(aBccAddress);
    }

    public void addBcc(int aMailCliId, String aBccAddress, String aName) throws Exception {
        getMailCli(aMailCliId).addBcc(aBccAddress, aName);
    }

    public void addCc(int aMailCliId, String aCcAddress) throws Exception {
        getMailCli(aMailCliId).addCc(aCcAddress);
    }

    public void addCc(int aMailCliId, String aCcAddress, String aName) throws Exception {
        getMailCli(aMailCliId).addCc(aCcAddress, aName);
    }

    public void addTextPart(int aMailCliId, String aTextPartContent, String aPartContentType) throws Exception {
        getMailCli(aMailCliId).addTextPart(aTextPartContent, aPartContentType);
    }

    public void addTo(int aMailCliId, String aToAddress) throws Exception {
        getMailCli(aMailCliId).addTo(aToAddress);
    }

    public void addTo(int aMailCliId, String aToAddress, String aName) throws Exception {
        getMailCli(aMailCliId).addTo(aToAddress, aName);
    }

    public void attachBinary(int aMailCliId, byte[] aBlobData, String aDescription, String aName) throws Exception {
        // The byte array is passed straight to the message object; how it is stored depends on
        // that object, not on this service.
        getMailCli(aMailCliId).attachBinary(aBlobData, aDescription, aName);
    }

    public void attachExternal(int aMailCliId, String aUrlSource, String aDescription, String aName) throws Exception {
        getMailCli(aMailCliId).attachExternal(aUrlSource, aDescription, aName);
    }

    public String bccAddressStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).bccAddressStringDescr();
    }

    public String ccAddressStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).ccAddressStringDescr();
    }

    // The three arrays are forwarded unchanged, so keeping their lengths and order aligned is left
    // to the message object; the returned string is whatever it produces.
    public String embedBinaries(int aMailCliId, String[] aPartNames, byte[][] aPartBinaries, String[] aMimes) throws Exception {
        return getMailCli(aMailCliId).embedBinaries(aPartNames, aPartBinaries, aMimes);
    }

    public String embedBinary(int aMailCliId, String aPartName, byte[] aPartBinary, String aMime) throws Exception {
        return getMailCli(aMailCliId).embedBinary(aPartName, aPartBinary, aMime);
    }

    public String embedExternal(int aMailCliId, String aPartName, String aPartUrl) throws Exception {
        return getMailCli(aMailCliId).embedExternal(aPartName, aPartUrl);
    }

    public void endService() throws Exception {
        logStepBegin("endService");
        logStepEnd("endService");
    }

    // Although the filtering works on the string argument, the message for the id is still looked
    // up first, so an unregistered id fails here too.
    public String filterStringNull(int aMailCliId, String aString) {
        return getMailCli(aMailCliId).filterStringNull(aString);
    }

    public String fromAddressStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).fromAddressStringDescr();
    }

    public String getId() {
        return IX3RemoteServiceMail.class.getName();
    }

    // Returns null for an id never registered through newMail; every caller dereferences the
    // result directly, so such an id ends in a NullPointerException.
    private CMailGlobal getMailCli(int aId) {
        return pMailList.get(aId);
    }

    // Retourne les informations du proxy
    CProxyInfos getProxyInfos() {
        return getX3Context().getServiceConfig().getProxyInfos();
    }

    // Retourne la ressource du service dans la langue d'installation
    CResources getResources() throws Exception {
        String wLang = getX3Context().getServiceConfig().getInstallLang();
        return getX3Context().getServiceResource().getResources(wLang);
    }

    public IServiceConfig getServiceConfig() {
        return getX3Context().getServiceConfig();
    }

    // Retourne les informations SmtpServer
    CSmtpServerInfos getSmtpServerInfos() {
        return getX3Context().getServiceConfig().getSmtpServerInfos();
    }

    public ITracer getTracer() {
        return getX3Context().getTracer();
    }

    public boolean hasBccAddress(int aMailCliId) {
        return getMailCli(aMailCliId).hasBccAddress();
    }

    public boolean hasBeenSent(int aMailCliId) {
        return getMailCli(aMailCliId).hasBeenSent();
    }

    public boolean hasCcAddress(int aMailCliId) {
        return getMailCli(aMailCliId).hasCcAddress();
    }

    public boolean hasFromAddress(int aMailCliId) {
        return getMailCli(aMailCliId).hasFromAddress();
    }

    public boolean hasHtmlText(int aMailCliId) {
        return getMailCli(aMailCliId).hasHtmlText();
    }
    
    public boolean hasPart(int aMailCliId) {
        return getMailCli(aMailCliId).hasPart();
    }

    public boolean hasReplyToAddress(int aMailCliId) {
        return getMailCli(aMailCliId).hasReplyToAddress();
    }

    public boolean hasSubject(int aMailCliId) {
        return getMailCli(aMailCliId).hasSubject();
    }

    public boolean hasText(int aMailCliId) {
        return getMailCli(aMailCliId).hasText();
    }

    public boolean hasToAddress(int aMailCliId) {
        return getMailCli(aMailCliId).hasToAddress();
    }

    public String htmlTextStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).htmlTextStringDescr();
    }

    public void initService() throws Exception {
        logStepBegin("initService");
        // The proxy settings are logged before the SMTP settings; if either is missing from the
        // config, the matching call throws and initService stops there.
        log(getProxyInfos().toStringDescr());
        log(getSmtpServerInfos().toStringDescr());
        logStepEnd("initService");
    }

    // Reusing an id replaces the earlier message, so anything set on it is no longer reachable
    // through this service.
    public void newMail(int aMailCliId) throws Exception {
        CMailGlobal wMail = new CMailGlobal();
        pMailList.put(aMailCliId, wMail);
    }

    public String partsStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).partsStringDescr();
    }

    public String replyToAddressStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).replyToAddressStringDescr();
    }

    // Returns the date the message object reports; because the entry stays in the map afterwards,
    // hasBeenSent and sentInfoStringDescr can still be asked about the same id.
    public Date send(int aMailCliId) throws Exception {
        return getMailCli(aMailCliId).send();
    }

    public String sentInfoStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).sentInfoStringDescr();
    }

    // Varargs, so a call with the id alone passes an empty array to the message object.
    public void setBcc(int aMailCliId, String... aBccListAddress) throws Exception {
        getMailCli(aMailCliId).setBcc(aBccListAddress);
    }

    public void setCc(int aMailCliId, String... aCcListAddress) throws Exception {
        getMailCli(aMailCliId).setCc(aCcListAddress);
    }

    public void setFrom(int aMailCliId, String aFromAddress) throws Exception {
        getMailCli(aMailCliId).setFrom(aFromAddress);
    }

    public void setFrom(int aMailCliId, String aFromAddress, String aName) throws Exception {
        getMailCli(aMailCliId).setFrom(aFromAddress, aName);
    }

    public void setHtmlText(int aMailCliId, String aHtmlText) throws Exception {
        getMailCli(aMailCliId).setHtmlText(aHtmlText);
    }

    public void setReplyTo(int aMailCliId, String aReplyToAddress) throws Exception {
        getMailCli(aMailCliId).setReplyTo(aReplyToAddress);
    }

    public void setReplyTo(int aMailCliId, String aReplyToAddress, String aName) throws Exception {
        getMailCli(aMailCliId).setReplyTo(aReplyToAddress, aName);
    }

    // Unlike the other setters, this declares no checked exception.
    public void setSubject(int aMailCliId, String aSubject) {
        getMailCli(aMailCliId).setSubject(aSubject);
    }

    public void setText(int aMailCliId, String aText) throws Exception {
        getMailCli(aMailCliId).setText(aText);
    }

    // A call with exactly one address resolves to this overload rather than the varargs one,
    // because Java prefers a fixed-arity match.
    public void setTo(int aMailCliId, String aToAddress) throws Exception {
        getMailCli(aMailCliId).setTo(aToAddress);
    }

    public void setTo(int aMailCliId, String... aToListAddress) throws Exception {
        getMailCli(aMailCliId).setTo(aToListAddress);
    }

    public String subjectStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).subjectStringDescr();
    }

    public String textStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).textStringDescr();
    }

    public String toAddressStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).toAddressStringDescr();
    }

    // Gives the message object's whole description, while the *StringDescr methods above each give
    // one part of it.
    public String toStringDescr(int aMailCliId) {
        return getMailCli(aMailCliId).toStringDescr();
    }

}
