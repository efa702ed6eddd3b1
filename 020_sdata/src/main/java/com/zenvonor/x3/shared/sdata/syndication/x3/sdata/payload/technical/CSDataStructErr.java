/*
 * Holds the level, message and id of an X3 error. setStructure fills them from the direct
 * CX3StructElem children of a structure whose names match ERRLEV, ERRMES or ERRID, ignoring case.
 * A field whose name is absent keeps its earlier value, and a repeated name overwrites the earlier
 * match.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

public class CSDataStructErr extends CSDataTech {

	private String errLev;
	private String errMes;
	private String errId;

	public CSDataStructErr(final CSDataEntry aEntry, final IRequest aContract) {
		super(aEntry, aContract);
	}

	/**
	 * Elements of other types and unknown names are skipped. Because the fields are not reset,
	 * reusing one instance for a second structure can mix values from the two errors.
	 */
	public void setStructure(final CX3Structure aStructX3) {
		for (IX3Element item : aStructX3.getListElement()) {
			if (item instanceof CX3StructElem) {
				final CX3StructElem itemElem = (CX3StructElem) item;
				if (itemElem.getElementName().equalsIgnoreCase("ERRLEV")) {
					setErrLev(itemElem.getValue());
				} else {
					if (itemElem.getElementName().equalsIgnoreCase("ERRMES")) {
						setErrMes(itemElem.getValue());
					} else {
						if (itemElem.getElementName().equalsIgnoreCase("ERRID")) {
							setErrId(itemElem.getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * @return the errLev
	 */
	public String getErrLev() {
		return errLev;
	}

	/**
	 * @param errLev
	 *            the errLev to set
	 */
	public void setErrLev(final String errLev) {
		this.errLev = errLev;
	}

	/**
	 * @return the errMes
	 */
	public String getErrMes() {
		return errMes;
	}

	/**
	 * @param errMes
	 *            the errMes to set
	 */
	public void setErrMes(final String errMes) {
		this.errMes = errMes;
	}

	/**
	 * @return the errId
	 */
	public String getErrId() {
		return errId;
	}

	/**
	 * @param errId
	 *            the errId to set
	 */
	public void setErrId(final String errId) {
		this.errId = errId;
	}

}
