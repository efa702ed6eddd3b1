/*
 * Models one correction or evolution entry of the delivery history and the XML saved for it. An
 * entry is built from an element of the parsed history through the node-name factory, which also
 * counts unexpected children in validSchema. It can also be built from a saved file whose name
 * prefix picks the subclass. init reads the bug number, date and author from the element, and
 * setters fill the remaining fields. getElmtToStore writes the values back, adding missing
 * attributes and making sure the bugs/bug, development, description and descriptionpub children
 * exist.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IDescriber;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public abstract class CHistoryWork extends CHistoryElement implements IDescriber, ITraceDescriber {
	static final String TAG_DEVELOPMENT = "development";
	static final String ATTD_DATE_BEGIN = "begin_date";
	static final String ATTD_DATE_END = "end_date";
	static final String LABEL_AUTHOR = "Author";
	static final String LABEL_DATE = "Date";
	static final String LABEL_BUILD = "Build";
	static final String ATT_ID = "id";
	static final String ATT_AUTHOR = "author";
	static final String TAG_BUGS = "bugs";
	static final String TAG_SOURCES = "sources";
	static final String TAG_VOIR = "voir"; // pour faire des liens vers d'autres bugs...ou autres
	static final String TAG_SOURCE = "source";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_P = "p";
	public static final String TAG_BR = "br";
	// Description publique
	static final String TAG_DESCRIPTIONPUB = "descriptionpub";
	// Pour augmenter le numéro de Bug
	private static int sNumBug = 0;
	private static final String TAG_BUG = "bug";
	static final String ATT_DATE = "date";

	// Sous-noeuds admis sous une correction ou une évolution
	static final String[] WSUBTAGS = {
		TAG_DEVELOPMENT,
		TAG_BUGS,
		TAG_VOIR,
		TAG_DESCRIPTION,
		TAG_SOURCES
		};

	/**
	 * The counter is shared by all instances and is never reset. Each call returns the next number
	 * from 1101 upward (1101, then 1102, and so on), so generated numbers stay distinct for as
	 * long as the class is loaded.
	 */
	private static String generateBugNum() {
		sNumBug++;
		return String.valueOf(1100 + sNumBug);
	}
	// ************************** LES PROPRIETES **************************
	// Commun aux Correction et Evolution
	private String pAuthor;
	/**
	 * Set only through setBugLib; getElmtToStore writes it to the id attribute when that attribute
	 * is empty.
	 */
	private String pWorkLib;
	private String pBugNum; // Le Build number
	private String pDate; // attribut "date" de la correction ou de l'évolution
	private String pDevDate; // pour la date de début et de fin de devellopement
	private String pDescr; // texte ajouté sous l'élément "bug"
	private String pWorkText; // contenu de truc entre description/p

	/**
	 * Loads a work from a file without tracing, using the null tracer.
	 */
	public static CHistoryWork newWork(CXFileUtf8 aXmlFile) throws Exception {
		return newWork(CTracerNull.getInstance(), aXmlFile);
	}

	/**
	 * Chooses the subclass from the element's node name and runs validSchema, so the removed-node
	 * count is set by the time the splitter reads it.
	 */
	static CHistoryWork newWork(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
		CHistoryWork wHistoryWork = null;

		if (aElmt.getNodeName().equals("correction"))
			wHistoryWork = new CHistoryCorrection(aTracer, aTargetDir, aElmt);
		else if (aElmt.getNodeName().equals("evolution"))
			wHistoryWork = new CHistoryEvolution(aTracer, aTargetDir, aElmt);
		else 
			throwErr("Can't instanciate an HistoryWork : unknwon NodeName (%s)", aElmt.getNodeName());

		wHistoryWork.validSchema();
		return wHistoryWork;
	}

	/**
	 * Chooses the subclass from the file name prefix, which matches the names produced by
	 * getFileName. Unlike the element factory, it does not call validSchema.
	 */
	public static CHistoryWork newWork(ITracer aTracer, CXFileUtf8 aXmlFile) throws Exception {
		CHistoryWork wHistoryWork = null;

		if (aXmlFile.getName().startsWith("correction"))
			wHistoryWork = new CHistoryCorrection(aTracer, aXmlFile);
		else if (aXmlFile.getName().startsWith("evolution"))
			wHistoryWork = new CHistoryEvolution(aTracer, aXmlFile);
		else
			throwErr("Can't instanciate an HistoryWork : unknwon prefix of filename (%s)", aXmlFile.getName());

		return wHistoryWork;
	}

	/**
	 * Uses the id of the first "bug" element at any depth, and generates a number when there is no
	 * such element or its id is empty. Spaces become hyphens, so "1 62" gives "1-62".
	 */
	private static String readBugNum(Element aElmt) {
		Element wBugElmt = CXDomUtils.getFirstDescElmtByTag(aElmt, TAG_BUG);
		if (wBugElmt == null)
			return generateBugNum();
		String wBugNum = wBugElmt.getAttribute(ATT_ID); // Par exemple: 1.62
		if ((wBugNum == null) || (wBugNum.length() == 0))
			return generateBugNum();
		return wBugNum.replace(' ', '-');
	}

	// **************************** LA CLASSE ****************************
	CHistoryWork(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
		super(aTracer, aTargetDir, aElmt);
		init(getElmt());
	}

	CHistoryWork(ITracer aTracer, CXFileUtf8 aFile, String aNodeName) throws Exception {
		super(aTracer, aFile, aNodeName);
		init(getElmt());
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_DATE, getDate());
		CStringFacilities.addInStringDescr(aSB, LABEL_BUILD, getBugNum());
		return aSB;
	}

	/**
	 * The trace description also carries the author, which the string description leaves out.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_DATE, getDate());
		aTB.appendDescr(LABEL_BUILD, getBugNum());
		aTB.appendDescr(LABEL_AUTHOR, getAuthor());
		return aTB;
	}

	/**
	 * Default hook with no effect; subclasses may override it.
	 */
	void convertToWork() throws Exception {
		// rien à faire par défaut
	}

	public String getAuthor() {
		return pAuthor;
	}

	// Trouve ou construit la balise "bug" sous "bugs"
	private Element getBugElmt(Element aBugsElmt) {
		// Reuses the first direct "bug" child of "bugs" or creates one, and gives it the bug
		// number when its id is empty. The description lines are appended as new "p" children on
		// every call.
		Element wElmtBug = CXDomUtils.getFirstChildElmtByTag(aBugsElmt, TAG_BUG);
		if (wElmtBug == null) {
			wElmtBug = getDom().createElement(TAG_BUG); // Construit le bug
			aBugsElmt.appendChild(wElmtBug); // Accroche le bug dans "bugs"
		}

		if (wElmtBug.getAttribute(ATT_ID).length() == 0)
			wElmtBug.setAttribute(ATT_ID, getBugNum());

		addTextContext(wElmtBug, getDescription());
		return wElmtBug;
	}

	public String getWorkLib() {
		return pWorkLib;
	}

	public String getBugNum() {
		return pBugNum;
	}

	// Les Bugs
	private Element getBugsElmt(Element aWorkElmt) {
		// Only direct children are searched here, whereas readBugNum looks at any depth.
		Element wElmtBugs = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_BUGS);
		if (wElmtBugs == null) {
			wElmtBugs = getDom().createElement(TAG_BUGS); // Construit les bugs
			aWorkElmt.appendChild(wElmtBugs); // Accroche les bugs dans Work
		}
		return wElmtBugs;
	}

	public String getDate() {
		return pDate;
	}

	public String getDescription() {
		return pDescr;
	}

	// Trouve ou Construit la balise "description"
	// Le texte du travail y est ajouté sous forme de "p"
	private Element getDescrOneElmtToStore(Element aWorkElmt) {
		// Find the "description" element else creates it
		Element wElmtDescription = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_DESCRIPTION);
		if (wElmtDescription == null) {
			wElmtDescription = getDom().createElement(TAG_DESCRIPTION); // Construit la description
			aWorkElmt.appendChild(wElmtDescription); // Accroche la description
		}
		// The work text lines are appended as "p" children after any paragraphs already present,
		// each time this method runs.
		addTextContext(wElmtDescription, getWorkText());
		return wElmtDescription;
	}

	// Chaque ligne du texte devient un "p"
	private void addTextContext(Element aElmt, String aText) {
		// Null or empty text adds nothing. StringTokenizer skips empty tokens, so blank lines
		// produce no paragraph: "a\n\nb" yields two "p" elements.
		if (aText != null && aText.length() > 0) {
			StringTokenizer wST = new StringTokenizer(aText, "\n");
			Element wP;
			while (wST.hasMoreTokens()) {
				wP = getDom().createElement(TAG_P);
				aElmt.appendChild(wP);
				wP.setTextContent(wST.nextToken());
			}
		}
	}

	// Trouve ou Construit la balise "descriptionpub"
	private Element getDescrTwoElmtToStore(Element aWorkElmt) {
		// Find the "descriptionpub" element else creates it
		Element wElmtDescription = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_DESCRIPTIONPUB);
		// Unlike the description, descriptionpub is only made to exist; no text is added to it.
		if (wElmtDescription == null) {
			wElmtDescription = getDom().createElement(TAG_DESCRIPTIONPUB); // Construit la descrip
			aWorkElmt.appendChild(wElmtDescription); // Accroche la descrip
		}
		return wElmtDescription;
	}


	public String getDevDate() {
		return pDevDate;
	}

	// Trouve ou Construit la balise "development" d'une correction ou d'une evolution
	private Element getDevelopmentElmtToStore(Element aWorkElmt) {
		Element wElmtDevelopment = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_DEVELOPMENT);
		// Si pas trouvé, crée
		if (wElmtDevelopment == null) {
			wElmtDevelopment = getDom().createElement(TAG_DEVELOPMENT); // Construit
			aWorkElmt.appendChild(wElmtDevelopment); // Accroche 
		}
		// Both the begin and the end date get the same pDevDate value.
		wElmtDevelopment.setAttribute(ATTD_DATE_BEGIN, getDevDate());
		wElmtDevelopment.setAttribute(ATTD_DATE_END, getDevDate());

		return wElmtDevelopment;
	}

	@Override
	protected Element getElmtToStore() {
		Element wWorkElmt = getElmt();
		// Attributes already in the element are kept. Only empty or absent ones are filled from
		// the fields, since DOM getAttribute returns an empty string for an absent attribute.
		if (wWorkElmt.getAttribute(ATT_DATE).length() == 0)
			wWorkElmt.setAttribute(ATT_DATE, getDate());
		if (wWorkElmt.getAttribute(ATT_AUTHOR).length() == 0)
			wWorkElmt.setAttribute(ATT_AUTHOR, getAuthor());	
		if (wWorkElmt.getAttribute(ATT_ID).length() == 0)
			wWorkElmt.setAttribute(ATT_ID, getWorkLib());
			
		// Children are checked in this order, so any that are newly created are appended after the
		// existing children as bugs, development, description, descriptionpub.
		Element wElmtBugs = getBugsElmt(wWorkElmt);
		getBugElmt(wElmtBugs);
		getDevelopmentElmtToStore(wWorkElmt);
		getDescrOneElmtToStore(wWorkElmt);
		getDescrTwoElmtToStore(wWorkElmt);

		return wWorkElmt;
	}

	public String getFileName() {
		StringBuilder wSB = new StringBuilder();

		wSB.append(getId());
		wSB.append(".xml");
		return wSB.toString();
	}

	public String getId() {
		StringBuilder wSB = new StringBuilder();
		// Example: a correction with bug number 1101 gives "correction_1101", and getFileName
		// gives "correction_1101.xml", whose prefix the file-based newWork recognizes.
		wSB.append(getElmt().getNodeName()); // correction ou evolution
		wSB.append('_');
		wSB.append(getBugNum());
		return wSB.toString();
	}

	public int getLengthOfDescr() {
		return 256;
	}

	/**
	 * Tags allowed as direct children of a correction or an evolution.
	 */
	String[] getSubtags() {
		return WSUBTAGS;
	}

	abstract String getWorkElmtName();

	public String getWorkText() {
		return pWorkText;
	}

	/**
	 * Only the bug number, date and author come from the element. The work label, description,
	 * development date and work text stay null until their setters are called.
	 */
	private void init(Element aElmt) {
		setBugNum(readBugNum(aElmt));
		setDate(aElmt.getAttribute("date"));
		setAuthor(aElmt.getAttribute("author"));

	}

	public void setAuthor(String aAuthor) {
		pAuthor = aAuthor;
	}

	public void setBugLib(String aBugLib) {
		pWorkLib = aBugLib;
	}

	public void setBugNum(String aBugNum) {
		pBugNum = aBugNum;
	}

	public void setDate(String aDate) {
		pDate = aDate;
	}

	public void setDescription(String aDescr) {
		pDescr = aDescr;
	}

	public void setDevDate(String aDevDate) {
		pDevDate = aDevDate;
	}

	public void setWorkText(String aText) {
		pWorkText = aText;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Traces an unexpected child at level 78, labelled with the work's id and author.
	 */
	private void traceremoveElmt(Element aElmtToBeRemoved) throws Exception {
		super.traceremoveElmt(CStringFacilities.toStringDescr(getId(), getAuthor()), 78, aElmtToBeRemoved);
	}

	/**
	 * Throws when the element name differs from the name the subclass expects. It then walks the
	 * direct child elements, counts each child for which isSubTag is false, and returns that
	 * count, which is also kept in pNbRemovedNodes.
	 */
	int validSchema() throws Exception {
		Element wRootElemt = getElmt();

		if (!wRootElemt.getNodeName().equals(getWorkElmtName()))
			throwErr(
					"The NodeName of the [%s] doe'nt match with the CHistoryWork subclass  [%s].",
					wRootElemt.getNodeName(),
					this.getClass().getSimpleName());

		// Reset first so that repeated calls do not add to an earlier count.
		pNbRemovedNodes = 0;
		Element wElmtToBeRemoved = null;
		Element wSubElmt = CXDomUtils.getFirstChildElmt(wRootElemt);
		while (wSubElmt != null) {
			wElmtToBeRemoved = (isSubTag(wSubElmt)? null : wSubElmt);
			wSubElmt = CXDomUtils.getFirstSiblingElmt(wSubElmt);

			if (wElmtToBeRemoved != null) {
				if (getTracer().isTraceDebugOn())
					traceremoveElmt(wElmtToBeRemoved);

				pNbRemovedNodes++;
			}
		}
		return pNbRemovedNodes;
	}
}
