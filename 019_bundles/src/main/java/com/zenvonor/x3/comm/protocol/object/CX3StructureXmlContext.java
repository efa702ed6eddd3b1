package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.x3.comm.client.ixvodex.IStructureXmlReader;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Where the structures of an X3 reply are described: the X3 solution and folder, and the service
 * that gives the descriptions. It reads the structures of a reply (the XML of its CLOB
 * parameters) for CIxvodexSpgmResult.getStructure.
 */
public class CX3StructureXmlContext implements IStructureXmlReader<CX3Structure> {

	private final String pFolder;
	private final IDescriptionRetreiver pRetreiever;
	private final String pSolution;

	public CX3StructureXmlContext(String aFolder, String aSolution, IDescriptionRetreiver aRetreiever) {
		pFolder = aFolder;
		pSolution = aSolution;
		pRetreiever = aRetreiever;
	}

	public String getFolder() {
		return pFolder;
	}

	public IDescriptionRetreiver getRetreiever() {
		return pRetreiever;
	}

	public String getSolution() {
		return pSolution;
	}

	/**
	 * One structure per XML text; with aWithDescription each gets the description of its
	 * structure (NAME_STC) from the retriever, read again from X3 when aForced.
	 */
	@Override
	public List<CX3Structure> readStructures(List<String> aXmlTexts, boolean aWithDescription, boolean aForced) throws Exception {
		// One factory for all texts, one builder per text.
		DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
		List<CX3Structure> wStructures = new ArrayList<CX3Structure>();
		for (String wXml : aXmlTexts) {
			CX3Structure wStructure = new CX3Structure(
					wFactory.newDocumentBuilder().parse(new InputSource(new StringReader(wXml))).getDocumentElement());
			// Without a retriever, or when not asked, the structures come back undescribed.
			if (aWithDescription && pRetreiever != null) {
				// The root description is named from the root element: ORDER gives ORDER followed
				// by SUFFIX_STC.
				CX3StructureTraverserDescr wTraverser = new CX3StructureTraverserDescr(wStructure.getAllStructure(),
						wStructure.getElementName() + CX3ElementNodeDescr.SUFFIX_STC, pSolution, pFolder, pRetreiever, aForced);
				// A missing description throws and fails the whole call, including the structures
				// already read.
				wTraverser.initDescrStructure(pSolution, pFolder);
				wTraverser.traverse();
			}
			// Structures are returned in the order of the texts.
			wStructures.add(wStructure);
		}
		return wStructures;
	}
}
