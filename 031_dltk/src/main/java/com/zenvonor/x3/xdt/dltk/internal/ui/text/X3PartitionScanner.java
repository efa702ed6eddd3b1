/*
 * Splits an X3 document into header, doc-comment, comment and string partitions. Anything matched
 * by none of these rules is left to the default content type.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import com.zenvonor.x3.xdt.dltk.internal.ui.rules.X3CommentRule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

public class X3PartitionScanner extends RuleBasedPartitionScanner {
	public X3PartitionScanner() {
		IToken string = new Token("__x3_string");
		IToken comment = new Token("__x3_comment");
		IToken x3Doc = new Token("__x3_javadoc");
		IToken x3Header = new Token("__x3_header");

		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();

		// The rules are tried in order. The longer "#<AdxT" and "#**" openers must come before the
		// plain "#" rule, or every such line would be claimed as an ordinary comment.
		rules.add(new X3CommentRule("#<AdxT", x3Header));
		rules.add(new X3CommentRule("#**", "#*!", x3Doc));
		rules.add(new X3CommentRule("#", comment));

		// Double- and single-quoted strings are closed on the same line.
		rules.add(new SingleLineRule("\"", "\"", string));
		rules.add(new SingleLineRule("'", "'", string));

		IPredicateRule[] result = new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}

	@Override
	public IToken nextToken() {
		return super.nextToken();
	}
}
