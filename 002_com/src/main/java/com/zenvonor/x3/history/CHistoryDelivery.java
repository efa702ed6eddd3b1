package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A delivery ("delivry" element) of the history: its "patch" attribute gives its id and its number
 * (CHistoryDeliveryPatch); its corrections and evolutions stand under its "content" element.<br>
 * Stored in a directory of its own, named after its id, which holds the delivery file
 * ("[id].xml", without the works) and one file per correction or evolution.
 */
public class CHistoryDelivery extends CHistoryElement {
	/**
	 * The tag is spelt as it stands in the files; validSchema rejects any other root name.
	 */
	public static final String TAG_DELIVERY = "delivry";
	static final String TAG_CONTENT = "content";
	static final String ATT_ID = "id";
	static final String ATT_NUM = "num";
	static final String ATT_PATCH = "patch";
	private static final String EXT_XML = ".xml";
	private static final String LABEL_NUM = "Num";
	private static final String LABEL_WORKS = "Works";

	// Sous-noeuds admis sous une livraison
	static final String[] WSUBTAGS = { TAG_CONTENT };

	/**
	 * Name of the delivery file in the directory of the delivery.
	 */
	static String getFileName(String aDeliveryId) {
		return aDeliveryId + EXT_XML;
	}

	/**
	 * Builds the delivery of the element (cloned) whose files go in the directory [aTargetDir]/[id].
	 */
	static CHistoryDelivery newDelivery(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
		CHistoryDelivery wDelivery = new CHistoryDelivery(aTracer, aTargetDir, aElmt);
		wDelivery.validSchema();
		return wDelivery;
	}

	private CHistoryDeliveryPatch pPatch;
	private CHistoryWorkMap pWorkMap;

	/**
	 * Reads the delivery file, which stands in the directory of the delivery.
	 */
	CHistoryDelivery(ITracer aTracer, CXFileUtf8 aFile) throws Exception {
		super(aTracer, aFile, TAG_DELIVERY);
		init();
	}

	private CHistoryDelivery(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
		super(aTracer, aTargetDir, aElmt);
		init();
		// Only a patch that gives an id gets a subdirectory of its own; otherwise the target
		// directory set by the super constructor is kept.
		if (pPatch.couldCalcId()) {
			setTargetDir(new CXFileDir(aTargetDir, getId()));
		}
	}

	private void init() {
		// Runs after the super constructor so the element exists; a missing patch attribute
		// reaches CHistoryDeliveryPatch as an empty string.
		pPatch = new CHistoryDeliveryPatch(getTracer(), getElmt().getAttribute(ATT_PATCH));
		pWorkMap = new CHistoryWorkMap(getTracer());
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, getId());
		CStringFacilities.addInStringDescr(aSB, LABEL_NUM, getNum());
		CStringFacilities.addInStringDescr(aSB, LABEL_WORKS, pWorkMap.size());
		return pPatch.addDescrInSB(aSB);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, getId());
		aTB.appendDescr(LABEL_NUM, getNum());
		aTB.appendDescr(LABEL_WORKS, pWorkMap.size());
		return pPatch.addDescrInTB(aTB);
	}

	/**
	 * The directory of the delivery: its file and the files of its works.
	 */
	CXFileDir getDeliveryTargetDir() {
		return getTargetDir();
	}

	@Override
	String getFileName() {
		return getFileName(getId());
	}

	/**
	 * The id of the patch ("golf_000010"), null if the patch attribute can't give it.
	 */
	String getId() {
		return pPatch.getId();
	}

	String getNum() {
		return pPatch.getNumInStr();
	}

	CHistoryDeliveryPatch getPatch() {
		return pPatch;
	}

	@Override
	String[] getSubtags() {
		return WSUBTAGS;
	}

	/**
	 * The stored element holds its id and number; its works are left out, each is stored in its
	 * own file.
	 */
	@Override
	protected Element getElmtToStore() {
		// Deep clone, so removing the works below never touches the live element, which keeps its
		// works for select.
		Element wElmt = (Element) getElmt().cloneNode(true);
		// getAttribute gives "" when the attribute is absent; a value already there is kept, even
		// if the patch would give another.
		if (wElmt.getAttribute(ATT_ID).length() == 0)
			wElmt.setAttribute(ATT_ID, getId());
		if (wElmt.getAttribute(ATT_NUM).length() == 0)
			wElmt.setAttribute(ATT_NUM, getNum());
		// getElementsByTagName searches all descendants, so works are dropped at any depth, not
		// only under "content".
		removeWorks(wElmt, CHistoryCorrection.TAG_CORRECTION);
		removeWorks(wElmt, CHistoryEvolution.TAG_EVOLUTION);
		return wElmt;
	}

	private static boolean isWorkFileName(String aName) {
		// A name must both start with a work tag and end in ".xml"; any other file of the
		// directory, the delivery file included, is skipped.
		return aName.endsWith(EXT_XML)
				&& (aName.startsWith(CHistoryCorrection.TAG_CORRECTION) || aName.startsWith(CHistoryEvolution.TAG_EVOLUTION));
	}

	/**
	 * True if the number of the delivery stands to aValue as the operator says.
	 */
	boolean isSelected(EHistorySelectionOperator aOperator, String aValue) {
		// A null or empty value selects every delivery; a value which isn't a long throws
		// NumberFormatException. Surrounding spaces are trimmed first.
		if ((aValue == null) || (aValue.length() == 0))
			return true;
		// Long.compare, not a subtraction, so large numbers can't overflow the sign.
		int wCmp = Long.compare(pPatch.getNum(), Long.parseLong(aValue.trim()));
		switch (aOperator) {
		case EQUAL:
			return wCmp == 0;
		case NOT_EQUAL:
			return wCmp != 0;
		case GREATER_OR_EQUAL:
			return wCmp >= 0;
		case GREATER_THAN:
			return wCmp > 0;
		case LESS_OR_EQUAL:
			return wCmp <= 0;
		case LESS_THAN:
			return wCmp < 0;
		default:
			return true;
		}
	}

	/**
	 * Reads the works (correction_*.xml, evolution_*.xml) of the directory of the delivery and
	 * attaches them, in the order of their file names, under the "content" element.
	 * 
	 * @return the number of works read
	 */
	int load() throws Exception {
		// Each load starts the map empty.
		pWorkMap.clear();
		Element wContentElmt = CXDomUtils.getFirstChildElmtByTag(getElmt(), TAG_CONTENT);
		if (wContentElmt == null) {
			wContentElmt = getDom().createElement(TAG_CONTENT);
			getElmt().appendChild(wContentElmt);
		}
		// File.list gives null when the directory is missing, isn't a directory or can't be read.
		String[] wNames = getDeliveryTargetDir().list();
		if (wNames == null)
			throwErr("The delivery dir [%s] can't be read.", getDeliveryTargetDir().getAbsolutePath());
		// Plain string order: every correction comes before every evolution, and "correction_10"
		// comes before "correction_9" unless the numbers are zero padded.
		Arrays.sort(wNames);
		for (String wName : wNames) {
			if (isWorkFileName(wName) && new File(getDeliveryTargetDir(), wName).isFile()) {
				CHistoryWork wWork = CHistoryWork.newWork(getTracer(), new CXFileUtf8(getDeliveryTargetDir(), wName));
				pWorkMap.put(wWork.getId(), wWork);
				wWork.attachTo(wContentElmt);
			}
		}
		return pWorkMap.size();
	}

	/**
	 * Saves the delivery in its file; a delivery built from an element creates its directory first.
	 */
	@Override
	public CXFileDir save() throws Exception {
		// A delivery built from an element has no file yet, so its directory must exist before
		// super.save writes into it.
		if (!hasFile())
			getDeliveryTargetDir().createHierarchy();
		return super.save();
	}

	private static void removeWorks(Element aElmt, String aTagName) {
		NodeList wWorks = aElmt.getElementsByTagName(aTagName);
		// The list is live: each removal shortens it
		while (wWorks.getLength() > 0) {
			Element wWork = (Element) wWorks.item(0);
			wWork.getParentNode().removeChild(wWork);
		}
	}

	/**
	 * The root must be a "delivry"; counts the direct children whose tag isn't allowed, tracing each
	 * in debug mode.
	 */
	@Override
	int validSchema() throws Exception {
		Element wRootElmt = getElmt();
		if (!wRootElmt.getNodeName().equals(TAG_DELIVERY))
			throwErr("The NodeName [%s] isn't a [%s].", wRootElmt.getNodeName(), TAG_DELIVERY);

		// Reset on each call. This only counts and traces: the unknown children stay in the
		// element.
		pNbRemovedNodes = 0;
		for (Element wSubElmt = CXDomUtils.getFirstChildElmt(wRootElmt); wSubElmt != null; wSubElmt = CXDomUtils.getFirstSiblingElmt(wSubElmt)) {
			if (!isSubTag(wSubElmt)) {
				if (getTracer().isTraceDebugOn())
					traceremoveElmt(CStringFacilities.toStringDescr(String.valueOf(getId()), getNum()), 78, wSubElmt);
				pNbRemovedNodes++;
			}
		}
		return pNbRemovedNodes;
	}
}
