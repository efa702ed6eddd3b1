/*
 * Collects diagnosis objects in insertion order and writes them as children of one diagnoses
 * element, which toXml returns for the caller to attach.
 */
package com.zenvonor.x3.shared.sdata.syndication.diagnosis;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CDiagnoses extends CDiagnosesAbstract {
	
	private final List<CDiagnosis> pListDiagnosis;
	
	public CDiagnoses() {
		this.pListDiagnosis = new ArrayList<CDiagnosis>();
	}
	
	
	public void addDiagnosis(final CDiagnosis wDiagnosis) {
		this.pListDiagnosis.add(wDiagnosis);
	}

	@Override
	public void addNamespaceAttributes(final Element elt) {
		// Replaces the inherited behaviour without calling super, so only the default namespace is
		// set, not the sdata prefix binding.
		elt.setAttribute("xmlns", "http://schemas.zenvonor.com/sdata/2008/1");
	}
	
 
	@Override
	public Element toXml(CXDomUtils doc) {
		final Element wElt = doc.getDom().createElement(CSDataDefs.ESDataDef.DIAGNOSES.getNodeName());
		wElt.setAttribute("xmlns:sdata", CSDataDefs.ESDataDef.DIAGNOSES.getNameSpace());
		for(final CDiagnosis wdiag : this.pListDiagnosis){
			final Element wElement = wdiag.toXml(doc);
			wElt.appendChild(wElement);
		}
		
		return wElt;
	}
	
	
	/**
	 * Returns the backing list itself, so entries added through it also appear in toXml.
	 */
	public List<CDiagnosis> getpListDiagnosis() {
		return pListDiagnosis;
	}
	
	
}
