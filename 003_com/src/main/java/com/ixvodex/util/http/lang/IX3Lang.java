package com.ixvodex.util.http.lang;

/**
 * Pairs an X3 language code with its locale language code.
 */
public interface IX3Lang {
/**
 * 
 * @return the X3 language code
 */
public String getLangX3();
/**
 * 
 * @return the locale language
 */
public String getLang();
}
