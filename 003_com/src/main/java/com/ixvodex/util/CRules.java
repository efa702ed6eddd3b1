package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;

/**
 * class CRules.
 * 
 * A CRules contains a List of CFindRule.<br>
 * buit with laod and macth methods and some unchangex attributes : <br>
 * 
 * <br> See CFindRule to have more details...<br>
 */

class CRules extends ArrayList<CFindRule> implements IDescriber, ITraceDescriber
{
	
	private static final long	serialVersionUID	= -5802489577120291172L;

	private ITracer				pTracer;


	private CFindRules			pFindRules;

	static final String			AND					= "and";

	static final String			OR					= "or";

	static final String			NOCASE				= "nocase";

	static final String			LIB_METHOD_L		= "load";

	static final String			LIB_METHOD_M		= "match";

	static final String			LIB_NB_W			= "NbWords";

	static final String			LIB_RULE_NUM		= "RuleNum";

	static final String			LIB_MATCH			= "Matching";

	static final String 		LIB_NBRULES 		= "nbRules";

	/**
	 * createor.
	 * 
	 * @param aFindRules
	 *            the hélper used to parse trick from texts.
	 * @param aWords
	 *            words to load as rules.
	 * @param aNocase
	 *            force whole words to be nocase
	 */
	CRules(CFindRules aFindRules, String aWords, boolean aNocase)
	{
		pFindRules = aFindRules;
		pTracer = aFindRules.getTracer();
		load(aWords, aNocase);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LIB_NBRULES, size());
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++)
		{
			CFindRule wRule = get(wI);
			aSB.append('\n');
			CStringFacilities.addInStringDescr(aSB, LIB_RULE_NUM, wI);
			wRule.addDescrInSB(aSB);
		}

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LIB_NBRULES, size());
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++)
		{
			CFindRule wRule = get(wI);
			aTB.append('\n');
			aTB.appendDescr(LIB_RULE_NUM, wI);
			wRule.addDescrInTB(aTB);
		}

		return aTB;
	}

	@Override
	public int getLengthOfDescr()
	{
		return 256;
	}

	/**
	 * load string of words in list of rules results.
	 * 
	 * @param aWords
	 *            for instance : "word1 and word2 nocase word3"
	 * @param aNoCase
	 *            force whole words to be nocase
	 */
	void load(String aWords, boolean aNoCase)
	{

		CArgsTokenizer wAT = new CArgsTokenizer(pTracer);
		CArgsList wWords = wAT.tokenize(aWords);

		int wMax = wWords.size();
		// The word count is traced before the loop so the trace also shows how many keyword tokens
		// were consumed.
		CTracer.trace(pTracer, this, LIB_METHOD_L, LIB_NB_W, wMax);
		boolean wMandatory = false, wNoCase = false;
		for (int wI = 0; wI < wMax; wI++)
		{
			String wStr = wWords.get(wI);

			// gestion mots clefs.
			if (AND.equalsIgnoreCase(wStr))
			{
				wMandatory = true;
			}
			else if (OR.equalsIgnoreCase(wStr))
			{
				wMandatory = false;
			}
			else if (NOCASE.equalsIgnoreCase(wStr))
			{
				wNoCase = true;
			}
			else
			{
				// "and" and "nocase" apply only to the next plain word and are then reset, so "a
				// and b c" makes only b mandatory; the aNoCase argument applies to all words.
				this.add(new CFindRule(pFindRules, wStr, wMandatory, aNoCase || wNoCase));
				wMandatory = false;
				wNoCase = false;
			}
		}
	}

	/**
	 * call the match method for each words in the list.
	 * 
	 * @see CFindRule#match(String)
	 * @param aText text to parse for detecting all rules.
	 * @return false as soon as a rule match returns a negative value, otherwise true if the sum of the matches is positive.
	 */
	boolean match(String aText)
	{
		int wScore = 0;
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++)
		{
			CFindRule wRule = get(wI);

			int wMatch = wRule.match(aText);
			CTracer.trace(pTracer, this, LIB_METHOD_M, LIB_RULE_NUM, wI, LIB_MATCH, String
					.valueOf(wMatch));
			if (wMatch < 0)
			{
				// Any negative match vetoes the whole set at once, before later rules run.
				return false;
			}
			wScore += wMatch;
		}
		// An empty list, or rules that all score 0, gives false.
		return wScore > 0;
	}

	@Override
	public String toStringDescr()
	{
		return this.addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}

}
