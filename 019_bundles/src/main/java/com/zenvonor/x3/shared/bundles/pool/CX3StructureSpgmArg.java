/*
 * Builds the arguments for a remote subprogram call under protocol action 1077, on top of
 * CIxvodexSpgmArgs. The dump constructor stores the structure list, name and tracer.
 * setStructureParameter then turns each CX3Structure into an XML parameter definition and value.
 * getSrvCallRemoteSpgm later lists the name, flags and those parameter lists, in the order the
 * remote protocol's action definition allows.
 */
package com.zenvonor.x3.shared.bundles.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class CX3StructureSpgmArg extends CIxvodexSpgmArgs {

	private static final long serialVersionUID = -7608722591798553718L;
	/**
	 * Clob size used when a structure reports -1 as its maximum XML clob size.
	 */
	private static int DEFAULTCLOBSIZE = 12;
	ITracer pTracer;
	String pSpgmid;
	List<Object> pStructure;

	@X3Context
	 ICommContext getX3Context(){
		return null;
	}
	public CX3StructureSpgmArg(ITracer aTracer, CResources aResources, String aSpmgId, int remoteProtocolNum) throws Exception {
		super(aTracer, aResources, aSpmgId, remoteProtocolNum);
		pTracer = aTracer;
	}

	// Load XML
	public CX3StructureSpgmArg(ITracer aTracer, int remoteProtocolNum, String aSpmgId, Document aDom) throws Exception {
		// Hands the document's root element and action 1077 to the superclass rather than building
		// parameters here.
		super(aTracer, null, "A,@,@0", aDom.getDocumentElement(), remoteProtocolNum, 1077);

		pTracer = aTracer;
	}

	// Dump XML
	public CX3StructureSpgmArg(ITracer aTracer, String aSpmgId, int remoteProtocolNum, List<Object> aStruct, boolean aXml)
	throws Exception {
		// pStructure, pSpgmid and pTracer must be set before setStructureParameter, which reads them.
		super(aTracer, null, aSpmgId, remoteProtocolNum);
		pStructure = aStruct;
		pSpgmid = aSpmgId;
		pTracer = aTracer;
		setStructureParameter(aXml);
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public void setTracer(ITracer pTracer) {
		this.pTracer = pTracer;
	}

	/**
	 * Sets action 1077 and the subprogram name in every case. Parameters are added only when aXml
	 * is true, and list items that are not CX3Structure are skipped. Each structure adds one
	 * definition and one value, so two structures give two pairs in list order.
	 */
	protected void setStructureParameter(boolean aXml) throws Exception {
		setActionId(1077);
		setSpgmName(pSpgmid);
		if (aXml) {
			for (Object item : pStructure) {
				if (item instanceof CX3Structure) {

					String abuffer = ((CX3Structure) item).DumpXml();
					int sizeClob = ((CX3Structure) item).getMaxXmlClobSize();
					if (sizeClob == -1) {
						sizeClob = DEFAULTCLOBSIZE;
					}
					// getTracer() must already return a tracer; the constructor assigns pTracer
					// before this method runs.
					getTracer().trace(this, "X3Structure  - Param structure XML \n" + abuffer
							+ "\n");
					CStructResu wResu = new CStructResu(getTracer(), 125, abuffer);
					// Param structure ( VER_BLOB)
					addOneParamDef(1, 1, sizeClob, 125);
					// param valeur

					addOneParamValue(wResu);
				}
			}
		}
	}

	/**
	 * Initialise a specific object Array list for datas tranport
	 * 
	 */
	public ArrayList<Object> getSrvCallRemoteSpgm() {
		ArrayList<Object> wObject = new ArrayList<Object>();
		// Recuperation du protocol distant
		CDefAction wAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findAction(1077);
		CDefNodeArgs wDefNodeArgs = wAction.getDefinitionArgs();
		CDefNodeExtends wDefNodeExtends = wAction.getDefinitionExtends();
		int i = 0;
		// Ajout des parametres lies au protocole d'execution direct
		if (wDefNodeArgs.size() > i++) {
			wObject.add(getSpgmName());
		}
		if (wDefNodeArgs.size() > i++) {
			wObject.add(getIst());
		}
		if (wDefNodeArgs.size() > i++) {
			wObject.add(getDebugFlag());
		}
		// Ajout des parametres lies aux parametres de la structure //
		i = 0;
		if (wDefNodeExtends.size() > i++) {
			wObject.add(getSpgmParamsDefs());
		}
		if (wDefNodeExtends.size() > i++) {
			wObject.add(getSpgmParamsVals());
		}
		return wObject;
	}

}
