/*
 * Console tester that answers three typed commands: "launch" runs an external command through
 * CAdminCommandLauncher, "launchWait" runs a wait script directly with CXOSCommand under a time
 * limit, and "methods" fills a CAdminServiceMethods list to show which entries addIfNew accepts.
 * main builds the tester and hands it to CConsoleTester.main, which calls monitorCommand with the
 * command word, the full line and a tokenizer whose remaining tokens the handlers read as
 * arguments. All output goes through the inherited addLine helpers, and each handler catches any
 * Throwable so a failing test is reported rather than ending the session.
 */
package com.ixvodex.adminsrv.utils.tester;

import com.ixvodex.adminsrv.commons.CAdminCommandLauncher;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.commons.CAdminServiceMethods;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXOSCommand;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.util.StringTokenizer;

/**
 * Testeur de {@link CAdminServiceMethod}, {@link CAdminServiceMethods} et du lancement de commandes.
 */
public class CTesterAdminsrv extends CConsoleTester {
   /**
    * Command words are matched case-sensitively in monitorCommand, so "Launch" is not recognised.
    */
   private static final String CMDE_LAUNCH = "launch";
   private static final String CMDE_LAUNCH_WAIT = "launchWait";
   private static final String CMDE_METHODS = "methods";
   private static final String[] CORRECTIONS = { "2001/09/10: Création" };
   private static final String VERSION = "2001/04/10,12:00:00,000";

   /**
    * @param args
    */
   public static void main(String[] args) {
      try {
         // The constructor runs inside the try, so a CTesterException from argument handling is
         // also printed and ends the process with status 1.
         CConsoleTester.main(new CTesterAdminsrv(args));
      } catch (Throwable t) {
         System.out.println("main(): EXCEPTION\n");
         System.out.println(CException.eInString(t));
         System.exit(1);
      }
      return;
   }

   /**
    * @param aArgs
    * @throws CTesterException
    */
   public CTesterAdminsrv(String[] aArgs) throws CTesterException {
      super(aArgs);
   }

   /**
    * Adds the help of the commands managed by this tester.
    * @see com.ixvodex.util.tester.CConsoleTester#buildHelp(java.lang.StringBuilder)
    */
   @Override
   protected void buildHelp(StringBuilder aHelp) {
      // The base help comes first, then a blank line and one entry per command handled here.
      super.buildHelp(aHelp);
      aHelp.append('\n');
      aHelp
            .append(CMDE_LAUNCH)
            .append(" [fail|nofail [cmd]] : Lance la commande 'cmde' avec ou sans levée d'exception si erreur.\n");
      aHelp.append(CMDE_LAUNCH_WAIT).append(" : Lance la commande 'wait' localisée dans './file'.\n");
      aHelp.append(CMDE_METHODS).append(" [n] : \n");
      aHelp.append('\n');
   }

   /**
    * Descr: Adds a method to the list and displays the result.
    * @param wMethods
    * @param aIdx
    * @param aType
    * @param aMethod
    * @return the incremented index
    */
   private int addMethod(CAdminServiceMethods wMethods, int aIdx, String aType, String aMethod) throws Exception {
      // The index is raised before it is printed, so a caller starting from 0 numbers the
      // additions 1, 2, 3 and so on.
      aIdx++;
      // Only the type and the method vary between calls; the two EMPTY arguments stay the same,
      // and wAdded records whether addIfNew took the entry.
      boolean wAdded = wMethods.addIfNew(new CAdminServiceMethod(aType, EMPTY, aMethod, EMPTY));
      addLine("Add " + aIdx + " -----" + aType + "----------" + aMethod + "--------");
      addLineDescr("Add new Method", wAdded);
      addLineDescr("NbMethod(s)", wMethods.size());
      // The whole list is printed after each addition, so the successive outputs show how it
      // changes step by step.
      addLine(wMethods.toString(CR));
      return aIdx;
   }

   /**
    * Descr: Rule: Used to monitor the "methods" command.
    * @param aCommandLine
    * @param aST
    */
   private void displayMethods(String aCommandLine, StringTokenizer aST) {
      addLine("methods START");
      try {
         CAdminServiceMethods wMethods = new CAdminServiceMethods(true);
         addLineSep();
         int wI = 0;
         // The sequence mixes "http", "sc" and "*" types with repeated method names, so the
         // printed wAdded values show which combinations the list treats as new.
         wI = addMethod(wMethods, wI, "http", "start");
         wI = addMethod(wMethods, wI, "*", "start");
         wI = addMethod(wMethods, wI, "sc", "stop");
         wI = addMethod(wMethods, wI, "sc", "start");
         wI = addMethod(wMethods, wI, "http", "uninstall");
         wI = addMethod(wMethods, wI, "http", "stop");
         wI = addMethod(wMethods, wI, "sc", "uninstall");
         wI = addMethod(wMethods, wI, "*", "uninstall");
         addLineSep();
         addLine("methods OK");
      } catch (Throwable t) {
         addLine(t);
         addLine("methods KO");
      }
   }

   /**
    * Rule: Used to monitor the "launch" command. 
    * @param aCommandLine
    * @param aST
    */
   private void displayLaunch(String aCommandLine, StringTokenizer aST) {
      addLine("launch START");
      try {
         boolean wFail = false;
         // Only a first token equal to "fail" in any case sets wFail; "nofail" or any other word
         // leaves it false, e.g. "launch FAIL x.cmd" gives true.
         if (aST.hasMoreTokens()) {
            wFail = aST.nextToken().equalsIgnoreCase("fail");
         }
         // This default under the working directory is used when no second token is given.
         String wCmde = System.getProperty("user.dir") + "/file/dummy.cmd";
         if (aST.hasMoreTokens()) {
            // Only the next token is taken as the command; any further tokens are ignored.
            wCmde = aST.nextToken();
         }
         addLineDescr("Cmde", wCmde);
         addLineDescr("Fail", wFail);
         CAdminContext wContext = new CAdminContext();
         // The language is set on the context before the launcher is built from it.
         wContext.setLang("FRA");
         CAdminCommandLauncher wCommandLauncher = new CAdminCommandLauncher(wContext);
         // wFail is passed to runCommand; the help text describes it as choosing whether an error
         // raises an exception, which would land in the catch below.
         CXOSCommand wOSCommand = wCommandLauncher.runCommand(wCmde, wFail);
         addLine(wOSCommand.toString());
      } catch (Throwable t) {
         addLine(t);
         addLine("KO");
      }
      // Reached after both success and failure, so the prompt is always shown again.
      addLineAndPrompt(1, "launch END");
   }

   /**
    * Descr : Rule - Used to test the XOSCommand.
    * @param aCommandLine
    * @param aST
    */
   private void displayLaunchWait(String aCommandLine, StringTokenizer aST) {
      addLine(1, "launch START");
      try {
         // Always true, so the ERROR line below depends only on isRunOk.
         boolean aFail = true;
         String wPath = System.getProperty("user.dir") + "/file/";
         addLineDescr("wPath", wPath);
         // wait.cmd receives 1000 and the directory path; the path is quoted so that a working
         // directory with spaces stays one argument.
         String wCmd = wPath + "wait.cmd 1000 \"" + wPath + "\"";
         addLineDescr("wCmd", wCmd);
         addLineDescr("Fail accepted", aFail);
         CXOSCommand wOSCommand = new CXOSCommand(pTracer, wCmd, 0);
         // run gets a 5000 ms limit; its return value is shown, and isRunOk is checked separately
         // afterwards.
         boolean isOk = wOSCommand.run(5000L);
         addLineDescr("isOk", isOk);
         addLine("---------- Launch report ----------");
         addLine(wOSCommand.toString());
         addLine("------------ End report -----------");
         if (wOSCommand.isRunOk() == false && aFail) {
            addLine("ERROR: !isRunOk");
         }
      } catch (Throwable t) {
         addLine(t);
         addLine("KO");
      }
      addLineAndPrompt(1, "launch END");
   }

   /**
    * @see com.ixvodex.util.tester.CConsoleTester#disposeTester()
    */
   @Override
   public void disposeTester() {
      super.disposeTester();
   }

   /**
    * @see com.ixvodex.util.tester.CConsoleTester#getCorrections()
    */
   @Override
   public String[] getCorrections() {
      return CORRECTIONS;
   }

   /**
    * @see com.ixvodex.util.tester.CConsoleTester#getVersion()
    */
   @Override
   public String getVersion() {
      return VERSION;
   }

   /**
    * @see com.ixvodex.util.tester.CConsoleTester#initArgs(java.lang.String[])
    */
   @Override
   public String[] initArgs(String[] args) {
      // Arguments are passed through unchanged.
      return args;
   }

   /**
    * @see com.ixvodex.util.tester.CConsoleTester#initTester()
    */
   @Override
   public void initTester() throws CException {
      super.initTester();
   }

   /**
    * @see com.ixvodex.util.tester.CConsoleTester#monitorCommand(java.lang.String, java.lang.String, java.util.StringTokenizer)
    */
   @Override
   public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
      // Returning false tells the caller the word is none of the three commands handled here.
      boolean wKnownCommand = true;
      if (aCommand.equals(CMDE_LAUNCH)) {
         displayLaunch(aLine, aST);
      } else if (aCommand.equals(CMDE_LAUNCH_WAIT)) {
         displayLaunchWait(aLine, aST);
      } else if (aCommand.equals(CMDE_METHODS)) {
         displayMethods(aLine, aST);
      } else {
         wKnownCommand = false;
      }
      return wKnownCommand;
   }
}
