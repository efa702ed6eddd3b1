/*
 * Turns a string into HTML. Text that is not RTF is HTML-encoded, and its newlines become <br>.
 * RTF text has its \line control words rewritten to \par, is parsed by Swing's RTFEditorKit into a
 * styled document, and is then written out as HTML by CRtf2HtmlWriter through the nested editor
 * kit.
 */
package com.ixvodex.util.rtf;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.encoder.CXtdHTMLEncoder;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class CRtf2HtmConverter {

	private static final String PREFIX_RTF	= "{\\rtf";
	
private static final String sSlash			= "\\x5c" ;			// A backslash, as a regular expression hex escape.
	/**
	 * Matches \line either after a non-backslash character, which group 2 keeps, or at the start
	 * of the input; after a backslash it is left alone. For example "a\line b" becomes "a\par b";
	 * at the start, the null group 2 adds nothing.
	 */
	private static final Pattern sRegExp	= Pattern.compile("(([^"
        											+sSlash
        											+"])"
        											+sSlash
        											+"line)|(^"
        											+sSlash
        											+"line)") ;
	private static final String sReplacement = "$2\\\\par" ;	
	
	private static final String sShiftLine = "\\line" ;

	private static final String EOL			= "\n" ;
	private static final String HTML_NEWLINE = "<br>" ;
	
	public static String convert( final String aRtf, int aLineBreakHeight )
	 throws Exception {
		// A null input gives an empty string rather than an exception.
		if (aRtf == null) return "" ;
		String wRtf = CXStringUtils.strFullTrim(aRtf) ;

		// The text counts as RTF only when, after trimming, it begins exactly with "{\rtf".
		if (wRtf.indexOf(PREFIX_RTF) != 0) {	// not in Rtf format !
			return CXtdHTMLEncoder.encode(wRtf).replaceAll(EOL, HTML_NEWLINE) ;
		}


		// Replaces the \line control words by \par
		if (wRtf.indexOf( sShiftLine ) >= 0) {
	        Matcher wMatcher	= sRegExp.matcher(wRtf) ;
	        wRtf			= wMatcher.replaceAll(sReplacement) ;
		}


		StyleContext rtf_context = new StyleContext() ;
		DefaultStyledDocument rtf_doc = new DefaultStyledDocument( rtf_context ) ;
		
		RTFEditorKit rtfEditorKit = new RTFEditorKit() ;
		rtfEditorKit.read( new StringReader(wRtf), rtf_doc, 0 ) ;

		CRtf2HtmEditorKit htmlEditorKit	= new CRtf2HtmEditorKit() ;		
		return htmlEditorKit.toHtml(rtf_doc, true, aLineBreakHeight ) ;
	}
	
	
	public static class CRtf2HtmEditorKit extends HTMLEditorKit {
	
		private static final long serialVersionUID = 1L ;
		
		public	String toHtml( StyledDocument aDoc, boolean aContentOnly, int aLineBreakHeight ) throws Exception {
			CRtf2HtmlWriter htmW = new CRtf2HtmlWriter( new StringWriter(), aDoc ) ;
	
			// A height of zero or less keeps the writer's default line break.
			if (aLineBreakHeight > 0) htmW.setLineBreak(aLineBreakHeight) ;
			
			return htmW.toHtml(aContentOnly) ;
		}
	}
}
