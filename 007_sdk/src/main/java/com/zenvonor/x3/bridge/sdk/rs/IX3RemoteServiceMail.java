/*
 * Declares the mail operations the SDK exposes remotely, each keyed by an int mail id as its first
 * parameter, so one service can build several mails side by side. A client creates the id with
 * newMail, sets sender, recipients, subject, text and parts, then calls send. The has and
 * StringDescr methods read the state of that mail back. Queries, setSubject and filterStringNull
 * declare no checked exception, while the setters and send may throw.
 */
package com.zenvonor.x3.bridge.sdk.rs;

import java.util.Date;

/**
 * Remote service of the SDK: mails composed and sent through the SMTP server of the installation; each mail is addressed by the id the client gives to newMail.
 */
public interface IX3RemoteServiceMail {

	public void addBcc(int aMailCliId, String aBccAddress) throws Exception;

	public void addBcc(int aMailCliId, String aBccAddress, String aName) throws Exception;

	public void addCc(int aMailCliId, String aCcAddress) throws Exception;

	public void addCc(int aMailCliId, String aCcAddress, String aName) throws Exception;

	public void addTextPart(int aMailCliId, String aTextPartContent, String aPartContentType) throws Exception;

	public void addTo(int aMailCliId, String aToAddress) throws Exception;

	public void addTo(int aMailCliId, String aToAddress, String aName) throws Exception;

	public void attachBinary(int aMailCliId, byte[] aBlobData, String aDescription, String aName) throws Exception;

	public void attachExternal(int aMailCliId, String aUrlSource, String aDescription, String aName) throws Exception;

	public String bccAddressStringDescr(int aMailCliId);

	public String ccAddressStringDescr(int aMailCliId);

	/**
	 * The three arrays are passed side by side, one entry per part; the signature alone does not
	 * tie their lengths together.
	 */
	public String embedBinaries(int aMailCliId, String[] aPartNames, byte[][] aPartBinaries, String[] aMimes) throws Exception;

	public String embedBinary(int aMailCliId, String aPartName, byte[] aPartBinary, String aMime) throws Exception;

	public String embedExternal(int aMailCliId, String aPartName, String aPartUrl) throws Exception;

	public String filterStringNull(int aMailCliId, String aString);

	public String fromAddressStringDescr(int aMailCliId);

	public boolean hasBccAddress(int aMailCliId);

	public boolean hasBeenSent(int aMailCliId);

	public boolean hasCcAddress(int aMailCliId);

	public boolean hasFromAddress(int aMailCliId);

	public boolean hasHtmlText(int aMailCliId);

	public boolean hasPart(int aMailCliId);

	public boolean hasReplyToAddress(int aMailCliId);

	public boolean hasSubject(int aMailCliId);

	public boolean hasText(int aMailCliId);

	public boolean hasToAddress(int aMailCliId);

	public String htmlTextStringDescr(int aMailCliId);

	/**
	 * Opens the id every other method of this interface is then called with.
	 */
	public void newMail(int aMailCliId) throws Exception;

	public String partsStringDescr(int aMailCliId);

	public String replyToAddressStringDescr(int aMailCliId);

	/**
	 * Returns a Date, so a caller gets a time back for the mail it sent rather than a status flag.
	 */
	public Date send(int aMailCliId) throws Exception;

	public String sentInfoStringDescr(int aMailCliId);

	public void setBcc(int aMailCliId, String... aBccListAddress) throws Exception;

	public void setCc(int aMailCliId, String... aCcListAddress) throws Exception;

	public void setFrom(int aMailCliId, String aFromAddress) throws Exception;

	public void setFrom(int aMailCliId, String aFromAddress, String aName) throws Exception;

	public void setHtmlText(int aMailCliId, String aHtmlText) throws Exception;

	public void setReplyTo(int aMailCliId, String aReplyToAddress) throws Exception;

	public void setReplyTo(int aMailCliId, String aReplyToAddress, String aName) throws Exception;

	/**
	 * Unlike the other setters, declares no checked exception.
	 */
	public void setSubject(int aMailCliId, String aSubject);

	public void setText(int aMailCliId, String aText) throws Exception;

	/**
	 * A call with exactly one address string resolves to this overload, because Java tries
	 * non-varargs methods before the varargs one.
	 */
	public void setTo(int aMailCliId, String aToAddress) throws Exception;

	/**
	 * Takes any number of addresses, including none; with two or more, Java always picks this
	 * overload.
	 */
	public void setTo(int aMailCliId, String... aToListAddress) throws Exception;

	public String subjectStringDescr(int aMailCliId);

	public String textStringDescr(int aMailCliId);

	public String toAddressStringDescr(int aMailCliId);

	public String toStringDescr(int aMailCliId);
}
