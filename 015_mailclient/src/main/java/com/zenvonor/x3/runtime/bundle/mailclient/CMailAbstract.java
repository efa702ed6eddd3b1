package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;
import com.zenvonor.x3.shared.bundles.CToolObject;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.activation.DataSource;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * Mail client API abstraction, based on org.apache.commons.mail.HtmlEmail
 **/
public class CMailAbstract extends CToolObject {

	// ---------------------------------------------------------
	// Library need
	// ---------------------------------------------------------
	private static final String LIB_SENT = "Sent";

	private static final String MESS_ADDRESS_ERROR = "error.mail.invalid";
	private static final String MESS_ATTACHMENT_ERROR = "error.mail.cant.attach";
	private static final String MESS_CONFIG_ERROR = "error.mail.smtp.server.notfound";
	private static final String MESS_HTML_TEXT_ERROR = "error.mail.invali.html";
	private static final String MESS_MALFORMED_URL = "error.mail.malformed.url";
	private static final String MESS_NO_PARTBLOB = "error.mail.embed.no.partBlob";
	private static final String MESS_NO_PARTBLOBS = "error.mail.embed.no.partBlobs";
	private static final String MESS_NO_PARTNAME = "error.mail.embed.no.partName";
	private static final String MESS_NO_PARTNAMES = "error.mail.embed.no.partNames";
	private static final String MESS_NO_PARTURL = "error.mail.embed.no.partUrl";
	private static final String MESS_NO_PARTURLS = "error.mail.embed.no.partUrls";
	private static final String MESS_NO_PARTMIME = "error.mail.embed.no.partMime";
	private static final String MESS_NO_PARTMIMES = "error.mail.embed.no.partMimess";
	private static final String MESS_NO_RECIPIENT = "error.mail.no.recipient";
	private static final String MESS_NO_SENDER = "error.mail.no.sender";
	private static final String MESS_NOT_ENOUGTH_PARTURLS = "error.mail.embed.not.enought.partUrls";
	private static final String MESS_NOT_ENOUGTH_PARTMIMES = "error.mail.embed.not.enought.partMimes";
	private static final String MESS_PART_ERROR = "error.mail.cant.add.part";
	private static final String MESS_SEND_ERROR = "error.mail.sending.error";
	private static final String MESS_TEXT_ERROR = "error.mail.invalid.text";

	/**
	 * Runs as a field initializer, before the constructor body, so every error path below already
	 * has a localized message source.
	 */
	private CResources pResources = getMailResources();

	// ---------------------------------------------------------
	// Internal data
	// ---------------------------------------------------------
	private ArrayList<String> pBccAddress;
	private ArrayList<String> pCcAddress;
	private HtmlEmail pEmail;
	private String pFromAddress;
	private String pHtmlText;
	private ArrayList<String> pParts;
	private CProxyInfos pProxyInfos;
	private String pReplyToAddress;
	private boolean pSent;
	private CSmtpServerInfos pSmtpServerInfos;
	private String pSubject;
	private String pText;
	private ArrayList<String> pToAddress;

	// ---------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------

	/**
	 * Build a mail API to be able to send mail thru a SMTP server
	 */
	CMailAbstract() throws Exception {
		// Get the SMTP server configuration and proxy
		pProxyInfos = getProxyInfos();
		// Both infos are fetched before initEmail, and addDescrInSB and addDescrInTB read them
		// with no null check.
		pSmtpServerInfos = getSmtpServerInfos();
		// Throws CMailException CONFIG_ERROR when no SMTP host is configured, so an instance only
		// exists once a host and port are set on pEmail.
		initEmail();
		traceInstanciate();
	}

	/**
	 * Add a BCC email address
	 */
	public void addBcc(String aBccAddress) throws Exception {
		// A null alias leaves the address without a display name.
		addBcc(aBccAddress, null);
	}

	/**
	 * Add a BCC email address and alias
	 **/
	public void addBcc(String aBccAddress, String aName) throws Exception {
		try {
			pEmail.addBcc(aBccAddress, aName);
			// The address is recorded only after HtmlEmail accepts it, so the list used for
			// descriptions never holds a rejected address.
			pBccAddress.add(aBccAddress);
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_ADDRESS_ERROR, aBccAddress);
			// Every address failure, whether To, Cc, Bcc, From or Reply-To, uses the same
			// ADDRESS_ERROR code and message key, with the address as the message argument.
			throw new CMailException(CMailException.ADDRESS_ERROR, wMess, wException);
		}
	}

	/**
	 * Add a CC email address
	 **/
	public void addCc(String aCcAddress) throws Exception {
		addCc(aCcAddress, null);
	}

	/**
	 * Add a CC email address and alias
	 **/
	public void addCc(String aCcAddress, String aName) throws Exception {
		try {
			pEmail.addCc(aCcAddress, aName);
			pCcAddress.add(aCcAddress);
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_ADDRESS_ERROR, aCcAddress);
			throw new CMailException(CMailException.ADDRESS_ERROR, wMess, wException);
		}
	}

	/**
	 * Add a mail field in a StringBuilder
	 **/
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Mail field
		CStringFacilities.addInStringDescr(aSB, LIB_SENT, hasBeenSent());

		// Proxy and SMPT server
		pProxyInfos.addDescrInSB(aSB);
		pSmtpServerInfos.addDescrInSB(aSB);

		return aSB;
	}

	/**
	 * Add a mail field in a TraceBuffer
	 **/
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Mail field
		aTB.appendDescr(LIB_SENT, hasBeenSent());

		// Proxy and SMPT server
		pProxyInfos.addDescrInTB(aTB);
		pSmtpServerInfos.addDescrInTB(aTB);

		return aTB;
	}

	/**
	 * Add a text part to the mail content
	 **/
	public void addTextPart(String aTextPartContent, String aPartContentType) throws Exception {
		try {
			pEmail.addPart(aTextPartContent, aPartContentType);
			// The raw part content is kept only for partsStringDescr, and only once HtmlEmail has
			// accepted the part.
			pParts.add(aTextPartContent);
		} catch (EmailException wException) {
			// The message arguments come in the order content type, then content.
			String wMess = pResources.getMessage(MESS_PART_ERROR, aPartContentType, aTextPartContent);
			throw new CMailException(CMailException.PART_ERROR, wMess, wException);
		}
	}

	/**
	 * Add a TO email address
	 **/
	public void addTo(String aToAddress) throws Exception {
		addTo(aToAddress, null);
	}

	/**
	 * Add a TO email address and alias
	 **/
	public void addTo(String aToAddress, String aName) throws Exception {
		try {
			pEmail.addTo(aToAddress, aName);
			pToAddress.add(aToAddress);
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_ADDRESS_ERROR, aToAddress);
			throw new CMailException(CMailException.ADDRESS_ERROR, wMess, wException);
		}
	}

	/**
	 * Add an attachment, using the data from a binary array
	 **/
	public void attachBinary(byte[] aBlobData, String aDescription, String aName) throws Exception {
		// Write the data to a server temporary location
		URL wLocalUrl = buildLocalUrl(getTempFileUrl(aName, aBlobData));

		// attach
		attach(wLocalUrl, aDescription, aName);
	}

	/**
	 * Add an attachment from an external url
	 **/
	public void attachExternal(String aUrlSource, String aDescription, String aName) throws Exception {
		// Download the file to server temporary location
		URL wLocalUrl = buildLocalUrl(getTempFileUrl(aName, aUrlSource));

		// attach to mail
		attach(wLocalUrl, aDescription, aName);
	}

	/**
	 * Add an attachment
	 **/
	private void attach(URL aLocalUrl, String aDescription, String aName) throws Exception {
		// Prepare attachment
		try {
			// The attachment always points at a local temporary copy, so later steps never read
			// the caller's source again.
			EmailAttachment aAttachment = new EmailAttachment();
			aAttachment.setURL(aLocalUrl);
			// ATTACHMENT disposition makes the file a separate download rather than an inline body
			// part.
			aAttachment.setDisposition(EmailAttachment.ATTACHMENT);
			aAttachment.setDescription(aDescription);
			aAttachment.setName(aName);
			pEmail.attach(aAttachment);
		} catch (EmailException wException) {
			// The error reports the local temporary URL, not the original name or source URL.
			String wMess = pResources.getMessage(MESS_ATTACHMENT_ERROR, aLocalUrl.toString());
			throw new CMailException(CMailException.ATTACHMENT_ERROR, wMess, wException);
		}
	}

	/**
	 * Renvoie une chaine designe hors-ligne les adresses de BCC
	 **/
	public String bccAddressStringDescr() {
		String wStringDescr = "Bcc: ";
		// Builds a comma-separated list with no trailing separator, for example "Bcc: a@x, b@y".
		// With no addresses the result is just "Bcc: ".
		for (int i = 0; i < pBccAddress.size(); i++) {
			wStringDescr += pBccAddress.get(i);
			if (i + 1 < pBccAddress.size()) {
				wStringDescr += ", ";
			}
		}
		return wStringDescr;
	}

	/**
	 * Build the local URL
	 **/
	private URL buildLocalUrl(String aTempFileUrl) throws Exception {
		URL wLocalUrl = null;
		try {
			// The temp file helper must return a full URL string, such as a file: URL, or this
			// throws MALFORMED_URL.
			wLocalUrl = new URL(aTempFileUrl);
		} catch (MalformedURLException wException) {
			String wMess = pResources.getMessage(MESS_MALFORMED_URL, aTempFileUrl);
			throw new CMailException(CMailException.MALFORMED_URL, wMess, wException);
		}
		return wLocalUrl;
	}

	/**
	 * Renvoie une chaine designe hors-ligne les adresses de carbon copy
	 **/
	public String ccAddressStringDescr() {
		String wStringDescr = "Cc: ";
		for (int i = 0; i < pCcAddress.size(); i++) {
			wStringDescr += pCcAddress.get(i);
			if (i + 1 < pCcAddress.size()) {
				wStringDescr += ", ";
			}
		}
		return wStringDescr;
	}

	/**
	 * Inclure une liste de fichériers binaires dans le contenu dans le document
	 * HTML, encapsul?s dans des parties
	 * partName contiens la liste des noms des fichier ? inclure
	 * partBlob contiens la liste des fichier ? inclure
	 * partMime les mimes associ?s
	 **/
	public String embedBinaries(String[] aPartNames, byte[][] aPartBinaries, String[] aMimes)
			throws Exception {
		// Only the first aPartNames.length entries are used. Extra blobs or mimes are ignored, and
		// fewer entries are rejected.
		int wMax = validBinaries(aPartNames, aPartBinaries, aMimes);
		StringBuilder wSB = new StringBuilder();
		int wI;
		for (wI = 0; wI < wMax; wI++) {
			// The returned references are joined by newlines, one per part, in the order of the
			// input arrays.
			if (wI > 0) {
				wSB.append('\n');
			}
			wSB.append(embedBinary(aPartNames[wI], aPartBinaries[wI], aMimes[wI]));
		}

		return wSB.toString();
	}

	/**
	 * Inclure un fichier binaire dans le contenu dans le document HTML,
	 * encapsul? dans une partie
	 * partName contiens le nom du fichier ? inclure
	 * partBlob le fichier ? inclure
	 * partMime le mine associ?
	 **/
	public String embedBinary(String aPartName, byte[] aPartBinary, String aMime)
			throws Exception {
		DataSource wDataSource;
		// The part is built from the in-memory bytes, so no temporary file is written for binary
		// embeds.
		wDataSource = new CDataSourceBinary(getTracer(), aPartName, aPartBinary, aMime);
		// This returns the reference from HtmlEmail.embed that the HTML body uses to point at the
		// inline part.
		return pEmail.embed(wDataSource, aPartName);
	}

	/**
	 * Inclure un fichier externe dans le contenu dans le document HTML,
	 * encapsul? dans une partie
	 * partName contient le nom du fichier ? inclure
	 * partUrl contient l'URL utilis?e pour r?cup?rer le fichier depuis un site
	 * externe
	 **/
	public String embedExternal(String aPartName, String aPartUrl)
			throws Exception {
		return embedExternal(aPartName, aPartUrl, 0);
	}

	/**
	 * Inclure un fichier externe dans le contenu dans le document HTML,
	 * encapsul? dans une partie
	 * partName contient le nom du fichier ? inclure
	 * partUrl contient l'URL utilis?e pour r?cup?rer le fichier depuis un site
	 * externe
	 **/
	private String embedExternal(String aPartName, String aPartUrl, int aIdx)
			throws Exception {
		// Controles de validit?
		validExternal(aPartName, aPartUrl, 0);

		// T?l?chargement du fichier pour cr?er un fichier local
		String wTempFileUrl = null;
		// The remote file is downloaded first and then embedded from the local copy. The proxy
		// authorization is passed along for the download.
		wTempFileUrl = getTempFileUrl(aPartName, aPartUrl);

		// Traitement ? proprement parler
		return embedTempFile(aPartName, wTempFileUrl);
	}

	/**
	 * Inclure une liste fichiers externe dans le contenu dans le document HTML,
	 * encapsul?s dans des parties
	 * partName contiens la liste des noms des fichier ? inclure
	 * partUrl contient la liste des url utilis?e pour r?cup?rer les fichiers
	 * depuis des sites externes
	 **/
	public String embedExternals(String[] aPartNames, String[] aPartUrls)
			throws Exception {
		int wMax = validExternals(aPartNames, aPartUrls);
		StringBuilder wSB = new StringBuilder();
		int wI;
		for (wI = 0; wI < wMax; wI++) {
			if (wI > 0) {
				wSB.append('\n');
			}
			// The index is passed here for the validation message, but the validation step above
			// always receives 0. Whole lists are still checked upfront by validExternals.
			wSB.append(embedExternal(aPartNames[wI], aPartUrls[wI], wI));
		}

		return wSB.toString();
	}

	/**
	 * Inclure un fichier dans le contenu dans le document HTML, encapsul? dans
	 * une partie
	 * partName contient le nom du fichier ? inclure
	 * wTempFileUrl contient l'URL du fichier temporaire ? inclure
	 **/
	private String embedTempFile(String aPartName, String aTempFileUrl)
			throws Exception {
		URL wURI = null;
		try {
			// This conversion is the same as buildLocalUrl, but it stays separate so the error is
			// raised at the embed step.
			wURI = new URL(aTempFileUrl);
		} catch (MalformedURLException wException) {
			String wMess = pResources.getMessage(MESS_MALFORMED_URL, aTempFileUrl);
			throw new CMailException(CMailException.MALFORMED_URL, wMess, wException);
		}

		// Traitement ? proprement parler
		return pEmail.embed(wURI, aPartName);
	}

	/**
	 * Filtrer une chaine null
	 **/
	public String filterStringNull(String aString) {
		// The description methods use this so that unset fields print as empty rather than "null".
		if (aString != null) {
			return aString;
		} else {
			return "";
		}
	}

	/**
	 * Renvoie une chaine designe hors-ligne l'adresse d'exp?diteur
	 **/
	public String fromAddressStringDescr() {
		return "From: " + filterStringNull(pFromAddress);
	}

	/**
	 * Calculate the proxy authorization to be inserted in the http header
	 */
	private String getProxyAuthorization() {
		// Proxy credentials are used only for downloads through the temp file helper, never for
		// the SMTP connection.
		return pProxyInfos.getProxyAuthorization();
	}

	/**
	 * Return the url temporary file name
	 */
	private String getTempFileUrl(String aName, byte[] aBlobdata) throws Exception {
		CFileTempUtilities wFileTempUtilities = new CFileTempUtilities(pResources, aName, aBlobdata);
		return wFileTempUtilities.getTempFileUrl();
	}

	/**
	 * Return the url temporary file name
	 */
	private String getTempFileUrl(String aName, String aUrlSource) throws Exception {
		// Unlike the byte[] overload, this one fetches aUrlSource remotely and so needs the proxy
		// authorization.
		CFileTempUtilities wFileTempUtilities = new CFileTempUtilities(pResources, aName, aUrlSource,
				getProxyAuthorization());
		return wFileTempUtilities.getTempFileUrl();
	}

	/**
	 * Y-a-t-il une adresse de BCC (blind copy)
	 **/
	public boolean hasBccAddress() {
		// The lists are created in initEmail and replaced in the setX methods, so they are never
		// null after construction.
		return pBccAddress.size() != 0;
	}

	/**
	 * Le mail a-t-il ?t? envoy?
	 **/
	public boolean hasBeenSent() {
		// This becomes true only after HtmlEmail.send returns without throwing.
		return pSent;
	}

	/**
	 * Y-a-t-il une adresse de CC (carbon copy)
	 **/
	public boolean hasCcAddress() {
		return pCcAddress.size() != 0;
	}

	/**
	 * Y-a-t-il une adresse d'exped?teur
	 **/
	public boolean hasFromAddress() {
		// The field is set only after HtmlEmail accepts the address, so a rejected setFrom leaves
		// this false. send relies on it.
		return pFromAddress != null;
	}

	/**
	 * Y-a-t-il un contenu HTML
	 **/
	public boolean hasHtmlText() {
		return pHtmlText != null;
	}

	/**
	 * y-a-t-il des parties
	 **/
	public boolean hasPart() {
		return pParts.size() != 0;
	}

	/**
	 * Y-a-t-il une adresse de reponse (reply to)
	 **/
	public boolean hasReplyToAddress() {
		return pReplyToAddress != null;
	}

	/**
	 * Y-a-t-il un sujet
	 **/
	public boolean hasSubject() {
		return pSubject != null;
	}

	/**
	 * Y-a-t-il un contenu texte
	 **/
	public boolean hasText() {
		return pText != null;
	}

	/**
	 * y-a-t-il une adresse ?qui envoyer le mail (to)
	 **/
	public boolean hasToAddress() {
		return pToAddress.size() != 0;
	}

	/**
	 * Renvoie une chaine designe hors-ligne le contenu HTML
	 **/
	public String htmlTextStringDescr() {
		return "Html content:\n\t" + filterStringNull(pHtmlText);
	}

	/**
	 * Initialisation du mail
	 **/
	private void initEmail() throws Exception {
		// Instanciation d'un message HTML par d?faut
		pEmail = new HtmlEmail();

		// R?cup?ration des param?tres du serveur SMTP
		if (!getSmtpServerInfos().hasSmtpServerHost()) {
			// The check is done before any HtmlEmail setting, so a missing host fails early with
			// CONFIG_ERROR instead of at send time.
			String wMess = pResources.getMessage(MESS_CONFIG_ERROR);
			throw new CMailException(CMailException.CONFIG_ERROR, wMess);
		}

		// Serveur SMTP et port
		pEmail.setHostName(getSmtpServerInfos().getSmtpServerHost());
		// setSmtpPort is applied unconditionally, so the configured port value is used as
		// returned.
		pEmail.setSmtpPort(getSmtpServerInfos().getSmtpServerPort());

		// Identification aupr?s du serveur SMTP si elle est configur?e
		if (getSmtpServerInfos().hasSmtpAuthorization()) {
			// Credentials are passed only when authorization is configured. Otherwise the
			// connection is made without login.
			pEmail.setAuthentication(getSmtpServerInfos().getSmtpServerLogin(),
					getSmtpServerInfos().getSmtpServerPassword());
		}

		// RAZ des objets
		pToAddress = new ArrayList<String>();
		pCcAddress = new ArrayList<String>();
		pBccAddress = new ArrayList<String>();
		pParts = new ArrayList<String>();
		pSent = false;
	}

	/**
	 * Renvoie une chaine designe hors-ligne les parties
	 **/
	public String partsStringDescr() {
		String wStringDescr = "Parts:\n";
		for (int i = 0; i < pParts.size(); i++) {
			// Parts are numbered from 1, for example "\tPart 1: ...", with a newline between parts
			// but not after the last one.
			wStringDescr += "\tPart " + (i + 1) + ": " + pParts.get(i);
			if (i + 1 < pParts.size()) {
				wStringDescr += "\n";
			}
		}
		return wStringDescr;
	}

	/**
	 * Renvoie une chaine designe hors-ligne l'adresses de r?ponse (Reply-To)
	 **/
	public String replyToAddressStringDescr() {
		return "Reply to: " + filterStringNull(pReplyToAddress);
	}

	/**
	 * Envoie un mail
	 * 
	 * @return Date de l'envoi
	 **/
	public Date send() throws Exception {
		// V?rifier la pr?sence d'une adresse exp?diteur
		if (!hasFromAddress()) {
			// The sender and recipient checks are done here before contacting the server. Cc or
			// Bcc without any To is still rejected.
			String wMess = pResources.getMessage(MESS_NO_SENDER);
			throw new CMailException(CMailException.NO_SENDER, wMess);
		}

		// V?rifier la pr?sence d'une adresse d?sinataire
		if (!hasToAddress()) {
			String wMess = pResources.getMessage(MESS_NO_RECIPIENT);
			throw new CMailException(CMailException.NO_RECIPIENT, wMess);
		}

		// Envoi du mail lui m?me et enregistrement de la date d'envoi
		try {
			pEmail.send();
			// pSent is set only on success. A failed send leaves it false and is wrapped as
			// ERROR_SENDING.
			pSent = true;
			return pEmail.getSentDate();
		} catch (Exception wException) {
			String wMess = pResources.getMessage(MESS_SEND_ERROR);
			throw new CMailException(CMailException.ERROR_SENDING, wMess, wException);
		}

	}

	/**
	 * Renvoie une chaine designe hors-ligne l'information d'envoi
	 **/
	public String sentInfoStringDescr() {
		if (hasBeenSent()) {
			// The date comes from pEmail, which is the same value send returned.
			return "Sent: " + pEmail.getSentDate();
		} else {
			return "Not send yet";
		}
	}

	/**
	 * Set blind carbon copy addresses
	 **/
	public void setBcc(String... aBccListAddress) throws Exception {
		// Both the local list and the addresses already given to pEmail are reset, so this
		// replaces the Bcc addresses.
		pEmail.getBccAddresses().clear();
		pBccAddress = new ArrayList<String>();
		for (int i = 0; i < aBccListAddress.length; i++) {
			addBcc(aBccListAddress[i], null);
		}
	}

	/**
	 * Set carbon copy addresses
	 **/
	public void setCc(String... aCcListAddress) throws Exception {
		// The same applies to Cc: earlier addresses are removed from pEmail as well as from the
		// description list.
		pEmail.getCcAddresses().clear();
		pCcAddress = new ArrayList<String>();
		for (int i = 0; i < aCcListAddress.length; i++) {
			addCc(aCcListAddress[i], null);
		}
	}

	/**
	 * Set from address
	 **/
	public void setFrom(String aFromAddress) throws Exception {
		setFrom(aFromAddress, null);
	}

	/**
	 * Set from address
	 **/
	public void setFrom(String aFromAddress, String aName) throws Exception {
		try {
			pEmail.setFrom(aFromAddress, aName);
			// The From field is stored only once HtmlEmail has validated the address.
			pFromAddress = aFromAddress;
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_ADDRESS_ERROR, aFromAddress);
			throw new CMailException(CMailException.ADDRESS_ERROR, wMess, wException);
		}
	}

	/**
	 * Set the HTML content of the mail
	 **/
	public void setHtmlText(String aHtmlText) throws Exception {
		// The HTML text is stored before the call, so hasHtmlText is true even if setHtmlMsg
		// rejects it.
		pHtmlText = aHtmlText;
		try {
			pEmail.setHtmlMsg(pHtmlText);
			// The charset is forced to ISO-8859-1 whenever HTML is set, which affects the whole
			// message, including the text part.
			pEmail.setCharset("ISO-8859-1");
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_HTML_TEXT_ERROR, pHtmlText);
			throw new CMailException(CMailException.HTML_TEXT_ERROR, wMess, wException);
		}
	}

	/**
	 * Set reply-to address
	 **/
	public void setReplyTo(String aReplyToAddress) throws Exception {
		setReplyTo(aReplyToAddress, null);
	}

	/**
	 * Set reply-to address
	 **/
	public void setReplyTo(String aReplyToAddress, String aName) throws Exception {
		try {
			// addReplyTo adds to HtmlEmail, so repeated calls build up several Reply-To addresses,
			// while pReplyToAddress keeps only the last one.
			pEmail.addReplyTo(aReplyToAddress, aName);
			pReplyToAddress = aReplyToAddress;
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_ADDRESS_ERROR, aReplyToAddress);
			throw new CMailException(CMailException.ADDRESS_ERROR, wMess, wException);
		}
	}

	/**
	 * Set the subject of the mail
	 **/
	public void setSubject(String aSubject) {
		pEmail.setSubject(aSubject);
		pSubject = aSubject;
	}

	/**
	 * Set the text content of a mail
	 **/
	public void setText(String aText) throws Exception {
		try {
			pEmail.setTextMsg(aText);
			pText = aText;
		} catch (EmailException wException) {
			String wMess = pResources.getMessage(MESS_TEXT_ERROR, aText);
			throw new CMailException(CMailException.TEXT_ERROR, wMess, wException);
		}
	}

	/**
	 * Set to address
	 **/
	public void setTo(String aToAddress) throws Exception {
		// One address replaces the To list, as with the varargs overload.
		setTo(new String[] { aToAddress });
	}

	/**
	 * Set to addresses
	 **/
	public void setTo(String... aToListAddress) throws Exception {
		// Both the local list and the recipients already in pEmail are reset, so earlier
		// recipients no longer receive the mail.
		pEmail.getToAddresses().clear();
		pToAddress = new ArrayList<String>();
		for (int i = 0; i < aToListAddress.length; i++) {
			addTo(aToListAddress[i], null);
		}
	}

	/**
	 * Renvoie une chaine designe hors-ligne le sujet
	 **/
	public String subjectStringDescr() {
		return "Subject: " + filterStringNull(pSubject);
	}

	/**
	 * Renvoie une chaine designe hors-ligne le contenu texte
	 **/
	public String textStringDescr() {
		return "Text content:\n\t" + filterStringNull(pText);
	}

	/**
	 * Renvoie une chaine designe hors-ligne l'adresses de destination
	 **/
	public String toAddressStringDescr() {
		String wStringDescr = "To: ";
		for (int i = 0; i < pToAddress.size(); i++) {
			wStringDescr += pToAddress.get(i);
			if (i + 1 < pToAddress.size()) {
				wStringDescr += ", ";
			}
		}
		return wStringDescr;
	}

	/**
	 * Renvoie une chaine designe hors-ligne l'ensemble des informations sur le
	 * mail
	 **/
	public String toStringDescr() {
		String wStringDescr = "Mail informations:\n";

		wStringDescr += fromAddressStringDescr() + "\n";
		// Optional fields are printed only when present. From, To, Subject and the sent info
		// always appear.
		if (hasReplyToAddress()) {
			wStringDescr += replyToAddressStringDescr() + "\n";
		}
		wStringDescr += toAddressStringDescr() + "\n";
		if (hasCcAddress()) {
			wStringDescr += ccAddressStringDescr() + "\n";
		}
		if (hasBccAddress()) {
			wStringDescr += bccAddressStringDescr() + "\n";
		}
		wStringDescr += "\n";
		wStringDescr += subjectStringDescr() + "\n\n";
		if (hasHtmlText()) {
			wStringDescr += htmlTextStringDescr() + "\n\n";
		}
		if (hasText()) {
			wStringDescr += textStringDescr() + "\n\n";
		}
		if (hasPart()) {
			wStringDescr += partsStringDescr() + "\n\n";
		}
		wStringDescr += sentInfoStringDescr() + "\n";

		return wStringDescr;
	}

	/**
	 * Controles de validit?s
	 **/
	private int validBinaries(String[] aPartNames, byte[][] aPartBlobs, String[] aPartMimes)
			throws Exception {
		// Controles pr?liminaires
		if (aPartNames == null || aPartNames.length == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTNAMES);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
		if (aPartBlobs == null || aPartBlobs.length == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTBLOBS);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
		if (aPartMimes == null || aPartMimes.length == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTMIMES);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}

		// Nombre de donn?es ? exploiter : le nombre de noms, les autres tables doivent suivre
		int wMax = aPartNames.length;
		// The blob count check uses the partUrls message key, not a blob-specific one.
		if (aPartBlobs.length < wMax) {
			// The message arguments are the actual count followed by the required count.
			String wMess = pResources.getMessage(MESS_NOT_ENOUGTH_PARTURLS, aPartBlobs.length, wMax);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
		if (aPartMimes.length < wMax) {
			String wMess = pResources.getMessage(MESS_NOT_ENOUGTH_PARTMIMES, aPartMimes.length, wMax);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}

		// V?rification des donn?es
		int wI;
		for (wI = 0; wI < wMax; wI++) {
			// All entries are validated before any embedding starts, so a bad entry at any index
			// stops the call without embedding anything.
			validBinary(aPartNames[wI], aPartBlobs[wI], aPartMimes[wI], wI);
		}

		return wMax;
	}

	/**
	 * Controles de validit?s
	 **/
	private void validBinary(String aPartName, byte[] aPartBlob, String aPartMime, int aIdx)
			throws Exception {

		// V?rification du nom du fichier
		if (aPartName == null || aPartName.length() == 0) {
			// The position in the message is 1-based, so index 0 is reported as part 1.
			String wMess = pResources.getMessage(MESS_NO_PARTNAME, aIdx + 1);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}

		// V?rification de la donn?es binaire du fichier
		if (aPartBlob == null || aPartBlob.length == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTBLOB, aIdx + 1);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
		// V?rification du mine
		if (aPartMime == null || aPartMime.length() == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTMIME, aIdx + 1);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
	}

	/**
	 * Controles de validit?s
	 **/
	private void validExternal(String aPartName, String aPartUrl, int aIdx) throws Exception {

		// V?rification du nom du fichier
		if (aPartName == null || aPartName.length() == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTNAME, aIdx + 1);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}

		// V?rification de l'URL de t?l?chargement du fichier
		if (aPartUrl == null || aPartUrl.length() == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTURL, aIdx + 1);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
	}

	/**
	 * Controles de validit?s
	 **/
	private int validExternals(String[] aPartNames, String[] aPartUrls) throws Exception {
		// Controles pr?liminaires
		if (aPartNames == null || aPartNames.length == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTNAMES);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}
		if (aPartUrls == null || aPartUrls.length == 0) {
			String wMess = pResources.getMessage(MESS_NO_PARTURLS);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}

		// Nombre de donn?es ? exploiter : le nombre de noms, les URL doivent suivre
		int wMax = aPartNames.length;
		if (aPartUrls.length < wMax) {
			String wMess = pResources.getMessage(MESS_NOT_ENOUGTH_PARTURLS, aPartUrls.length, wMax);
			throw new CMailException(CMailException.ERROR_EMBEDING, wMess);
		}

		// V?rification des donn?es
		for (int wI = 0; wI < wMax; wI++) {
			validExternal(aPartNames[wI], aPartUrls[wI], wI);
		}
		return wMax;
	}

	// ---------------------------------------------------------
	// Implementation de CObject
	// ---------------------------------------------------------
	@Override
	public void destroy() throws Exception {
	}

	/**
	 * Gets the localized libraries of messages for the mail.
	 */
	CResources getMailResources() {
		// Messages use the installation language, not the language of the user.
		String wLang = getX3Context().getServiceConfig().getInstallLang();
		return getX3Context().getServiceResource().getResources(wLang);
	}

	/**
	 * Gets the service config for the mail
	 */
	IServiceConfig getServiceConfig() {
		return getX3Context().getServiceConfig();
	}

	/**
	 * Gets the proxy informations for the mail.
	 */
	CProxyInfos getProxyInfos() {
		return getX3Context().getServiceConfig().getProxyInfos();
	}

	CSmtpServerInfos getSmtpServerInfos() {
		return getX3Context().getServiceConfig().getSmtpServerInfos();
	}
}
