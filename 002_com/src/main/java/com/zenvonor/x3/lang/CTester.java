/*
 * Console test driver for the language classes. It loads the X3 solution languages from a file
 * resource provider rooted at "FILES/test_lang/X3_PUB" and prints the list. It then prints lookups
 * between X3 codes and locale strings, a list conversion, and matches against several HTTP
 * Accept-Language headers. The resulting list is passed to the folder test, which loads the
 * "PAIEV6" folder languages and prints user language lists by X3 code, by locale and by header.
 * Both tests share one lazily created provider, and exceptions are printed rather than propagated.
 */
package com.zenvonor.x3.lang;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.rsrc.CXRsrcProviderFile;

import java.util.ArrayList;
import java.util.List;

public class CTester {

	/**
	 * Shared by both tests so the folder languages are read from the same provider as the solution
	 * languages.
	 */
	private static CXRsrcProviderFile ROOT_X3_PUB = null;

	/**
	 * Creates the provider on the first call only; later calls return the same instance.
	 */
	private static CXRsrcProviderFile getRootX3_PUB() throws Exception{
		if(ROOT_X3_PUB == null){
			 ROOT_X3_PUB = new CXRsrcProviderFile("FILES/test_lang/X3_PUB", null);
		}
		return ROOT_X3_PUB;
	}
	
	public static void main(String[] args) {
		try{
			final CListX3SolLang solLangs = testX3SolLangs();
			// The folder test runs only when a solution list was obtained, because folder
			// languages are resolved against it.
			if(solLangs != null){
				testX3FldrLangs(solLangs);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static CListX3SolLang testX3SolLangs() throws Exception{
		CListX3SolLang wListLang = null;
		wListLang = CListX3SolLang.getSolLangs(getRootX3_PUB());
		System.out.println(CXStringUtils.strFromChar('*',100));
		System.out.println("LISTE X3SOL LANGS");
		System.out.println(CXStringUtils.strFromChar('*',100));
		System.out.println(wListLang);
		System.out.println(CXStringUtils.strFromChar('*',100));
		System.out.println("testX3SolLangs");
		System.out.println(CXStringUtils.strFromChar('*',100));
		//test findLangFromLocalStr
		IX3SolLang wLang = wListLang.findLangFromLocalStr("fr-FR");
		// A lookup may find no language, in which case nothing is printed for it.
		if(wLang != null){
			System.out.println("print X3lang fr-FR");
			System.out.println(wLang.getLocale());
			System.out.println(wLang.getLangX3());
		}
		//test findLangFromX3
		wLang = wListLang.findLangFromX3("FRA");
		if(wLang != null){
			System.out.println("print X3lang FRA");
			System.out.println(wLang.getLocale());
			System.out.println(wLang.getLangX3());
		}
		System.out.println("print langue fr-FR from FRA");
		System.out.println(wListLang.findLocalLang("FRA"));
		System.out.println("print langue FRA from fr-FR");
		System.out.println(wListLang.findX3LangFromLocalStr("fr-FR"));
		
		System.out.println("convert list[fr-FR,en-US] in X3 LANG");
		List<String> wList = new ArrayList<String>();
		wList.add("fr-FR");
		wList.add("en-US");
		List<String> wListConvert = wListLang.localesStrToX3Lang(wList);
		for(String item : wListConvert){
			System.out.println(item);
		}
		
		//test match HTTP header
		String[] headers = {
				 "fr-FR;q=0.8,fr;q=0.7,en-US;q=0.6,en;q=0.4",
				 "fr-FR;q=0.5,fr;q=0.6,en-US;q=0.8,en;q=0.4",
				 "fr-FR;q=0.3,fr;q=0.4,en-US;q=0.6,it;q=0.8",
				 "fr-FR;q=0.5,fr;q=0.6,en-US;q=0.8,en;q=0.4",
				 "fr-FR;q=0.3,en-US;q=0.5,it;q=0.6,zh_TW;q=0.7"
		};
		// The headers order the same tags with different q weights, so each match shows which
		// language wins. A locale line is printed only when a language matched.
		for(String header : headers){
			System.out.println("check match language for "+header);
			wLang = wListLang.getMatchHttpHeader(header);
			if(wLang != null){
				System.out.println("--> Locale["+wLang.getLocale()+"]");
			}
		}
		
		return wListLang;
	}
	
	public static CListX3FldrLang testX3FldrLangs(final CListX3SolLang solLangs) throws Exception{
		CListX3FldrLang langs=null;
		// Errors are caught and printed here, so the method returns the list, or null if loading
		// failed, instead of throwing.
		try{
			System.out.println(CXStringUtils.strFromChar('*',100));
			System.out.println("LISTE X3FOLDER LANGS");
			System.out.println(CXStringUtils.strFromChar('*',100));
			langs = CListX3FldrLang.getFolderLangs(getRootX3_PUB(), "PAIEV6",solLangs);
			System.out.println(langs);
			System.out.println(CXStringUtils.strFromChar('*',100));
			System.out.println("TEST USER LANGS");
			System.out.println(CXStringUtils.strFromChar('*',100));
			// User languages are fetched first by X3 code and then, below, by the matching locale
			// strings.
			String[] userLang = {"FRA","POR"};
			for(int i=0;i<userLang.length;i++){
				CListX3FldrLang.CListX3UserLang lst = langs.getUserLangs(userLang[i]);
				System.out.println("User langs["+userLang[i]+"]");
				System.out.println(lst);
			}
			userLang = new String[]{"fr-FR","pt-PT"};
			for(int i=0;i<userLang.length;i++){
				CListX3FldrLang.CListX3UserLang lst = langs.getUserLangsFromLocale(userLang[i]);
				System.out.println("User langs["+userLang[i]+"]");
				System.out.println(lst);
			}
			
			// Mixes headers with and without q weights, including one whose languages may match no
			// folder language.
			final String [] httpHeaders = new String[]{
				"en-us,en;q=0.5",
				"fr-FR,fr;q=0.8,en-US;q=0.6,en;q=0.4",
				"it-IT,it;q=0.5",
			};
			for(String head : httpHeaders){
				CListX3FldrLang.CListX3UserLang userLangs = langs.getUserLangsFromHttpHeader(head);
				System.out.println("HttpHeader ["+head+"]");
				System.out.println(userLangs);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return langs;
	}
}
