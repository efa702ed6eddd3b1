/*
 * Parses a command-line array into this Properties map of lower-case key names (without the dash)
 * to values, accepting only names registered as optional or required arguments. loadArgs first
 * looks for an info key such as help or version; if one is present, normal parsing and the
 * required-argument check are skipped and getInfoText answers from the matching hook. Otherwise
 * initArgList pairs each "-key" with the following non-key token, and checkRequiredArgs runs
 * afterwards. The exception hooks, getHelp, getUsage and getVers are empty or return "" here and
 * are meant for subclasses to override.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CXMainArgs extends Properties {
	
	private static final long		serialVersionUID				= 3835152857057080889L;
	/**
	 * Key names are compared after keyValue has removed the dash and lowered the case, so "-DEBUG"
	 * on the command line is stored under "debug".
	 */
	public static final String	ARGS_DEBUG		= "debug";
	public static final String	ARGS_DVLP			= "dvlp";
	public static final String	ARGS_HELP			= "h";
	public static final String	ARGS_LANG			= "l";
	public static final String	ARGS_USAGE		= "u";
	public static final String	ARGS_VERS			= "v";

	/**
	 * A null array adds nothing; entries are appended, so repeated loadArgs calls accumulate names
	 * rather than replace them.
	 */
	static void appendToList(ArrayList<String> aLst, String[] atab) {
		if (atab != null) {
			for (int wIndex = 0; wIndex < atab.length; wIndex++)
				aLst.add(atab[wIndex]);
		}
	}

	/**
	 * Scans from the end with equalsIgnoreCase; a null list or a null search string gives false.
	 */
	public static boolean strListFind(String[] aLst, String aStr) {
		if (aLst == null) {
			return false;
		}
		else if (aStr == null) {
			return false;
		}
		else {
			int wIndex = aLst.length - 1;
			while ((wIndex >= 0) && !aStr.equalsIgnoreCase(aLst[wIndex]))
				wIndex--;
			return (wIndex >= 0);
		}
	}

	/**
	 * True only when every entry of aToFind is in aLst, ignoring case; an empty aToFind gives
	 * true, e.g. {"a","B"} with {"b"} gives true.
	 */
	public static boolean strListFind(String[] aLst, String[] aToFind) {
		if (aLst == null) {
			return false;
		}
		else if (aToFind == null) {
			return false;
		}
		else {
			int wIndex = aToFind.length - 1;
			while ((wIndex >= 0) && strListFind(aLst, aToFind[wIndex]))
				wIndex--;
			return (wIndex < 0);
		}
	}

	/**
	 * Every accepted key name, optional and required; putKey refuses any key not in here.
	 */
	private ArrayList<String>	pAllArgs						= new ArrayList<String>();	
	/**
	 * First info key found by setInfoCmd, lower case without the dash; non-null switches the
	 * object into info mode.
	 */
	private String						pInfoArg						= null;
	private ArrayList<String>	pInfoArgList				= new ArrayList<String>();	
	private String[]					pInputArgs					= null;
	private ArrayList<String>	pRequiredArgs				= new ArrayList<String>();	

	public CXMainArgs() {
		super();
	}

	public CXMainArgs(String[] aInputArgs) throws Exception {
		this();
		loadArgs(aInputArgs, null, null, null);
	}

	public CXMainArgs(String[] aInputArgs, String[] aInfoArgs, String[] aNotRequiredArgs,
			String[] aRequiredArgs) throws Exception {
		this();
		loadArgs(aInputArgs, aInfoArgs, aNotRequiredArgs, aRequiredArgs);
	}

	/**
	 * The registered name lists must be filled before parsing, because putKey and setInfoCmd read
	 * them.
	 */
	public void loadArgs(String[] aInputArgs, String[] aInfoArgs,
			String[] aNotRequiredArgs, String[] aRequiredArgs) throws Exception {
		appendToList(pInfoArgList, aInfoArgs);
		appendToList(pAllArgs, aNotRequiredArgs);
		appendToList(pAllArgs, aRequiredArgs);
		appendToList(pRequiredArgs, aRequiredArgs);
		pInputArgs = aInputArgs;
		if (aInputArgs != null) {
			if (aInputArgs.length != 0) {
				// When an info key is present no properties are stored, so getProperty returns
				// null for every key afterwards.
				if (!setInfoCmd(aInputArgs))
					initArgList(aInputArgs);
			}
		}
		// Required arguments are checked only outside info mode; the hook is empty here, so a
		// missing argument is not reported unless a subclass overrides it.
		if (! (isInfoArg()) && ! (checkRequiredArgs())) {
			requiredArgException();
		}
	}

	protected boolean checkRequiredArgs() throws Exception {
		return (containsAllKeys(pRequiredArgs));
	}

	/**
	 * A null list gives false and an empty list gives true, so no required arguments always
	 * passes.
	 */
	protected boolean containsAllKeys(ArrayList<String> aKeys) {
		if (aKeys != null) {
			int wIndex = aKeys.size() - 1;
			while ((wIndex >= 0) && containsKey(aKeys.get(wIndex)))
				wIndex--;
			return (wIndex < 0);
		} else
			return false;
	}

	/**
	 * "42" gives 42; an absent key or "abc" fails in the Integer constructor and gives null.
	 */
	public Integer getArgInt(String aArg) {
		try {
			return new Integer(getProperty(aArg));
		} catch (Exception e) {
			return null;
		}
	}

	protected String getHelp(String aCodeLang) {
		return ("");
	}

	/**
	 * Returns "" outside info mode or when the info key is not one of h, u or v.
	 */
	public String getInfoText(String aCodeLang) {
		if (isInfoArg()) {
			if (pInfoArg.equals(ARGS_VERS))
				return (getVers(aCodeLang));
			else if (pInfoArg.equals(ARGS_HELP))
				return (getHelp(aCodeLang));
			else if (pInfoArg.equals(ARGS_USAGE))
				return (getUsage(aCodeLang));
			else
				return ("");
		} else {
			return ("");
		}
	}

	public List<String> getInputArgs() {
		List<String> wList = new ArrayList<String>();
		if (hasInputArgs()) {
			for (int wIndex = 0; wIndex < pInputArgs.length; wIndex++)
				wList.add(pInputArgs[wIndex]);
		}
		return (wList);
	}

	public String getLang() throws Exception {
		return (this.getProperty(ARGS_LANG));
	}

	/**
	 * Empty here, so getPropertyFail just returns null for a missing key unless a subclass throws.
	 */
	protected void getpropertyException(String aKey) throws Exception {
	}

	public String getPropertyFail(String aKey) throws Exception {
		String wRes = getProperty(aKey);
		if (wRes == null) {
			getpropertyException(aKey);
		}
		return (wRes);
	}

	protected String getUsage(String aCodeLang) {
		return ("");
	}

	protected String getVers(String aCodeLang) {
		return ("");
	}

	public boolean hasInputArgs() {
		return ((pInputArgs != null) && (pInputArgs.length > 0));
	}

	/**
	 * For {"-l","fr","-debug"}, "-l" becomes pending, "fr" is stored as l=fr, and "-debug" stays
	 * pending until the loop ends and is stored as debug="".
	 */
	protected void initArgList(String[] args) throws Exception {
		String wCurrent = null;
		String wPrevKey = null;
		for (int wIndex = 0; wIndex < args.length; wIndex++) {
			wCurrent = args[wIndex];
			if (isKey(wCurrent)) {
				wCurrent = keyValue(wCurrent);
				// A key directly followed by another key had no value, so it is stored with "".
				if (wPrevKey != null) {
					putKey(wPrevKey, "");
				}
				if (isKeyInfo(wCurrent)) {
					wPrevKey = null;
				} else {
					wPrevKey = wCurrent.toLowerCase();
				}
			} else {
				if (wPrevKey != null) {
					wCurrent = valueOfValue(wCurrent);
					putKey(wPrevKey, wCurrent);
					wPrevKey = null;
				} else {
					// Empty tokens are skipped; a non-empty value with no pending key goes to the
					// noArgException hook, which does nothing here.
					if (wCurrent.length() != 0) {
						noArgException(wCurrent);
					}
				}
			}
		}
		// A key as the last token still has to be stored.
		if (wPrevKey != null) {
			putKey(wPrevKey, "");
		}
	}

	public boolean isInfoArg() {
		return (pInfoArg != null);
	}

	protected boolean isKey(String aStr) {
		return ( (aStr != null) && (aStr.length() > 1) && (aStr.charAt(0) == '-'));
	}

	protected boolean isKeyInfo(String aStr) {
		return (isKey(aStr) && (pInfoArgList.contains(keyValue(aStr))));
	}

	protected boolean isKeyLang(String aKey) {
		return (isKey(aKey) && (keyValue(aKey).equalsIgnoreCase(ARGS_LANG)));
	}

	public boolean isModeDebug() {
		return (getProperty(ARGS_DEBUG) != null);
	}

	public boolean isModeDvlp() {
		return (getProperty(ARGS_DVLP) != null);
	}

	/**
	 * Only the key is lowered, so names registered with upper-case letters never match.
	 */
	protected boolean isMyArgument(String aKey) {
		return (pAllArgs.contains(aKey.toLowerCase()));
	}

	protected String keyValue(String aStr) {
		return ((aStr.substring(1, aStr.length())).toLowerCase());
	}

	/**
	 * "\"a b\"" becomes "a b"; a string of just two quotes is kept as is because the length must
	 * exceed 2.
	 */
	protected String valueOfValue(String aStr) {
		if ((aStr != null) && (aStr.length() > 2) && (aStr.charAt(0) == '\"')
				&& (aStr.charAt(aStr.length() - 1) == '\"')) {
			aStr = aStr.substring(1, aStr.length() - 1);
		}
		return (aStr);
	}

	protected void noArgException(String aValue) throws Exception {
	}

	/**
	 * An unknown key goes to unknowArgException, which is empty here, so the key is dropped and
	 * parsing continues.
	 */
	protected void putKey(String aKey, String aValue) throws Exception {
		if (isMyArgument(aKey)) {
			put(aKey, aValue);
		} else {
			unknowArgException(aKey);
		}
	}

	protected void requiredArgException() throws Exception {
	}

	/**
	 * Stops at the first info key, so with "-v -h" only v is kept.
	 */
	protected boolean setInfoCmd(String[] args) {
		int wIndex = 0;
		while ((wIndex < args.length) && (pInfoArg == null)) {
			if (isKeyInfo(args[wIndex])) {
				pInfoArg = keyValue(args[wIndex]);
			}
			wIndex++;
		}
		return (pInfoArg != null);
	}

	public String toString() {
		return (toString(0));
	}

	/**
	 * Each token starting with '-', and the first token, starts a new line padded with the margin;
	 * other tokens follow after a space, so {"-l","fr","-debug"} gives "\n-l fr\n-debug" with no
	 * margin.
	 */
	public String toString(int aMarginEx) {
		String wArg;
		StringBuilder wRes = new StringBuilder();
		if (hasInputArgs()) {
			String wMargin = CXStringUtils.strFromChar(' ', aMarginEx);
			for (int wIndex = 0; wIndex < pInputArgs.length; wIndex++) {
				wArg = pInputArgs[wIndex];
				if ( (wIndex == 0) || ((wArg.length() > 0) && (wArg.charAt(0) == '-'))) {
					wRes.append('\n');
					if (aMarginEx > 0)
						wRes.append(wMargin);
				}
				else
					wRes.append(' ');
				wRes.append(wArg);
			}
		}
		return wRes.toString();
	}

	protected void unknowArgException(String aKey) throws Exception {
	}
}
