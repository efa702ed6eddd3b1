/*
 * Describes one admin service target: a lowercased type, an optional lowercased subtype, an
 * EAdminMethod and a case-kept params string. It can be built from a repository descriptor shaped
 * "type_subtype.method:params", from a <service> element carrying the four attributes, or from
 * separate parts; addToDom writes the same four attributes back, so an element it produces can be
 * read again by the Element constructor. Instances sort by type and then by method. Equality uses
 * all four fields, and the static helpers split and join ids on the same '_' separator.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;

import java.util.Objects;

public class CAdminServiceMethod implements Comparable<CAdminServiceMethod>
{
	public static final char SEP_SUBTYPE = '_';

	public static final char SEP_METHOD = '.';

	public static final char SEP_PARAMS = ':';

	public static final String TAG_SERVICE = "service";

	public static final String ATTR_TYPE = "type";
	public static final String ATTR_SUBTYPE = "subtype";
	public static final String ATTR_METHOD = "method";
	public static final String ATTR_PARAMS = "params";

	private String pType = null;

	private String pSubType = null;

	private EAdminMethod pMethod = null;

	private String pParams = null;


	// ---------------------------------------------------------------------------
	public CAdminServiceMethod(String aRepositDescr) throws Exception
	{
		// The descriptor is trimmed before parsing. For example " Foo_Bar.Start:X=1 " yields
		// params "X=1" (case kept), type "foo", subtype "bar", and the method looked up by
		// "start".
		initFromReposit(CXStringUtils.strFullTrim(aRepositDescr));
	}

	// ---------------------------------------------------------------------------
	public CAdminServiceMethod(Element aElmt) throws Exception
	{
		// DOM getAttribute returns "" for a missing attribute, so an element without subtype or
		// params gives empty strings, as the other constructors do. Params are the only value
		// whose case is kept.
		this.pType = aElmt.getAttribute(ATTR_TYPE).toLowerCase();
		this.pSubType = aElmt.getAttribute(ATTR_SUBTYPE).toLowerCase();
		this.pMethod = EAdminMethod.getAdminMethod(aElmt.getAttribute(ATTR_METHOD).toLowerCase());
		this.pParams = aElmt.getAttribute(ATTR_PARAMS);
	}

	// ---------------------------------------------------------------------------
	public CAdminServiceMethod(String aType, String aSousType, String aMethod, String aParams) throws Exception
	{
		// The method name is lowercased before lookup, so aMethod must not be null.
		this(aType, aSousType, EAdminMethod.getAdminMethod(aMethod.toLowerCase()), aParams);
	}

	// ---------------------------------------------------------------------------
	public CAdminServiceMethod(String aType, String aSousType, EAdminMethod aMethod, String aParams) throws Exception
	{
		// aType must not be null. A null subtype or params becomes "", so equals, hashCode and the
		// has* checks never see null there.
		this.pType = aType.toLowerCase();
		this.pSubType = aSousType == null ? "" : aSousType.toLowerCase();
		this.pMethod = aMethod;
		this.pParams = aParams == null ? "" : aParams;
	}

	/**
	 * Only type and method are compared. Two instances that differ only by subtype or params
	 * compare as 0 even though equals returns false.
	 */
	@Override
	public int compareTo(CAdminServiceMethod b)
	{
		if (b == this)
			return 0;

		// Comparaison des types
		String wTypeB = b.getType();
		int wCompareType = this.getType().compareTo(wTypeB);
		if (wCompareType != 0)
			return wCompareType;

		// Comparaison des méthodes
		EAdminMethod wMethodB = b.getMethod();
		// Ties on type are ordered by EAdminMethod.compareMethod.
		return this.getMethod().compareMethod(wMethodB);
	}
	
	
	// ---------------------------------------------------------------------------
	public CAdminServiceMethod duplicateForService(String aId) throws Exception
	{
		// Only the type changes. The new type is lowercased by the constructor, and subtype,
		// method and params are carried over unchanged.
		return new CAdminServiceMethod(aId, this.getSubType(), this.getMethod(), this.getParams());
	}
	// ---------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CAdminServiceMethod))
			return false;

		CAdminServiceMethod wTmp = (CAdminServiceMethod) obj;
		if (obj == null)
			return false;
		// All four fields must match. A difference in subtype or params is enough to make two
		// entries unequal.
		if (!this.getType().equals(wTmp.getType()))
			return false;
		if (!this.getSubType().equals(wTmp.getSubType()))
			return false;
		if (!this.getMethod().equals(wTmp.getMethod()))
			return false;
		if (!this.getParams().equals(wTmp.getParams()))
			return false;
		return true;

	}

	// ---------------------------------------------------------------------------
	@Override
	public int hashCode()
	{
		// The method is not hashed. This still agrees with equals, but instances that differ only
		// by method share a hash.
		return Objects.hash(this.getType(), this.getSubType(), this.getParams());
	}

	// ---------------------------------------------------------------------------
	private void initFromReposit(String aRepositDescr) throws Exception
	{
		// Params are split off first, so a '.' or '_' inside them cannot affect how the method,
		// type and subtype are read. Only the part before ':' is lowercased.
		String wTmp = aRepositDescr;

		// --- Traitement des paramètres
		if (wTmp.indexOf(SEP_PARAMS) != -1)
		{
			this.pParams = CXStringUtils.strRight(wTmp, SEP_PARAMS);
			wTmp = CXStringUtils.strLeft(wTmp, SEP_PARAMS).toLowerCase();
		}
		else
		{
			this.pParams = "";
			wTmp = aRepositDescr.toLowerCase();
		}

		// --- Traitement de la méthode
		if (wTmp.indexOf(SEP_METHOD) != -1)
		{
			// Lit la méthode
			this.pMethod = EAdminMethod.getAdminMethod(CXStringUtils.strRight(wTmp, SEP_METHOD));
			// Without a '.', the method is looked up with an empty name.
			wTmp = CXStringUtils.strLeft(wTmp, SEP_METHOD);
		}
		else
			this.pMethod = EAdminMethod.getAdminMethod("");

		// --- Traitement du service
		if (wTmp.indexOf(SEP_SUBTYPE) != -1)
		{
			// Without a '_', the whole remainder is the type and the subtype is "".
			this.pType = CXStringUtils.strLeft(wTmp, SEP_SUBTYPE);
			this.pSubType = CXStringUtils.strRight(wTmp, SEP_SUBTYPE);
		}
		else
		{
			this.pType = wTmp;
			this.pSubType = "";
		}
	}

	// ---------------------------------------------------------------------------
	public String getParams()
	{
		return this.pParams;
	}

	// ---------------------------------------------------------------------------
	public EAdminMethod getMethod()
	{
		return this.pMethod;
	}

	// ---------------------------------------------------------------------------
	public String getType()
	{
		return this.pType;
	}

	// ---------------------------------------------------------------------------
	public String getSubType()
	{
		return this.pSubType;
	}

	// ---------------------------------------------------------------------------
	public boolean hasMethod()
	{
		return pMethod != null;
	}

	// ---------------------------------------------------------------------------
	public boolean hasParams()
	{
		return this.pParams != null && this.pParams.length() != 0;
	}

	// ---------------------------------------------------------------------------
	public boolean hasSubType()
	{
		return this.pSubType != null && this.pSubType.length() > 0;
	}

	// ---------------------------------------------------------------------------
	@Override
	public String toString()
	{
		// For type "foo", subtype "bar" and params "x", this gives "ServiceId=(foo,bar)
		// Method=(<name>,<weight>) Params=(x)". The subtype and params sections appear only when
		// they are non-empty, and the method must not be null.
		StringBuilder wSB = new StringBuilder();
		wSB.append("ServiceId=(");
		wSB.append(this.getType());
		if (this.hasSubType())
		{
			wSB.append(',');
			wSB.append(this.getSubType());
		}
		wSB.append(')');
		wSB.append(" Method=(");
		wSB.append(this.getMethod().getMethodName());
		wSB.append(',');
		wSB.append(this.getMethod().getWeigth());
		wSB.append(')');
		if (this.hasParams())
		{
			wSB.append(" Params=(");
			wSB.append(this.getParams());
			wSB.append(')');
		}
		return wSB.toString();
	}

	// ---------------------------------------------------------------------------
	public void addToDom(Element aRoot)
	{
		Element wElmt = CXDomUtils.appendChildElmt(aRoot, TAG_SERVICE);
		wElmt.setAttribute(ATTR_TYPE, this.getType());
		wElmt.setAttribute(ATTR_SUBTYPE, this.getSubType());
		// The method is stored by its name, which the Element constructor lowercases and looks up
		// again.
		wElmt.setAttribute(ATTR_METHOD, this.getMethod().getMethodName());
		wElmt.setAttribute(ATTR_PARAMS, this.getParams());
	}

	// ---------------------------------------------------------------------------
	public static String idToType(String aID)
	{
		// "foo_bar" gives "foo" and "foo" gives "foo". The separator is the same character as
		// SEP_SUBTYPE.
		if (aID.indexOf('_') != -1)
			return CXStringUtils.strLeft(aID, '_');
		else
			return aID;
	}

	// ---------------------------------------------------------------------------
	public static String idToSubType(String aID)
	{
		// "foo_bar" gives "bar". When there is no '_', the result is "", matching the subtype that
		// initFromReposit stores.
		if (aID.indexOf('_') != -1)
			return CXStringUtils.strRight(aID, '_');
		else
			return "";
	}

	// ---------------------------------------------------------------------------
	public static String buildID(String aType, String aSubType)
	{
		// buildID("foo", "bar") gives "foo_bar" and a null subtype gives "foo". An empty subtype
		// still adds the separator and gives "foo_".
		return aType + (aSubType == null ? "" : SEP_SUBTYPE + aSubType);
	}
}
