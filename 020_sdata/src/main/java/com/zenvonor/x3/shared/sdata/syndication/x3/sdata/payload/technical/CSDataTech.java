/*
 * Base for technical payload structures tied to an X3 object. It assigns their id and writes the
 * common element header (name, ID, ROOT flag). TreeToXml appends the full element under an object
 * element. It can also carry a dependent detail payload that takes over its resource name and
 * father. The description hooks do nothing, and validate accepts any element.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;

import org.w3c.dom.Element;

public class CSDataTech extends CSDataPayload{
	
	/**
	 * -1 means not set; any other value given to setDebugger is returned as is.
	 */
	private short debugger =-1;
	
	public void setDebugger (short debug) {
		this.debugger  = debug;
	}
	/**
	 * With no value set, the service config is read on each call, because the result is not
	 * stored.
	 */
	public short getDebugger () {
		// Any configured value other than "on", or a missing property, gives 0.
		if (this.debugger == -1){
			String wResult = getX3Context().getServiceConfig().getProperty(CSDataTech.DEBUGFLAG);
			if ("on".equals(wResult)){
				return 1;
			}
			return 0;
		}
		else return this.debugger;
	}
	public static String DEBUGFLAG = "runtime.bundle_sdata.debug";;
	
	@Override
	public void setDescrElement(IX3Element aStructDescr)	throws Exception {
	}
	@Override
	protected void updateStructureSon(CX3ElementNodeDescr aStructDescr) {
	}

	/**
	 * Null until setDetailPayloadQuery is called.
	 */
	private CSDataPayload pDependPayloadQuery;
	
	/**
	 * Unlike the four-argument constructor, this one accepts a null father and then leaves the id
	 * to the superclass.
	 */
	public CSDataTech(CX3Structure aStruct,CX3ElementNodeStructure aFather, CSDataEntry aEntry, CListOfStructure aListOf,IRequest aContract) throws CXSDataException{
		super(aStruct, aEntry, aFather, aListOf, aContract);
		if (aFather != null){
			setId(aFather.getId()+"_tech");
		}
	}
	public boolean validate(Element aElt){
		return true;
	}
	/**
	 * Any exception from the superclass dump gives null instead of propagating.
	 */
	public String DumpXml(){
		try {
			return super.callSuperDumpXml();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * For example, a where line that is not root yields an ASDWHRV1 element with ID set to its X3
	 * id and ROOT="0".
	 */
	protected Element toXmlFirst(CXDomUtils aDom){
		Element wElt = aDom.createElement(getElementName());
		wElt.setAttribute("ID", Integer.toString(getX3Id()))  ;
		if (isRoot()){
			wElt.setAttribute("ROOT","1");
		} else {
			wElt.setAttribute("ROOT","0");
		}
		return wElt;
	}
	public CSDataTech(IRequest aContract){
		super(aContract);
		setId("technical");
	}
	public CSDataTech(CSDataEntry aEntry, IRequest aContract){
		super(aEntry, aContract);
		setId("technical");
	}
	/**
	 * aFather.getId() is evaluated before the superclass constructor runs, so a null father throws
	 * NullPointerException.
	 */
	public CSDataTech(CX3ElementNodeStructure aFather, CSDataEntry aEntry,  CListOfStructure aListOf,IRequest aContract){
		super(aFather, aFather.getId()+"_tech", aEntry, aListOf,aContract);
	}
	public CSDataPayload getDetailPayloadQuery() {
		return pDependPayloadQuery;
	}
	/**
	 * The argument must not be null, because it receives this structure's resource name and father
	 * right after being stored.
	 */
	public void setDetailPayloadQuery(CSDataPayload pDependPayloadQuery) throws CXSDataException{
		this.pDependPayloadQuery = pDependPayloadQuery;
		this.pDependPayloadQuery.setElementSDataRsrcName(getElementSDataRsrcName());
		pDependPayloadQuery.setFather(getFather());
	}
	/**
	 * Writes this technical structure, in full, under the X3 object element (the structures of an
	 * X3 object stand side by side, sons referenced by ID); subclasses append their own sons after
	 * it. Returns the object element.
	 */
	public Element TreeToXml(int profondeur, Element aObjectElement, CXDomUtils aDom) throws CCommException {
		Element wElt;
		try {
			wElt = toXml(aDom);
		} catch (CCommException e) {
			throw e;
		} catch (Exception e) {
			throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_NONE, "TreeToXml level " + profondeur + " [" + getElementName() + "]: " + e.getMessage(), e);
		}
		// When toXml returns null nothing is appended, but the object element is still returned.
		if (wElt != null) {
			aObjectElement.appendChild(wElt);
		}
		return aObjectElement;
	}
}
