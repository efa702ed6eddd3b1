package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Result of a sub-program call: the X3 error (number errn, message errm, line errl, program errp,
 * trace errt; errn 0 when the call ran), the returned value (resu) and the parameters sent back.
 * <p>
 * In the reply segment, after status and message: errn, errm, errl, errp, errt, resu type, resu
 * value, number of parameters, then the parameters (see CStructParam).
 */
public class CIxvodexSpgmResult {

	/** Reads a result at the cursor of a reply segment. */
	public static CIxvodexSpgmResult readFrom(ITracer aTracer, String aSpgmName, CSegmentAction aReply) throws CCommException {
		// The reads must stay in the order of the reply segment: errn, errm, errl, errp, errt,
		// resu type, resu value, parameter count, then the parameters. Each next call moves the
		// cursor, so swapping two reads shifts every field after them.
		CIxvodexSpgmResult wResult = new CIxvodexSpgmResult(aTracer, aSpgmName);
		wResult.pErrn = aReply.nextInt();
		wResult.pErrm = aReply.nextString();
		wResult.pErrl = aReply.nextInt();
		wResult.pErrp = aReply.nextString();
		wResult.pErrt = aReply.nextString();
		// The resu type comes before its value and decides how CStructResu takes the raw value
		// from next().
		int wResuTyp = aReply.nextInt();
		wResult.pResu = new CStructResu(aTracer, wResuTyp, aReply.next());
		// A count of 0 leaves the parameter list empty.
		int wNb = aReply.nextInt();
		for (int i = 0; i < wNb; i++) {
			wResult.pTblParam.add(CStructParam.readFrom(aTracer, aReply));
		}
		return wResult;
	}

	private final ITracer pTracer;
	private final String pSpgmName;
	private int pErrl = 0;
	private String pErrm = "";
	private int pErrn = 0;
	private String pErrp = "";
	private String pErrt = "";
	private CStructResu pResu;
	private final ArrayList<CStructParam> pTblParam = new ArrayList<>();

	public CIxvodexSpgmResult(ITracer aTracer, String aSpgmName) {
		pTracer = aTracer;
		pSpgmName = aSpgmName;
		pResu = new CStructResu(aTracer, CStructResu.TYP_STRU, (Object) null);
	}

	/** @return "errn - errm (errp line errl)" */
	public String getErrDescr() {
		return String.format("%d - %s (%s line %d)", pErrn, pErrm, pErrp, pErrl);
	}

	public int getErrl() {
		return pErrl;
	}

	public String getErrm() {
		return pErrm;
	}

	public int getErrn() {
		return pErrn;
	}

	public String getErrp() {
		return pErrp;
	}

	public String getErrt() {
		return pErrt;
	}

	public CStructResu getResu() {
		return pResu;
	}

	/**
	 * @return the structures the reader builds from the XML of the CLOB parameters sent back (the
	 *         flags aWithDescription and aForced are passed to the reader)
	 */
	public <T> List<T> getStructure(IStructureXmlReader<T> aReader, boolean aWithDescription, boolean aForced) throws Exception {
		// Only CLOB parameters are kept, and their null values are skipped. The reader can
		// therefore get fewer texts than there are values, but in parameter order.
		List<String> wXmls = new ArrayList<>();
		for (CStructParam wParam : pTblParam) {
			if (wParam.getTyp() == CStructResu.TYP_CLOB) {
				for (CStructResu wValue : wParam.getValues()) {
					if (!wValue.isNull()) {
						wXmls.add(wValue.getValue());
					}
				}
			}
		}
		return aReader.readStructures(wXmls, aWithDescription, aForced);
	}

	public String getSpgmName() {
		return pSpgmName;
	}

	/** @return the parameters sent back, by number */
	public ArrayList<CStructParam> getTblParam() {
		return pTblParam;
	}

	/** @return the XML text of {@link #toDomElement(Document)} */
	public String getXml() throws Exception {
		Document wDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		wDocument.appendChild(toDomElement(wDocument));
		StringWriter wWriter = new StringWriter();
		javax.xml.transform.Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
		// With no XML declaration, the text can be placed inside another document.
		wTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		wTransformer.transform(new DOMSource(wDocument), new StreamResult(wWriter));
		return wWriter.toString();
	}

	/**
	 * @return &lt;spgm id errn errm errl errp errt&gt;&lt;resu typ&gt;value&lt;/resu&gt;&lt;param
	 *         .../&gt;...&lt;/spgm&gt;
	 */
	public Element toDomElement(Document aDocument) {
		Element wSpgm = aDocument.createElement(CDefXmlTags.TAG_SPGM);
		// Null strings are written as empty attributes. errn and errl are always written as
		// numbers.
		wSpgm.setAttribute(CDefXmlTags.ATTR_ID, pSpgmName == null ? "" : pSpgmName);
		wSpgm.setAttribute("errn", String.valueOf(pErrn));
		wSpgm.setAttribute("errm", pErrm == null ? "" : pErrm);
		wSpgm.setAttribute("errl", String.valueOf(pErrl));
		wSpgm.setAttribute("errp", pErrp == null ? "" : pErrp);
		wSpgm.setAttribute("errt", pErrt == null ? "" : pErrt);
		Element wResu = aDocument.createElement(CDefXmlTags.TAG_RESU);
		wResu.setAttribute(CDefXmlTags.ATTR_TYP, CDefXmlTags.resuTypToXmlAttribTyp(pResu.getType()));
		// A null resu gives an empty resu element that carries only its typ attribute.
		if (!pResu.isNull()) {
			wResu.appendChild(aDocument.createTextNode(pResu.getValue()));
		}
		wSpgm.appendChild(wResu);
		for (CStructParam wParam : pTblParam) {
			wSpgm.appendChild(wParam.toDomElement(aDocument));
		}
		return wSpgm;
	}

	@Override
	public String toString() {
		return "CIxvodexSpgmResult spgm=[" + pSpgmName + "] errn=[" + pErrn + "] resu=[" + pResu.getValue() + "] params=" + pTblParam.size();
	}
}
