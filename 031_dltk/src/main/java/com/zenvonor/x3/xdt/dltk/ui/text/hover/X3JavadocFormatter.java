/*
 * Builds two renderings of one XdtMethodInfo. format produces an HTML fragment for a hover: the
 * description paragraph, then a definition list of deprecation, scope, parameters, return, since
 * and see entries. formatJavadocSourceCode produces plain comment lines, each started by the
 * caller's newline and comment character, using @-style tags. Both walk the same fields in the
 * same order, and paired private overloads of printTagValue, printParam and print emit the HTML or
 * the plain form.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodParamInfo;

import java.io.Reader;
import java.io.StringReader;

public class X3JavadocFormatter {

	private static final String HTML_nbsp = "&nbsp;";

	public static Reader format(XdtMethodInfo methodInfo) {
		StringBuffer buf = new StringBuffer();
		buf.append("<p>"); //$NON-NLS-1$
		String methodText = methodInfo.getText();
		if (methodText != null) {
			// Normalises <BR/> to <br> so the check below only has to recognise one form of line
			// break.
			methodText = methodText.replaceAll("<BR/>", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(methodText);
			// Appends <br> only when the text doesn't already end with one; for example,
			// "Hello<BR/>" becomes "Hello<br>" and gets no second break. The length guard keeps
			// substring in range: with empty text the buffer holds just "<p>" (3 chars) and a <br>
			// is added.
			if (buf.length()<4 || !"<br>".equals(buf.substring(buf.length()-4))) //$NON-NLS-1$
				buf.append("<br>"); //$NON-NLS-1$
		}
		buf.append("<dl>");  //$NON-NLS-1$
		printTagValue(buf,"@deprecated",methodInfo.getDeprecated());
		// The scope is passed as the tag with an empty value, so only its capitalised label is
		// written and no emphasised text follows; a null scope writes nothing.
		printTagValue(buf,methodInfo.getScope(),""); //$NON-NLS-1$
		printParam(buf, methodInfo); 
		if (methodInfo.isFunction()) {
			print(buf,"Returns:",methodInfo.getReturnText()); //$NON-NLS-1$
		}
		print(buf,"Since:",methodInfo.getSince()); //$NON-NLS-1$
		print(buf,"See Also:",methodInfo.getSee()); //$NON-NLS-1$
		
		buf.append("</dl>"); //$NON-NLS-1$
		buf.append("</p>"); //$NON-NLS-1$
		String result = buf.toString();
		return new StringReader(result);
	}

	/**
	 * Writes one parameter row as <dd><b>param</b>&nbsp;text</dd>; printParam passes the parameter
	 * code as the bold part and the name as the text.
	 */
	private static void printElement(StringBuffer buff, String param, String text) {
		buff.append("<dd>");
		// paramName
		buff.append("<b>"); //$NON-NLS-1$
		buff.append(param);
		buff.append("</b>").append(HTML_nbsp); 
		// paramText
		buff.append(text);
		buff.append("</dd>");
	}
	
	/**
	 * Plain counterpart: starts a new comment line reading "commentChar tag param text", separated
	 * by single spaces.
	 */
	private static void printElement(StringBuffer buff, String tag, String param, String text, String sNewLine, String sCommentChar) {
		buff.append(sNewLine);
		buff.append(sCommentChar);
		buff.append(" "); //$NON-NLS-1$
		// Tag
		buff.append(tag);
		buff.append(" "); //$NON-NLS-1$
		// paramName
		buff.append(param);
		// paramText
		buff.append(" "); //$NON-NLS-1$
		buff.append(text);
	}

	public static Reader formatJavadocSourceCode(XdtMethodInfo methodInfo, String sNewLine, String sCommentChar) {
		StringBuffer buf = new StringBuffer();
		String methodText = methodInfo.getText();
		if(methodText == null) {
			methodText = ""; //$NON-NLS-1$
		}else{
			methodText = methodInfo.getText().trim();
		}
		String sCommentLine = sNewLine + sCommentChar + " "; //$NON-NLS-1$
		// CRLF is replaced before the lone "\n" so no stray \r is left behind. The matches are
		// case-sensitive, so only the uppercase <BR>, </P> and <P> forms are handled.
		methodText = methodText.replace("\r\n", "<BR>"); //$NON-NLS-1$ //$NON-NLS-2$
		methodText = methodText.replace("\n", "<BR>");  //$NON-NLS-1$//$NON-NLS-2$
		methodText = methodText.replace("<BR/>", "<BR>"); //$NON-NLS-1$ //$NON-NLS-2$
		methodText = methodText.replace("</P>", "<BR>");  //$NON-NLS-1$//$NON-NLS-2$
		// Every break becomes a new comment line; with "\n" and "*", "A\nB" becomes "A\n* B".
		methodText = methodText.replace("<BR>", sCommentLine); //$NON-NLS-1$
		methodText = methodText.replace("<P>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if(methodText != null) {
			buf.append(methodText);			
		}
		
		// Writes a bare comment line that separates the text from the tag lines, each of which
		// starts its own line.
		buf.append(sNewLine);
		buf.append(sCommentChar);
		printTagValue(buf,"@deprecated",methodInfo.getDeprecated(),sNewLine,sCommentChar); //$NON-NLS-1$
		printTagValue(buf,methodInfo.getScope(),"",sNewLine,sCommentChar); //$NON-NLS-1$
		printParam(buf, methodInfo, sNewLine, sCommentChar); 
		if (methodInfo.isFunction()) {
			print(buf,"@return",methodInfo.getReturnText(),sNewLine,sCommentChar); //$NON-NLS-1$
		}
		
		print(buf,"@since",methodInfo.getSince(),sNewLine,sCommentChar); //$NON-NLS-1$
		print(buf,"@see",methodInfo.getSee(),sNewLine,sCommentChar); //$NON-NLS-1$

		return new StringReader(buf.toString());
	}

	/**
	 * The "Parameters:" header is written whenever the count is nonzero, even if every getParam
	 * call returns null.
	 */
	private static void printParam(StringBuffer buf, XdtMethodInfo methodInfo) {
		int nbParams = methodInfo.getParamNumber();
		if(nbParams == 0) {
			return;
		}
		buf.append("<dt>"); //$NON-NLS-1$
		buf.append("Parameters:"); //$NON-NLS-1$
		buf.append("</dt>"); //$NON-NLS-1$

		for(int i=0;i<nbParams;i++) {
			XdtMethodParamInfo param = methodInfo.getParam(i);
			if (param != null) {
				printElement(buf, param.getCode(), param.getName());
			}
		}
	}

	private static void printParam(StringBuffer buf, XdtMethodInfo methodInfo, String sNewLine, String sCommentChar) {
		int nbParams = methodInfo.getParamNumber();
		if(nbParams == 0) {
			return;
		}

		for(int i=0;i<nbParams;i++) {
			XdtMethodParamInfo param = methodInfo.getParam(i);
			if (param != null) {
				printElement(buf, "@param", param.getCode(), param.getName(), sNewLine, sCommentChar);  //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Only null skips the entry; an empty value still writes the key with an empty <dd>.
	 */
	private static void print(StringBuffer buff, String key, String value) {
        if (value != null) {
        	buff.append("<dt>");
        	buff.append(key);
        	buff.append("</dt>");
            buff.append("<dd>");
            buff.append(value);
            buff.append("</dd>");
        }
    }
	
	private static void print(StringBuffer buff, String key, String value, String sNewLine, String sCommentChar) {
		if (value != null) {
			buff.append(sNewLine);
			buff.append(sCommentChar);
			buff.append(" "); //$NON-NLS-1$
			buff.append(key);
			buff.append(" "); //$NON-NLS-1$
			buff.append(value);
			
		}
	}
	
	private static void printTagValue(StringBuffer buff, String tag, String value) {
        if (tag ==null || value == null) return;
        // Drops the first character and capitalises the second, so "@deprecated" becomes
        // "Deprecated". A tag shorter than two characters makes substring throw.
        String code = tag.substring(1, 2).toUpperCase() + tag.substring(2);

		buff.append("<p>");
		buff.append("<strong>").append(code).append(".</strong>");
		// A non-empty value is emphasised after a non-breaking space; an empty value leaves the
		// label alone.
		if (value != null && value.length() > 0) {
			buff.append("<em>").append(HTML_nbsp);
			buff.append(value);
			buff.append("</em>");
		}
		buff.append("</p>");
    }
	
	/**
	 * Plain form: writes the tag on a new comment line and omits the value when it is empty.
	 */
	private static void printTagValue(StringBuffer buff, String tag, String value, String sNewLine, String sCommentChar) {
		if (tag ==null || value == null) return;
		buff.append(sNewLine);
		buff.append(sCommentChar);
		buff.append(" "); //$NON-NLS-1$
		buff.append(tag);
		if (value != null && value.length() > 0) {
			buff.append(" "); //$NON-NLS-1$
			buff.append(value);
		}
    }
}
