/*
 * Splits one delivery history XML file into separate files for each delivery and each work under a
 * target directory, then writes a whitespace-compacted, re-indented copy of the whole history
 * there. split drives the steps in a fixed order. It empties and recreates the target directory,
 * zeroes the counters and parses the text into a DOM rooted at "delivries". It then hands each
 * "delivry" element to CHistoryDelivery and each correction or evolution element to CHistoryWork
 * for saving, and finally serializes the DOM. The counters are filled along the way and are
 * reported by the describe and trace methods.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IDescriber;

import java.util.Properties;

import org.apache.xml.serializer.OutputPropertiesFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CHistorySpliter extends CHistoryObject implements IDescriber, ITraceDescriber {
	private CXFileText pHistory;

	/**
	 * Lengths in characters of the raw text read, the text after whitespace compaction and the
	 * serialized XML written. readHistoryFile and writeCleanedDeviveriesDom set them.
	 */
	private int pReadSize;
	private int pWroteSize;

	private int pCleanedSize;
	
	/**
	 * Counters for the last split run, zeroed by razMeters. Removed nodes add up the counts
	 * reported by each processed delivery and each of its works.
	 */
	private int pNbCorrections;
	private int pNbProcessedDeliveries;
	private int pNbRejectedDeliveries;

	private int pNbEvolutions;
	private int pNbRemovedNodes;

	private CXFileDir pTargetDir;

	/**
	 * Only stores the arguments; no file is read and no directory is touched until split is
	 * called.
	 */
	public CHistorySpliter(ITracer aTracer, CXFileDir aTarget, CXFileText aHistory) throws Exception {
		super(aTracer);
		pHistory = aHistory;
		pTargetDir = aTarget;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "ReadSize", pReadSize);
		CStringFacilities.addInStringDescr(aSB, "CleanedSize", pCleanedSize);
		CStringFacilities.addInStringDescr(aSB, "WroteSize", pWroteSize);
		CStringFacilities.addInStringDescr(aSB, "NbProcessedDeliveries", pNbProcessedDeliveries);
		CStringFacilities.addInStringDescr(aSB, "NbRejectedDeliveries", pNbRejectedDeliveries);
		CStringFacilities.addInStringDescr(aSB, "NbRemovedNodes", pNbRemovedNodes);
		CStringFacilities.addInStringDescr(aSB, "NbCorrections", pNbCorrections);
		CStringFacilities.addInStringDescr(aSB, "NbEvolutions", pNbEvolutions);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("ReadSize", pReadSize);
		aTB.appendDescr("CleanedSize", pCleanedSize);
		aTB.appendDescr("WroteSize", pWroteSize);
		aTB.appendDescr("NbProcessedDeliveries", pNbProcessedDeliveries);
		aTB.appendDescr("NbRejectedDeliveries", pNbRejectedDeliveries);
		aTB.appendDescr("NbRemovedNodes", pNbRemovedNodes);
		aTB.appendDescr("NbCorrections", pNbCorrections);
		aTB.appendDescr("NbEvolutions", pNbEvolutions);
		return aTB;
	}

	/**
	 * Deletes the target directory with everything under it, recreates it empty and returns the
	 * count reported by remove. split calls it first so that files from an earlier run do not mix
	 * with the new ones.
	 */
	public int cleanTargetDir() throws Exception {
		int wNbRemoved =  pTargetDir.remove();
		pTargetDir.createHierarchy();
		return wNbRemoved;
	}

	/**
	 * Initial capacity of the StringBuilder used by toStringDescr.
	 */
	public int getLengthOfDescr() {
		return 512;
	}

	public void razMeters() {
		pReadSize = 0;
		pCleanedSize = 0;
		pWroteSize = 0;
		pNbProcessedDeliveries = 0;
		pNbRejectedDeliveries = 0;
		pNbRemovedNodes = 0; 
		pNbCorrections = 0; 
		pNbEvolutions = 0; 
	}

	/**
	 * Parses the compacted history text. When the root is already "delivries" that DOM is returned
	 * as is; otherwise the first descendant "delivries" element is deep-cloned into a fresh DOM
	 * and made its root.
	 */
	private CXDomUtils readDelivriesDom() throws Exception {
		CXDomUtils wDomUtils = new CXDomUtils(readHistoryFile());
		Element wDeliveriesElmt = wDomUtils.getRootElmt();
		if (wDeliveriesElmt.getNodeName().equals("delivries"))
			return wDomUtils;

		// Sinon, le noeud "delivries" est cloné dans un nouveau DOM dont il devient la racine
		wDeliveriesElmt = CXDomUtils.getFirstDescElmtByTag(wDomUtils.getRootElmt(), "delivries");
		CXDomUtils wDomUtils2 = new CXDomUtils();
		wDeliveriesElmt = CXDomUtils.cloneElement(wDomUtils2, wDeliveriesElmt, true);
		wDomUtils2.setRootElmt(wDeliveriesElmt);
		return wDomUtils2;
	}

	// Lit le fichier d'historique et en compacte les blancs
	private String readHistoryFile() throws Exception {
		String wContent = pHistory.readAll();

		// pReadSize is taken before any cleanup so it can be compared with pCleanedSize.
		pReadSize = wContent.length();
		// Line feeds are dropped outright and tabs become spaces, so the later passes only have to
		// handle spaces.
		wContent = wContent.replace("\n", "");
		wContent = wContent.replace('\t', ' ');
		// Runs are removed longest first: runs of 10 down to 3 spaces are deleted entirely, and wI
		// ends at 2 for the last pass. Example: 12 spaces lose a run of 10, leaving 2, which the
		// last pass reduces to 1. 5 spaces vanish, and 2 spaces become 1.
		int wI;

		// Supprime les suites de 10 à 3 blancs, puis réduit les doubles blancs à un seul
		for (wI = 10; wI > 2; wI--)
			wContent = wContent.replace(CStringFacilities.buildStringFromChar(' ', wI), "");

		// After the loop wI is 2, so this turns each pair of spaces into one.
		wContent = wContent.replace(CStringFacilities.buildStringFromChar(' ', wI), " ");

		pCleanedSize = wContent.length();
		return wContent;
	}

	/**
	 * The order matters. The directory is reset before deliveries are saved into it, the meters
	 * are zeroed before reading sets the sizes, and the cleaned DOM is written last into the fresh
	 * directory. Returns the DOM whose root is "delivries".
	 */
	public CXDomUtils split() throws Exception {
		cleanTargetDir();
		razMeters();
		CXDomUtils wDomUtils = readDelivriesDom();
		Element wDeliveriesElmt = wDomUtils.getRootElmt();
		// getElementsByTagName matches "delivry" elements at any depth under the root, in document
		// order.
		splitDeliveries(wDeliveriesElmt.getElementsByTagName("delivry"));
		writeCleanedDeviveriesDom(wDomUtils);

		return wDomUtils;
	}

	private void writeCleanedDeviveriesDom(CXDomUtils aDomUtils) throws Exception {
		String wContent = toXmlIndented(aDomUtils.getRootElmt());

		pWroteSize = wContent.length();

		// The copy keeps the history file's name but is written into the target directory.
		CXFileUtf8 wNewFile = new CXFileUtf8(pTargetDir, pHistory.getName());
		wNewFile.writeAll(wContent);
	}

	private String toXmlIndented(Element aElmt) throws Exception {
		// Starts from the serializer's default XML output properties and turns on indentation with
		// an indent amount of zero. Elements therefore go on separate lines with no leading
		// spaces.
		Properties wProperies = OutputPropertiesFactory.getDefaultMethodProperties("xml");
		wProperies.put("indent", "yes");

        wProperies.put("{http://xml.apache.org/xalan}indent-amount", "0");
		return CHistoryElement.toXml(aElmt, wProperies);
	}

	private void splitDeliveries(NodeList aDeliveriesList) throws Exception {
		if (getTracer().isTraceDebugOn())
			traceSplitDeliveries(aDeliveriesList);

		Element wDeliveryElmt;
		CHistoryDelivery wHistoryDelivery;
		int wI, wMax = aDeliveriesList.getLength();
		for (wI = 0; wI < wMax; wI++) {
			wDeliveryElmt = (Element) aDeliveriesList.item(wI);
			// Each delivery element is wrapped in a CHistoryDelivery that targets pTargetDir
			// before it is split.
			wHistoryDelivery = CHistoryDelivery.newDelivery(getTracer(), pTargetDir, wDeliveryElmt);
			splitDelivery(wHistoryDelivery, wDeliveryElmt);
		}
		if (getTracer().isTraceDebugOn()) {
			traceMeters();
		}
	}

	private void splitDelivery(CHistoryDelivery aHistoryDelivery, Element aDeliveryElmt) throws Exception {
		if (getTracer().isTraceDebugOn()) {
			traceSplitDelivery(aHistoryDelivery);
		}

		// A delivery whose patch cannot compute an id is only counted as rejected: it is not saved
		// and its works are not split.
		boolean wRejected = !aHistoryDelivery.getPatch().couldCalcId();
		if (wRejected) {
			pNbRejectedDeliveries++;
		} else {
			pNbProcessedDeliveries++;
			pNbRemovedNodes += aHistoryDelivery.getNbRemovedNodes();
			// The delivery is saved and its own directory created before its works, since each
			// work is saved into that directory.
			aHistoryDelivery.save();
			aHistoryDelivery.getDeliveryTargetDir().createHierarchy();
			// Corrections and evolutions are split in two passes, and each pass adds its element
			// count to its own counter.
			pNbCorrections += splitWorks(aHistoryDelivery, aDeliveryElmt, "correction");
			pNbEvolutions += splitWorks(aHistoryDelivery, aDeliveryElmt, "evolution");
		}
		if (getTracer().isTraceDebugOn())
			traceSplitDelivery(aHistoryDelivery, wRejected);
	}

	private int splitWorks(CHistoryDelivery aHistoryDelivery, Element aDeliveryElmt, String aNodeName) throws Exception {
		// As with deliveries, this matches elements of the given tag at any depth under the
		// delivery.
		NodeList aWorkElmtList = aDeliveryElmt.getElementsByTagName(aNodeName);
		CHistoryWork wHistoryWork;
		int wI, wMax = aWorkElmtList.getLength();
		for (wI = 0; wI < wMax; wI++) {
			// newWork checks the element against the allowed subtags; the number of unexpected
			// children it counts is added to pNbRemovedNodes.
			wHistoryWork = CHistoryWork.newWork(getTracer(), aHistoryDelivery.getDeliveryTargetDir(), (Element) aWorkElmtList.item(wI));
			pNbRemovedNodes += wHistoryWork.getNbRemovedNodes();
			wHistoryWork.save();
		}
		// Returns the number of elements found, each of which has been saved.
		return wMax;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * The trace methods borrow the tracer's buffer with popTraceBuffer, trace at level 9 and give
	 * the buffer back with pushTraceBuffer, so each must push what it popped.
	 */
	private void traceMeters() {
		CTraceBuffer wTB = getTracer().popTraceBuffer();
		wTB.appendMethodName("splitDeliveries");
		wTB.appendDescr("NbProcessedDeliveries", pNbProcessedDeliveries);
		wTB.appendDescr("NbRejectedDeliveries", pNbRejectedDeliveries);
		wTB.appendDescr("NbRemovedNodes", pNbRemovedNodes);
		wTB.appendDescr("NbCorrections", pNbCorrections);
		wTB.appendDescr("NbEvolutions", pNbEvolutions);
		getTracer().trace(this, 9, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	// *************************  TRACES **************************************

	private void traceSplitDeliveries(NodeList aDeliveriesList) {
		CTraceBuffer wTB = getTracer().popTraceBuffer();
		wTB.appendMethodName("splitDeliveries");
		wTB.appendDescr("Nb Deliveries to process", aDeliveriesList.getLength());
		getTracer().trace(this, 9, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	private void traceSplitDelivery(CHistoryDelivery aHistoryDelivery, boolean aRejected) {
		CTraceBuffer wTB = getTracer().popTraceBuffer();
		wTB.appendMethodName("splitDelivery");
		wTB.appendDescr("Rejected", aRejected);
		wTB.appendDescr("id", aHistoryDelivery.getId());
		wTB.appendDescr("num", aHistoryDelivery.getNum());
		getTracer().trace(this, 9, wTB);
		getTracer().pushTraceBuffer(wTB);
	}

	/**
	 * Called before a delivery is processed and traces the delivery's own description.
	 */
	private void traceSplitDelivery(CHistoryDelivery aHistoryDelivery) {
		CTraceBuffer wTB = getTracer().popTraceBuffer();
		wTB.appendMethodName("splitDelivery");
		wTB.append("End");
		wTB.appendDescr(aHistoryDelivery);
		getTracer().trace(this, 9, wTB);
		getTracer().pushTraceBuffer(wTB);
	}
}
