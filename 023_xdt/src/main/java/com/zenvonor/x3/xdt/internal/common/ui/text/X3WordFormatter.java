/*
 * Rewrites source text so that identifiers outside string literals and '#' comments become their
 * keyword value when X3KeywordManager returns one, and otherwise are upper-cased, or capitalized
 * per underscore-separated part when the shared capitalize switch is on. getFormattedContent
 * passes only lines with balanced quotes to formatLine and copies the rest unchanged. formatLine
 * scans character by character, collecting a word until a non-word character flushes it, while
 * tracking quote and comment state.
 */
package com.zenvonor.x3.xdt.internal.common.ui.text;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.language.X3KeywordManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class X3WordFormatter 
{
	private static X3WordDetector _wordDetector = new X3WordDetector();
	private static volatile boolean capitalize = false;
	private static final char NULL_CHAR = 0;
	
	public static boolean getCapitalize()
	{
		return capitalize;
	}
	
	public static void setCapitalize(boolean capitalize)
	{
		X3WordFormatter.capitalize = capitalize;
	}
	
	private static void formatLine(String line, StringBuilder formattedLine)
	{	
		boolean	isComment 	= false;
		// Holds the opening quote while inside a literal and is empty outside one; only the same
		// quote closes it.
		String  isString 	= "";
		String  word 		= "";
		String	keyword		= null;
		int 	pos			= 0;
		
		try {
			
			
			int totalLength 	= line.length();
			line = line + " "; // Ensure at least one trailing empty character to set formattedLine
			
			for (; pos <= totalLength; pos++) {
				char c = line.charAt(pos);

				// Inside a string or comment nothing is collected, so each character reaches the
				// else branch with an empty word and is copied unchanged.
				if (isString.isEmpty() && !isComment && isWordChar(word, c))
					word = word + c;
				else {
					if (!isComment) {
						if (isString.isEmpty())
							keyword = X3KeywordManager.getDefault().getKeywordValue(word);

						if (keyword != null)
							word = keyword;
						else if (capitalize) {
							// Sentinel character so that trailing empty parts are kept by split, removed afterwards
							word = word + "\u00a7";

							// Example: my_var becomes my_var§, split into my and var§, rebuilt as
							// _My_Var§ and cut to My_Var; for ab_ the sentinel part keeps the
							// trailing underscore, giving Ab_.
							String  parts[] = word.split("_");
							StringBuilder str = new StringBuilder();

							for (String s : parts) {
								str.append('_');
								
								if (!s.isEmpty()) {

									int i = 0;
									
									// Leading characters that are not letters or digits are kept;
									// the first letter or digit is upper-cased and the rest left
									// as is.
									for (; i < s.length(); i++)
										if (Character.isLetterOrDigit(s.charAt(i)))
											break;

									str.append(s.substring(0, i));

									if (i + 1 <= s.length()) {
										str.append(s.substring(i, i + 1).toUpperCase());
										str.append(s.substring(i + 1));
									}
								}
							}

							word = str.substring(1, str.length() - 1);
						} else
							word = word.toUpperCase();

						formattedLine.append(word);
						keyword = null;
						word = "";

						// Start / End string activation
						if (isString.isEmpty()) {
							if (c == '"' || c == '\'')
								isString = Character.toString(c);
						} else if (isString.equals(Character.toString(c)))
							isString = "";
					}

					// Comment activation
					if ((c == '#') && isString.isEmpty())
						isComment = true;

					// End of line
					if ((c == '\r') || (c == '\n'))
						isComment = false;

					// The padding space only flushes the last word and is never written.
					if (pos < totalLength)
						formattedLine.append(c);
				}
			}
			
			return;
		} catch (Exception exc) {
			exc.printStackTrace();
			return;
		}
	}
	
	public static boolean isConsistentLine(String line) {
		char	currentDelimiter = NULL_CHAR;

		int i = 0, lg = line.length();

		for (; i < lg; i++) {
			char c = line.charAt(i);

			// A quote of the other kind inside an open literal is ignored; the line counts as
			// consistent only when every opened literal is closed.
			if (c == '\'' || c == '\"')
				if (currentDelimiter == NULL_CHAR)
					currentDelimiter = c;
				else if (currentDelimiter == c)
					currentDelimiter = 0;
		}

		return (currentDelimiter == NULL_CHAR);
	}
	
	public static String getFormattedLine(String line)
	{
		StringBuilder formattedLine = new StringBuilder();
		formatLine(line, formattedLine);
		return formattedLine.toString();
	}
	
	public static String getFormattedContent(String content)
	{
		StringBuilder formattedLine = new StringBuilder();
		BufferedReader	reader = new BufferedReader(new StringReader(content));
		
		try
		{
			// readLine strips line terminators, so every output line, the last included, ends with
			// a bare \n.
			for(String line; (line = reader.readLine()) != null;) 
			{
				if (isConsistentLine(line))
					formatLine(line, formattedLine);
				else
					formattedLine.append(line);
				formattedLine.append("\n");
			}
		}
		catch(IOException exc)
		{
			X3CommonCore.logException("Failed to format content", exc);
			return content;
		}
			
		return formattedLine.toString();
	}
	
	private static boolean isWordChar(String word, char c)
	{	
		if ((_wordDetector.isWordPart(c) && (!word.isEmpty())) || (_wordDetector.isWordStart(c) && word.isEmpty()))
			return true;
		return false;
	}
}
