/*
 * Splits documentation comment text into tokens for coloring. The constructor calls initialize()
 * after super so the DLTK base class can set up the tokens and rules, and every name createRules
 * passes to getToken appears in fgTokenProperties. Rules are tried in list order: whitespace, an
 * angle-bracket tag, a brace link, then the listed @-keywords; text that no rule claims gets the
 * default token.
 */
package com.zenvonor.x3.xdt.dltk.ui.doc;

import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3WhitespaceDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ui.text.AbstractScriptScanner;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * X3 Documentation scanner. Used to scan documentation comments content type
 * 
 *
 */
public class X3DocScanner extends AbstractScriptScanner {

    public X3DocScanner(IColorManager manager, IPreferenceStore store) {
        super(manager, store);
        initialize();
    }

    private static final String[] fgTokenProperties = {
            "DLTK_doc_keyword",
            "DLTK_doc_tag",
            "DLTK_doc_default",
            "DLTK_doc_link" };

    @Override
    protected String[] getTokenProperties() {
        return fgTokenProperties;
    }

    public class X3DocWordDetector implements IWordDetector {

        @Override
        public boolean isWordPart(char c) {
            return Character.isLetterOrDigit(c);
        }

        @Override
        public boolean isWordStart(char c) {
            return Character.isLetter(c) || c == '@';
        }
    }

    public static String[] fgKeywords = { "@deprecated", //$NON-NLS-1$
            "@param", //$NON-NLS-1$
            "@return", //$NON-NLS-1$
            "@see", //$NON-NLS-1$
            "@since", //$NON-NLS-1$
            "@public", //$NON-NLS-1$
            "@internal", //$NON-NLS-1$
            "@protected", //$NON-NLS-1$
            "@private" //$NON-NLS-1$
    };

    @Override
    public IToken nextToken() {
        return super.nextToken();
    }

    @Override
    protected List<IRule> createRules() {
        IToken keyword = getToken("DLTK_doc_keyword");
        IToken tag = getToken("DLTK_doc_tag");
        IToken link = getToken("DLTK_doc_link");
        IToken def = getToken("DLTK_doc_default");

        List<IRule> rules = new ArrayList<IRule>();

        // Add rule for whitespaces.
        rules.add(new WhitespaceRule(new X3WhitespaceDetector()));
        // SingleLineRule needs the closing '>' on the same line, so a '<' with no '>' before the
        // line ends is not a tag.
        rules.add(new SingleLineRule("<", ">", tag));
        rules.add(new SingleLineRule("{", "}", link));

        // Add word rule for keywords.
        WordRule wordRule = new WordRule(new X3DocWordDetector());

        for (int i = 0; i < fgKeywords.length; i++) {
            wordRule.addWord(fgKeywords[i], keyword);
        }
        rules.add(wordRule);

        setDefaultReturnToken(def);
        return rules;
    }
}
