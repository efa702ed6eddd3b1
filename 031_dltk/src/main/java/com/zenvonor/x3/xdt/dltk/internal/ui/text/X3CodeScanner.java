/*
 * A rule-based scanner that colors code inside the default partition. It splits the code into '#'
 * line comments, whitespace, numbers, and words. The inherited scanner resolves each token through
 * the preference keys listed by getTokenProperties, so every key passed to getToken must appear in
 * that list.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import com.zenvonor.x3.xdt.dltk.internal.ui.rules.X3FloatNumberRule;
import com.zenvonor.x3.xdt.internal.common.core.language.X3KeywordManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.dltk.ui.text.AbstractScriptScanner;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

public class X3CodeScanner extends AbstractScriptScanner {
	public X3CodeScanner(IColorManager manager, IPreferenceStore store) {
		super(manager, store);

		initialize();
	}

	/**
	 * These four keys match the four getToken calls in createRules.
	 */
	private static final String[] fgTokenProperties = { "DLTK_single_line_comment", "DLTK_default", "DLTK_keyword",
			"DLTK_number" };

	@Override
	protected String[] getTokenProperties() {
		return fgTokenProperties;
	}

	@Override
	protected List<IRule> createRules() {
		List<IRule> rules = new ArrayList<IRule>();

		IToken keyword = getToken("DLTK_keyword");
		IToken comment = getToken("DLTK_single_line_comment");
		IToken other = getToken("DLTK_default");
		IToken number = getToken("DLTK_number");

		// Rules are tried in list order and the first match wins. The comment rule therefore
		// claims '#' before any other rule can see it.
		rules.add(new EndOfLineRule("#", comment));
		rules.add(new WhitespaceRule(new X3WhitespaceDetector()));
		rules.add(new X3FloatNumberRule(number));
		IToken variable = other;
		// Any word that is not a registered keyword falls back to the default color.
		WordRule wordRule = new WordRule(new X3WordDetector(), variable);

		// Each keyword value from the shared keyword manager is mapped to the keyword color.
		Collection<X3KeywordManager.X3Keyword> keywords = X3KeywordManager.getDefault().getKeywordList();
		for (X3KeywordManager.X3Keyword kw : keywords) {
			wordRule.addWord(kw.value, keyword);
		}

		rules.add(wordRule);
		setDefaultReturnToken(other);

		return rules;
	}
}
