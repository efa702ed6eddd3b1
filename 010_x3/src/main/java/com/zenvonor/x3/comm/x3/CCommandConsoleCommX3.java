/*
 * Console commands that list communication pools and their entries, show an entry's information or
 * state, and reload pool definitions. Each public command method stores the interpreter, builds
 * the argument list, and then either prints detailed help or logs the command name and its
 * arguments and calls a private worker. Pools and entries are named by their zero-based position
 * in the lists the comm service returns, and the workers turn these positions back into string ids
 * before they query the service. The two service references are read from the context at
 * construction, and the getters fetch them again while they are still null. The short-named
 * commands only forward to the long-named ones.
 */
package com.zenvonor.x3.comm.x3;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;

/**
 * The help, argument, interpreter and logging helpers used below are inherited from
 * CCommandConsoleBase2.
 */
public class CCommandConsoleCommX3 extends CCommandConsoleBase2 {

  // ---------------------------------------------------------------------------
  @Override
  @X3Context
  public ICommContext getX3Context() {
    // Pour l'injection
    return null;
  }
  // ---------------------------------------------------------------------------
  static final String MESS_TWO_ARG_IN = "You must give two availables numerics arguments.";
  /**
   * These texts are logged from catch blocks: the argument messages by the workers whatever the
   * failure was, and the pool messages by the listing commands on a NullPointerException.
   */
  static final String MESS_ONE_ARG_IN = "You must give one available numeric argument.";
  static final String MESS_NO_POOL = "No one pool available.";
  static final String MESS_NO_POOL_ENTRIE = "No one pool entrie available.";
  // ---------------------------------------------------------------------------
  private static final String LIB_METHOD_PIDS = "poolids";
  /**
   * Each name serves both as the logged command label and as the key for its help text, and
   * matches its long-named command method.
   */
  private static final String LIB_METHOD_PEIDS = "poolEids";
  private static final String LIB_METHOD_PEI = "poolEinfos";
  private static final String LIB_METHOD_PES = "poolEstate";
  private static final String LIB_METHOD_UPD = "updatePools";

  // ---------------------------------------------------------------------------
  private IServiceCommX3 pServicePool = null;
  private IServiceResourceManager pServiceRscManager = null;

  // ---------------------------------------------------------------------------
  public CCommandConsoleCommX3(CResources aResources) throws Exception {
    super(aResources);
    // Both services are read once here, and the getters below fetch them again only if this left
    // them null.
    pServicePool = getX3Context().getCommX3Service();
    pServiceRscManager = getX3Context().getResourceManagerService();
  }

  // ---------------------------------------------------------------------------
  private IServiceCommX3 getCommX3Service() {
    // Once a non-null reference is stored, it is reused for every later call.
    if (pServicePool == null) {
      pServicePool = getX3Context().getCommX3Service();
    }

    return pServicePool;
  }

  // ---------------------------------------------------------------------------
  private IServiceResourceManager getRscManagerService() {
    // Same lazy rule as getCommX3Service, for the resource manager.
    if (pServiceRscManager == null) {
      pServiceRscManager = getX3Context().getResourceManagerService();
    }

    return pServiceRscManager;
  }

  // -----------------------------------------------
  public boolean _pids(final CommandInterpreter aInterpreter) throws Exception {
    // synonyme
    return _poolids(aInterpreter);
  }

  // -----------------------------------------------
  public boolean _peids(final CommandInterpreter aInterpreter) throws Exception {
    // synonyme
    return _poolEids(aInterpreter);
  }

  // -----------------------------------------------
  public boolean _pei(final CommandInterpreter aInterpreter) throws Exception {
    // synonyme
    return _poolEinfos(aInterpreter);
  }

  // -----------------------------------------------
  public boolean _pes(final CommandInterpreter aInterpreter) throws Exception {
    // synonyme
    return _poolEstate(aInterpreter);
  }

  // -----------------------------------------------
  public boolean _upP(final CommandInterpreter aInterpreter) throws Exception {
    // synonyme
    return _updatePools(aInterpreter);
  }

  // -----------------------------------------------
  public boolean _poolids(final CommandInterpreter aInterpreter) throws Exception {
    
    // A NullPointerException raised anywhere in this block is logged as "no pool" instead of
    // propagating, but other exceptions still escape to the caller.
    try {
    setInterpreter(aInterpreter);
    final ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(getDetailedHelp(LIB_METHOD_PIDS));
    } else {
      LogWriteCommand(LIB_METHOD_PIDS);
      logWrite(cmdeArgs2String(wArgs));
      poolsIds();
    }
    }
    catch (NullPointerException e) {
      String wMess = MESS_NO_POOL;
      logWrite(wMess);
    }
    
    // Returns true whether help, a listing or the error message was produced.
    return true;
  }

  // -----------------------------------------------
  public boolean _poolEids(final CommandInterpreter aInterpreter) throws Exception {
    
    // Same pattern as _poolids, but a NullPointerException is reported as "no pool entry".
    try {
      setInterpreter(aInterpreter);
      final ArrayList<String> wArgs = buildArgs(aInterpreter);
      if (isHelpAsked(wArgs)) {
        printText(getDetailedHelp(LIB_METHOD_PEIDS));
      } else {
        LogWriteCommand(LIB_METHOD_PEIDS);
        logWrite(cmdeArgs2String(wArgs));
        poolEntriesIds(wArgs);
      }
      }
      catch (NullPointerException e) {
        String wMess = MESS_NO_POOL_ENTRIE;
        logWrite(wMess);
      }
    
    return true;
  }

  // -----------------------------------------------
  public boolean _poolEinfos(final CommandInterpreter aInterpreter) throws Exception {
    // This block has no catch, because poolEntriesInfos handles its own failures.
    setInterpreter(aInterpreter);
    final ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(getDetailedHelp(LIB_METHOD_PEI));
    } else {
      LogWriteCommand(LIB_METHOD_PEI);
      logWrite(cmdeArgs2String(wArgs));
      poolEntriesInfos(wArgs);
    }

    return true;
  }

  // ---------------------------------------
  public boolean _poolEstate(final CommandInterpreter aInterpreter) throws Exception {
    setInterpreter(aInterpreter);
    final ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(getDetailedHelp(LIB_METHOD_PES));
    } else {
      LogWriteCommand(LIB_METHOD_PES);
      logWrite(cmdeArgs2String(wArgs));
      poolEntriesState(wArgs);
    }

    return true;
  }

  // ---------------------------------------
  public boolean _updatePools(final CommandInterpreter aInterpreter) throws Exception {
    // Only a help request is looked at, and any other arguments are logged but not used.
    setInterpreter(aInterpreter);
    final ArrayList<String> wArgs = buildArgs(aInterpreter);
    if (isHelpAsked(wArgs)) {
      printText(getDetailedHelp(LIB_METHOD_UPD));
    } else {
      LogWriteCommand(LIB_METHOD_UPD);
      logWrite(cmdeArgs2String(wArgs));
      updatePoolsDefs();
    }

    return true;
  }
  
  
  // ---------------------------------------
  private List<String> getPoolsIds(){
    // Reads the field as set in the constructor, not through getCommX3Service.
    return pServicePool.getPoolIds(); 
  }
  
// ---------------------------------------
  private String getPoolId(int aPoolId){
    // Walks a freshly fetched id list up to the given position. For example, with ids [a, b, c], 1
    // gives b, while 3 or -1 fall through to "???".
    int wI = 0 ;
    for (String wId:getPoolsIds()) {
      if(aPoolId == wI) {
        return wId;
      }
      wI++;
    }
    return "???" ;
  }
  // ---------------------------------------
  private List<String> getPoolEntriesIds(int aPoolId){
    // The position is first turned into a pool id, so an out-of-range position queries the service
    // with "???".
    return pServicePool.getPoolEntriesIds(getPoolId(aPoolId));
    }
  // ---------------------------------------
  private String getPoolEntryId(int aPoolId,int aPoolEntryId){
    // Same position-to-id walk as getPoolId, over the entries of the pool at aPoolId, and the
    // entry list is fetched again on each call.
    int wI = 0 ;
    for (String wId:getPoolEntriesIds(aPoolId)) {
      if(aPoolEntryId == wI) {
        return wId;
      }
      wI++;
    }
    return "???" ;
  }

  // -----------------------------------------------
  private void poolEntriesInfos(final List<String> aArgs) throws Exception {

    try {
      logWrite(LIB_METHOD_PEI);
      // A missing argument raises IndexOutOfBoundsException and a non-numeric one raises
      // NumberFormatException, and the catch below handles both.
      final int wPoolId = Integer.parseInt(aArgs.get(0));
      final int wPoolEntryId = Integer.parseInt(aArgs.get(1));
      // Both positions are resolved against the same pool position, so arguments "0 2" mean the
      // third entry of the first listed pool.
      logWrite(getCommX3Service().getPoolEntriesInfo(
        getPoolId(wPoolId),
        getPoolEntryId(wPoolId, wPoolEntryId)));
    }
    catch (final Throwable e) {
      // Because Throwable is caught, a failure inside the service call also logs the two-argument
      // message.
      String wMess = MESS_TWO_ARG_IN;
      logWrite(wMess);
    }
  }

  // -----------------------------------------------
  private void poolEntriesState(final List<String> aArgs) throws Exception {

    try {
      logWrite(LIB_METHOD_PES);
      // Uses the same parsing and position rules as poolEntriesInfos, but asks the service for the
      // state.
      final int wPoolId = Integer.parseInt(aArgs.get(0));
      final int wPoolEntryId = Integer.parseInt(aArgs.get(1));
      logWrite(getCommX3Service().getPoolState(
        getPoolId(wPoolId),
        getPoolEntryId(wPoolId, wPoolEntryId)));
    }
    catch (final Throwable e) {
      String wMess = MESS_TWO_ARG_IN;
      logWrite(wMess);
    }
  }

  // -----------------------------------------------
  private void poolsIds() throws Exception {

    // The printed index is the position that the other commands take as their pool argument.
    int wI = 0;
    for (final String wId : getPoolsIds()) {
      logWrite("Pools(%d)=[%s]", wI, wId);
      wI++;
    }

  }

  // -----------------------------------------------
  private void poolEntriesIds(final List<String> aArgs) throws Exception {

    try {
      // Only the first argument is read, and any extra arguments are ignored.
      final int wPoolId = Integer.parseInt(aArgs.get(0));
      int wI = 0;
      // The indexes printed here are the entry positions that poolEinfos and poolEstate accept as
      // their second argument.
      for (final String wId : getPoolEntriesIds(wPoolId)) {
        logWrite("Pool entry(%d)=[%s]", wI, wId);
        wI++;
      }
    }
    catch (final Throwable e) {
      // Because Throwable is caught, this message is also logged when the listing itself fails.
      String wMess = MESS_ONE_ARG_IN;
      logWrite(wMess);
    }
  }

  // -----------------------------------------------
  private void updatePoolsDefs() throws Exception {

    // Delegates the whole reload to the resource manager, and nothing is logged afterwards.
    getRscManagerService().updateAllPoolsDefs();
  }

  // -----------------------------------------------
  public String getHelp() {
    // Builds the summary help: a title from the class simple name, then one block per command in
    // the order of the name constants, each followed by a new line.
    final StringBuilder wSB = new StringBuilder();
    addTitleHelpInSB(wSB, getClass().getSimpleName());
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_PIDS);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_PEIDS);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_PEI);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_PES);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_UPD);
    addNewLineHelpInSB(wSB);
    return wSB.toString();
  }

  // -----------------------------------------------
  private String getDetailedHelp(String aCommandName) {
    // Help for one command, printed when a command method sees that help was asked.
    final StringBuilder wSB = new StringBuilder();
    addTitleHelpInSB(wSB, getClass().getSimpleName());
    addNewLineHelpInSB(wSB);
    addOneCmdDetailedHelpInSB(wSB, aCommandName);
    return wSB.toString();
  }

}
