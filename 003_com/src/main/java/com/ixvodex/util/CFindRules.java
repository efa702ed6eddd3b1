package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * Find Rules <br>
 * &emsp;From a aWords string build Rules
 * 
 * See CRules / CFindRule
 */
public class CFindRules extends CObjectBase implements IDescriber, ITraceDescriber
{
  private static final String ID = "RULES";
  private static final String LABEL_WORDS = "Words";
  private CRules pRules;

  /** Original words */
  private String pWords;

  /**
   * Find Rules <br>
   * Analyze aWords and create Rules (see class CRules)
   * 
   * @param aTracer for logger
   * @param aWords
   */
  public CFindRules(ITracer aTracer, String aWords)
  {
    // The default is not case sensitive, unlike a single CFindRule built with aNoCase false.
    this(aTracer, null, aWords,true);
  }

  /**
   * Find Rules <br>
   * Analyze aWords and create Rules (see class CRules)
   * 
   * @param aTracer for logger
   * @param aWords
   * @param aNoCase true for test in uppercase
   */
  public CFindRules(ITracer aTracer, String aWords,boolean aNoCase)
  {
    this(aTracer, null, aWords, aNoCase);
  }
  
  /**
   * Find Rules <br>
   * Analyze aWords and create Rules ( see class CRules )
   * 
   * @param aTracer for logger
   * @param aLogger
   * @param aWords
   * @param aNoCase true for test in uppercase
   */
  public CFindRules(ITracer aTracer, IFormatedLog aLogger, String aWords, boolean aNoCase)
  {
    super(aTracer, aLogger, ID);
    pWords = aWords;
    // The rules are built once from aWords here; later changes to the text are not possible, so
    // match always uses this parse.
    pRules = new CRules(this,aWords,aNoCase);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    // The original words come before the parsed rules in the description.
    CStringFacilities.addInStringDescr(aSB, LABEL_WORDS, pWords);
    pRules.addDescrInSB(aSB);
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LABEL_WORDS, pWords);
    pRules.addDescrInTB(aTB);
    return aTB;
  }

  public String getWords()
  {
    return pWords;
  }
  
  /**
   * The result depends only on how CRules combines its rules for this text.
   */
  public boolean match(String aText)
  {
    return pRules.match(aText);
  }
}
