package com.zenvonor.x3.xdt.dltk.ui;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @category X3Environment
 * Provide specific tool to format x3 html 
 */
public class X3DocConverter {
	
	// Autorise les liens href type x3-doc://
	public static final String X3DOC_SCHEME = "x3-doc";
	private static String STYLE_COMPLEMENT = "<style> " +
			" span.instruction1 {font-family:\"Courier New\"; color:green; font-weight:bold;} " +
			"span.commentaire1 {font-family:\"Courier New\"; color:dimgray;} " +
			"span.syntaxe1 {font-family:\"Courier New\"; color:green;} " +
			"span.motcle1 {font-family:\"Courier New\"; color:green;} " +
			"span.parametreinstruction1 {font-family:\"Courier New\"; color:black; font-style:italic;} " +
			"span.element1 {font-family:\"Courier New\"; color:black; font-style:italic;}" + 
			"</style>";

	private static final char LINK_SEPARATOR = '\u2602';
	
	/**
	 * Repeats the removal while the start word remains. If a start word has no matching end word
	 * after it, removePart returns the text unchanged and this loop never ends.
	 */
	private static StringBuilder removeAllPart(String result, String startingWord, String endingWord){
		StringBuilder sb = new StringBuilder(result);
		while(sb.indexOf(startingWord) > -1){
			sb = removePart(sb.toString(), startingWord, endingWord);
		}
		return sb;
	}

	private static StringBuilder removePart(String result, String startingWord, String endingWord){
		return removePart(result, startingWord, endingWord, false);
	}
	/**
	 * Delete part of string between 2 given word guarantee that
	 * the second word exits after the first
	 * @param result 		: string to modify
	 * @param startingWord 	: first given word
	 * @param endingWord 	: second given word
	 * @return	the modified string
	 */
	private static StringBuilder removePart(String result, String startingWord, String endingWord, boolean reverse){
		StringBuilder sb = new StringBuilder();	
		// With reverse set, the last occurrence of the start word is used. getFormattedHelpOld
		// relies on this to strip the last table as well as the first one.
		int begin = reverse ? result.lastIndexOf(startingWord) : result.indexOf(startingWord);
		int end = result.indexOf(endingWord, begin);
		if(begin > -1 && end > begin){
			// The substring ends at begin-1, so the character just before the start word is
			// dropped too. A start word at index 0 would throw here.
			sb.append(result.substring(0, begin-1));	
			sb.append(result.substring(end + endingWord.length()));
		}else{
			sb.append(result);
		}
		return sb;
	}
	
	
	/**
	 * Add given String before the first occurence of the given word
	 * @param result 		: string to modify
	 * @param beforeWord 	: word in string result
	 * @param complement 	: complement to write
	 * @return	the modified string
	 */
	private static StringBuilder addPart(String result, String beforeWord, String complement){
		StringBuilder sb = new StringBuilder();	
		int begin = result.indexOf(beforeWord);
		if(begin > -1){
			// The cut ends at begin-1, so the character just before the word is replaced by the
			// complement. For "ab<title>", the result is "a" + complement + "<title>".
			sb.append(result.substring(0, begin-1));	
			sb.append(complement);
			sb.append(result.substring(begin));
		}else{
			sb.append(result);
		}
		return sb;
	}
	
	/**
	 * Transform an html page by cleaning it and completing it
	 * @param htmlString : the html as text to modify
	 * @param helpUrl : URL from this html part
	 * @return	the formatted html
	 */
	public static String getFormattedHelp(String htmlString, URL helpUrl){
		// Ignore x3doc url
		if(helpUrl.getPath().indexOf("/com.zenvonor.x3.xdt.dltk.doc/") == -1){
			return replaceHref(htmlString, helpUrl);
		} else {
			Pattern p = 
					Pattern.compile(
							"[\\s\\S]*<meta\\s+name\\s*=\\s*\"revision\"\\s+content\\s*=\\s*\"([\\w\\.\\-]+)\"\\s*>[\\s\\S]*", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(htmlString); 
			if (m != null && m.matches() ) {
				return getFormattedHelpNew(htmlString, helpUrl);
			} else {
				return getFormattedHelpOld(htmlString, helpUrl);
			}
		}	
	}

	private static String getFormattedHelpOld(String htmlString, URL helpUrl){
		StringBuilder sb = new StringBuilder();

		// The style block is inserted before the title, so it still lands in the head before any
		// body parts are removed.
		sb = addPart(htmlString, "<title>", STYLE_COMPLEMENT);
		htmlString = sb.toString();
		sb = removePart(htmlString, "<table", "table>");
		htmlString = sb.toString();
		// After the first table is cut, the last remaining table is cut too.
		sb = removePart(htmlString, "<table", "table>", true);
		htmlString = sb.toString();
		htmlString = htmlString.replace("<h2>", "<h4>");
		htmlString = htmlString.replace("</h2>", "</h4>");
		htmlString = htmlString.replace("<p>&nbsp;</p>", "");
		htmlString = htmlString.replace("<p style='margin-right:7.5pt;margin-left:37.5pt'><span style='color:#4F657A'>&nbsp;</span></p>", "");
		// The font sizes are remapped from smallest to largest so that no value is shrunk twice.
		// Applying 10.0pt→9.0pt before 9.0pt→8.0pt would turn 10.0pt into 8.0pt.
		htmlString = htmlString.replace("font-size:9.0pt", "font-size:8.0pt");
		htmlString = htmlString.replace("font-size:10.0pt", "font-size:9.0pt");
		htmlString = htmlString.replace("font-size:10.5pt", "font-size:9.0pt");
		htmlString = htmlString.replace("font-size:11.0pt", "font-size:9.0pt");
		htmlString = htmlString.replace("font-size:11.5pt", "font-size:9.0pt");
		htmlString = htmlString.replace("font-size:12.0pt", "font-size:9.0pt");
		htmlString = htmlString.replace("41.25pt", "2.0pt");
		htmlString = htmlString.replace("37.5pt", "2.0pt");

		htmlString = htmlString.replace("href=\"X3L4G.css\"", "");
		// Link rewriting runs before the hr removal. That removal matches no href, so the relative
		// order does not matter.
		htmlString = replaceHref(htmlString, helpUrl);
		htmlString = htmlString.replace("<hr size=2 width=\"100%\" align=center>", "");
		return htmlString;
	}
	
	private static String getFormattedHelpNew(String htmlString, URL helpUrl){
		StringBuilder sb = new StringBuilder();

		sb = addPart(htmlString, "<title>", STYLE_COMPLEMENT);
		htmlString = sb.toString();

		// This cuts from the first "<body onload" to the closing body tag.
		sb = removePart(htmlString, "<body onload", "</body>");
		htmlString = sb.toString();
		
		// Every script block is removed, not only the first. This is the only removal that uses
		// the repeating variant.
		sb = removeAllPart(htmlString, "<script", "/script>");
		htmlString = sb.toString();
		
		sb = removePart(htmlString, "<div id=\"footer\">", "/div>");
		htmlString = sb.toString();

		sb = removePart(htmlString, "<div id=\"lmainmenu\">", "/div>");
		htmlString = sb.toString();

		sb = removePart(htmlString, "<div id=\"topNBHome\">", "/div>");
		htmlString = sb.toString();
		
		sb = removePart(htmlString, "<div id=\"topNBPath\">", "/div>");
		htmlString = sb.toString();
		
		sb = removePart(htmlString, "<div id=\"topNBLinks\">", "/div>");
		htmlString = sb.toString();
		
		sb = removePart(htmlString, "<div id=\"pageHeader\">", "/div>");
		htmlString = sb.toString();
		
		htmlString = htmlString.replace("<p>&nbsp;</p>", "");
		
		htmlString = replaceHref(htmlString, helpUrl);
		
		return htmlString;
	}

	/**
	 * Point all links to the x3-doc scheme
	 * @param htmlString : the html as text to modify
	 * @return	the modified html
	 */
	private static String replaceHref(String htmlString, URL helpUrl){

		 // Every href gets the x3-doc scheme prepended. A link that is already absolute ends up
		 // with the scheme in front of its own.
		 htmlString = htmlString.replace("href=\"", "href=\"x3-doc:///");
		 
		 return htmlString;
	}
	
}
