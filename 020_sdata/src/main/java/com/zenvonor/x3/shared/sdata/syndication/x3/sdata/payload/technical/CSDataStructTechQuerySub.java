/*
 * Abstract technical query sub-structure that leaves the field identifier to subclasses, through
 * an abstract getter and setter, and holds a schema property supplied after construction. Its
 * constructors hand their arguments straight to CSDataTech, which sets the id.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

public abstract class CSDataStructTechQuerySub extends CSDataTech {

	/**
	 * Null until setProperty is called, since no constructor sets it.
	 */
	CSchemaProperty property = null;

	public abstract String getIdentifiantChamp();

	public abstract void setIdentifiantChamp(String aIdentifiantChamp);

	public void setProperty (CSchemaProperty wLastProp){
		this.property = wLastProp;
	}
	
	public CSDataStructTechQuerySub(IRequest aContract) {
		super(aContract);
	}

	public CSDataStructTechQuerySub(CSDataEntry aEntry, IRequest aContract) {
		super(aEntry, aContract);
	}

	public CSDataStructTechQuerySub(CX3ElementNodeStructure aFather, CSDataEntry aEntry, CListOfStructure aListOf, IRequest aContract) {
		super(aFather, aEntry, aListOf,aContract);
	}
	
	public CSchemaProperty getProperty(){
		return this.property;
	}
}
