package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFindRules;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.xml.CNodeListImpl;
import com.ixvodex.util.xml.CXPathfacilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.OutputKeys;

import org.apache.xml.serializer.Method;
import org.apache.xml.serializer.OutputPropertiesFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CHistoryDelivries extends CHistoryObject {
	private static final String EXT_XML = ".xml";
	private static final String LABEL_DELIVERIES = "Deliveries";
	private static final String LIB_CTXNODE = "ContextNode";
	private static final String LIB_FULLTEXT = "FullText";
	private static final String LIB_METHOD_SA = "selectActions";
	private static final String LIB_METHOD_SD = "selectDeliveries";
	private static final String LIB_NB_ACTIONS = "NbActions";
	private static final String LIB_NB_SELECT = "NbSelect";
	private static final String LIB_XPATH = "Xpath";
	static final String TAG_DELIVERIES = "delivries";
	static final String TAG_ACTIONS = "actions";
	private static final String XPATH_CONTENT = "//delivry/content";
	private static final String XPATH_DELIVRY = "//delivry";
	/**
	 * The first placeholder is the comparison operator and the second is the key, both compared as
	 * numbers against the "num" attribute.
	 */
	private static final String XPATH_FILTER = "[number(@num) %s number(\"%s\")]";
	private static CXDomUtils buildEmptyDomDelivries() throws Exception {
		CXDomUtils wDomUtils = new CXDomUtils();
		wDomUtils.setRootElmt(TAG_DELIVERIES);
		return wDomUtils;
	}
	private static List<CXFileDir> buildSources(CXFileDir aSource) {
		List<CXFileDir> wSources = new ArrayList<CXFileDir>();
		wSources.add(aSource);
		return wSources;
	}
	private ArrayList<CHistoryDelivery> pDeliveryList = new ArrayList<CHistoryDelivery>();
	private CHistoryDeliveryMap pDeliveryMap;
	private CXDomUtils pDomDeliveries;
	int pNbdeliveries;
	private List<CXFileDir> pSources;
	/**
	 * Starts with an empty "delivries" root and no sources; pSources stays null here, so
	 * addSource, load and save need one of the public constructors.
	 */
	CHistoryDelivries(ITracer aTracer) throws Exception {
		super(aTracer);
		setDomDeliveries(buildEmptyDomDelivries());
		pDeliveryMap = new CHistoryDeliveryMap(aTracer);
	}
	public CHistoryDelivries(ITracer aTracer, CXFileDir aSource)
			throws Exception {
		// Wrapped in an ArrayList so addSource can append to it later.
		this(aTracer, buildSources(aSource));
	}
	/**
	 * The sources are the directories scanned for deliveries.
	 * 
	 * @param aTracer
	 * @param aSources
	 * @throws Exception
	 */
	public CHistoryDelivries(ITracer aTracer, List<CXFileDir> aSources)
			throws Exception {
		this(aTracer);
		pSources = aSources;
	}
	/**
	 * Add this delivery in the delivry map
	 * @param aDelivery
	 */
	void addDelivery(CHistoryDelivery aDelivery) {
		// A second delivery with the same id is passed to the same put call; what happens depends
		// on CHistoryDeliveryMap.
		pDeliveryMap.put(aDelivery.getId(), aDelivery);
	}
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_DELIVERIES,
				getNbDeliveries());
		return aSB;
	}
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_DELIVERIES, getNbDeliveries());
		return aTB;
	}
	/**
	 * Counts deliveries loaded since construction; load does not reset this counter, so repeated
	 * loads add up.
	 */
	void addOneProcessedDelivey() {
		pNbdeliveries++;
	}
	public void addSource(CXFileDir aSource) {
		pSources.add(aSource);
	}
	private String buildContextNodeInfos(Node aContextNode) {
		StringBuffer wSB = new StringBuffer();
		wSB.append(aContextNode.getNodeName());
		wSB.append(',');
		wSB.append(aContextNode.getNodeType());
		return wSB.toString();
	}
	public Iterator<CHistoryDelivery> getDeliveries() {
		return pDeliveryList.iterator();
	}
	/**
	 * Get attribute "id" from the parent delivry element of the given action node
	 * @param aAction
	 * @return the corresponding delivery id
	 */
	private String getDelivryId(Element aAction) {
		// Assumes the action sits directly in a content element under a delivry element, as
		// selected by XPATH_CONTENT; any other nesting makes this cast fail.
		Element wDelivryElmt = (Element) aAction.getParentNode().getParentNode();
		return wDelivryElmt.getAttribute("id");
	}
	/**
	 * Get attribute "patch" from the parent delivry element of the given action node
	 * @param aAction
	 * @return the corresponding delivery cvs tag
	 */
	private String getDelivryCvsTag(Element aAction) {
		Element wDelivryElmt = (Element) aAction.getParentNode().getParentNode();
		return wDelivryElmt.getAttribute("patch");
	}
	CXDomUtils getDomDeliveries() {
		return pDomDeliveries;
	}
	CXFileDir getFirstSourceDir() throws Exception {
		// Throws when no source directory was given.
		return pSources.get(0);
	}
	public int getNbDeliveries() {
		return pNbdeliveries;
	}
	/**
	 * Load all deliveries found in the sources.
	 * 
	 * @return CXDomUtils
	 * @throws Exception
	 * @see CHistoryDelivery#load()
	 */
	public CXDomUtils load() throws Exception {
		traceMemory("load");
		// The DOM and the lists are rebuilt from scratch, so a load replaces earlier results
		// instead of merging with them.
		resetDomDeliveries();
		removeAllDeliveries();
		CXSortListFiles wFIles = scanAllSources();
		traceDbg("load", "NbSourceDir=[%d]",
				wFIles.size());
		Iterator<File> wFiles = wFIles.iterator();
		while (wFiles.hasNext()) {
			// The sorted list holds directories produced by scanAllDirs, so each entry is cast to
			// CXFileDir.
			CXFileDir wDir = (CXFileDir) wFiles.next();
			pDeliveryList.add(
					           loadOneDelivery(getDomDeliveries().getRootElmt(),
					                           wDir));
			addOneProcessedDelivey();
		}
		traceMemory("loadOneDelivery");
		return getDomDeliveries();
	}
	/**
	 * @param aParentElmt
	 * @param aFileDir
	 * @throws Exception
	 */
	private CHistoryDelivery loadOneDelivery(Element aParentElmt, CXFileDir aFileDir)
			throws Exception {
		CXFileUtf8 wFile = new CXFileUtf8(aFileDir, 
				CHistoryDelivery.getFileName(aFileDir.getName()));
		if (getTracer().isTraceDebugOn()) {
			traceProcessDir(aFileDir,wFile);
		}
		// A delivery directory without its delivery file stops the whole load.
		if (!wFile.exists()) {
			throwErr("The file [%s] does'nt exist.", wFile.getName());
		}
		CHistoryDelivery wDelivery = new CHistoryDelivery(getTracer(), wFile);
		// Registered in the map before loading, so the id is read from the not-yet-loaded
		// delivery.
		addDelivery(wDelivery);
		wDelivery.load();
		// The loaded element is attached under the shared root, which is what search and save
		// read.
		CXDomUtils.attachElement(wDelivery.getElmt(), aParentElmt);
		return wDelivery;
	}
	private void removeAllDeliveries() {
		pDeliveryMap.clear();
		pDeliveryList.clear();
		if (getTracer().isTraceDebugOn()) {
			traceMemory("removeAllDeliveries");
		}
	}
	private void resetDomDeliveries() throws Exception {
		setDomDeliveries(buildEmptyDomDelivries());
		if (getTracer().isTraceDebugOn()) {
			traceMemory("resetDomDeliveries");
		}
	}
	/**
	 * Save all deliveries to the file Deliveries.xml in the first source
	 * directory.
	 * 
	 * @return CXFileDir the directory of the saved file.
	 * @throws Exception
	 */
	public CXFileDir save() throws Exception {
		return save(LABEL_DELIVERIES);
	}
	/**
	 * Save all deliveries to the given file.
	 * 
	 * @param CXFileUtf8
	 *            aElementFile
	 * @return CXFileDir Same as aElementFile.getParentDirectory()
	 * @throws Exception
	 * @see CXFileUtf8#writeAll(String)
	 */
	public CXFileDir save(CXFileUtf8 aElementFile) throws Exception {
		String wContent = toXmlIndented(getDomDeliveries().getRootElmt());
		aElementFile.writeAll(wContent);
		return aElementFile.getParentDirectory();
	}
	/**
	 * Save all deliveries under the first source directory
	 * @param String aName
	 * @return CXFileDir the directory of the saved file.
	 * @throws Exception
	 */
	public CXFileDir save(String aName) throws Exception {
		if (aName == null) {
			throwErr("The given fileName can't be null.");
		}
		if (aName.length() == 0) {
			throwErr("The given fileName can't be empty.");
		}
		// The extension is added only when missing, so "Deliveries" and "Deliveries.xml" name the
		// same file.
		if (!aName.endsWith(EXT_XML)) {
			aName = aName.concat(EXT_XML);
		}
		return save(new CXFileUtf8(getFirstSourceDir(), aName));
	}
	/**
	 * Collect the delivery directories of all the sources, sorted by
	 * CHistoryDeliveryDirComparator.
	 * 
	 * @return CXSortListFiles
	 * @throws Exception
	 */
	private CXSortListFiles scanAllSources() throws Exception {
		CXSortListFiles wSortedFileDirs = new CXSortListFiles(
				new CHistoryDeliveryDirComparator(false));
		Iterator<CXFileDir> wIterSourceDir = pSources.iterator();
		while (wIterSourceDir.hasNext()) {
			wIterSourceDir.next()
					.scanAllDirs(wSortedFileDirs,false);
		}
		return wSortedFileDirs;
	}
	/**
	 * Search using the inside Dom Deliveries and return a new DomDeliveries
	 * from the given search selector prop.
	 * 
	 * @param CHistorySelector
	 *            aSelector
	 * @return CXDomUtils
	 * @throws Exception
	 */
	public CXDomUtils search(CHistorySelector aSelector) throws Exception {
		CXDomUtils wDomDelivries = null;
		// KosAll returns a full clone; the other modes build a new DOM that starts with the
		// selector itself.
		if (!aSelector.getKos().isKosAll()) {
			wDomDelivries = searchSubset(aSelector);
		} else {
			wDomDelivries = searchAll(aSelector);
		}
		return wDomDelivries;
	}
/**
 * 
 * @param aSelector ignored
 * @return A clone of the deliveries dom
 * @throws Exception
 */
	private CXDomUtils searchAll(CHistorySelector aSelector) throws Exception {
		return (CXDomUtils) getDomDeliveries().clone();
	}
/**
 * Build a new dom holding the selector and the selected deliveries or actions.
 * 
 * @param aSelector
 * @return CXDomUtils
 * @throws Exception
 */
	private CXDomUtils searchSubset(CHistorySelector aSelector)
			throws Exception {
		CXDomUtils wDomUtils = new CXDomUtils();
		String wRootElmtName = 
			     (aSelector.getKos().isKosList()?TAG_DELIVERIES:TAG_ACTIONS);
		Element wRootElmt = wDomUtils.setRootElmt(wRootElmtName);
		// The selector is written first, so it comes before the selected nodes in the result.
		aSelector.toXml(wRootElmt);
		NodeList wBuilds = null;
		if (aSelector.getKos().isKosList()) {
			wBuilds = selectDeliveries(aSelector);
		} else {
			wBuilds = selectActions(aSelector);
		}
		int wMax = wBuilds.getLength();
		if (getTracer().isTraceDebugOn()) {
			traceDbg("searchList", LIB_NB_SELECT, String.valueOf(wMax));
		}
		for (int wI = 0; wI < wMax; wI++) {
			// The nodes are imported with their children because they belong to the deliveries
			// DOM.
			wRootElmt.appendChild(wDomUtils.getDom().importNode(
					wBuilds.item(wI), true));
		}
		return wDomUtils;
	}
	/**
	 * Add the given action to the given list if action matches search
	 * conditions. 
	 * @param aAction
	 * @param aActions
	 * @param aFindRules
	 * @param aFullTextSearch
	 * @return nb of added Action
	 */
	private int selectAction(Element aAction, CNodeListImpl aActions,
			                 CFindRules aFindRules,boolean aFullTextSearch){
		int wNbAction=0;
		String wDelivryId = getDelivryId(aAction);
		String wDelivryCvsTag = getDelivryCvsTag(aAction);
		String wdate = aAction.getAttribute("date");
		// The text matched is the delivery id, cvs tag, action date and action id, one per line,
		// plus the action text content in full text mode.
		StringBuilder wText = new StringBuilder();
		wText.append(wDelivryId);
		wText.append('\n');
		wText.append(wDelivryCvsTag);
		wText.append('\n');
		wText.append(wdate);
		wText.append('\n');
		wText.append(aAction.getAttribute("id"));
		if(aFullTextSearch){
			wText.append('\n').append(aAction.getTextContent());
		}
		if(aFindRules.match(wText.toString())){
		  // This sets the attribute on the node in the shared deliveries DOM itself, not on a
		  // copy, so a later save also writes it.
		  aAction.setAttribute("delivry", wDelivryId);
		  aActions.add(aAction);
		  wNbAction++;
		}
		return wNbAction;
	}
	/**
	 * Selection on the actions of all the deliveries.
	 * @param aSelector
	 * @return NodeList the matching actions
	 * @throws Exception
	 */
	private NodeList selectActions(CHistorySelector aSelector)
			                      throws Exception {
		CNodeListImpl wActions = new CNodeListImpl(); 
		CFindRules wFindRules= 
			        new CFindRules(getTracer(), aSelector.getValue(), 
			        		       !aSelector.isCaseSensitive());
		if (getTracer().isTraceDebugOn()) {
			traceDbg(LIB_METHOD_SD, wFindRules);
		}
		boolean wFullText=aSelector.isFulltext();
		if (getTracer().isTraceDebugOn()) {
			traceDbg(LIB_METHOD_SD, LIB_FULLTEXT,String.valueOf(wFullText));
		}
		Element wRootElmt = getDomDeliveries().getRootElmt();
		// Unlike the other traces, this call is not guarded by isTraceDebugOn.
		traceDbg(LIB_METHOD_SD, LIB_XPATH, XPATH_CONTENT, LIB_CTXNODE,
				   buildContextNodeInfos(wRootElmt));
		NodeList wContents = CXPathfacilities.getNodeListByXPATH(
				wRootElmt,XPATH_CONTENT);
	    int wMax = wContents.getLength(); 
		int wNbAction=0;
		for (int wI = 0; wI < wMax; wI++) {
			wNbAction+=selectActions(wContents.item(wI),wActions,wFindRules,wFullText);
		}
		if (getTracer().isTraceDebugOn()) {
			traceDbg(LIB_METHOD_SA, LIB_NB_ACTIONS, String.valueOf(wNbAction));
		}
		return wActions;
	}
	/**
	 * Scan all the actions in the given content node and add them to the given
	 * list following search conditions.
	 * 
	 * @param aContent
	 * @param aActions
	 * @param aFindRules
	 * @param aFullTextSearch
	 * @return nb of added actions
	 */
	private int selectActions(Node aContent, 
			                  CNodeListImpl aActions,
			                  CFindRules aFindRules,
			                  boolean aFullTextSearch){
		int wNbAction=0;
		NodeList wActions = aContent.getChildNodes();
	    int wMax = wActions.getLength(); 
		for (int wI = 0; wI < wMax; wI++) {
			Node wAction = wActions.item(wI);
			// Text and comment children between the actions are skipped.
			if(wAction.getNodeType()==Element.ELEMENT_NODE){
			  wNbAction+=selectAction((Element)wAction,
					                  aActions,
					                  aFindRules,
					                  aFullTextSearch);
			}
		}
		return wNbAction;
	}
	/**
	 * Selection on deliveries, filtered on their "num" attribute when the
	 * selector has a value.
	 * @param aSelector
	 * @return NodeList
	 * @throws Exception
	 */
	private NodeList selectDeliveries(CHistorySelector aSelector)
			throws Exception {
		StringBuilder wExpr = new StringBuilder(XPATH_DELIVRY);
		String wKey = aSelector.getValue();
		// Without a key, every delivry is returned.
		if ((wKey != null) && (wKey.length() > 0)) {
			String aOperator = aSelector.getOperatorLib();
			// the key is put inside an xpath string literal, it must not close it
			wExpr.append(String.format(XPATH_FILTER, aOperator, wKey.replace("\"", "")));
		}
		String wXpathString = wExpr.toString();
		Element wRootElmt = getDomDeliveries().getRootElmt();
		if (getTracer().isTraceDebugOn()) {
			traceDbg(LIB_METHOD_SD, LIB_XPATH, wXpathString, LIB_CTXNODE,
					buildContextNodeInfos(wRootElmt));
		}
		return CXPathfacilities.getNodeListByXPATH(wRootElmt,
				wXpathString);
		
	}
	void setDomDeliveries(CXDomUtils aDomDeliveries) {
		pDomDeliveries = aDomDeliveries;
	}
	void setNbdeliveries(int aNbdeliveries) {
		pNbdeliveries = aNbdeliveries;
	}
	/**
	 * Serialize the given element as indented xml.
	 * 
	 * @param aElmt
	 *            :Element root element to save.
	 * @return the xml text
	 * @throws Exception
	 */
	private String toXmlIndented(Element aElmt) throws Exception {
		Properties wProperies = OutputPropertiesFactory
				.getDefaultMethodProperties(Method.XML);
		// An indent amount of 0 puts each element on its own line with no leading spaces.
		wProperies.put(OutputKeys.INDENT, "yes");
		wProperies.put("{http://xml.apache.org/xalan}" + OutputKeys.INDENT
				+ "-amount", "0");
		return CHistoryElement.toXml(aElmt, wProperies);
	}
	private void traceProcessDir(CXFileDir aDir,CXFileUtf8 aFile) {
		traceDbg("processDir", "File",aFile.getName(),
		                       "Dir", aDir.getAbsolutePath());
	}
}
