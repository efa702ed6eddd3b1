/*
 * Prepares the arguments of a remote subprogram call. One constructor stores a list of structures
 * and a subprogram id, then turns each CX3Structure into an XML clob parameter. The other
 * constructors hand resources or a DOM element to the superclass. getSrvCallRemoteSpgm builds the
 * call list, sized by the protocol definition of the remote protocol number.
 */
package com.zenvonor.x3.comm.x3.pool;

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
import org.w3c.dom.Element;

public class CXPoolSpgmArg extends CIxvodexSpgmArgs {

	List<Object> pStructure;

	/**
	 * Clob size used when a structure reports -1 as its maximum XML clob size.
	 */
	private static int DEFAULTCLOBSIZE = 12;

	String pSpgmid;

	private static final long serialVersionUID = -7608722591798553718L;

	/**
	 * get the X3 context
	 * 
	 * @return instantiate by the container MDM
	 */
	@X3Context
	public ICommContext getX3Context() {
		return null;
	}

	public CXPoolSpgmArg(ITracer aTracer, CResources aResources, String aSpmgId, int remoteProtocolNum) throws Exception {
		super(aTracer, aResources, aSpmgId, remoteProtocolNum);

	}

	public CXPoolSpgmArg(ITracer aTracer, int remoteProtocolNum, String aSpmgId, Document aDom) throws Exception {
		super(aTracer, null, "A,@,@0", aDom.getDocumentElement(), remoteProtocolNum, CProtocolDefs.ACT_CALL_SPGM); // $NON-NLS-1$

	}

	public CXPoolSpgmArg(ITracer aTracer, int remoteProtocolNum, String aSpmgId, Element aDom) throws Exception {
		super(aTracer, null, "A,@,@0", aDom, remoteProtocolNum, CProtocolDefs.ACT_CALL_SPGM); // $NON-NLS-1$

	}

	public CXPoolSpgmArg(ITracer aTracer, String aSpmgId, int remoteProtocolNum, List<Object> aStruct, boolean aXml) throws Exception {
		super(aTracer, null, aSpmgId, remoteProtocolNum);
		// Both fields must be set before setStructureParameter runs, because it reads them. A null
		// list with aXml true throws NullPointerException in its loop.
		this.pStructure = aStruct;
		this.pSpgmid = aSpmgId;
		setStructureParameter(aXml);

	}

	/**
	 * Add each structure of the list as a parameter of the subprogram
	 * 
	 * @param aXml
	 *            true if the structures are serialized as XML clobs,
	 *            otherwise no parameter is added
	 * @throws Exception
	 */
	protected void setStructureParameter(boolean aXml) throws Exception {
		setActionId(CProtocolDefs.ACT_CALL_SPGM);
		setSpgmName(pSpgmid);
		if (aXml) {
			// Items that are not CX3Structure add no parameter, so there can be fewer parameters
			// than list entries.
			for (Object item : pStructure) {
				if (item instanceof CX3Structure) {
					String abuffer = ((CX3Structure) item).DumpXml();
					int sizeClob = ((CX3Structure) item).getMaxXmlClobSize();
					if (sizeClob == -1) {
						sizeClob = DEFAULTCLOBSIZE;
					}
					getX3Context().getTracer().trace(this, "X3Structure  - Param structure XML " + '\n' + abuffer + '\n');
					CStructResu wResu = new CStructResu(getX3Context().getTracer(), CStructResu.TYP_CLOB, abuffer);
					// The definition and the value are added together for each structure, so both
					// parameter lists stay aligned by position.
					addOneParamDef(1, 1, sizeClob, CStructResu.TYP_CLOB);
					addOneParamValue(wResu);
				}
			}
		}

	}

	/**
	 * Build the function call
	 */
	public ArrayList<Object> getSrvCallRemoteSpgm() {
		ArrayList<Object> wObject = new ArrayList<Object>();
		CDefAction wAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(getRemoteProtocolNum()).findAction(CProtocolDefs.ACT_CALL_SPGM);
		CDefNodeArgs wDefNodeArgs = wAction.getDefinitionArgs();
		CDefNodeExtends wDefNodeExtends = wAction.getDefinitionExtends();
		int i = 0;
		// The post-increment compares the size against 0, then 1, then 2, so only as many leading
		// values are added as the action declares arguments. With two declared arguments, the name
		// and Ist are added but the debug flag is not.
		if (wDefNodeArgs.size() > i++) {
			wObject.add(getSpgmName());
		}
		if (wDefNodeArgs.size() > i++) {
			wObject.add(getIst());
		}
		if (wDefNodeArgs.size() > i++) {
			wObject.add(getDebugFlag());
		}
		// The counter restarts for the extension nodes. With one extension, only the parameter
		// definitions are appended, not the values.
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
