/*
 * Builds the languages enabled for one folder by reading "langue" elements from a folder XML
 * resource and keeping only ids that the solution language list knows, remembering the entry
 * flagged def as the default. The folder list is then turned into a CListX3UserLang, a flat list
 * of id, locale and capitalized label, ordered by the num value from the XML. The connection
 * language used for the labels can come from the caller, from a locale string or from an
 * Accept-Language header, each resolved through the lookups of CListX3Lang. getFolderLangs loads
 * or takes a solution list first, because newInstance needs it to resolve each folder id.
 */
package com.zenvonor.x3.lang;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.rsrc.CXRsrcProvider;
import com.ixvodex.util.rsrc.CXRsrcUriDir;
import com.ixvodex.util.rsrc.CXRsrcUriPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Folder X3 languages list:
 * <ul>
 * <li>sagex3 ID</li>
 * <li>DEF flag</li>
 * <li>X3 order number</li>
 * </ul>
 */
public class CListX3FldrLang extends CListX3Lang<IX3FldrLang> {
	
    /**
     * Set by newInstance to the last parsed entry whose def attribute is true, so with two def
     * entries the later one wins; stays null when no entry has the flag.
     */
    private IX3FldrLang pDefLang = null;

	/**
	 * Private so instances only come from newInstance, newEmptyInstance or getSubset.
	 */
	private CListX3FldrLang() {
	}
	
	/**
	 * Keeps, in the current order, the entries whose X3 id is in listX3Lng, and keeps all of them
	 * when the list is null. The entries are shared with this list, and the default is copied as
	 * is even when it was filtered out of the subset.
	 */
	public CListX3FldrLang getSubset(List<String> listX3Lng) {
		CListX3FldrLang result  = new CListX3FldrLang();
		result.pDefLang = pDefLang;
        for (IX3FldrLang l : getAvailableLangs()) {
        	if (listX3Lng==null || listX3Lng.contains(l.getLangX3())) result.add(l);
        }
	    return result;
	}
	
    @Override
    protected StringBuilder toStringDescrHead() {
    	return super.toStringDescrHead().append(" - DefLang: ").append(pDefLang!=null? pDefLang.getLangX3():"none");
    }
	
    public IX3FldrLang getDefLang() {
        return pDefLang;
    }
    
    /**
     * See {@link #getUserLangs(String, String)}. Uses default folder language.
     * @param cnxX3Lang connection X3 language
     */
    public CListX3UserLang getUserLangs(String cnxX3Lang) {
    	return getUserLangs(cnxX3Lang, null);
    }
    
    /**
     * Return a X3 folders available languages good for user selections. 
     * Corresponds to the standard Java Locale. Label is localized using the connection and default folder.
     * @param cnxX3Lang connection X3 language, if null default folder language is used
     * @param forceDeflang default language override
     */    	        	
    public CListX3UserLang getUserLangs(String cnxX3Lang, String forceDeflang) {    	
    	// The default resolves as forceDeflang, else the folder default id, else null; the
    	// connection language is the caller's value, else that default. Example: cnxX3Lang null,
    	// forceDeflang null, folder default "FRA" gives "FRA" for both; with no default at all the
    	// method returns null.
    	forceDeflang = forceDeflang!=null? forceDeflang:pDefLang!=null? pDefLang.getLangX3():null;
    	cnxX3Lang = cnxX3Lang==null? forceDeflang:cnxX3Lang;
    	if (cnxX3Lang==null) return null;
    	cnxX3Lang = cnxX3Lang.toUpperCase();
    	List<IX3FldrLang> avail = getAvailableLangs();
        // getAvailableLangs returns the live list, so this sort also reorders the folder list
        // itself by num for later callers.
        Collections.sort(avail, new CFldrLangCmp());
        final CListX3UserLang res = new CListX3UserLang(cnxX3Lang);
        // CListX3UserLang.add drops an entry whose id is blank or already present, or whose locale
        // is null and cannot be looked up, so the result can hold fewer entries than the folder
        // list.
        for (IX3FldrLang l: avail) res.add(l.getLangX3(), l.getLocale(), l.getLabel(cnxX3Lang, forceDeflang));
        return res;
    }
    
    public CListX3UserLang getUserLangsFromLocale(String locale) {
    	return getUserLangsFromLocale(locale, null);
    }
    
    public CListX3UserLang getUserLangsFromLocale(String locale, String forceDeflang) {
    	// The string is parsed by createLocale ("fr-FR" becomes fr_FR) and must equal a folder
    	// locale exactly; with no match the connection language falls back to the default as in
    	// getUserLangs.
    	final IX3FldrLang l = super.findLangFromLocalStr(locale);
    	return getUserLangs(l==null? null:l.getLangX3(), forceDeflang);
    }
    
    public CListX3UserLang getUserLangsFromHttpHeader(String header) {
    	return getUserLangsFromHttpHeader(header, null);
    }
    
    public CListX3UserLang getUserLangsFromHttpHeader(String header, String forceDeflang) {
    	// The header is trimmed and matched against the folder's own locales only; when nothing
    	// matches, null is passed on and the default language is used.
    	header = CXStringUtils.notEmpty(header, true);
    	final IX3FldrLang lang = super.getMatchHttpHeader(header);
    	return this.getUserLangs(lang!=null? lang.getLangX3():null, forceDeflang);
    }
	
    
	/**
	 * Blank ids and ids the solution list does not know are skipped without error, and the lookup
	 * there ignores case. A missing num attribute becomes 0, and each kept entry wraps the
	 * solution entry together with its num and def flag.
	 */
	public static CListX3FldrLang newInstance(Document aDom, CListX3SolLang x3SolutionLangs) {
		CListX3FldrLang fldrLangs = new CListX3FldrLang();
        NodeList nodes = aDom.getElementsByTagName("langue");
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                Element wElem = (Element) node;
                String x3lang = CXStringUtils.notEmpty(wElem.getAttribute("id"), true);
                boolean def = CXStringUtils.strToBoolean(wElem.getAttribute("def"));
                int num = CXStringUtils.strToInt(wElem.getAttribute("num"), 0);
                if (!x3lang.isEmpty()) {
                	final IX3SolLang solLang = x3SolutionLangs.getX3Lang(x3lang);
                	if (solLang!=null) {
                		final IX3FldrLang l = fldrLangs.add(new CX3FldrLang(solLang, num, def));
                		if (def) fldrLangs.pDefLang = l;
                	}
                }
            }
        }
        return fldrLangs;
	}
	
	 
    
    /**
     * Resolves to the folder directory, then the GEN/ALL/PAR sub-path, then the folder language
     * file name.
     */
    public static CXRsrcUriPath getFldrLangsPath(String folderName) {
    	return new CXRsrcUriPath(new CXRsrcUriDir(folderName).concat(FLDRLANGS_SUBPATH), FLDRLANGS_NAME);
    }
      
	  
	/**
	 * Loads the solution list from the provider on every call; use the overload taking solLangs to
	 * reuse one already loaded. Read and parse errors propagate to the caller.
	 */
	public static CListX3FldrLang getFolderLangs(CXRsrcProvider prov, String folderName) throws Exception {
		final CListX3SolLang solLangs = CListX3SolLang.getSolLangs(prov);
		return CListX3FldrLang.newInstance(prov.rsrcReadTxt(getFldrLangsPath(folderName)).getContent(), solLangs);
	}
	
	public static CListX3FldrLang getFolderLangs(CXRsrcProvider prov, String folderName, CListX3SolLang solLangs) throws Exception {		
		return CListX3FldrLang.newInstance(prov.rsrcReadTxt(getFldrLangsPath(folderName)).getContent(), solLangs);
	}

    
    private static class CFldrLangCmp implements Comparator<IX3FldrLang>{
		@Override
		public int compare(IX3FldrLang o1, IX3FldrLang o2) {
			// Ascending num: entries with num 1 and 2 give a negative result, so 1 comes first.
			// Collections.sort is stable, so equal num values keep their XML order.
			return o1.getNum()-o2.getNum();
		}    	
    }

	public static CListX3FldrLang newInstance(String xml, CListX3SolLang x3SolutionLangs) throws Exception {
		return CListX3FldrLang.newInstance(new CXDomUtils(xml).getDom(), x3SolutionLangs);   
	}

	
	public static CListX3FldrLang newInstance(File f, CListX3SolLang x3SolutionLangs) throws Exception {
		return CListX3FldrLang.newInstance(new CXDomUtils(f).getDom(), x3SolutionLangs);
	}
	
    public static CListX3FldrLang newEmptyInstance() {
    	return new CListX3FldrLang();
    }
	 
	
    /**
     * Built only by CListX3UserLang.add, and has no setters.
     */
    public static class CX3UserLang {
    	private String label;
    	private String x3Lang;
    	private Locale locale;
    	private CX3UserLang(String x3Lang, Locale locale, String lbl) {
    		// A null label falls back to the X3 id, then the label is lowercased with its first
    		// letter upper: "ENGLISH" becomes "English".
    		label = lbl==null? x3Lang:lbl;
    		if (!label.isEmpty()) { //capitalize    		
    			label = label.toLowerCase();
    			label = Character.toUpperCase(label.charAt(0)) + label.substring(1);
    		}    	
    		this.x3Lang = x3Lang;
    		this.locale = locale;
    	}
    	
    	public String getLabel() {return label;}
    	public String getX3Lang() {return x3Lang;}
    	public Locale getLocale() {return locale;}
    	
    }
		

    
    
    /**
     * List of user friendly X3 languages pairs sage ID/label
     */
	public static class CListX3UserLang {
		
		/**
		 * No initializer sets userLangs, so it is always null here and every instance starts with
		 * an empty list.
		 */
		public CListX3UserLang(String connexionLang) {
			this.connexionLang = connexionLang;
			userLangs = userLangs==null? new ArrayList<CX3UserLang>(0): userLangs;
		}
		
		private String connexionLang;
		private List<CX3UserLang> userLangs;
		
		public String getConnexionLang() {return connexionLang;}
		public List<CX3UserLang> getUserLangs() {return userLangs;}
		
		
		public boolean exists(String x3Lang) {return get(x3Lang)!=null;}    		
		public CX3UserLang get(String x3Lang) {
			for (CX3UserLang l: userLangs) if (l.x3Lang.equals(x3Lang)) return l;
			return null;
		}
		public boolean add(String x3Lang) {
			return add(x3Lang, null, null);
		}
		/**
		 * The id is trimmed and uppercased before the duplicate check, so " eng" and "ENG" count
		 * as the same id. A missing locale is looked up from the id, and a blank label is filled
		 * by CResources.getLangLib with the connection language. Returns true only when the entry
		 * is appended.
		 */
		public boolean add(String x3Lang, Locale locale, String label) {
			x3Lang = CXStringUtils.notEmpty(x3Lang, true).toUpperCase();
			if (x3Lang.length()>0) {
				for (CX3UserLang l: userLangs) if (l.x3Lang.equals(x3Lang)) return false;
				if (locale==null) {
					locale = CResources.getLocaleFromLangId(x3Lang);
					if (locale==null) return false;
				}
				label = CXStringUtils.notEmpty(label, true);
				if (label.length()==0) label = CResources.getLangLib(x3Lang, connexionLang);				
				userLangs.add(new CX3UserLang(x3Lang, locale, label));
				return true;
			}
			return false;
		}	
		
		/**
		 * Returns a new list sharing the same entries and connection language, leaving this one
		 * unchanged; ids compare with case-sensitive String.compareTo.
		 */
		public CListX3UserLang sortByCode() {
			Object[] a = userLangs.toArray();
			Arrays.sort(a, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					return ((CX3UserLang)o1).x3Lang.compareTo(((CX3UserLang)o2).x3Lang);
				}
			});
			final CListX3UserLang res = new CListX3UserLang(connexionLang);
			for (Object l: a) {
				res.userLangs.add((CX3UserLang)l);
			}
			return res;
		}

		/**
		 * Uses String.compareTo on labels, so order follows character codes: an accented first
		 * letter sorts after every plain ASCII letter.
		 */
		public CListX3UserLang sortByLabel() {
			Object[] a = userLangs.toArray();
			Arrays.sort(a, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					return ((CX3UserLang)o1).label.compareTo(((CX3UserLang)o2).label);
				}
			});
			final CListX3UserLang res = new CListX3UserLang(connexionLang);
			for (Object l: a) {
				res.userLangs.add((CX3UserLang)l);
			}
			return res;
		}
					
		/**
		 * Appends to the given builder, or to a new one when it is null, so callers can chain
		 * several descriptions.
		 */
		public StringBuilder toStringDescr(StringBuilder s) {
			if (s==null) s = new StringBuilder();
			s.append("Begin - NbLangs: ")
			.append(userLangs.size())
			.append(" - connexionLang: ")
			.append(connexionLang)
			.append("\n");
			for (CX3UserLang l: userLangs) {
				s.append("  ").append(l.getX3Lang())
				.append(" [").append(l.getLocale()).append("]")
				.append(" [").append(l.getLabel()).append("]\n");
			}
			s.append("End\n");
			return s;
		}
		@Override		
		public String toString() {
			return toStringDescr(null).toString();
		}
	
	}
	
}
