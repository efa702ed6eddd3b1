/*
 * Generates files from .mdl templates by replacing each parameter token, written between $$
 * delimiters, with a value looked up in the admin configuration. The directory methods scan for
 * .mdl text files outside any SOFTS sub-path. They name each target in the same directory after
 * the template name without its extension, and hand each pair to the file-level process. That
 * method picks an OS- or architecture-specific source when needed, runs the content-level
 * substitution, adjusts separators, writes the target and chmods shell scripts on Unix-like
 * systems. unProcess deletes those targets, and checkProcess only verifies that substitution
 * succeeds; the static extractParameters methods list the token names a template uses without
 * resolving them.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminValueProcessor;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXOSCommand;
import com.ixvodex.util.CXQsMap;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.CXSortListStrings;
import com.ixvodex.util.CXStringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

public class CAdminProcessorMdl extends CAdminObject
{
  private final static String ANTI_SLASH        = "\\";
  private final static String DOUBLE_ANTI_SLASH = "\\\\";
  private final static String EXT_MDL           = "mdl";
  private final static String SUBPATH_SOFTS     = File.separatorChar+"SOFTS";

  /**
   * Default token delimiter, used for both start and stop; the static extractParameters scans with
   * this constant rather than the instance delimiters.
   */
  private final static String  DELIM_STD       = "$$";
  private final static int     SIZE_DELIM_STD  = DELIM_STD.length();
  
  private final static String EXT_OS_DEPEND  = "systemtype";
  private final static String EXT_ARCH_DEPEND  = "systemarch";
  private final static String EXT_REG      = "reg";
  private final static String EXT_JS       = "js";
  private final static String EXT_SH       = "sh";
  private final static String EXT_XML       = "xml";
  	
  /**
   * Source of parameter values for getParam and of the systemtype/systemarch properties; it stays
   * null when the single-argument constructor is used.
   */
  private CAdminConfig pParams              = null;
  /**
   * Delimiters and their lengths are kept so the scan loop can step past a delimiter by adding its
   * size.
   */
  private String       pDelimStart          = null;
  private int          pSizeDelimStart      = 0;
  private String       pDelimStop           = null;
  private int          pSizeDelimStop       = 0;
  

  public CAdminProcessorMdl(CAdminContext aEnv,CAdminConfig aParams) throws Exception
  {
    this(aEnv,aParams,DELIM_STD,DELIM_STD);  
  }
  public CAdminProcessorMdl(CAdminContext aEnv) throws Exception
  {
    this(aEnv,null,DELIM_STD,DELIM_STD);  
  }
  private CAdminProcessorMdl(CAdminContext aEnv,CAdminConfig aParams
                            ,String aDelimStart,String aDelimStop) throws Exception
  {
    super(aEnv);
    pParams = aParams;
    init(aDelimStart,aDelimStop);
  
  }
  /**
   * A null delimiter falls back to $$, so the scan never searches for a null string.
   */
  private void init(String aDelimStart,String aDelimStop) 
  {
    pDelimStart     = aDelimStart!=null?aDelimStart:DELIM_STD;
    pSizeDelimStart = pDelimStart.length();
    pDelimStop      = aDelimStop!=null?aDelimStop:DELIM_STD;
    pSizeDelimStop  = pDelimStop.length();
  }
  
  /**
   * Matches files with the mdl extension while excluding anything under a SOFTS sub-path; all
   * three directory entry points use it, so they see the same set of templates.
   */
  private FileFilter getMdlsFileFilter()
  {
    FileFilter wFileFilter = CXFileDir.getExcluderSubPath(SUBPATH_SOFTS
                                                         ,CXFileDir.getFilterExtension(EXT_MDL));
    logWrite("MdlsFileFilter=[%s]",wFileFilter.toString());                                                         
    return wFileFilter;
  }
  public boolean processMdls(CXFileDir aDir) throws Exception
  {
    return process(aDir,true,getMdlsFileFilter());
  }
  
  public boolean unProcessMdls(CXFileDir aDir) throws Exception
  {
    return unProcess(aDir,true,getMdlsFileFilter());
  }
  public boolean checkProcessMdls(CXFileDir aDir) throws Exception
  {
    return checkProcess(aDir,true,getMdlsFileFilter());
  }

  @Deprecated
  public boolean process(CXFileDir aDir,boolean aSubDirs,String aListExt) throws Exception
  {
    return process(aDir,aSubDirs,CXFileDir.getFilterExtension(aListExt));
  }
  /**
   * Stops at the first file that fails, since wRes is part of the loop condition, so later files
   * are left unprocessed and the log shows how many were reached. aFail is false here, so a bad
   * template yields false instead of posting an error.
   */
  public boolean process(CXFileDir aDir,boolean aSubDirs,FileFilter aFilter) throws Exception
  {
    boolean wRes = true;
    int wNb = 0;
    CXFileText wFile,wFileDst;
    CXSortListFiles wList = aDir.scanAllTextFiles(aFilter,true);
    logWrite("NbFilesToProcess=[%d]",wList.size());
    Iterator<File> wIt = wList.iterator();
    while (wIt.hasNext()&&wRes)
    {
      wNb++;
      wFile = (CXFileText) wIt.next();
      wFileDst = getGeneratedFile(wFile);
      wRes = process(wFile,wFileDst,false);
      if (!wRes)
        logWrite(" ProcessMl="+wRes+" for "+wFile.getAbsolutePath());
    }
    logWrite("Result="+wRes+" - "+wNb+"/"+wList.size()+" files proccesed");
    return wRes;
  }  
  /**
   * Deletes the generated counterpart of each template found; a missing target is skipped and only
   * real deletions are counted, and wRes is never set to false, so the result does not depend on
   * that count.
   */
  public boolean unProcess(CXFileDir aDir,boolean aSubDirs,FileFilter aFilter) throws Exception
  {
    boolean wRes = true;
    int wNb=0;
    Iterator<File> wIt;
    CXFileText wFile;
    CXSortListFiles wList = aDir.scanAllTextFiles(aFilter,true);
    logWrite("NbFilesToUnprocess=[%d]",wList.size());
    wIt = wList.iterator();
    while (wIt.hasNext()&&wRes)
    {
      wFile = (CXFileText) wIt.next();
      if (unProcess(getGeneratedFile(wFile)))
        wNb++;
    }
    logWrite("Result="+wRes+" - "+wNb+"/"+wList.size()+" files deleted");
    return wRes;
  }
  /**
   * Returns false only when the file is absent; the outcome of delete is not checked.
   */
  public boolean unProcess(CXFile aFile) throws Exception
  {
    if (!aFile.exists())
      return false;
    aFile.delete();
    return true;
  }  
  /**
   * Dry run: each template's content is substituted in memory and nothing is written; the scan
   * stops at the first template that fails.
   */
  public boolean checkProcess(CXFileDir aDir,boolean aSubDirs,FileFilter aFilter) throws Exception
  {
    boolean wRes = true;
    logBeginStep("Check mdl processing");
    int wCpt = 0;
    CXFileText wFile,wFileDst;
    CXSortListFiles wList = aDir.scanAllTextFiles(aFilter,true);
    logWrite("NbFilesToCheckProcess=[%d]",wList.size());
    Iterator<File> wIt = wList.iterator();
    while (wIt.hasNext()&&wRes)
    {
      wFile = new CXFileText((CXFile) wIt.next());
      wFileDst = new CXFileText(wFile.getParentDirectory(),wFile.getNameWithoutExtension());
      wRes = checkProcess(wFile,wFileDst);
      if (!wRes)
        logWrite(wCpt+" ProcessMl="+wRes+" for "+wFile.getAbsolutePath());
      wCpt++;
    }
    logWrite("Result="+wRes);
    logEndStep();
    return wRes;
  }
  /**
   * Here backslash doubling is decided from the source's extension, whereas the writing path
   * decides it from the destination's extension.
   */
  public boolean checkProcess(CXFileText aFileSrc,CXFileText aFileDst) throws Exception
  {
    return process(aFileSrc.readAll()
                  ,aFileSrc.getAbsolutePath()
                  ,isDoubleAntiSlash(aFileSrc)) != null;
  }  
  // For directory -------------------------
  public boolean process(CXFileText aFileSrc,CXFileText aFileDst,boolean aFail) throws Exception
  {	  
    // A template whose name ends in systemtype.mdl is swapped for a per-platform source: the
    // 14-character suffix is cut, then mdl, a dot and the uppercased all.control.systemtype value
    // are appended, so run.systemtype.mdl with value unix becomes run.mdl.UNIX.
    String wNewContent;
    
    // for systemtype file
    if(aFileSrc.getName().endsWith(EXT_OS_DEPEND+"."+EXT_MDL))
    {
	  // fichier mdl du type systemtype doit etre genere du type du poste
	  aFileSrc = new CXFileText(aFileSrc.getParentDirectory()+"/"
	        + aFileSrc.getName().substring(0,aFileSrc.getName().length()-(EXT_OS_DEPEND.length()+EXT_MDL.length()+1))
	        + EXT_MDL
	        + "."
	        + pParams.getProperty("all.control.systemtype").toUpperCase());
	  // The target loses its trailing systemtype and the dot before it (11 characters), so a
	  // target named run.systemtype becomes run.
	  aFileDst = new CXFileText(aFileDst.getParentDirectory()+"/"
	        + aFileDst.getName().substring(0,aFileDst.getName().length()-(EXT_OS_DEPEND.length()+1)));
	  logWrite("generate file OS depends : "+aFileDst.getName()+" from "+aFileSrc.getName());
    }
    
    // Same renaming for architecture-specific templates, using the equally long systemarch suffix
    // and the all.control.systemarch property.
    if(aFileSrc.getName().endsWith(EXT_ARCH_DEPEND+"."+EXT_MDL))
    {
        // fichier mdl du type systemarch doit etre genere du type du poste
        aFileSrc = new CXFileText(aFileSrc.getParentDirectory()+"/"
              + aFileSrc.getName().substring(0,aFileSrc.getName().length()-(EXT_ARCH_DEPEND.length()+EXT_MDL.length()+1))
              + EXT_MDL
              + "."
              + pParams.getProperty("all.control.systemarch").toUpperCase());
        aFileDst = new CXFileText(aFileDst.getParentDirectory()+"/"
              + aFileDst.getName().substring(0,aFileDst.getName().length()-(EXT_ARCH_DEPEND.length()+1)));
        logWrite("generate file ARCH depends : "+aFileDst.getName()+" from "+aFileSrc.getName());
    }
    
    // The destination's extension decides backslash doubling, so a target ending in .reg or .js
    // gets escaped values.
    wNewContent = process(aFileSrc.readAll()
                         ,aFileSrc.getAbsolutePath()
                         ,isDoubleAntiSlash(aFileDst));
    // A null result means some token could not be replaced; only when aFail is set does that post
    // cfg.mdls.badmdlfile.
    boolean wResult = wNewContent!=null;
    if (!wResult)
    {
      if (aFail)
        CAdminError.errPost("cfg.mdls.badmdlfile",aFileSrc.getAbsolutePath());
    }
    else
    {
      // A template asks for forward slashes throughout its output by containing the literal marker
      // antislashconvert=on;, which takes precedence over the XML rule below; the marker itself
      // stays in the written text.
      boolean wAntiSlashConvert = wNewContent.indexOf("antislashconvert=on;")>-1;
      if (wAntiSlashConvert)
      {
        wNewContent = setTomcatFileSep(wNewContent,aFail);
      }
      else
      {
	    // xml file generated on unix like os, must have '/' as separator
	    if (aFileDst.hasExtension(EXT_XML) && getContext().getFileContext().isOsUnixLike())
	      wNewContent = setUnixLikeFileSep(wNewContent,aFail);
      }

      aFileDst.writeAll(wNewContent);
      // After writing, success is judged by the target existing on disk.
      wResult = wNewContent!=null&&aFileDst.exists();
      if (wResult)
      {
        logWrite("Generate="+wResult+" - "+aFileDst.getAbsolutePath()+" from "+aFileSrc.getAbsolutePath());
        // Shell scripts generated on Unix-like systems are made executable; a failed chmod turns
        // the result false.
        if (aFileDst.hasExtension(EXT_SH)&&getContext().getFileContext().isOsUnixLike())
          wResult = setExecCapabitlty(aFileDst,aFail);
      }
    }
    return wResult;
  }

  private String setTomcatFileSep(String aContent,boolean aFail) throws Exception
  {
    return replaceAntiSlash(aContent,aFail,"(Tomcat setting)");
  }
  private String setUnixLikeFileSep(String aContent,boolean aFail) throws Exception
  {
    return replaceAntiSlash(aContent,aFail,"(Xml file on unix like os)");
  }
  /**
   * Replaces every backslash in the whole content, not only those in substituted values.
   */
  private String replaceAntiSlash(String aContent,boolean aFail,String aWhy) throws Exception
  {
	logWrite("Replacing '\\' by '/'. "+aWhy);
	return aContent.replace('\\', '/');
  }
  
  /**
   * Runs chmod 775 through the context's command launcher and returns its exit status; with aFail
   * a non-zero exit also posts misc.chmod.err.
   */
  private boolean setExecCapabitlty(CXFileText aFileDst,boolean aFail) throws Exception
  {
    CAdminCommandLauncher wCommandLauncher = new CAdminCommandLauncher(getContext());

    String wCmde = "chmod 775 "+aFileDst.getAbsolutePath();
    CXOSCommand wOSCommand = wCommandLauncher.runCommand(wCmde);

    boolean wResult = wOSCommand.isExitOk();
    if (wResult)
      logWrite("Setting execution capability OK");
    else if (aFail)
      CAdminError.errPost("misc.chmod.err",aFileDst.getAbsolutePath());
    return wResult;    
  }
  // For content -------------------------
  public String process(String aContent) throws Exception
  {
    return process(aContent,"",false);
  }
  public String process(String aContent,String aInfoAboutFile) throws Exception
  {
    return process(aContent,aInfoAboutFile,false);
  }
  /**
   * Copies literal text left to right and replaces each delimited token with its value; a token
   * may carry overrides after '?', as a query string fed to a CAdminValueProcessor. Empty content
   * or content without a start delimiter is returned unchanged. Example with X=1: in a=$$X$$;b the
   * loop copies a=, replaces X with 1, then the tail ;b is appended, giving a=1;b.
   */
  public String process(String aContent,String aInfoAboutFile,boolean aDbleAntiSlash) throws Exception
  {
    int       wPosStart,wPosEnd;
    String    wValue,wParamFullId,wParamId;
    int       wPos;
    CXQsMap          wParams;
    CAdminValueProcessor  wValueProcessor=null;
    String    wResult=aContent;
    int       wMax=aContent.length();

    if (wMax!= 0 && aContent.indexOf(pDelimStart)!=-1)
    {
      // Capacity allows about 10% growth, for example 1100 for 1000 input characters.
      StringBuilder wSB = new StringBuilder(new Double(wMax*1.1).intValue());
      wPosStart = 0;
      // Starting at minus the stop size makes the first increment land on 0, so one loop body
      // serves the first token and all later ones.
      wPosEnd = 0-pSizeDelimStop;
      int wNbReplace=0;
      int wNbFields=0;
      
      while(wPosStart < wMax)
      {
        // Steps past the previous token's stop delimiter before searching for the next start.
        wPosEnd+=pSizeDelimStop;
        wPosStart = aContent.indexOf(pDelimStart,wPosEnd);
        
        if (wPosStart == -1)
          break;
        wSB.append(aContent.substring(wPosEnd,wPosStart));
        
        // Le premier parametre
        wPosStart+=pSizeDelimStart;
        wPosEnd = aContent.indexOf(pDelimStop,wPosStart);
        
        // With no closing delimiter the loop ends here, and because wPosStart is then not -1, the
        // text after the unmatched opener is not appended.
        if (wPosEnd == -1)
          break;
          
        wNbFields++;
        // parametre ---------------
        wParamFullId = aContent.substring(wPosStart,wPosEnd);
        wParamId = wParamFullId;
        wValueProcessor = null;
        if (wParamFullId!=null)
        {
          // Only the first '?' splits the id from the overrides, so path?x=1 gives the id path; a
          // trailing '?' with nothing after it yields the id and no processor.
          wPos = wParamFullId.indexOf('?');
          if (wPos!=-1)
          {
            wParamId = wParamFullId.substring(0,wPos);
            if (wPos<wParamFullId.length()-1)
            {
              // Creation des overwrites pour le processeur de valeurs
              wParams = CXQsMap.newQsLowCase(wParamFullId.substring(wPos+1));
              wValueProcessor = new CAdminValueProcessor(getContext(),wParams);
            }
          } 
        }
        
        // The value processor receives the raw parameter value, which may be null.
        wValue=getParam(wParamId);
        if (wValueProcessor!=null)
          wValue = wValueProcessor.processValue(wValue);
        
        logWrite(" - Param(%d)[%s]=[%s]",wNbFields,wParamFullId,wValue);
        
        // addUnprocessed throws, so a missing parameter aborts the whole call with a message
        // naming the parameter and aInfoAboutFile.
        if (wValue == null)
          addUnprocessed(wParamId.toLowerCase(),aInfoAboutFile);
        else
        {
          // For .reg and .js targets each backslash in the value is doubled, so C:\tmp is written
          // as C:\\tmp.
          if (aDbleAntiSlash)
            wValue = CXStringUtils.strReplaceAll(wValue,ANTI_SLASH,DOUBLE_ANTI_SLASH);
          wSB.append(wValue);
          wNbReplace++;
        }
      }
      // If addUnprocessed returns, any unresolved token makes the whole result null rather than a
      // partial substitution.
      if (wNbFields != wNbReplace)
      {
        wResult = null;
        return wResult;
      }
      // Appends the text after the last token; when the last token ends the content, wPosEnd
      // equals wMax and nothing is added.
      if (wPosStart == -1 && wPosEnd > 0 && wPosEnd < wMax)
          wSB.append(aContent.substring(wPosEnd));
      wResult = wSB.toString();
      return wResult;
    }    
    return wResult;
  }
  protected void addUnprocessed(String aParam,String aInfoAboutFile) throws Exception
  {
    String wMess = getContext().getResources().getMsgErr("mdl.unprocessed",aParam,aInfoAboutFile);
    throw new Exception(wMess);
  }
  private static CXFileText getGeneratedFile(CXFileText aMdlFile) throws Exception
  {
    return  new CXFileText(aMdlFile.getParentDirectory(),aMdlFile.getNameWithoutExtension());
  }
  /**
   * Tries the all-lowercase key first, then the all-uppercase key.
   */
  private String getParam(String aId)
  {
    String wParam = (String)pParams.get(aId.toLowerCase());
    return wParam==null?(String)pParams.get(aId.toUpperCase()):wParam;    
  }  
  /**
   * Registry and JavaScript targets need backslashes escaped; the extension is compared in lower
   * case.
   */
  private static boolean isDoubleAntiSlash(CXFile aFile)
  {
    String wExt = aFile.getExtension().toLowerCase();
    return wExt.equals(EXT_REG)||wExt.equals(EXT_JS);
  }
  /**
   * Uses a new list with names folded to upper case.
   */
  public static CXSortListStrings extractParameters(CXFileText aFile) throws Exception
  {
    return extractParameters(null,aFile.readAll(),true);
  }
  public static CXSortListStrings extractParameters(CXSortListStrings aList,CXFileText aFile,boolean aToUppercase) throws Exception
  {
    return extractParameters(aList,aFile.readAll(),aToUppercase);
  }
  public static CXSortListStrings extractParameters(String aContent,boolean aToUppercase)
  {
    return extractParameters(null,aContent,aToUppercase);
  }
  /**
   * Scans like the content-level process but only records each token's full text, including any
   * ?overrides, folded to one case; it stops at a missing start or stop delimiter. Passing an
   * existing list accumulates names across several files.
   */
  private static CXSortListStrings extractParameters(CXSortListStrings aList,String aContent,boolean aToUppercase)
  {
    if(aList==null)
      aList = new CXSortListStrings(false,aToUppercase);
    int wPosStart,wPosEnd;
    int wMax=aContent.length();

    if (wMax!= 0 && aContent.indexOf(DELIM_STD)!=-1)
    {
      wPosStart = 0;
      wPosEnd = 0-SIZE_DELIM_STD;
      while(wPosStart < wMax)
      {
        wPosEnd+=SIZE_DELIM_STD;
        wPosStart = aContent.indexOf(DELIM_STD,wPosEnd);
        
        if (wPosStart == -1)
          return aList;
          
        // Le premier parametre
        wPosStart+=SIZE_DELIM_STD;
        wPosEnd = aContent.indexOf(DELIM_STD,wPosStart);
        
        if (wPosEnd == -1)
          return aList;
          
        if (aToUppercase)
          aList.add(aContent.substring(wPosStart,wPosEnd).toUpperCase());
        else
          aList.add(aContent.substring(wPosStart,wPosEnd).toLowerCase());
      }
    }    
    return aList;
  }

  
}
