package com.zenvonor.x3.xdt.common.core.metadata;

import java.util.HashMap;

/** 
 * X3 language (code and description pair).
 *
 */
public class X3Language {

	/** True if default language. */
	private boolean isDefault;

	/** Language code. */
	private String code;
	
	/** Language locale. */
	private String locale;

	/** Language description. */
	private String description;

	/**
	 * Maps three-letter X3 codes to lower-case locales. A code not listed gets an empty locale
	 * from fromX3Code.
	 */
	private static final HashMap<String, String> langMap = new HashMap<String, String>();

	public static final X3Language DEFAULT_LANGUAGE;
	
	static {
		langMap.put("GER", "de-de");
		langMap.put("ENG", "en-us");
		langMap.put("BRI", "en-gb");
		langMap.put("SPA", "es-es");
		langMap.put("FRA", "fr-fr");
		langMap.put("ITA", "it-it");
		langMap.put("POL", "pl-pl");
		langMap.put("POR", "pt-pt");
		langMap.put("BRA", "pt-br");
		langMap.put("RUS", "ru-ru");
		langMap.put("CHI", "zh-cn");
		// Built with the full constructor, so class initialization needs neither langMap lookups
		// nor DEFAULT_LANGUAGE itself.
		DEFAULT_LANGUAGE = new X3Language("ENG", "en-us", "English (US)");
	}
	
	/**
	 * Creates an X3Lang object with the given code, locale and description (separated by semi-colons).
	 * @param fulldesc the code, locale and description, separated by semi-colons.
	 */
	public X3Language(String fulldesc) {
		// Parts are filled by position, and split drops trailing empty parts: "ENG;;" gives only a
		// code. "ENG;;English" gives an empty locale, which skips the derivation and is replaced
		// by the default below.
		String[] params = fulldesc.split(";"); //$NON-NLS-1$
		if (params.length > 0)
			code = params[0];
		if (params.length > 1)
			locale = params[1];
		if (params.length > 2)
			description = params[2];
		if (locale == null && code != null) {
			// Derive the locale from an X3 code or a locale-shaped code
			if (code.length() == 3) {
				// "FRA" gives "fr-fr". An unknown three-letter code gives "" and falls back to the
				// default below.
				locale = X3Language.fromX3Code(code).getLocale();
			} else if (code.length() == 5 && code.indexOf("-") == 2) {
				// A code shaped like "fr-fr" serves as its own locale.
				locale = code;
			}
		}
		// The locale is never null or empty after this point; it falls back to "en-us".
		if (locale == null || locale.isEmpty()) {
			locale = X3Language.DEFAULT_LANGUAGE.getLocale();
		}
		// A language parsed from text is never the default.
		isDefault = false;
	}

	/**
	 * Creates an X3Lang object with the given code and locale pair.
	 * @param code the language code
	 * @param locale the language locale, also used as description
	 */
	public X3Language(String code, String locale) {
		this(code, locale, locale, false);
	}

	/**
	 * Creates an X3Lang object with the given code and locale pair.
	 * @param code the language code
	 * @param locale the language locale
	 * @param isDefault true if default language
	 */
	public X3Language(String code, String locale, boolean isDefault) {
		this(code, locale, locale, isDefault);
	}

	/**
	 * Creates an X3Lang object with the given code, locale and descripion pair.
	 * @param code the language code
	 * @param locale the language locale
	 * @param description the language description
	 */
	public X3Language(String code, String locale, String description) {
		this(code, locale, description, false);
	}

	/**
	 * Creates an X3Lang object with the given code, locale and descripion pair.
	 * @param code the language code
	 * @param locale the language locale
	 * @param description the language description
	 * @param isDefault true if default language
	 */
	public X3Language(String code, String locale, String description, boolean isDefault) {
		this.code = code;
		this.locale = locale;
		this.description = description;
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Gets the language code
	 * @return {@code String}
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Gets the language locale
	 * @return {@code String}
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Gets the language description.
	 * If no description, the code is returned.
	 * @return the description
	 */
	public String getDescription() {
		// An empty description also falls back to the code.
		return description == null || description.isEmpty() == true ? code : description;
	}

	/**
	 * Gets the string representation.
	 * @return the code, locale and description, separated by semi-colons.
	 */
	@SuppressWarnings("nls")
	@Override
	public String toString() {
		// Null locale or description is written as empty, for example "ENG;en-us;". The fulldesc
		// constructor can read the result back.
		return code + ";" + (locale == null ? "" : locale) + ";" +
	  		(description == null ? "" : description);
	}

	public static X3Language fromX3Code(String code) {
		String locale = X3Language.langMap.get(code);
		if (null == locale)
			locale = "";
		// The two-argument constructor also uses the locale as the description.
		return new X3Language(code, locale);
	}

}
