package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

//**************************************************************
/**
 *
 * <p>
 * Title: CXMLFacilities.
 *
 * <p>
 * Description: Set of static methods to simplify the creation of xml objects.
 */
public class CXmlFacilities {

	//**************************************************************
	//
	//                   XmlDoc creation
	//
	//**************************************************************

	//**************************************************************
	/** Indicates if document is standard alone */
	public static final boolean STANDALONE = true;


	// Xml document build methods

	//**************************************************************
	/**
	 * Generate a xml document with xml declaration and no root tag.
	 *
	 * @param aContent       : definition of tags.
	 *
	 * @return The xml document.
	 */
	public static String genXmlDocument(final String aContent) {
		return buildXmlDocument(false, null, null, aContent);
	}

	/**
	 * Generate a xml document with root tag included.
	 * @param aTagRacineName : Name ofthe root tag.
	 * @param aContent       : definition of tags.
	 * @return
	 */
	public static String genXmlDocument(final String aTagRacineName,
			final String aContent) {
		return buildXmlDocument(false, aTagRacineName, null, aContent);
	}

	/**
	 * Generate a xml document. With xml declaration and root tag if asked.
	 * @param aTagRacineName : Name ofthe root tag.
	 * @param aContent : definition of tags.
	 * @return The xml document.
	 */
	public static String genXmlDocument(final String aTagRacineName,
			final String aNameSpace, final String aContent) {
		return buildXmlDocument(false, aTagRacineName, aNameSpace, aContent);
	}

	/**
	 * Generates a completes xml document. With xml declaration and no root tag.
	 * @param aContent : definition of tags.
	 * @return The xml document.
	 */
	public static String genXmlStandAloneDocument(final String aContent) {
		return buildXmlDocument(true, null, null, aContent);
	}

	//**************************************************************
	/**
	 * Generates a completes xml document. With xml declaration and root tag if requested.
	 *
	 * @param aTagRacineName : Name ofthe root tag.
	 * @param aContent       : definition of tags.
	 *
	 * @return The xml document.
	 */
	public static String genXmlStandAloneDocument(final String aTagRacineName,
			final String aContent) {
		return buildXmlDocument(true, aTagRacineName, null, aContent);
	}

	//**************************************************************
	/**
	 * Generates a completes xml document. With xml declaration and root tag if requested.
	 *
	 * @param aTagRacineName : Name ofthe root tag.
	 * @param aContent       : definition of tags.
	 *
	 * @return The xml document.
	 */
	public static String genXmlStandAloneDocument(final String aTagRacineName,
			final String aNameSpace, final String aContent) {
		return buildXmlDocument(true, aTagRacineName, aNameSpace, aContent);
	}

	//**************************************************************
	/**
	 * Generation of an xml document. Add the xml declaration to the doc.
	 *
	 * @param aStandAlone : true to Specify if xml return must be stand alone.
	 * @param aTagRacineName :  Name ofthe root tag..
	 * @param aContent : definition of tags.
	 *
	 * @return xml doc.
	 */
	private static String buildXmlDocument(final boolean aStandAlone, final String aTagRacineName,
			final String aNameSpace, final String aContent) {
		String wXmlDeclare = genXmlDeclaration(aStandAlone);
		// With a null root name, both the start and end builders return "", so the document is
		// just the declaration followed by the content.
		String wTagStart = buildTagStart(aTagRacineName, aNameSpace);
		String wTagEnd = buildTagEnd(aTagRacineName);

		// allocation du buffer
		int wLen = wXmlDeclare.length() + wTagStart.length() + wTagEnd.length();
		// A null content is treated as empty, giving only the declaration and the root tags.
		if (aContent != null) {
			wLen += aContent.length();
		}

		// Build xml document
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(wXmlDeclare);
		wSB.append(wTagStart);
		if (aContent != null) {
			wSB.append(aContent);
		}
		wSB.append(wTagEnd);

		return wSB.toString();
	}

	//**************************************************************
	/**
	 * Generate a xml declaration.
	 *
	 * @param aStandalone : true to specify if the xmlreturn have to be stand alone.
	 *
	 * @return The xml declaration.
	 */
	public static String genXmlDeclaration(final boolean aStandalone) {

		// buffer allocation
		StringBuilder wSB = new StringBuilder(128);

		wSB.append("<?xml ");
		wSB.append("version=\"1.0\" ");
		wSB.append("encoding=\"").append("UTF-8").append('"').append(' ');
		// The standalone attribute is written only when requested, so genXmlStandAlone is called
		// here only with true and always yields "yes".
		if (aStandalone) {
			wSB.append("standalone=\"").append(genXmlStandAlone(aStandalone)).append('"').append(' ');
		}
		// The declaration ends with a space before "?>", for example <?xml version="1.0"
		// encoding="UTF-8"  ?> when not standalone.
		wSB.append(' ').append('?').append('>');

		return wSB.toString();
	}

	//**************************************************************
	/**
	 * Generates a standalone string depending on parameter.
	 *
	 * @param aStandAlone : true if Stand Alone.
	 * @return 'yes' if true, no if false
	 */
	public static String genXmlStandAlone(final boolean aStandAlone) {
		if (aStandAlone) {
			return "yes";
		}
		return "no";
	}

	//**************************************************************
	/**
	 * Inject a string next to the beginning of the document.
	 *
	 * @param aXmlDoc : the doc.
	 * @param aXmlFlow : the stream to insert.
	 *
	 * @return The new doc.
	 */
	public static String insertXmlFirstInDoc(final String aXmlDoc, final String aXmlFlow) {
		String wNewXmlDoc = aXmlDoc;

		// Looking for the end of the xml declaration.
		int wPos = aXmlDoc.indexOf("?>") + 2;

		// One character past the first '>' after the declaration, which is normally the end of the
		// root start tag, is where aXmlFlow is inserted.
		if (wPos > -1) {

			// Search next limit tag
			wPos = aXmlDoc.indexOf(">", wPos) + 1;
			if (wPos > -1) {
				wNewXmlDoc = new StringBuilder(aXmlDoc.substring(0, wPos)).append(aXmlFlow).
					append(aXmlDoc.substring(wPos)).toString();
			}
		}

		return wNewXmlDoc;
	}

	//**************************************************************
	/**
	 * Injecting a String next to the end of the document.
	 *
	 * @param aXmlDoc : the XML document.
	 * @param aXmlFlow : the string to insert.
	 *
	 * @return The new document.
	 */
	public static String insertXmlLastInDoc(final String aXmlDoc, final String aXmlFlow) {
		String wNewXmlDoc = aXmlDoc;

		// looking for last xml close tag.
		int wPos = aXmlDoc.lastIndexOf("</");

		// Ajout du flux xml
		if (wPos > -1) {
			wNewXmlDoc = new StringBuilder(aXmlDoc.substring(0, wPos)).append(aXmlFlow).
				append(aXmlDoc.substring(wPos)).toString();
		}

		return wNewXmlDoc;
	}

	//***********************************************************************
	//
	//          Creation of a XML flow for the representation of an Exception
	//
	//***********************************************************************

	public static final String TAG_EXCEPTION = "exc:exception"; //$NON-NLS-1$
	public static final String NAME_SPACE_EX = "xmlns:exc=\"http://com.ixvodex.util.CXmlFacilities\""; //$NON-NLS-1$
	public static final String TAG_CLASS = "exc:class"; //$NON-NLS-1$
	public static final String TAG_WHY = "exc:why"; //$NON-NLS-1$
	public static final String TAG_MESSAGE = "exc:mess"; //$NON-NLS-1$
	public static final String TAG_STACK = "exc:stack"; //$NON-NLS-1$
	public static final String TAG_STACK_NBLEVEL = "nblevel"; //$NON-NLS-1$
	public static final String TAG_LEVEL = "exc:level"; //$NON-NLS-1$

	//**************************************************************
	/**
	 * Creation of a Xml exception flow.
	 *
	 * @param e
	 *
	 * @return
	 */
	public static String genXmlExceptionFlow(final Throwable e) {
		StringBuilder wSB = new StringBuilder(500);
		String wWhy;

		// The class name is passed to genXmlOneTagFlow, which escapes it there.
		wSB.append(genXmlOneTagFlow(TAG_CLASS, e.getClass().getName()));

		// Ajout du 'why'
		wWhy = "Unknown 'Why'"; //$NON-NLS-1$
		// Only CException provides a reason text. For any other Throwable, the default text is
		// kept.
		if (e instanceof CException) {
			wWhy = ((CException) e).getWhyString();
		}
		// The reason text is escaped once, by genXmlOneTagFlow.
		wSB.append(genXmlOneTagFlow(TAG_WHY, wWhy));

		// Ajout du message
		wSB.append(genXmlOneTagFlow(TAG_MESSAGE, e.getMessage()));

		// Ajout du stack
		wSB.append(genXmlStackFlow(CException.eStackInString(e)));

		// The namespace declaration is passed as the attribute list of the root exception tag, so
		// the exc prefix is bound for all child tags.
		return genXmlOneTag(TAG_EXCEPTION, NAME_SPACE_EX, wSB.toString());
	}

	//**************************************************************
	/**
	 * Creation of the XML flow from the stack of appplicatif execution.
	 *
	 * @param aStack
	 *
	 * @return
	 */
	private static String genXmlStackFlow(final String aStack) {

		// dissection du stack en niveaux
		StringTokenizer wST = new StringTokenizer(aStack, "\n"); //$NON-NLS-1$
		int wCountLevel = wST.countTokens();

		// Traversal of stack tokens (one per level)
		int wTagLevelSize = TAG_LEVEL.length() * 2 + 5;
		// Capacity estimate: the stack text plus one open and one close level tag per line. With
		// the 9-character "exc:level", each line adds 9 * 2 + 5 = 23 characters.
		StringBuilder wStackFlow = new StringBuilder(aStack.length() + wCountLevel * wTagLevelSize);
		while (wST.hasMoreTokens()) {
			String wLevel = wST.nextToken();
			// Each stack line loses its last character before being wrapped, so a trailing
			// carriage return left by splitting on "\n" alone does not reach the tag; blank lines
			// never reach here because StringTokenizer skips empty tokens.
			wStackFlow.append(genXmlOneTagFlow(TAG_LEVEL, wLevel.substring(0, wLevel.length() - 1))).append('\n');
		}

		// building of the stack tag
		StringBuilder wAttributs = new StringBuilder();
		// The nblevel attribute holds the token count taken before the loop, so it always equals
		// the number of level tags written.
		wAttributs.append(TAG_STACK_NBLEVEL).append("=\"").append(wCountLevel).append('\"'); //$NON-NLS-1$

		return genXmlOneTag(TAG_STACK, wAttributs.toString(), wStackFlow.toString());
	}

	//***********************************************************************
	//
	//          converting of the XML representation of an exception to text
	//
	//***********************************************************************

	//**************************************************************
	/**
	 * Recovering of the exception from the XML flow to representing it on standard output.
	 *
	 * @param aXmlFlow
	 * @return the exception as a string.
	 */
	public static String xmlExceptionFlowToString(final String aXmlFlow) {

		// buffer allocation
		StringBuilder wSB = new StringBuilder(500);

		wSB.append(TAG_CLASS).append(':');
		// Each value is read with extractXmlTagValue, which decodes entities once, matching the
		// single escaping applied when written.
		wSB.append(extractXmlTagValue(aXmlFlow, TAG_CLASS)).append('\n');

		wSB.append(TAG_WHY).append(':');
		wSB.append(extractXmlTagValue(aXmlFlow, TAG_WHY)).append('\n');

		wSB.append(TAG_MESSAGE).append(':');
		wSB.append(extractXmlTagValue(aXmlFlow, TAG_MESSAGE)).append('\n');

		wSB.append(TAG_STACK).append(':');
		// The stack tag's data still holds its exc:level child tags, because only the text between
		// the stack tags is returned, not reduced to plain text.
		wSB.append(extractXmlTagValue(aXmlFlow, TAG_STACK)).append('\n');

		return wSB.toString();
	}

	//***********************************************************************
	//
	//                             Tags
	//
	//***********************************************************************

	//**************************************************************
	/**
	 * Creation of a xmltag only with data and no attributes. As  <TAG> data </TAG>.
	 *
	 * @param aTagName
	 * @param aValue
	 * @return
	 */
	public static String genXmlOneTagFlow(final String aTagName, final String aValue) {
		return genXmlOneTagFlow(aTagName, null, aValue);
	}

	//**************************************************************
	/**
	 * Creating a tag with attributes and data. As <TAG name="value">data</TAG>.
	 *
	 * @param aTagName
	 * @param aValue
	 * @return
	 */
	public static String genXmlOneTagFlow(final String aTagName,
			final String aListAttributs, final String aValue) {
		// A null or empty value gives a self-closing tag such as <exc:why/> instead of an empty
		// open and close pair.
		if ((aValue == null) || (aValue.length() <= 0)) {
			return buildTagStart(aTagName, aListAttributs, EMPTY_NODE);
		}
		StringBuilder wSB = new StringBuilder();
		wSB.append(buildTagStart(aTagName, aListAttributs));
		// Unlike genXmlOneTag, this method escapes the value. Callers that pass text already
		// escaped by stringToXmlValue end up with double escaping, for example "&amp;lt;".
		wSB.append(stringToXmlValue(aValue));
		wSB.append(buildTagEnd(aTagName));

		return wSB.toString();
	}

	//**************************************************************
	/**
	 * XML flow attribute only. As name = "value".
	 *
	 * @param aValue
	 * @return
	 */
	public static String genXmlOneAttrib(final String aAttribName, final String aValue) {
		// Capacity estimate only: when a name is given, its length replaces the starting 4. The
		// builder grows as needed.
		int wLen = 4;

		if (aAttribName != null) {
			wLen = aAttribName.length();
		}

		if (aValue != null) {
			wLen += aValue.length();
		}

		// building of the xml flow
		StringBuilder wSB = new StringBuilder(wLen);
		// A leading space is written so the result can be appended directly after a tag name or
		// another attribute.
		wSB.append(' ').append(aAttribName).append('=').append('"');
		if (aValue != null) {
			wSB.append(aValue);
		}
		wSB.append('"');

		return wSB.toString();
	}

	//**************************************************************
	/**
	 * Creation of an attribut to xml flow protected for the value.
	 * Equivalent of genXmlOneAttrib(aAttribName, stringToXmlValue(aValue)); (String Buffer for XML).
	 *
	 * @param aAttribName
	 * @param aValue
	 *
	 * @return
	 */
	public static String genXmlOneAttribFlow(final String aAttribName, final String aValue) {
		return genXmlOneAttrib(aAttribName, stringToXmlValue(aValue));
	}

	//**************************************************************
	/**
	 * Creation of a xml tag only with data. As <TAG> data </TAG>.
	 *
	 * @param aTagName
	 * @param aValue
	 *
	 * @return
	 */
	public static String genXmlOneTag(final String aTagName, final String aValue) {
		return genXmlOneTag(aTagName, null, aValue);
	}

	public static final boolean EMPTY_NODE = true;

	//**************************************************************
	/**
	 * Creating a tag with attributes and data. As beginning <TAG name="value"> and end </TAG>.
	 * is conform to XML standard
	 *
	 * @param aTagName
	 * @param aValue
	 *
	 * @return
	 */
	public static String genXmlOneTag(final String aTagName,
			final String aListAttributs, final String aValue) {
		// The value is inserted unescaped, so it can hold nested tags. An empty value again gives
		// a self-closing tag.
		if ((aValue == null) || (aValue.length() <= 0)) {
			return buildTagStart(aTagName, aListAttributs, EMPTY_NODE);
		}
		StringBuilder wSB = new StringBuilder();
		wSB.append(buildTagStart(aTagName, aListAttributs));
		wSB.append(aValue);
		wSB.append(buildTagEnd(aTagName));

		return wSB.toString();
	}

	//**************************************************************
	//
	//                     Xml 1 flow
	//
	//	 1-1 - Call of the StyleSheet
	//   1-2 - declaration of a Dtd
	//   1-3 - Creation of a DTD element
	//   1-4 - Creation of a DTD Attlist
	//
	//**************************************************************

	//**************************************************************
	/**
	 * Genarating the xml flow to call "active" style sheet ass exemple:
	 *
	 * <?xml-stylesheet type="text/xsl" href="../stylesheet_os390/OS390.xsl"?> :
	 *
	 * @param aHref : position of the style sheet.
	 *
	 * @return
	 */
	public static String genXmlCallStyleSheet(final String aHref) {

		// String buffer allocation
		StringBuilder wBuffer = new StringBuilder();

		// Genarating the style
		wBuffer.append("<?xml-stylesheet type=\"text/xsl\" href=\""); //$NON-NLS-1$
		wBuffer.append(aHref);
		wBuffer.append("\"?>\n"); //$NON-NLS-1$

		return wBuffer.toString();
	}

	//**************************************************************
	/**
	 * Creation of the stream to declare an internal dtd.
	 *
	 * <!DOCTYPE aDtdName [\n
	 *        aDtdContent
	 * ]>\n
	 *
	 * @param aDtdName
	 * @param aDtdContent
	 *
	 * @return
	 */
	public static String genInternalDtdDeclaration(final String aDtdName, final String aDtdContent) {

		// String buffer allocation
		StringBuilder wBuffer = new StringBuilder();

		// Filling the buffer
		wBuffer.append("<!DOCTYPE ").append(aDtdName).append(" [\n");
		wBuffer.append(aDtdContent).append("]>\n");

		return wBuffer.toString();
	}

	//**************************************************************
	/**
	 * Creation of an xml element for a dtd.
	 *
	 * <!ELEMENT aElementName (aElementContent)>\n
	 *
	 * @param aElementName   Element name.
	 * @param aElementContent Element definition
	 *
	 * @return
	 */
	public static String genDtdElement(final String aElementName, final String aElementContent) {

		// String buffer allocation
		StringBuilder wBuffer = new StringBuilder();

		// Filling the buffer
		wBuffer.append("<!ELEMENT ").append(aElementName).append(" (").
			append(aElementContent).append(")>\n");

		return wBuffer.toString();
	}

	//**************************************************************
	/**
	 * Creation of a DTD declaration list for an element.
	 *
	 *  <?xml version="1.0" encoding="UTF-8" ?>
	 *   <!DOCTYPE wItemsList [
	 *       <!ELEMENT wItemsList (wItem)+>
	 * 	    **>!ATTLIST wItemsList xmlns CDATA #IMPLIED**
	 *       <!ELEMENT wItem (wCode)?>
	 * 	 	**>!ATTLIST wItem wNum CDATA #IMPLIED**
	 *    <!ELEMENT wCode (#PCDATA)>
	 *   	 ]
	 *  >
	 *
	 * In this exemple, Genarating of the lines " <!ATTLIST  . . . . . .". Whih
	 * determines the attribut list of an xml tag.
	 *
	 * Syntax:
	 * 	"<!ATTLIST tagName attrib1 attrib2 . . . .>"
	 *
	 * @param aElementName      Element name.
	 * @param aElementAttribut Element definition
	 *
	 * @return
	 */
	public static String genDtdAttlist(final String aElementName, final String aElementAttribut) {

		StringBuilder wBuffer = new StringBuilder();

		// Filling the buffer
		wBuffer.append("<!ATTLIST ").append(aElementName).append(" ").
			append(aElementAttribut).append(">\n");

		return wBuffer.toString();
	}

	//**************************************************************
	//
	//                     code transformations xml
	//
	//**************************************************************

	//**************************************************************
	/**
	 * Converting a Java string into a form insensitive to XML tags.
	 *
	 * @param aValue : string to convert
	 *
	 * @return     : xml string.
	 */
	public static String stringToXmlValue(final String aValue) {
		return stringToXmlValue(aValue, true);
	}

	/**
	 * Converting a Java string into a form insensitive to XML tags.
	 *
	 * @param aValue    : string to convert
	 * @param aSevenBits true to write characters outside printable ASCII as numeric entities
	 *
	 * @return     : xml string.
	 */
	public static String stringToXmlValue(final String aValue, final boolean aSevenBits) {
		char wChar;
		int wMax;

		// cancel
		if (aValue == null) {
			// A null value gives an empty string, so callers can append the result without a null
			// check.
			return ""; //$NON-NLS-1$
		}

		// sequencing of characters
		wMax = aValue.length();
		// Reserves about 5% extra room for entity expansion. For example, a 200-character value
		// gets a capacity of 210.
		StringBuilder wValue = new StringBuilder(wMax + wMax / 20);

		for (int wI = 0; wI < wMax; wI++) {
			wChar = aValue.charAt(wI);

			// Could add the codes no ascii here if asked...
			if ((wChar >= ' ') && (wChar <= '~')) {
				switch (wChar) {
					case '<':
						wValue.append("&lt;"); //$NON-NLS-1$
						break;

					case '>':
						wValue.append("&gt;"); //$NON-NLS-1$
						break;

					case '&':
						wValue.append("&amp;"); //$NON-NLS-1$
						break;

					case '\'':
						wValue.append("&apos;"); //$NON-NLS-1$
						break;

					case '\"':
						wValue.append("&quot;"); //$NON-NLS-1$
						break;

					default:
						wValue.append(wChar);
						break;
				}
			} else if (aSevenBits) {
				// Encodes one UTF-16 unit at a time, so a surrogate pair becomes two numeric
				// entities. For example, 'é' becomes "&#233;".
				wValue.append('&').append('#').append((int) wChar).append(';');
			} else
				wValue.append(wChar);
		}

		return wValue.toString();
	}

	//**************************************************************
	/**
	 * Reconverting an XML data string into a Java string.
	 *
	 * @param aValue
	 *
	 * @return
	 */
	public static String xmlValueToString(final String aValue) {

		String wEntity;
		if (aValue == null) {
			return ""; //$NON-NLS-1$
		}

		// With no '&' present there is nothing to decode, and the input string is returned as is.
		if (aValue.indexOf('&') == -1) {
			return aValue;
		}

		StringBuilder wValue = new StringBuilder(aValue.length());

		char wChar;
		int wI;
		int wMax = aValue.length();
		for (wI = 0; wI < wMax; wI++) {
			wChar = aValue.charAt(wI);
			// An entity is collected from '&' up to the next ';' and replaced by a single
			// character. Plain text is copied unchanged.
			if (wChar == '&') {

				// key identification
				wI++;
				StringBuilder wEntityBuffer = new StringBuilder(10);
				wEntityBuffer.append('&');
				while (wI < wMax) {
					wChar = aValue.charAt(wI);
					if (wChar == ';') {
						wEntityBuffer.append(';');
						wEntity = wEntityBuffer.toString();
						wValue.append(entity2Char(wEntity));
						break;
					}

					wEntityBuffer.append(wChar);
					wI++;
				}
			} else
				wValue.append(wChar);
		}

		return wValue.toString();

	}

	//**************************************************************
	/**
	 * Conveersion of thr XML key in char
	 *
	 * @param aEntity
	 *
	 * @return
	 */
	static char entity2Char(final String aEntity) {
		// Numeric entities are parsed as decimal only. A hexadecimal form such as "&#x41;" fails
		// to parse and maps to '@', as any unknown named entity does.
		if (aEntity.charAt(1) == '#') {
			try {
				// The numeric value is cast to char, so only values up to 0xFFFF map to one
				// character.
				return (char) (Integer.parseInt(aEntity.substring(2, aEntity.length() - 1)));
			}
			catch (Exception e) {

				// unrecognized
				return '@';
			}
		}
		if (aEntity.equals("&lt;")) {
			return '<';
		}
		if (aEntity.equals("&gt;")) {
			return '>';
		}
		if (aEntity.equals("&amp;")) {
			return '&';
		}
		if (aEntity.equals("&apos;")) {
			return '\'';
		}
		if (aEntity.equals("&quot;")) {
			return '\"';
		}

		// unrecognized
		return '@';
	}

	//**************************************************************
	//
	//                  Xml 5: data extractions tags
	//
	//**************************************************************

	//**************************************************************
	/**
	 * Extracting the data of a xml tag and solve keys.
	 *
	 * @param aXmlFlow
	 * @param aTagName
	 * @return  the string of tag data value, empty if the tag is not found.
	 */
	public static String extractXmlTagValue(final String aXmlFlow, final String aTagName) {
		return xmlValueToString(extractXmlTagData(aXmlFlow, aTagName));
	}

	//**************************************************************
	/**
	 * Extracting the first character of the data of a xml tag.
	 *
	 * @param aXmlFlow
	 * @param aTagName
	 * @return
	 */
	public static char extractXmlTagCharValue(final String aXmlFlow, final String aTagName) {
		String wData =
			xmlValueToString(extractXmlTagData(aXmlFlow, aTagName));
		if ((wData != null) && (wData.length() > 0)) {
			return wData.charAt(0);
		}
		// Returns the zero character when the tag is missing or empty.
		return 0;
	}

	//**************************************************************
	/**
	 * Extracting the data of a xml tag and conversion to integer.
	 *return -1 if the tag has not been found or if there is a conversion problem.
	 * @param aXmlFlow
	 * @param aTagName szName du tag
	 * @return
	 */
	public static int extractXmlTagIntValue(final String aXmlFlow, final String aTagName) {
		try {
			// A missing tag gives null, which Integer.parseInt rejects. That case, like any other
			// non-numeric data, returns -1, so -1 cannot be told apart from a stored -1.
			return Integer.parseInt(extractXmlTagData(aXmlFlow, aTagName));
		}
		catch (Exception e) {
			return -1;
		}
	}

	//**************************************************************
	/**
	 * Extracting the data of a xml tag and conversion to long.
	 *return -1 if the tag has not been found or if there is a conversion problem.
	 * @param aXmlFlow
	 * @param aTagName
	 * @return
	 */
	public static long extractXmlTagLongValue(final String aXmlFlow, final String aTagName) {
		try {
			return Long.parseLong(extractXmlTagData(aXmlFlow, aTagName));
		}
		catch (Exception e) {
			return -1;
		}
	}

	//**************************************************************
	/**
	 * Recovering the data of a requested field in a xml flow.
	 *
	 * @param aXmlFlow
	 * @param aTagName
	 *
	 * @return : the data without resolution of keys, null if the tag is not found.
	 */
	public static String extractXmlTagData(final String aXmlFlow, final String aTagName) {
		return extractXmlTagData(aXmlFlow, aTagName, null);
	}

	//**************************************************************
	/**
	 * Recovering the data of a requested field in a xml flow.
	 *
	 * @param aXmlFlow
	 * @param aTagName : name of the tag
	 *
	 * @return : the data without resolution of keys, null if the tag is not found.
	 */
	public static String extractXmlTagData(final String aXmlFlow, final String aTagName,
			final String aListAttrib) {
		String wResult = null; // no result value by default.

		if ((aXmlFlow == null) || (aTagName == null)) {
			return wResult;
		}

		// Looking for the start tag
		int wPosStart = 0;
		char wNextChar = ' ';
		boolean wFind = false;

		while (!wFind) {
			// A match on "<name" alone is not enough, because "<exc:mess" would also match
			// "<exc:message". The search resumes after the name and accepts the tag only when a
			// space or '>' follows it.
			wPosStart = aXmlFlow.indexOf(buildTagStartBegin(aTagName), wPosStart);
			if (wPosStart == -1) {
				break;
			} else {
				// Moves the position past '<' and the name, for example 1 + 8 = 9 characters for
				// "exc:mess", so that it points at the character after the name.
				wPosStart += aTagName.length() + 1;

				// Wait here for a space or a '>'
				wNextChar = aXmlFlow.charAt(wPosStart);
				wFind = ((wNextChar == ' ') || (wNextChar == '>'));
			}
		}

		if (wPosStart > -1) {

			// Looking for the data start_
			try {
				// When attributes follow the name, the data starts after the next '>'. When '>'
				// directly follows the name, the position already points at it.
				if (wNextChar != '>') {
					wPosStart = aXmlFlow.indexOf(">", wPosStart);
				}
				if (wPosStart > -1) {
					wPosStart++;

					// Looking for the tag end
					int wPosEnd = aXmlFlow.indexOf(buildTagEnd(aTagName), wPosStart);

					if (wPosEnd > -1) {

						// data recovering
						wResult = aXmlFlow.substring(wPosStart, wPosEnd);
					}
				}
			}
			catch (Exception e) {
				return e.toString();
			}
		}

		return wResult;
	}

	//**************************************************************
	//
	//                  Xml 6: Tag extraction.
	//
	//**************************************************************

	//**************************************************************
	/**
	 * Extraire le flux formant le tag. Les donnees comprises entre le debut et la fin du tag ne sont
	 * pas resolues.
	 *Extraction of the stream forming the tag. Data between the beginning and the end of the tag is not
	 * resolved.
	 * @param aXmlFlow
	 * @param aTagName
	 * @return       : The flow forming the tag. Null if the tag is not found.
	 */
	public static String extractXmlTag(final String aXmlFlow, final String aTagName) {
		return extractXmlTag(aXmlFlow, aTagName, 0);
	}

	//**************************************************************
	/**
	 * Extracting the stream forming the tag.
	 *
	 * @param aXmlFlow
	 * @param aTagName
	 * @param aPosStart
	 *
	 * @return : The flow forming the tag. Null if the tag is not found.
	 */
	public static String extractXmlTag(final String aXmlFlow, final String aTagName,
			final int aPosStart) {
		String wResult = null; // no result value by default.

		if ((aXmlFlow == null) || (aTagName == null)) {
			return wResult;
		}

		// Seeking start tags
		int wPosStart = aXmlFlow.indexOf(buildTagStartBegin(aTagName), aPosStart);
		while ((wPosStart > -1) && (wPosStart + aTagName.length() + 1 < aXmlFlow.length())
				&& !isTagNameEnd(aXmlFlow.charAt(wPosStart + aTagName.length() + 1))) {
			wPosStart = aXmlFlow.indexOf(buildTagStartBegin(aTagName), wPosStart + 1);
		}

		// Looking for the tag end
		if (wPosStart > -1) {
			int wPosEnd = wPosStart + aTagName.length();
			boolean wInString = false;
			boolean wFind = false;
			char wNextChar;
			// Scans forward from the name to the first '>' outside double quotes, so a '>' inside
			// an attribute value does not end the tag. The result stops just before that '>'.
			while (!wFind) {
				wPosEnd++;
				if (wPosEnd == aXmlFlow.length()) {
					break;
				}

				wNextChar = aXmlFlow.charAt(wPosEnd);
				if (wNextChar == '\"') {
					wInString = !wInString;
				} else if (!wInString) {

					wFind = wNextChar == '>';
				}
			}

			// data recovering
			if (wFind) {
				// The result includes '<', the name and any attributes, but not the closing '>'.
				wResult = aXmlFlow.substring(wPosStart, wPosEnd);
			}
		}

		return wResult;
	}

	//**************************************************************
	//
	//                  Xml Extraction of attributes.
	//
	//**************************************************************

	//*************************************************************
	/**
	 * Extraction of the value of an attribute from the text of a start tag.
	 *
	 * @param aXmlTagFlow : full text of the start tag.
	 * @param aAttributeName : name of the attribute to recover.
	 *
	 * @return             The value of the attribute, null if not found.
	 */
	public static String extractXmlAttribute(final String aXmlTagFlow,
			final String aAttributeName) {
		String wResult = null; // no result value by default.

		if ((aXmlTagFlow == null) || (aAttributeName == null)) {
			return wResult;
		}

		// Seeking the attribute name
		int wPosStart = aXmlTagFlow.indexOf(aAttributeName);
		while ((wPosStart > -1) && !isAttributeAt(aXmlTagFlow, wPosStart, aAttributeName)) {
			wPosStart = aXmlTagFlow.indexOf(aAttributeName, wPosStart + 1);
		}

		// Looking for the quoted value
		if (wPosStart > -1) {
			int wPosEnd = wPosStart + aAttributeName.length();
			boolean wInString = false;
			boolean wFind = false;
			char wNextChar;
			while (!wFind) {
				wPosEnd++;
				if (wPosEnd == aXmlTagFlow.length()) {
					break;
				}

				wNextChar = aXmlTagFlow.charAt(wPosEnd);
				if (wNextChar == '\"') {
					if (wInString) {
						wFind = true;
					} else {
						wInString = true;
						// The value starts just after the opening quote. The loop stops at the
						// next quote, which becomes the exclusive end.
						wPosStart = wPosEnd + 1;
					}
				}
			}

			// data recovering
			if ((wFind) && (wPosEnd > wPosStart)) {
				wResult = aXmlTagFlow.substring(wPosStart, wPosEnd);
			}
		}

		return wResult;
	}

	//**************************************************************
	//
	//                  9a - Creation of a tag
	//
	//**************************************************************

	//**************************************************************
	/**
	 * Creating a tag. As <TAG>.
	 * @param aTagName
	 * @return
	 */
	public static String buildTagStart(final String aTagName) {
		return buildTagStart(aTagName, null);
	}

	//**************************************************************
	/**
	 * Creating a tag. As <TAG name="value">.
	 * @param aTagName
	 * @param aListAttributs
	 * @return
	 */
	public static String buildTagStart(final String aTagName, final String aListAttributs) {
		return buildTagStart(aTagName, aListAttributs, false);
	}

	//**************************************************************
	/**
	 * Creation of a begin tag. As <TAG name="value"> ou <TAG name="value"/>.
	 * @param aTagName
	 * @param aListAttributs
	 * @param aEmpty so empty node no value between begin and end.
	 * @return
	 */
	public static String buildTagStart(final String aTagName, final String aListAttributs,
			final boolean aEmpty) {
		// A null or empty attribute list adds nothing, so no extra space is written.
		boolean wHasAttribut = aListAttributs != null && aListAttributs.length() > 0;
		if (aTagName == null) {
			return "";
		}
		// The "+2" covers '<' and '>'. The '/' of an empty node may add one more, which the
		// builder handles by growing.
		int wLen = aTagName.length() + 2;
		if (wHasAttribut) {
			wLen += aListAttributs.length() + 1;
		}

		// building de la chaine
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(buildTagStartBegin(aTagName));
		if (wHasAttribut) {
			wSB.append(' ').append(aListAttributs);
		}
		if (aEmpty) {
			wSB.append('/');
		}
		wSB.append('>');

		return wSB.toString();
	}

	//**************************************************************
	/**
	 * Created first tag. as '<'+aXmlTagStart
	 * @param aTagName
	 * @return
	 */
	public static String buildTagStartBegin(final String aTagName) {
		if (aTagName == null) {
			return "";
		}
		StringBuilder wSB = new StringBuilder(aTagName.length() + 1);
		wSB.append('<').append(aTagName);
		return wSB.toString();
	}

	//**************************************************************
	//
	//                  9b - Creation of tag
	//
	//**************************************************************

	//**************************************************************
	/**
	 * Creates a tag. As </theTAG>.
	 *
	 * @param aTagName : name of the tag
	 *
	 * @return the end tag, empty if the name is null.
	 */
	public static String buildTagEnd(final String aTagName) {
		if (aTagName == null) {
			return "";
		}
		StringBuilder wSB = new StringBuilder(aTagName.length() + 3);
		return wSB.append('<').append('/').append(aTagName).append('>').toString();
	}

	private static boolean isTagNameEnd(final char aChar) {
		return (aChar == '>') || (aChar == '/') || Character.isWhitespace(aChar);
	}

	private static boolean isAttributeAt(final String aFlow, final int aPos, final String aName) {
		int wAfter = aPos + aName.length();
		boolean wBeforeOk = (aPos == 0) || Character.isWhitespace(aFlow.charAt(aPos - 1));
		boolean wAfterOk = (wAfter < aFlow.length())
			&& ((aFlow.charAt(wAfter) == '=') || Character.isWhitespace(aFlow.charAt(wAfter)));
		return wBeforeOk && wAfterOk;
	}

	//**************************************************************
	//
	//                           Indentation
	//
	//**************************************************************

	public static ByteArrayOutputStream indentXml(ByteArrayOutputStream out, Boolean hasComment, Integer indentAmount) throws TransformerException, IOException {
		TransformerFactory theXFormFactory = TransformerFactory.newInstance();
		Transformer transformer =
				theXFormFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// This output key is specific to the Apache-based transformer. It sets the number of
		// spaces per nesting level, and the call throws if indentAmount is null.
		transformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount", indentAmount.toString()); //$NON-NLS-1$

		// The buffer is decoded as UTF-8, so its bytes must be in that encoding.
		String xmlStr = out.toString("UTF-8"); //$NON-NLS-1$
		// When hasComment is true, escaped angle brackets in the text are turned back into markup
		// before parsing, so they are parsed as real markup.
		if (hasComment) {
			xmlStr = xmlStr.replaceAll("&lt;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
			xmlStr = xmlStr.replaceAll("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Source xmlInput = new StreamSource(new StringReader( xmlStr ));
		ByteArrayOutputStream resout = new ByteArrayOutputStream();
		StreamResult theResult = new StreamResult(resout);
		transformer.transform(xmlInput, theResult);
		// This returns resout itself, now holding the indented document.
		return (ByteArrayOutputStream) theResult.getOutputStream();
	}
}
