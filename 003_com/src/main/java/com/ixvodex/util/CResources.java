package com.ixvodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Wraps a ResourceBundle with a requested locale, the locale actually loaded, a fallback to a
 * default locale and an optional linked resources object consulted for missing keys. Failures to
 * load never throw from the constructors; the reason is kept in pWhy and lookups return
 * descriptive text instead.
 */
public class CResources {

	public static final boolean WITH_CODLANG_PREFIX = true;
	public static final String LANG_ARA = "ARA";
	/**
	 * The *_N constants are 1-based positions in LANGS and LANGS_P, and the switch in
	 * getLocaleFromLangIdx must use the same numbering. For example FRA is 1 and LANGS[0] is FRA.
	 * Adding a language means updating all four places together.
	 */
	private static final int LANG_ARA_N = 11;
	private static final String LANG_ARA_P = "ARE";
	public static final String LANG_BRI = "BRI";
	private static final int LANG_BRI_N = 8;
	private static final String LANG_BRI_P = "GBR";
	public static final String LANG_CAN = "CAN";
	private static final int LANG_CAN_N = 16;
	private static final String LANG_CAN_P = "CAN";
	public static final String LANG_CHI = "CHI";
	private static final int LANG_CHI_N = 12;
	private static final String LANG_CHI_P = "CHN";
	public static final String LANG_CHT = "CHT";
	private static final int LANG_CHT_N = 15;
	private static final String LANG_CHT_P = "TWN";
	public static final String LANG_CZE = "CZE";
	private static final int LANG_CZE_N = 18;
	private static final String LANG_CZE_P = "CZE";
	public static final String LANG_DUT = "DUT";
	private static final int LANG_DUT_N = 7;
	private static final String LANG_DUT_P = "NLD";
	public static final String LANG_ENG = "ENG";
	private static final int LANG_ENG_N = 2;
	private static final String LANG_ENG_P = "USA";
	public static final String LANG_FRA = "FRA";
	private static final int LANG_FRA_N = 1;
	private static final String LANG_FRA_P = "FRA";
	public static final String LANG_GER = "GER";
	private static final int LANG_GER_N = 6;
	private static final String LANG_GER_P = "DEU";
	public static final String LANG_HEB = "HEB";
	private static final int LANG_HEB_N = 13;
	private static final String LANG_HEB_P = "ISR";
	public static final String LANG_HUN = "HUN";
	private static final int LANG_HUN_N = 17;
	private static final String LANG_HUN_P = "HUN";
	public static final String LANG_ITA = "ITA";
	private static final int LANG_ITA_N = 3;
	private static final String LANG_ITA_P = "ITA";
	public static final String LANG_POL = "POL";
	private static final int LANG_POL_N = 10;
	private static final String LANG_POL_P = "POL";
	public static final String LANG_POR = "POR";
	private static final int LANG_POR_N = 5;
	private static final String LANG_POR_P = "PRT";
	public static final String LANG_RUM = "RUM";
	private static final int LANG_RUM_N = 14;
	private static final String LANG_RUM_P = "ROU";
	public static final String LANG_RUS = "RUS";
	private static final int LANG_RUS_N = 19;
	private static final String LANG_RUS_P = "RUS";
	public static final String LANG_SPA = "SPA";
	private static final int LANG_SPA_N = 4;
	private static final String LANG_SPA_P = "ESP";
	public static final String LANG_TUR = "TUR";
	private static final int LANG_TUR_N = 9;
	private static final String LANG_TUR_P = "TUR";
	/**
	 * Order matters: index i holds the language whose number is i + 1, and getLocales,
	 * getLangsLibs and localeToLangId rely on it.
	 */
	private static String[] LANGS = { LANG_FRA, LANG_ENG, LANG_ITA, LANG_SPA, LANG_POR, LANG_GER, LANG_DUT,
			LANG_BRI, LANG_TUR, LANG_POL, LANG_ARA, LANG_CHI, LANG_HEB, LANG_RUM, LANG_CHT, LANG_CAN, LANG_HUN,
			LANG_CZE, LANG_RUS };
	/**
	 * Same order as LANGS, giving the three-letter country code of each language.
	 */
	private static String[] LANGS_P = { LANG_FRA_P, LANG_ENG_P, LANG_ITA_P, LANG_SPA_P, LANG_POR_P, LANG_GER_P,
			LANG_DUT_P, LANG_BRI_P, LANG_TUR_P, LANG_POL_P, LANG_ARA_P, LANG_CHI_P, LANG_HEB_P, LANG_RUM_P,
			LANG_CHT_P, LANG_CAN_P, LANG_HUN_P, LANG_CZE_P, LANG_RUS_P };

	private static final String NBSP = "&nbsp;";
	private static final String NOT_FIND_KEY = "unknown key [%s] in resource [%s]";
	private static final String NOT_LOAD_RES = "can't get key [%s] in the not loaded resource [%s]. Cause:[%s].";
	static final String RES_COMMAND_PREFIX = "command.";
	static final String RES_LABEL_PREFIX = "label.";
	static final String RES_MENU_PREFIX = "menu.";
	static final String RES_MESSAGE_PREFIX = "message.";
	static final String RES_TITLE_PREFIX = "title.";
	private static final String SPACE = " ";
	private static final String UNKNOWN_REASON = "unknown";
	static final String USER_LANGAGE = "user.language";
	static final String USER_REGION = "user.region";
	private static final char WHY_INFO_SEPARATOR = ',';
	private static final char WHY_SEPARATOR = '\n';

	private static File adjustLocaleInFile(File aFile, Locale aLocale) throws Exception {
		// Extract des infos de base
		return new File(aFile.getParent(), adjustLocaleInFileName(aFile.getName(), aLocale));
	}

	/**
	 * Rebuilds a file name as base_locale plus extension. For example "main_fr_FR.properties" with
	 * Locale.UK becomes "main_en_GB.properties", and with Locale.FRANCE becomes
	 * "main_fr.properties". The text before the first dot is the extension cut point, and the text
	 * before the first underscore is kept as the base.
	 */
	private static String adjustLocaleInFileName(String aName, Locale aLocale) throws Exception {
		String wExtension = "";
		// Remove de l'extension
		int wDotPos = aName.indexOf('.');
		if (wDotPos > -1) {
			wExtension = aName.substring(wDotPos);
			aName = aName.substring(0, wDotPos);
		}
		// Remove du nom de resource
		int wUnderScorePos = aName.indexOf('_');
		if (wUnderScorePos > -1) {
			aName = aName.substring(0, wUnderScorePos);
		}
		// Construction du nouveau nom
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(aName);
		wSB.append('_');
		wSB.append(localeToSimplifiedLocale(aLocale));
		if (wDotPos > -1) {
			wSB.append(wExtension);
		}
		return wSB.toString();
	}

	/**
	 * aIdx is 0-based here, so the locale is fetched with aIdx + 1.
	 */
	private static String buildLangsLibs(int aIdx, Locale aLocale, boolean aWithCodeLangPrefix) {
		// Ajout de la langue avec son libelle
		StringBuilder wSB = new StringBuilder(32);
		if (aWithCodeLangPrefix) {
			wSB.append(LANGS[aIdx]).append(' ');
		}
		wSB.append(getLocaleFromLangIdx(aIdx + 1).getDisplayLanguage(aLocale));
		return wSB.toString();
	}

	/**
	 * Retourne la langue de la resources passee en parametre.
	 * 
	 * @param aName
	 *            nom du fichier
	 * @return null si pas de Locale.
	 */
	private static Locale extractLocaleFromName(String aName) {
		// A name without an underscore returns null, which callers treat as "no locale in name".
		Locale wLocale = null;
		// Remove de l'extension
		int wDotPos = aName.indexOf('.');
		if (wDotPos > -1) {
			aName = aName.substring(0, wDotPos);
		}
		// Remove du nom de resource
		int wUnderScorePos = aName.indexOf('_');
		// Recherche de la locale dans le nom de fichier
		if (wUnderScorePos > -1) {
			// The tokenizer skips the leading underscore, so "main_fr_FR" gives language "fr",
			// country "FR" and an empty variant.
			StringTokenizer wST = new StringTokenizer(aName.substring(wUnderScorePos), "_");
			String wLanguage = wST.hasMoreTokens() ? wST.nextToken() : "";
			String wCountry = wST.hasMoreTokens() ? wST.nextToken() : "";
			String wVariant = wST.hasMoreTokens() ? wST.nextToken() : "";
			wLocale = new Locale(wLanguage, wCountry, wVariant);
		}
		return wLocale;
	}

	public static String getDefaultCnxLangId() {
		return LANG_ENG;
	}

	/**
	 * Returns the 1-based language number, compared case-insensitively, or -1 for null or unknown
	 * ids.
	 */
	private static int getLangIdx(String aX3LangId) {
		if (aX3LangId == null)
			return -1;
		if (aX3LangId.equalsIgnoreCase(LANG_FRA))
			return LANG_FRA_N;
		if (aX3LangId.equalsIgnoreCase(LANG_ENG))
			return LANG_ENG_N;
		if (aX3LangId.equalsIgnoreCase(LANG_ITA))
			return LANG_ITA_N;
		if (aX3LangId.equalsIgnoreCase(LANG_SPA))
			return LANG_SPA_N;
		if (aX3LangId.equalsIgnoreCase(LANG_POR))
			return LANG_POR_N;
		if (aX3LangId.equalsIgnoreCase(LANG_GER))
			return LANG_GER_N;
		if (aX3LangId.equalsIgnoreCase(LANG_DUT))
			return LANG_DUT_N;
		if (aX3LangId.equalsIgnoreCase(LANG_BRI))
			return LANG_BRI_N;
		if (aX3LangId.equalsIgnoreCase(LANG_TUR))
			return LANG_TUR_N;
		if (aX3LangId.equalsIgnoreCase(LANG_POL))
			return LANG_POL_N;
		if (aX3LangId.equalsIgnoreCase(LANG_ARA))
			return LANG_ARA_N;
		if (aX3LangId.equalsIgnoreCase(LANG_CHI))
			return LANG_CHI_N;
		if (aX3LangId.equalsIgnoreCase(LANG_HEB))
			return LANG_HEB_N;
		if (aX3LangId.equalsIgnoreCase(LANG_RUM))
			return LANG_RUM_N;
		if (aX3LangId.equalsIgnoreCase(LANG_CHT))
			return LANG_CHT_N;
		if (aX3LangId.equalsIgnoreCase(LANG_CAN))
			return LANG_CAN_N;
		if (aX3LangId.equalsIgnoreCase(LANG_HUN))
			return LANG_HUN_N;
		if (aX3LangId.equalsIgnoreCase(LANG_CZE))
			return LANG_CZE_N;
		if (aX3LangId.equalsIgnoreCase(LANG_RUS))
			return LANG_RUS_N;
		return -1;
	}

	public static String getLangLib(String aLangId) {
		return getLangLib(aLangId, Locale.getDefault());
	}

	public static String getLangLib(String aLangId, Locale aLocaleDisplay) {
		return getLocaleFromLangId(aLangId).getDisplayLanguage(aLocaleDisplay);
	}

	/**
	 * Retourne le libelle d'une langue dans la langue d'affichage.
	 * 
	 * @param aLangId
	 *            language
	 * @param aLangIdDisplay
	 *            langue d'affichage
	 * @return Le libelle
	 */
	public static String getLangLib(String aLangId, String aLangIdDisplay) {
		return getLangLib(aLangId, getLocaleFromLangId(aLangIdDisplay));
	}

	/**
	 * Retourne la liste des IDs en 3 lettres.
	 * 
	 * @return La liste des langues sous forme <LANG_FRA, LANG_ENG, ....>
	 */
	public static String[] getLangsIds() {
		// The internal array itself is returned, so changes made by a caller affect every later
		// lookup.
		return LANGS;
	}

	/**
	 * Retourne la liste des IDs en 3 lettres.
	 * 
	 * @return Une chaine contenant les LANG_XXX separes par un ','
	 */
	public static String getLangsIdsInString() {
		return getLangsIdsInString(WHY_INFO_SEPARATOR);
	}

	/**
	 * Retourne la liste des IDs en 3 lettres.
	 * 
	 * @param aSeparator
	 *            caractere separateur
	 * @return Une chaine contenant les LANG_XXX
	 */
	public static String getLangsIdsInString(char aSeparator) {
		int wMax = LANGS.length;
		// Construction de la liste separee par le separateur
		StringBuilder wSB = new StringBuilder(wMax + 8);
		for (int wI = 0; wI < wMax; wI++) {
			if (wI > 0) {
				wSB.append(aSeparator);
			}
			wSB.append(LANGS[wI]);
		}
		return wSB.toString();
	}

	/**
	 * Retourne la liste des IDs suivant la norme ISO.
	 * 
	 * @return La liste des pays sous forme <LANG_FRA_P, LANG_ENG_P, ....>
	 */
	public static String[] getLangsIdsIso() {
		// The internal array itself is returned, so changes made by a caller are shared in the
		// same way.
		return LANGS_P;
	}

	/**
	 * Retourne la liste des numeros LangIdx.
	 * 
	 * @return int[]
	 */
	public static int[] getLangsIdxs() {
		// Numbers run from 1 to LANGS.length, matching the *_N constants.
		int wMax = LANGS.length;
		int[] wLangIdxs = new int[wMax];
		for (int wI = 0; wI < wMax; wI++) {
			wLangIdxs[wI] = wI + 1;
		}
		return wLangIdxs;
	}

	/**
	 * Retourne la liste des libelles.
	 * 
	 * @param aLocale
	 *            locale
	 * @return La liste des langues libelisees
	 */
	public static String[] getLangsLibs(Locale aLocale) {
		return getLangsLibs(aLocale, !WITH_CODLANG_PREFIX);
	}

	public static String[] getLangsLibs(Locale aLocale, boolean aWithCodeLangPrefix) {
		int wMax = LANGS.length;
		String[] wLangLibs = new String[wMax];
		for (int wI = 0; wI < wMax; wI++) {
			wLangLibs[wI] = buildLangsLibs(wI, aLocale, aWithCodeLangPrefix);
		}
		return wLangLibs;
	}

	/**
	 * Retourne la liste des libelles.
	 * 
	 * @param aLangId
	 *            language
	 * @return La liste des langues libelisees
	 */
	public static String[] getLangsLibs(String aLangId) {
		return getLangsLibs(aLangId, false);
	}

	public static String[] getLangsLibs(String aLangId, boolean aWithCodeLangPrefix) {
		return getLangsLibs(getLocaleFromLangId(aLangId), aWithCodeLangPrefix);
	}

	/**
	 * Retourne la liste des libelles.
	 * 
	 * @param aLocale
	 *            Locale
	 * @return Une chaine contenant les libelles separes par un ','
	 */
	public static String getLangsLibsInString(Locale aLocale) {
		return getLangsLibsInString(aLocale, WHY_INFO_SEPARATOR);
	}

	/**
	 * Retourne la liste des libelles.
	 * 
	 * @param aLocale
	 *            Locale
	 * @param aSeparator
	 *            caractere separateur
	 * @return Une chaine contenant les libelles separes par le separateur
	 */
	public static String getLangsLibsInString(Locale aLocale, char aSeparator) {
		int wMax = LANGS.length;
		// Construction de la liste separee par le separateur
		StringBuilder wSB = new StringBuilder(wMax * 16);
		for (int wI = 0; wI < wMax; wI++) {
			if (wI > 0) {
				wSB.append(aSeparator);
			}
			wSB.append(getLocaleFromLangIdx(wI + 1).getDisplayLanguage(aLocale));
		}
		return wSB.toString();
	}

	/**
	 * Retourne la liste des libelles.
	 * 
	 * @param aLangId
	 *            language
	 * @return Une chaine contenant les libelles separes par un ','
	 */
	public static String getLangsLibsInString(String aLangId) {
		return getLangsLibsInString(getLocaleFromLangId(aLangId), WHY_INFO_SEPARATOR);
	}

	/**
	 * Unlike getLocaleFromLangId, null or unknown ids fall back to the JVM default locale, not to
	 * English.
	 */
	public static Locale getLocaleFromLang(String aX3LangId) {
		if (aX3LangId != null) {
			if (aX3LangId.equalsIgnoreCase(LANG_FRA))
				return Locale.FRANCE;
			if (aX3LangId.equalsIgnoreCase(LANG_ENG))
				return Locale.US;
			if (aX3LangId.equalsIgnoreCase(LANG_ITA))
				return Locale.ITALY;
			if (aX3LangId.equalsIgnoreCase(LANG_SPA))
				return getLocaleFromLangIdx(LANG_SPA_N);
			if (aX3LangId.equalsIgnoreCase(LANG_POR))
				return getLocaleFromLangIdx(LANG_POR_N);
			if (aX3LangId.equalsIgnoreCase(LANG_GER))
				return Locale.GERMANY;
			if (aX3LangId.equalsIgnoreCase(LANG_DUT))
				return getLocaleFromLangIdx(LANG_DUT_N);
			if (aX3LangId.equalsIgnoreCase(LANG_BRI))
				return Locale.UK;
			if (aX3LangId.equalsIgnoreCase(LANG_TUR))
				return getLocaleFromLangIdx(LANG_TUR_N);
			if (aX3LangId.equalsIgnoreCase(LANG_POL))
				return getLocaleFromLangIdx(LANG_POL_N);
			if (aX3LangId.equalsIgnoreCase(LANG_ARA))
				return getLocaleFromLangIdx(LANG_ARA_N);
			if (aX3LangId.equalsIgnoreCase(LANG_CHI))
				return Locale.CHINA;
			if (aX3LangId.equalsIgnoreCase(LANG_HEB))
				return getLocaleFromLangIdx(LANG_HEB_N);
			if (aX3LangId.equalsIgnoreCase(LANG_RUM))
				return getLocaleFromLangIdx(LANG_RUM_N);
			if (aX3LangId.equalsIgnoreCase(LANG_CHT))
				return getLocaleFromLangIdx(LANG_CHT_N);
			if (aX3LangId.equalsIgnoreCase(LANG_CAN))
				return getLocaleFromLangIdx(LANG_CAN_N);
			if (aX3LangId.equalsIgnoreCase(LANG_HUN))
				return getLocaleFromLangIdx(LANG_HUN_N);
			if (aX3LangId.equalsIgnoreCase(LANG_CZE))
				return getLocaleFromLangIdx(LANG_CZE_N);
			if (aX3LangId.equalsIgnoreCase(LANG_RUS))
				return getLocaleFromLangIdx(LANG_RUS_N);
		}
		return Locale.getDefault();
	}

	/**
	 * Unknown or null ids become English (US) through langToLangIdx.
	 */
	public static Locale getLocaleFromLangId(String aLangId) {
		return getLocaleFromLangIdx(langToLangIdx(aLangId));
	}

	private static Locale getLocaleFromLangIdx(int aLangIdx) {
		// The default of France is reached only for numbers outside 1..19.
		return getLocaleFromLangIdx(aLangIdx, Locale.FRANCE);
	}

	/**
	 * Returns defLoc only when the id is unknown; otherwise the result is the same locale as the
	 * single-argument form.
	 */
	public static Locale getLocaleFromLangId(String aX3LangId, Locale defLoc) {
		final int langIdx = getLangIdx(aX3LangId);
		if (langIdx == -1) {
			return defLoc;
		}
		return getLocaleFromLangIdx(langToLangIdx(aX3LangId), defLoc);
	}

	/**
	 * Locale.CHINA and Locale.UK must stay equal to what localeToSimplifiedLocale compares
	 * against. "iw" is the language code Java uses for Hebrew in the Locale constructor.
	 */
	private static Locale getLocaleFromLangIdx(int aLangIdx, Locale defLoc) {
		switch (aLangIdx) {
		case LANG_FRA_N:
			return Locale.FRANCE;
		case LANG_ENG_N:
			return Locale.US;
		case LANG_ITA_N:
			return Locale.ITALY;
		case LANG_SPA_N:
			return new Locale("es", "ES");
		case LANG_POR_N:
			return new Locale("pt", "PT");
		case LANG_GER_N:
			return Locale.GERMANY;
		case LANG_DUT_N:
			return new Locale("nl", "NL");
		case LANG_BRI_N:
			return Locale.UK;
		case LANG_TUR_N:
			return new Locale("tr", "TR");
		case LANG_POL_N:
			return new Locale("pl", "PL");
		case LANG_ARA_N:
			return new Locale("ar", "AE");
		case LANG_CHI_N:
			return Locale.CHINA;
		case LANG_HEB_N:
			return new Locale("iw", "IL");
		case LANG_RUM_N:
			return new Locale("ro", "RO");
		case LANG_CHT_N:
			return new Locale("zh", "TW");
		case LANG_CAN_N:
			return new Locale("fr", "CA");
		case LANG_HUN_N:
			return new Locale("hu", "HU");
		case LANG_CZE_N:
			return new Locale("cs", "CZ");
		case LANG_RUS_N:
			return new Locale("ru", "RU");
		default:
			return defLoc;
		}
	}

	/**
	 * Retourne la liste triee des Locales (comme les LANG_XXX).
	 * 
	 * @return La liste des locales
	 */
	public static Locale[] getLocales() {
		int wMax = LANGS.length;
		Locale[] wLocales = new Locale[wMax];
		for (int wI = 0; wI < wMax; wI++) {
			wLocales[wI] = getLocaleFromLangIdx(wI + 1);
		}
		return wLocales;
	}

	/**
	 * Retourne la liste triee des Locales.
	 * 
	 * @return Une chaine contenant les Locales separees par un ','
	 */
	public static String getLocalesInString() {
		return getLocalesInString(WHY_INFO_SEPARATOR);
	}

	/**
	 * Retourne la liste triee des Locales.
	 * 
	 * @param aSeparator
	 *            caractere separateur
	 * @return Une chaine contenant les Locales separees par le separateur
	 */
	public static String getLocalesInString(char aSeparator) {
		int wMax = LANGS.length;
		// Construction de la liste separee par le separateur
		StringBuilder wSB = new StringBuilder(wMax * 8);
		// Loop is 1-based because it passes the language number directly.
		for (int wI = 1; wI <= wMax; wI++) {
			if (wI > 1) {
				wSB.append(aSeparator);
			}
			wSB.append(getLocaleFromLangIdx(wI).toString());
		}
		return wSB.toString();
	}

	public static Locale getUserLocale() {
		return Locale.getDefault();
	}

	/**
	 * Teste si le nom contient une locale.
	 * 
	 * @param aName
	 *            nom du fichier
	 * @return true si une locale est presente dans le nom.
	 */
	private static boolean hasLocaleInName(String aName) {
		return extractLocaleFromName(aName) != null;
	}

	public static boolean isLangValid(String aX3LangId) {
		return getLangIdx(aX3LangId) != -1;
	}

	/**
	 * Recherche si aFileLocale et aLocale sont equals.
	 * 
	 * @param aLocale
	 *            Locale
	 * @param aFileLocale
	 *            Locale
	 * @return true si la langue (et le pays s'il est renseigne) sont egaux.
	 */
	private static boolean isLocaleEqualsSimplifiedLocale(Locale aLocale, Locale aFileLocale) {
		// A file locale with only a language matches any requested locale of that language. For
		// example "fr" in the file matches fr_FR and fr_CA.
		if (aFileLocale.getCountry().equals("")) {
			return aLocale.getLanguage().equals(aFileLocale.getLanguage());
		}
		return aLocale.equals(aFileLocale);
	}

	/**
	 * Never returns -1; an unknown id maps to English (2).
	 */
	public static int langToLangIdx(String aX3LangId) {
		int wLangIdx = getLangIdx(aX3LangId);
		// Si pas trouvé, positionne en Anglais
		if (wLangIdx == -1) {
			return LANG_ENG_N;
		}
		return wLangIdx;
	}

	/**
	 * Retourne le LangId en chaine de 3 lettres.
	 * 
	 * @param aLocale
	 *            Locale
	 * @return langId
	 */
	public static String localeToLangId(Locale aLocale) {
		// An exact locale match comes first, so fr_CA gives CAN rather than FRA.
		Locale[] wLocales = getLocales();
		int wMax = wLocales.length;
		for (int wI = 0; wI < wMax; wI++) {
			if (wLocales[wI].equals(aLocale)) {
				return LANGS[wI];
			}
		}
		// These cover the country-less locales used as the default fallback.
		if (Locale.FRENCH.equals(aLocale)) {
			return LANG_FRA;
		}
		if (Locale.ENGLISH.equals(aLocale)) {
			return LANG_ENG;
		}
		// Any other locale yields its ISO3 country code rather than a LANGS entry. This can throw
		// MissingResourceException for unusual countries, and it is an empty string when there is
		// no country.
		return aLocale.getISO3Country();
	}

	/**
	 * Construit le nom de la Locale à partir de la langue, complete du pays pour les langues qui en ont besoin
	 * (GB, CN, TW, CA).
	 * 
	 * @param aLocale
	 *            aLocale
	 * @return le nom de la Locale à partir de la langue et des options optionnelles (pays, variante).
	 */
	private static String localeToSimplifiedLocale(Locale aLocale) {
		// Only these four locales keep their country in a file name, since their language alone
		// would be ambiguous with another entry (en_US, zh_CN/zh_TW, fr_FR/fr_CA).
		if (aLocale.equals(getLocaleFromLangIdx(LANG_BRI_N)) || aLocale.equals(getLocaleFromLangIdx(LANG_CHI_N))
				|| aLocale.equals(getLocaleFromLangIdx(LANG_CHT_N)) || aLocale.equals(getLocaleFromLangIdx(LANG_CAN_N))) {
			return aLocale.toString();
		}
		return aLocale.getLanguage();
	}

	/**
	 * Valide la langue passée en paramètre.
	 * 
	 * @param aLang
	 *            langue
	 * @return true si la langue est valide.
	 */
	public static boolean validLang(String aLang) {
		if (aLang == null) {
			return false;
		}
		int wMax = LANGS.length;
		for (int wI = 0; wI < wMax; wI++) {
			if (LANGS[wI].equals(aLang)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns aFile unchanged when its name already carries a matching locale; otherwise returns a
	 * sibling file with the locale rewritten. Existence is not checked here.
	 */
	public static File validResourcesFile(File aFile, Locale aLocale) throws Exception {
		String wName = aFile.getName();
		// Fichier ayant deja la bonne locale : OK
		if (hasLocaleInName(wName) && isLocaleEqualsSimplifiedLocale(aLocale, extractLocaleFromName(wName))) {
			return aFile;
		}
		// Adapter la locale dans le nom du fichier
		return adjustLocaleInFile(aFile, aLocale);
	}

	public static File validResourcesFile(File aFile, String aLang) throws Exception {
		return validResourcesFile(aFile, getLocaleFromLangId(aLang));
	}

	protected String pAskedIxvodexLang = null;
	protected Locale pAskedLocale = null;
	protected String pCurrentIxvodexLang = null;
	protected Locale pCurrentLocale = null;
	/** File utilise pour charger la resources */
	protected File pFile = null;
	/** id de la ressources sans le nom complet */
	protected String pId;
	/** resources cascadees */
	protected CResources pLinkedResources = null;
	/** La resources principale */
	protected ResourceBundle pResource = null;
	/** Raison de l'echec du chargement */
	private String pWhy = null;
	private ArrayList<Exception> pLoadExceptions = null;
	/**
	 * Fallback locale used when the asked locale cannot be loaded; it is country-less French or
	 * English, depending on the JVM default language.
	 */
	private Locale pDefaultLocale = isFrenchDefaultlanguage() ? Locale.FRENCH : Locale.ENGLISH;
	private static final String RES_SUFFIX = "Resources";
	private static final String MESS_ERR_CCL = "Can't get caller of package [%s]. \nException:\n%s";

	/**
	 * Construction à partir d'un File.<br>
	 * 
	 * @param aFile
	 *            propriétés de la ressource.
	 * @param aLocale
	 *            Locale pour la recherche.
	 */
	public CResources(File aFile, Locale aLocale) {
		// pId is the file name including the extension, unlike the id-based constructors.
		pId = aFile.getName();
		setAskedLocale(aLocale);
		try {
			// Valider le nom du fichier par rapport a la locale
			pFile = validResourcesFile(aFile, aLocale);
			pResource = new PropertyResourceBundle(buildInputStream(pFile));
		} catch (Exception e) {
			pWhy = e.getLocalizedMessage();
			pResource = null;
		}
		// Recherche avec la locale par defaut si pas trouve
		if (pResource == null) {
			try {
				// After a successful fallback the current locale differs from the asked one, which
				// isAskedLocaleIsCurrent reports. pWhy keeps only the latest failure.
				Locale wAdjustedLocale = pDefaultLocale;
				pFile = validResourcesFile(aFile, wAdjustedLocale);
				pResource = new PropertyResourceBundle(buildInputStream(pFile));
				setCurrentLocale(wAdjustedLocale);
			} catch (Exception e) {
				pWhy = e.getLocalizedMessage();
				pResource = null;
			}
		}
	}

	/**
	 * Construction à partir d'un File.<br>
	 * Rappel: Renvoie sur le principal constructor.
	 * 
	 * @param aFile
	 *            propriétés de la ressource.
	 * @param aLang
	 *            Langage pour la recherche.
	 */
	public CResources(File aFile, String aLang) {
		this(aFile, getLocaleFromLangId(aLang));
	}

	/**
	 * Construction à partir d'un id.<br>
	 * Charge la resources avec la Locale par defaut.
	 * 
	 * @param aId
	 *            String
	 */
	public CResources(String aId) {
		this(aId, getUserLocale());
	}

	/**
	 * Construction à partir d'un id et d'une Locale.<br>
	 * 
	 * @param aId
	 *            String
	 * @param aLocale
	 *            Locale
	 */
	public CResources(String aId, Locale aLocale) {
		this(aId, aLocale, getClassLoader(aId));
	}

	/**
	 * Recherche le ClassLoader approprie.
	 * 
	 * @param aResourceId
	 *            identification de la ressource
	 * @return le ClassLoader ayant charge la classe du package donne en environnement OSGI, sinon celui du Thread.
	 */
	protected static ClassLoader getClassLoader(String aResourceId) {
		// The caller's class loader is used only in OSGi, where the thread loader may not see the
		// bundle's resources. It falls back to the thread loader when no caller is found.
		if (isOsgiEnv()) {
			ClassLoader wLoad = getCallerClassLoader(aResourceId);
			if (wLoad != null) {
				return wLoad;
			}
		}
		return getTreadClassLoader();
	}

	/**
	 * Retourne le ClassLoader du Thread en cours.
	 * 
	 * @return ClassLoader
	 */
	protected static ClassLoader getTreadClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Recherche dans environnement à la recherche de propriété commençant par "osgi.". Si trouvé, on considère
	 * l'environnement OSGI.
	 * 
	 * @return true si environnement OSGI.
	 */
	protected static boolean isOsgiEnv() {
		// OSGi is detected from any system property key starting with "osgi.", compared
		// case-insensitively.
		String wOsgiPrefix = "osgi.";
		Set<Object> wKeys = System.getProperties().keySet();
		for (Object wKey : wKeys) {
			if (wKey instanceof String && ((String) wKey).toLowerCase().startsWith(wOsgiPrefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Construction à partir d'un id.<br>
	 * 
	 * @param aId
	 *            id de la ressource
	 * @param aLocale
	 *            Locale demandee
	 * @param aClassLoader
	 *            ClassLoader
	 */
	private CResources(String aId, Locale aLocale, ClassLoader aClassLoader) {
		// Base
		pId = aId;
		setAskedLocale(aLocale);

		// Chargement des resources
		boolean wFound = loadResources(aId, getAskedLocale(), aClassLoader);

		// Recherche avec la locale par defaut
		if (!wFound) {
			// Failures from both attempts accumulate in pWhy and pLoadExceptions.
			Locale wAdjustedLocale = pDefaultLocale;
			wFound = loadResources(aId, wAdjustedLocale, aClassLoader);
		}
	}

	/**
	 * Construction à partir d'un ResourcesBundle.
	 * 
	 * @param aId
	 *            id de la ressource
	 * @param aLocale
	 *            Locale demandee
	 * @param aResourceBundle
	 *            les resources d'origine
	 */
	protected CResources(String aId, Locale aLocale, ResourceBundle aResourceBundle) {
		super();
		pId = aId;
		setAskedLocale(aLocale);
		pResource = aResourceBundle;
		// aResourceBundle must not be null; its own locale becomes the current locale.
		setCurrentLocale(pResource.getLocale());
	}

	/**
	 * Construction à partir d'un id et d'une langue.<br>
	 * 
	 * @param aId String, id de la resources (Ex: main)
	 * @param aIxvodexLang String, langue
	 */
	public CResources(String aId, String aIxvodexLang) {
		this(aId, getLocaleFromLangId(aIxvodexLang));
	}

	/**
	 * Construction à partir d'un id et d'une langue plus un ClassLoader.<br>
	 * 
	 * @param aId
	 *            String, id de la resources (Ex: main)
	 * @param aIxvodexLang
	 *            String, langue
	 * @param aClassLoader
	 *            ClassLoader
	 */
	public CResources(String aId, String aIxvodexLang, ClassLoader aClassLoader) {
		this(aId, getLocaleFromLangId(aIxvodexLang), aClassLoader);
	}

	/**
	 * Construction à partir d'un ResourcesBundle.<br>
	 * 
	 * @param aId
	 *            String, id de la resources (Ex: main)
	 * @param aIxvodexLang
	 *            String, langue
	 * @param aResourceBundle
	 *            les resources d'origine
	 */
	protected CResources(String aId, String aIxvodexLang, ResourceBundle aResourceBundle) {
		this(aId, getLocaleFromLangId(aIxvodexLang), aResourceBundle);
	}

	/**
	 * Construction à partir d'un id, d'une langue asked et d'une langue default.<br>
	 * 
	 * @param aId
	 *            String, id de la resources (Ex: main)
	 * @param aIxvodexLang
	 *            String, langue demande
	 * @param aDefaultLang
	 *            String, langue default
	 */
	public CResources(String aId, String aIxvodexLang, String aDefaultLang) {
		// The delegated constructor has already loaded, and fallen back, with the old
		// pDefaultLocale. If the asked locale failed, the default set here is tried next, and the
		// earlier fallback is kept when it cannot be loaded.
		this(aId, getLocaleFromLangId(aIxvodexLang));
		pAskedIxvodexLang = aIxvodexLang;
		pDefaultLocale = aDefaultLang != null ? getLocaleFromLangId(aDefaultLang) : Locale.FRENCH;
		if (hasLoadException()) {
			ResourceBundle wPrevious = pResource;
			Locale wPreviousLocale = pCurrentLocale;
			if (!loadResources(aId, pDefaultLocale, getClassLoader(aId)) && wPrevious != null) {
				pResource = wPrevious;
				setCurrentLocale(wPreviousLocale);
			}
		}
	}

	/**
	 * Construction d'un InputStream à partir d'un File.<br>
	 * 
	 * @param aFile
	 *            propriétés de la ressource.
	 */
	private InputStream buildInputStream(File aFile) throws Exception {
		if (!aFile.exists()) {
			// No separator is inserted before "does not exist".
			throw new Exception(aFile.getAbsolutePath() + "does not exist");
		}
		return new FileInputStream(aFile);
	}

	/**
	 * Recherche le Package de la resources.
	 * 
	 * @param aResourceId
	 *            identification de la resources
	 * @return le Package de la resources.
	 */
	private static String extractPackageId(String aResourceId) {
		// Recherche du '.' de fin
		int wPos = aResourceId.lastIndexOf('.');
		// Si resources à la racine, il n'y qu'un seul id ...
		if (wPos != -1) {
			// For example "com.x.main" gives "com.x". Without a dot, the whole id is treated as
			// the package.
			return aResourceId.substring(0, wPos);
		} else {
			return aResourceId;
		}
	}

	/**
	 * Recherche l'ID de la resource dans le nom de la classe qui en prend la liaison.<br>
	 * Suppression du suffix "Resources" du nom de la classe ...
	 * 
	 * @param aCurrentClass
	 *            Class
	 * @return String
	 */
	protected static String extractResIdFromClassName(Class<?> aCurrentClass) {
		String wResId = aCurrentClass.getName();
		if (wResId.endsWith(RES_SUFFIX)) {
			// Cuts at the first occurrence of the suffix, so a name containing "Resources" earlier
			// is cut there too.
			int wPos = wResId.indexOf(RES_SUFFIX);
			if (wPos > -1) {
				wResId = wResId.substring(0, wPos);
			}
		}
		return wResId;
	}

	/**
	 * Recherche le ClassLoader ayant charger la classe appelante du package de la resources.
	 * 
	 * @param aResourceId
	 *            identification de la ressource
	 * @return ClassLoader
	 */
	protected static ClassLoader getCallerClassLoader(String aResourceId) {
		try {
			String wPackageId = extractPackageId(aResourceId);
			Class<?> wCallerClass = CCallerContext.getCaller(wPackageId);
			if (wCallerClass == null)
				return null;
			return wCallerClass.getClassLoader();
		} catch (Throwable e) {
			// Any failure, including errors, yields null so that getClassLoader falls back to the
			// thread loader.
			String wMess = format(MESS_ERR_CCL, aResourceId, CException.eInString(e));
			// On ne trace pas car on ne peut pas savoir si aResourceId est bien
			// un package, auquel cas pas d'erreur !
			System.out.println(wMess);
		}
		return null;
	}

	/**
	 * Formatte avec le prefix message.<br>
	 * 
	 * @param aKey
	 *            cle
	 * @param aValues
	 *            valeurs
	 * @return le message formatte
	 */
	public String formatMessage(String aKey, Object... aValues) {
		return format(getString(RES_MESSAGE_PREFIX.concat(aKey)), aValues);
	}

	/**
	 * Retourne langId demande.<br>
	 * 
	 * @return String langId.
	 */
	public String getAskedAdonxiLang() {
		return pAskedIxvodexLang;
	}

	/**
	 * Retourne la Locale demande.<br>
	 * 
	 * @return Locale.
	 */
	public Locale getAskedLocale() {
		return pAskedLocale;
	}

	/**
	 * Retourne la commande empaquetee dans la resources.<br>
	 * 
	 * @return String commande.
	 */
	public String getCommand(String aKey) {
		return getString(RES_COMMAND_PREFIX.concat(aKey));
	}

	/**
	 * Retourne langId en cours.<br>
	 * 
	 * @return String langId.
	 */
	public String getCurrentAdonxiLang() {
		return pCurrentIxvodexLang;
	}

	/**
	 * Retourne la Locale en cours.<br>
	 * 
	 * @return Locale.
	 */
	public Locale getCurrentLocale() {
		return pCurrentLocale;
	}

	/**
	 * Retourne le langId par defaut.<br>
	 * 
	 * @return le langId par defaut.
	 */
	public static String getDefaultIxvodexLang() {
		return isFrenchDefaultlanguage() ? LANG_FRA : LANG_ENG;
	}

	/**
	 * Retourne le File de la ressource.<br>
	 * 
	 * @return File file.
	 */
	public File getFile() {
		return pFile;
	}

	/**
	 * Retourne l'identifiant de la ressource.
	 * 
	 * @return String id.
	 */
	public String getId() {
		return pId;
	}

	/**
	 * Retourne les cles de la ressource.
	 * 
	 * @return Enumeration<String> keys.
	 */
	public Enumeration<String> getKeys() {
		// Throws NullPointerException when the resource is not loaded; use hasResources first.
		return pResource.getKeys();
	}

	/**
	 * Retourne l'etiquette empaquetee dans la resources.<br>
	 * 
	 * @return String etiquette.
	 */
	public String getLabel(String aKey) {
		return getString(RES_LABEL_PREFIX.concat(aKey));
	}

	/**
	 * Retourne l'etiquette empaquetee dans la resources.<br>
	 * 
	 * @return String etiquette.
	 */
	public String getLabel(String aKey, Object... aValues) {
		return format(getString(RES_LABEL_PREFIX.concat(aKey)), aValues);
	}

	/**
	 * Retourne l'etiquette empaquetee dans la resources, dans laquelle les espaces ont ete remplaces par des {@link
	 * #NBSP}.<br>
	 * 
	 * @return String etiquette.
	 */
	public String getLabelNoWrap(String aKey) {
		return CXStringUtils.strReplaceAll(getString(RES_LABEL_PREFIX.concat(aKey)), SPACE, NBSP);
	}

	/**
	 * Retourne le menu de la resources.<br>
	 * 
	 * @return String menu.
	 */
	public String getMenuLabel(String aKey) {
		return getString(RES_MENU_PREFIX.concat(aKey));
	}

	/**
	 * Retourne le message empaquete dans la resources.<br>
	 * 
	 * @return String message.
	 */
	public String getMessage(String aKey) {
		return getString(RES_MESSAGE_PREFIX.concat(aKey));
	}

	/**
	 * Retourne le message empaquete dans la resources.<br>
	 * 
	 * @param aKey
	 *            cle
	 * @param aValues
	 *            valeurs
	 * @return le message formatte
	 */
	public String getMessage(String aKey, Object... aValues) {
		return format(getString(RES_MESSAGE_PREFIX.concat(aKey)), aValues);
	}

	/**
	 * Retourne le nombre de keys.
	 * 
	 * @return int
	 */
	public int getNbKeys() {
		int wNbKeys = 0;
		if (hasResources()) {
			Enumeration<String> wKeys = pResource.getKeys();
			while (wKeys.hasMoreElements()) {
				wKeys.nextElement();
				wNbKeys++;
			}
		}
		return wNbKeys;
	}

	/**
	 * Retourne les resourcesBundle.<br>
	 * 
	 * @return ResourceBundle.
	 */
	private ResourceBundle getResources() {
		return pResource;
	}

	/**
	 * Keeps only the text before the first comma, dropping the Locale and ClassName details
	 * appended by loadResources.
	 */
	private String getShortWhy() {
		if (!hasWhy()) {
			return UNKNOWN_REASON;
		}
		int wPos = pWhy.indexOf(WHY_INFO_SEPARATOR);
		if (wPos > -1) {
			return pWhy.substring(0, wPos);
		}
		return pWhy;
	}

	/**
	 * Retourne une string de la resources.<br>
	 * 
	 * @param aKey
	 *            key
	 * @return String.
	 */
	protected String getString(String aKey) {
		// La resource n'est pas charge
		if (pResource == null) {
			// A missing bundle yields a readable message instead of throwing, so callers always
			// receive a string.
			return CStringFacilities.sprintf(NOT_LOAD_RES, aKey, pId, getShortWhy());
		}
		// Recherche du message avec la completId
		try {
			return pResource.getString(aKey);
		} catch (Exception e) {
			if (pLinkedResources != null) {
				// The linked resources can themselves be linked further, and a cycle of links
				// would recurse without end on a missing key.
				return pLinkedResources.getString(aKey);// Recherche avec les
														// resources d'origine.
			}
			return CStringFacilities.sprintf(NOT_FIND_KEY, aKey, pId);
		}
	}

	/**
	 * Retourne une string de la resources.<br>
	 * 
	 * @param aKey
	 *            key
	 * @param aNoValue
	 *            chaine si non trouve
	 * @return String.
	 */
	protected String getString(String aKey, String aNoValue) {
		// La resource n'est pas charge
		if (pResource == null) {
			return aNoValue;
		}
		// Recherche du message avec la completId
		try {
			return pResource.getString(aKey);
		} catch (Exception e) {
			if (pLinkedResources != null) {
				return pLinkedResources.getString(aKey, aNoValue);// Recherche avec les
				// resources d'origine.
			}
			return aNoValue;
		}
	}

	/**
	 * Retourne la chaine empaquetee dans la resources pour la cle complete.<br>
	 * 
	 * @return String chaine.
	 */
	public String getStringWithFullKey(String aKey) {
		return getString(aKey);
	}

	/**
	 * Retourne le titre empaquete dans la resources.<br>
	 * 
	 * @return String titre.
	 */
	public String getTitle(String aKey) {
		return getString(RES_TITLE_PREFIX.concat(aKey));
	}

	/**
	 * Retourne le titre empaquete dans la resources, dans laquelle les espaces ont ete remplaces par des {@link
	 * #NBSP}.<br>
	 * 
	 * @return String titre.
	 */
	public String getTitleNoWrap(String aKey) {
		return CXStringUtils.strReplaceAll(getString(RES_TITLE_PREFIX.concat(aKey)), SPACE, NBSP);
	}

	/**
	 * Retourne le message why.<br>
	 * 
	 * @return String.
	 */
	protected String getWhy() {
		return pWhy;
	}

	/**
	 * Retourne si un fichier est positionne ou non.<br>
	 * 
	 * @return true si le fichier est positionne, false sinon.
	 */
	public boolean hasFile() {
		return pFile != null;
	}

	/**
	 * Retour si la resources est existante ou non.<br>
	 * 
	 * @return true si la resources est existante, false sinon.
	 */
	public boolean hasResources() {
		return getResources() != null;
	}

	/**
	 * Retourne si le message why est positionne.<br>
	 * 
	 * @return true si le why est positionne.
	 */
	protected boolean hasWhy() {
		return pWhy != null;
	}

	/**
	 * Test du langId demande.<br>
	 * 
	 * @param aIxvodexLang
	 *            le langId a comparer.
	 * @return true si le langId demande est egal au langId en parametre.
	 */
	public boolean isAskedAdonxiLangEquals(String aIxvodexLang) {
		// Throws if the asked lang is null.
		return getAskedAdonxiLang().equals(aIxvodexLang);
	}

	/**
	 * Test le langId demande par rapport au langId en cours.<br>
	 * 
	 * @return true si le langId demande est egal au langId en cours.
	 */
	public boolean isAskedAdonxiLangIsCurrent() {
		return isAskedAdonxiLangEquals(getCurrentAdonxiLang());
	}

	/**
	 * Test de la Locale demandee.<br>
	 * 
	 * @param aLocale
	 *            la Locale a comparer.
	 * @return true si la Locale demandee est egale a la Locale en parametre.
	 */
	public boolean isAskedLocaleEquals(Locale aLocale) {
		return getAskedLocale().equals(aLocale);
	}

	/**
	 * Test la Locale demandee par rapport a la Locale en cours.<br>
	 * 
	 * @return true si la Locale demandee est egale a la Locale en cours.
	 */
	public boolean isAskedLocaleIsCurrent() {
		// Test direct
		boolean wResult = isAskedLocaleEquals(getCurrentLocale());
		// The checks below accept a country-less French or English current locale, as loaded by
		// the default fallback, as matching FRANCE or US.
		if (wResult) {
			return wResult;
		}

		// Si french alors France
		if (isCurrentLocaleEquals(Locale.FRENCH) && isAskedLocaleEquals(getLocaleFromLangId(LANG_FRA))) {
			return true;
		}

		// Si english alors USA
		if (isCurrentLocaleEquals(Locale.ENGLISH) && isAskedLocaleEquals(getLocaleFromLangId(LANG_ENG))) {
			return true;
		}
		return false;
	}

	/**
	 * Test de la Locale en cours.<br>
	 * 
	 * @param aLocale
	 *            la Locale a comparer.
	 * @return true si la Locale en cours est egale a la Locale en parametre.
	 */
	public boolean isCurrentLocaleEquals(Locale aLocale) {
		return getCurrentLocale().equals(aLocale);
	}

	/**
	 * Teste la langue par defaut.
	 * 
	 * @return true ou false.
	 */
	private static boolean isFrenchDefaultlanguage() {
		// Langage par defaut
		String wDefaultLangage = Locale.getDefault().getLanguage();
		String wFrenchLangage = Locale.FRENCH.getLanguage();
		// On suppose que dans les autres cas, il y a l'anglaise
		return wDefaultLangage.equals(wFrenchLangage);
	}

	/**
	 * Retour si la resources est existante ou non.<br>
	 * 
	 * @return true si la resources est existante, false sinon.
	 */
	public boolean isLoaded() {
		return hasResources();
	}

	/**
	 * Chargement des resources.<br>
	 * 
	 * @param aId
	 *            identification
	 * @param aLocale
	 *            Locale recherchee
	 * @param aClassLoader
	 *            ClassLoader
	 * @return true si resources existantes false sinon.
	 */
	private boolean loadResources(String aId, Locale aLocale, ClassLoader aClassLoader) {
		try {
			// Recherche de la resources.
			pResource = loadResourceGetBundle(aId, aLocale, aClassLoader);
			// ResourceBundle may return a parent bundle, so the current locale can be broader than
			// the one requested.
			setCurrentLocale(pResource.getLocale());
		} catch (Exception e) {
			StringBuilder wSB = new StringBuilder();
			if (hasWhy()) {
				wSB.append(getWhy()).append(WHY_SEPARATOR);
			}
			wSB.append(e.getLocalizedMessage());
			if (e instanceof MissingResourceException) {
				// Locale and class name are added after a comma so that getShortWhy can strip
				// them.
				wSB.append(WHY_INFO_SEPARATOR).append(" Locale:").append(String.valueOf(aLocale));
				wSB.append(WHY_INFO_SEPARATOR).append(" ClassName:").append(
						((MissingResourceException) e).getClassName());
			}
			setWhy(wSB.toString());
			pResource = null;
			// The list is created on the first failure only; hasLoadException depends on it
			// staying null otherwise.
			if (pLoadExceptions == null) {
				pLoadExceptions = new ArrayList<Exception>();
			}
			pLoadExceptions.add(e);
		}
		return pResource != null;
	}

	/**
	 * Overridable hook for the bundle lookup. Any RuntimeException it throws is recorded by
	 * loadResources.
	 */
	protected ResourceBundle loadResourceGetBundle(String aId, Locale aLocale, ClassLoader aClassLoader) {
		// Recherche de la resources.
		return ResourceBundle.getBundle(aId, aLocale, aClassLoader);
	}

	public boolean hasLoadException() {
		return pLoadExceptions != null;
	}

	public String getLoadException() {
		StringBuilder wSB = new StringBuilder();
		if (hasLoadException()) {
			for (Exception wException : pLoadExceptions) {
				String wInfo = wException != null ? CException.eMiniInString(wException) : "Exception null !";
				wSB.append(wInfo).append('\n');
			}
		}
		return wSB.toString();
	}

	/**
	 * Positionne la Locale demandee.
	 * 
	 * @param aLocale
	 *            Locale
	 */
	private void setAskedLocale(Locale aLocale) {
		pAskedLocale = aLocale;
		// The current locale starts as the asked one and is replaced once a bundle actually loads.
		pAskedIxvodexLang = localeToLangId(aLocale);
		setCurrentLocale(aLocale);
	}

	/**
	 * Positionne la Locale en cours.
	 * 
	 * @param aLocale
	 *            Locale
	 */
	private void setCurrentLocale(Locale aLocale) {
		pCurrentLocale = aLocale;
		pCurrentIxvodexLang = localeToLangId(aLocale);
	}

	/**
	 * Positionne un lien sur une autre ressource.<br>
	 * 
	 * @param aResources
	 *            ressource liee
	 */
	public void setLinkedResources(CResources aResources) {
		pLinkedResources = aResources;
	}

	/**
	 * Positionne le message de la resources introuvable.<br>
	 * 
	 * @param aWhy
	 *            raison
	 */
	protected void setWhy(String aWhy) {
		pWhy = aWhy;
	}

	/**
	 * Generation d'une description de la resources.<br>
	 */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(512);
		CStringFacilities.addInStringDescr(wSB, "Id", pId);
		// Fails if no locale was ever set, which can happen only if a constructor received a null
		// locale.
		CStringFacilities.addInStringDescr(wSB, "Locale", pCurrentLocale.toString());
		CStringFacilities.addInStringDescr(wSB, "Lang", pCurrentIxvodexLang);
		if (!isLoaded()) {
			wSB.append('\n').append("NOT LOADED");
			CStringFacilities.addInStringDescr(wSB, "Why", pWhy);
		} else {
			wSB.append('\n');
			for (Enumeration<String> wKeys = pResource.getKeys(); wKeys.hasMoreElements();) {
				String wKey = wKeys.nextElement();
				CStringFacilities.addInStringDescr(wSB, wKey, getString(wKey));
				wSB.append('\n');
			}
		}
		return wSB.toString();
	}

	/**
	 * Formatte la chaine avec les arguments; en cas d'erreur de format, retourne une description de l'erreur.
	 * 
	 * @param format
	 *            format
	 * @param args
	 *            arguments
	 * @return la chaine formattee
	 */
	public static String format(String format, Object... args) {
		try {
			return String.format(format, args);
		} catch (Throwable e) {
			String msg = "\n\nError formating resources string \n[" + format + "]";
			if (args != null) {
				msg = msg + "\nArguments[";
				for (int i = 0; i < args.length; i++) {
					if (i != 0) {
						msg = msg + ',';
					}
					msg = msg + String.valueOf(args[i]);
				}
				msg = msg + "]\n\n";
			}
			return msg;
		}
	}

}
