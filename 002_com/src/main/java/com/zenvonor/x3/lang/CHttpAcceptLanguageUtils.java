package com.zenvonor.x3.lang;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CHttpAcceptLanguageUtils {			
			
			/**
			 * Creates the object for language-Region using tokens 
			 * (language)-(region_language)-(variant)
			 * @param locName Example: 'en-US'
			 * @return Example: 'en_US'
			 */
			static public final Locale createLocale(String locName) {
				//add trim to locName
				locName = CXStringUtils.notEmpty(locName, true);
				// A null, blank or whitespace-only name gives null rather than a Locale.
				if (locName.isEmpty()) return null;
				//may only occur the language is set in Accept-Language
				if (locName.indexOf('-')!=-1) locName = locName.replace('-', '_');
				//analyze the number of tokens
				Locale locale = null;
				// Hyphens were turned into underscores above, so "en-US" splits here into "en" and
				// "US".
				StringTokenizer t = new StringTokenizer(locName, "_");	
				final int tokens = t.countTokens();
				// One token: the whole trimmed string becomes the language.
				if (tokens==1) locale = new Locale(locName);
				else if (tokens==2) locale = new Locale(t.nextToken(),t.nextToken());
				else if (tokens==3) locale = new Locale(t.nextToken(),t.nextToken(),t.nextToken());
				// Four or more tokens fall through all branches, so the result is null.
				return locale;                
			}
			
			  /**
			   * Simple container class that represents a single accept language and its quality.
			   */
			  public static class AcceptLanguage {
			    private String m_language;
			    private float m_quality = 1f;
			
			    /**
			     * Create a new AcceptLanguageQuality representation
			     * @param lang The accept language string
			     * @param quality the associated quality value
			     */
			    public AcceptLanguage(String lang, float quality) {
			        // Stored with underscores so it compares directly with Locale.toString()
			        // values such as "en_US".
			        m_language = lang.replace('-','_');
			        m_quality = quality;
			    }
			
			    /**
			     * Get the accept language string associate with this object.
			     * @return The accept language string associated with this object.
			     */
			    public final String getLanguage() { return m_language; }
			
			    /**
			     * Get the quality indicator associated with this object.
			     * @return The quality indicator associated with this object.
			     */
			    public final float getQuality()  { return m_quality; }
			    
			    public final Locale createLocale() {
			    	return CHttpAcceptLanguageUtils.createLocale(getLanguage());
			    }

			    /**
			     * @see Object#toString()
			     */
			    @Override
			    public String toString() {
			        StringBuilder str = new StringBuilder();
			        str.append("[");
			        str.append(getLanguage());
			        str.append(",");
			        str.append(getQuality());
			        str.append("]");
			        return str.toString();
			    }
			  }			
            
			
			
			/**
			 * Matches against every locale CResources knows, compared in Locale.toString() form.
			 */
			static public final Locale parseAcceptLanguageHeader(String acceptHeader) {
				Locale m_locales[] = CResources.getLocales();
				ArrayList<String> m_languages = new ArrayList<String>();
				for (Locale l: m_locales) {
					m_languages.add(l.toString());
				}	
				return parseAcceptLanguageHeader(acceptHeader , m_languages);
			}
			
		    /**
		     * Parse the set of accepted languages and return the Locale
		     * to use when rendering the page.
		     * @param acceptHeader The HTTP_ACCEPT_LANGUAGE HTTP header.
		     * @param availLangs The available set of languages for content to be rendered.
		     * @return Locale The Locale from the browser headers to use when displaying
		     * the final content. Returns null if no acceptable match can be made.
		     */
			static public final Locale parseAcceptLanguageHeader(String acceptHeader, List<String> availLangs) {
				// Same as the three-argument form with debug output off.
				return parseAcceptLanguageHeader(acceptHeader , availLangs, false);
			}
				
			    /**
			     * Parse the set of accepted languages and return the Locale
			     * to use when rendering the page.
			     * @param acceptHeader The HTTP_ACCEPT_LANGUAGE HTTP header.
			     * @param availLangs The available set of languages for content to be rendered.
			     * @param debug Output debug information?
			     * @return Locale The Locale from the browser headers to use when displaying
			     * the final content. Returns null if no acceptable match can be made.
			     */
				static public final Locale parseAcceptLanguageHeader(String acceptHeader, List<String> availLangs, boolean debug) {
			        Locale locale = null;
			        // Splits on commas only; entries keep surrounding spaces, so " fr" has length
			        // 3 and is compared in full.
			        StringTokenizer tokens = new StringTokenizer(acceptHeader, ",");
			        List<AcceptLanguage> langList = new ArrayList<AcceptLanguage>();
			
			        // Parse the list of languages accepted by the browser
			        while (tokens.hasMoreTokens()) {
			            String lang = tokens.nextToken();
			            float quality = 1.0f;
			
			            // Determine the quality param from the language
			            int qpos = lang.indexOf(";");
			            if (qpos != -1) {
			                try {
			                    // Skips ";q=" by position: "fr;q=0.8" gives 0.8. A parse failure
			                    // keeps quality 1.0.
			                    quality = Float.parseFloat(lang.substring(qpos+3));
			                } 
			                catch (NumberFormatException nfe) {
			                    if (debug) {
			                        System.out.println("Error parsing Accept-Language value " + lang);
			                    }
			                }
			                // The quality suffix is cut off before the language is stored.
			                lang = lang.substring(0, qpos);
			            }
			
			            // Add the lang to our list of languages
			            langList.add(new AcceptLanguage(lang, quality));
			        }
			
			        if (debug) {
			            System.out.println("Accept-Language list : " + langList);
			        }
			
			        // Now determine what the "best" language at the highest quality is
			        if (langList.size() > 0) {
			            AcceptLanguage useLang = null;
			            String useName = null;
			            boolean match = false;
			            for (AcceptLanguage curLang : langList) {
			                for (String availLang : availLangs) {
			                    match = false;
			                    // A two-letter tag matches any available entry starting with it,
			                    // so "fr" matches "fr_FR" and also "fr_CA".
			                    if (curLang.getLanguage().length() == 2) {
			                        // If the lang is only 2 characters, then we only match against the language prefix
			                        if (availLang.startsWith(curLang.getLanguage()) == true) {
			                       	                match = true;
			                        }
			                    } 
			                    else {
			                        // Longer tags must equal the available name, ignoring case,
			                        // after hyphen-to-underscore conversion.
			                        if (availLang.equalsIgnoreCase(curLang.getLanguage()) == true) {
			                            match = true;
			                        }
			                    }
			
			                    if (match == true) {
			                        // Strictly greater quality is required, so on ties the first
			                        // header entry and its first matching available name win.
			                        if (useLang == null || curLang.getQuality() > useLang.getQuality()) {
			                            useLang = curLang;
			                            useName = availLang;
			                        }
			                    }
			                }
			            }
			
			            if (debug) {
			                System.out.println("Accept-Language using " + (useLang != null ? useLang.toString() : "<none>"));
			            }
			            if (useLang != null) {
			            	// The locale is built from the available name, not the header text, so
			            	// "fr" can yield fr_FR.
			            	final Locale useLocale = CHttpAcceptLanguageUtils.createLocale(useName);
			            	if (useLocale!=null) {
			            		locale = useLocale;
			                    if (debug) System.out.println("Using language " + useLang + ", locale " + locale);			                    
			            	}
			            } 
			        } 
			
			        // Null when the header has no matches or the chosen name cannot be turned into
			        // a Locale.
			        return locale;
			    }
	

}
