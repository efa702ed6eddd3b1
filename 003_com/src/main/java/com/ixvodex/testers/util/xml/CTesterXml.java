/*
 * A console tester that runs XML exercises chosen by a command word: it formats a file, parses
 * bundled samples with SAX and DOM, builds and round-trips a reply document, and splits, cleans,
 * loads and searches history files. monitorCommand sends the remaining tokenizer to one display
 * method per word. Each display method writes to the tester output through addLine and finishes
 * with a prompt. Most of them print the exception and "KO" on failure, while format and dom append
 * the exception text to the prompt instead. pHistoryDelivries is the only state kept between
 * commands: "load" fills it and "search" needs it, so load must run first.
 */
package com.ixvodex.testers.util.xml;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.util.xml.CXmlParser;
import com.zenvonor.x3.history.CHistoryDelivries;
import com.zenvonor.x3.history.CHistoryElement;
import com.zenvonor.x3.history.CHistorySelector;
import com.zenvonor.x3.history.CHistorySpliter;
import com.zenvonor.x3.history.EHistoryKindOfSelection;
import com.zenvonor.x3.history.EHistorySelectionOperator;

import java.io.StringReader;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class CTesterXml extends CConsoleTester
{
	/**
	 * Command words compared with equals in monitorCommand, so each must match aCommand exactly.
	 */
	private static final String CMDE_FORMAT=		"format";
	private static final String CMDE_LOADHISTORY=   "load";
	private static final String CMDE_PARSE_DOM =	"dom";
	private static final String CMDE_PARSE_SAX = 	"sax";
	private static final String CMDE_PARSEHISTORY = "history";
	private static final String CMDE_PARSEX3WORLD =	"x3world";
	private static final String CMDE_PATHS = 		"paths";
	private static final String CMDE_PORTAL = 		"portal";
	private static final String CMDE_SPLITHISTORY =	"split";
	private static final String CMDE_CLEANHISTORY =	"clean";
	private static final String CMDE_SEARCHHISTORY= "search";

	
	/**
	 * Runs the tester inside the console loop; any Throwable that escapes construction or the loop
	 * is printed and ends the JVM with status 1.
	 */
	public static void main(String[] args)
	{
		try	{ CConsoleTester.main(new CTesterXml(args)); }
		catch (Throwable e) { System.out.println("main(): EXCEPTION\n");
							  System.out.println(CException.eInString(e));
							  System.exit(1); 
		}
	}

	/**
	 * Instance value returned by getVersion.
	 */
	private String VERSION = "2008/07/04,20:00:00,000";

	public CTesterXml(String[] aArgs) throws CTesterException
	{
		super(aArgs);
	}

	/**
	 * Appends one line per command after the base help; the three search examples describe the
	 * presets that buildSelectorFromId accepts for ids "1", "2" and "3".
	 */
	@Override
	protected void buildHelp(StringBuilder aHelp)
	{ 
		super.buildHelp(aHelp);

		aHelp.append(CMDE_FORMAT).append('\n');
		aHelp.append(CMDE_PARSE_SAX).append('\n');
		aHelp.append(CMDE_PARSE_DOM).append('\n');
		aHelp.append(CMDE_PARSEX3WORLD).append("\t: parse X3World\n");
		aHelp.append(CMDE_PARSEHISTORY).append("\t: parse history\n");
		aHelp.append(CMDE_SPLITHISTORY).append("\t: split history\n");
		aHelp.append(CMDE_CLEANHISTORY).append("\t: clean splited history\n");
		aHelp.append(CMDE_LOADHISTORY).append("\t: load history\n");
		aHelp.append(CMDE_SEARCHHISTORY).append("\t: search history [all|list|find [operator [value ]]]\n");
		aHelp.append("\t\t- search \"1\" => KindOfSelection=[all] \n");
		aHelp.append("\t\t- search \"2\" => KindOfSelection=[find] Value=[Admin AND impossible] Case=[false] \n");
		aHelp.append("\t\t- search \"3\" => KindOfSelection=[list] Operator=[>=] Value=[159001300] \n");
		aHelp.append(CMDE_PORTAL).append('\n');
		aHelp.append(CMDE_PATHS).append('\n');
	}

	/**
	 * Loads the X3PORTAL sample and embeds it in a hand-built spgm reply. The reply is then shown
	 * four ways so they can be compared: as a dump, serialized, reparsed through the W3C DOM, and
	 * reparsed through CLDomParser.
	 */
	private void displayBuildPortalReply(StringTokenizer aST)
	{ 
		CXmlFormater wFormater = new CXmlFormater(pTracer);

		try	{

			ResourceBundle wRes = ResourceBundle.getBundle("com.ixvodex.testers.util.xml.XmlSamples");
			String wXml = wRes.getString("X3PORTAL");
			addLine(wFormater.format(wXml));
			addLine("==================================================================");

	// Contruction avec CLDomElement
	// ===============================================
	CLDomDocument wLDomSpgmt = new CLDomDocument();
	// spgm is the document root; its four attributes are set before any children are added.
	CLDomElement wSpgm= wLDomSpgmt.createElement("spgm");
	wSpgm.setAttribute("errt", 0);
	wSpgm.setAttribute("errp","@SUPERV.TRT/SUBAPSUTI$adx");
	wSpgm.setAttribute("errn", 0);
	wSpgm.setAttribute("errl", 0);
	wLDomSpgmt.appendChild(wSpgm);
	
		//Version avec resu.CLOB vide, param au niveau de spgm
		CLDomElement wResu = wLDomSpgmt.createElement("resu");
		wResu.setAttribute("typ","NULL");
		wSpgm.appendChild(wResu);
						
		CLDomElement wParam = wLDomSpgmt.createElement("param");
		wParam.setAttribute("num", 2);
		wParam.setAttribute("poste", 0);
		wSpgm.appendChild(wParam);	
							
		wResu = wLDomSpgmt.createElement("resu");
		wResu.setAttribute("typ","CLOB");
		// The whole sample travels as character data of the inner resu, not as child elements.
		wResu.setCData(wXml);
		wParam.appendChild(wResu);
	
	addLine("==================================================================");
	addLine(wLDomSpgmt.dump());
	addLine("==================================================================");

	String wXmlReply = wLDomSpgmt.serialize();
	addLine(wFormater.format(wXmlReply));
	addLine("==================================================================");

	// Reparsing the serialized text with a standard DOM checks the serializer's output; if this
	// throws, the catch prints the exception and KO.
	Document wDomReply = CDomFacilities.getDocument(wXmlReply);
	addLine(wFormater.format(CDomFacilities.toXml(wDomReply)));
	addLine("==================================================================");
	
	//Test CLDomDocument.serialize
	CLDomDocument wLDomReply = new CLDomParser(pTracer).parse(new StringReader(wXmlReply));
	addLine(wFormater.format(wLDomReply.serialize()));
	
	addLine("==================================================================");
	addLineAndPrompt(1, "OK");
			} catch (Throwable e){	addLine(e);
									addLineAndPrompt(1, "KO"); }
		
	}

	/**
	 * The first token is either a file name under ./FILES/test_xml/ or "html", and a second token
	 * re-decides the style. Examples: "format a.xml html" reads a.xml in HTML style; "format html"
	 * reads OAUS.xsd in HTML style; "format html x" reads OAUS.xsd in plain style, because the
	 * second token overwrites the flag.
	 */
	private void displayFormat(StringTokenizer aST)
	{
		StringBuilder wSB = new StringBuilder(1024); 
		boolean isHtmlStyle=false;
		try	{
			String wResId = "OAUS.xsd";
			if (aST.hasMoreTokens()) 
			{  String wTok = aST.nextToken(); 
			
				//Fichier ?
				isHtmlStyle = wTok.equalsIgnoreCase("html");
				if (!isHtmlStyle) wResId = wTok;
			}

			//HTML style as second argument ?
			if (aST.hasMoreTokens()) 
			{  String wTok = aST.nextToken(); 
				isHtmlStyle = wTok.equalsIgnoreCase("html");
			}
			
			String wPath = "./FILES/test_xml/"+wResId;
			
			CXFileUtf8 wXmlFile = new CXFileUtf8(wPath);
			String wXmlFlow = wXmlFile.readAll();
			
			CXmlFormater wXmlFormater = new CXmlFormater(pTracer);
			if (isHtmlStyle)
				wXmlFormater.setHtmlStyle();
			// A failure anywhere above replaces the formatted text with the exception text, so the
			// prompt shows exactly one of the two.
			wSB.append(wXmlFormater.format(wXmlFlow));
		}catch (Throwable e) 
				{ wSB.append(CException.eInString(e)); }
		super.addLineAndPrompt(1,wSB.toString());
	}

		/**
		 * Holds the deliveries from the last successful load and is replaced by each new one;
		 * search refuses to run while it is null.
		 */
		private CHistoryDelivries pHistoryDelivries = null; 			
	/**
	 * Merges the FILES\split and FILES\merge directories into one delivery set and saves it as
	 * "history-loaded". The field is assigned only after save returns, so a failed load keeps the
	 * previous set.
	 */
	private void displayLoadHistory(StringTokenizer aST)
	{ 
		try	{
			String wSourcePath = "FILES\\split";
			String wSourcePath2 = "FILES\\merge";
			addLineSep();
			addLineDescr("SourcePath", wSourcePath);
			addLineDescr("SourcePath", wSourcePath2);
			CHistoryDelivries wDelivries = new CHistoryDelivries(getTracer(), new CXFileDir(wSourcePath));
			wDelivries.addSource(new CXFileDir(wSourcePath2));
			CXDomUtils wDomUtils = wDelivries.load();
			addLineDescr("Xml size", wDomUtils.toXml().length());
			wDelivries.save("history-loaded");
			
			addLine("Delivries infos:"); addLine(wDelivries.toStringDescr());
			pHistoryDelivries = wDelivries;
			addLineAndPrompt(1, "OK");
		} catch (Throwable e){	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}
	
	/**
	 * With no token the selection kind defaults to the KOS_ALL label. A first token starting with
	 * a digit picks a preset, and any other token is read as a kind label with optional operator
	 * and value. StringTokenizer never yields empty tokens, so charAt(0) always has a character to
	 * read.
	 */
	private void displaySearchHistory(StringTokenizer aST)
	{ 
		try	{
			if (pHistoryDelivries==null) throw new Exception("pHistoryDelivries not loaded !");

			String wKosLib= EHistoryKindOfSelection.KOS_ALL.getLib();
			if (aST.hasMoreTokens()) wKosLib = aST.nextToken();
			
			CHistorySelector wSelector;
			// For example, "search 3" takes the preset path, while "search list >= 100" passes
			// "list" and the remaining tokens to buildSelectorFromST.
			if (Character.isDigit(wKosLib.charAt(0)))
			{	wSelector = buildSelectorFromId(wKosLib);
			} else 
			{	wSelector = buildSelectorFromST(wKosLib, aST);}

			addLine(wSelector.toStringDescr());
			
			CXDomUtils wDomUtils = pHistoryDelivries.search(wSelector);
			
			saveSearch(wSelector, wDomUtils);
			addLineAndPrompt("OK");
		} catch (Throwable e){	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}
	
	/**
	 * Writes the indented result to FILES\search\<kind label>.xml and creates the directory if it
	 * is missing. A later search of the same kind overwrites the file. The character and byte
	 * counts differ whenever the text holds characters encoded on more than one byte.
	 */
	private void saveSearch(CHistorySelector aSelector, CXDomUtils aDomUtils) throws Exception
	{
		//Sauvegarde dans .\FILES\search
			CXFileDir wDir = new CXFileDir(".\\FILES\\search");
			if (!wDir.exists()) wDir.createHierarchy();
			CXFileUtf8 wFile = new CXFileUtf8(wDir, aSelector.getKosLib()+".xml");
			addLineDescr("Search result file", wFile.getAbsolutePath());
			String wBuff = CHistoryElement.toXmlIndented(aDomUtils.getRootElmt());
			wFile.writeAll(wBuff);
			addLineFormated("Search result size [%,d]chars  [%,d]bytes", wBuff.length(), wFile.length());
	}
	
	/**
	 * Missing tokens fall back to GREATER_OR_EQUAL and "159001300". The last two arguments are
	 * case-insensitive and full-text, the same flags the presets use.
	 */
	private CHistorySelector buildSelectorFromST(String aKosLib,StringTokenizer aST) throws Exception
	{
		String wValue;
		    
		EHistoryKindOfSelection wKOS = EHistoryKindOfSelection.getSelectionOperator(aKosLib);

		EHistorySelectionOperator wOperator = EHistorySelectionOperator.GREATER_OR_EQUAL;
		if (aST.hasMoreTokens()) wOperator = EHistorySelectionOperator.getSelectionOperator(aST.nextToken());

		wValue = "159001300"; if (aST.hasMoreTokens()) wValue = aST.nextToken();	

		return new CHistorySelector(pTracer, wKOS, wOperator, wValue, false, true);
	}

	/**
	 * The id is compared exactly, so only "2" and "3" get special selectors; "1", "02" or "42" all
	 * fall back to KOS_ALL with an empty value.
	 */
	private CHistorySelector buildSelectorFromId(String aSelectorId) throws Exception
	{
		String wWords,wKeys;
		boolean wCaseSensitive, wFullText;
		CHistorySelector wSelector;
		    
		if (aSelectorId.equals("2"))
		{
			wWords="Admin AND impossible";wCaseSensitive = false;wFullText = true;
			wSelector = new CHistorySelector(pTracer, EHistoryKindOfSelection.KOS_FIND, EHistorySelectionOperator.UNDEFINED, wWords, wCaseSensitive, wFullText);
		} else if (aSelectorId.equals("3"))
		{
			wKeys="159001300";wCaseSensitive = false;wFullText = true;
			wSelector = new CHistorySelector(pTracer, EHistoryKindOfSelection.KOS_LIST, EHistorySelectionOperator.GREATER_OR_EQUAL, wKeys, wCaseSensitive, wFullText);
		} else
		{
			wSelector = new CHistorySelector(pTracer, EHistoryKindOfSelection.KOS_ALL, EHistorySelectionOperator.UNDEFINED, "", false, true); 
		} 
		return wSelector;
	}
	
	/**
	 * Deletes the split output under FILES\split and reports the count returned by cleanTargetDir;
	 * the history file path is only handed to the constructor.
	 */
	private void displayCleanHistory(StringTokenizer aST)
	{
		try	{
				String wHistoryPath = ".\\FILES\\history.xml";
				String wTargetPath = ".\\FILES\\split";
				addLineSep();
				addLineDescr("HistoryPath", wHistoryPath);
				addLineDescr("TargetPath", wTargetPath);
				CHistorySpliter wSpliter = new CHistorySpliter(getTracer(), new CXFileDir(wTargetPath), new CXFileText(wHistoryPath));
				int wNbCleaned = wSpliter.cleanTargetDir();
				addLineDescr("NbCleaned", wNbCleaned);
				addLineAndPrompt(1, "OK");
		} catch (Throwable e) {	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}
	
	/**
	 * The optional token names a sample, uppercased, with DEFPOOL as default. The parsed sample is
	 * queried by id, by tag and by tag plus attribute, printing "notfound" for null results. A
	 * second sample's root is then grafted in and the EXPLOIT01 entries element detached, with a
	 * serialization after each change.
	 */
	private void displayParseDom(StringTokenizer aST)
	{ 
		StringBuilder wSB = new StringBuilder(1024); 

		try	{ 
			String wSampleId = "DEFPOOL";
			if (aST.hasMoreTokens()) wSampleId=aST.nextToken().toUpperCase();
			ResourceBundle wRes = ResourceBundle.getBundle("com.ixvodex.testers.util.xml.XmlSamples");
				//Les échantillons utilisent '\u00a7' comme fin de ligne
				String wXml = wRes.getString(wSampleId).replace('\u00a7', '\n');
				
				CXmlFormater wFormater = new CXmlFormater(pTracer);

				CLDomParser wLDomParser = new CLDomParser(pTracer);
				CLDomDocument wLDomDocument = wLDomParser.parse(new StringReader(wXml));
				addLineSep(); addLine(1,wFormater.format(wLDomDocument.serialize()));
				addLineSep();
				
				CLDomElement wLDomElement = wLDomDocument.getFirstElementById("EXPLOIT01");
				addLine(1,(wLDomElement!=null?wLDomElement.toStringDescr():"notfound"));
				addLineSep();

				CLDomNodeList wNodeList = wLDomDocument.getElementsByTagName("chanel");
				addLine(1,(wNodeList!=null?"NbNodes="+wNodeList.getLength():"notfound"));
				addLineSep();

				wLDomElement = wLDomDocument.getFirstElementByTagName("initsize");
				addLine(1,(wLDomElement!=null?wLDomElement.toStringDescr():"notfound"));
				addLine(1,(wLDomElement!=null?wLDomElement.getTextValue():"notfound"));
				addLineSep();
								
				wLDomElement = wLDomDocument.getFirstElementByTagName("trace");
				addLine(1,(wLDomElement!=null?wLDomElement.toStringDescr():"notfound"));
				addLineSep(); addLine(1,(wLDomElement!=null?wFormater.format(wLDomElement.serialize()):""));
				addLineSep();
				
				wLDomElement = wLDomDocument.getFirstElementByTagNameAndAttr("chanel","name","grp");
				addLine(1,(wLDomElement!=null?wLDomElement.toStringDescr():"notfound"));
				addLineSep();

				wXml = wRes.getString("DEFONEENTRIES").replace('\u00a7', '\n');
				CLDomParser wLDomParser2 = new CLDomParser(pTracer);
				CLDomDocument wLDomDocument2 = wLDomParser2.parse(new StringReader(wXml));
				addLine(1,wFormater.format(wLDomDocument2.serialize()));  addLineSep();
				
				// The root of the second document is imported into the first and then appended as
				// the last child of the first document's root.
				CLDomNode wDefNode = wLDomDocument.importNode(wLDomDocument2.getDocumentElement());
				wLDomDocument.getDocumentElement().appendChild(wDefNode);
				addLine(1,wFormater.format(wLDomDocument.serialize()));					addLineSep();

				wLDomElement = wLDomDocument.getFirstElementByTagNameAndAttr("entries","id","EXPLOIT01");
				wLDomElement.detachMe();
				addLine(1,wFormater.format(wLDomDocument.serialize()));					addLineSep();
				
		}catch (Throwable e) 
				{ wSB.append(CException.eInString(e)); }
		// wSB only ever receives exception text here, so a successful run ends with an empty
		// prompt after the inline output.
		super.addLineAndPrompt(1,wSB.toString());
	}

	/**
	 * Runs doParse on FILES\history.xml; doParse prompts "OK" itself before this method's own "OK"
	 * prompt.
	 */
	private void displayParseHistory(StringTokenizer aST)
	{
		try	{
				String wPath = ".\\FILES\\history.xml";
				addLineSep();
				addLineDescr("Path", wPath);
				doParse(new CXFileText(wPath));
				addLineAndPrompt(1, "OK");
		} catch (Throwable e) {	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}
	
	private void displayParseSax(StringTokenizer aST)
	{ 
		CXmlFormater wFormater = new CXmlFormater(pTracer);

		try	{

			ResourceBundle wRes = ResourceBundle.getBundle("com.ixvodex.testers.util.xml.XmlSamples");
			String wXml = wRes.getString("SAMPLE1");
			addLine("==================================================================");
			// Shows the raw sample with a newline inserted between every adjacent pair of tags,
			// ahead of the formatter's version for comparison.
			addLine(wXml.replaceAll("><", ">\n<"));
			addLine("==================================================================");
			addLine(wFormater.format(wXml));
			addLine("==================================================================");
			
			// The handler echoes every SAX event back into this tester's output.
			CXmlSaxHandlerTester wXmlSaxHandlerTester = new CXmlSaxHandlerTester(this);

			CXmlParser wXmlParser = new CXmlParser(pTracer, wXmlSaxHandlerTester);
			boolean wResult = wXmlParser.parse(wXml);
			addLineDescr("parsing",String.valueOf(wResult));	

			addLineAndPrompt(1, "OK");
		} catch (Throwable e){	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}

	private void displayParseX3World(StringTokenizer aST)
	{
		try	{
				String wPath = ".\\FILES\\x3world.xml";
				addLineSep();
				addLineDescr("Path", wPath);
				// The success prompt comes from doParse alone; only failures are prompted here.
				doParse(new CXFileText(wPath));
		} catch (Throwable e) {	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}

	/**
	 * An optional token names the history file without its extension: "split h2" reads
	 * .\FILES\h2.xml. The output always goes to .\FILES\split, the directory that load reads and
	 * clean empties.
	 */
	private void displaySplitHistory(StringTokenizer aST)
	{
		try	{
				String wHistory = "history";
				if (aST.hasMoreTokens()) wHistory=aST.nextToken();
				
				String wTargetPath = ".\\FILES\\split";
				addLineSep();
				String wHistoryPath = ".\\FILES\\"+wHistory+".xml";
				addLineDescr("HistoryPath", wHistoryPath);
				addLineDescr("TargetPath", wTargetPath);
				CHistorySpliter wSpliter = new CHistorySpliter(getTracer(), new CXFileDir(wTargetPath), new CXFileText(wHistoryPath));
				CXDomUtils wDomUtils = wSpliter.split();
				addLineDescr("Xml size", wDomUtils.toXml().length());
				addLine("Spliter infos:"); addLine(wSpliter.toStringDescr());
				addLineAndPrompt(1, "OK");
		} catch (Throwable e) {	addLine(e);
								addLineAndPrompt(1, "KO"); }
	}
	
	@Override
	public void disposeTester()
	{
		super.disposeTester();
	}

	/**
	 * Fails before reading if the file does not exist. It prints the formatted source, feeds the
	 * raw text to the SAX parser, whose handler prints events between separators, and prints the
	 * boolean result. It ends with an "OK" prompt itself.
	 */
	private void doParse(CXFileText aFile) throws Exception
	{
		if (!aFile.exists()) throw new Exception(String.format("Fichier innexistant [%s]", aFile.getAbsolutePath()));
		
		CXmlFormater wFormater = new CXmlFormater(pTracer);		
		addLineSep();
		String wXml = aFile.readAll();
		addLine(wFormater.format(wXml));
		addLineSep();
		
		CXmlSaxHandlerTester wXmlSaxHandlerTester = new CXmlSaxHandlerTester(this);
		
//Parsing						
		CXmlParser wXmlParser = new CXmlParser(pTracer, wXmlSaxHandlerTester);
		boolean wResult = wXmlParser.parse(wXml);
		addLineSep(10);
		addLineDescr("parsing",String.valueOf(wResult));	
		
		addLineSep();
		
		addLineAndPrompt(1, "OK");
	}	
	

	@Override
	public String[] getCorrections()
	{
		// Returns an empty array, never null.
		return new String[0];
	}

	@Override
	protected String getTraceClientName()
	{ return "XML"; }

	@Override
	public String getVersion()
	{ return VERSION; }

	@Override
	public String[] initArgs(String[] args)
	{ return args; }

	/**
	 * The config is built from the argument array after base initialization, then displayed.
	 */
	@Override
	public void initTester() throws CException
	{
		super.initTester();
		super.setConfig(new CConfigTesterXml(super.getArgs()));
		displayConfig();
	}

	
	/**
	 * Returns false for any word not in the chain so the caller can treat it as unknown; a known
	 * word always returns true, whatever the command's outcome.
	 */
	@Override
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
	{
		boolean wKnownCommand = true;
			if (aCommand.equals(CMDE_FORMAT))
			{	displayFormat(aST); 
			} else if (aCommand.equals(CMDE_PARSE_SAX))
			{	displayParseSax(aST);
			} else if (aCommand.equals(CMDE_PARSE_DOM))
			{	displayParseDom(aST);
			} else if (aCommand.equals(CMDE_PORTAL))
			{	displayBuildPortalReply(aST);
			} else if (aCommand.equals(CMDE_PARSEX3WORLD))
			{	displayParseX3World(aST);
			} else if (aCommand.equals(CMDE_PARSEHISTORY))
			{	displayParseHistory(aST);
			} else if (aCommand.equals(CMDE_SPLITHISTORY))
			{	displaySplitHistory(aST);
			} else if (aCommand.equals(CMDE_LOADHISTORY))
			{	displayLoadHistory(aST);
			} else if (aCommand.equals(CMDE_SEARCHHISTORY))
			{	displaySearchHistory(aST);
			} else if (aCommand.equals(CMDE_CLEANHISTORY))
			{	displayCleanHistory(aST);
			} else { wKnownCommand = false; }

		return wKnownCommand;
	}
	
}
