package com.zenvonor.x3.xdt.dltk.internal.ui.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule for detecting number literals. The sequence starts with a digit or a dot
 * and continues with digits; an exponent marker <code>e</code> or <code>E</code>
 * right after the digits is consumed as well. A lone dot is only accepted when
 * followed by a space or an exponent marker.
 * 
 */
public class X3FloatNumberRule implements IRule {

  /** 
   * Legal rule column constant value indicating that this rule is valid for 
   * every column position.  Value is <code>-1</code>.
   */
  protected static final int UNDEFINED= -1;

  /** The token to be returned when this rule is successful */
  protected IToken fToken;

  /** the column constraint */
  protected int fColumn= UNDEFINED;

  /**
   * Creates a rule for the argument token.
   *
   * @param token the token to be returned on success and 
   * 	may not be <code>null</code>
   */
  public X3FloatNumberRule(final IToken token) {
    Assert.isNotNull(token);
    fToken= token;
  }

  /**
   * Sets the column this rule is restricted to; a negative value removes the constraint.
   */
  public void setColumnConstraint(int column) {
    if (column < 0)
      column= UNDEFINED;
    fColumn= column;
  }

  /*
   * @see IRule#evaluate(ICharacterScanner)
   */
  public IToken evaluate(final ICharacterScanner scanner) {
    int c= scanner.read();
    // p keeps the last digit or dot read, to reject a dot with no digits after it.
    int p= c;
    if ((Character.isDigit((char) c) || c == '.')
        && (fColumn == UNDEFINED || (fColumn == scanner.getColumn() - 1))) {
      while (Character.isDigit((char) (c= scanner.read()))) {
        p= c;
      }
      // An exponent marker stays consumed as part of the token; any other stopping character is
      // unread.
      if (c != 'e' && c != 'E') {
        scanner.unread();
      }
      // A lone dot counts only before a space or exponent; e.g. ".x" unreads both characters and
      // fails.
      if (p == '.' && c != ' ' && c != 'e' && c!= 'E') {
        scanner.unread();
        return Token.UNDEFINED;
      }
      return fToken;
    }

    // Puts back the single character read so other rules can try it.
    scanner.unread();
    return Token.UNDEFINED;
  }

}
