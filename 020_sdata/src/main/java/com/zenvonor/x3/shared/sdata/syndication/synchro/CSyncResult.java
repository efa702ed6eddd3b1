/*
 * Implements ISyncResult without holding any state: each getter returns null, and each setter,
 * like addDiagnoses, ignores its argument.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncResult;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnoses;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

import java.util.List;

public class CSyncResult implements ISyncResult
{

	/**
	 * Callers get null, not an empty list, so they must check before iterating.
	 */
	public List<CDiagnosis> getDiagnoses()
	{
		return null;
	}

	public String getResourceKind()
	{
		return null;
	}

	public String getEndPoint()
	{
		return null;
	}

	public String getUuid()
	{
		return null;
	}

	public void addDiagnoses(CDiagnoses wDiagnosis)
	{

	}

	public void setDiagnoses(List<CDiagnosis> wList)
	{

	}

	public void setResourceKind(String aResourceKind)
	{

	}

	public void setEndPoint(String aEndPoint)
	{

	}

	public void setUuid(String aId)
	{

	}
}
