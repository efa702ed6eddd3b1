package com.ixvodex.adminsrv.js.targets;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Modifies <folder_installation>/configuration/config.ini<br>
 * Handle osgi.bundles properties<br>
 * - replaces PLUGPATH in the bundles definitions with the path of the /plugins folder<br>
 */
public class CAdminTargetOsgiConfig extends CAdminAbstractTarget {
	/**
	 * config.ini lives under the configuration folder of the install tool path; bundle paths point
	 * into its plugins folder.
	 */
	private static final String CONFIGURATION = "configuration";
	private static final String OSGICONFIG = "config.ini";
	private static final String PLUGINS = "plugins";
	private static final String PLUGPATH = "PLUGPATH";
	private static final String SHARP = "#";
	/**
	 * Colons are escaped with a backslash, as in Java properties files, because config.ini is read
	 * in that format.
	 */
	private static final String REFERENCE = "reference\\:file\\:";
	private static final String COMMA = ",";
	private static final String SEMICOLUM = ":";
	private static final String UNSPECIALISED_SEMICOLUM = "\\:";

	/**
	 * class used to store information about each config Line.<br>
	 * store information about the content of the line and the information that was used or not a new line.<br>
	 * Knowning the contents of the line will help to modify the line  
	 *
	 */
	class CConfigLine {
		/**
		 * One line of config.ini; pIsNewLine says whether a line break is written before it when
		 * the text is rebuilt.
		 */
		String pContent = null;
		boolean pIsNewLine = true;
		
		CConfigLine(String aLine){
			pContent = aLine; 
		}
		
		boolean isNotEmptyLine(){
			return (pContent != null) && (pContent.length()>0);
		}

		boolean isBundleDefLine(){
			return isNotEmptyLine() && pContent.startsWith(PLUGPATH);
		}

		boolean isCommentLine(){
			return isNotEmptyLine()  && pContent.startsWith(SHARP);
		}

		int length(){
			int wLength = pContent != null ? pContent.length() : 0;
			// A line counts one extra character for its leading line break, e.g. "abc" counts 4.
			wLength += pIsNewLine ? 1 : 0; 
			return wLength;
		}
		
		void setNoNewLine(){
			pIsNewLine = false;
		}
		
		boolean isNewLine(){
			return pIsNewLine;
		}

		void replaceContent(String aContent){
			pContent = aContent;
		}
		
		String getContent(){
			return pContent;
		}
	}
	
	/**
	 * Class used to store all the lines of a configuration file<br>
	 * Contains also some data about the file.
	 *
	 */
	class CConfigLines extends ArrayList<CConfigLine>{

		private static final long serialVersionUID = -8096450112426778337L;
		private int pNbLines = 0;
		private int pTextLength =0;
		
		CConfigLines(List<String> aLinesList){
			Iterator<String> wLines = aLinesList.iterator(); 
			while (wLines.hasNext()) {
				CConfigLine wCConfigLine = new CConfigLine(wLines.next());
				pTextLength += wCConfigLine.length();
				add(wCConfigLine);
			}
			pNbLines = size();
		}
		
		CConfigLines(String aConfigText){
			// Both CR and LF act as separators and empty lines are dropped, so blank lines are not
			// kept on rewrite.
			StringTokenizer wST = new StringTokenizer(aConfigText, "\n\r");
			while (wST.hasMoreTokens()) {
				CConfigLine wCConfigLine = new CConfigLine(wST.nextToken());
				pTextLength += wCConfigLine.length();
				add(wCConfigLine);
			}
			pNbLines = size();
		}
		
		int getNbLines(){
			return pNbLines;
		}

		int getTextLength(){
			return pTextLength;
		}
		
		String getText(){
			StringBuilder wSB = new StringBuilder();
			Iterator<CConfigLine> wLines = iterator(); 
			// Rebuilding resets the counts: lines merged into the previous one through
			// setNoNewLine are no longer counted.
			pNbLines=0;
			while (wLines.hasNext()) {
				CConfigLine wConfigLine = wLines.next();
				if(wConfigLine.isNewLine()){
					// The break is written before each line, so the text starts with a newline and
					// has no trailing one.
					wSB.append('\n');
					pNbLines++;
				}
				wSB.append(wConfigLine.getContent());
			}
			String wText =wSB.toString();
			pTextLength = wText.length();
			return wText;
		}
		
	}	
	/**
	 * Constructs an instance of CAdminTargetOsgiConfig.
	 * @param env context
	 * @param manager manager
	 * @throws Exception 
	 */
	public CAdminTargetOsgiConfig(CAdminContext env,CAdminAbstractManager manager) throws Exception {
		super(env,manager,"osgiconfig");
	}

	private CXFileDir getConfigurationDir(String aInstallToolPath){
		return new CXFileDir(aInstallToolPath, CONFIGURATION);
	}
	
	private CXFileText getOsgiConfigFile(String aInstallToolPath){
		return new CXFileText(getConfigurationDir(aInstallToolPath), OSGICONFIG);
	}

	private CXFileDir getPlugingsDir(String aInstallToolPath){
		return new CXFileDir(aInstallToolPath, PLUGINS);
	}

	/**
	 * Returns the plugins path.<br>
	 * Backslashes are replaced by slashes and colons are escaped.<br>
	 * 
	 * @return plugings path in the form C\:/IXVODEX/K2/junit/plugins
	 */
	private String getPlugingsPath(String aInstallToolPath){
		String wPath = getPlugingsDir(aInstallToolPath).getAbsolutePath();
		wPath = wPath.replace('\\','/');
		// A path like C:\\a\\plugins becomes C\\:/a/plugins.
		wPath = wPath.replace(":",UNSPECIALISED_SEMICOLUM);
		return wPath;
	}

	private String getPlugPath(String aInstallToolPath){
		logBeginStep("getPlugPath");
		StringBuilder wSB = new StringBuilder();
		wSB.append(REFERENCE);
		wSB.append(getPlugingsPath(aInstallToolPath));
		String wPlugPath = wSB.toString();
		logWrite("wPlugPath=[%s]",wPlugPath);
		logEndStep();		
		return wPlugPath ;
	}

	/**
	 * Returns true if aLine is a line in the form PLUGPATH=...,...{Bundle}...
	 * @param aLine text to be checked
	 * @return true if aLine is a line in the form PLUGPATH=...,...{Bundle}... 
	 */
	boolean isBundleLine(String aLine){
		return isNotEmptyLine(aLine) && aLine.startsWith(PLUGPATH);
	}
	
	/**
	 * Returns true if the  aLine has a content.<br>
	 * 
	 * @param aLine
	 * @return true if the  aLine has a content.
	 */
	boolean isNotEmptyLine(String aLine){
		return (aLine != null) && (aLine.length()>0);
	}
	
	/**
	 * Updates the bundles path of the jar with the given plugPath
	 *   
	 * @param aBundleDefLine line of start with PLUGPATH
	 * @param aPlugPath path of the jars.
	 */
	private void processOneBundleDef(CConfigLine aBundleDefLine,String aPlugPath){
		String wBundleDef = aBundleDefLine.getContent();
		// Every PLUGPATH in the line is replaced, and a trailing comma is added so the next bundle
		// line can join it.
		String wNewDef = wBundleDef.replace(PLUGPATH, aPlugPath);
		if(!wNewDef.endsWith(COMMA)){
			wNewDef+=COMMA;
		}
		aBundleDefLine.replaceContent(wNewDef);
		// The bundle line is glued onto the previous line, which makes continued bundle lines one
		// single osgi.bundles value.
		aBundleDefLine.setNoNewLine();
		logWrite("NewBundleDef=[%s]",wNewDef);
	}
	/**
	 * Handling the Bundles defs
	 * 
	 * @param aConfigLines
	 * @param aPlugPath
	 */
	private void processBundlesDefs(CConfigLines aConfigLines,String aPlugPath){
		logBeginStep("processBundles");
		Iterator<CConfigLine>  wLines = aConfigLines.iterator(); 
		// in case of multi line bundles.
		boolean wBunldeProcess = false;
		while (wLines.hasNext()) {
			CConfigLine wConfigLine  = wLines.next();
			// a comment line ends the bundles definitions
			if ((wBunldeProcess) ||(wConfigLine.isBundleDefLine())) {
				wBunldeProcess = !wConfigLine.isCommentLine();
				if(wBunldeProcess)processOneBundleDef(wConfigLine, aPlugPath); 
			}
		}		
		logEndStep();		
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.ixvodex.adminsrv.commons.CAdminAbstractTarget#process(com.ixvodex.adminsrv.commons.CAdminConfig)
	 */
    @Override
	public void process(CAdminConfig aNewConfig) throws Exception{
		logBeginStep("process OsgiConfigFile");
		// read file
		CAdminConfigJS wAdminConfigJS = (CAdminConfigJS)aNewConfig;
		CXFileText wOsgiConfigFile = getOsgiConfigFile(wAdminConfigJS.getInstallToolPath());
		logWrite("OsgiConfigFile=[%s]",wOsgiConfigFile.getAbsolutePath());
		// The whole file is read into memory and rewritten in full; there is no backup of the old
		// content.
		CConfigLines wConfigLines = new CConfigLines(wOsgiConfigFile.readLines());

		logWrite("ConfigText length=[%d]",wConfigLines.getTextLength());
		logWrite("ConfigText nbLines=[%d]",wConfigLines.getNbLines());
		// modify Bundles Defs
		processBundlesDefs(wConfigLines,getPlugPath(wAdminConfigJS.getInstallToolPath()));
		// create new content
		String wConfigText = wConfigLines.getText();
		logWrite("ConfigText length=[%d]",wConfigLines.getTextLength());
		logWrite("ConfigText nbLines=[%d]",wConfigLines.getNbLines());
		// write new content
		wOsgiConfigFile.writeAll(wConfigText);
		logEndStep();		
	}

	/**
     * unProcess the config.
     * @param resetVerb the type of reset.
     * @throws Exception
     * @see com.ixvodex.adminsrv.commons.CAdminAbstractTarget#unProcess(com.ixvodex.adminsrv.commons.CAdminResetVerb)
     */
    @Override
    public void unProcess(CAdminResetVerb resetVerb) throws Exception{
    }
}
