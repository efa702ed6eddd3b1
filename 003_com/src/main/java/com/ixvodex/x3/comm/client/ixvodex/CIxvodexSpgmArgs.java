package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Arguments of a sub-program call: its name, ist and debug flag, and its parameters (one
 * definition dim/nb/size/typ per parameter, then all the values in order).
 * <p>
 * A complete sub-program id is "IST,NAME,DEBUG" (e.g. "A,MYSPGM,0") or only "NAME"; a name "@"
 * is taken from the id attribute of the XML element, a debug part may start with '@' ("@0"). An id
 * that starts with '&lt;' is the XML of the call itself: &lt;spgm id="NAME"&gt;&lt;param dim="1"
 * nb="1" size="0" typ="STRU"&gt;&lt;resu&gt;value&lt;/resu&gt;&lt;/param&gt;...&lt;/spgm&gt;.
 */
public class CIxvodexSpgmArgs implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Index of the parts of a definition in {@link #getSpgmParamsDefs()}. */
	public static final int DEF_DIM = 0, DEF_NB = 1, DEF_SIZE = 2, DEF_TYP = 3;

	/**
	 * A name equal to this is replaced by the id attribute of the element.
	 */
	private static final String NAME_FROM_ELEMENT = "@";

	/**
	 * Transient: both fields are null after deserialization.
	 */
	private transient ITracer pTracer;
	private transient CResources pResources;
	private int pActionId = CProtocolDefs.ACT_CALL_SPGM;
	private String pSpgmName = "";
	private String pIst = "A";
	private int pDebugFlag = 0;
	private final int pRemoteProtocolNum;
	private final ArrayList<int[]> pParamsDefs = new ArrayList<>();
	private final ArrayList<CStructResu> pParamsVals = new ArrayList<>();

	/**
	 * @param aSpgmId a complete sub-program id or the XML of the call (see the class comment)
	 */
	public CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aSpgmId, int aRemoteProtocolNum) throws Exception {
		pTracer = aTracer;
		pResources = aResources;
		pRemoteProtocolNum = aRemoteProtocolNum;
		// Leading whitespace is allowed before '<'.
		if (aSpgmId != null && aSpgmId.trim().startsWith("<")) {
			DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes the parse fail, so no external entity or DTD is read.
			wFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element wElement = wFactory.newDocumentBuilder().parse(new InputSource(new StringReader(aSpgmId.trim()))).getDocumentElement();
			// The name comes from the root's id. The ist and debug flag keep their defaults, A and
			// 0.
			setSpgmId(NAME_FROM_ELEMENT, wElement);
			loadParams(wElement);
		} else {
			setSpgmId(aSpgmId, null);
		}
	}

	/**
	 * @param aSpgmId complete sub-program id; a name "@" is read from the element
	 * @param aElement the &lt;spgm&gt; (or &lt;func&gt;) element, whose &lt;param&gt; children are
	 *        the parameters
	 */
	public CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aSpgmId, Element aElement, int aRemoteProtocolNum, int aActionId)
			throws Exception {
		pTracer = aTracer;
		pResources = aResources;
		pRemoteProtocolNum = aRemoteProtocolNum;
		pActionId = aActionId;
		// The element may be the spgm or func itself, or hold one as a direct child. Otherwise it
		// is used as is.
		Element wSpgm = findSpgmElement(aElement);
		setSpgmId(aSpgmId, wSpgm);
		loadParams(wSpgm);
	}

	private static Element findSpgmElement(Element aElement) {
		if (isSpgmTag(aElement)) {
			return aElement;
		}
		NodeList wChildren = aElement.getChildNodes();
		for (int i = 0; i < wChildren.getLength(); i++) {
			Node wChild = wChildren.item(i);
			if (wChild instanceof Element && isSpgmTag((Element) wChild)) {
				return (Element) wChild;
			}
		}
		return aElement;
	}

	private static boolean isSpgmTag(Element aElement) {
		return CDefXmlTags.TAG_SPGM.equals(aElement.getTagName()) || CDefXmlTags.TAG_FUNC.equals(aElement.getTagName());
	}

	/** Adds the definition of the next parameter. */
	public void addOneParamDef(int aDim, int aNb, int aSize, int aTyp) {
		pParamsDefs.add(new int[] { aDim, aNb, aSize, aTyp });
	}

	/** Adds the next value (the values of all the parameters follow one another). */
	public void addOneParamValue(CStructResu aValue) {
		pParamsVals.add(aValue);
	}

	public int getActionId() {
		return pActionId;
	}

	public int getDebugFlag() {
		return pDebugFlag;
	}

	public String getIst() {
		return pIst;
	}

	public int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	public CResources getResources() {
		return pResources;
	}

	public String getSpgmName() {
		return pSpgmName;
	}

	/** @return one int[] {dim, nb, size, typ} per parameter */
	public ArrayList<int[]> getSpgmParamsDefs() {
		return pParamsDefs;
	}

	/** @return the values of all the parameters, in order */
	public ArrayList<CStructResu> getSpgmParamsVals() {
		return pParamsVals;
	}

	/**
	 * @return what the call sends, in the order of the protocol definition of the action: its
	 *         arguments (name, ist, debug flag), then its extension blocks (definitions, values)
	 */
	public ArrayList<Object> getSrvCallRemoteSpgm() {
		ArrayList<Object> wObjects = new ArrayList<>();
		CDefAction wAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findAction(pActionId);
		Object[] wArgs = { getSpgmName(), getIst(), getDebugFlag() };
		// Only as many arguments as the action defines are sent, at most three. A definition with
		// two arguments sends the name and ist only.
		for (int i = 0; i < wAction.getDefinitionArgs().size() && i < wArgs.length; i++) {
			wObjects.add(wArgs[i]);
		}
		Object[] wExtends = { getSpgmParamsDefs(), getSpgmParamsVals() };
		for (int i = 0; i < wAction.getDefinitionExtends().size() && i < wExtends.length; i++) {
			wObjects.add(wExtends[i]);
		}
		return wObjects;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	private void loadParams(Element aSpgm) throws Exception {
		NodeList wChildren = aSpgm.getChildNodes();
		for (int i = 0; i < wChildren.getLength(); i++) {
			Node wNode = wChildren.item(i);
			// Only direct param children count; every other node is skipped.
			if (!(wNode instanceof Element) || !CDefXmlTags.TAG_PARAM.equals(((Element) wNode).getTagName())) {
				continue;
			}
			Element wParam = (Element) wNode;
			int wTyp = CDefXmlTags.xmlAttribTypToResuTyp(wParam.getAttribute(CDefXmlTags.ATTR_TYP));
			ArrayList<String> wValues = new ArrayList<>();
			NodeList wResus = wParam.getChildNodes();
			for (int j = 0; j < wResus.getLength(); j++) {
				Node wResu = wResus.item(j);
				if (wResu instanceof Element && CDefXmlTags.TAG_RESU.equals(((Element) wResu).getTagName())) {
					// Only direct resu children count, and the text content of each is one value.
					wValues.add(wResu.getTextContent());
				}
			}
			// The dim is at least the number of values, and nb is that count. For example, dim="1"
			// with three resu gives dim 3 and nb 3. A missing or bad size gives 0.
			int wDim = intAttr(wParam, CDefXmlTags.ATTR_DIM, 1);
			addOneParamDef(Math.max(wDim, wValues.size()), wValues.size(), intAttr(wParam, CDefXmlTags.ATTR_SIZE, 0), wTyp);
			// The values join those of the earlier parameters in one flat list.
			for (String wValue : wValues) {
				addOneParamValue(new CStructResu(pTracer, wTyp, wValue));
			}
		}
	}

	private static int intAttr(Element aElement, String aName, int aDefault) {
		String wValue = aElement.getAttribute(aName);
		try {
			// A missing, empty or non-numeric attribute gives the default. Surrounding whitespace
			// is trimmed first.
			return (wValue == null || wValue.isEmpty()) ? aDefault : Integer.parseInt(wValue.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}

	public void setActionId(int aActionId) {
		pActionId = aActionId;
	}

	public void setSpgmName(String aSpgmName) {
		pSpgmName = aSpgmName;
	}

	private void setSpgmId(String aSpgmId, Element aElement) {
		// A null id is read as "@", the name from the element.
		String[] wParts = (aSpgmId == null) ? new String[] { NAME_FROM_ELEMENT } : aSpgmId.split(",");
		String wName = wParts[0];
		// With two or more parts, the first is the ist and the second the name. A single part is
		// the name, and the ist is kept.
		if (wParts.length >= 2) {
			pIst = wParts[0].trim();
			wName = wParts[1];
		}
		if (wParts.length >= 3) {
			// Every '@' is removed: "@0" gives 0 and an empty part gives 0. A non-numeric part
			// throws NumberFormatException.
			String wDebug = wParts[2].trim().replace("@", "");
			pDebugFlag = wDebug.isEmpty() ? 0 : Integer.parseInt(wDebug);
		}
		wName = wName.trim();
		// Without an element the name stays "@". An element with no id attribute gives an empty
		// name.
		if (NAME_FROM_ELEMENT.equals(wName) && aElement != null) {
			wName = aElement.getAttribute(CDefXmlTags.ATTR_ID);
		}
		pSpgmName = wName;
	}

	@Override
	public String toString() {
		return String.format("CIxvodexSpgmArgs spgm=[%s] ist=[%s] debug=[%d] params=[%d] values=[%d]", pSpgmName, pIst, pDebugFlag, pParamsDefs.size(),
				pParamsVals.size());
	}
}
