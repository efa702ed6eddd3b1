/*
 * Holds the identity of an SData payload: an X3 key, a UUID, a resource kind and a read flag. The
 * key and the UUID are read lazily from the attached technical structure while they are unset. A
 * key set here is also pushed to that structure. Equality compares the X3 keys only.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;

public class CSDataPayloadKey implements ISDataKey {
	private String aUuid;
	private boolean isRead = false;
	private String pResourceKind;

	private CSDataStructTech structTech;

	/**
	 * Starts empty so that getX3Key falls back to the technical structure.
	 */
	private String x3Key = "";

	@Override
	public boolean equals(Object akey) {
		if (akey instanceof CSDataPayloadKey) {
			return ((CSDataPayloadKey) akey).getX3Key().equals(getX3Key());
		}
		return false;
	}

	@Override
	public String getResourceKind() {
		return pResourceKind;
	}

	public CSDataStructTech getStructTech() {
		return structTech;
	}

	@Override
	public String getUuid() throws CXSDataException {
		// Resolved once from the technical structure and then cached; the result stays null when
		// no structure is attached.
		if (aUuid == null && structTech != null) {
			aUuid = structTech.getUuId();
		}
		return aUuid;
	}

	@Override
	public String getX3Key() {
		// A failure while reading the key is printed and leaves the key empty, so a later call
		// tries again.
		if ((x3Key == null || x3Key.length() == 0) && structTech != null) {
			try {
				x3Key = structTech.getX3Key();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return x3Key;
	}

	@Override
	public boolean isRead() {
		return isRead;
	}

	@Override
	public void setRead(boolean aBool) {
		isRead = aBool;
	}

	@Override
	public void setResourceKind(String pResourceKind) {
		this.pResourceKind = pResourceKind;
	}

	@Override
	public void setStructTech(CSDataStructTech wStructTech) {
		structTech = wStructTech;
	}

	@Override
	public void setUuid(String aUuid) throws CXSDataException {
		// Rejects a UUID that both starts and ends with "0000" with a bad-request diagnosis; null
		// is accepted and resets the cached UUID.
		if (aUuid != null && aUuid.startsWith("0000") && aUuid.endsWith("0000")) {
			CDiagnosis diag = new CDiagnosis();
			diag.setMessage("can't read payload uuid null " + aUuid);
			diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			diag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
			diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			throw new CXSDataException(diag);
		}
		this.aUuid = aUuid;
	}

	@Override
	public void setX3Key(String x3Key) throws CXSDataException {
		// A null or empty key is ignored and the current key is kept; a non-empty key is stored
		// and copied to the technical structure.
		if (x3Key != null && x3Key.length() != 0) {
			this.x3Key = x3Key;
			if (structTech != null) {
				structTech.setX3Key(x3Key);
			}
		}
	}
}
