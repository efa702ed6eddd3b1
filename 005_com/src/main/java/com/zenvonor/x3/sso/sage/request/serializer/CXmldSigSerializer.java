package com.zenvonor.x3.sso.sage.request.serializer;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlDefault;
import com.zenvonor.x3.sso.sage.element.CAuthenticationToken;
import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.InputSource;

/**
 * The signing serializer of the SSO tokens: toXml writes the object as CXmlSerializer does and
 * adds an enveloped XML signature (RSA-SHA256) made with the private key; fromXml checks that
 * signature against the public keys when validation is on, then reads the token.
 */
public class CXmldSigSerializer extends CXmlSerializer
{
	/**
	 * Checked first when reading; fromXml accepts a token signed with either this key or pKeyTest.
	 */
	private final PublicKey pKey;
	private final PublicKey pKeyTest;
	private final PrivateKey pPrivKey;
	/**
	 * When false, fromXml reads any token without looking at its signature.
	 */
	private final boolean pValidate;

	public CXmldSigSerializer(CXSerialiserHandlerXmlDefault aDefaultHandler, PublicKey aKey, PublicKey aKeyTest,
			PrivateKey aPrivKey, boolean aValidate)
	{
		super(aDefaultHandler);
		pKey = aKey;
		pKeyTest = aKeyTest;
		pPrivKey = aPrivKey;
		pValidate = aValidate;
	}

	/**
	 * Signs with the private key and always checks what it reads against the public key.
	 */
	public static IXmlSerializer getSerialiser(PublicKey aPubKey, PrivateKey aPrivKey)
	{
		// With no test key, only a token whose signature matches aPubKey passes.
		return getSerialiser(aPubKey, null, aPrivKey, true);
	}

	/**
	 * Signs with the private test key; reads a token signed with the public key or the public test
	 * key, and checks the signature only when aValidate is set.
	 */
	public static IXmlSerializer getSerialiser(PublicKey aKey, PublicKey aKeyTest, PrivateKey aPrivKeyTest,
			boolean aValidate)
	{
		CXSerialiserHandlerXmlDefault wHandler = new CXSerialiserHandlerXmlDefault();
		CXmldSigSerializer wSerializer = new CXmldSigSerializer(wHandler, aKey, aKeyTest, aPrivKeyTest, aValidate);
		// The handler and the serializer refer to each other, so the handler is wired only after
		// both exist.
		wHandler.setSerialiser(wSerializer);
		wSerializer.getHandlerMap().addAnnotationHandler(IXMLElement.class, wHandler);
		wSerializer.getHandlerMap().addAnnotationHandler(IXMLElementObject.class, wHandler);
		return wSerializer;
	}

	@Override
	public CXDomUtils toXml(Object anObject) throws Exception
	{
		CXDomUtils wDom = super.toXml(anObject);
		Element wRoot = wDom.getRootElmt();
		// the signature is computed on a namespace-aware copy, then added to the built document
		Document wCopy = parse(toText(wRoot));
		XMLSignatureFactory wFactory = XMLSignatureFactory.getInstance("DOM");
		// The empty URI with the enveloped transform signs the whole root element and leaves the
		// Signature element itself out of the digest.
		Reference wRef = wFactory.newReference("", wFactory.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(wFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo wInfo = wFactory.newSignedInfo(
				wFactory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				wFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(wRef));
		// With no next sibling given, the sign context appends the Signature as the last child of
		// the root, and the next line relies on that.
		wFactory.newXMLSignature(wInfo, null).sign(new DOMSignContext(pPrivKey, wCopy.getDocumentElement()));
		Node wSignature = wCopy.getDocumentElement().getLastChild();
		// importNode is needed because the Signature belongs to the copy. This must stay the last
		// change, since any later edit to the root no longer matches the digest.
		wRoot.appendChild(wRoot.getOwnerDocument().importNode(wSignature, true));
		return wDom;
	}

	@Override
	public Object fromXml(Element anObject) throws Exception
	{
		// A null key counts as not signed, so with validation on and neither key set, every token
		// is refused.
		if (pValidate && !isSigned(anObject, pKey) && !isSigned(anObject, pKeyTest))
			throw new SignatureException("The token's signature does not match the SSO keys");
		CAuthenticationToken wToken = new CAuthenticationToken();
		wToken.fromXml(anObject);
		return wToken;
	}

	private static boolean isSigned(Element aElement, PublicKey aKey) throws Exception
	{
		if (aKey == null) return false;
		// Reparsing makes the element the document root, so the empty-URI reference covers just
		// this element, and it makes the lookup below namespace aware.
		Document wDoc = parse(toText(aElement));
		NodeList wSignatures = wDoc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		// Zero Signature elements and several Signature elements both fail the check.
		if (wSignatures.getLength() != 1) return false;
		DOMValidateContext wContext = new DOMValidateContext(aKey, wSignatures.item(0));
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(wContext).validate(wContext);
	}

	private static String toText(Element aElement) throws Exception
	{
		// Serializes the element through the DOM Load and Save feature of its own document.
		DOMImplementationLS wLs = (DOMImplementationLS) aElement.getOwnerDocument().getImplementation().getFeature("LS", "3.0");
		return wLs.createLSSerializer().writeToString(aElement);
	}

	private static Document parse(String aXml) throws Exception
	{
		DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
		wFactory.setNamespaceAware(true);
		return wFactory.newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
	}
}
