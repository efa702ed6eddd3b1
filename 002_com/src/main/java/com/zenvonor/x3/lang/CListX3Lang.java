/*
 * Generic base holding an ordered list of X3 language entries, each giving an X3 id and a Locale,
 * with lookups between ids, locales, locale strings and Accept-Language headers. Subclasses fill
 * the list through add, and getAvailableLangs hands out the live list, so sorting it reorders this
 * object too. The static names and sub-paths locate the solution and folder XML resources read by
 * the subclasses.
 */
package com.zenvonor.x3.lang;

import com.ixvodex.util.rsrc.CXRsrcUriDir;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

abstract class CListX3Lang<E extends IX3SolLang> {

	/*sagex3 files default filenames and paths*/
	public static String SOLLANGS_NAME = "connectx3libslangs.xml";
	/**
	 * Used by CListX3SolLang.getSolLangsPath; the folder pair below is used by
	 * CListX3FldrLang.getFldrLangsPath under a folder directory.
	 */
	public static CXRsrcUriDir SOLLANGS_SUBPATH = new CXRsrcUriDir("X3_ROOT/GEN/ALL/LIB");
	public static String FLDRLANGS_NAME = "connectx3langs.xml";
	public static CXRsrcUriDir FLDRLANGS_SUBPATH = new CXRsrcUriDir("GEN/ALL/PAR");

	private List<E> availableLangs;

	protected CListX3Lang() {
		availableLangs = new ArrayList<E>();
	}
	
	 public boolean isEmpty() {
	    	return availableLangs.isEmpty();
	    }
	    
	    public long size() {
	    	return availableLangs.size();
	    }
	    
	    /**
	     * A null entry is ignored, and the argument is returned so the caller can keep a reference
	     * to what was stored.
	     */
	    protected E add(E lang){
	    	if (lang!=null) availableLangs.add(lang);
	    	return lang;
	    }    

	/**
	 * Strings that createLocale cannot turn into a Locale (blank ones) or that match no entry are
	 * dropped, so the output can be shorter than the input and its positions need not line up.
	 */
	public List<String> localesStrToX3Lang(List<String> localesStr) {
		final List<Locale> locales = new ArrayList<Locale>();
		for (String localStr : localesStr) {
			Locale loc = CHttpAcceptLanguageUtils.createLocale(localStr);
			if (loc != null)
				locales.add(loc);
		}
		return localesToX3Lang(locales);
	}

	public List<String> localesToX3Lang(List<Locale> alocalelang) {
		final List<String> aX3Langs = new ArrayList<String>();
		for (Locale lang : alocalelang) {
			final String x3lang = findX3Lang(lang);
			if (x3lang != null)
				aX3Langs.add(x3lang);
		}
		return aX3Langs;
	}


	/**
	 * The candidates are each entry's Locale.toString. Example: header "fr;q=0.9,en;q=0.8" with
	 * fr_FR and en_GB picks "fr_FR", since a two-letter tag matches by prefix and 0.9 is the
	 * highest quality. That name is turned back into a Locale and matched to its entry by
	 * equality.
	 */
	public E getMatchHttpHeader(String httpheader) {
		ArrayList<String> m_languages = new ArrayList<String>(availableLangs.size());
		for (E l: availableLangs) m_languages.add(l.getLocale().toString());	
		final Locale loc = CHttpAcceptLanguageUtils.parseAcceptLanguageHeader(httpheader, m_languages, false);
		if (loc!=null) {
			for (E l: availableLangs) {
				if (loc.equals(l.getLocale())) return l;
			}
		}
		return null;
	}
	
	public E findLangFromLocalStr(String alang) {
		return findLangFromLocal(CHttpAcceptLanguageUtils.createLocale(alang));
	}	
	
	/**
	 * Needs an exact Locale match including country and variant, so fr does not find fr_FR; the
	 * first match wins.
	 */
	public E findLangFromLocal(Locale locale) {
		if (locale == null) return null;
		E find = null;
		if (availableLangs != null && availableLangs.size() != 0) {
			for (int i = 0; i < availableLangs.size() && find == null; i++) {
				E item = availableLangs.get(i);
				if (item.getLocale().equals(locale)) {
					find = item;
				}
			}
		}
		return find;
	}
	
	/**
	 * Compares ids case-sensitively, unlike getX3Lang(String), which ignores case.
	 */
	public E findLangFromX3(String aX3lang) {		
		E find = null;
		if (availableLangs != null && availableLangs.size() != 0) {
			for (int i = 0; i < availableLangs.size() && find == null; i++) {
				E item = availableLangs.get(i);
				if (item.getLangX3().equals(aX3lang)) {
					find = item;
				}
			}
		}
		return find;
	}

	public Locale findLocalLang(String aX3lang) {
		Locale find = null;
		if (availableLangs != null && availableLangs.size() != 0) {
			for (int i = 0; i < availableLangs.size() && find == null; i++) {
				E item = availableLangs.get(i);
				if (item.getLangX3().equals(aX3lang)) {
					find = item.getLocale();
				}
			}
		}
		return find;
	}

	public String findX3LangFromLocalStr(String localStr) {
		return findX3Lang(CHttpAcceptLanguageUtils.createLocale(localStr));
	}
	
	public String findX3Lang(Locale locale) {
		if (locale == null) return null;
		String find = null;
		if (availableLangs != null && availableLangs.size() != 0) {
			for (int i = 0; i < availableLangs.size() && find == null; i++) {
				E item = availableLangs.get(i);
				if (item.getLocale().equals(locale)) {
					find = item.getLangX3();
				}
			}
		}
		return find;
	}

	public List<E> getAvailableLangs() {
		return availableLangs;
	}
	
	/**
	 * Ignores case, so "eng" finds an entry stored as "ENG"; returns the first match, or null for
	 * a null id.
	 */
	public E getX3Lang(String x3Lang) {
        if (x3Lang==null) return null;
        ListIterator<E> it = availableLangs.listIterator();
        while(it.hasNext()) {
            E l = it.next();
            if (l.getLangX3().equalsIgnoreCase(x3Lang)) return l;
        }
        return null;
    }
    
    public E getX3Lang(Locale locale) {
        if (locale==null) return null;
        ListIterator<E> it = availableLangs.listIterator();
        while(it.hasNext()) {
            E l = it.next();
            if (l.getLocale().equals(locale)) return l;
        }
        return null;
    }

    /**
     * Unlike getSubset, a null listX3Lng throws NullPointerException here; the result keeps list
     * order and the ids are compared exactly.
     */
    public List<E> getListOfX3Lang(List<String> listX3Lng) {
    	List<E> result = new ArrayList<E>();
    	for (int i = 0; i < availableLangs.size(); i++) {
			E item = availableLangs.get(i);
			if (listX3Lng.contains(item.getLangX3())) result.add(item);
		}
    	return result;
    }
	

    protected StringBuilder toStringDescrHead() {
		StringBuilder s = new StringBuilder();
		return s.append(getClass().getSimpleName())
		.append(" - Nb langs: ")
		.append(availableLangs.size());		
	}
	
	/**
	 * Writes a header line from toStringDescrHead, so subclasses such as the folder list add their
	 * own fields, then one index line and the toString of each entry.
	 */
	public StringBuilder toStringDescr(StringBuilder s) {
		if (s==null) s = new StringBuilder();
		s.append("Begin - ").append(toStringDescrHead()).append("\n");
		for (int i = 0; i < availableLangs.size(); i++) {
			E l = availableLangs.get(i);
			s.append("[").append(i).append("] - [" + l.getLangX3() + "]\n");
			s.append(l.toString());
		}
		s.append("End\n");
		return s;
	}
	
	@Override		
	public String toString() {
		return toStringDescr(null).toString();
	}
	
}
