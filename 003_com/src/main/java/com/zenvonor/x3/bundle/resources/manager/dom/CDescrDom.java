/*
 * Keeps one DOM document with its time stamp and a flag marking that a load of it is under way, so
 * that concurrent callers can agree on who fetches a newer copy. mustLoadDescrDom is the entry
 * point: when no load is pending and the document is missing or older than the given stamp, it
 * marks the load as asked and clears the document. The loader then calls putDom to store the
 * result, or killDescrDomAsked to give up. State changes run under the object's monitor.
 * Construction, resets and stores are traced, and the state can be written as text, a trace buffer
 * or an XML element.
 */
package com.zenvonor.x3.bundle.resources.manager.dom;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;

import org.w3c.dom.Document;

public class CDescrDom implements IDescrDom, IDescriber, ITraceDescriber {
  String pId;
  String pKey;
  /**
   * Stamp of the held document in milliseconds; -1 means unknown, and razDom replaces it with the
   * stamp of the copy being loaded.
   */
  long pStamp;
  Object pUserData;
  /**
   * Value that hasTimeStamp treats as no stamp; the short constructor passes the same -1 as a
   * long.
   */
  static int STAMP_UNKNOWN = -1;
  static String LIB_STAMP_UNKNOWN = "no stamp";

  private final long pCreationTime = System.currentTimeMillis();
  /**
   * True from the moment mustLoadDescrDom picks a loader until putDom or killDescrDomAsked; while
   * it is true, isDescrDomMustBeLoaded returns false for every caller.
   */
  private boolean pDescrDomAsked = false;
  /**
   * Time of the last setDom, or -1 after razDom; the constructor goes through setDom, so this is
   * set even when no document is given.
   */
  private long pSetDomTime = -1;
  /**
   * Start time of the pending load, or 0 when none is pending; getDescrDomAskDuration measures
   * elapsed time from it.
   */
  private long pTimeDescrDomAsked = 0;
  /**
   * Used at once by the constructor, so a null tracer makes construction throw a
   * NullPointerException.
   */
  protected ITracer pTracer;
  private Document pDom;
  private String pXml;

  /* XML label */
  protected static final String TAG_DESCRDOM = "descrdom";
  protected static final String ATT_ID = "id";
  // Attributs de la balise
  protected static final String ATT_KEY = "key";
  protected static final String ATT_EXIST = "hasdom";
  protected static final String ATT_STAMP = "stamp";
  protected static final String ATT_ASKED = "asked";
  protected static final String ATT_ASKED_DURATION = "askduration";

  /* Description labels */
  private static final String LIB_CREATETIME = "createTime";
  private static final String LIB_ID = "Id";
  private static final String LIB_KEY = "Key";
  private static final String LIB_STAMP = "Stamp";
  private static final String LIB_DOM_EXISTS = "DomExist";
  private static final String LIB_SETDOMTIME = "setDomTime";
  private static final String LIB_DOM_ASKED = "DescrDomAsked";
  private static final String LIB_DOM_ASKEDURATION = "AskDuration";

  /* Trace labels */
  private static final String LIB_TIMESTAMP              = "TimeStampMilliSec";
  private static final String LIB_METHOD_RAZ             = "raz";
  private static final String LIB_METHOD_SETDOM          = "setDom";
  static final String         LIB_METHOD_MUSTLOAD     = "mustLoadDescrDom";
  static final String         LIB_METHOD_ISDDOMMUSTLOADED = "isDescrDomMustBeLoaded";

  CDescrDom(ITracer aTracer, String aKey, String aIdentifiant) throws Exception {
    this(aTracer, aKey, aIdentifiant, -1L, null);
  }

  protected CDescrDom(ITracer aTracer, String aKey, String aIdentifiant, long aStamp, Document aDescrDom) throws Exception {
    pTracer = aTracer;
    pKey = aKey;
    pId = aIdentifiant;
    //Trace
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.appendDescr(LIB_ID, new String[]{aIdentifiant});
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // traitements
    setDom(aStamp, aDescrDom);
  }

  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LIB_CREATETIME, getCreationTimeInStr());
    CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
    CStringFacilities.addInStringDescr(aSB, LIB_KEY, pKey);
    CStringFacilities.addInStringDescr(aSB, LIB_STAMP, getTimeStampInStr());
    CStringFacilities.addInStringDescr(aSB, LIB_DOM_EXISTS, (pDom != null));
    CStringFacilities.addInStringDescr(aSB, LIB_SETDOMTIME, getSetDomTimeInStr());
    // The asked flag comes from the elapsed time, so a load asked within the same millisecond
    // shows as not asked and its duration is left out.
    long wDescrDomAskDuration = getDescrDomAskDuration();
    CStringFacilities.addInStringDescr(aSB, LIB_DOM_ASKED, (wDescrDomAskDuration > 0));
    if (wDescrDomAskDuration > 0)
      CStringFacilities.addInStringDescr(aSB, LIB_DOM_ASKEDURATION, wDescrDomAskDuration);
    return aSB;
  }

  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr(LIB_CREATETIME, new String[]{getCreationTimeInStr()});
    aTB.appendDescr(LIB_ID, new String[]{pId});
    aTB.appendDescr(LIB_KEY, new String[]{pKey});
    aTB.appendDescr(LIB_STAMP, new String[]{getTimeStampInStr()});
    aTB.appendDescr(LIB_DOM_EXISTS, (pDom != null));
    aTB.appendDescr(LIB_SETDOMTIME, new String[]{getSetDomTimeInStr()});
    long wDescrDomAskDuration = getDescrDomAskDuration();
    aTB.appendDescr(LIB_DOM_ASKED, (wDescrDomAskDuration > 0));
    if (wDescrDomAskDuration > 0)
      aTB.appendDescr(LIB_DOM_ASKEDURATION, wDescrDomAskDuration);
    return aTB;
  }

  long getCreationTime() {
    return pCreationTime;
  }

  String getCreationTimeInStr() {
    return CStringFacilities.time2StringMMSSmmm(getCreationTime());
  }

  @Deprecated
  synchronized Document getDescrDom() {
    return pDom;
  }

  /**
   * For example, a load asked at 1000 and read at 1250 gives 250; with no load pending the result
   * is 0.
   */
  synchronized long getDescrDomAskDuration() {
    return ((pTimeDescrDomAsked > 0) ? System.currentTimeMillis() - pTimeDescrDomAsked : 0);
  }

  public synchronized Document getDom() {
    return pDom;
  }

  public String getId() {
    return pId;
  }

  public String getKey() {
    return pKey;
  }

  /**
   * Initial capacity of the StringBuilder in toStringDescr; the builder grows beyond it if needed.
   */
  public int getLengthOfDescr() {
    return 128;
  }

  long getSetDomTime() {
    return pSetDomTime;
  }

  /**
   * Returns the text "-1" after razDom, when no set time is held.
   */
  String getSetDomTimeInStr() {
    if (hasSetDomTime())
      return CStringFacilities.time2StringMMSSmmm(getSetDomTime());
    return "" + -1;
  }

  public synchronized long getTimeStamp() {
    return pStamp;
  }

  public String getTimeStampFormated() {
    return CStringFacilities.timeToStringAAAAMMJJHHMMSS(getTimeStamp());
  }

  String getTimeStampInStr() {
    return CStringFacilities.timeToStringAAAAMMJJHHMMSS(pStamp);
  }

  public Object getUserData() {
    return pUserData;
  }

  public String getXml() {
    return pXml;
  }

  synchronized boolean hasDescrDomAsked() {
    return pDescrDomAsked;
  }

  boolean hasDescrDomLoaded() {
    return getDescrDom() != null;
  }

  boolean hasSetDomTime() {
    return (pSetDomTime >= 0);
  }

  /**
   * A negative aStamp means no server stamp, so the held copy counts as current. For example, a
   * held stamp of 100 checked against 200 gives false, and against 100 or -1 gives true.
   */
  boolean hasStampEqualOrGreaterThan(long aStamp) {
    return (aStamp < 0) || (getTimeStamp() >= aStamp);
  }

  boolean hasTimeStamp() {
    return getTimeStamp() != STAMP_UNKNOWN;
  }

  public boolean hasUserData() {
    return pUserData != null;
  }

  /**
   * Decides without changing state: a load is needed only when none is pending and the document is
   * absent or its stamp is below aTimeStampMilliSec. For example, with a document stamped 100, a
   * server stamp of 200 and nothing pending, the result is true; the same call while a load is
   * pending gives false.
   */
  synchronized boolean isDescrDomMustBeLoaded(ITracer aWinAskerTracer, long aTimeStampMilliSec) {

    boolean wHasDescrDomAsked = hasDescrDomAsked();
    boolean wHasDescrDomLoaded = hasDescrDomLoaded();
    boolean wStampLowerThanStampServer = !hasStampEqualOrGreaterThan(aTimeStampMilliSec);
    boolean wMustLoad = !wHasDescrDomAsked && (!wHasDescrDomLoaded || wStampLowerThanStampServer);
    // Traced through the asker's tracer at level 9, not through the object's own tracer.
    if (aWinAskerTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = aWinAskerTracer.popTraceBuffer();
      wTB.appendMethodName("isDescrDomMustBeLoaded");
      wTB.appendDescr("MustLoad", wMustLoad);
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomAsked", wHasDescrDomAsked);
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomLoaded", wHasDescrDomLoaded);
      wTB.append('\n');
      wTB.appendDescr("knownStampLowerThanServerStamp", new String[]{String.valueOf(wStampLowerThanStampServer), CStringFacilities.timeToStringAAAAMMJJHHMMSS(getTimeStamp()), CStringFacilities.timeToStringAAAAMMJJHHMMSS(aTimeStampMilliSec)});
      aWinAskerTracer.trace(this, 9, wTB);
      aWinAskerTracer.pushTraceBuffer(wTB);
    }
    return wMustLoad;
  }

  /**
   * Ends a pending load without storing a document, so a later mustLoadDescrDom can pick a loader
   * again.
   */
  synchronized void killDescrDomAsked() {
    memoEndDescrDomAsk();
  }

  /**
   * Reached only under the monitor, through setDescrDomAsked.
   */
  private void memoBeginDescrDomAsk() {
    pDescrDomAsked = true;
    pTimeDescrDomAsked = System.currentTimeMillis();
  }

  /**
   * Reached only under the monitor, through putDom and killDescrDomAsked.
   */
  private void memoEndDescrDomAsk() {
    pDescrDomAsked = false;
    pTimeDescrDomAsked = 0;
  }

  /**
   * The check and the claim happen in one synchronized call, so only the first caller gets true
   * until the load ends. The winner's razDom drops the old document and already records
   * aTimeStampMilliSec as the stamp. The nested synchronized calls reenter the same monitor.
   */
  synchronized boolean mustLoadDescrDom(ITracer aWinAskerTracer, long aTimeStampMilliSec) {
    boolean wMustLoad = isDescrDomMustBeLoaded(aWinAskerTracer, aTimeStampMilliSec);
    if (wMustLoad == true) {
      setDescrDomAsked();
      razDom(aTimeStampMilliSec);
    }
    if (aWinAskerTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = aWinAskerTracer.popTraceBuffer();
      wTB.appendMethodName("mustLoadDescrDom");
      wTB.appendDescr("MustLoad", wMustLoad);
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomAsked", hasDescrDomAsked());
      wTB.append('\n');
      wTB.appendDescr("hasDescrDomLoaded", hasDescrDomLoaded());
      aWinAskerTracer.trace(this, 9, wTB);
      aWinAskerTracer.pushTraceBuffer(wTB);
    }
    return wMustLoad;
  }

  /**
   * Stores the loaded document and clears the pending flag in one locked step, so other callers
   * see both changes together.
   */
  synchronized void putDom(long aStamp, Document aDescrDom) throws Exception {
    setDom(aStamp, aDescrDom);
    memoEndDescrDomAsk();
  }

  synchronized void putXml(String aXml) {
    pXml = aXml;
  }
  

  /*   IDescrDom   */

  @Override
  public void razDom(long aStamp) {
    // Drops the document and its set time but keeps aStamp as the expected stamp; tracing runs
    // before the lock is taken.
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_RAZ);
      wTB.appendDescr(LIB_TIMESTAMP, aStamp);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    synchronized (this) {
      pStamp = aStamp;
      pDom = null;
      pSetDomTime = -1;
    }
  }

  synchronized void setDescrDomAsked() {
    memoBeginDescrDomAsk();
  }

  /**
   * Replaces the stamp and document together and records the current time; a null aDescrDom still
   * counts as a set time. It leaves the pending-load flag alone, which putDom handles.
   */
  @Override
  public void setDom(long aStamp, Document aDescrDom) throws Exception {
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SETDOM);
      wTB.appendDescr(LIB_TIMESTAMP, aStamp);
      wTB.appendDescr(LIB_DOM_EXISTS, aDescrDom != null);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    synchronized (this) {
      pStamp = aStamp;
      pDom = aDescrDom;
      pSetDomTime = System.currentTimeMillis();
    }
  }

  public void setUserData(Object aUserData) {
    pUserData = aUserData;
  }

  /**
   * Always writes id, key, hasdom and stamp; asked and askduration are added only while a load has
   * been pending for at least one millisecond.
   */
  public CLDomElement toDomElement(CLDomDocument aDom) {
    CLDomElement wDescrDomElmt = aDom.createElement(TAG_DESCRDOM);
    // Add attrs in XML DOM tree.
    wDescrDomElmt.setAttribute(ATT_ID, pId);
    wDescrDomElmt.setAttribute(ATT_KEY, pKey);
    wDescrDomElmt.setAttribute(ATT_EXIST, (pDom != null));
    wDescrDomElmt.setAttribute(ATT_STAMP, pStamp);
    long wDescrDomAskDuration = getDescrDomAskDuration();
    if (wDescrDomAskDuration > 0) {
      wDescrDomElmt.setAttribute(ATT_ASKED, true);
      wDescrDomElmt.setAttribute(ATT_ASKED_DURATION, wDescrDomAskDuration);
    }
    return wDescrDomElmt;
  }

  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
