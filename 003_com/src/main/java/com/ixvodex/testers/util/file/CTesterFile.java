/*
 * Interactive console tester for file operations. It adds commands to the base console tester that
 * change a working directory, list files or directories with name and date filters, remove files,
 * set modification dates, check that text files read as UTF-8, run filter and scan demonstrations,
 * compare strings and synchronise two test folders. monitorCommand receives each typed command and
 * dispatches it to one display method: ls, ld, rm, md and compare get the whole line, while the
 * others get the tokenizer. cd updates pCurrentDir, which ls, ld, rm and md all read, so cd must
 * come first to target another folder. buildFilter turns the ->, -< and -N options into one
 * space-separated filter string for CFileFacilities, displayOneFile formats each resulting file,
 * and every command ends with a prompt line, printing failures instead of throwing them.
 */
package com.ixvodex.testers.util.file;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.IFileFilterDisplay;
import com.ixvodex.util.IXDirScanListener;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Besides the console commands, this class receives per-file filter results through
 * IFileFilterDisplay, which displayTestedFile prints one line at a time.
 */
public class CTesterFile extends CConsoleTester implements IFileFilterDisplay
{
    /**
     * Version string returned by getVersion; unlike the correction list it is a per-instance
     * field.
     */
    private String VERSION = "2009/09/01,12:00:00,000";

    /**
     * Change log returned by getCorrections, most recent entry first.
     */
    private static final String[] CORRECTIONS = {
            "2009/09/01: reprise du help et ajout sync",
            "2001/07/06: gestion dec commandes cd et md",
            "2001/03/24: gestion des commandes ls et rm",
            "2001/03/24: Creation" };

    /**
     * Command keywords tested in monitorCommand; ls, ld, rm, cd, md and compare must match
     * exactly, including case.
     */
    private static final String CMDE_LS = "ls";
    private static final String CMDE_LD = "ld";
    private static final String CMDE_RM = "rm";

    private static final String CMDE_CD = "cd";
    private static final String CMDE_MD = "md";

    private static final String CMDE_CMP = "compare";

    /**
     * isutf and lff must also match exactly, while ltf and sync are matched ignoring case.
     */
    private static final String CMDE_ISUTF = "isutf";
    private static final String CMDE_LIST_TOOL_FILES = "ltf";
    private static final String CMDE_LIST_FILTER_FILES = "lff";
    private static final String CMDE_SYNC = "sync";

    /**
     * Working folder shared by cd, ls, ld, rm and md; it starts at the JVM user.dir and is
     * replaced only when cd names a folder that CFileFacilities reports as existing.
     */
    private String pCurrentDir = System.getProperty("user.dir");

    public CTesterFile(String[] aArgs) throws CTesterException
    {
        super(aArgs);
    }

    @Override
    protected void buildHelp(StringBuilder aHelp)
    {
        // Base help is appended first, so these file commands are listed after the generic ones.
        super.buildHelp(aHelp);

        aHelp.append('\n');
        addHelpLine(aHelp, "cd", "[path|id]");
        addHelpSubLine(aHelp, "Change directory");
        addHelpSubLine(aHelp, "cd path => current_dir = path");
        addHelpSubLine(aHelp, "cd .. => up one level");
        addHelpSubLine(aHelp, "cd ./sub_path => current_dir = current_dir + sub_path )");
        addHelpSubLine(aHelp, "cd user => current_dir = current java system user.dir )");

        aHelp.append('\n');
        addHelpLine(aHelp, "ls", "[-Rr] [-Pp] [-Dd] [-Tt] [-Nn*.*] [->20000101] [-<20001212]");
        addHelpSubLine(aHelp, "List files");
        addHelpSubLine(aHelp, "-Rr recursive");
        addHelpSubLine(aHelp, "-Ee directories");
        addHelpSubLine(aHelp, "-Dd with date");
        addHelpSubLine(aHelp, "-Tt with time");
        addHelpSubLine(aHelp, "-Ff with full name");
        addHelpSubLine(aHelp, "-Nn name filter");
        addHelpSubLine(aHelp, "-< modified date less filter");
        addHelpSubLine(aHelp, "-> modified date greater filter");

        aHelp.append('\n');
        addHelpLine(aHelp, "ld", "[-Rr] [-Pp] [-Dd] [-Tt] [-SA] [-SD]");
        addHelpSubLine(aHelp, "List directory");

        aHelp.append('\n');
        addHelpLine(aHelp, "rm", "[-Rr] [-Pp] [-Dd] [-Tt] [-Nn*.*] [->20000101] [-<20001212]");

        aHelp.append('\n');
        addHelpLine(aHelp, "md", "[-Rr] [-Pp] [-Dd] [-Tt] [-N*.*] [->20000101] [-<20001212] [-Mm20010705130000]");
        addHelpSubLine(aHelp, "make directory");
        addHelpSubLine(aHelp, "-Mm modified date ");

        aHelp.append('\n');
        addHelpLine(aHelp, "isutf", "[path]");
        addHelpSubLine(aHelp, "Teste si les fichiers presents dans le dossier courant sont encodes en UTF-8.");

        aHelp.append('\n');
        addHelpLine(aHelp, CMDE_LIST_TOOL_FILES);
        addHelpSubLine(aHelp, "Liste les fichiers *.mdl presents dans le dossier D:/X3WebJuliet/AWIS/tool");

        aHelp.append('\n');
        addHelpLine(aHelp, CMDE_LIST_FILTER_FILES);
        addHelpSubLine(aHelp, "Liste les fichiers  presents dans le dossier ./FILES en appliquant des filtres.");

        aHelp.append('\n');
        addHelpLine(aHelp, CMDE_SYNC);
        addHelpSubLine(aHelp, "Synchronise les dossiers ./FILES/test_sync/dirsFrom et ./FILES/test_sync/dirsTarget");

        aHelp.append('\n');
    }

    /**
     *
     * @param aCommandLine
     * @return  filter build from  ->filter1 and / or  -< and / or -N filters
     */
    private String buildFilter(String aCommandLine)
    {
        // Collects up to three option values, in the fixed order date-after, date-before, name,
        // whatever their order on the line. For example, 'ls ->20000101 -N*.txt' gives '>20000101
        // *.txt'.
        StringBuilder wFilter = new StringBuilder();
        int wPosSep;
        String wOneFilter;

        //filtre de date sup
        int wPosStart = aCommandLine.indexOf("->");
        // Date values start one character after the dash, so the '>' or '<' marker stays in the
        // filter: in '->20000101 ' the text up to the space becomes '>20000101'.
        if (wPosStart > -1)
        {
            wPosSep = indexOfSep(aCommandLine, wPosStart);
            if (wPosSep == -1)
                wOneFilter = aCommandLine.substring(wPosStart + 1);
            else
                wOneFilter = aCommandLine.substring(wPosStart + 1, wPosSep);

            // A space is inserted only between parts, so the result has no leading space and is
            // empty when no option is present.
            if (wFilter.length() > 0)
                wFilter.append(' ');
            wFilter.append(wOneFilter);
        }

        // filtre de date inf
        wPosStart = aCommandLine.indexOf("-<");
        if (wPosStart > -1)
        {
            wPosSep = indexOfSep(aCommandLine, wPosStart);
            if (wPosSep == -1)
                wOneFilter = aCommandLine.substring(wPosStart + 1);
            else
                wOneFilter = aCommandLine.substring(wPosStart + 1, wPosSep);

            if (wFilter.length() > 0)
                wFilter.append(' ');
            wFilter.append(wOneFilter);
        }

        // filtre de nom
        wPosStart = aCommandLine.indexOf("-N");
        // Uppercase -N wins; lowercase -n is searched for only when -N is absent.
        if (wPosStart == -1)
        {
            wPosStart = aCommandLine.indexOf("-n");
        }
        if (wPosStart > -1)
        {
            // The name value starts two characters after the dash, dropping the letter. With
            // '-N*.txt' at the end of the line no separator is found, so the rest of the line,
            // '*.txt', is taken.
            wPosSep = indexOfSep(aCommandLine, wPosStart);
            if (wPosSep == -1)
                wOneFilter = aCommandLine.substring(wPosStart + 2);
            else
                wOneFilter = aCommandLine.substring(wPosStart + 2, wPosSep);

            if (wFilter.length() > 0)
                wFilter.append(' ');
            wFilter.append(wOneFilter);
        }

        return wFilter.toString();
    }

    /**
     * changer de dossier courant.
     *
     * @param aST if xxx =>xxx is used.
     */
    private void displayChangeDir(StringTokenizer aST)
    {
        try
        {
            // With no argument the empty string remains, which skips the change and only reprints
            // the current folder.
            String wDirectory = "";

            if (aST.hasMoreTokens())
                wDirectory = aST.nextToken();

            // The fixed shortcut names are tested before the relative forms.
            if (wDirectory.equalsIgnoreCase("xxx"))
            {
                wDirectory = "D:\\+x3webDev\\tool";
            } else if (wDirectory.equalsIgnoreCase("user"))
            {
                wDirectory = System.getProperty("user.dir");
            } else if (wDirectory.startsWith(".."))
            {
                // Parent step: with pCurrentDir '/a/b' and token '../c', the last separator is at
                // 2 and the first at 0, so the result is '/a' plus '/c' = '/a/c'; a bare '..'
                // gives '/a'.
                int wPos = pCurrentDir.lastIndexOf(File.separatorChar);
                if (wPos == -1)
                {
                    // With no separator in pCurrentDir there is no parent, and the empty value
                    // leaves the folder unchanged.
                    wDirectory = "";
                } else
                {
                    // When the last separator is also the first one, no parent is built and the
                    // token is kept as typed, then checked as it stands.
                    if (wPos != pCurrentDir.indexOf(File.separatorChar))
                    {
                        int wPos2 = wDirectory.indexOf(File.separatorChar);
                        if (wPos2 == -1)
                            wDirectory = pCurrentDir.substring(0, wPos);
                        else
                            wDirectory = pCurrentDir.substring(0, wPos).concat(wDirectory.substring(wPos2));
                    }

                }
            } else if (wDirectory.startsWith("."))
            {
                // For './sub', the remainder starting at its separator is appended to pCurrentDir,
                // so '/a' becomes '/a/sub'. A lone '.' has no separator and yields the empty
                // string, so nothing changes.
                int wPos = wDirectory.indexOf(File.separatorChar);
                if (wPos == -1)
                {
                    wDirectory = "";
                } else
                {
                    wDirectory = pCurrentDir.concat(wDirectory.substring(wPos));
                }
            }

            if (!wDirectory.equals(""))
            {
                // The candidate is adopted only when CFileFacilities says it exists as a folder;
                // otherwise pCurrentDir keeps its value and an error line is printed.
                if (CFileFacilities.isFolderExist(wDirectory))
                {
                    pCurrentDir = wDirectory;
                } else
                {
                    super.addLine(1, "unknon dir =[" + wDirectory + "] !");
                }
            }

            super.addLineAndPrompt(1, "current dir =[" + pCurrentDir + "]");
        } catch (Throwable e)
        {
            // Any throwable is printed with the prompt rather than propagated to the console loop.
            super.addLineAndPrompt(1, CException.eInString(e));
        }
    }

    /**
     * Parametres possibles MetaData : -R Recursive -D int date -T int time -F int fullName -N string NameFilter
     * -> long DateAfter -< long DateBefore.
     * <p/>
     * 20010705130000
     *
     * @param aCommandLine command line
     */
    private void displayMofifyFile(String aCommandLine)
    {
        // The whole report, including text from a caught throwable, is collected here and printed
        // once with the prompt at the end.
        StringBuilder wSB = new StringBuilder(1024);
        try
        {
            String wDate = null;
            long wTimeStamp = 0;

            if (aCommandLine == null)
                aCommandLine = "";


            // A line ending with xxx is replaced by a fixed recursive command on *.bak files with
            // the date 20010702111111.
            if (aCommandLine.endsWith("xxx"))
            {
                aCommandLine = "md -R -N*.bak -D -T -F -M20010702111111";
            }

            String wFilter = buildFilter(aCommandLine);

            // -M is preferred over -m. In 'md -N*.bak -M20010705130000' no separator follows the
            // option, so everything after the letter, '20010705130000', is converted to a long
            // time stamp.
            int wPosStart = aCommandLine.indexOf("-M");
            if (wPosStart == -1)
                wPosStart = aCommandLine.indexOf("-m");
            if (wPosStart != -1)
            {
                int wPosSep = indexOfSep(aCommandLine, wPosStart);
                if (wPosSep == -1)
                    wDate = aCommandLine.substring(wPosStart + 2);
                else
                    wDate = aCommandLine.substring(wPosStart + 2, wPosSep);

                wTimeStamp = CStringFacilities.stringTimeAAAAmmjjhhmmssToLong(wDate);
            }

            // A zero time stamp, from a missing -M option or a value converted to zero, ends the
            // command with a message and no CFileFacilities call is made.
            if (wTimeStamp == 0)
            {
                wSB.append("can't find a date 'AAAAmmjjhhmmss' in the command [" + aCommandLine + "] \n");
            } else
            {
                // Flags are found by plain substring search anywhere in the line in either case,
                // so '-r' and '-R' act the same.
                boolean wRecursive = (aCommandLine.indexOf("-R") > -1) || (aCommandLine.indexOf("-r") > -1);
                boolean aWithFullName = (aCommandLine.indexOf("-F") > -1) || (aCommandLine.indexOf("-f") > -1);
                boolean wWithDay = (aCommandLine.indexOf("-D") > -1) || (aCommandLine.indexOf("-d") > -1);
                boolean wWithTime = (aCommandLine.indexOf("-T") > -1) || (aCommandLine.indexOf("-t") > -1);

                StringBuilder wSBt = new StringBuilder(256);

                CStringFacilities.addInStringDescr(wSBt, "CommandLine", aCommandLine);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "Filter", wFilter);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "Recursive", wRecursive);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "WithFullName", aWithFullName);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "WithDay", wWithDay);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "WithTime", wWithTime);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "Date", wDate);
                wSBt.append(13);
                CStringFacilities.addInStringDescr(wSBt, "TimeStamp", wTimeStamp);
                wSBt.append(13);


                super.addLine(1, wSB.toString());


                ArrayList<File> wFiles;

                // Both variants start from pCurrentDir and receive the same filter string and time
                // stamp; only the recursive one is chosen by -R.
                if (!wRecursive)
                    wFiles = CFileFacilities.setFilesLastModified(pCurrentDir, wFilter, wTimeStamp);
                else
                    wFiles = CFileFacilities.setFilesLastModifiedRecursive(pCurrentDir, wFilter, wTimeStamp);

                // A null list and an empty list give different messages. Otherwise the returned
                // files are joined with newlines, one formatted entry each.
                if (wFiles == null)
                {
                    wSB.append("file[] null !!!");
                } else if (wFiles.size() == 0)
                {
                    wSB.append("0 file !!!");
                } else
                {
                    int wMax = wFiles.size();
                    for (int wI = 0; wI < wMax; wI++)
                    {
                        if (wI > 0)
                            wSB.append('\n');

                        File wFile = wFiles.get(wI);
                        wSB.append(displayOneFile(wFile, aWithFullName, wWithDay, wWithTime));
                    }
                }
            }

        } catch (Throwable e)
        {
            wSB.append(CException.eInString(e));
        }

        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * Synchronisation du dossier ./FILES/test_sync/dirsFrom vers le dossier ./FILES/test_sync/dirsTarget.
     *
     * @param aST StringTokenizer
     */
    private void displaySync(StringTokenizer aST)
    {
        try
        {
            // Both folders are resolved under the JVM user.dir, not pCurrentDir, so cd does not
            // affect this command.
            CXFileDir wUserDir = new CXFileDir(System.getProperty("user.dir"));

            CXFileDir wFrom = new CXFileDir(wUserDir, "/FILES/test_sync/dirsFrom");
            CXFileDir wTarget = new CXFileDir(wUserDir, "/FILES/test_sync/dirsTarget");

            // CTesterSync gets the tester log plus source and target folders. Reaching the OK line
            // after exec means no throwable escaped; any throwable is printed and followed by KO.
            CTesterSync wCTesterSync = new CTesterSync(getConsoleTesterLog(), wFrom, wTarget);

            wCTesterSync.exec();

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    /**
     * List the files of ./FILES with several filters.
     *
     * @param aST StringTokenizer
     */
    private void displayListFilteredFiles(StringTokenizer aST)
    {
        try
        {
            List<File> wFiles;
            // Base folder is FILES under the user dir, independent of pCurrentDir.
            CXFileDir wDir = new CXFileDir(CXFileDir.getUserDir(), "FILES");
            // files of type class or tar.gz, not in .svn
            FileFilter wFilter = CXFileDir.getFilterExtension("class;tar.gz");
            wFilter = CXFileDir.getExcluderSubPath(".svn", wFilter);

            addLineFormated("Filter def:\n%s", wFilter.toString());
            wFiles = wDir.scanAllFiles(wFilter, true);
            logFileList(wFiles);
            // class files without "$" in the name, not in .svn
            wFilter = CXFileDir.getExcluderName(".*\\$.*");
            wFilter = CXFileDir.getFilterExtension("class", wFilter);
            wFilter = CXFileDir.getExcluderSubPath(".svn", wFilter);

            addLineFormated("Filter def:\n%s", wFilter.toString());
            wFiles = wDir.scanAllFiles(wFilter, true);
            logFileList(wFiles);
            // xml files without "in" in the name.
            wFilter = CXFileDir.getExcluderName(".*in.*");
            wFilter = CXFileDir.getFilterExtension("xml", wFilter);

            addLineFormated("Filter def:\n%s", wFilter.toString());
            // This case calls getMyFiles with false instead of scanAllFiles with true.
            wFiles = wDir.getMyFiles(wFilter, false);
            logFileList(wFiles);
            // xml or js files with "in" or "test_" in the name, not in dir2.
            wFilter = CXFileDir.getFilterName(".*in.*;.*test_.*");
            wFilter = CXFileDir.getFilterExtension("xml;js", wFilter);
            wFilter = CXFileDir.getExcluderSubPath("dir2", wFilter);

            addLineFormated("Filter def:\n%s", wFilter.toString());
            wFiles = wDir.scanAllFiles(wFilter, true);
            addLine(wFilter.toString());
            logFileList(wFiles);

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    /**
     * Log du resultat du scan de dossier.
     *
     * @param aFileList file list.
     */
    private void logFileList(List<File> aFileList)
    {
        // Prints the list size, then each absolute path numbered from 1.
        addLineFormated("FileList.size=[%d]", aFileList.size());
        Iterator<File> wItFiles = aFileList.iterator();
        int wI = 0;
        while (wItFiles.hasNext())
        {
            wI++;
            File wFile = wItFiles.next();
            addLineFormated("  - (%d)  [%s]", wI, wFile.getAbsolutePath());
        }
    }

    /**
     * Lister les fichiers texte et verifier qu'ils se lisent en UTF-8
     *
     * @param aST StringTokenizer
     */
    private void displayIsUTF(StringTokenizer aST)
    {
        try
        {
            // The JVM user.dir is used when no path argument is given.
            String wPath = System.getProperty("user.dir");

            if (aST.hasMoreTokens())
            {
                String wGivenPath = aST.nextToken();
                // './doc' keeps its slash after the dot is removed, so a user.dir of '/home/p'
                // gives '/home/p/doc'. Any other token is used as given.
                if (wGivenPath.startsWith("./"))
                {
                    wPath = wPath + (wGivenPath.substring(1));
                } else
                {
                    wPath = wGivenPath;
                }
            }

            addLineFormated("Test text files in path [%s]", wPath);

            CXFileDir wDir = new CXFileDir(wPath);
            // A missing folder is turned into an exception so the catch below reports it with KO.
            if (!wDir.exists())
            {
                throw new Exception(String.format("path [%s] does'nt exist.", wPath));
            }
            // Only names accepted by CTextFileFilter are read.
            File[] wFiles = wDir.listFiles(new CTextFileFilter());
            int wMax = wFiles.length;
            for (int wI = 0; wI < wMax; wI++)
            {
                // Each file is read completely. The first read that throws ends the loop and
                // reports KO, so later files are not checked. Numbering here starts at 0, unlike
                // logFileList.
                CXFileUtf8 wXFileUtf8 = new CXFileUtf8(wFiles[wI].getAbsolutePath());
                String wIn = wXFileUtf8.readAll();
                addLineFormated("File(%d) [%s], length=[%d]", wI, wXFileUtf8.getName(), wIn.length());
            }

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    /**
     * Filtre sur les extensions de fichiers *.txt *.xml *.xls *.cfg *.evt *.java
     */
    class CTextFileFilter implements FilenameFilter
    {
        /**
         * Suffixes are matched case-sensitively, so a name ending in .TXT is rejected; MAX is
         * fixed from the array when the filter is created.
         */
        String[] EXTS = {".txt", ".xml", ".xls", ".cfg", ".evt", ".java"};
        int MAX = EXTS.length;

        @Override
        public boolean accept(File dir, String name)
        {
            for (int wI = 0; wI < MAX; wI++)
            {
                if (name.endsWith(EXTS[wI]))
                    return true;
            }
            return false;
        }

    }

    /**
     * Parametres possibles
     * <p/>
     * -R Recursive, -D int date, -T int time, -F int fullName, -N string NameFilter -> long DateAfter -< long DateBefore
     *
     * @param aCommandLine command line.
     */
    private void displayListFiles(String aCommandLine)
    {
        try
        {
            if (aCommandLine == null)
                aCommandLine = "";

            // The filter is the empty string when none of ->, -< or -N is on the line.
            String wFilter = buildFilter(aCommandLine);

            boolean wRecursive = (aCommandLine.indexOf("-R") > -1) || (aCommandLine.indexOf("-r") > -1);
            boolean aWithFullName = (aCommandLine.indexOf("-F") > -1) || (aCommandLine.indexOf("-f") > -1);
            boolean aWithDay = (aCommandLine.indexOf("-D") > -1) || (aCommandLine.indexOf("-d") > -1);
            boolean aWithTime = (aCommandLine.indexOf("-T") > -1) || (aCommandLine.indexOf("-t") > -1);

            ArrayList<File> wFiles;

            // Both listings start from pCurrentDir; -R or -r selects the recursive one.
            if (!wRecursive)
                wFiles = CFileFacilities.listFiles(pCurrentDir, wFilter);
            else
                wFiles = CFileFacilities.listFilesRecursive(pCurrentDir, wFilter);

            // Unlike rm and md, each file is printed as its own line and the prompt follows with
            // OK.
            if (wFiles == null)
            {
                addLine("file[] null !!!");
            } else if (wFiles.size() == 0)
            {
                addLine("0 file !!!");
            } else
            {
                int wMax = wFiles.size();
                for (int wI = 0; wI < wMax; wI++)
                {
                    File wFile = wFiles.get(wI);
                    addLine(displayOneFile(wFile, aWithFullName, aWithDay, aWithTime));
                }
            }

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    /**
     * Affichage d'un petit point sur la console par fichier parcouru.
     */
    class CDirScanListener implements IXDirScanListener
    {
        /**
         * pIdx counts every file reported to this listener and is never reset; pSB holds dots not
         * yet printed and is null when none are pending.
         */
        private int pIdx = 0;
        private StringBuilder pSB = null;

        @Override
        public void listenOneFile(int aOrdinal, int aCount, CXFileBase aFile)
        {
            if (pSB == null)
                pSB = new StringBuilder();

            pSB.append('.');
            pIdx++;

            // A line is flushed every 40 files. For 95 files, lines are printed at counts 40 and
            // 80, and listenEndScan prints the last one as [95] with 15 dots.
            if (pIdx % 40 == 0)
            {
                addLineFormated("[%d][%s]", pIdx, pSB.toString());
                pSB = null;
            }
        }

        @Override
        public void listenEndScan()
        {
            // Flushes the partial line left after the last multiple of 40; nothing is printed when
            // the count was an exact multiple, because pSB was already cleared.
            if (pSB != null)
            {
                addLineFormated("[%d][%s]", pIdx, pSB.toString());
                pSB = null;
            }
        }
    }

    /**
     * Overload reached by ltf. It scans a fixed folder recursively for mdl files, shows progress
     * dots through the listener, then prints the scan duration and every matching path.
     */
    private void displayListFiles(StringTokenizer aST)
    {
        try
        {
            CTraceTimer wTimer = new CTraceTimer();

            String wPath = "D:/X3WebJuliet/AWIS/tool";

            addLineFormated("List Files in [%s]", wPath);

            CXFileDir wXFileDir = new CXFileDir(wPath);
            // The listener is set before the scan starts, so it is called for the files the scan
            // reports.
            wXFileDir.setScanListner(new CDirScanListener());
            FileFilter wFilterExtension = CXFileDir.getFilterExtension("mdl");

            // In Java source "\\SOFTS" is a backslash followed by SOFTS; this excluder wraps the
            // extension filter.
            FileFilter wFilterSubPath = CXFileDir.getExcluderSubPath("\\SOFTS", wFilterExtension);

            // The timer covers only the scan, so printing the results is not part of the reported
            // duration.
            wTimer.start();
            CXSortListFiles wListFiles = wXFileDir.scanAllFiles(wFilterSubPath, true);
            wTimer.stop();

            addLineFormated("Duration=[%s]", wTimer.getFormatedDuration());

            int wNumFile = 0;
            for (File wFile : wListFiles)
            {
                wNumFile++;
                addLineFormated("File(%d)=[%s]", wNumFile, wFile.getAbsolutePath());
            }

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    private void displayListDirs(String aCommandLine)
    {
        try
        {
            if (aCommandLine == null)
                aCommandLine = "";

            // Flags are found by substring search in either case, as in the other commands.
            boolean wRecursive = (aCommandLine.indexOf("-R") > -1) || (aCommandLine.indexOf("-r") > -1);
            boolean wWithFullName = (aCommandLine.indexOf("-F") > -1) || (aCommandLine.indexOf("-f") > -1);
            boolean wWithDay = (aCommandLine.indexOf("-D") > -1) || (aCommandLine.indexOf("-d") > -1);
            boolean wWithTime = (aCommandLine.indexOf("-T") > -1) || (aCommandLine.indexOf("-t") > -1);

            // Sort starts true and only -SD or -sd sets it false; -SA needs no test because it
            // asks for the value already set.
            boolean wSort = true;
            if ((aCommandLine.indexOf("-SD") > -1) || (aCommandLine.indexOf("-sd") > -1))
                wSort = false;

            CXFileDir wCurrentDir = new CXFileDir(pCurrentDir);

            CXSortListFiles wSortListFiles = new CXSortListFiles(wSort);
            // The list returned by scanAllDirs replaces the one passed in, and its iteration order
            // gives the printed order.
            wSortListFiles = wCurrentDir.scanAllDirs(wSortListFiles, wRecursive);

            Iterator<File> wFiles = wSortListFiles.iterator();
            while (wFiles.hasNext())
            {
                addLine(displayOneFile(wFiles.next(), wWithFullName, wWithDay, wWithTime));
            }

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    private void displayCompare(String aCommandLine)
    {
        try
        {
            // Fixed samples for String.compareTo: 'src' vs 'pac' gives 3, 'MET' vs 'FIL' gives 7,
            // 'bin' vs 'bin' gives 0, and 'FIL' vs 'bin' gives -28, because uppercase letters have
            // lower char codes than lowercase ones.
            String w1 = "src";
            String w2 = "pac";
            String w3 = "MET";
            String w4 = "FIL";
            String w5 = "bin";
            String w6 = "bin";
            String w7 = "AAA";

            addLine(displayResultCompare("w1", w1, "w2", w2));
            addLine(displayResultCompare("w2", w2, "w3", w3));
            addLine(displayResultCompare("w3", w3, "w4", w4));
            addLine(displayResultCompare("w4", w4, "w5", w5));
            addLine(displayResultCompare("w5", w5, "w6", w6));
            addLine(displayResultCompare("w6", w6, "w7", w7));
            addLine(displayResultCompare("w7", w7, "w1", w1));

            addLineAndPrompt("OK");
        } catch (Throwable e)
        {
            addLine(e);
            addLineAndPrompt("KO");
        }
    }

    private String displayResultCompare(String aNameA, String aValueA, String aNameB, String aValueB)
    {
        StringBuilder wSD = new StringBuilder();

        // compareTo returns the difference of the first differing chars, or of the lengths when
        // one string is a prefix of the other; only the values appear in the text.
        wSD.append(String.format("'%s'.compareTo('%s')=(%d)",
                aValueA,
                aValueB,
                aValueA.compareTo(aValueB)));

        return wSD.toString();
    }

    private String displayOneFile(File aFile, boolean aWithFullName, boolean aWithDay, boolean aWithTime)
    {
        StringBuilder wSB = new StringBuilder();
        // Parts come in the fixed order day, time, name, each followed by a space.
        // File.lastModified returns 0 for a file that no longer exists, so the date shown then
        // depends on how CStringFacilities formats 0.
        if (aWithDay)
        {
            wSB.append(CStringFacilities.time2StringJJMMAAAA(aFile.lastModified())).append(' ');
        }

        if (aWithTime)
        {
            wSB.append(CStringFacilities.time2StringHHMMSS(aFile.lastModified())).append(' ');
        }

        // -F shows the absolute path; otherwise only the last name element is shown.
        if (aWithFullName)
            wSB.append(aFile.getAbsolutePath());
        else
            wSB.append(aFile.getName());

        return wSB.toString();
    }

    /**
     * Parametres possibles MetaData : -R Recursive -D int date -T int time -F int fullName -N string NameFilter
     * -> long DateAfter -< long DateBefore.
     *
     * @param aCommandLine command line
     */
    private void displayRemoveFiles(String aCommandLine)
    {
        // As with md, the whole report is built here and printed once with the prompt, so an error
        // replaces any file lines not yet added.
        StringBuilder wSB = new StringBuilder(1024);
        try
        {
            if (aCommandLine == null)
                aCommandLine = "";

            String wFilter = buildFilter(aCommandLine);

            boolean wRecursive = (aCommandLine.indexOf("-R") > -1) || (aCommandLine.indexOf("-r") > -1);
            boolean aWithFullName = (aCommandLine.indexOf("-F") > -1) || (aCommandLine.indexOf("-f") > -1);
            boolean aWithDay = (aCommandLine.indexOf("-D") > -1) || (aCommandLine.indexOf("-d") > -1);
            boolean aWithTime = (aCommandLine.indexOf("-T") > -1) || (aCommandLine.indexOf("-t") > -1);

            ArrayList<File> wFiles;

            // The filter is empty unless ->, -< or -N is given; what an empty filter selects is
            // decided by CFileFacilities, and the returned list is what gets printed.
            if (!wRecursive)
                wFiles = CFileFacilities.delFiles(pCurrentDir, wFilter);
            else
                wFiles = CFileFacilities.delFilesRecursive(pCurrentDir, wFilter);

            if (wFiles == null)
            {
                wSB.append("file[] null !!!");
            } else if (wFiles.size() == 0)
            {
                wSB.append("0 file !!!");
            } else
            {
                int wMax = wFiles.size();
                for (int wI = 0; wI < wMax; wI++)
                {
                    if (wI > 0)
                        wSB.append('\n');
                    File wFile = wFiles.get(wI);
                    wSB.append(displayOneFile(wFile, aWithFullName, aWithDay, aWithTime));
                }
            }

        } catch (Throwable e)
        {
            wSB.append(CException.eInString(e));
        }

        super.addLineAndPrompt(1, wSB.toString());
    }

    // ========================================================================
    // I F i l e F i l t e r D i s p l a y
    // ========================================================================

    @Override
    public void displayTestedFile(File aFile, boolean aAccepted, int aNbFiles, int aNbAcceptedFile)
    {
        // Prints one line per tested file with its name, the accept result and the two running
        // counters passed by the caller.
        StringBuilder wSB = new StringBuilder(128);
        CStringFacilities.addInStringDescr(wSB, "File", aFile.toString());
        CStringFacilities.addInStringDescr(wSB, "Accepted", aAccepted);

        CStringFacilities.addInStringDescr(wSB, "NbFiles", aNbFiles);
        CStringFacilities.addInStringDescr(wSB, "NbAcceptedFile", aNbAcceptedFile);

        super.addLine(1, wSB.toString());
    }

    /**
     * Recherche du premier espace ou du premier '-' dans la chaine apres aPosStart
     *
     * @param aLine data line
     * @param aPosStart posStart must be moved
     * @return pos of sep
     */
    public int indexOfSep(String aLine, int aPosStart)
    {
        // The first space after aPosStart wins even when a '-' comes sooner; only without a later
        // space is the first '-' used. In '-N*.txt' at the end of a line both searches fail and -1
        // tells callers to take the rest of the line.
        int wPos = aLine.indexOf((int) ' ', aPosStart + 1);
        if (wPos > -1)
            return wPos;
        wPos = aLine.indexOf((int) '-', aPosStart + 1);
        return wPos;
    }


// ========================================================================
// O V E R R I D E
// ========================================================================

    @Override
    public void disposeTester()
    {
        super.disposeTester();
    }

    @Override
    public void initTester() throws CException
    {
        // The base initialisation runs first; the file-specific config is then built from the
        // base's arguments and displayed.
        super.initTester();
        super.setConfig(new CConfigTesterFile(super.getArgs()));
        displayConfig();
    }

    @Override
    protected String getTraceClientName()
    {
        // Name this tester uses as its trace client.
        return "FILE";
    }

    @Override
    public String[] getCorrections()
    {
        return CORRECTIONS;
    }

    @Override
    public String getVersion()
    {
        return VERSION;
    }

    @Override
    public String[] initArgs(String[] args)
    {
        // With no arguments, one built parameter 'test' with value 'testvalue' is supplied, so
        // later steps always see at least one argument.
        if (args.length == 0)
        {
            StringBuilder wSB = new StringBuilder();

            super.addOneArgsParam(wSB, "test", "testvalue");

            args = new String[1];
            args[0] = wSB.toString();
        }
        return args;
    }

    public static void main(String[] args)
    {
        try
        {
            // Construction and the console loop share one catch: any throwable is printed and ends
            // the JVM with status 1.
            CConsoleTester.main(new CTesterFile(args));
        } catch (Throwable e)
        {
            System.out.println("com.ixvodex.testers.util.file.CTesterFile.main(): EXCEPTION\n");
            System.out.println(CException.eInString(e));
            System.exit(1);
        }
    }

    @Override
    public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
    {
        // Stays false when no keyword matches, which is the value returned.
        boolean wKnownCommand = false;

        // Comparing on the constant tolerates a null aCommand, but the ls branch calls
        // aCommand.equals and needs a non-null command.
        if (CMDE_ISUTF.equals(aCommand))
        {
            wKnownCommand = true;
            displayIsUTF(aST);
        } else if (CMDE_LIST_FILTER_FILES.equals(aCommand))
        {
            wKnownCommand = true;
            displayListFilteredFiles(aST);
        } else if (aCommand.equals(CMDE_LS))
        {
            wKnownCommand = true;
            displayListFiles(aLine);
        } else if (aCommand.equals(CMDE_LD))
        {
            wKnownCommand = true;
            displayListDirs(aLine);
        } else if (aCommand.equals(CMDE_RM))
        {
            wKnownCommand = true;
            displayRemoveFiles(aLine);
        } else if (aCommand.equals(CMDE_CD))
        {
            wKnownCommand = true;
            displayChangeDir(aST);
        } else if (aCommand.equals(CMDE_MD))
        {
            wKnownCommand = true;
            displayMofifyFile(aLine);
        } else if (aCommand.equals(CMDE_CMP))
        {
            wKnownCommand = true;
            displayCompare(aLine);
        } else if (CMDE_LIST_TOOL_FILES.equalsIgnoreCase(aCommand))
        {
            wKnownCommand = true;
            displayListFiles(aST);
        } else if (CMDE_SYNC.equalsIgnoreCase(aCommand))
        {
            wKnownCommand = true;
            displaySync(aST);
        }
        return wKnownCommand;
    }

}
