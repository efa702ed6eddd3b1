package com.ixvodex.trace;

import java.util.StringTokenizer;

public class CXmlParser
{
	CXmlSaxHandler pXmlSaxHandler;

	//-------------------------------------------------------------------------
	//  Constructors
	//-------------------------------------------------------------------------
	public CXmlParser(CXmlSaxHandler aXmlSaxHandler)
	{
		pXmlSaxHandler = aXmlSaxHandler;
	}

	//-------------------------------------------------------------------------
	//  Public methods
	//-------------------------------------------------------------------------
	public void parseContent(String aBuffer)
	{
		if((aBuffer == null) || (aBuffer.length()==0))
		{
			StringBuilder wSB = new StringBuilder(".parseContent\tNO BUFFER");
			pXmlSaxHandler.localAddLineObj(this, 9, wSB.toString());
			return;
		}
			
		try
		{
			// Splitting to tags <...>
			StringTokenizer wST = new StringTokenizer(aBuffer, "<"); ///  --> <bbb g="v" g="v" ..> ccc <ddd> eee </ddd> </aaa>
			// Each token is the text after one '<', up to the next '<'; any text before the first
			// '<' is treated as a tag too.
			while(wST.hasMoreTokens())
			{
				String  wTagText = wST.nextToken();  ///  --> bbb g="v" g="v" ..> ccc
				
				// An empty tag text never appears here because StringTokenizer skips empty tokens
				// between consecutive '<'.
				if(wTagText.charAt(0) == '/')        ///  --> /ddd> eee </ddd>   !! CAN CONTINUE UNTIL </aaa>          
					doTagEnd(wTagText);              
					
				else if(wTagText.charAt(0) == '?')   ///  --> ?xml ....
					doDocStart(wTagText);
					
				else
					parseOneTag(wTagText);
			}
				
		}
		catch(Exception e)
		{
			StringBuilder wSB = new StringBuilder(".parseContent\t EXCEPTION");
			pXmlSaxHandler.localAddLineObj(null, 0, CTraceUtil.formatMess(e, wSB.toString()));
		}
	}
	private void parseOneTag(String aTagText)
	{
		String wTagName=""; 
		CXmlAttributs wAttributs=null; 
		String wTagContent="";
		
		StringTokenizer wST = new StringTokenizer(aTagText, ">"); ///  --> bbb g="v" g="v" ..> ccc

		if(wST.hasMoreTokens())              
		{
			String wTagPart = wST.nextToken().replace('\t', ' ').replace('\r', ' ').replace('\n', ' '); ///  --> bbb g="v" g="v" ..
			// Tabs and line breaks count as spaces; only the first space separates name from
			// attributes, and a tag like "bbb/" without a space keeps the '/' in its name.
			int  wPos = wTagPart.indexOf(' ');
			if(wPos > -1)
			{
				wTagName = wTagPart.substring(0, wPos);   ///  --> bbb
				wTagPart = wTagPart.substring(wPos + 1);  ///  g="v" g="v" ..
				wAttributs = parseAttributs(wTagPart);
			}
			else	
				wTagName = wTagPart;
		}
		
		// Only text up to the first '>' after the tag is the content; a '>' inside content cuts
		// it.
		if(wST.hasMoreTokens())
			wTagContent =  cleanContent(wST.nextToken());  /// ccc

		doTagSart(wTagName, wAttributs, wTagContent);
	}
	/**
	 * Parses attributes.
	 * @param aTagPart Text to parse.
	 * @return The attributes, or null if there are none.
	 */
	private CXmlAttributs parseAttributs(String aTagPart)   /// ..g="v" g="v" ..
	{
		CXmlAttributs wAttributs=null;

		StringTokenizer wST = tokenizeAttributs(aTagPart);  /// ..g="v" g="v" g="v <" ..  => comme ca chaque token est un attribut  
		if (wST.countTokens() > 0)
		{
			wAttributs =  new CXmlAttributs();
			while (wST.hasMoreTokens())
			{
				String wAttributText = wST.nextToken();   ///  --> g="v 
			
				int  wPos = wAttributText.indexOf('=');
				// Tokens without '=' are skipped; a repeated key keeps the last value.
				if(wPos > -1)
				{
					String wKey = wAttributText.substring(0, wPos);
					String wData = wAttributText.substring(wPos + 1);
					wAttributs.put(wKey, cleanAttribut(wData));
				}
			}
		}
		
		return wAttributs;
	}
	/**
	 * Tokenize les attributs dans une chaine sans prendre en compte les blancs entre guillemets.
	 * Par defaut, les blancs servent de tokenizer.
	 * @param aText Chaine à parser.
	 * @return StringTokenizer Enumération des attributs non delimités par des guillemets.
	 */
	private static StringTokenizer tokenizeAttributs(String aText)
	{
		if((aText == null) || (aText.length()==0))
			return new StringTokenizer("");

		int wLen = aText.length();
		char[] wBuffer = new char[wLen]; 
		
		aText.getChars(0,wLen, wBuffer, 0);

		char wChar;
		boolean wOpen=false;

		for (int wI = 0; wI < wLen; wI++)
		{
			wChar = wBuffer[wI];
			// Quotes toggle an in-value flag so spaces inside values survive; an odd quote count
			// leaves the rest protected. A literal '|' in the text also splits tokens.
			if(wChar == '"')
			{
				wOpen = !wOpen; 
			}
			else if ((wChar == ' ') && !wOpen)
      	 	wBuffer[wI] = '|'; 
		}
			
		return new StringTokenizer(new String(wBuffer), "|");
	}
	/**
	 * Nettoie une valeur d'attribut
	 * @param aText Chaine à nettoyer.
	 * @return Texte entre le premier et le dernier guillemet, "???" si un guillemet manque.  
	 */
	private static String cleanAttribut(String aText)
	{
		if((aText == null) || (aText.length()==0))
			return aText;
		
		int wPos = aText.indexOf('\"'); 

		// "???" marks a value without an opening quote, or without a closing one after it.
		if(wPos == -1)
			return "???";     
		
		aText = aText.substring(wPos+1); 
		
		wPos = aText.lastIndexOf('\"');
		
		if(wPos == -1)
			return "???";    
				
		return aText.substring(0, wPos);     
	}
	/**
	 * Nettoie le contenu entre deux balises des caractères de contrôle.
	 * @param aText Chaîne à épurer.
	 * @return Chaîne épurée.
	 */
	private static String cleanContent(String aText)
	{
		if((aText == null) || (aText.length()==0))
			return aText;

		int wMax = aText.length();

		StringBuilder wSB = new StringBuilder(wMax);

		char wChar;

		for(int wI=0; wI<wMax; wI++)
		{
			wChar = aText.charAt(wI);

			// Drops control characters such as newline and tab, so multi-line content is joined
			// with no separator.
			if(!Character.isISOControl(wChar))
			{
				wSB.append(wChar);
			}
		}
		
		return wSB.toString();
	}
	/**
	 * Déclenche le démarrage d'une balise.
	 * @param aTagName Nom de balise.
	 * @param wAttributs Attributs de la balise, ou null si elle n'en a pas.
	 * @param aContent Contenu de la balise placé après le caractère '>' fermant la balise et 
	 * pouvant aller jusqu'au caractère '<' (début d'une autre balise).
	 */
	private void doTagSart(String aTagName, CXmlAttributs wAttributs, String aContent)
	{
		pXmlSaxHandler.startElement(aTagName, wAttributs, aContent);
	}
	private void doTagEnd(String aTagText)
	{
		int wPos = aTagText.indexOf('>');
		
		// Text after the first '>' is ignored; without a '>', substring throws and parseContent
		// catches it.
		String wTagName = aTagText.substring(1, wPos); // wPos can be -1: the exception is caught by parseContent
			
		pXmlSaxHandler.endElement(wTagName);
	}
	/**
	 * Déclenche le documentStart du parseur de contenu.
	 * @param aTagText Texte de la balise.
	 */
	private void doDocStart(String aTagText)
	{
		pXmlSaxHandler.startDocument();
	}
}
