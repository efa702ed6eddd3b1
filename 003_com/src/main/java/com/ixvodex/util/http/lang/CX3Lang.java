/*
 * Pairs an X3 language code with a locale code.
 */
package com.ixvodex.util.http.lang;

public class CX3Lang implements IX3Lang{
private String langX3fomat;
private String lang;
/**
 * 
 * @param langX3format
 * @param langIsoFormat
 */
public CX3Lang(String langX3format,String langIsoFormat){
    // Underscores become hyphens, so "fr_FR" is stored as "fr-FR"; a null locale leaves lang null,
    // and setLang does no such conversion.
    if (langIsoFormat!=null)lang=langIsoFormat.replaceAll("_","-");
    langX3fomat=langX3format;
}
/**
 * get the langX3
 */
@Override
public String getLangX3() {
    return langX3fomat;
}

@Override
public String getLang() {
    return lang;
}

public void setLangX3(String langX3fomat) {
    this.langX3fomat = langX3fomat;
}

public void setLang(String lang) {
    this.lang = lang;
}

}
