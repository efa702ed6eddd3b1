package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.xml.CLDomElement;

/**
 * Definition of a pool entries (a group of sessions to one X3 folder), the XML element:
 *
 * <pre>
 * &lt;entries id="ALIAS"&gt;
 *   &lt;host&gt;x3server&lt;/host&gt;&lt;port&gt;1801&lt;/port&gt;
 *   &lt;solution&gt;SOL&lt;/solution&gt;&lt;folder&gt;SEED&lt;/folder&gt;
 *   &lt;userid&gt;ADMIN&lt;/userid&gt;&lt;password&gt;...&lt;/password&gt;&lt;language&gt;ENG&lt;/language&gt;
 *   &lt;osuser&gt;...&lt;/osuser&gt;&lt;ospass&gt;...&lt;/ospass&gt;
 *   &lt;nbentries&gt;4&lt;/nbentries&gt;      sessions at most
 *   &lt;nbinitial&gt;1&lt;/nbinitial&gt;      sessions opened at start
 *   &lt;waittimeout&gt;30000&lt;/waittimeout&gt;  ms a request waits for a free session
 *   &lt;replytimeout&gt;60000&lt;/replytimeout&gt;  ms a call waits for its reply
 *   &lt;descr&gt;...&lt;/descr&gt;
 * &lt;/entries&gt;
 * </pre>
 */
public class CPoolEntriesDef extends CPoolObjectBase {

	public static final String TAG_DESCR = "descr";
	public static final String TAG_FOLDER = "folder";
	public static final String TAG_HOST = "host";
	public static final String TAG_LANGUAGE = "language";
	public static final String TAG_NBENTRIES = "nbentries";
	public static final String TAG_NBINITIAL = "nbinitial";
	public static final String TAG_OSPASS = "ospass";
	public static final String TAG_OSUSER = "osuser";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_PORT = "port";
	public static final String TAG_REPLYTIMEOUT = "replytimeout";
	public static final String TAG_SOLUTION = "solution";
	public static final String TAG_USERID = "userid";
	public static final String TAG_WAITTIMEOUT = "waittimeout";

	private final CLDomElement pElementDef;

	public CPoolEntriesDef(CPoolObjectBase aFather, CLDomElement aElementDef) {
		// The "id" attribute of the element becomes the id of this object.
		super(aFather, null, aElementDef.getAttribute("id"));
		pElementDef = aElementDef;
	}

	/** @return "SOLUTION@FOLDER" (only the folder when no solution is defined) */
	public String getAdxFolderFullId() {
		String wSolution = getSolutionId();
		String wFolder = getOneDefValue(TAG_FOLDER);
		// With solution "SOL" and folder "SEED" this gives "SOL@SEED", and without a solution just
		// "SEED". The folder may be null when its tag is absent.
		return (wSolution == null || wSolution.isEmpty()) ? wFolder : wSolution + "@" + wFolder;
	}

	public CLDomElement getElementDef() {
		return pElementDef;
	}

	/** @return the int value of a tag, the default when absent or not a number */
	public int getIntDefValue(String aTag, int aDefault) {
		String wValue = getOneDefValue(aTag);
		try {
			// The text is trimmed, so " 4 " gives 4. Text like "four", or a number beyond int
			// range, gives the default.
			return (wValue == null || wValue.trim().isEmpty()) ? aDefault : Integer.parseInt(wValue.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}

	/** @return the text of the child element of the tag, null when absent */
	public String getOneDefValue(String aTag) {
		CLDomElement wChild = pElementDef.getFirstChildElmtByTagName(aTag);
		// The text is trimmed. A present but empty element gives "", not null.
		return (wChild == null) ? null : wChild.getTextContent().trim();
	}

	public String getSolutionId() {
		return getOneDefValue(TAG_SOLUTION);
	}

	/** @return the XML text of the definition */
	public String serialize() {
		return pElementDef.serialize();
	}
}
