package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;

/**
 * Rule with only one word to find
 * See <code>CFindRules</code>
 *  
 *
 */
public class CFindRule extends CObjectBase implements IDescriber, ITraceDescriber
{
  private static final String ID = "RULE";
  private static final String LABEL_WORD = "Word";
  private static final String LABEL_MANDATORY = "Mandatory";
  private static final String LABEL_NOCASE = "NoCase";

  /** Word to find */
  private String pWord;

  /** 
   * Rule deals with only one word to find
   *  
   * If the <code>aMandatory</code> is true the word must be present for match the Rule<br>
   * If the <code>aMandatory</code> is false the word is not necessary present for match the Rule<br>
   * Default value is case sensitive. If set <code>aNoCase</code> is true, the test use word in uppercase (See String.toUpperCase())
   * 
   * @param aFather
   * @param aWord
   * @param aMandatory
   * @param aNoCase true for test in uppercase
   */
  public CFindRule(CObjectBase aFather, String aWord, boolean aMandatory, boolean aNoCase)
  {
    super(aFather, ID);
    pWord = aWord;
    pMandatory = aMandatory;
    pNoCase = aNoCase;
  }

  /** Word must be present */
  private boolean pMandatory;

  /** 
   * Word to find using toUpperCase() 
   * See toUpperCase()
   */
  private boolean pNoCase;

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, LABEL_WORD, pWord);
    CStringFacilities.addInStringDescr(aSB, LABEL_MANDATORY, pMandatory);
    CStringFacilities.addInStringDescr(aSB, LABEL_NOCASE, pNoCase);
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LABEL_WORD, pWord);
    aTB.appendDescr(LABEL_MANDATORY, pMandatory);
    aTB.appendDescr(LABEL_NOCASE, pNoCase);
    return aTB;
  }

  /**
   * try to find pWord in aText
   * @param aText
   * @return -1 : rule fails
   *          0 : rule is ok but no word found
   *          1 : rule is ok and word found
   */
  int match(String aText)
  {
    // An exact match is tried first; the uppercase comparison runs only when it fails and pNoCase
    // is set.
    if (aText.indexOf(pWord) > -1)
      return 1;
    if (pNoCase)
    {
      if (aText.toUpperCase().indexOf(pWord.toUpperCase()) > -1)
        return 1;
    }
    // Not finding an optional word still lets the rule pass, returning 0 instead of -1.
    if (pMandatory)
      return -1;
    else
      return 0;
  }
}
